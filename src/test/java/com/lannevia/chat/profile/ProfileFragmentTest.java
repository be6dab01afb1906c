/*
 * Tests the settings tab of the main screen under Robolectric, with a fresh sign-in before each
 * test. openSettings opens MainActivity and clicks the tab button. The helpers walk the view tree
 * to collect visible text or the first view of a type, and opened clicks a row and reports the
 * class that row started. The tests check the values the tab shows and each row's target screen.
 * They also cover the two display-text switches writing the UI kit's preference, logout through a
 * confirm dialog, the hidden logout button for tourists, and re-signing a tourist in by device id
 * when the language-list reply says the session ended.
 */
package com.lannevia.chat.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;
import com.lannevia.chat.aboutus.AboutUs;
import com.lannevia.chat.addressbook.AddressBook;
import com.lannevia.chat.feedback.FeedBack;
import com.lannevia.chat.help.HelpActivity;
import com.lannevia.chat.language.LanguageActivity;
import com.lannevia.chat.login.LoginForDevActivity;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.main.MainActivity;
import com.lannevia.chat.scannew.CaptureActivity;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.tencent.imsdk.v2.IMStore;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.component.LineControllerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest extends AppTest {

    /**
     * Holds the user id returned by signIn, which the tests use to set the allow type and to
     * compare with the IM login user.
     */
    private String me;

    @Before
    public void signInAnn() {
        me = signIn("ann@example.com");
    }

    private MainActivity openSettings() {
        MainActivity main = open(MainActivity.class, new Intent());
        click(main, R.id.myself_btn_group);
        return main;
    }

    /**
     * Walks the tree depth-first and collects the text of each visible TextView. Only the view's
     * own visibility is checked, not its parents', so a visible child under a hidden parent is
     * still collected.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Searches pre-order and depth-first, returning the view itself when it matches and null when
     * nothing does. The loop re-checks instanceof on each pass, so a view that is not a group
     * skips the loop.
     */
    private static <T extends View> T child(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = child(((ViewGroup) v).getChildAt(i), type);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /**
     * Each call consumes one started intent, so each row clicked here must start exactly one
     * activity for the later calls to line up.
     */
    private static String opened(MainActivity main, int row) {
        click(main, row);
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void settingsTabShowsItsValuesAndEachRowOpensItsScreen() {
        // The language name and the allow type are stored before the tab opens, so the tab can
        // read them when it is built.
        ShareprefencesUtils.getInstance().saveTranslateLanguageName("English");
        IMStore.setAllowType(me, V2TIMFriendInfo.V2TIM_FRIEND_DENY_ANY);
        MainActivity main = openSettings();

        assertEquals("English", text(main, R.id.display_language_content));
        assertEquals(main.getString(R.string.allow_type_deny_any),
                ((LineControllerView) main.findViewById(R.id.modify_user_add_setting)).getContent());
        List<String> shown = new ArrayList<>();
        // The settings fragment is hosted in R.id.empty_view, so walking from there covers every
        // visible label of the tab.
        texts(main.findViewById(R.id.empty_view), shown);
        assertTrue(shown.contains(main.getString(R.string.modify_user_help)));
        assertTrue(shown.contains(main.getString(R.string.modify_user_about_us)));

        assertEquals(LanguageActivity.class.getName(), opened(main, R.id.display_language_layout));
        assertEquals(AddressBook.class.getName(), opened(main, R.id.address_book_layout));
        assertEquals(HelpActivity.class.getName(), opened(main, R.id.help_layout));
        assertEquals(FeedBack.class.getName(), opened(main, R.id.feedback_layout));
        assertEquals(AboutUs.class.getName(), opened(main, R.id.about_us_layout));
        // The scan row is checked on its own because its intent also carries the "From" extra.
        click(main, R.id.scan_it_layout);
        Intent scan = nextStarted();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("addFriends", scan.getStringExtra("From"));
    }

    @Test
    public void bothDisplayControlsSaveTheSettingTheChatReads() {
        MainActivity main = openSettings();
        // The full name is needed because the app and the UI kit each have a class named
        // ShareprefencesUtils, and this one is the UI kit's, which the chat reads.
        com.tencent.qcloud.tim.uikit.utils.ShareprefencesUtils kit =
                com.tencent.qcloud.tim.uikit.utils.ShareprefencesUtils.getInstance();
        Switch plain = main.findViewById(R.id.display_btnSwitch);
        // The modify_user_display row wraps its own Switch, which child finds by type.
        Switch row = child(main.findViewById(R.id.modify_user_display), Switch.class);
        // Both controls start checked, and the stored setting starts on.
        assertTrue(plain.isChecked() && row.isChecked() && kit.getLocalDisplayText());

        // Clicking the row's switch turns the setting off.
        row.performClick();
        assertFalse(kit.getLocalDisplayText());
        // The plain switch is clicked twice, and the test expects the second click to leave the
        // setting on.
        plain.performClick();
        plain.performClick();
        assertTrue(kit.getLocalDisplayText());
    }

    @Test
    public void logoutAsksThenSignsOutOfImAndShowsTheEntryScreen() {
        MainActivity main = openSettings();

        click(main, R.id.logout_app_but);
        // Cancelling the confirm dialog must leave the IM session signed in.
        pressDialogButton(main.getString(R.string.cancel));
        assertEquals(me, V2TIMManager.getInstance().getLoginUser());

        click(main, R.id.logout_app_but);
        // Confirming signs out of IM, clears auto-login and finishes the main screen.
        pressDialogButton(main.getString(R.string.ok));
        assertNull(V2TIMManager.getInstance().getLoginUser());
        assertFalse(UserInfo.getInstance().isAutoLogin());
        assertTrue(main.isFinishing());
        List<String> started = new ArrayList<>();
        // All started intents are drained, because logout may start more than one screen; the loop
        // ends when nextStarted returns null.
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            started.add(String.valueOf(i.getComponent()));
        }
        assertTrue(started.toString().contains(LoginForDevActivity.class.getName()));
    }

    @Test
    public void touristHasNoLogoutButton() {
        ShareprefencesUtils.getInstance().saveSystemIsTourist(true);
        MainActivity main = openSettings();
        assertEquals(View.GONE, main.findViewById(R.id.logout_app_but).getVisibility());
    }

    @Test
    public void touristWhoseSessionEndedIsSignedInAgainWithTheDeviceId() {
        ShareprefencesUtils.getInstance().saveSystemIsTourist(true);
        // The permission grant and the fake device id let the app read the id when it signs the
        // tourist in again.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        MainActivity main = openSettings();
        ProfileFragment settings = (ProfileFragment) main.getFragmentManager().findFragmentById(R.id.empty_view);
        // The language list's reply when the tourist session has ended: state 1003.
        Message reply = settings.mHandler.obtainMessage(3);
        reply.getData().putString("response", "{\"state\":\"1003\"}");
        reply.sendToTarget();
        // idle runs the queued main-looper work, so the handler has handled the reply and the
        // sign-in request has finished before the check.
        idle();
        // The backend is expected to hold a tourist record keyed by the device id set above.
        assertTrue(backend.user("356938035643809").tourist);
    }

    /**
     * findViewsWithText matches views whose text contains the label, ignoring case, and the first
     * match in the latest dialog is clicked. idle then lets the dialog's action finish.
     */
    private static void pressDialogButton(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }
}
