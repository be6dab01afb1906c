package com.lannevia.chat.scannew;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lannevia.chat.R;
import com.lannevia.chat.SplashActivity;
import com.lannevia.chat.menu.AddMoreActivity;
import com.lannevia.chat.utils.DemoLog;
import com.lannevia.chat.weblogin.WebLogin;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * QR scan. There is no camera here: the picture to scan is the image file named by the
 * "imagePath" extra or, without it, by the system property "scan.image" (the camera's frame). A web sign-in code ("...sign=...") opens WebLogin; a user, card or group
 * link opens AddMoreActivity for that id; any other text is shown.
 */
public class CaptureActivity extends AppCompatActivity {
    private static final String TAG = CaptureActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String imagePath = getIntent().getStringExtra("imagePath");
        String text = decode(imagePath != null ? imagePath : System.getProperty("scan.image"));
        if (text == null) {
            Toast.makeText(this, R.string.scan_no_code, Toast.LENGTH_LONG).show();
        } else if (text.contains("sign=")) {
            Intent intent = new Intent(this, WebLogin.class);
            intent.putExtra("result", text);
            startActivity(intent);
        } else {
            String[] link = SplashActivity.parseLink(text);
            if (link == null) {
                Toast.makeText(this, text, Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, AddMoreActivity.class);
                intent.putExtra("result", link[1]);
                intent.putExtra("isGroup", "1".equals(link[0]));
                startActivity(intent);
            }
        }
        finish();
    }

    /**
     * The text of the QR code in the picture, or null if there is no picture or no code.
     */
    private static String decode(String imagePath) {
        Bitmap bitmap = null;
        if (imagePath != null) {
            try (FileInputStream in = new FileInputStream(imagePath)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                DemoLog.i(TAG, "cannot read " + imagePath);
            }
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = Collections.<DecodeHintType, Object>singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(binary, hints).getText();
        } catch (ReaderException e) {
            DemoLog.i(TAG, "no QR code in " + imagePath);
            return null;
        }
    }
}
