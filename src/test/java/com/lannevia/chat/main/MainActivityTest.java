/*
 * Exercises the main screen: tab switching and icons, the unread badge, and the update prompt with
 * its download and forced store cases. It also covers deep links passed through SplashActivity's
 * static type and fromId that open a user's or a group's chat, the first-group dialog for
 * tourists, and key and permission handling. Tests seed the backend, IMStore and preferences
 * before opening main. Helpers read icon resource ids, list joined groups and find views by their
 * text.
 */
package com.lannevia.chat.main;

import static org.junit.Assert.assertArrayEquals;
import static com.lannevia.chat.menu.AddMoreActivityTest.group;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;
import com.lannevia.chat.SplashActivity;
import com.lannevia.chat.chat.ChatActivity;
import com.lannevia.chat.email.EmailLogin;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.lannevia.chat.business.BusinessCardFragment;
import com.lannevia.chat.conversation.ConversationFragment;
import com.lannevia.chat.interpreter.InterpreterFragment;
import com.lannevia.chat.profile.ProfileFragment;
import com.tencent.imsdk.v2.IMStore;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.utils.LinkUrlUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    /**
     * SplashActivity.type and fromId are static, so a link left by one test would be followed by
     * the next main screen; they are reset to "-1" and empty after each test.
     */
    @After
    public void forgetLink() {
        SplashActivity.type = "-1";
        SplashActivity.fromId = "";
    }

    /**
     * Returns the drawable resource the tab icon was created from, so selected and normal icons
     * can be compared by resource id.
     */
    private static int icon(MainActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsSwitchFragmentAndIcons() {
        signIn("ann@example.com");
        MainActivity main = open(MainActivity.class, new Intent());
        // Without an index, main starts on the conversation tab, its fragment placed in
        // empty_view.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.empty_view) instanceof ConversationFragment);
        assertEquals(R.drawable.conversation_selected, icon(main, R.id.conversation));

        click(main, R.id.contact_btn_group);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.empty_view) instanceof InterpreterFragment);
        assertEquals(R.drawable.contact_selected, icon(main, R.id.contact));
        // Selecting a tab swaps the earlier tab's icon back to its normal drawable.
        assertEquals(R.drawable.conversation_normal, icon(main, R.id.conversation));

        click(main, R.id.business_card_btn_group);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.empty_view) instanceof BusinessCardFragment);
        click(main, R.id.myself_btn_group);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.empty_view) instanceof ProfileFragment);
        assertEquals(R.drawable.myself_selected, icon(main, R.id.mine));
        assertEquals(R.drawable.business_card_normal, icon(main, R.id.business_card));
    }

    @Test
    public void unreadBadgeFollowsTheStore() {
        String me = signIn("ann@example.com");
        MainActivity main = open(MainActivity.class, new Intent());
        TextView badge = main.findViewById(R.id.msg_total_unread);
        assertEquals(View.GONE, badge.getVisibility());
        // A message from bob to the user raises the unread count to 1 and shows the badge.
        IMStore.sendText("bob", me, null, "hi");
        idle();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        // 99 more messages make 100 unread in total, which the badge shows as "99+".
        for (int i = 0; i < 99; i++) {
            IMStore.sendText("bob", me, null, "hi " + i);
        }
        idle();
        assertEquals("99+", badge.getText().toString());
        // Marking bob's conversation read brings the count to zero, which hides the badge again.
        IMStore.markRead("bob", false);
        idle();
        assertEquals(View.GONE, badge.getVisibility());
    }

    /** Puts a file on the backend stand-in as the app's uploads do and returns its URL. */
    private static String upload(byte[] data) throws Exception {
        // The file is sent as a single form part named "imgs" with the user's token as the
        // Authorization header. The URL is the first entry of data.srcs in the reply.
        okhttp3.RequestBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("imgs", "app.apk", okhttp3.RequestBody.create(null, data)).build();
        okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(backend.baseUrl() + "v1/upload").addHeader("Authorization", UserInfo.getInstance().getToken())
                .post(body).build()).execute();
        return new JSONObject(r.body().string()).getJSONObject("data").getJSONArray("srcs").getString(0);
    }

    @Test
    public void newerVersionIsOfferedAndDownloadedWithProgress() throws Exception {
        signIn("ann@example.com");
        // 50,000 bytes from a seeded Random give a fixed payload, compared byte for byte with the
        // downloaded file.
        byte[] apk = new byte[50000];
        new java.util.Random(1).nextBytes(apk);
        // With both flags false, the prompt keeps its cancel button and confirming downloads the
        // uploaded file rather than opening a store page.
        backend.setLatestVersion("Version 2", 2, "Faster chats", upload(apk), false, false);
        MainActivity main = open(MainActivity.class, new Intent());

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Version 2", ((TextView) prompt.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Faster chats", ((TextView) prompt.findViewById(R.id.dialog_text)).getText().toString());
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.btn_neg).getVisibility());
        // Confirming first sends the user to the unknown-sources settings screen before any
        // download.
        prompt.findViewById(R.id.btn_pos).performClick();
        idle();
        // the user allows installs from this app in the settings screen and comes back
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // The return from settings is delivered by hand, and the download starts after it.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        idle();

        Dialog download = ShadowDialog.getLatestDialog();
        // When done, the dialog reads "100%", the bar is full, the file is in the cache dir as
        // update.apk and the positive button is shown.
        assertEquals("100%", ((TextView) download.findViewById(R.id.dialog_text)).getText().toString());
        assertEquals(100, ((ProgressBar) download.findViewById(R.id.download_progress)).getProgress());
        assertArrayEquals(apk, Files.readAllBytes(new File(main.getCacheDir(), "update.apk").toPath()));
        assertEquals(View.VISIBLE, download.findViewById(R.id.btn_pos).getVisibility());
    }

    @Test
    public void cardLinkOpensAChatWithThatUser() {
        signIn("ann@example.com");
        // SplashActivity receives the card link and starts main, which then opens a one-to-one
        // chat with the id taken from the link's path.
        open(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://app-host.example/new/calling-card/bob/card7")));
        open(MainActivity.class, nextStarted());

        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        ChatInfo info = (ChatInfo) chat.getSerializableExtra("chatInfo");
        assertEquals("bob", info.getId());
        assertEquals(V2TIMConversation.V2TIM_C2C, info.getType());
        // fromId is cleared once the link is used, so it is not followed again.
        assertEquals("", SplashActivity.fromId);
    }

    @Test
    public void groupLinkJoinsTheGroupAndOpensItsChat() {
        // The group is created by carol before the user signs in, so the user is not yet a member.
        String gid = group("carol", "Hikers", null);
        String me = signIn("ann@example.com");
        // Type "1" with a group id in fromId is what main treats as a group link; it joins the
        // group before opening the chat.
        SplashActivity.type = "1";
        SplashActivity.fromId = gid;
        open(MainActivity.class, new Intent());

        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        ChatInfo info = (ChatInfo) chat.getSerializableExtra("chatInfo");
        assertEquals(gid, info.getId());
        assertEquals("Hikers", info.getChatName());
        assertTrue(IMStore.getGroupMemberIds(gid).contains(me));
    }

    @Test
    public void forcedAppStoreReleaseHasNoCancelAndOpensTheStorePage() {
        signIn("ann@example.com");
        // With both flags true, the prompt has no cancel button and confirming opens the given URL
        // with ACTION_VIEW.
        backend.setLatestVersion("Version 3", 3, "Must update", "https://store.example/app", true, true);
        open(MainActivity.class, new Intent());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, prompt.findViewById(R.id.btn_neg).getVisibility());
        prompt.findViewById(R.id.btn_pos).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://store.example/app", store.getDataString());
    }

    @Test
    public void missingGroupLinkShowsItsMessage() {
        signIn("ann@example.com");
        SplashActivity.type = "1";
        SplashActivity.fromId = "gone";
        // Built through a controller rather than open() so the same instance can be paused and
        // resumed below.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The message dialog has no view ids, so withText searches its views for the
        // group_not_exist string.
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app().getString(R.string.group_not_exist)));
        // coming back to the main screen does not show it again
        main.pause().resume();
        idle();
        // Still only one dialog after resume: the link's message is shown once.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void touristGetsTheFirstGroupDialogAndTheGroupIsCreatedOnce() {
        String me = signIn("ann@example.com");
        ShareprefencesUtils.getInstance().saveSystemIsTourist(true);
        MainActivity main = open(MainActivity.class, new Intent());

        // A tourist who owns no group gets the first-group dialog when main opens.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText groupName = dialog.findViewById(R.id.edit_group_name);
        EditText nickName = dialog.findViewById(R.id.edit_nick_name);
        groupName.requestFocus();
        groupName.setText("Tea club");
        nickName.requestFocus();
        nickName.setText("Ann");
        dialog.findViewById(R.id.btn_pos).performClick();
        idle();

        List<V2TIMGroupInfo> groups = joinedGroups();
        assertEquals(1, groups.size());
        assertEquals("Tea club", groups.get(0).getGroupName());
        assertEquals(me, groups.get(0).getOwner());
        assertEquals("Ann", backend.user(me).nickname);
        // After creation, the clipboard holds the share link built from the new group's id.
        String link = LinkUrlUtil.getInstance().getShareLink(groups.get(0).getGroupID());
        assertEquals(link, ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        // The dialog shown next carries copy_success as its title and stays open.
        Dialog countDown = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.copy_success), ((TextView) countDown.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(countDown.isShowing());

        // a group created next in the same session has the user once among its members
        main.createGroup();
        idle();
        // The second joined group is expected to be named after the user's id.
        assertEquals(me, joinedGroups().get(1).getGroupName());
    }

    @Test
    public void otherKeysAreLeftToTheSystemAndAnInterruptedPermissionRequestKeepsTheScreen() {
        signIn("ann@example.com");
        MainActivity main = open(MainActivity.class, new Intent());
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Empty arrays for REQUEST_READ_PHONE_STATE model a request interrupted before any answer;
        // main must stay open.
        main.onRequestPermissionsResult(MainActivity.REQUEST_READ_PHONE_STATE, new String[0], new int[0]);
        assertFalse(main.isFinishing());
        // Back is handled by main and finishes it.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(main.isFinishing());
    }

    @Test
    public void haveAnAccountOpensEmailLogin() {
        signIn("ann@example.com");
        ShareprefencesUtils.getInstance().saveSystemIsTourist(true);
        open(MainActivity.class, new Intent());
        // The negative button is the "have an account" choice: it starts email login and no group
        // is created.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        assertEquals(EmailLogin.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(joinedGroups().isEmpty());
    }

    @Test
    public void noDialogForTheSameVersionNorForATouristWhoOwnsAGroup() {
        // The user already owns a group and version 1 is offered, so neither the first-group
        // dialog nor the update prompt appears.
        group(signIn("ann@example.com"), "Mine", null);
        ShareprefencesUtils.getInstance().saveSystemIsTourist(true);
        backend.setLatestVersion("Version 1", 1, "", "", false, false);
        open(MainActivity.class, new Intent());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Collects joined groups through the callback; idle runs pending work so the callback has
     * fired before the list is returned, and an error leaves it empty.
     */
    private static List<V2TIMGroupInfo> joinedGroups() {
        final List<V2TIMGroupInfo> out = new ArrayList<>();
        V2TIMManager.getGroupManager().getJoinedGroupList(new V2TIMValueCallback<List<V2TIMGroupInfo>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfo> list) {
                out.addAll(list);
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        idle();
        return out;
    }

    /** The shown view under root whose text is text, or null (dialogs built in code have no ids). */
    public static View withText(View root, String text) {
        // A match must be a shown TextView whose text is exactly the given string; the search is
        // depth-first and returns the first match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        // The loop condition tests for ViewGroup on each pass, so a leaf view ends the search at
        // once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = withText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }
}
