/*
 * Logs out from the settings tab by confirming the dialog. It checks that the login choice screen
 * and then the dev entry screen are started, that main finishes, the token is emptied and
 * auto-login turned off, and that the IM manager has no logged-in user.
 */
package com.lannevia.chat.logout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;
import com.lannevia.chat.login.LoginChoiceActivity;
import com.lannevia.chat.login.LoginForDevActivity;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.main.MainActivity;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends AppTest {

    @Test
    public void logoutFromSettingsClearsSessionAndShowsEntryScreen() {
        signIn("ann@example.com");
        // Index 3 opens main directly on the settings tab, where the logout button lives.
        MainActivity main = open(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("index", 3));
        click(main, R.id.logout_app_but);

        ArrayList<View> ok = new ArrayList<>();
        // The confirm button is found by the ok string rather than an id, and the first view with
        // that text is clicked.
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(ok, main.getString(R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        ((Button) ok.get(0)).performClick();
        // idle runs the queued logout work so the session changes are in place before the checks.
        idle();

        // The two starts are read in order: login choice first, then the dev entry screen.
        assertEquals(LoginChoiceActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(LoginForDevActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", UserInfo.getInstance().getToken());
        assertFalse(UserInfo.getInstance().isAutoLogin());
        assertNull(V2TIMManager.getInstance().getLoginUser());
    }
}
