/*
 * Compares Build.BRAND and Build.MANUFACTURER with brand names, ignoring case. Honor devices count
 * as Huawei, but they are matched on the brand only.
 */
package com.lannevia.chat.utils;

import android.os.Build;

/**
 * Tells the phone maker, to pick its push service.
 */
public class BrandUtil {

    public static boolean isBrandHuawei() {
        return "huawei".equalsIgnoreCase(Build.BRAND) || "huawei".equalsIgnoreCase(Build.MANUFACTURER)
                || "honor".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isBrandVivo() {
        return "vivo".equalsIgnoreCase(Build.BRAND) || "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
