package com.lannevia.chat;

import android.app.Application;

import com.lannevia.chat.utils.LanguageCodeUitls;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.utils.ShareprefencesUtils;

import java.util.Locale;

/**
 * The application: starts the UI kit and records the device language, which every request
 * sends as Accept-Language. Push needs no set-up here (MainActivity asks each vendor's service).
 */
public class DemoApplication extends Application {
    // No SDK app id is configured (utils/PrivateConstants holds none).
    private static final int SDK_APP_ID = 0;

    private static DemoApplication instance;

    public static DemoApplication instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        TUIKit.init(this, SDK_APP_ID);
        String language = Locale.getDefault().getLanguage();
        ShareprefencesUtils.getInstance().saveSystemLanguageCode(new LanguageCodeUitls().getLanguageCode(language));
    }
}
