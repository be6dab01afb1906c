/*
 * Builds a modal dialog with one text field, an optional title and up to two buttons. The
 * constructor caches the context and display, builder() must then inflate the views and create the
 * Dialog, the setters record flags, and show() applies those flags through setLayout() before
 * displaying. Neither button wrapper dismisses the dialog, so the caller's listeners must call
 * dismiss() themselves.
 */
package com.tencent.qcloud.tim.uikit.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.qcloud.tim.uikit.R;

public class TUIKitInPutDialog {
    private LinearLayout mBackgroundLayout;

    private Display mDisplay;

    private LinearLayout mMainLayout;

    private Button mCancelButton;

    private Button mSureButton;

    protected Dialog dialog;

    private TextView mTitleTv;

    private ImageView mLineImg;

    private EditText remark_text;

    private Context mContext;

    /**
     * Gives callers the text field, typically used to read its content inside a button listener.
     * It returns null until builder() runs.
     */
    public EditText getRemarkText() {
        return this.remark_text;
    }

    /**
     * Calling any setter before builder() throws NullPointerException, because the dialog and
     * views are still null.
     */
    public TUIKitInPutDialog(Context context) {
        this.mContext = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.mDisplay = windowManager.getDefaultDisplay();
    }

    /**
     * The title, buttons and divider are hidden here. The panel width is the display width times
     * dialogWidth, for example 720 px * 0.7 = 504 px.
     */
    public TUIKitInPutDialog builder() {
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.view_input_dialog, null);

        this.mBackgroundLayout = view.findViewById(R.id.ll_background);

        this.mMainLayout = view.findViewById(R.id.ll_alert);
        this.mMainLayout.setVerticalGravity(8);

        this.mTitleTv = view.findViewById(R.id.tv_title);
        // The title, buttons and divider start GONE. setLayout() reveals the configured ones
        // during show().
        this.mTitleTv.setVisibility(View.GONE);

        this.mCancelButton = view.findViewById(R.id.btn_neg);
        this.mCancelButton.setVisibility(View.GONE);

        this.mSureButton = view.findViewById(R.id.btn_pos);
        this.mSureButton.setVisibility(View.GONE);

        this.mCancelButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        this.mSureButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        this.mLineImg = view.findViewById(R.id.img_line);
        this.mLineImg.setVisibility(View.GONE);

        this.remark_text = view.findViewById(R.id.remark_text);

        this.dialog = new Dialog(this.mContext, R.style.TUIKit_AlertDialogStyle);
        this.dialog.setContentView(view);

        this.mBackgroundLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (this.mDisplay.getWidth() * dialogWidth), ViewGroup.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public TUIKitInPutDialog setTitle(@NonNull String title) {
        this.showTitle = true;
        this.mTitleTv.setText(title);

        return this;
    }

    public TUIKitInPutDialog setCancelable(boolean cancel) {
        this.dialog.setCancelable(cancel);
        return this;
    }

    public TUIKitInPutDialog setCancelOutside(boolean cancel) {
        this.dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Unlike the name dialog, this wrapper only forwards the click, so the dialog stays open until
     * the listener calls dismiss().
     */
    public TUIKitInPutDialog setPositiveButton(String text, final OnClickListener listener) {
        this.showPosBtn = true;
        this.mSureButton.setText(text);
        this.mSureButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
        return this;
    }

    public TUIKitInPutDialog setPositiveButton(OnClickListener listener) {
        setPositiveButton("确定", listener);
        return this;
    }

    /**
     * The negative button also stays open after its listener runs, so closing the dialog is the
     * listener's job.
     */
    public TUIKitInPutDialog setNegativeButton(String text, final OnClickListener listener) {
        this.showNegBtn = true;
        this.mCancelButton.setText(text);
        this.mCancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
        return this;
    }

    public TUIKitInPutDialog setNegativeButton(OnClickListener listener) {
        setNegativeButton("取消", listener);
        return this;
    }

    /**
     * These flags are written by the setters and consumed by setLayout() at each show().
     */
    private boolean showTitle = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    /**
     * The divider appears only when both buttons are set. With no buttons, the positive button
     * stays hidden but receives a dismiss-only listener.
     */
    private void setLayout() {
        if (!this.showTitle) {
            this.mTitleTv.setVisibility(View.GONE);
        }
        if (this.showTitle) {
            this.mTitleTv.setVisibility(View.VISIBLE);
        }

        if ((!this.showPosBtn) && (!this.showNegBtn)) {
            this.mSureButton.setVisibility(View.GONE);
            this.mSureButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    TUIKitInPutDialog.this.dialog.dismiss();
                }
            });
        }
        if ((this.showPosBtn) && (this.showNegBtn)) {
            this.mSureButton.setVisibility(View.VISIBLE);

            this.mCancelButton.setVisibility(View.VISIBLE);

            this.mLineImg.setVisibility(View.VISIBLE);
        }

        if ((this.showPosBtn) && (!this.showNegBtn)) {
            this.mSureButton.setVisibility(View.VISIBLE);
        }
        if ((!this.showPosBtn) && (this.showNegBtn)) {
            this.mCancelButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applying the layout first is what makes the configured title and buttons visible.
     */
    public void show() {
        setLayout();
        this.dialog.show();
    }

    public void dismiss() {
        this.dialog.dismiss();
    }

    /**
     * The fraction of display width used by builder(); it defaults to 0.7.
     */
    private float dialogWidth = 0.7f;

    /**
     * After builder(), the layout is resized at once; before it, only the stored fraction changes.
     */
    public TUIKitInPutDialog setDialogWidth(float width) {
        if (this.mBackgroundLayout != null) {
            this.mBackgroundLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (this.mDisplay.getWidth() * width), ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        this.dialogWidth = width;
        return this;
    }

    public TextView getTxt_title() {
        return this.mTitleTv;
    }

    public Button getBtn_neg() {
        return this.mCancelButton;
    }

    public LinearLayout getlLayout_alert_ll() {
        return this.mMainLayout;
    }

    /**
     * The conversion rounds half up for positive values. For example, 16 dp at density 3 gives 48
     * px.
     */
    public int dp2px(float dpValue) {
        final float scale = this.mContext.getResources().getDisplayMetrics().density;

        return (int) (dpValue * scale + 0.5F);
    }

    public int px2dip(float pxValue) {
        final float scale = this.mContext.getResources().getDisplayMetrics().density;

        return (int) (pxValue / scale + 0.5F);
    }


    /**
     * scaledDensity includes the user's font scale. For example, 42 px at scale 2.625 gives 16 sp.
     */
    public int px2sp(float pxValue) {
        final float fontScale = this.mContext.getResources().getDisplayMetrics().scaledDensity;

        return (int) (pxValue / fontScale + 0.5F);
    }


    public int sp2px(float spValue) {
        final float fontScale = this.mContext.getResources().getDisplayMetrics().scaledDensity;

        return (int) (spValue * fontScale + 0.5F);
    }

    public Button getBtn_pos() {
        return this.mSureButton;
    }
}
