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
import com.lannevia.chat.menu.AddMoreActivity;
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

    /** Scans a picture of a QR code holding text, as the settings tab's "Scan" starts the scanner. */
    private static Intent scan(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File png = File.createTempFile("scan", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app(), CaptureActivity.class).putExtra("imagePath", png.getPath());
        open(CaptureActivity.class, intent);
        return nextStarted();
    }

    @Test
    public void webSignInCodeIsConfirmedOrRefused() throws Exception {
        String userId = signIn("ann@example.com");
        String sign = backend.newWebSign();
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
        Intent user = scan("https://app-host.example/10000001");
        assertEquals(AddMoreActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("10000001", user.getStringExtra("result"));
        assertFalse(user.getBooleanExtra("isGroup", true));

        Intent group = scan("https://app-host.example/gid/10000001/grp7");
        assertEquals("grp7", group.getStringExtra("result"));
        assertTrue(group.getBooleanExtra("isGroup", false));
    }
}
