// Stand-in for the UI kit's TUIKitDialog (title plus up to two buttons, built in code).
package com.tencent.qcloud.tim.uikit.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Fluent: builder() first. Each button runs its listener, then dismisses the dialog. */
public class TUIKitDialog {
    private final Context mContext;
    private Dialog dialog;
    private TextView mTitle;
    private Button mPositive;
    private Button mNegative;
    private float dialogWidth = 0.7f;

    public TUIKitDialog(Context context) {
        mContext = context;
    }

    public TUIKitDialog builder() {
        float density = mContext.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        root.setBackground(background);
        mTitle = new TextView(mContext);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextSize(16);
        mTitle.setPadding(0, 0, 0, pad);
        mTitle.setVisibility(View.GONE);
        root.addView(mTitle);
        LinearLayout buttons = new LinearLayout(mContext);
        mNegative = addButton(buttons);
        mPositive = addButton(buttons);
        root.addView(buttons);
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return this;
    }

    private Button addButton(LinearLayout row) {
        Button button = new Button(mContext);
        button.setVisibility(View.GONE);
        row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public TUIKitDialog setTitle(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public TUIKitDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public TUIKitDialog setCancelOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /** Width as a fraction of the screen width. */
    public TUIKitDialog setDialogWidth(float fraction) {
        dialogWidth = fraction;
        return this;
    }

    public TUIKitDialog setPositiveButton(String text, View.OnClickListener listener) {
        bind(mPositive, text, listener);
        return this;
    }

    public TUIKitDialog setNegativeButton(String text, View.OnClickListener listener) {
        bind(mNegative, text, listener);
        return this;
    }

    private void bind(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }

    public TUIKitDialog show() {
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * dialogWidth);
        dialog.getWindow().setAttributes(params);
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
