/*
 * Builds a modal dialog with a question field, an answer field, an optional title and up to two
 * buttons. The constructor caches the context and display, builder() must then inflate the views
 * and create the Dialog, the setters store text and flags, and show() makes the configured parts
 * visible through setLayout(). The negative button closes the dialog after its listener runs, but
 * the positive button does not, so a confirm listener can check both fields and call dismiss()
 * only when they are acceptable.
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

public class TUIKitInServiceQADialog {
    private LinearLayout mBackgroundLayout;

    private Display mDisplay;

    private LinearLayout mMainLayout;

    private Button mCancelButton;

    private Button mSureButton;

    protected Dialog dialog;

    private TextView mTitleTv;

    private ImageView mLineImg;

    /**
     * The answer field has the layout id account_pwd, the question field account_email.
     */
    public EditText getAnswerEdit() {
        return mAnswerEdit;
    }

    /**
     * The question field is bound in builder() to the layout id account_email, and it is null
     * until then.
     */
    public EditText getQuestionEdit() {
        return mQuestionEdit;
    }

    /**
     * Both fields are set only by builder(), so reading them earlier returns null.
     */
    private EditText mQuestionEdit;
    private EditText mAnswerEdit;

    private Context mContext;

    /**
     * Setters called before builder() throw NullPointerException, because the views and dialog are
     * created only there.
     */
    public TUIKitInServiceQADialog(Context context) {
        this.mContext = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.mDisplay = windowManager.getDefaultDisplay();
    }

    /**
     * Besides the shared title and button setup, this binds the question and answer fields. The
     * panel width is the display width times dialogWidth, for example 1080 px * 0.7 = 756 px.
     */
    public TUIKitInServiceQADialog builder() {
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.view_service_qa_dialog, null);

        this.mBackgroundLayout = view.findViewById(R.id.ll_background);

        this.mMainLayout = view.findViewById(R.id.ll_alert);
        this.mMainLayout.setVerticalGravity(8);

        this.mTitleTv = view.findViewById(R.id.tv_title);
        // The title, buttons and divider start GONE. setLayout() reveals the configured ones
        // when show() runs.
        this.mTitleTv.setVisibility(View.GONE);

        this.mCancelButton = view.findViewById(R.id.btn_neg);
        this.mCancelButton.setVisibility(View.GONE);

        this.mSureButton = view.findViewById(R.id.btn_pos);
        this.mSureButton.setVisibility(View.GONE);

        this.mCancelButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        this.mSureButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        this.mLineImg = view.findViewById(R.id.img_line);
        this.mLineImg.setVisibility(View.GONE);

        this.mQuestionEdit = view.findViewById(R.id.account_email);

        this.mAnswerEdit = view.findViewById(R.id.account_pwd);

        this.dialog = new Dialog(this.mContext, R.style.TUIKit_AlertDialogStyle);
        this.dialog.setContentView(view);

        this.mBackgroundLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (this.mDisplay.getWidth() * dialogWidth), ViewGroup.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public TUIKitInServiceQADialog setTitle(@NonNull String title) {
        this.showTitle = true;
        this.mTitleTv.setText(title);

        return this;
    }

    public TUIKitInServiceQADialog setCancelable(boolean cancel) {
        this.dialog.setCancelable(cancel);
        return this;
    }

    public TUIKitInServiceQADialog setCancelOutside(boolean cancel) {
        this.dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * The click is only forwarded, with no dismiss, so the dialog stays open until the listener
     * calls dismiss().
     */
    public TUIKitInServiceQADialog setPositiveButton(String text, final OnClickListener listener) {
        this.showPosBtn = true;
        this.mSureButton.setText(text);
        this.mSureButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
        return this;
    }

    public TUIKitInServiceQADialog setPositiveButton(OnClickListener listener) {
        setPositiveButton("确定", listener);
        return this;
    }

    /**
     * Runs the listener and then dismisses the dialog, so cancelling always closes it.
     */
    public TUIKitInServiceQADialog setNegativeButton(String text, final OnClickListener listener) {
        this.showNegBtn = true;
        this.mCancelButton.setText(text);
        this.mCancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v);
                TUIKitInServiceQADialog.this.dialog.dismiss();
            }
        });
        return this;
    }

    public TUIKitInServiceQADialog setNegativeButton(OnClickListener listener) {
        setNegativeButton("取消", listener);
        return this;
    }

    /**
     * The setters set these flags and setLayout() reads them; they are never reset.
     */
    private boolean showTitle = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    /**
     * The divider is shown only when both buttons are configured. With neither button, the
     * positive button stays hidden and is given a listener that only dismisses.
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
                    TUIKitInServiceQADialog.this.dialog.dismiss();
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
     * The layout must be applied before showing, or the title and buttons would stay GONE from
     * builder().
     */
    public void show() {
        setLayout();
        this.dialog.show();
    }

    public void dismiss() {
        this.dialog.dismiss();
    }

    /**
     * The default fraction of display width that builder() uses.
     */
    private float dialogWidth = 0.7f;

    /**
     * Resizes at once if builder() has already run; otherwise it only stores the width for
     * builder() to use.
     */
    public TUIKitInServiceQADialog setDialogWidth(float width) {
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
     * Rounds half up for positive input. For example, 12 dp at density 1.5 gives 18.5, which casts
     * to 18 px.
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
     * Uses scaledDensity, which reflects the user's font-size setting rather than screen density
     * alone.
     */
    public int px2sp(float pxValue) {
        final float fontScale = this.mContext.getResources().getDisplayMetrics().scaledDensity;

        return (int) (pxValue / fontScale + 0.5F);
    }


    public int sp2px(float spValue) {
        final float fontScale = this.mContext.getResources().getDisplayMetrics().scaledDensity;

        return (int) (spValue * fontScale + 0.5F);
    }

    /**
     * Exposes the positive button, which is null until builder() runs.
     */
    public Button getBtn_pos() {
        return this.mSureButton;
    }
}
