/*
 * Covers the mail login screen reached from the login choice screen. It checks the clear button
 * beside the account field, the password visibility toggle, and where a successful login leads.
 * The first test reaches the screen through the choice screen and expects the function choice
 * screen afterwards. The second saves the first-open flag as true and expects the main screen
 * instead. Before that, it expects a wrong password to show the backend's message as a toast.
 */
package com.lannevia.chat.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;
import com.lannevia.chat.function.ChoiceFunctionActivity;
import com.lannevia.chat.login.LoginChoiceActivity;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.main.MainActivity;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmailLoginActivityTest extends AppTest {

    @Test
    public void firstMailLoginFromTheChoiceOpensFunctionChoice() {
        String userId = backend.createMailAccount("ann@example.com", "secret1");
        LoginChoiceActivity choice = open(LoginChoiceActivity.class, new Intent());
        click(choice, R.id.login_but);
        // The intent started by the choice button is reused to open the login screen.
        EmailLoginActivity login = open(EmailLoginActivity.class, nextStarted());

        type(login, R.id.login_phone, "typo");
        // The clear icon is visible only while the field has text. Clicking it empties the field
        // and sets the icon to INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, login.findViewById(R.id.clear_img).getVisibility());
        click(login, R.id.clear_img);
        assertEquals("", text(login, R.id.login_phone));
        assertEquals(View.INVISIBLE, login.findViewById(R.id.clear_img).getVisibility());

        EditText password = login.findViewById(R.id.login_password);
        // The password starts masked. Each click on the hide icon flips the transformation method,
        // so two clicks restore the mask.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, R.id.hide_img);
        assertTrue(!(password.getTransformationMethod() instanceof PasswordTransformationMethod));
        click(login, R.id.hide_img);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        type(login, R.id.login_phone, "ann@example.com");
        type(login, R.id.login_password, "secret1");
        click(login, R.id.email_login_btn);
        idle();

        assertEquals(ChoiceFunctionActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A successful login stores the backend's user id both in UserInfo and as the IM login
        // user.
        assertEquals(userId, UserInfo.getInstance().getUserId());
        assertEquals(userId, V2TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void laterLoginOpensMainScreenAndWrongPasswordShowsBackendMessage() {
        backend.createMailAccount("ann@example.com", "secret1");
        // With the first-open flag saved as true, success leads to the main screen rather than the
        // function choice.
        ShareprefencesUtils.getInstance().saveSystemFirstOpen(true);
        EmailLoginActivity login = open(EmailLoginActivity.class, new Intent());
        type(login, R.id.login_phone, "ann@example.com");
        type(login, R.id.login_password, "secret2");
        click(login, R.id.email_login_btn);
        idle();
        // The toast shows the backend's error message unchanged.
        assertEquals("wrong password", toast());

        type(login, R.id.login_password, "secret1");
        click(login, R.id.email_login_btn);
        idle();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
