/*
 * Checks that a tourist sign-in for a device id creates a tourist account on the backend. The app
 * must then keep that account's id and signature, turn on auto login and the tourist flag, and
 * default the translation language to en-us.
 */
package com.lannevia.chat.relogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannevia.chat.AppTest;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.utils.ShareprefencesUtils;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouristLoginTest extends AppTest {

    @Test
    public void deviceSignsInAsTouristWithTranslationLanguage() {
        TouristLogin.requestTourist("device-1");
        // Idled twice so that work posted while handling the answer also runs before the checks.
        idle();
        idle();

        // The backend account is looked up by the device id, which is stored for tourist accounts.
        BackendServer.User tourist = backend.user("device-1");
        assertTrue(tourist.tourist);
        assertEquals(tourist.id, UserInfo.getInstance().getUserId());
        assertEquals(tourist.sig, UserInfo.getInstance().getUserSig());
        assertTrue(UserInfo.getInstance().isAutoLogin());
        assertTrue(ShareprefencesUtils.getInstance().getSystemIsTourist());
        assertEquals("en-us", ShareprefencesUtils.getInstance().getTranslateLanguageCode());
    }
}
