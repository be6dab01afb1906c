/*
 * Holds identifiers for a crash-reporting service and for several push-notification providers:
 * string app ids and keys, one app secret, and a long buzid for each provider. Every field is
 * public static final, so it is read without creating an instance.
 */
package com.lannevia.chat.utils;

/**
 * Each field is a compile-time constant, so Java inlines its value into the classes that use it.
 * Changing one means recompiling those classes, not only this one.
 */
public class PrivateConstants {
    /**
     * Bugly AppId
     */
    public static final String BUGLY_APPID = "";

    /**
     * 华为推送平台申请到的AppId
     */
    public static final String HW_PUSH_APPID = "";

    /**
     * 华为推送的buzid
     */
    public static final long HW_PUSH_BUZID = 0;

    /**
     * 小米推送的AppId
     */
    public static final String XM_PUSH_APPID = "";

    /**
     * 小米推送的AppKey
     */
    public static final String XM_PUSH_APPKEY = "";

    /**
     * 小米推送的buzid
     */
    public static final long XM_PUSH_BUZID = 0;

    /**
     * 魅族推送的AppId
     */
    public static final String MZ_PUSH_APPID = "";

    /**
     * 魅族推送的AppKey
     */
    public static final String MZ_PUSH_APPKEY = "";

    /**
     * 魅族推送的buzid
     */
    public static final long MZ_PUSH_BUZID = 0;

    /**
     * vivo推送的AppId
     */
    public static final String VIVO_PUSH_APPID = "";

    /**
     * vivo推送的AppKey
     */
    public static final String VIVO_PUSH_APPKEY = "";

    /**
     * vivo推送的buzid
     */
    public static final long VIVO_PUSH_BUZID = 0;

    /**
     * OPPO推送的AppId
     */
    public static final String OPPO_PUSH_APPID = "";

    /**
     * OPPO推送的AppKey
     */
    public static final String OPPO_PUSH_APPKEY = "";

    /**
     * OPPO推送的AppSecret
     */
    public static final String OPPO_PUSH_APPSECRET = "";

    /**
     * OPPO推送的buzid
     */
    public static final long OPPO_PUSH_BUZID = 0;

    /**
     * google FCM推送的buzid
     */
    public static final long GOOGLE_FCM_PUSH_BUZID = 0;

}
