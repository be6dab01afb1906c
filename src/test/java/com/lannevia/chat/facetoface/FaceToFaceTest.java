/*
 * Opens the face-to-face screen as the add-more menu would. It checks that the QR code encodes the
 * signed-in user's link, that the copy button puts the same link on the system clipboard, and that
 * the copy-success toast appears.
 */
package com.lannevia.chat.facetoface;

import static com.lannevia.chat.menu.AddMoreActivityTest.fromMenu;
import static com.lannevia.chat.qrcode.QrCodeTest.qrText;
import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;

import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceToFaceTest extends AppTest {

    @Test
    public void faceToFaceFromTheMenuShowsAndCopiesTheUsersLink() {
        String me = signIn("ann@example.com");
        FaceToFace screen = open(FaceToFace.class, fromMenu(3, null));
        // qrText decodes the image in the QR view, so this compares the encoded text rather than
        // the bitmap.
        assertEquals("https://chat.example/" + me, qrText(screen.findViewById(R.id.qr_code_img)));
        click(screen, R.id.copy_and_share_but);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://chat.example/" + me, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(screen.getString(R.string.copy_success), toast());
    }
}
