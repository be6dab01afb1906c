/*
 * Builds a modal dialog for entering a name. The name field starts filled with one of four default
 * strings, picked at random, and the dialog can also show a link made from an invite code. The
 * constructor only caches the context and display, and builder() must run next because it inflates
 * the views and creates the Dialog. Setters such as setTitle and setPositiveButton record flags,
 * which show() turns into visibility through setLayout(). When the name field loses focus while
 * holding non-blank text, the callback receives status 100. copySuccess(inviteCode) reveals the
 * link row and its labels.
 */
package com.tencent.qcloud.tim.uikit.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.utils.LinkUrlUtil;

import java.util.Random;

public class TUIKitInGroupPutNoNIckNameDialog {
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

    private EditText edit_group_name;

    private ImageView edit_group_img;

    private TextView copy_text;

    private RelativeLayout link_layout;

    private ImageView right_copy_img;

    private TextView link_txt;

    /**
     * Receives a status code from the dialog; the only value passed here is 100, sent when the
     * name field loses focus with non-blank text.
     */
    public interface DialogInputCallBack {
        void inPutCallBack(int status);
    }

    /**
     * Stored without a null check, so a null callback throws when focus leaves a non-blank name
     * field.
     */
    private DialogInputCallBack inputCallBack;

    private TextView copy_success_txt;

    public EditText getRemarkText() {
        return this.remark_text;
    }

    public EditText groupName() {
        return this.edit_group_name;
    }

    /**
     * No views exist yet, so any setter or copySuccess called before builder() hits a null field
     * and throws NullPointerException.
     */
    public TUIKitInGroupPutNoNIckNameDialog(Context context, DialogInputCallBack inputCallBack) {
        this.mContext = context;
        this.inputCallBack = inputCallBack;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.mDisplay = windowManager.getDefaultDisplay();
    }

    /**
     * The annotation limits callers to API 26 and up. The dialog width is the display width times
     * dialogWidth, for example 1080 px * 0.7 = 756 px. A setDialogWidth call made before this
     * point only stores the fraction, which is then used here.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public TUIKitInGroupPutNoNIckNameDialog builder() {
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.view_group_input_no_nickname_dialog, null);

        this.mBackgroundLayout = view.findViewById(R.id.ll_background);

        this.mMainLayout = view.findViewById(R.id.ll_alert);
        this.mMainLayout.setVerticalGravity(8);

        this.mTitleTv = view.findViewById(R.id.tv_title);
        // The title, both buttons and the divider start GONE. setLayout() reveals the
        // configured ones when show() runs.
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
        edit_group_name = view.findViewById(R.id.edit_group_name);
        edit_group_img = view.findViewById(R.id.edit_group_img);

        copy_text = view.findViewById(R.id.copy_text);

        link_layout = view.findViewById(R.id.link_layout);

        right_copy_img = view.findViewById(R.id.right_copy_img);

        link_txt = view.findViewById(R.id.link_txt);

        copy_success_txt = view.findViewById(R.id.copy_success_txt);

        // Focus goes to the name field first, so the focus listener below fires on its first focus
        // loss.
        edit_group_name.requestFocus();//edittext请求获得焦点
        edit_group_name.getFocusable();
        // nextInt(4) + 1 gives 1 to 4, one for each default name in getStringInt.
        int randon = new Random().nextInt(4) + 1;
        // randon is 1 to 4, which getStringInt maps to a default-name string resource.
        edit_group_name.setText(mContext.getResources().getText(getStringInt(randon)));
        // Moves the cursor to the end of the prefilled name, so typing appends to it rather than
        // inserting at the start.
        edit_group_name.setSelection(edit_group_name.getText().length());

        // Gaining focus, or losing it with a blank field, shows the edit icon. Losing focus with
        // text shows the copy-success icon and reports 100. For example, "  " trims to length 0,
        // so it gets the edit icon and no callback.
        edit_group_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    edit_group_img.setBackgroundResource(R.drawable.edit_name_icon);
                }else {
                    if (edit_group_name.getText().toString().trim().length() > 0){
                        TUIKitInGroupPutNoNIckNameDialog.this.edit_group_img.setBackgroundResource(R.drawable.copy_success_icon);
                        inputCallBack.inPutCallBack(100);
                    }else {
                        edit_group_img.setBackgroundResource(R.drawable.edit_name_icon);
                    }
                }
            }
        });

        return this;
    }

    /**
     * Only stores the text and sets a flag; the title stays GONE until show() runs setLayout().
     */
    public TUIKitInGroupPutNoNIckNameDialog setTitle(@NonNull String title) {
        this.showTitle = true;
        this.mTitleTv.setText(title);

        return this;
    }

