/*
 * Walks the QR service creation flow from the start screen through the question list and the
 * online hours to the download screen. It then checks the stored service and the link the QR code
 * encodes, then the saved picture and the way back to the main screen. Static helpers for Q&A
 * dialogs, list rows, time pickers, QR decoding and following started screens are shared with
 * QRServiceEditTest. A second test checks that a question needs both texts and that an empty list
 * cannot move on.
 */
package com.lannevia.chat.qrservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;
import com.lannevia.chat.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class QrServiceStartTest extends AppTest {

    /** Fills the open Q&A dialog and presses OK. */
    static void answer(String question, String answer) {
        // Works on the latest dialog, so it must be called right after the click that opened the
        // Q&A dialog; the question and answer fields use the account email and password ids.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.account_email)).setText(question);
        ((TextView) dialog.findViewById(R.id.account_pwd)).setText(answer);
        dialog.findViewById(R.id.btn_pos).performClick();
        idle();
    }

    /** Clicks the edit or delete area of a Q&A row. */
    static void row(Activity screen, int position, int id) {
        ListView list = screen.findViewById(R.id.qa_list);
        // Builds a fresh row view from the adapter and clicks a child of it; this only works if
        // the adapter attaches the click handlers in getView, since this row is not the one on
        // screen.
        list.getAdapter().getView(position, null, list).findViewById(id).performClick();
        idle();
    }

    static void pickTime(Activity screen, int layout, int hour, int minute) {
        click(screen, layout);
        // The cast fails unless the click opened a TimePickerDialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // The positive button delivers the updated hour and minute to the screen's listener, as a
        // user's OK would.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The text of the QR code an ImageView shows. */
    static String qr(Activity screen) throws Exception {
        // Decodes the same way as QrCodeTest.qrText, but lets the checked decode exception reach
        // the caller.
        Bitmap b = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.qr_code_img)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    /**
     * Consumes the next started intent, so successive calls take the screens in the order they
     * were started.
     */
    static <T extends Activity> T follow(Class<T> type) {
        Intent next = nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    @Test
    public void createsAServiceAndSavesItsQrCode() throws Exception {
        String me = signIn("ann@example.com");
        QrServiceStart start = open(QrServiceStart.class, new Intent());
        click(start, R.id.qr_service_but);

        CreateAutoReplyQA qa = follow(CreateAutoReplyQA.class);
        // The first question is added through the empty-list add area; later questions use the
        // list's add area.
        click(qa, R.id.none_add_layout);
        answer("Open?", "Yes");
        click(qa, R.id.add_layout);
        answer("Where?", "Here");
        // After row 0 is edited and row 1 deleted, one question with the edited answer remains, as
        // the stored list confirms below.
        row(qa, 0, R.id.edit_layout);
        answer("Open today?", "Yes, 9-5");
        row(qa, 1, R.id.delete_layout);
        click(qa, R.id.next_but);

        CreateLiveChatTime time = follow(CreateLiveChatTime.class);
        // 9:30 and 17:00 must be stored as 9 * 3600 + 30 * 60 = 34200 and 17 * 3600 = 61200
        // seconds.
        pickTime(time, R.id.startTimeLayout, 9, 30);
        pickTime(time, R.id.endTimeLayout, 17, 0);
        // On this screen the hour has no zero padding, while the edit screen shows 08 : 00 for a
        // loaded value.
        assertEquals("9 : 30", text(time, R.id.startTimeText));
        click(time, R.id.next_but);

        CreateQRCodeDownload download = follow(CreateQRCodeDownload.class);
        // The backend is read only after the download screen opens, because the service is created
        // when the hours screen moves on.
        JSONObject service = backend.user(me).service;
        assertEquals(34200, service.getInt("begin_at"));
        assertEquals(61200, service.getInt("end_at"));
        // With the switch untouched, status 10 is stored.
        assertEquals("10", service.getString("status"));
        JSONArray stored = service.getJSONArray("qa");
        assertEquals(1, stored.length());
        assertEquals("Yes, 9-5", stored.getJSONObject(0).getString("answer"));
        // The link embeds the service number that the backend assigned, read back from the stored
        // service, together with the user id.
        assertEquals("https://chatvendor.example/service?no=" + service.getString("service_no") + "&uid=" + me, qr(download));

        click(download, R.id.next_but);
        assertEquals(app().getString(R.string.download_success), toast());
        // The saved picture's path comes from the scan broadcast's data URI; the file must sit in
        // a DCIM/Camera folder and be non-empty.
        Intent scan = shadowOf(app()).getBroadcastIntents().get(0);
        assertTrue(new File(scan.getData().getPath()).getParent().endsWith("DCIM/Camera"));
        assertTrue(new File(scan.getData().getPath()).length() > 0);

        // Going back from the download screen must open the main screen on tab index 2 and finish
        // every screen of the flow; the default 0 makes a missing index extra fail.
        click(download, R.id.page_title_left_group);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("index", 0));
        for (Activity a : new Activity[]{start, qa, time, download}) assertTrue(a.isFinishing());
    }

    @Test
    public void aQuestionNeedsBothTextsAndNextNeedsAQuestion() {
        signIn("ann@example.com");
        CreateAutoReplyQA qa = open(CreateAutoReplyQA.class, new Intent());
        // Next is hidden while the list is empty.
        assertEquals(View.GONE, qa.findViewById(R.id.next_but).getVisibility());
        click(qa, R.id.none_add_layout);
        // An empty answer adds no row.
        answer("Open?", "");
        assertEquals(0, ((ListView) qa.findViewById(R.id.qa_list)).getAdapter().getCount());
        answer("Open?", "Yes");
        // Deleting the only question empties the list again; Next is still clicked, and the screen
        // must refuse with the error toast and start nothing.
        row(qa, 0, R.id.delete_layout);
        click(qa, R.id.next_but);
        assertEquals(app().getString(R.string.service_qa_error), toast());
        assertNull(nextStarted());
    }
}
