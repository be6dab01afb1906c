package com.tencent.qcloud.tim.uikit.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;

/**
 * Common part of the app's builder-style dialogs: a title, a content layout and up to two buttons
 * (layout view_base_dialog). builder() must run before any setter or show(). T is the subclass, so
 * the chained setters keep its own methods in reach.
 */
public abstract class TUIKitBaseDialog<T extends TUIKitBaseDialog<T>> {
    protected final Context mContext;
    protected Dialog dialog;
    protected View mView;
    protected TextView mTitleTv;
    protected Button mSureButton;
    protected Button mCancelButton;
    private final int mContentLayout;
    private final boolean mAutoDismiss;
    private float dialogWidth = 0.7f;

    /**
     * contentLayout goes between the title and the buttons (0 for none). With autoDismiss a button
     * closes the dialog after its listener ran; without it the listener or the caller closes it.
     */
    protected TUIKitBaseDialog(Context context, int contentLayout, boolean autoDismiss) {
        mContext = context;
        mContentLayout = contentLayout;
        mAutoDismiss = autoDismiss;
    }

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public T builder() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_base_dialog, null);
        if (mContentLayout != 0) {
            LayoutInflater.from(mContext).inflate(mContentLayout, mView.findViewById(R.id.dialog_content), true);
        }
        mTitleTv = mView.findViewById(R.id.tv_title);
        mSureButton = mView.findViewById(R.id.btn_pos);
        mCancelButton = mView.findViewById(R.id.btn_neg);
        dialog = new Dialog(mContext, R.style.TUIKit_AlertDialogStyle);
        dialog.setContentView(mView);
        return setDialogWidth(dialogWidth);
    }

    public T setTitle(String title) {
        mTitleTv.setText(title);
        mTitleTv.setVisibility(View.VISIBLE);
        return self();
    }

    public T setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return self();
    }

    public T setCancelOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return self();
    }

    /**
     * The width is this share of the display width, e.g. 0.75 of 1080 px gives 810 px.
     */
    public T setDialogWidth(float width) {
        dialogWidth = width;
        if (mView != null) {
            int displayWidth = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
            mView.findViewById(R.id.ll_background).setLayoutParams(new FrameLayout.LayoutParams((int) (displayWidth * width), ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return self();
    }

    public T setPositiveButton(String text, OnClickListener listener) {
        return setButton(mSureButton, text, listener);
    }

    public T setNegativeButton(String text, OnClickListener listener) {
        return setButton(mCancelButton, text, listener);
    }

    protected T setButton(Button button, String text, final OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            listener.onClick(v);
            if (mAutoDismiss) {
                dialog.dismiss();
            }
        });
        return self();
    }

    /**
     * The divider between the buttons shows only when both are set.
     */
    public void show() {
        boolean both = mSureButton.getVisibility() == View.VISIBLE && mCancelButton.getVisibility() == View.VISIBLE;
        mView.findViewById(R.id.img_line).setVisibility(both ? View.VISIBLE : View.GONE);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    protected EditText findEdit(int id, int hint) {
        EditText edit = mView.findViewById(id);
        edit.setHint(hint);
        return edit;
    }
}
