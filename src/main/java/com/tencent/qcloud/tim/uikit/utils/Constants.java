/*
 * Gathers string constants that name shared keys across the kit, such as chat, login, room and
 * user info entries; each value is a fixed literal label.
 */
package com.tencent.qcloud.tim.uikit.utils;

public class Constants {
    public static final String CHAT_INFO = "chatInfo";
    public static final String FROM = "from";
    public static final String ACCOUNT = "account";
    public static final String PWD = "password";
    public static final String AUTO_LOGIN = "auto_login";
    public static final String LOGOUT = "logout";
    public static final String WEB_OPEN = "webOpen";
    public static final String ICON_URL = "icon_url";
    public static final String ROOM = "room";
    public static final String USERINFO = "userInfo";

}
