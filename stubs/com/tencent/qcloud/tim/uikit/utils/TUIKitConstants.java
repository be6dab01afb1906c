// Stand-in for the UI kit's TUIKitConstants.
package com.tencent.qcloud.tim.uikit.utils;

public class TUIKitConstants {
    /** Version written into custom messages. */
    public static int version = 4;
}
