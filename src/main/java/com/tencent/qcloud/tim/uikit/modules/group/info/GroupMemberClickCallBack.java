/*
 * Callback that receives the user ID of a clicked group member; it extends Serializable.
 */
package com.tencent.qcloud.tim.uikit.modules.group.info;

import java.io.Serializable;

public interface GroupMemberClickCallBack extends Serializable {

    public void memberClickCallBack(String userID);
}
