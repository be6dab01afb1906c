// Stand-in for the UI kit's GlideEngine image loader, with the app's added overloads.
package com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Local files, file/content URIs and resources load at once; http(s) URLs are fetched on a
 * background thread and set on the main looper, unless the view was given another source since.
 * Images are scaled down to at most MAX_SIDE pixels per side.
 */
public class GlideEngine {
    private static final int MAX_SIDE = 1024;
    private static final ExecutorService NETWORK = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void loadImage(ImageView imageView, Uri uri) {
        load(imageView, uri == null ? null : uri.toString());
    }

    public static void loadImage(ImageView imageView, int resId) {
        imageView.setTag(resId);
        imageView.setImageResource(resId);
    }

    public static void loadImage(ImageView imageView, String url) {
        load(imageView, url);
    }

    public static void loadImageNew(ImageView imageView, Uri uri) {
        loadImage(imageView, uri);
    }

    public static void loadImageNew(ImageView imageView, String path) {
        load(imageView, path);
    }

    /**
     * This stub keeps no image cache, unlike Glide, which the kit's GlideEngine loads through and
     * which caches images in memory and on disk and cancels a view's earlier request. Here every
     * call reads and decodes its source again. An earlier network load for the same view still
     * runs to the end, and its bitmap is only dropped because the view's tag no longer matches.
     */
    private static void load(final ImageView imageView, final String source) {
        imageView.setTag(source);
        if (source == null || source.isEmpty()) {
            imageView.setImageDrawable(null);
            return;
        }
        if (!source.startsWith("http://") && !source.startsWith("https://")) {
            imageView.setImageBitmap(decode(imageView, source));
            return;
        }
        NETWORK.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(imageView, source);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (source.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /** Returns null when the source cannot be read or decoded. */
    private static Bitmap decode(ImageView imageView, String source) {
        byte[] data;
        try (InputStream in = open(imageView, source)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        } catch (Exception e) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static InputStream open(ImageView imageView, String source) throws Exception {
        if (source.startsWith("http://") || source.startsWith("https://")) {
            return new URL(source).openStream();
        }
        Uri uri = Uri.parse(source);
        String scheme = uri.getScheme();
        if (scheme == null) {
            return new FileInputStream(source);
        }
        if ("file".equals(scheme)) {
            return new FileInputStream(uri.getPath());
        }
        return imageView.getContext().getContentResolver().openInputStream(uri);
    }
}
