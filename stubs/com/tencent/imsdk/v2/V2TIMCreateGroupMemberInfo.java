// Stand-in for the IM SDK's V2TIMCreateGroupMemberInfo (an initial member given to createGroup).
package com.tencent.imsdk.v2;

public class V2TIMCreateGroupMemberInfo {
    private String userID;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
