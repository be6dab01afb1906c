package com.tencent.qcloud.tim.uikit;

/**
 * The kit's view of the signed-in session: the same persisted store as the app's
 * com.lannevia.chat.login.UserInfo (which the login screens write), so a token refreshed here
 * is the one the app sends.
 */
public class UserInfo extends com.lannevia.chat.login.UserInfo {
    private static UserInfo sUserInfo;

    public static UserInfo getInstance() {
        if (sUserInfo == null) {
            sUserInfo = new UserInfo();
        }
        return sUserInfo;
    }
}
