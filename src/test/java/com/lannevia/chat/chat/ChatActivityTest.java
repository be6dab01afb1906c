package com.lannevia.chat.chat;

import static com.lannevia.chat.menu.AddMoreActivityTest.friendCount;
import static com.lannevia.chat.menu.AddMoreActivityTest.group;
import static com.lannevia.chat.main.MainActivityTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;
import com.lannevia.chat.SplashActivity;
import com.lannevia.chat.interpreter.InterpreterFragment;
import com.lannevia.chat.main.MainActivity;
import com.tencent.imsdk.v2.IMStore;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.db.DatabaseUtil;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfoActivity;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.LanguateFormate;
import com.tencent.qcloud.tim.uikit.utils.LinkUrlUtil;
import com.tencent.qcloud.tim.uikit.utils.ShareprefencesUtils;
import com.tencent.qcloud.tim.uikit.utils.TranslationUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends AppTest {

    @After
    public void forgetFlag() {
        // fromChatFragment is static and outlives a test within the same sandbox. It is reset
        // after each test so a value set in one test, such as the interpreter one, cannot reach
        // the next.
        ChatFragment.fromChatFragment = false;
    }

    /** Opens the chat as the conversation list does. */
    private static ChatActivity chat(int type, String id, String name) {
        // Only type, id and name are set. These are what the title and the message lookup in these
        // tests depend on.
        ChatInfo info = new ChatInfo();
        info.setType(type);
        info.setId(id);
        info.setChatName(name);
        return open(ChatActivity.class, new Intent(app(), ChatActivity.class).putExtra("chatInfo", info));
    }

    private static ChatLayout layout(ChatActivity chat) {
        return chat.findViewById(R.id.chat_layout);
    }

    /** Taps the title bar's right icon and picks entry pos of the menu that opens. */
    private static void pickFromRightMenu(ChatActivity chat, int pos) {
        // The title bar's right icon opens a popup. Its list is found through the latest popup
        // window Robolectric recorded.
        layout(chat).getTitleBar().getRightGroup().performClick();
        ListView list = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.conversation_pop_list);
        // The item click is performed on the ListView itself with a null view, so no row view has
        // to be laid out. Position and id are both pos.
        list.performItemClick(null, pos, pos);
        idle();
    }

    @Test
    public void openingAChatShowsItsMessagesAndSendsText() {
        String me = signIn("ann@example.com");
        // The message comes from "bob" to the signed-in user and lands in the "bob" conversation
        // that the chat opens.
        IMStore.sendText("bob", me, null, "hello ann");
        ChatActivity chat = chat(V2TIMConversation.V2TIM_C2C, "bob", "Bob");
        ChatLayout layout = layout(chat);
        assertNotNull(withText(layout.getTitleBar(), "Bob"));
        assertNotNull(withText(layout.getMessageLayout(), "hello ann"));

        layout.getInputLayout().getInputText().setText("hi bob");
        layout.getInputLayout().getSendButton().performClick();
        idle();
        assertNotNull(withText(layout.getMessageLayout(), "hi bob"));
        List<V2TIMMessage> stored = IMStore.getMessages("bob", false);
        // Index 0 holds bob's greeting, so the sent text must be at index 1 and carry the
        // signed-in user as sender.
        assertEquals("hi bob", stored.get(1).getTextElem().getText());
        assertEquals(me, stored.get(1).getSender());
    }

    @Test
    public void receivedTextsAreTranslatedKeptAndShown() {
        // The message id is kept to look up its stored translation in the database further down.
        String me = signIn("ann@example.com");
        String msgId = IMStore.sendText("bob", me, null, "good morning").getMsgID();
        // the conversation list picks the translation language of a new user from the device's
        open(MainActivity.class, new Intent());
        // A new user on a device with an English locale gets "en-us". Every translated string
        // below carries that code.
        assertEquals("en-us", ShareprefencesUtils.getInstance().getTranslateLanguageCode());
        ChatActivity chat = chat(V2TIMConversation.V2TIM_C2C, "bob", "Bob");
        layout(chat).getInputLayout().getInputText().setText("hi bob");
        layout(chat).getInputLayout().getSendButton().performClick();
        idle();

        assertNotNull(withText(layout(chat).getMessageLayout(), "[en-us] good morning"));
        assertNull(withText(layout(chat).getMessageLayout(), "[en-us] hi bob"));
        // fetch_msg is true for the translated message and false for an unknown id. The message
        // has no audio row.
        DatabaseUtil db = new DatabaseUtil(app()).open();
        assertEquals("[en-us] good morning", db.fetch_translate(msgId));
        assertTrue(db.fetch_msg(msgId));
        assertFalse(db.fetch_msg("no-such-message"));
        assertFalse(db.fetch_audio_msg(msgId));
        // The concatenation equals "" only when both audio lookups return empty strings, not null.
        assertEquals("", db.fetch_translate_audio_path(msgId) + db.fetch_translate_audio_translate(msgId));
        // Robolectric's close guard records resources that were opened and never closed. Any such
        // record whose stack passes through a DatabaseUtil.fetch_ method fails the test, so each
        // fetch method must close what it opens.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            assertFalse(Log.getStackTraceString(open), Log.getStackTraceString(open).contains("DatabaseUtil.fetch_"));
        }

        // opened again, the stored translation is shown and no new one is asked for and stored
        int rows = db.fetchAll().getCount();
        chat = chat(V2TIMConversation.V2TIM_C2C, "bob", "Bob");
        assertNotNull(withText(layout(chat).getMessageLayout(), "[en-us] good morning"));
        // An unchanged row count shows that reopening the chat stored nothing new.
        assertEquals(rows, db.fetchAll().getCount());
        db.close();
    }

    @Test
    public void eachTranslationReachesItsOwnCallerAndFailuresAreReported() throws Exception {
        signIn("ann@example.com");
        Map<String, String> got = new HashMap<>();
        TranslationUtil translator = new TranslationUtil();
        // Each callback is tied to its message id, and both requests are in flight before idle().
        // Each result must reach its own caller, with code 200 on success, and the first
        // translation is also stored under "m1".
        translator.translation("one", "en-us", (text, code) -> got.put("m1", text + " " + code), "m1");
        translator.translation("two", "en-us", (text, code) -> got.put("m2", text + " " + code), "m2");
        idle();
        assertEquals("[en-us] one 200", got.get("m1"));
        assertEquals("[en-us] two 200", got.get("m2"));
        DatabaseUtil db = new DatabaseUtil(app()).open();
        assertEquals("[en-us] one", db.fetch_translate("m1"));
        db.close();

        // a file type the device does not know is still uploaded
        File voice = File.createTempFile("voice", ".nokind");
        // The extension ".nokind" has no known MIME type. The test passes as long as this upload
        // does not throw.
        translator.sendAudioSpeech(voice);
        idle();

        // Once the backend drops this route, the translation fails. The callback then gets
        // "[error]" with code -1.
        backend.drop("v1/translate/text");
        translator.translation("three", "en-us", (text, code) -> got.put("m3", text + " " + code), "m3");
        idle();
        assertEquals("[error] -1", got.get("m3"));
    }

    @Test
    public void aLanguageMarkerWithoutItsEndIsKeptAsText() {
        MessageInfo info = new MessageInfo();
        // The marker has no closing part, so formate leaves the whole input as the message's
        // extra.
        LanguateFormate.getInstance().formate("[language:'en hi", info);
        assertEquals("[language:'en hi", info.getExtra());
    }

    @Test
    public void translationDisplayOffShowsNoTranslation() {
        String me = signIn("ann@example.com");
        // This display flag lives in the app's ShareprefencesUtils, while the language code is
        // saved through the UIKit one on the next line. With display off, the plain text is shown
        // and no "[ja]" translation appears.
        com.lannevia.chat.utils.ShareprefencesUtils.getInstance().saveLocalDisplayText(false);
        ShareprefencesUtils.getInstance().saveTranslateLanguageCode("ja");
        IMStore.sendText("bob", me, null, "good morning");
        ChatActivity chat = chat(V2TIMConversation.V2TIM_C2C, "bob", "Bob");
        assertNotNull(withText(layout(chat).getMessageLayout(), "good morning"));
        assertNull(withText(layout(chat).getMessageLayout(), "[ja] good morning"));
    }

    @Test
    public void theCustomActionSendsAHelloMessageDrawnAsItsLinkedText() {
        String me = signIn("ann@example.com");
        IMStore.putUser("bob", "Bob", null);
        // A custom message with version 0 sits in the conversation beforehand. Its text must not
        // be drawn, as the check below on "Old kind" shows.
        IMStore.send("bob", me, null, IMStore.createCustomMessage("{\"text\":\"Old kind\",\"version\":0}".getBytes(StandardCharsets.UTF_8)));
        ChatActivity chat = chat(V2TIMConversation.V2TIM_C2C, "bob", "Bob");
        // The custom action is found in the input layout by its label string and tapped like a
        // button.
        withText(layout(chat).getInputLayout(), app().getString(R.string.test_custom_action)).performClick();
        idle();

        V2TIMMessage sent = IMStore.getMessages("bob", false).get(1);
        assertEquals(me, sent.getSender());
        assertEquals(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM, sent.getElemType());
        JsonObject hello = JsonParser.parseString(new String(sent.getCustomElem().getData(), StandardCharsets.UTF_8)).getAsJsonObject();
        // The sent hello is a custom element whose JSON has version 4, along with its text and
        // link.
        assertEquals(4, hello.get("version").getAsInt());
        assertNull(withText(layout(chat).getMessageLayout(), "Old kind"));
        // Tapping the drawn text starts an ACTION_VIEW intent whose data is the hello's link.
        withText(layout(chat).getMessageLayout(), hello.get("text").getAsString()).performClick();
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(hello.get("link").getAsString(), link.getDataString());
    }

    @Test
    public void groupMenuCopiesTheInviteLinkAndOpensTheGroupDetails() {
        // group() comes from AddMoreActivityTest and creates a group owned by the signed-in user.
        String gid = group(signIn("ann@example.com"), "Hikers", null);
        ChatActivity chat = chat(V2TIMConversation.V2TIM_GROUP, gid, "Hikers");
        pickFromRightMenu(chat, 0);
        // Menu entry 0 copies the group's share link to the clipboard and shows a dialog
        // containing copy_dialog_1.
        assertEquals(LinkUrlUtil.getInstance().getShareLink(gid), ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app().getString(R.string.copy_dialog_1)));

        // Menu entry 1 opens the group details, passing the group id as "group_id".
        pickFromRightMenu(chat, 1);
        Intent details = nextStarted();
        assertEquals(GroupInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(gid, details.getStringExtra("group_id"));
    }

    @Test
    public void faceToFaceGroupIconLeadsBackToTheInterpreterTab() {
        String gid = group(signIn("ann@example.com"), "Interpreter", null);
        V2TIMGroupInfo intro = new V2TIMGroupInfo();
        intro.setGroupID(gid);
        // With the introduction "1001", tapping the right icon finishes the chat instead of
        // opening the popup. The main screen then shows InterpreterFragment in empty_view and
        // clears fromChatFragment.
        intro.setIntroduction("1001");
        V2TIMManager.getGroupManager().setGroupInfo(intro, null);
        ChatActivity chat = chat(V2TIMConversation.V2TIM_GROUP, gid, "Interpreter");
        layout(chat).getTitleBar().getRightGroup().performClick();
        assertTrue(chat.isFinishing());
        assertNull(shadowOf(app()).getLatestPopupWindow());

        MainActivity main = open(MainActivity.class, new Intent());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.empty_view) instanceof InterpreterFragment);
        assertFalse(ChatFragment.fromChatFragment);
    }

    @Test
    public void checkingAllMembersAsksEveryMemberOfEveryPageAsAFriend() throws Exception {
        String me = signIn("ann@example.com");
        IMStore.putUser("bob", "Bob", null);
        IMStore.putUser("carol", "Carol", null);
        // The group is owned by bob. The signed-in user joins, then carol joins under her own
        // login, and the signed-in login is restored. That leaves three members, two of them other
        // than the signed-in user.
        String gid = group("bob", "Hikers", null);
        V2TIMManager.getInstance().joinGroup(gid, "", null);
        IMStore.login("carol");
        V2TIMManager.getInstance().joinGroup(gid, "", null);
        IMStore.login(me);
        ChatActivity chat = chat(V2TIMConversation.V2TIM_GROUP, gid, "Hikers");
        // A page size of 1 splits the member list into three pages. checkAllMembers must therefore
        // follow every page to reach both other members.
        IMStore.setMemberPageSize(1);
        chat.checkAllMembers();
        idle();
        Thread.sleep(1200);
        // Two friends means bob and carol were both asked and the signed-in user was not.
        assertEquals(2, friendCount());
    }

    @Test
    public void withoutChatInfoItGoesBackToSplash() {
        // Without a "chatInfo" extra the activity starts the splash screen and finishes itself.
        ChatActivity chat = open(ChatActivity.class, new Intent());
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(chat.isFinishing());
    }
}
