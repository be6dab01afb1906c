// Stand-in for the UI kit's BaseInputFragment: a fragment that knows the chat it sends into.
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import android.app.Fragment;

import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;

public class BaseInputFragment extends Fragment {
    private ChatLayout chatLayout;

    public ChatLayout getChatLayout() {
        return chatLayout;
    }

    public BaseInputFragment setChatLayout(ChatLayout chatLayout) {
        this.chatLayout = chatLayout;
        return this;
    }
}
