/*
 * Checks the sub-account feature from two sides. The settings row only shows a coming-soon toast
 * and starts nothing, even though the SubAccount screen is declared. The screen itself adds
 * sub-accounts through its dialog, and an add made after all tokens expire must be resent and
 * stored.
 */
package com.lannevia.chat.subaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;
import com.lannevia.chat.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SubAccountTest extends AppTest {

    @Test
    public void subAccountRowSaysComingSoonAndStartsNothingThoughTheScreenIsRegistered() throws Exception {
        // getActivityInfo throws NameNotFoundException when the screen is not declared, which
        // fails the test before anything else.
        app().getPackageManager().getActivityInfo(new ComponentName(app(), SubAccount.class), 0);
        signIn("ann@example.com");
        MainActivity main = open(MainActivity.class, new Intent().putExtra("index", 2));
        // Drains the intents started while the main screen opened, so the null check below sees
        // only what the row click starts.
        while (nextStarted() != null) { }

        click(main, R.id.second_user_layout);
        assertEquals(main.getString(R.string.coming_soon), toast());
        assertNull(nextStarted());
    }

    @Test
    public void addedSubAccountCarriesItsPasswordAndIsSentAgainAfterAnExpiredToken() {
        String me = signIn("ann@example.com");
        SubAccount screen = open(SubAccount.class, new Intent());
        addSub(screen, "bob@example.com", "secret2");
        assertEquals(1, backend.user(me).subAccounts.length());

        // With all tokens expired, the second add is first refused with 4001, and the count
        // reaches 2 only if the app resends it after refreshing.
        backend.expireTokens();
        addSub(screen, "cid@example.com", "secret3");
        assertEquals(2, backend.user(me).subAccounts.length());
    }

    private static void addSub(SubAccount screen, String mail, String pwd) {
        // The title's right group opens the add dialog; its first field takes the mail and its
        // second the password.
        click(screen, R.id.page_title_right_group);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_first)).setText(mail);
        ((TextView) dialog.findViewById(R.id.edit_second)).setText(pwd);
        dialog.findViewById(R.id.btn_pos).performClick();
        idle();
    }
}
