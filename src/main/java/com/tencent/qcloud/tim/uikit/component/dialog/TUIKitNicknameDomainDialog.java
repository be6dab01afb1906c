package com.tencent.qcloud.tim.uikit.component.dialog;

import android.content.Context;
import android.widget.EditText;

import com.tencent.qcloud.tim.uikit.R;

/**
 * Asks for the card's nickname and domain. The buttons do not close the dialog: the caller does
 * once the input is valid.
 */
public class TUIKitNicknameDomainDialog extends TUIKitBaseDialog<TUIKitNicknameDomainDialog> {
    private EditText mNickname;
    private EditText mDomain;

    public TUIKitNicknameDomainDialog(Context context) {
        super(context, R.layout.view_dialog_two_edits, false);
    }

    @Override
    public TUIKitNicknameDomainDialog builder() {
        super.builder();
        mNickname = findEdit(R.id.edit_first, R.string.input_nickname_hint);
        mDomain = findEdit(R.id.edit_second, R.string.domain_hint);
        return this;
    }

    public EditText getNickname_text() {
        return mNickname;
    }

    public EditText getDomain_text() {
        return mDomain;
    }
}
