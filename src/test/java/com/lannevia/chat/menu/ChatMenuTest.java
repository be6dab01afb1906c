/*
 * Drives the chat screen's title-bar menu for a one-to-one chat under Robolectric and checks where
 * each menu entry leads. fromChatMenu builds the chat's ChatInfo, opens ChatActivity with it,
 * opens the popup menu, clicks one list entry and returns the intent that entry started. Each test
 * first signs in and seeds the in-memory IM store with the peer. Entry 1 is expected to open a
 * profile that shows the friend, and entry 0 to start group creation that yields a chat holding
 * both users.
 */
package com.lannevia.chat.menu;

import static com.lannevia.chat.addressbook.AddressBookTest.befriend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;
import com.lannevia.chat.chat.ChatActivity;
import com.lannevia.chat.chat.ChatFragment;
import com.lannevia.chat.contact.FriendProfileActivity;
import com.tencent.imsdk.v2.IMStore;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChatMenuTest extends AppTest {

    /** Opens the one-to-one chat with userId, picks the chat menu's entry at position and returns the start. */
    private static Intent fromChatMenu(String userId, int position) {
        ChatInfo info = new ChatInfo();
        // C2C marks a one-to-one conversation, so the id set next is the peer's user id.
        info.setType(V2TIMConversation.V2TIM_C2C);
        info.setId(userId);
        ChatActivity chat = open(ChatActivity.class, new Intent(app(), ChatActivity.class).putExtra("chatInfo", info));
        ((ChatFragment) chat.getFragmentManager().findFragmentById(R.id.empty_view)).getmTitleBar().getRightGroup().performClick();
        // Robolectric records the most recent popup window, and the menu's list is found inside
        // its content view.
        ListView list = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.conversation_pop_list);
        shadowOf(list).performItemClick(position);
        // The result is the intent of whatever activity the chosen entry started.
        return nextStarted();
    }

    @Test
    public void theChatMenusProfileShowsTheFriend() {
        signIn("ann@example.com");
        IMStore.putUser("bob1", "Bob", "http://127.0.0.1:1/bob.png");
        // The peer is made a friend before the menu is used, because this test expects the profile
        // to show a friend.
        befriend("bob1", null);
        FriendProfileActivity profile = open(FriendProfileActivity.class, fromChatMenu("bob1", 1));
        assertEquals("Bob", text(profile, R.id.profile_name));
        assertTrue(text(profile, R.id.profile_id).contains("bob1"));
        assertEquals("http://127.0.0.1:1/bob.png", profile.findViewById(R.id.profile_icon).getTag());
    }

    @Test
    public void theChatMenusNewGroupHoldsBothUsersAndOpensItsChat() {
        String me = signIn("ann@example.com");
        IMStore.putUser("bob1", "Bob", "");
        // No friendship is set up here, since the new-group entry is expected to work for any
        // peer.
        Intent start = fromChatMenu("bob1", 0);
        assertEquals(StartGroupChatActivity.class.getName(), start.getComponent().getClassName());
        // Opening StartGroupChatActivity with the menu's intent is expected to create the group
        // and start its chat at once, so the next started intent is the chat.
        open(StartGroupChatActivity.class, start);
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        String groupId = ((ChatInfo) chat.getSerializableExtra("chatInfo")).getId();
        // The member list is expected in this order: the signed-in user first, then the peer.
        assertEquals(Arrays.asList(me, "bob1"), IMStore.getGroupMemberIds(groupId));
    }
}
