/*
 * Drives the QR service editing hub and its child screens, then reads the backend account to check
 * what each save sent. The hub is reached from the function chooser with a stored service. Each
 * child is opened from a hub row, and its result is handed back to the hub by hand. One test
 * edits, deletes and adds questions, changes the hours and the switch, then downloads the code.
 * Another test checks failed hour saves, and the last checks an empty-list refusal, a resend after
 * expired tokens, and what happens when the service has vanished.
 */
package com.lannevia.chat.qrservice;

import static com.lannevia.chat.qrservice.QrServiceStartTest.answer;
import static com.lannevia.chat.qrservice.QrServiceStartTest.follow;
import static com.lannevia.chat.qrservice.QrServiceStartTest.pickTime;
import static com.lannevia.chat.qrservice.QrServiceStartTest.qr;
import static com.lannevia.chat.qrservice.QrServiceStartTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;
import com.lannevia.chat.function.ChoiceFunctionActivity;
import com.lannevia.chat.qrservice.adapter.ServiceBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QRServiceEditTest extends AppTest {

    /**
     * User id set by hub(); each test reads the backend account through it after a save.
     */
    private String me;

    /** Signs in with a stored service (hours 8-18 on, two questions) and opens its hub from the chooser. */
    private QRServiceEdit hub() throws Exception {
        me = signIn("ann@example.com");
        // begin_at and end_at are seconds from midnight: 28800 / 3600 = 8 and 64800 / 3600 = 18,
        // which is why the hours screen later shows 08 : 00.
        backend.user(me).service = new JSONObject().put("id", "5").put("service_no", "S5").put("type", "2")
                .put("name", "n").put("status", "10").put("begin_at", 28800).put("end_at", 64800)
                .put("qa", new JSONArray()
                        .put(new JSONObject().put("id", "6").put("service_id", "5").put("question", "Open?").put("answer", "Yes"))
                        .put(new JSONObject().put("id", "7").put("service_id", "5").put("question", "Where?").put("answer", "Here")));
        // The chooser's second circle starts the hub; follow asserts that the started intent names
        // QRServiceEdit before opening it.
        click(open(ChoiceFunctionActivity.class, new Intent()), R.id.circle_layout_2);
        return follow(QRServiceEdit.class);
    }

    /** Opens a child of the hub as the hub starts it. */
    private <T extends Activity> T child(QRServiceEdit hub, int row, Class<T> type) {
        click(hub, row);
        return follow(type);
    }

    /** Hands a child's result back to the hub, as the system does when the child finishes. */
    private void back(QRServiceEdit hub, Activity child) {
        // The child must have finished itself after saving; if it did not, this check fails before
        // any result is replayed.
        assertTrue(child.isFinishing());
        // Pairs the hub's started-for-result intent with the child's result code and data, as the
        // hub's result callback would receive them.
        shadowOf(hub).receiveResult(shadowOf(hub).getNextStartedActivityForResult().intent,
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Runs the hub's response to the result, which may include a backend request, before the
        // caller asserts.
        idle();
    }

    /** Presses OK in the delete confirmation. */
    private static void confirm() {
        // Finds OK by its label in the latest dialog's view tree rather than by an id.
        press((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.string.ok);
        idle();
    }

    private static void press(ViewGroup group, int text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // The label is compared with the string resource resolved in the button's own context,
            // so the match follows the active locale; every matching button in the tree is
            // clicked, not only the first.
            if (v instanceof Button && ((Button) v).getText().toString().equals(v.getContext().getString(text))) {
                v.performClick();
            } else if (v instanceof ViewGroup) {
                press((ViewGroup) v, text);
            }
        }
    }

    @Test
    public void editsQuestionsAndHoursAndSavesTheQrCode() throws Exception {
        QRServiceEdit hub = hub();

        EditAutoReplyQA qa = child(hub, R.id.edit_auto_reply_layout, EditAutoReplyQA.class);
        // Row 0 gets a new answer, while row 1 is edited and then deleted, and a question is added
        // below, so the save should leave the edited first question and the new one.
        row(qa, 0, R.id.edit_layout);
        answer("Open?", "Yes, 9-5");
        row(qa, 1, R.id.edit_layout);
        answer("Where?", "There");
        row(qa, 1, R.id.delete_layout);
        // Each delete waits for its own confirmation before the row goes.
        confirm();
        click(qa, R.id.add_layout);
        answer("Price?", "Free");
        // The save must leave exactly two stored questions, in order: the edited one first and the
        // added one last.
        click(qa, R.id.next_but);
        assertEquals(app().getString(R.string.success), toast());
        JSONArray stored = backend.user(me).service.getJSONArray("qa");
        assertEquals(2, stored.length());
        assertEquals("Yes, 9-5", stored.getJSONObject(0).getString("answer"));
        assertEquals("Price?", stored.getJSONObject(1).getString("question"));
        back(hub, qa);

        EditLiveChatTime time = child(hub, R.id.live_chat_time_layout, EditLiveChatTime.class);
        assertEquals("08 : 00", text(time, R.id.startTimeText));
        // Sets the end to 20:15, which must be stored as 20 * 3600 + 15 * 60 = 72900 seconds.
        pickTime(time, R.id.endTimeLayout, 20, 15);
        // The switch hides the start-time row, and on save the stored status changes from 10 to 9.
        click(time, R.id.display_btnSwitch);
        assertEquals(View.GONE, time.findViewById(R.id.startTimeLayout).getVisibility());
        click(time, R.id.next_but);
        JSONObject service = backend.user(me).service;
        assertEquals("9", service.getString("status"));
        assertEquals(72900, service.getInt("end_at"));
        // The hours save must leave the question list alone, so the two entries from the first
        // step remain.
        assertEquals(2, service.getJSONArray("qa").length());
        back(hub, time);

        // The download row passes a service bean that reflects both saves, so it carries status 9
        // and the added answer.
        click(hub, R.id.download_qr_code_layout);
        Intent intent = nextStarted();
        ServiceBean reloaded = (ServiceBean) intent.getSerializableExtra("serviceBean");
        assertEquals("9", reloaded.getStatus());
        assertEquals("Free", reloaded.getQaList().get(1).getAnswer());
        EditQRCodeDownload download = open(EditQRCodeDownload.class, intent);
        // The encoded link combines the stored service number S5 with the user id.
        assertEquals("https://chat-service.example/service?no=S5&uid=" + me, qr(download));
        click(download, R.id.next_but);
        assertEquals(app().getString(R.string.download_success), toast());
    }

    @Test
    public void aFailedSaveOfTheHoursIsShown() throws Exception {
        QRServiceEdit hub = hub();
        EditLiveChatTime time = child(hub, R.id.live_chat_time_layout, EditLiveChatTime.class);
        // With the stored service removed, the backend refuses the edit, and the screen reports
        // this as Request fail.
        backend.user(me).service = null;
        click(time, R.id.next_but);
        assertEquals("Request fail", toast());
        // Clears the recorded toasts so the next check can only pass on a toast from the dropped
        // call.
        ShadowToast.reset();
        // Dropping the edit path closes the connection unanswered, so this case covers a lost
        // network rather than a refusal; both show the same text.
        backend.drop("v1/service/edit");
        click(time, R.id.next_but);
        assertEquals("Request fail", toast());
    }

    @Test
    public void emptyListIsRefusedExpiredTokenResendsAndAVanishedServiceOpensStart() throws Exception {
        QRServiceEdit hub = hub();
        EditAutoReplyQA qa = child(hub, R.id.edit_auto_reply_layout, EditAutoReplyQA.class);
        // Deleting row 0 twice empties the list, because the second row moves up to position 0.
        row(qa, 0, R.id.delete_layout);
        confirm();
        row(qa, 0, R.id.delete_layout);
        confirm();
        // The empty list is refused on the client: the error toast shows and the backend still
        // holds both original questions.
        click(qa, R.id.next_but);
        assertEquals(app().getString(R.string.service_qa_error), toast());
        assertEquals(2, backend.user(me).service.getJSONArray("qa").length());

        click(qa, R.id.add_layout);
        answer("Price?", "Free");
        // Every token is now expired, so the save first gets state 4001, and the app is expected
        // to refresh and resend the same change set.
        backend.expireTokens();
        click(qa, R.id.next_but);
        // A second idle lets the resent save run after the refresh.
        idle();
        JSONArray stored = backend.user(me).service.getJSONArray("qa");
        // Only the added question survives, so both deletes and the addition were in the resent
        // request.
        assertEquals(1, stored.length());
        assertEquals("Price?", stored.getJSONObject(0).getString("question"));

        // With no service stored, the hub must react to the returned result by starting
        // QrServiceStart.
        backend.user(me).service = null;
        back(hub, qa);
        assertEquals(QrServiceStart.class.getName(), nextStarted().getComponent().getClassName());
    }
}
