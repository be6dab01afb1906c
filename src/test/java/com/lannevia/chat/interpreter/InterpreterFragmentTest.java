/*
 * Checks the interpreter tab of the main screen, which keeps one face-to-face group for the user.
 * A new user gets a group they own, its id is saved in shared preferences, and the tab shows a QR
 * code of a link built from the user id, group id and card domain. Refresh disbands the old group
 * and drops its conversation before making a new one. A saved id is reused while the store still
 * has that group and replaced when it does not. The saved id survives a restart through the splash
 * screen. go_chat_but opens the chat of the group currently saved.
 */
package com.lannevia.chat.interpreter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;
import com.lannevia.chat.SplashActivity;
import com.lannevia.chat.chat.ChatActivity;
import com.lannevia.chat.main.MainActivity;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.tencent.imsdk.v2.IMStore;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterpreterFragmentTest extends AppTest {

    /**
     * Id of the user signed in by openTab, compared against the group owner and the id in the
     * link.
     */
    private String me;

    /** The main screen of a new user whose business card has the domain "ann", on the interpreter tab. */
    private MainActivity openTab() throws Exception {
        me = signIn("ann@example.com");
        backend.user(me).card = new JSONObject().put("domain", "ann");
        MainActivity main = open(MainActivity.class, new Intent());
        click(main, R.id.contact_btn_group);
        return main;
    }

    private static String group() {
        // The face-to-face group id the screen saved in shared preferences.
        return ShareprefencesUtils.getInstance().getFaceToFaceGroupId();
    }

    /**
     * Reads the bitmap back from the QR image view, copies its pixels into an int array and
     * decodes them with the ZXing QR reader. decode throws when no code is found, so a blank image
     * fails the test.
     */
    private static String qrText(MainActivity main) throws Exception {
        Bitmap b = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.qr_code_img)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    @Test
    public void newUserGetsAFaceToFaceGroupWhoseLinkIsShownAndGoChatOpensIt() throws Exception {
        MainActivity main = openTab();

        String gid = group();
        // The new group's introduction is 1001, the same value the group list tests pass for
        // face-to-face groups.
        assertEquals("1001", IMStore.getGroup(gid).getIntroduction());
        assertEquals(me, IMStore.getGroup(gid).getOwner());
        // The link is a fixed host path followed by the owner id, the group id and the card domain
        // as a query parameter.
        assertEquals("https://app-host.example/gid/" + me + "/" + gid + "?domain=ann", qrText(main));

        click(main, R.id.go_chat_but);
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        ChatInfo info = (ChatInfo) chat.getSerializableExtra("chatInfo");
        assertEquals(gid, info.getId());
        assertEquals(V2TIMConversation.V2TIM_GROUP, info.getType());
    }

    @Test
    public void refreshDisbandsTheOldGroupRemovesItsConversationAndShowsANewOne() throws Exception {
        MainActivity main = openTab();
        String old = group();

        // Refresh removes the old group and its conversations from the store before saving and
        // showing a new group.
        click(main, R.id.refresh_layout);

        assertNull(IMStore.getGroup(old));
        for (V2TIMConversation c : IMStore.getConversations()) {
            assertNotEquals(old, c.getGroupID());
        }
        String now = group();
        assertNotEquals(old, now);
        assertEquals(me, IMStore.getGroup(now).getOwner());
        assertEquals("https://app-host.example/gid/" + me + "/" + now + "?domain=ann", qrText(main));
    }

    @Test
    public void savedGroupIsKeptWhileTheStoreHasItAndReplacedWhenItIsGone() throws Exception {
        MainActivity main = openTab();
        String first = group();
        // Switching tabs away and back runs the group check again. The saved id is kept because
        // the store still has that group.
        click(main, R.id.conversation_btn_group);
        click(main, R.id.contact_btn_group);
        assertEquals(first, group());
        click(main, R.id.go_chat_but);
        assertEquals(first, ((ChatInfo) nextStarted().getSerializableExtra("chatInfo")).getId());

        // Saving an id the store lacks makes the next switch back create a fresh group with the
        // same introduction. The QR link then carries the new group's id.
        ShareprefencesUtils.getInstance().saveFaceToFaceGroupId("group-gone");
        click(main, R.id.conversation_btn_group);
        click(main, R.id.contact_btn_group);
        String second = group();
        assertNotEquals("group-gone", second);
        assertEquals("1001", IMStore.getGroup(second).getIntroduction());
        assertTrue(qrText(main).contains("/" + second + "?"));
    }

    @Test
    public void afterARestartGoChatOpensTheStoredGroup() throws Exception {
        openTab();
        String gid = group();
        // The splash screen starts the main screen. The saved id is read again there, so go chat
        // opens the same group as before the restart.
        open(SplashActivity.class, new Intent());
        MainActivity main = open(MainActivity.class, nextStarted());
        click(main, R.id.contact_btn_group);
        click(main, R.id.go_chat_but);
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(gid, ((ChatInfo) chat.getSerializableExtra("chatInfo")).getId());
    }
}
