// Stand-in for the UI kit's TUIKitImpl: holds the Application context given to TUIKit.init.
package com.tencent.qcloud.tim.uikit;

import android.content.Context;

public class TUIKitImpl {
    static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }
}
