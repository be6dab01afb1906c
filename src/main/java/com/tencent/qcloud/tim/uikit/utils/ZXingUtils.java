/*
 * Renders a string as a QR code bitmap through ZXing's QRCodeWriter, with UTF-8 as the character
 * set. Each set module of the resulting matrix becomes an opaque black pixel and every other pixel
 * opaque white. Returns null for empty input or when encoding fails.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class ZXingUtils {

    /**
     * 创建二维码
     * @param str 字符串
     * @param width 宽
     * @param height 高
     * @return  bitmap
     */
    public static Bitmap createQRImage(String str, int width, int height) {
        try {
            // Null or empty input returns null without encoding anything.
            if (str == null || "".equals(str) || str.length() < 1) {
                return null;
            }

            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            // The CHARACTER_SET hint makes non-ASCII text encode as UTF-8 bytes inside the code.
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // The matrix is requested at width by height, so it can be read cell by cell into a
            // bitmap of the same size below.
            BitMatrix bm = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, width, height, hst);

            // Pixels are stored row by row, so (x, y) sits at y * width + x; with width 200, the
            // point (3, 2) is at index 403.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bm.get(x, y)) {
                        // In ARGB, 0xff000000 is fully opaque black and 0xffffffff is fully opaque
                        // white.
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals width because the rows in pixels are packed with no padding.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            // A WriterException is logged and falls through to null, the same result as empty
            // input.
            e.printStackTrace();
        }

        return null;
    }
}
