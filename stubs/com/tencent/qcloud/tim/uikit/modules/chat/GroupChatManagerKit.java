// Stand-in for the UI kit's GroupChatManagerKit: creates group chats in the IM store and closes a group chat that ended.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.app.Activity;

import com.tencent.imsdk.v2.V2TIMCreateGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupChatManagerKit {
    private static final GroupChatManagerKit INSTANCE = new GroupChatManagerKit();
    /** the group chat on screen, if any */
    ChatLayout current;

    public static GroupChatManagerKit getInstance() {
        return INSTANCE;
    }

    /** The group of the chat on screen was left or dismissed: close that chat. */
    public void onGroupForceExit() {
        if (current != null && current.getContext() instanceof Activity) {
            ((Activity) current.getContext()).finish();
        }
        current = null;
    }

    /** The notice becomes the introduction and the join type the add option; the login user is owner. */
    public static void createGroupChat(final GroupInfo groupInfo, final IUIKitCallBack callback) {
        V2TIMGroupInfo info = new V2TIMGroupInfo();
        info.setGroupName(groupInfo.getGroupName());
        info.setGroupType(groupInfo.getGroupType());
        info.setIntroduction(groupInfo.getNotice());
        info.setGroupAddOpt(groupInfo.getJoinType());
        List<V2TIMCreateGroupMemberInfo> members = new ArrayList<>();
        if (groupInfo.getMemberDetails() != null) {
            for (GroupMemberInfo m : groupInfo.getMemberDetails()) {
                V2TIMCreateGroupMemberInfo c = new V2TIMCreateGroupMemberInfo();
                c.setUserID(m.getAccount());
                members.add(c);
            }
        }
        V2TIMManager.getGroupManager().createGroup(info, members, new V2TIMValueCallback<String>() {
            @Override
            public void onSuccess(String id) {
                groupInfo.setId(id);
                callback.onSuccess(id);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError("GroupChatManagerKit", code, desc);
            }
        });
    }
}
