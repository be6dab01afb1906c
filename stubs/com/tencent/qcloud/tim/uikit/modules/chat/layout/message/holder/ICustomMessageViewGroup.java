// Stand-in for the UI kit's ICustomMessageViewGroup: where a custom message's view is put.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;

public interface ICustomMessageViewGroup {
    void addMessageContentView(View view);
}
