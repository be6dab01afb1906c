/*
 * Drives the three rows of the main screen's discover tab, which opens at index 2: the profile
 * card, a row that only shows a toast, and the QR service. The QR service row opens the start
 * screen while the backend user has no service. Once the user has one, it opens the edit screen
 * with a ServiceBean built from the backend's record. A tourist tapping the card gets a sign-in
 * dialog, and an expired token must not stop the QR service row from working.
 */
package com.lannevia.chat.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;
import com.lannevia.chat.email.EmailLogin;
import com.lannevia.chat.main.MainActivity;
import com.lannevia.chat.profilecard.ProfileCardActivity;
import com.lannevia.chat.qrservice.QRServiceEdit;
import com.lannevia.chat.qrservice.QrServiceStart;
import com.lannevia.chat.qrservice.adapter.ServiceBean;
import com.lannevia.chat.utils.ShareprefencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BusinessCardFragmentTest extends AppTest {

    private static MainActivity discoverTab() {
        MainActivity main = open(MainActivity.class, new Intent().putExtra("index", 2));
        // Drains every start queued while the main screen opened. Without this, later
        // nextStarted() calls would return those starts instead of the ones the clicks cause; the
        // loop ends when nextStarted() returns null.
        while (nextStarted() != null) { }
        return main;
    }

    @Test
    public void rowsOpenTheCardSayComingSoonAndOpenTheQrService() throws Exception {
        String id = signIn("ann@example.com");
        MainActivity main = discoverTab();

        click(main, R.id.profile_card_layout);
        assertEquals(ProfileCardActivity.class.getName(), nextStarted().getComponent().getClassName());

        click(main, R.id.second_user_layout);
        assertEquals("Coming soon", toast());

        click(main, R.id.qr_service_layout);
        assertEquals(QrServiceStart.class.getName(), nextStarted().getComponent().getClassName());

        // The service record is set straight on the backend's user. Its values, such as begin_at
        // 540 and the answer "Yes", must reach the ServiceBean unchanged.
        backend.user(id).service = new JSONObject().put("id", "7").put("service_no", "S7").put("type", "1").put("name", "Desk")
                .put("status", "10").put("begin_at", 540).put("end_at", 1020).put("qa", new JSONArray()
                        .put(new JSONObject().put("id", "8").put("service_id", "7").put("question", "Open?").put("answer", "Yes")));
        // The second click asks the backend again, so it sees the service added above and opens
        // the edit screen instead of the start screen.
        click(main, R.id.qr_service_layout);
        Intent edit = nextStarted();
        assertEquals(QRServiceEdit.class.getName(), edit.getComponent().getClassName());
        ServiceBean bean = (ServiceBean) edit.getSerializableExtra("serviceBean");
        assertEquals("S7", bean.getService_no());
        assertEquals(540, bean.getBegin_at());
        assertEquals("Yes", bean.getQaList().get(0).getAnswer());
    }

    @Test
    public void touristIsAskedToSignInByMailForTheCard() {
        signIn("ann@example.com");
        // The tourist flag is saved after sign-in. Because of it, the card row starts nothing and
        // shows a dialog instead.
        ShareprefencesUtils.getInstance().saveSystemIsTourist(true);
        MainActivity main = discoverTab();
        click(main, R.id.profile_card_layout);
        assertNull(nextStarted());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ok(dialog).performClick();
        idle();
        assertEquals(EmailLogin.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Searches the view tree depth first for a Button whose text is exactly "OK", returning the
     * first match or null. It depends on the English button text.
     */
    private static View ok(View view) {
        if (view instanceof Button && "OK".equals(((Button) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = ok(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void qrServiceIsAskedAgainAfterTheTokenIsRenewed() {
        signIn("ann@example.com");
        MainActivity main = discoverTab();
        // Every token is expired before the click. The QR service screen must still open, which
        // the test name ties to the token being renewed and the request being repeated.
        backend.expireTokens();
        click(main, R.id.qr_service_layout);
        idle();
        assertEquals(QrServiceStart.class.getName(), nextStarted().getComponent().getClassName());
    }
}