    /**
     * Keys 1 to 4 select the four default names, and any other key falls back to the first, so
     * this never returns 0.
     */
    private int getStringInt(int keys){
        int strId = 0;
        switch (keys){
            case 1:
                strId = R.string.input_default_1;
                break;
            case 2:
                strId = R.string.input_default_2;
                break;
            case 3:
                strId = R.string.input_default_3;
                break;
            case 4:
                strId = R.string.input_default_4;
                break;
            default:
                strId = R.string.input_default_1;
                break;
        }
        return strId;
    }

    public TUIKitInGroupPutNoNIckNameDialog setCancelable(boolean cancel) {
        this.dialog.setCancelable(cancel);
        return this;
    }

    public TUIKitInGroupPutNoNIckNameDialog setCancelOutside(boolean cancel) {
        this.dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Runs the caller's listener first and then dismisses the dialog, so the listener can still
     * read the field before the dialog closes.
     */
    public TUIKitInGroupPutNoNIckNameDialog setPositiveButton(String text, final OnClickListener listener) {
        this.showPosBtn = true;
        this.mSureButton.setText(text);
        this.mSureButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v);
                TUIKitInGroupPutNoNIckNameDialog.this.dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Uses the fixed confirm label and keeps the dismiss-after-click behaviour of the two-argument
     * version.
     */
    public TUIKitInGroupPutNoNIckNameDialog setPositiveButton(OnClickListener listener) {
        setPositiveButton("确定", listener);
        return this;
    }

    /**
     * Like the positive button, this runs the listener and then dismisses the dialog.
     */
    public TUIKitInGroupPutNoNIckNameDialog setNegativeButton(String text, final OnClickListener listener) {
        this.showNegBtn = true;
        this.mCancelButton.setText(text);
        this.mCancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v);
                TUIKitInGroupPutNoNIckNameDialog.this.dialog.dismiss();
            }
        });
        return this;
    }

    public TUIKitInGroupPutNoNIckNameDialog setNegativeButton(OnClickListener listener) {
        setNegativeButton("取消", listener);
        return this;
    }

    /**
     * These flags are set by the setters and read only by setLayout(); nothing here clears them.
     */
    private boolean showTitle = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    /**
     * The divider is shown only when both buttons are configured. With neither, the positive
     * button stays hidden but gets a listener that only dismisses.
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
                    TUIKitInGroupPutNoNIckNameDialog.this.dialog.dismiss();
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
     * setLayout() must run before the dialog is shown, or the configured title and buttons would
     * remain GONE.
     */
    public void show() {
        setLayout();
        this.dialog.show();
    }

    public void dismiss() {
        this.dialog.dismiss();
    }

    /**
     * A fraction of the display width, read by builder() and replaced by setDialogWidth.
     */
    private float dialogWidth = 0.7f;

    /**
     * After builder(), the new width is applied at once; before it, the value is only stored for
     * builder() to use.
     */
    public TUIKitInGroupPutNoNIckNameDialog setDialogWidth(float width) {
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
     * Adding 0.5 before the cast rounds positive results to the nearest pixel. For example, 10 dp
     * at density 2.75 gives 27.5 + 0.5 = 28 px.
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
     * scaledDensity includes the user's font-size setting, so the sp conversions can differ from
     * the dp ones on the same screen.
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

    /**
     * Requires builder() to have run. It reveals the copy text, link row and success label, and
     * the link string comes from the LinkUrlUtil singleton built from inviteCode.
     */
    public void copySuccess(String inviteCode){
        copy_text.setVisibility(View.VISIBLE);
        link_layout.setVisibility(View.VISIBLE);
        //设置链接
        right_copy_img.setBackgroundResource(R.drawable.copy_success_icon);
        String link = LinkUrlUtil.getInstance().getShareOnlyLink(inviteCode);
        link_txt.setText(link);
        copy_success_txt.setVisibility(View.VISIBLE);
    }
}
