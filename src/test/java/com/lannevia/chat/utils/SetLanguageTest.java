/*
 * Checks that a mail sign-in on a device set to Chinese stores zh-cn and its display name as the
 * translation language.
 */
package com.lannevia.chat.utils;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;
import com.lannevia.chat.email.EmailLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetLanguageTest extends AppTest {

    @Test
    public void signInOnAChineseDeviceDefaultsToTheFirstChineseTheBackendOffers() {
        // Sets the device locale to plain zh, with no region, before the login screen is created.
        RuntimeEnvironment.setQualifiers("zh");
        backend.createMailAccount("li@example.com", "secret1");
        EmailLoginActivity login = open(EmailLoginActivity.class, new Intent());
        type(login, R.id.login_phone, "li@example.com");
        type(login, R.id.login_password, "secret1");
        click(login, R.id.email_login_btn);
        // Lets the sign-in answer and the language setup it triggers run before the stored
        // settings are read.
        idle();

        assertEquals("zh-cn", ShareprefencesUtils.getInstance().getTranslateLanguageCode());
        assertEquals("简体中文", ShareprefencesUtils.getInstance().getTranslateLanguageName());
    }
}
