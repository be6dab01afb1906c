/*
 * Receives OPPO's registration result and hands a successful id to ThirdPushTokenMgr, which stores
 * it and then logs it. The class also creates the notification channel that offline messages use.
 */
package com.lannevia.chat.thirdpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.heytap.mcssdk.callback.PushCallback;
import com.lannevia.chat.utils.DemoLog;

/**
 * OPPO push registration: keeps the registration id as the push token.
 */
public class OPPOPushImpl implements PushCallback {
    private static final String TAG = OPPOPushImpl.class.getSimpleName();

    @Override
    public void onRegister(int responseCode, String registerID) {
        DemoLog.i(TAG, "oppo push register " + responseCode);
        // A response code of 0 means success; any other code leaves the stored token as it was.
        if (responseCode == 0) {
            ThirdPushTokenMgr.getInstance().setThirdPushToken(registerID);
            // The token must be set before setPushTokenToTIM reads it, or that call would log that
            // there is no token.
            ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
        }
    }

    /**
     * OPPO shows offline messages in this channel (Android 8 and later need one).
     */
    public void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so repeated
            // calls keep the single "tuikit" channel.
            NotificationChannel channel = new NotificationChannel("tuikit", "TUIKit",
                    NotificationManager.IMPORTANCE_HIGH);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
