package com.lannevia.chat.thirdpush;

import android.text.TextUtils;

import com.lannevia.chat.utils.DemoLog;

/**
 * Keeps the token a vendor push service gave this device. No push service is available here,
 * so there is normally no token and nothing is registered for offline push.
 */
public class ThirdPushTokenMgr {
    private static final String TAG = ThirdPushTokenMgr.class.getSimpleName();
    private static final ThirdPushTokenMgr INSTANCE = new ThirdPushTokenMgr();

    private String pushToken;

    public static ThirdPushTokenMgr getInstance() {
        return INSTANCE;
    }

    public void setThirdPushToken(String token) {
        pushToken = token;
    }

    public void setPushTokenToTIM() {
        if (TextUtils.isEmpty(pushToken)) {
            DemoLog.i(TAG, "no push token: offline push is not supported");
            return;
        }
        DemoLog.i(TAG, "push token " + pushToken + " kept; the IM service takes no offline push config");
    }
}
