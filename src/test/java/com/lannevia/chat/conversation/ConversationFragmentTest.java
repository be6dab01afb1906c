/*
 * Exercises the conversation tab of the main screen. It covers the list built from store messages
 * and the long-press menu that pins, unpins and deletes. It also covers deleting a group, which
 * disbands it for the owner and quits it for a member, a tourist signing in again after a refused
 * session, and the title bar menu. Rows are found by their visible text and then climbed to the
 * nearest clickable ancestor. Menus and confirmations are read from the latest popup window and
 * dialog that Robolectric records. Each test assigns main before calling a helper, because the
 * helpers read their views from it.
 */
package com.lannevia.chat.conversation;

import static com.lannevia.chat.addressbook.AddressBookTest.befriend;
import static com.lannevia.chat.menu.AddMoreActivityTest.group;
import static com.lannevia.chat.main.MainActivityTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;
import com.lannevia.chat.chat.ChatActivity;
import com.lannevia.chat.main.MainActivity;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.tencent.imsdk.v2.IMStore;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest extends AppTest {

    /**
     * Main screen opened by the current test. row and longPressAndPick search inside it, so it
     * must be set before they are called.
     */
    private MainActivity main;

    /** The conversation row showing title. */
    private View row(String title) {
        // withText finds a view showing the title inside the conversation layout. The loop then
        // walks up the parents until one has a click listener, which is the row itself. The result
        // is null when no view shows the title, as after a delete.
        View v = withText(main.findViewById(R.id.conversation_layout), title);
        while (v != null && !v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Long-presses the row of title and picks entry pos of the menu that opens. */
    private void longPressAndPick(String title, int pos, String label) {
        row(title).performLongClick();
        // The long press shows a popup window, and the latest one recorded for the application is
        // taken as the row's menu.
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        ListView list = pop.getContentView().findViewById(R.id.pop_menu_list);
        // Checks the label at pos before clicking, so a reordered menu fails here rather than
        // running the wrong action.
        assertEquals(label, ((com.tencent.qcloud.tim.uikit.component.action.PopMenuAction) list.getAdapter().getItem(pos)).getActionName());
        // performItemClick with a null view runs the list's item listener for pos. idle lets the
        // store update and the list refresh finish before the caller asserts.
        list.performItemClick(null, pos, pos);
        idle();
    }

    @Test
    public void conversationsFromTheStoreOpenTheirChat() {
        String me = signIn("ann@example.com");
        IMStore.putUser("bob", "Bob", null);
        IMStore.putUser("carol", "Carol", null);
        IMStore.sendText("bob", me, null, "hello");
        IMStore.sendText("carol", me, null, "hey");
        befriend("carol", "Aunt Carol");
        main = open(MainActivity.class, new Intent());
        // The row shows the last message text of its conversation.
        assertNotNull(withText(main.findViewById(R.id.conversation_layout), "hello"));

        // A befriended user's row is titled with the remark given to befriend rather than the
        // stored nick, and that remark also becomes the chat name.
        row("Aunt Carol").performClick();
        assertEquals("Aunt Carol", ((ChatInfo) nextStarted().getSerializableExtra("chatInfo")).getChatName());
        row("Bob").performClick();
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        ChatInfo info = (ChatInfo) chat.getSerializableExtra("chatInfo");
        assertEquals("bob", info.getId());
        assertEquals("Bob", info.getChatName());
        // A one-to-one conversation opens with type C2C.
        assertEquals(V2TIMConversation.V2TIM_C2C, info.getType());
    }

    @Test
    public void longPressPinsUnpinsAndDeletes() {
        String me = signIn("ann@example.com");
        IMStore.sendText("bob", me, null, "hi");
        IMStore.sendText("carol", me, null, "hey");
        main = open(MainActivity.class, new Intent());

        // A sender with no stored profile is titled by its id. In this menu, entry 0 toggles the
        // pin and entry 1 deletes. Pinning puts the conversation first in the store's list.
        longPressAndPick("bob", 0, main.getString(R.string.chat_top));
        assertTrue(IMStore.getConversations().get(0).isPinned());
        assertEquals("bob", IMStore.getConversations().get(0).getUserID());
        longPressAndPick("bob", 0, main.getString(R.string.quit_chat_top));
        assertFalse(IMStore.getConversations().get(0).isPinned());
        longPressAndPick("bob", 1, main.getString(R.string.chat_delete));
        // Deleting removes only that conversation: the other sender's conversation remains, and
        // the row leaves the list.
        assertEquals(1, IMStore.getConversations().size());
        assertNull(row("bob"));
    }

    @Test
    public void deletingAGroupDisbandsItForTheOwnerAndQuitsItForAMember() {
        // The other user creates Hikers before sign-in, so the signed-in user only joins it as a
        // member. Mine is created by the signed-in user, who owns it.
        String hikers = group("carol", "Hikers", null);
        String me = signIn("ann@example.com");
        V2TIMManager.getInstance().joinGroup(hikers, "", null);
        String mine = group(me, "Mine", null);
        main = open(MainActivity.class, new Intent());

        longPressAndPick("Mine", 1, main.getString(R.string.chat_delete));
        // For an owned group, delete asks for confirmation with the disband text, and confirming
        // removes the group from the store.
        View ok = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.ok));
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.disband_group_content)));
        ok.performClick();
        idle();
        assertNull(IMStore.getGroup(mine));

        // For a joined group the same entry shows the leave text. Confirming drops the user from
        // the members and, with both groups gone, leaves no conversation.
        longPressAndPick("Hikers", 1, main.getString(R.string.chat_delete));
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.leave_group_content)));
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.ok)).performClick();
        idle();
        assertFalse(IMStore.getGroupMemberIds(hikers).contains(me));
        assertTrue(IMStore.getConversations().isEmpty());
    }

    @Test
    public void aTouristWhoseSessionIsRefusedSignsInAgainWithTheDeviceId() {
        // The tourist flag, the phone-state permission and a device id together let the screen
        // sign in again with that id. The check is that the backend then holds a tourist user
        // keyed by the device id.
        signIn("ann@example.com");
        ShareprefencesUtils.getInstance().saveSystemIsTourist(true);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app().getSystemService(TelephonyManager.class)).setDeviceId("device-7");
        // Makes the language-list request fail with this code, which is what turns the session
        // down at startup.
        backend.failPath("v1/translate/text/languages", "1003");
        main = open(MainActivity.class, new Intent());
        idle();
        assertNotNull(backend.user("device-7"));
        assertTrue(backend.user("device-7").tourist);
    }

    @Test
    public void titleBarIconTogglesTheMenuWhoseCreateEntryOpensTheFirstGroupDialog() {
        signIn("ann@example.com");
        main = open(MainActivity.class, new Intent());
        ConversationLayout layout = main.findViewById(R.id.conversation_layout);
        // The right group of the title bar toggles one popup: a first click shows it and a second
        // hides it.
        layout.getTitleBar().getRightGroup().performClick();
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        layout.getTitleBar().getRightGroup().performClick();
        assertFalse(menu.isShowing());

        layout.getTitleBar().getRightGroup().performClick();
        ListView list = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.conversation_pop_list);
        // Entry 5 of the menu is the create entry, which opens a dialog with the group name field.
        // Reordering the menu changes this index.
        list.performItemClick(null, 5, 5);
        idle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.edit_group_name));
    }
}
