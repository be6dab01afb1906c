/*
 * Wraps QLog so each tag gets the "TUIKitDemo-" prefix before logging at the same level; for
 * example, tag "AddFriendUtil" is logged as "TUIKitDemo-AddFriendUtil".
 */
package com.lannevia.chat.utils;

import com.tencent.imsdk.log.QLog;

/**
 * 日志工具类，为标签加上统一前缀
 */
public class DemoLog extends QLog {
    private static final String PRE = "TUIKitDemo-";

    private static String mixTag(String tag) {
        return PRE + tag;
    }

    public static void v(String tag, String msg) {
        QLog.v(mixTag(tag), msg);
    }

    public static void d(String tag, String msg) {
        QLog.d(mixTag(tag), msg);
    }

    public static void i(String tag, String msg) {
        QLog.i(mixTag(tag), msg);
    }

    public static void w(String tag, String msg) {
        QLog.w(mixTag(tag), msg);
    }

    public static void e(String tag, String msg) {
        QLog.e(mixTag(tag), msg);
    }
}
