package com.zenrenix.open;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The country the device is in, as a phone reports it: the SIM's country, else the network's,
 * else the locale's, as a lower-case ISO 3166 code ("us", "cn").
 */
public class CheckCountryUtils {
    private static String countryCode;

    public static void detect(Context context) {
        String code = null;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            code = manager.getSimCountryIso();
            if (TextUtils.isEmpty(code)) {
                code = manager.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        countryCode = code.toLowerCase(Locale.US);
    }

    public static String getDeviceCountryCode(Context context) {
        if (countryCode == null) {
            detect(context);
        }
        return countryCode;
    }
}
