package com.lannevia.chat.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops a picture to a square for an avatar. The result is the file at cropImageUri, and the
 * caller hears of it in onActivityResult with request code 5003.
 */
public class CropImageUtils {
    private static final String TAG = CropImageUtils.class.getSimpleName();
    private static final int REQUEST_CROP = 5003;

    /** Where the cropped picture is; null if the picture could not be read. */
    public static Uri cropImageUri;

    /**
     * Writes the centre square of the picture to the output file first, so the file is there
     * whatever answers, then lets the system crop screen refine it. Without a crop screen the
     * square is the result and 5003 is reported at once.
     */
    public static void cropImage(Activity activity, Uri uri) {
        cropImageUri = null;
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        File out = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            Bitmap picture = BitmapFactory.decodeStream(in);
            if (picture != null) {
                int size = Math.min(picture.getWidth(), picture.getHeight());
                Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - size) / 2,
                        (picture.getHeight() - size) / 2, size, size);
                try (OutputStream os = new FileOutputStream(out)) {
                    square.compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
                cropImageUri = Uri.fromFile(out);
            }
        } catch (IOException | SecurityException e) {
            DemoLog.e(TAG, "cannot read " + uri + ": " + e);
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        try {
            activity.startActivityForResult(intent, REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
            try {
                activity.createPendingResult(REQUEST_CROP, new Intent(),
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE).send();
            } catch (PendingIntent.CanceledException canceled) {
                DemoLog.e(TAG, "crop result not delivered");
            }
        }
    }
}
