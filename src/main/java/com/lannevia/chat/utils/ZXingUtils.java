/*
 * Turns a text into an opaque black-and-white QR code Bitmap of the requested pixel size. It
 * returns null when the text is empty or the encoder fails.
 */
package com.lannevia.chat.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class ZXingUtils {

    public static Bitmap createQRImage(String url, int qrImageWidth, int qrImageHeight){
        try {
            //判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) {
                return null;
            }
            // UTF-8 is passed as the character set hint so that non-ASCII text is encoded as UTF-8
            // bytes.
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            //图像数据转换，使用了矩阵转换
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");//解决中文传入二维码出现乱码的问题
            BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE,qrImageWidth,qrImageHeight,hints);//通过字符串与长宽参数，最终基本原理是一个矩阵。。。
            // Pixels are stored row by row. With width 200, the module at x=3, y=2 lands at index
            // 2*200+3=403. Set bits become opaque black and clear bits opaque white.
            int[] pixels = new int[qrImageWidth * qrImageHeight];
            //下面这里按照二维码的算法，逐个生成二维码的图片，
            for (int y = 0; y < qrImageHeight; y++) {
                for (int x = 0; x < qrImageWidth; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * qrImageWidth + x] = 0xff000000;
                    } else {
                        pixels[y * qrImageWidth + x] = 0xffffffff;//白色是 ff ffffff  。。
                    }

                }
            }
            //生成二维码图片的格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(qrImageWidth, qrImageHeight, Bitmap.Config.ARGB_8888);
            // The stride equals the width because the array has no padding between rows.
            bitmap.setPixels(pixels, 0, qrImageWidth, 0, 0, qrImageWidth, qrImageHeight);
            return bitmap;
        } catch (WriterException e) {
            // Encoding failures are only logged, so callers get null and must check for it.
            e.printStackTrace();
            return null;
        }

    }
}
