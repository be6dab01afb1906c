/*
 * Tests adding a friend and joining a group through AddMoreActivity, opened either from the
 * conversation tab's menu or directly with "isGroup" and "result" extras. Static helpers, also
 * used by other tests, open the menu and pick an entry, create a group as another user, and count
 * friends. IMStore is seeded with users and their allow types. The backend answers lookups,
 * including unknown ids and an expired token that must be refreshed. Each add's outcome is read
 * from its toast.
 */
package com.lannevia.chat.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;
import com.lannevia.chat.chat.ChatActivity;
import com.lannevia.chat.main.MainActivity;
import com.tencent.imsdk.v2.IMStore;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AddMoreActivityTest extends AppTest {

    /** Opens the conversation tab's menu, picks the entry at position, types id (if any) and returns the start. */
    public static Intent fromMenu(int position, String id) {
        // Opens a new main screen on each call, so the caller must already be signed in.
        MainActivity main = open(MainActivity.class, new Intent());
        ((ConversationLayout) main.findViewById(R.id.conversation_layout)).getTitleBar().getRightGroup().performClick();
        // The menu is a popup window, found through the app's latest popup rather than the
        // activity's views.
        ListView list = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.conversation_pop_list);
        shadowOf(list).performItemClick(position);
        // Entries that ask for an id show a dialog; the id goes into remark_text and btn_pos
        // confirms it.
        if (id != null) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((TextView) dialog.findViewById(R.id.remark_text)).setText(id);
            dialog.findViewById(R.id.btn_pos).performClick();
        }
        // idle lets any lookup or start triggered by the pick run before the started intent is
        // read.
        idle();
        return nextStarted();
    }

    /**
     * Creates a group owned by owner with the given introduction, then logs the current user back in
     * (the owner stays logged in to the IM stand-in when nobody was).
     */
    public static String group(String owner, String name, String intro) {
        // The current IM user is saved so it can be logged back in after the group is created as
        // owner.
        String me = IMStore.getLoginUser();
        IMStore.login(owner);
        V2TIMGroupInfo info = new V2TIMGroupInfo();
        info.setGroupType("Public");
        info.setGroupName(name);
        info.setIntroduction(intro);
        // A one-element array lets the anonymous callback store the id; it stays null if creation
        // fails.
        final String[] id = new String[1];
        V2TIMManager.getGroupManager().createGroup(info, null, new V2TIMValueCallback<String>() {
            @Override
            public void onSuccess(String s) {
                id[0] = s;
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        // idle runs the queued creation so the callback has fired before the id is read or the
        // user switched back.
        idle();
        if (me != null) {
            IMStore.login(me);
        }
        return id[0];
    }

    private static Intent addIntent(boolean isGroup, String result) {
        // isGroup selects a group or a user lookup, and result carries the typed or scanned id.
        return new Intent(app(), AddMoreActivity.class).putExtra("isGroup", isGroup).putExtra("result", result);
    }

    /** Clicks the "add" button (it has no id; the layout wires it to add(View)). */
    private static void clickAdd(Activity screen) {
        // Only Buttons with the add string are clicked; TextViews showing the same text are
        // skipped.
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(R.string.add), View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof Button) {
                v.performClick();
            }
        }
        // idle lets the add request finish, so toasts and started screens can be checked right
        // after.
        idle();
    }

    @Test
    public void addFriendFromTheMenuShowsTheUserAndAddsThem() {
        signIn("ann@example.com");
        // The user is put in IMStore first so the menu's id lookup finds a nickname and avatar.
        IMStore.putUser("bob1", "Bob", "http://127.0.0.1:1/bob.png");
        AddMoreActivity screen = open(AddMoreActivity.class, fromMenu(0, "bob1"));
        assertEquals("Bob", text(screen, R.id.nick_name_display));
        assertEquals("bob1", text(screen, R.id.self_account));
        // The avatar URL is checked through the image view's tag.
        assertEquals("http://127.0.0.1:1/bob.png", screen.findViewById(R.id.user_icon_add).getTag());
        // The first add succeeds with the success toast and closes the screen.
        clickAdd(screen);
        assertEquals("成功", toast());
        assertTrue(screen.isFinishing());
        // once friends, a second request says so
        clickAdd(open(AddMoreActivity.class, addIntent(false, "bob1")));
        assertEquals("对方已是您的好友", toast());
    }

    @Test
    public void aFriendRequestTheOtherSideMustConfirmOrRefusesIsReportedAndAddsNoFriend() {
        signIn("ann@example.com");
        IMStore.putUser("carol", "Carol", "");
        IMStore.putUser("dave", "Dave", "");
        // carol requires confirmation and dave refuses all requests, so neither add may create a
        // friend.
        IMStore.setAllowType("carol", V2TIMFriendInfo.V2TIM_FRIEND_NEED_CONFIRM);
        IMStore.setAllowType("dave", V2TIMFriendInfo.V2TIM_FRIEND_DENY_ANY);
        // a scanned link: the id is the part after the last "/"
        AddMoreActivity screen = open(AddMoreActivity.class, addIntent(false, "https://chat.example/carol"));
        assertEquals("carol", text(screen, R.id.self_account));
        // The add request is reported as awaiting carol's confirmation, and no friend is added.
        clickAdd(screen);
        assertEquals("等待好友审核同意", toast());
        clickAdd(open(AddMoreActivity.class, addIntent(false, "dave")));
        assertEquals("对方已禁止加好友", toast());
        assertEquals(0, friendCount());
    }

    public static int friendCount() {
        // Starts at -1, so a failed list call reads as -1 rather than as zero friends.
        final int[] friends = {-1};
        V2TIMManager.getFriendshipManager().getFriendList(new V2TIMValueCallback<java.util.List<V2TIMFriendInfo>>() {
            @Override
            public void onSuccess(java.util.List<V2TIMFriendInfo> list) {
                friends[0] = list.size();
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        idle();
        return friends[0];
    }

    @Test
    public void joinGroupFromTheMenuShowsItsNameJoinsAndOpensItsChat() {
        String me = signIn("ann@example.com");
        String groupId = group("owner1", "Hikers", "");
        // Menu position 1 joins a group by id; the screen shows the group's name before joining.
        AddMoreActivity screen = open(AddMoreActivity.class, fromMenu(1, groupId));
        assertEquals("Hikers", text(screen, R.id.nick_name_display));
        // Joining starts the group's chat and finishes the screen.
        clickAdd(screen);
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        ChatInfo info = (ChatInfo) chat.getSerializableExtra("chatInfo");
        assertEquals(groupId, info.getId());
        assertEquals("Hikers", info.getChatName());
        assertTrue(IMStore.getGroupMemberIds(groupId).contains(me));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anIdTheBackendDoesNotKnowShowsItsMessageAndIsNotAdded() {
        signIn("ann@example.com");
        AddMoreActivity user = open(AddMoreActivity.class, addIntent(false, "nobody"));
        // An unknown user id is reported by a toast when the screen opens and the name stays
        // empty; adding anyway gives a code-prefixed error and no friend.
        assertEquals("no such user", toast());
        assertEquals("", text(user, R.id.nick_name_display));
        clickAdd(user);
        assertEquals("70107 the user id has no account", toast());
        assertEquals(0, friendCount());
        // For an unknown group, the add neither finishes the screen nor starts a chat.
        AddMoreActivity group = open(AddMoreActivity.class, addIntent(true, "nogroup"));
        assertEquals("group not found", toast());
        clickAdd(group);
        assertFalse(group.isFinishing());
        assertEquals(null, nextStarted());
        // opened with no id at all, it looks nothing up and adds nothing
        AddMoreActivity none = open(AddMoreActivity.class, new Intent(app(), AddMoreActivity.class).putExtra("isGroup", true));
        assertEquals(app().getString(R.string.add_group_title), text(none, R.id.add_title));
        clickAdd(none);
        assertFalse(none.isFinishing());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheLookupRepeated() {
        signIn("ann@example.com");
        IMStore.putUser("bob1", "Bob", "");
        // expireTokens makes the backend reject the current token; the screen must refresh it and
        // repeat the lookup, so the name appears after idle.
        backend.expireTokens();
        AddMoreActivity screen = open(AddMoreActivity.class, addIntent(false, "bob1"));
        idle();
        assertEquals("Bob", text(screen, R.id.nick_name_display));
    }
}
