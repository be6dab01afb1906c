// Stand-in for the UI kit's TUIKit entry: init, and login/logout on the in-memory IM store.
package com.tencent.qcloud.tim.uikit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.v2.IMStore;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

public class TUIKit {
    public static void init(Context context, int sdkAppId) {
        TUIKitImpl.appContext = context.getApplicationContext();
    }

    /** Logs userId in (creating the user if unknown); userSig is not checked. */
    public static void login(String userId, String userSig, final IUIKitCallBack callback) {
        IMStore.login(userId);
        post(callback);
    }

    public static void logout(IUIKitCallBack callback) {
        IMStore.logout();
        post(callback);
    }

    public static void unInit() {
        IMStore.logout();
    }

    private static void post(final IUIKitCallBack callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(null));
        }
    }
}
