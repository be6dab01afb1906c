/*
 * Runs the splash screen in Robolectric from three starting states and checks which screens it
 * starts: no stored session, a stored session opened by a group link, and a stored session opened
 * by a calling-card link. It also checks the values the splash leaves in the static
 * SplashActivity.type and fromId, which the main screen reads afterwards.
 */
package com.lannevia.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.lannevia.chat.chat.ChatActivity;
import com.lannevia.chat.login.LoginActivity;
import com.lannevia.chat.login.LoginForDevActivity;
import com.lannevia.chat.main.MainActivity;
import com.tencent.imsdk.v2.IMStore;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTest {

    @Test
    public void freshInstallOpensPhoneSignInOverTheEntryScreen() {
        open(SplashActivity.class, new Intent());
        // The first call returns the most recent start, so LoginActivity is the screen placed over
        // LoginForDevActivity, which was started before it.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(LoginForDevActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void storedSessionSignsInToImAndOpensMainScreen() {
        String userId = signIn("ann@example.com");
        // The IM sign-in is dropped while the stored session stays, so the splash itself must sign
        // in again; the login user check below depends on this.
        IMStore.logout();

        // The last path segment is URL-decoded: "group%201" becomes "group 1" in fromId, and a gid
        // link sets type to "1".
        open(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://app-host.example/gid/someone/group%201")));

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(userId, V2TIMManager.getInstance().getLoginUser());
        assertEquals("1", SplashActivity.type);
        assertEquals("group 1", SplashActivity.fromId);
    }

    @Test
    public void cardLinkIsFollowedByTheMainScreenAfterSignIn() {
        String friend = backend.createMailAccount("bob@example.com", "secret1");
        signIn("ann@example.com");

        open(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://app-host.example/new/calling-card/" + friend + "/bob")));
        // A calling-card link sets type to "0". MainActivity is then opened with the exact intent
        // the splash started, so it acts on that link and opens the chat with the card's owner.
        assertEquals("0", SplashActivity.type);
        open(MainActivity.class, nextStarted());

        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(friend, ((ChatInfo) chat.getSerializableExtra("chatInfo")).getId());
        assertEquals("", SplashActivity.fromId);
    }
}
