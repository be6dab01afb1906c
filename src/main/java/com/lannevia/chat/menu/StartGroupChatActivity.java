/*
 * Does its whole job from onCreate. It builds a two-member GroupInfo from the signed-in user and
 * the extra "userId", then asks GroupChatManagerKit to create the group. On success it opens
 * ChatActivity with a group ChatInfo for the new id. It finishes in both callbacks, so it leaves
 * no screen behind once creation completes.
 */
package com.lannevia.chat.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lannevia.chat.R;
import com.lannevia.chat.chat.ChatActivity;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.GroupChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a group of the current user and the user given as extra "userId", of the type at index
 * extra "type" of R.array.group_type, then opens its chat. It has no screen of its own.
 */
public class StartGroupChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The current SDK login user, so the caller must already be signed in.
        String self = V2TIMManager.getInstance().getLoginUser();
        String userId = getIntent().getStringExtra("userId");
        List<GroupMemberInfo> members = new ArrayList<>();
        for (String id : new String[]{self, userId}) {
            GroupMemberInfo member = new GroupMemberInfo();
            member.setAccount(id);
            members.add(member);
        }
        final GroupInfo groupInfo = new GroupInfo();
        // Both names join the two ids with "、"; for example, ids a1 and b2 give "a1、b2".
        groupInfo.setChatName(self + "、" + userId);
        groupInfo.setGroupName(self + "、" + userId);
        groupInfo.setMemberDetails(members);
        // The extra is an index into R.array.group_type and defaults to the value of V2TIM_GROUP.
        // It must fall within that array.
        groupInfo.setGroupType(getResources().getStringArray(R.array.group_type)[getIntent().getIntExtra("type", V2TIMConversation.V2TIM_GROUP)]);
        groupInfo.setJoinType(2);
        GroupChatManagerKit.createGroupChat(groupInfo, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object groupId) {
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setType(V2TIMConversation.V2TIM_GROUP);
                // The callback's data is the new group's id, turned into a String.
                chatInfo.setId(groupId.toString());
                chatInfo.setChatName(groupInfo.getGroupName());
                startActivity(new Intent(StartGroupChatActivity.this, ChatActivity.class).putExtra("chatInfo", chatInfo));
                finish();
            }

            @Override
            public void onError(String module, int code, String desc) {
                // Shows the SDK's error code and description before finishing.
                ToastUtil.toastLongMessage("createGroupChat fail:" + code + "=" + desc);
                finish();
            }
        });
    }
}
