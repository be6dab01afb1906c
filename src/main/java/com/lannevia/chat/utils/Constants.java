/*
 * Shared string constants. Other code matches on each value as a fixed key text, so changing a
 * value changes the key every user of that constant sees.
 */
package com.lannevia.chat.utils;

public class Constants {
    // 判断登录
    public static final String AUTO_LOGIN = "auto_login";
    public static final String LOGOUT = "logout";
    public static final String WEB_OPEN = "webOpen";
    // 账号
    public static final String ACCOUNT = "account";
    // 密码
    public static final String PWD = "password";
    // 头像url
    public static final String ICON_URL = "icon_url";
    //来源
    public static final String FROM = "from";

    public static final String USERINFO = "userInfo";
    public static final String CHAT_INFO = "chatInfo";
    public static final String ROOM = "room";
}
