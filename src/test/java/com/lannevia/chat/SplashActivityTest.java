package com.lannevia.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.lannevia.chat.login.LoginActivity;
import com.lannevia.chat.login.LoginForDevActivity;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.main.MainActivity;
import com.tencent.imsdk.v2.V2TIMManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTest {

    @Test
    public void freshInstallOpensPhoneSignInOverTheEntryScreen() {
        open(SplashActivity.class, new Intent());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(LoginForDevActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void storedSessionSignsInToImAndOpensMainScreen() throws Exception {
        String userId = backend.createMailAccount("ann@example.com", "secret1");
        JSONObject login = backend.signIn(userId);
        JSONObject info = login.getJSONObject("user_info");
        UserInfo user = UserInfo.getInstance();
        user.setUserId(info.getString("user_id"));
        user.setUserSig(info.getString("usersig"));
        user.setToken(login.getJSONObject("token").getString("token"));
        user.setAutoLogin(true);

        open(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://app-host.example/gid/someone/group%201")));

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(info.getString("user_id"), V2TIMManager.getInstance().getLoginUser());
        assertEquals("1", SplashActivity.type);
        assertEquals("group 1", SplashActivity.fromId);
    }
}
