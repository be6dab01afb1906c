// Stand-in for the UI kit's ChatLayout: title bar, the chat's messages from the IM store, and the input.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.imsdk.v2.IMStore;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

public class ChatLayout extends LinearLayout {
    private final TitleBarLayout titleBar;
    private final MessageLayout messageLayout;
    private final InputLayout inputLayout;
    private final Runnable refresh = this::refresh;
    private ChatInfo chatInfo;

    public ChatLayout(Context context) {
        this(context, null);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleBar = new TitleBarLayout(context);
        messageLayout = new MessageLayout(context);
        inputLayout = new InputLayout(context);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(messageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inputLayout.getSendButton().setOnClickListener(v -> {
            String text = inputLayout.getInputText().getText().toString();
            if (!text.trim().isEmpty()) {
                sendMessage(MessageInfoUtil.buildTextMessage(text), false);
                inputLayout.getInputText().setText("");
            }
        });
    }

    /** Shows the chat with this conversation (its name as title, its messages). */
    public void setChatInfo(ChatInfo info) {
        chatInfo = info;
        titleBar.setTitle(info.getChatName(), ITitleBarLayout.POSITION.MIDDLE);
        if (isGroup()) {
            GroupChatManagerKit.getInstance().current = this;
        }
        refresh();
    }

    public ChatInfo getChatInfo() {
        return chatInfo;
    }

    /** Loads the chat's messages again. */
    public void initDefault() {
        // In the kit, initDefault also sets up the default title bar, message list and input
        // behaviour; in this stub it only reloads the messages.
        refresh();
    }

    public TitleBarLayout getTitleBar() {
        return titleBar;
    }

    public MessageLayout getMessageLayout() {
        return messageLayout;
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }

    /** Sends msg into this chat; a group the user is not in (or that is gone) refuses it. */
    public void sendMessage(MessageInfo msg, boolean retry) {
        // retry is ignored in this stub, which sends the same way either time; in the kit it marks
        // a message being sent again after an earlier send failed.
        String me = IMStore.getLoginUser();
        if (chatInfo == null || me == null) {
            return;
        }
        String id = chatInfo.getId();
        if (IMStore.send(me, isGroup() ? null : id, isGroup() ? id : null, msg.getTimMessage()) == null) {
            Toast.makeText(getContext(), "send failed", Toast.LENGTH_SHORT).show();
        }
        refresh();
    }

    private boolean isGroup() {
        return chatInfo.getType() == V2TIMConversation.V2TIM_GROUP;
    }

    private void refresh() {
        if (chatInfo == null || IMStore.getLoginUser() == null) {
            return;
        }
        messageLayout.setMessages(IMStore.getMessages(chatInfo.getId(), isGroup()));
        if (isAttachedToWindow()) {
            IMStore.markRead(chatInfo.getId(), isGroup());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IMStore.addListener(refresh);
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        IMStore.removeListener(refresh);
        if (GroupChatManagerKit.getInstance().current == this) {
            GroupChatManagerKit.getInstance().current = null;
        }
    }
}
