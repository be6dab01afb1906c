package com.tencent.qcloud.tim.uikit.component.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.utils.LinkUrlUtil;

import java.util.Random;

/**
 * Asks for a group name (prefilled with a random default) and the user's nickname. When a field
 * loses focus holding text, its icon turns to "done" and the callback gets 100 (group name) or
 * 102 (nickname). copySuccess shows the new group's share link. The buttons do not close the
 * dialog: the caller does.
 */
public class TUIKitInGroupPutNewDialog extends TUIKitBaseDialog<TUIKitInGroupPutNewDialog> {
    private static final int[] DEFAULT_NAMES = {R.string.input_default_1, R.string.input_default_2,
            R.string.input_default_3, R.string.input_default_4};

    public interface DialogInputCallBack {
        void inPutCallBack(int status);
    }

    private final DialogInputCallBack mInputCallBack;
    private EditText mGroupName;
    private EditText mNickName;

    public TUIKitInGroupPutNewDialog(Context context, DialogInputCallBack inputCallBack) {
        super(context, R.layout.view_group_input_new_dialog, false);
        mInputCallBack = inputCallBack;
    }

    @Override
    public TUIKitInGroupPutNewDialog builder() {
        super.builder();
        mGroupName = mView.findViewById(R.id.edit_group_name);
        mNickName = mView.findViewById(R.id.edit_nick_name);
        mGroupName.setText(mContext.getText(DEFAULT_NAMES[new Random().nextInt(DEFAULT_NAMES.length)]));
        mGroupName.setSelection(mGroupName.length());
        mGroupName.requestFocus();
        watchFocus(mGroupName, R.id.edit_group_img, 100);
        watchFocus(mNickName, R.id.edit_nick_img, 102);
        return this;
    }

    private void watchFocus(final EditText edit, int iconId, final int status) {
        final ImageView icon = mView.findViewById(iconId);
        edit.setOnFocusChangeListener((v, hasFocus) -> {
            boolean done = !hasFocus && edit.getText().toString().trim().length() > 0;
            icon.setBackgroundResource(done ? R.drawable.copy_success_icon : R.drawable.edit_name_icon);
            if (done) {
                mInputCallBack.inPutCallBack(status);
            }
        });
    }

    public EditText groupName() {
        return mGroupName;
    }

    public EditText nickName() {
        return mNickName;
    }

    public void copySuccess(String groupId) {
        TextView link = mView.findViewById(R.id.link_txt);
        link.setText(LinkUrlUtil.getInstance().getShareOnlyLink(groupId));
        link.setVisibility(View.VISIBLE);
        mView.findViewById(R.id.copy_success_txt).setVisibility(View.VISIBLE);
    }
}
