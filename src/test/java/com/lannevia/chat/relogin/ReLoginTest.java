/*
 * Checks the token refresh through the web sign-in screen, whose confirm and refuse calls need a
 * valid token. After all tokens expire, confirming a sign must refresh the token and store the new
 * one in the app's user info, the kit's user info and UserInfoUtils, then let the request through.
 * A later screen must then succeed with that token and no new refresh. When the refresh itself
 * fails, the app must log out.
 */
package com.lannevia.chat.relogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;
import com.lannevia.chat.login.LoginChoiceActivity;
import com.lannevia.chat.login.LoginForDevActivity;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.weblogin.WebLogin;
import com.tencent.qcloud.tim.uikit.utils.UserInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The kit's ReLogin, driven by a screen that gets "4001" (the web sign-in confirmation). */
@RunWith(RobolectricTestRunner.class)
public class ReLoginTest extends AppTest {

    private static WebLogin webLogin(String sign) {
        // The result extra is a URL carrying the sign parameter, the form in which a scanned code
        // is handed over.
        return open(WebLogin.class, new Intent(app(), WebLogin.class).putExtra("result", "https://web.example/?sign=" + sign));
    }

    @Test
    public void expiredTokenIsRefreshedForEveryScreenAndTheRequestRetried() {
        String userId = signIn("ann@example.com");
        String oldToken = UserInfo.getInstance().getToken();
        // Every session issued so far now counts as expired.
        backend.expireTokens();

        String sign = backend.newWebSign();
        WebLogin web = webLogin(sign);
        click(web, R.id.login_but);
        // Idles until the sign leaves pending, at most 20 times, because the refresh and the
        // retried call finish over more than one idle; the assertion below catches a stall.
        for (int i = 0; i < 20 && "pending".equals(backend.webSignState(sign)); i++) idle();

        assertEquals("login:" + userId, backend.webSignState(sign));
        String token = UserInfo.getInstance().getToken();
        assertNotEquals(oldToken, token);
        // All three token holders must agree, so code reading any of them uses the refreshed
        // token.
        assertEquals(token, com.tencent.qcloud.tim.uikit.UserInfo.getInstance().getToken());
        assertEquals(token, UserInfoUtils.token);

        // the next screen's request goes through with the refreshed token, with no refresh of its own
        String next = backend.newWebSign();
        // The second screen's refuse call must succeed, and the token must stay unchanged, which
        // shows no second refresh happened.
        click(webLogin(next), R.id.cancel_but);
        idle();
        assertEquals("refused", backend.webSignState(next));
        assertEquals(token, UserInfo.getInstance().getToken());
    }

    @Test
    public void failedRefreshLogsOut() {
        signIn("ann@example.com");
        // Resetting the backend drops the session and the refresh token, so both the call and the
        // refresh are refused.
        backend.reset();

        WebLogin web = webLogin(backend.newWebSign());
        click(web, R.id.login_but);
        for (int i = 0; i < 20 && !web.isFinishing(); i++) idle();

        assertTrue(web.isFinishing());
        // Logout must start the login chooser first and then the dev login screen.
        assertEquals(LoginChoiceActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(LoginForDevActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Logout must clear the token to an empty string and turn off auto login.
        assertEquals("", UserInfo.getInstance().getToken());
        assertFalse(UserInfo.getInstance().isAutoLogin());
    }
}
