package com.tencent.qcloud.tim.uikit.component.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.utils.LinkUrlUtil;

/**
 * Tells that the share link of a new group was copied and shows it. The button counts down the
 * seconds left, e.g. "OK (10)", and the dialog closes by itself at 0.
 */
public class TUIKitCountDownDialog extends TUIKitBaseDialog<TUIKitCountDownDialog> {
    private final String mGroupId;
    private int mSecondsLeft = 10;

    public TUIKitCountDownDialog(Context context, String groupId) {
        super(context, R.layout.view_dialog_text, true);
        mGroupId = groupId;
    }

    @Override
    public TUIKitCountDownDialog builder() {
        super.builder();
        ((TextView) mView.findViewById(R.id.dialog_text)).setText(LinkUrlUtil.getInstance().getShareOnlyLink(mGroupId));
        return setTitle(mContext.getString(R.string.copy_success));
    }

    @Override
    public void show() {
        super.show();
        final CharSequence label = mCancelButton.getText();
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!dialog.isShowing()) {
                    return;
                }
                if (mSecondsLeft == 0) {
                    dismiss();
                    return;
                }
                mCancelButton.setText(label + " (" + mSecondsLeft-- + ")");
                handler.postDelayed(this, 1000);
            }
        });
    }
}
