/*
 * Fills the header once, when it is built. The id line is set at once from the IM login user,
 * while the nickname and avatar come later from an asynchronous profile query for that one user.
 */
package com.lannevia.chat.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevia.chat.R;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import java.util.Collections;
import java.util.List;

/**
 * The profile tab's header: the logged-in user's avatar, nickname and id.
 */
public class ProfileLayout extends LinearLayout {

    public ProfileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_profile_header, this);
        // The login user is read once here, so the header shows whoever was signed in when the
        // view was inflated.
        String self = V2TIMManager.getInstance().getLoginUser();
        ((TextView) findViewById(R.id.profile_id)).setText(String.format(context.getString(R.string.profile_user_id), self));
        // The query asks for a single user, so the callback reads index 0 of the result.
        V2TIMManager.getInstance().getUsersInfo(Collections.singletonList(self), new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> users) {
                ((TextView) findViewById(R.id.profile_name)).setText(users.get(0).getNickName());
                GlideEngine.loadImage(findViewById(R.id.profile_icon), users.get(0).getFaceUrl());
            }

            // On failure nothing is changed: the id stays, and the name and avatar keep the
            // layout's defaults.
            @Override
            public void onError(int code, String desc) {
            }
        });
    }
}
