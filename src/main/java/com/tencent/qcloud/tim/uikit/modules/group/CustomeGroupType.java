/*
 * Holds fixed string codes for custom group types as public constants.
 */
package com.tencent.qcloud.tim.uikit.modules.group;

public class CustomeGroupType {

    public static final String FACE_TO_FACE_INTERPRETER = "1001";
    public static final String SUPER_PROFILE = "1002";//工单群
    public static final String QR_AS_SERVICE = "1003";//扫码群
}
