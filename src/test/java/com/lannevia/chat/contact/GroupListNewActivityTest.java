/*
 * Drives the group list screen against groups created in the IM store and checks the rendered rows
 * as plain strings, section headers included, in order. The third argument to group decides the
 * section. In the first test the group made with "1002" lands under "Chat With Me" and the one
 * made with "1003" under "QR as Service". The group whose id is saved as the face-to-face id goes
 * under "Face To Face", and the one made with an empty value under "Others". rows and row both
 * read the list's direct children, so the two helpers always agree on positions.
 */
package com.lannevia.chat.contact;

import static com.lannevia.chat.menu.AddMoreActivityTest.fromMenu;
import static com.lannevia.chat.menu.AddMoreActivityTest.group;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;
import com.lannevia.chat.chat.ChatActivity;
import com.lannevia.chat.contact.group.GroupListNewActivity;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.tencent.imsdk.v2.IMStore;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupListNewActivityTest extends AppTest {

    /**
     * Collects one string per direct child of the list. A child that is itself a TextView is a
     * section header. Any other child is read through its tv_child_name view, so a row layout
     * without that view would fail here.
     */
    private static List<String> rows(GroupListNewActivity screen) {
        List<String> out = new ArrayList<>();
        android.view.ViewGroup list = screen.findViewById(R.id.conversation_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.tv_child_name))).getText().toString());
        }
        return out;
    }

    /**
     * Finds a row by the index its text has in rows. For text that is not shown, indexOf gives -1
     * and getChildAt returns null, so the caller's click fails on null.
     */
    private static View row(GroupListNewActivity screen, String text) {
        android.view.ViewGroup list = screen.findViewById(R.id.conversation_list);
        return list.getChildAt(rows(screen).indexOf(text));
    }

    @Test
    public void joinedGroupsShowInFourFoldableSectionsAndATapOpensTheChat() {
        String me = signIn("ann@example.com");
        group(me, "Talk", "1002");
        group(me, "Desk", "1003");
        ShareprefencesUtils.getInstance().saveFaceToFaceGroupId(group(me, "Table", "1001"));
        String club = group(me, "Club", "");
        GroupListNewActivity screen = open(GroupListNewActivity.class, fromMenu(2, null));
        assertEquals(Arrays.asList("Chat With Me", "# Talk", "QR as Service", "# Desk", "Face To Face", "# Table",
                "Others", "# Club"), rows(screen));
        // Tapping a header folds its section. After the layout pass only "# Talk" is gone, and the
        // other three sections stay open.
        row(screen, "Chat With Me").performClick();
        idle();
        assertEquals(Arrays.asList("Chat With Me", "QR as Service", "# Desk", "Face To Face", "# Table",
                "Others", "# Club"), rows(screen));
        // A group row starts the chat screen with the group's id and name in the serialized
        // chatInfo extra.
        row(screen, "# Club").performClick();
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(club, ((ChatInfo) chat.getSerializableExtra("chatInfo")).getId());
        assertEquals("Club", ((ChatInfo) chat.getSerializableExtra("chatInfo")).getChatName());
    }

    @Test
    public void aFaceToFaceGroupThatIsNotTheUsersCurrentOneIsDismissed() {
        String me = signIn("ann@example.com");
        // No face-to-face id is saved here, so this face-to-face group is not the current one. It
        // shows under no section, and opening the screen deletes it from the store.
        String old = group(me, "Old table", "1001");
        GroupListNewActivity screen = open(GroupListNewActivity.class, new Intent(app(), GroupListNewActivity.class));
        assertEquals(Arrays.asList("Chat With Me", "QR as Service", "Face To Face", "Others"), rows(screen));
        assertNull(IMStore.getGroup(old));
    }
}
