/*
 * Checks that the invite screen, opened from the conversation menu, shows the signed-in user's id.
 * It also checks that the copy button puts the invite text and the user's link on the clipboard
 * and confirms with a toast.
 */
package com.lannevia.chat.invite;

import static com.lannevia.chat.menu.AddMoreActivityTest.fromMenu;
import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;

import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteChatTest extends AppTest {

    @Test
    public void hostAChatFromTheMenuCopiesTheInviteWithTheUsersLink() {
        String me = signIn("ann@example.com");
        // Menu position 4 opens the invite screen; passing null skips the id dialog, so fromMenu
        // only returns the started intent.
        InviteChat screen = open(InviteChat.class, fromMenu(4, null));
        assertEquals(me, text(screen, R.id.invite_or_id));
        click(screen, R.id.copy_and_share_but);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The expected clip is the copy_content string followed directly by the link, with nothing
        // between them.
        assertEquals(screen.getString(R.string.copy_content) + "https://invite.example/" + me,
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(screen.getString(R.string.copy_success), toast());
    }
}
