// Stand-in for the Phoenix media picker's options; only the pick count and column count reach the picker.
package com.guoxiaoxing.phoenix.core;

import android.app.Activity;
import android.content.Intent;

import com.photoselector.ui.PhotoSelectorActivity;

/** Options the image-only picker has no use for are accepted and ignored. */
public class PhoenixOption {
    public static final int THEME_DEFAULT = 0;

    private int maxPickNumber = 9;
    private int spanCount = 3;

    public PhoenixOption theme(int theme) {
        return this;
    }

    public PhoenixOption fileType(int fileType) {
        return this;
    }

    public PhoenixOption maxPickNumber(int maxPickNumber) {
        this.maxPickNumber = maxPickNumber;
        return this;
    }

    public PhoenixOption minPickNumber(int minPickNumber) {
        return this;
    }

    public PhoenixOption spanCount(int spanCount) {
        this.spanCount = spanCount;
        return this;
    }

    public PhoenixOption enablePreview(boolean enable) {
        return this;
    }

    public PhoenixOption enableCamera(boolean enable) {
        return this;
    }

    public PhoenixOption enableAnimation(boolean enable) {
        return this;
    }

    public PhoenixOption enableCompress(boolean enable) {
        return this;
    }

    public PhoenixOption compressPictureFilterSize(int kb) {
        return this;
    }

    public PhoenixOption compressVideoFilterSize(int kb) {
        return this;
    }

    public PhoenixOption thumbnailHeight(int height) {
        return this;
    }

    public PhoenixOption thumbnailWidth(int width) {
        return this;
    }

    public PhoenixOption enableClickSound(boolean enable) {
        return this;
    }

    public PhoenixOption videoFilterTime(int seconds) {
        return this;
    }

    public PhoenixOption mediaFilterSize(int kb) {
        return this;
    }

    /** Opens the picker; the result comes back to onActivityResult with requestCode. */
    public void start(Activity activity, int type, int requestCode) {
        // The type argument is ignored here, so every call opens the image picker; in the Phoenix
        // library, type picks the mode, such as picking media or taking a picture.
        Intent intent = new Intent(activity, PhotoSelectorActivity.class);
        intent.putExtra("max", maxPickNumber);
        intent.putExtra("span", spanCount);
        activity.startActivityForResult(intent, requestCode);
    }
}
