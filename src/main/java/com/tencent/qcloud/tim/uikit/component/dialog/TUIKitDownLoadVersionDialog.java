package com.tencent.qcloud.tim.uikit.component.dialog;

import android.content.Context;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;

/**
 * The "new version" prompt: a title, the release notes and the buttons the caller sets. Either
 * button closes the dialog after its listener ran.
 */
public class TUIKitDownLoadVersionDialog extends TUIKitBaseDialog<TUIKitDownLoadVersionDialog> {

    public TUIKitDownLoadVersionDialog(Context context) {
        super(context, R.layout.view_dialog_text, true);
    }

    public TUIKitDownLoadVersionDialog setTitle(String title, String desc) {
        ((TextView) mView.findViewById(R.id.dialog_text)).setText(desc);
        return setTitle(title);
    }
}
