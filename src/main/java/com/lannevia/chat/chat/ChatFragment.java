package com.lannevia.chat.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.lannevia.chat.R;
import com.lannevia.chat.helper.ChatLayoutHelper;
import com.lannevia.chat.menu.ChatMenu;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.base.BaseFragment;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.utils.GroupMenu;

/**
 * Shows the chat given as argument "chatInfo" in the kit's ChatLayout. In a one-to-one chat the
 * title bar's right icon opens ChatMenu; for a group ChatActivity picks the icon once it knows the
 * group's kind (initRightIconFaceToFace / initRightIconOther).
 */
public class ChatFragment extends BaseFragment {
    /**
     * Set when the user leaves a face-to-face chat for its QR code; MainActivity then opens the
     * interpreter tab and clears it.
     */
    public static boolean fromChatFragment;

    private ChatLayout mChatLayout;
    private ChatInfo mChatInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_fragment_layout, container, false);
        mChatInfo = (ChatInfo) getArguments().getSerializable("chatInfo");
        mChatLayout = view.findViewById(R.id.chat_layout);
        mChatLayout.initDefault();
        mChatLayout.setChatInfo(mChatInfo);
        new ChatLayoutHelper(getActivity()).customizeChatLayout(mChatLayout);
        getmTitleBar().setOnLeftClickListener(v -> getActivity().finish());
        if (mChatInfo.getType() == V2TIMConversation.V2TIM_C2C) {
            ChatMenu menu = new ChatMenu(getActivity(), getmTitleBar(), mChatInfo);
            setRightIcon(R.drawable.create_c2c, v -> menu.show());
        }
        return view;
    }

    public TitleBarLayout getmTitleBar() {
        return mChatLayout.getTitleBar();
    }

    /**
     * A face-to-face group's icon leads back to the interpreter tab, where its QR code is.
     */
    public void initRightIconFaceToFace() {
        setRightIcon(R.drawable.qr_icon, v -> {
            fromChatFragment = true;
            getActivity().finish();
        });
    }

    public void initRightIconOther() {
        GroupInfo groupInfo = new GroupInfo();
        groupInfo.setId(mChatInfo.getId());
        GroupMenu menu = new GroupMenu(getActivity(), getmTitleBar(), groupInfo);
        setRightIcon(R.drawable.group_icon, v -> menu.show());
    }

    private void setRightIcon(int icon, View.OnClickListener listener) {
        getmTitleBar().getRightIcon().setImageResource(icon);
        getmTitleBar().setOnRightClickListener(listener);
    }
}
