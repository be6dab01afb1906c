/*
 * Builds the contact list view once in onCreateView and refills it from the SDK's friend list on
 * every onResume, so friends or remarks changed on another screen show up on return. mFriends and
 * the adapter are kept in step: row 0 is the fixed groups row, and friend i sits at row i + 1. A
 * tap resolves back through that offset to a user id and opens a one-to-one ChatActivity.
 */
package com.lannevia.chat.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.lannevia.chat.R;
import com.lannevia.chat.chat.ChatActivity;
import com.lannevia.chat.contact.group.GroupListNewActivity;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.base.BaseFragment;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The address book: a "groups" row that opens the group list, then the user's friends by remark,
 * nickname or id. Tapping a friend opens the chat with them.
 */
public class ContactFragment extends BaseFragment {
    /**
     * Matches the adapter's rows minus the groups row. Both lists are cleared and refilled
     * together in onSuccess.
     */
    private final List<V2TIMFriendInfo> mFriends = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_list, container, false);
        TitleBarLayout titleBar = view.findViewById(R.id.contact_titlebar);
        titleBar.setTitle(getString(R.string.address_book_title), ITitleBarLayout.POSITION.MIDDLE);
        titleBar.setOnLeftClickListener(v -> getActivity().finish());
        titleBar.getRightGroup().setVisibility(View.GONE);
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        ListView list = view.findViewById(R.id.contact_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, item, position, id) -> {
            // Row 0 is the groups entry added first in onSuccess. Before the first successful load
            // the list is empty, so no row can be tapped.
            if (position == 0) {
                startActivity(new Intent(getActivity(), GroupListNewActivity.class));
                return;
            }
            ChatInfo chatInfo = new ChatInfo();
            chatInfo.setType(V2TIMConversation.V2TIM_C2C);
            // Undoes the one-row offset: a tap on row 3 picks mFriends.get(2), the third friend.
            chatInfo.setId(mFriends.get(position - 1).getUserID());
            chatInfo.setChatName(mAdapter.getItem(position));
            startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("chatInfo", chatInfo));
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        V2TIMManager.getFriendshipManager().getFriendList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfo> friends) {
                // Clearing both lists first keeps repeated resumes from duplicating rows.
                mFriends.clear();
                mFriends.addAll(friends);
                mAdapter.clear();
                mAdapter.add(getString(R.string.group));
                for (V2TIMFriendInfo friend : friends) {
                    mAdapter.add(displayName(friend));
                }
            }

            // Failures are ignored, and the list keeps what the last successful load put in it.
            @Override
            public void onError(int code, String desc) {
            }
        });
    }

    /**
     * Takes the remark, then the nickname, then the user id, skipping empty ones. For example, no
     * remark and nickname "Ann" gives "Ann". FriendProfileActivity uses the same rule.
     */
    static String displayName(V2TIMFriendInfo friend) {
        if (!TextUtils.isEmpty(friend.getFriendRemark())) {
            return friend.getFriendRemark();
        }
        String nick = friend.getUserProfile().getNickName();
        return TextUtils.isEmpty(nick) ? friend.getUserID() : nick;
    }
}
