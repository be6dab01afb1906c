// Stand-in for the OPPO/heytap push SDK: no push service here, so push is unsupported and registering fails.
package com.heytap.mcssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.heytap.mcssdk.callback.PushCallback;

public class PushManager {
    /** Response code for "push service not available". */
    private static final int NOT_SUPPORTED = -1;
    private static final PushManager INSTANCE = new PushManager();

    public static boolean isSupportPush(Context context) {
        return false;
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void register(Context context, String appKey, String appSecret, final PushCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRegister(NOT_SUPPORTED, null);
            }
        });
    }
}
