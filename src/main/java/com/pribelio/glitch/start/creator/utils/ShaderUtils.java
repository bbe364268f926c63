/*
 * Reads text assets into a String and switches a window into immersive full-screen mode.
 */
package com.pribelio.glitch.start.creator.utils;

import android.content.Context;
import android.view.View;
import android.view.Window;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShaderUtils {

    public static String getStringFromFileInAssets(Context context, String fileName) throws IOException {
        // Keeps line breaks, so the returned text has a "\n" after every line, including the last.
        return ShaderUtils.getStringFromFileInAssets(context, fileName, true);
    }

    public static void goFullscreen(Window window) {
        // Hides the status and navigation bars while letting the layout extend behind them; with
        // IMMERSIVE_STICKY a swipe shows the bars only temporarily.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    public static String getStringFromFileInAssets(Context context, String fileName, boolean newLine) throws IOException {

        InputStream fis = context.getAssets().open(fileName);
        BufferedReader input = new BufferedReader(new InputStreamReader(fis));

        StringBuilder out = new StringBuilder();
        String line;

        while ((line = input.readLine()) != null) {
            // With newLine false the lines are joined without separators, so "a" and "b" on two
            // lines become "ab"; the reader uses the platform default charset.
            out.append(line + (newLine ? "\n" : ""));
        }
        fis.close();

        return out.toString();
    }
}
