/*
 * Checks the EmailLogin screen. For an unknown mail it signs in as a tourist, then binds the mail
 * and password to that account, ends on the main screen and clears the tourist flag. The second
 * test shows the local checks made before any request. A malformed mail, such as one without an at
 * sign, and a short password each give their own toast and create no user. A wrong password for an
 * existing account shows the backend's message and starts nothing.
 */
package com.lannevia.chat.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.main.MainActivity;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest extends AppTest {

    @Test
    public void unknownMailSignsInAsTouristAndBindsTheMail() {
        EmailLogin login = open(EmailLogin.class, new Intent());
        type(login, R.id.login_phone, "new@example.com");
        type(login, R.id.login_password, "secret9");
        click(login, R.id.email_login_btn);
        idle();

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        BackendServer.User user = backend.user("new@example.com");
        // After binding, the backend user keyed by the mail holds the typed password and is no
        // longer a tourist.
        assertEquals("secret9", user.pwd);
        assertFalse(user.tourist);
        assertEquals(user.id, UserInfo.getInstance().getUserId());
        assertEquals(user.id, V2TIMManager.getInstance().getLoginUser());
        assertFalse(ShareprefencesUtils.getInstance().getSystemIsTourist());
    }

    @Test
    public void badMailShortPasswordAndWrongPasswordAreRefused() {
        EmailLogin login = open(EmailLogin.class, new Intent());
        type(login, R.id.login_phone, "new.example.com");
        type(login, R.id.login_password, "secret9");
        click(login, R.id.email_login_btn);
        assertEquals(login.getString(R.string.email_non), toast());

        type(login, R.id.login_phone, "new@example.com");
        type(login, R.id.login_password, "short");
        click(login, R.id.email_login_btn);
        assertEquals(login.getString(R.string.pwd_error), toast());
        // Neither refusal reached account creation, so no user exists for the mail.
        assertNull(backend.user("new@example.com"));

        backend.createMailAccount("ann@example.com", "secret1");
        type(login, R.id.login_phone, "ann@example.com");
        type(login, R.id.login_password, "secret2");
        click(login, R.id.email_login_btn);
        assertEquals("wrong password", toast());
        // No idle runs before these checks, so the refusals and their toasts appear without
        // waiting on queued work.
        assertNull(nextStarted());
    }
}
