package com.tencent.qcloud.tim.uikit.component.dialog;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.tencent.qcloud.tim.uikit.R;

/**
 * Asks for a new sub account's email and password. The button does not close the dialog: the
 * caller does once the input is valid.
 */
public class TUIKitInSubAccountPutDialog extends TUIKitBaseDialog<TUIKitInSubAccountPutDialog> {
    private EditText mEmail;
    private EditText mPwd;

    public TUIKitInSubAccountPutDialog(Context context) {
        super(context, R.layout.view_dialog_two_edits, false);
    }

    @Override
    public TUIKitInSubAccountPutDialog builder() {
        super.builder();
        mEmail = findEdit(R.id.edit_first, R.string.sub_account_email_hint);
        mEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mPwd = findEdit(R.id.edit_second, R.string.sub_account_pwd_hint);
        mPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return this;
    }

    public EditText getAccountEmail() {
        return mEmail;
    }

    public EditText getAccountPwd() {
        return mPwd;
    }
}
