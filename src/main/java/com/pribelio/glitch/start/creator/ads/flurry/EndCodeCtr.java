/*
 * Turns a Base64 string into text, returning an empty string when the input is null or not valid
 * Base64.
 */
package com.pribelio.glitch.start.creator.ads.flurry;

import android.util.Base64;

public class EndCodeCtr {

    public static String decode(String code) {
        byte[] decode;
        String result = "";
        try {
            decode = Base64.decode(code.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        if (decode != null) {
            try {
                // The decoded bytes become text using the platform default charset.
                result = new String(decode);
            } catch (Exception ignored) {
            }
        }
        return result;
    }
}
