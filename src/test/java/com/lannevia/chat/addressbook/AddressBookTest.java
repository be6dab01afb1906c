/*
 * Signs in, adds two IM users as friends, and reaches the address book through the main screen's
 * settings tab. It then checks the rows of the list and the screen each tap opens. befriend is
 * public and static, so other tests can set up friends the same way.
 */
package com.lannevia.chat.addressbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;
import com.lannevia.chat.chat.ChatActivity;
import com.lannevia.chat.contact.group.GroupListNewActivity;
import com.lannevia.chat.main.MainActivity;
import com.tencent.imsdk.v2.IMStore;
import com.tencent.imsdk.v2.V2TIMFriendAddApplication;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest extends AppTest {

    /** Makes userId a friend of the signed-in user, with a remark if one is given. */
    public static void befriend(String userId, String remark) {
        // Both callbacks are empty. The outcome is seen later in what the IM store holds, once
        // idle() has handled the replies.
        V2TIMManager.getFriendshipManager().addFriend(new V2TIMFriendAddApplication(userId),
                new V2TIMValueCallback<V2TIMFriendOperationResult>() {
                    @Override
                    public void onSuccess(V2TIMFriendOperationResult r) {
                    }

                    @Override
                    public void onError(int code, String desc) {
                    }
                });
        // With a null remark no friend info is written, so the row shows the user's nickname. With
        // a remark, the row shows the remark instead of the nickname: "carol" appears as "My
        // sister".
        if (remark != null) {
            V2TIMFriendInfo info = new V2TIMFriendInfo();
            info.setUserID(userId);
            info.setFriendRemark(remark);
            // A null callback is passed, so this write reports nothing back.
            V2TIMManager.getFriendshipManager().setFriendInfo(info, null);
        }
        idle();
    }

    @Test
    public void theAddressBookFromTheSettingsTabListsTheFriendsAndATapOpensTheChat() {
        signIn("ann@example.com");
        IMStore.putUser("bob1", "Bob", "");
        IMStore.putUser("carol", "Carol", "");
        befriend("bob1", null);
        befriend("carol", "My sister");
        MainActivity main = open(MainActivity.class, new Intent());
        // This button switches to the settings tab. idle() runs before the address-book row is
        // clicked so that the tab has finished switching.
        main.findViewById(R.id.myself_btn_group).performClick();
        idle();
        click(main, R.id.address_book_layout);
        AddressBook book = open(AddressBook.class, nextStarted());
        ListView list = book.findViewById(R.id.contact_list);
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i));
        }
        // Row 0 is the group entry, labelled with the R.string.group text. The friends follow:
        // bob1 under his nickname and carol under her remark.
        assertEquals(Arrays.asList(book.getString(R.string.group), "Bob", "My sister"), rows);
        // Position 2 is carol. The chat info carries her id and her remark as the chat name.
        shadowOf(list).performItemClick(2);
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        ChatInfo info = (ChatInfo) chat.getSerializableExtra("chatInfo");
        assertEquals("carol", info.getId());
        assertEquals("My sister", info.getChatName());
        // The group entry at row 0 opens the group list instead of a chat.
        shadowOf(list).performItemClick(0);
        assertEquals(GroupListNewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
