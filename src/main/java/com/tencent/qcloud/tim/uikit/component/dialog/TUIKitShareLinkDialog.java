package com.tencent.qcloud.tim.uikit.component.dialog;

import android.content.Context;
import android.view.View.OnClickListener;

import com.tencent.qcloud.tim.uikit.R;

/**
 * A title and one "copy and share" button; the button runs its listener, then closes the dialog.
 */
public class TUIKitShareLinkDialog extends TUIKitBaseDialog<TUIKitShareLinkDialog> {

    public TUIKitShareLinkDialog(Context context) {
        super(context, 0, true);
    }

    public TUIKitShareLinkDialog setCopyShareBut(OnClickListener listener) {
        return setPositiveButton(mContext.getString(R.string.copy_share_button), listener);
    }
}
