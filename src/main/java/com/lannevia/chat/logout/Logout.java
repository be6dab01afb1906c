/*
 * Ends the session: runs BaseActivity.logout on the application instance, uninitializes TUIKit,
 * then finishes the given context as an Activity when it is not null.
 */
package com.lannevia.chat.logout;

import android.app.Activity;
import android.content.Context;

import com.lannevia.chat.BaseActivity;
import com.lannevia.chat.DemoApplication;
import com.tencent.qcloud.tim.uikit.TUIKit;

public class Logout {
    //退出登录
    public static void logout(Context context){
        BaseActivity.logout(DemoApplication.instance());
        TUIKit.unInit();
        if (context != null){
            ((Activity) context).finish();
        }

    }
}
