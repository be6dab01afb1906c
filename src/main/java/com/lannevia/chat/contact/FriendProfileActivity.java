/*
 * Shows the user id at once from the intent, then asks the friendship manager for that one user's
 * friend info. When the info arrives it fills in the name and avatar. The name follows
 * ContactFragment.displayName, so it matches the contact list.
 */
package com.lannevia.chat.contact;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lannevia.chat.R;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import java.util.Collections;
import java.util.List;

/**
 * Shows the avatar, name (remark, else nickname) and id of the user whose chat is given as extra
 * "content" (a ChatInfo).
 */
public class FriendProfileActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_profile);
        TitleBarLayout titleBar = findViewById(R.id.friend_titlebar);
        titleBar.setTitle(getString(R.string.profile_detail), ITitleBarLayout.POSITION.MIDDLE);
        titleBar.setOnLeftClickListener(v -> finish());
        titleBar.getRightGroup().setVisibility(View.GONE);
        // The extra must be present and must be a ChatInfo; only its id is used.
        String userId = ((ChatInfo) getIntent().getSerializableExtra("content")).getId();
        ((TextView) findViewById(R.id.profile_id)).setText(String.format(getString(R.string.profile_user_id), userId));
        V2TIMManager.getFriendshipManager().getFriendsInfo(Collections.singletonList(userId), new V2TIMValueCallback<List<V2TIMFriendInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfoResult> results) {
                // An empty result leaves the name and avatar as the layout has them.
                if (results.isEmpty()) {
                    return;
                }
                // Only one id was asked for, so the first result is the one wanted.
                V2TIMFriendInfo friend = results.get(0).getFriendInfo();
                ((TextView) findViewById(R.id.profile_name)).setText(ContactFragment.displayName(friend));
                // Loads the avatar from the profile's face URL into the icon view through Glide.
                GlideEngine.loadImage(findViewById(R.id.profile_icon), friend.getUserProfile().getFaceUrl());
            }

            // Errors are ignored, and the screen keeps showing just the id.
            @Override
            public void onError(int code, String desc) {
            }
        });
    }
}
