/*
 * Builds its six popup rows once from ITEMS in the constructor. Each show inflates a fresh list in
 * a new PopupWindow anchored near the top-right corner. A tap hides the window and dispatches on
 * the row's position, so the order of ITEMS and the cases of onItemClick must stay in step. The
 * two add rows go through askId, which collects an id or link and passes it to AddMoreActivity.
 * The last row calls back into the conversation fragment.
 */
package com.lannevia.chat.menu;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lannevia.chat.R;
import com.lannevia.chat.contact.group.GroupListNewActivity;
import com.lannevia.chat.conversation.ConversationFragment;
import com.lannevia.chat.facetoface.FaceToFace;
import com.lannevia.chat.invite.InviteChat;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAdapter;
import com.tencent.qcloud.tim.uikit.component.dialog.TUIKitInPutDialog;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list's top-right menu: add a friend or join a group by id or link, the group
 * list, face to face, host a chat, and create a group (through the conversation fragment).
 */
public class Menu {
    /**
     * Each entry is {string resource, drawable resource}, and its index is the position
     * onItemClick switches on.
     */
    private static final int[][] ITEMS = {
            {R.string.add_friend, R.drawable.create_c2c},
            {R.string.add_group, R.drawable.group_icon},
            {R.string.group, R.drawable.group_common_list_icon},
            {R.string.face_to_face, R.drawable.qr_icon},
            {R.string.host_a_chat, R.drawable.menu_chat_icon},
            {R.string.create_chat_room, R.drawable.add_icon_new}};

    private final Activity mActivity;
    private final View mAttachView;
    private final ConversationFragment mFragment;
    private final List<PopMenuAction> mActions = new ArrayList<>();
    /**
     * Null until the first show, and replaced on each later show.
     */
    private PopupWindow mMenuWindow;

    /**
     * menuType is the kind of list the menu belongs to (2: conversations), the only kind there is.
     */
    public Menu(Activity activity, TitleBarLayout attachView, int menuType, ConversationFragment fragment) {
        mActivity = activity;
        mAttachView = attachView;
        mFragment = fragment;
        for (int[] item : ITEMS) {
            PopMenuAction action = new PopMenuAction();
            action.setActionName(activity.getString(item[0]));
            action.setIconResId(item[1]);
            mActions.add(action);
        }
    }

    /**
     * Before any show the null check makes this false, and hide does nothing.
     */
    public boolean isShowing() {
        return mMenuWindow != null && mMenuWindow.isShowing();
    }

    public void hide() {
        if (mMenuWindow != null) {
            mMenuWindow.dismiss();
        }
    }

    public void show() {
        View layout = LayoutInflater.from(mActivity).inflate(R.layout.conversation_pop_group_menu, null);
        ListView list = layout.findViewById(R.id.conversation_pop_list);
        PopMenuAdapter adapter = new PopMenuAdapter();
        adapter.setDataSource(mActions);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Hiding first means the popup is gone before the next screen or dialog appears.
            hide();
            onItemClick(position);
        });
        // 160dp wide and as tall as its rows; the last argument makes the window focusable.
        mMenuWindow = new PopupWindow(layout, ScreenUtil.getPxByDp(160), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mMenuWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.top_pop));
        // Placed from the top-right corner of the window holding the title bar, 15dp in from the
        // right edge and 80dp down.
        mMenuWindow.showAtLocation(mAttachView, Gravity.TOP | Gravity.RIGHT, ScreenUtil.getPxByDp(15), ScreenUtil.getPxByDp(80));
    }

    private void onItemClick(int position) {
        switch (position) {
            case 0:
            case 1:
                // Rows 0 and 1 share the dialog; only row 1 asks for a group.
                askId(position == 1);
                break;
            case 2:
                mActivity.startActivity(new Intent(mActivity, GroupListNewActivity.class));
                break;
            case 3:
                mActivity.startActivity(new Intent(mActivity, FaceToFace.class));
                break;
            case 4:
                mActivity.startActivity(new Intent(mActivity, InviteChat.class));
                break;
            // Row 5, create chat room, lands here, as would any row appended to ITEMS.
            default:
                mFragment.menuCallBack();
        }
    }

    /**
     * Asks for the user's or group's id (or a link ending in it) and shows it in AddMoreActivity.
     */
    private void askId(final boolean isGroup) {
        final TUIKitInPutDialog dialog = new TUIKitInPutDialog(mActivity);
        dialog.builder()
                .setTitle(mActivity.getString(isGroup ? R.string.add_group : R.string.add_friend))
                .setPositiveButton(mActivity.getString(R.string.ok), v -> {
                    String id = dialog.getRemarkText().getText().toString().trim();
                    // Blank or whitespace-only input leaves the dialog open and starts nothing.
                    if (!id.isEmpty()) {
                        dialog.dismiss();
                        // The text goes on untouched as "result", so AddMoreActivity receives
                        // either a bare id or a whole link.
                        mActivity.startActivity(new Intent(mActivity, AddMoreActivity.class)
                                .putExtra("isGroup", isGroup).putExtra("result", id));
                    }
                })
                .setNegativeButton(mActivity.getString(R.string.cancel), v -> dialog.dismiss())
                .show();
    }
}
