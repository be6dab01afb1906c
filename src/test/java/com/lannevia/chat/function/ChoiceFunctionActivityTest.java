/*
 * Clicks each entry of the function choice screen and checks which screen it starts and with which
 * extras. choose opens a fresh screen for every click, so one test can try all entries in turn. It
 * also checks that every entry except circle_layout_2 finishes the choice screen. circle_layout_2
 * opens the QR service start screen when the user has no service. When the backend holds a
 * service, it opens the edit screen with that service as a serialized ServiceBean.
 */
package com.lannevia.chat.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;
import com.lannevia.chat.main.MainActivity;
import com.lannevia.chat.profilecard.ProfileCardActivity;
import com.lannevia.chat.qrservice.QRServiceEdit;
import com.lannevia.chat.qrservice.QrServiceStart;
import com.lannevia.chat.qrservice.adapter.ServiceBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChoiceFunctionActivityTest extends AppTest {

    /**
     * Returns the intent started by the click once the layout and any requests have settled.
     */
    private Intent choose(int id) {
        ChoiceFunctionActivity screen = open(ChoiceFunctionActivity.class, new Intent(app(), ChoiceFunctionActivity.class));
        click(screen, id);
        idle();
        Intent next = nextStarted();
        // The service entry keeps the choice screen open, and every other entry finishes it.
        assertEquals(id != R.id.circle_layout_2, screen.isFinishing());
        return next;
    }

    @Test
    public void eachChoiceOpensItsScreen() throws Exception {
        String me = signIn("ann@example.com");

        Intent skip = choose(R.id.skip_but);
        assertEquals(MainActivity.class.getName(), skip.getComponent().getClassName());
        // Skip opens the main screen at index 2, while circle_layout opens it at index 1.
        assertEquals(2, skip.getIntExtra("index", 0));
        assertEquals(1, choose(R.id.circle_layout).getIntExtra("index", 0));
        Intent card = choose(R.id.circle_layout_1);
        assertEquals(ProfileCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("choiceFunction", card.getStringExtra("from"));

        assertEquals(QrServiceStart.class.getName(), choose(R.id.circle_layout_2).getComponent().getClassName());

        // Gives the backend user a service with one question and answer. Its fields reach the
        // bean: the service number, the end time as a number, and the qa array as the bean's qa
        // list.
        backend.user(me).service = new JSONObject().put("id", "5").put("service_no", "S5").put("type", "2")
                .put("name", "n").put("status", "9").put("begin_at", 3600).put("end_at", 7200)
                .put("qa", new JSONArray().put(new JSONObject().put("id", "6").put("service_id", "5")
                        .put("question", "Open?").put("answer", "Yes")));
        Intent edit = choose(R.id.circle_layout_2);
        assertEquals(QRServiceEdit.class.getName(), edit.getComponent().getClassName());
        ServiceBean bean = (ServiceBean) edit.getSerializableExtra("serviceBean");
        assertEquals("S5", bean.getService_no());
        assertEquals(7200, bean.getEnd_at());
        assertEquals("Yes", bean.getQaList().get(0).getAnswer());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheServiceAskedAgain() {
        signIn("ann@example.com");
        backend.expireTokens();
        // With expired tokens the service lookup is renewed and asked again. The user has no
        // service, so the start screen opens.
        assertEquals(QrServiceStart.class.getName(), choose(R.id.circle_layout_2).getComponent().getClassName());
    }
}
