/*
 * Sends the unread count to the Huawei launcher through its badge content provider, and does
 * nothing on other brands as judged by BrandUtil. A failed call is logged rather than thrown, so
 * callers need no error handling.
 */
package com.lannevia.chat.thirdpush;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lannevia.chat.utils.BrandUtil;
import com.lannevia.chat.utils.DemoLog;

/**
 * Huawei push side of the app: shows the unread count on the Huawei launcher icon.
 */
public class HUAWEIPushReceiver {
    private static final String TAG = HUAWEIPushReceiver.class.getSimpleName();

    public static void updateBadge(Context context, int count) {
        if (!BrandUtil.isBrandHuawei()) {
            return;
        }
        Bundle extra = new Bundle();
        extra.putString("package", context.getPackageName());
        // The badge is tied to the launcher activity, named as the package name plus
        // ".SplashActivity".
        extra.putString("class", context.getPackageName() + ".SplashActivity");
        extra.putInt("badgenumber", count);
        try {
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extra);
        } catch (Exception e) {
            DemoLog.w(TAG, "no launcher badge: " + e);
        }
    }
}
