package com.lannevia.chat.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
}
