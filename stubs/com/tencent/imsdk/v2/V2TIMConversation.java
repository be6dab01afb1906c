// Stand-in for the IM SDK's V2TIMConversation (a one-to-one or group conversation of a user).
package com.tencent.imsdk.v2;

public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    final int type;
    final String targetID;
    boolean pinned;
    int unreadCount;
    long orderKey;
    V2TIMMessage lastMessage;
    String showName;
    String faceUrl;

    V2TIMConversation(int type, String targetID) {
        this.type = type;
        this.targetID = targetID;
    }

    static String idOf(int type, String targetID) {
        return (type == V2TIM_GROUP ? "group_" : "c2c_") + targetID;
    }

    public String getConversationID() {
        return idOf(type, targetID);
    }

    public int getType() {
        return type;
    }

    public String getUserID() {
        return type == V2TIM_C2C ? targetID : null;
    }

    public String getGroupID() {
        return type == V2TIM_GROUP ? targetID : null;
    }

    public boolean isPinned() {
        return pinned;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }

    /** Friend remark, nickname or id for one-to-one; group name or id for a group. */
    public String getShowName() {
        return showName;
    }

    /**
     * This stays null for a group conversation, since IMStore fills faceUrl only for one-to-one
     * ones; the SDK gives the group's face URL there.
     */
    public String getFaceUrl() {
        return faceUrl;
    }

    V2TIMConversation copy() {
        V2TIMConversation c = new V2TIMConversation(type, targetID);
        c.pinned = pinned;
        c.unreadCount = unreadCount;
        c.orderKey = orderKey;
        c.lastMessage = lastMessage;
        return c;
    }
}
