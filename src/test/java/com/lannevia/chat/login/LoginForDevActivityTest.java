/*
 * Checks the dev entry screen. It shows the stored user id, its login button starts email login,
 * and its register button opens registration, which the title bar's left group closes. A second
 * test checks that an empty permission result and a volume key leave the screen open, while back
 * is handled and finishes it.
 */
package com.lannevia.chat.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;
import com.lannevia.chat.email.EmailLogin;
import com.lannevia.chat.regist.RegistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginForDevActivityTest extends AppTest {

    @Test
    public void entryShowsStoredUserAndOpensMailLoginAndRegistration() {
        // The user id is set before the screen opens, so the screen reads it when it starts.
        UserInfo.getInstance().setUserId("10000007");
        LoginForDevActivity entry = open(LoginForDevActivity.class, new Intent());
        assertEquals("10000007", text(entry, R.id.login_user));

        click(entry, R.id.login_btn);
        assertEquals(EmailLogin.class.getName(), nextStarted().getComponent().getClassName());
        click(entry, R.id.regist_btn);
        RegistActivity regist = open(RegistActivity.class, nextStarted());
        click(regist, R.id.page_title_left_group);
        assertTrue(regist.isFinishing());
    }

    @Test
    public void emptyPermissionResultAndVolumeKeysAreLeftToTheSystem() {
        LoginForDevActivity entry = open(LoginForDevActivity.class, new Intent());
        // An empty permissions result, as when a request is interrupted, must not close the
        // screen.
        entry.onRequestPermissionsResult(256, new String[0], new int[0]);
        // onKeyDown returns false for keys the screen does not handle, leaving them to the system.
        assertFalse(entry.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(entry.isFinishing());
        assertTrue(entry.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(entry.isFinishing());
    }
}
