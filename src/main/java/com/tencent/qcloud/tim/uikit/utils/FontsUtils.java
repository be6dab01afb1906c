/*
 * Keeps one shared instance that loads the Roboto regular font from app assets on the first
 * getInstance call, then applies that font to text views.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.graphics.Typeface;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.TUIKitImpl;

public class FontsUtils {

    public static FontsUtils mFontsUtils;

    public static FontsUtils getInstance() {
        if (mFontsUtils == null) {
            mFontsUtils = new FontsUtils();
            tf = Typeface.createFromAsset(TUIKitImpl.getAppContext().getAssets(), "fonts/Roboto-Regular.ttf");

        }
        return mFontsUtils;
    }
    // 字体
    public static Typeface tf ;

    /**
     * tf stays null until getInstance has run once.
     */
    public void  setTextFontStyle(TextView textView){
        textView.setTypeface(tf);
    }


    public Typeface getTf() {
        return tf;
    }
}
