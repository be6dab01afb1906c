// Stand-in for the Huawei HMS push agent: no HMS service here, so every request reports failure.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HMSAgent {
    /** Result code for "HMS is not available on this device". */
    private static final int NO_SERVICE = -1000;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private HMSAgent() {
    }

    public static void connect(Activity activity, final ConnectHandler handler) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                handler.onConnect(NO_SERVICE);
            }
        });
    }

    public static final class Push {
        private Push() {
        }

        /** No token can be had; the handler gets the failure code. */
        public static void getToken(final GetTokenHandler handler) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(NO_SERVICE);
                }
            });
        }
    }
}
