/*
 * Checks the screen that the profile card's QR code row opens. The screen must show the stored
 * nickname, the user id line and the avatar URL, and encode a link ending in the user id. Saving
 * must write one non-empty JPEG under the camera folder and send a media scan broadcast. qrText
 * reads the shown bitmap back with ZXing, so the test checks the encoded text rather than pixels.
 */
package com.lannevia.chat.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;
import com.lannevia.chat.profilecard.ProfileCardActivity;
import com.tencent.imsdk.v2.IMStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class QrCodeTest extends AppTest {

    /** The text of the QR code an image view shows. */
    public static String qrText(ImageView view) {
        // The view must hold a BitmapDrawable; any other drawable fails here with a
        // ClassCastException instead of a clear assertion message.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Copies the pixels row by row with stride w into the ARGB int array that
        // RGBLuminanceSource takes; a 300 by 300 bitmap gives 90000 ints.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (Exception e) {
            // Wrapping the checked decode failure in an AssertionError lets callers skip throws
            // clauses, and an unreadable code is reported as a test failure.
            throw new AssertionError(e);
        }
    }

    @Test
    public void myQrCodeFromTheProfileCardShowsTheUserAndDownloadsIntoTheGallery() {
        String me = signIn("ann@example.com");
        // Seeds the nickname and avatar URL that the QR screen is expected to copy into its views.
        IMStore.putUser(me, "Ann", "http://127.0.0.1:1/ann.png");
        ProfileCardActivity card = open(ProfileCardActivity.class, new Intent(app(), ProfileCardActivity.class));
        click(card, R.id.modify_user_qr_code);
        QrCode screen = open(QrCode.class, nextStarted());
        assertEquals("Ann", text(screen, R.id.nick_name_display));
        assertEquals(String.format(screen.getString(R.string.profile_user_id), me), text(screen, R.id.self_account));
        // The avatar is checked through the URL kept as the view's tag, not through the image
        // content.
        assertEquals("http://127.0.0.1:1/ann.png", screen.findViewById(R.id.self_icon).getTag().toString());
        assertEquals("https://chat-app.example/" + me, qrText(screen.findViewById(R.id.qr_code_img)));
        click(screen, R.id.download_layout);
        assertEquals(screen.getString(R.string.download_success), toast());
        // listFiles gives null when the folder does not exist, so a save that never happened fails
        // here with a NullPointerException before the count check.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        // Only the first broadcast is checked, so the scan request must be the first broadcast the
        // app sends in this test.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app()).getBroadcastIntents().get(0).getAction());
    }
}
