// Stand-in for the UI kit's ConversationInfo: one row of the conversation list (plus the app's signature field).
package com.tencent.qcloud.tim.uikit.modules.conversation.base;

import com.tencent.imsdk.v2.IMStore;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMMessage;

public class ConversationInfo {
    private final String id;
    private final boolean group;
    private final String title;
    private final String iconUrl;
    private final boolean top;
    private final int unRead;
    private final String lastMessage;
    private final String signature;

    public ConversationInfo(V2TIMConversation c) {
        group = c.getType() == V2TIMConversation.V2TIM_GROUP;
        id = group ? c.getGroupID() : c.getUserID();
        title = c.getShowName();
        iconUrl = c.getFaceUrl();
        top = c.isPinned();
        unRead = c.getUnreadCount();
        V2TIMMessage m = c.getLastMessage();
        lastMessage = m == null ? "" : m.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT ? m.getTextElem().getText() : "[custom message]";
        V2TIMGroupInfo g = group ? IMStore.getGroup(id) : null;
        signature = g == null ? "" : g.getIntroduction();
    }

    public String getId() {
        return id;
    }

    public boolean isGroup() {
        return group;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isTop() {
        return top;
    }

    public int getUnRead() {
        return unRead;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    /** For a group, its introduction (the app keeps the group's kind there); "" for one-to-one. */
    public String getSignature() {
        return signature;
    }
}
