/*
 * Holds the token that TranslationUtil.translation sends as its Authorization header.
 */
package com.tencent.qcloud.tim.uikit.utils;

public class UserInfoUtils {

    public static String token;
}
