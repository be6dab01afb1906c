/*
 * Checks where the scanner sends decoded QR text. Web sign-in links open WebLogin, whose confirm
 * and refuse buttons settle the backend sign, and user or group links open AddMore with the id and
 * a group flag. scan renders the text as a real QR picture, names it in a system property for the
 * capture screen, and reaches that screen from the main screen's settings tab. Native graphics
 * mode makes the bitmap pixels and the PNG encoding real.
 */
package com.lannevia.chat.scannew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;
import com.lannevia.chat.main.MainActivity;
import com.lannevia.chat.menu.AddMoreActivity;
import com.lannevia.chat.menu.AddMoreActivityTest;
import com.lannevia.chat.weblogin.WebLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest extends AppTest {

    /** Taps the settings tab's "Scan" with the camera stand-in's setting naming a picture of a QR code holding text. */
    private static Intent scan(String text) throws Exception {
        // Encodes a 300 by 300 matrix; each set bit becomes a black pixel and each clear bit a
        // white one.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // PNG is lossless, so the saved picture keeps the exact modules; the quality value of 100
        // has no effect for PNG.
        File png = File.createTempFile("scan", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set before the capture screen opens and cleared in finally, so later scans and tests
        // never reuse this picture.
        System.setProperty("scan.image", png.getPath());
        try {
            MainActivity main = open(MainActivity.class, new Intent());
            click(main, R.id.myself_btn_group);
            click(main, R.id.scan_it_layout);
            open(CaptureActivity.class, nextStarted());
        } finally {
            System.clearProperty("scan.image");
        }
        // Taken after the capture screen has handled the picture, so this intent names the screen
        // the decoded text leads to.
        return nextStarted();
    }

    @Test
    public void webSignInCodeIsConfirmedOrRefused() throws Exception {
        String userId = signIn("ann@example.com");
        String sign = backend.newWebSign();
        // The first link is built on the backend's own base URL with a web/login path; the second
        // link below uses another host and is also opened as WebLogin.
        Intent started = scan(backend.baseUrl() + "web/login?sign=" + sign);
        assertEquals(WebLogin.class.getName(), started.getComponent().getClassName());
        WebLogin web = open(WebLogin.class, started);
        click(web, R.id.login_but);
        idle();
        assertEquals("login:" + userId, backend.webSignState(sign));
        assertEquals(web.getString(R.string.login_success), toast());
        assertTrue(web.isFinishing());

        String refused = backend.newWebSign();
        web = open(WebLogin.class, scan("https://web.example/?sign=" + refused));
        click(web, R.id.cancel_but);
        idle();
        assertEquals("refused", backend.webSignState(refused));
        assertTrue(web.isFinishing());
    }

    @Test
    public void userAndGroupLinksOpenAddMore() throws Exception {
        signIn("ann@example.com");
        // A link whose only path segment is a user id opens AddMore as a user.
        Intent user = scan("https://app-host.example/10000001");
        assertEquals(AddMoreActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("10000001", user.getStringExtra("result"));
        // Each default is the opposite of the expected value, so a missing extra fails.
        assertFalse(user.getBooleanExtra("isGroup", true));

        String groupId = AddMoreActivityTest.group("owner1", "Hikers", "");
        // In a group link the last path segment is the group id, and it must be the id passed as
        // result, not the segment after gid.
        Intent group = scan("https://app-host.example/gid/10000001/" + groupId);
        assertEquals(groupId, group.getStringExtra("result"));
        assertTrue(group.getBooleanExtra("isGroup", false));
        // Opening AddMore with the group intent must look up and show the group's name.
        assertEquals("Hikers", text(open(AddMoreActivity.class, group), R.id.nick_name_display));
    }
}
