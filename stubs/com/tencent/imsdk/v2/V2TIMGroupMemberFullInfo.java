// Stand-in for the IM SDK's V2TIMGroupMemberFullInfo (a member of a group).
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberFullInfo {
    public static final int V2TIM_GROUP_MEMBER_ROLE_MEMBER = 200;
    /**
     * The SDK also has an admin role, 300, which this stub does not define.
     */
    public static final int V2TIM_GROUP_MEMBER_ROLE_OWNER = 400;

    private String userID;
    private String nameCard;
    String nickName;
    String faceUrl;
    int role = V2TIM_GROUP_MEMBER_ROLE_MEMBER;
    long joinTime;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getNameCard() {
        return nameCard;
    }

    public void setNameCard(String nameCard) {
        this.nameCard = nameCard;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getRole() {
        return role;
    }

    public long getJoinTime() {
        return joinTime;
    }

    V2TIMGroupMemberFullInfo copy() {
        V2TIMGroupMemberFullInfo c = new V2TIMGroupMemberFullInfo();
        c.userID = userID;
        c.nameCard = nameCard;
        c.nickName = nickName;
        c.faceUrl = faceUrl;
        c.role = role;
        c.joinTime = joinTime;
        return c;
    }
}
