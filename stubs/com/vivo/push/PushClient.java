// Stand-in for the vivo push SDK client: no vivo push service here, so turning on fails and there is no reg id.
package com.vivo.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushClient {
    /** State reported when the push service is not available. */
    private static final int NOT_SUPPORTED = 101;
    private static PushClient instance;
    private final Handler main = new Handler(Looper.getMainLooper());

    private PushClient() {
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public void turnOnPush(final IPushActionListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStateChanged(NOT_SUPPORTED);
            }
        });
    }

    public String getRegId() {
        return null;
    }
}
