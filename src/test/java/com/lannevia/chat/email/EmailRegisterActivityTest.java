/*
 * Follows the register button of the login choice screen to the registration screen. It checks
 * that submitting a mail and password signs that account in and moves on to the function choice
 * screen.
 */
package com.lannevia.chat.email;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;
import com.lannevia.chat.function.ChoiceFunctionActivity;
import com.lannevia.chat.login.LoginChoiceActivity;
import com.lannevia.chat.login.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmailRegisterActivityTest extends AppTest {

    @Test
    public void registerFromTheChoiceSignsInAndOpensFunctionChoice() {
        // The screen posts to v1/login/mail like the login screens; the stand-in answers an unknown
        // mail with 2001 (EmailLogin's tourist-and-bind path), so the account exists beforehand.
        String userId = backend.createMailAccount("bob@example.com", "secret1");
        LoginChoiceActivity choice = open(LoginChoiceActivity.class, new Intent());
        click(choice, R.id.register_but);
        // The intent started by the choice screen is opened as the registration screen.
        EmailRegisterActivity register = open(EmailRegisterActivity.class, nextStarted());
        type(register, R.id.login_phone, "bob@example.com");
        type(register, R.id.login_password, "secret1");
        click(register, R.id.email_login_btn);
        idle();

        assertEquals(ChoiceFunctionActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The signed-in user id is the one returned when the account was created before the screen
        // opened.
        assertEquals(userId, UserInfo.getInstance().getUserId());
    }
}
