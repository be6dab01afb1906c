package com.tencent.qcloud.tim.uikit.utils;

import android.app.Activity;

public class TitleBar {

    /**
     * Paints the activity's status bar in the given color (an ARGB value, not a resource id).
     */
    public static void setStatusBar(int color, Activity activity) {
        activity.getWindow().setStatusBarColor(color);
    }
}
