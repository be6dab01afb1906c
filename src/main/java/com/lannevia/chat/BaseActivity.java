package com.lannevia.chat;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.lannevia.chat.login.LoginChoiceActivity;
import com.lannevia.chat.login.LoginForDevActivity;
import com.lannevia.chat.login.UserInfo;

/**
 * Base of the screens that need a signed-in user.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Ends the stored session (the user id stays, the sign-in screen shows it) and opens the
     * sign-in entry with the e-mail choice on top, in a fresh task. Callers un-init the kit and
     * finish their own screens.
     */
    public static void logout(Context context) {
        UserInfo userInfo = UserInfo.getInstance();
        userInfo.setAutoLogin(false);
        userInfo.setToken("");
        userInfo.setRefreshToken("");
        userInfo.setExpiration("");
        userInfo.setUserSig("");

        Intent entry = new Intent(context, LoginForDevActivity.class);
        entry.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Intent choice = new Intent(context, LoginChoiceActivity.class);
        context.startActivities(new Intent[]{entry, choice});
    }
}
