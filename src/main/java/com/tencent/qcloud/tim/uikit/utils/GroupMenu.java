/*
 * Shows a popup menu for a group chat with two actions: one copies a share link for the group to
 * the clipboard and shows a notice dialog, and the other opens the group info screen. Both
 * constructors store the activity, anchor view and group, then build the action list once. Each
 * call to show() creates a fresh PopupWindow over that list. Tapping a row calls that action's
 * listener, which picks the action by its localized name and then dismisses the window. While the
 * menu is up the activity window is dimmed, and the dismiss listener restores it.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.TUIKitImpl;
import com.tencent.qcloud.tim.uikit.component.action.PopActionClickListener;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAdapter;
import com.tencent.qcloud.tim.uikit.component.dialog.TUIKitDialog;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfoActivity;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupMemberClickCallBack;

import java.util.ArrayList;
import java.util.List;

public class GroupMenu {

    public static final int MENU_TYPE_CONVERSATION = 2;
    public static final int MENU_TYPE_CONTACT = 1;

    private View mAttachView;
    private Activity mActivity;
    private PopupWindow mMenuWindow;
    private ListView mMenuList;
    private PopMenuAdapter mMenuAdapter;
    /**
     * Menu rows in display order; the adapter shows this same list, so a row position indexes it
     * directly.
     */
    private List<PopMenuAction> mActions = new ArrayList<>();
    private ClipboardManager cm;
    private ClipData mClipData;
    private GroupMemberClickCallBack clickCallBack;

    private GroupInfo mGroupInfo;

    public GroupMenu(Activity activity, View attachView, GroupInfo groupInfo) {
        mActivity = activity;
        mAttachView = attachView;
        mGroupInfo = groupInfo;
        initActions();
    }

    public GroupMenu(Activity activity, View attachView, GroupInfo groupInfo, GroupMemberClickCallBack callBack) {
        mActivity = activity;
        mAttachView = attachView;
        mGroupInfo = groupInfo;
        clickCallBack = callBack;
        initActions();
    }

    private void initActions() {
        // One listener serves both actions and tells them apart by comparing the action name with
        // the same string resources used to name them below, so renaming only one side breaks the
        // match.
        PopActionClickListener actionClickListener = new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                PopMenuAction action = (PopMenuAction) data;
                if (TextUtils.equals(action.getActionName(), mActivity.getResources().getString(R.string.group_invite_chat))) {
                    // With no group set, nothing is copied or opened, but the window is still
                    // dismissed below.
                    if(mGroupInfo != null){
                        // The clipboard gets the full share message from LinkUrlUtil, a localized
                        // prefix followed by the link.
                        String link = LinkUrlUtil.getInstance().getShareLink(mGroupInfo.getId());
                        cm = (ClipboardManager) TUIKitImpl.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        mClipData = ClipData.newPlainText("Label", link);
                        cm.setPrimaryClip(mClipData);

                        showDialog();
                    }
                }else if (TextUtils.equals(action.getActionName(), mActivity.getResources().getString(R.string.group_detail))) {
                    if(mGroupInfo != null){
                        Intent intent = new Intent(mActivity,GroupInfoActivity.class);
                        intent.putExtra("group_id", mGroupInfo.getId());
                        mActivity.startActivity(intent);
                    }
                }
                // Dismisses for every tapped action; mMenuWindow is set by then because rows only
                // exist after show().
                mMenuWindow.dismiss();
            }
        };

        List<PopMenuAction> contactActions = new ArrayList<>();
        PopMenuAction action = new PopMenuAction();

        action = new PopMenuAction();
        action.setActionName(mActivity.getResources().getString(R.string.group_invite_chat));
        action.setActionClickListener(actionClickListener);
        action.setIconResId(R.drawable.menu_chat_icon);
        contactActions.add(action);

        action = new PopMenuAction();
        action.setActionName(mActivity.getResources().getString(R.string.group_detail));
        action.setIconResId(R.drawable.group_icon);
        action.setActionClickListener(actionClickListener);
        contactActions.add(action);

        // Clearing first keeps the list at exactly two entries if this runs again.
        mActions.clear();
        mActions.addAll(contactActions);
    }

    /**
     * Reports false before the first show(), when no window exists yet.
     */
    public boolean isShowing() {
        if (mMenuWindow == null) {
            return false;
        } else {
            return mMenuWindow.isShowing();
        }
    }

    /**
     * Only valid after show(), which creates mMenuWindow.
     */
    public void hide() {
        mMenuWindow.dismiss();
    }

    public void show() {
        if (mActions == null || mActions.size() == 0) {
            return;
        }
        // A new window and adapter are built on every call, replacing the previous references.
        mMenuWindow = new PopupWindow(mActivity);
        mMenuAdapter = new PopMenuAdapter();
        mMenuAdapter.setDataSource(mActions);
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.conversation_pop_group_menu,
                null);
        mMenuWindow.setContentView(contentView);
        mMenuList = contentView.findViewById(R.id.conversation_pop_list);
        mMenuList.setAdapter(mMenuAdapter);
        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopMenuAction action = (PopMenuAction) mMenuAdapter.getItem(position);
                if (action != null && action.getActionClickListener() != null) {
                    // Hands the listener the action from mActions at the same position, which is
                    // the adapter's own data source.
                    action.getActionClickListener().onActionClick(position, mActions.get(position));
                }
            }
        });

        // 160 dp wide, anchored top-right, offset 15 dp from the right edge and 80 dp from the
        // top.
        mMenuWindow.setWidth(ScreenUtil.getPxByDp(160));
        mMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mMenuWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.top_pop));
        mMenuWindow.setFocusable(true);
        mMenuWindow.setTouchable(true);
        // Focus and outside touch let a tap outside the menu close it, which triggers the dismiss
        // listener.
        mMenuWindow.setOutsideTouchable(true);
        // Dims the activity to half opacity before showing; the dismiss listener sets it back to
        // 1.
        backgroundAlpha(0.5f);
        mMenuWindow.showAtLocation(mAttachView, Gravity.TOP | Gravity.RIGHT, ScreenUtil.getPxByDp(15), ScreenUtil.getPxByDp(80));
        mMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    private void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, from 0.0 fully transparent to 1.0
        // opaque, and asks the window to dim what lies behind it.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha;//0.0-1.0
        mActivity.getWindow().setAttributes(lp);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Returns the default text size, in pixels, of a new TextView built with this activity's
     * theme.
     */
    public float getTextSize() {
        TextView text = new TextView(mActivity);
        return text.getTextSize();
    }

    /**
     * Shown after the share link is copied; its only button just closes it.
     */
    public void showDialog() {
        final TUIKitDialog dialog = new TUIKitDialog(mActivity);
        dialog.builder()
                .setCancelable(false)
                .setCancelOutside(true)
                .setTitle(TUIKitImpl.getAppContext().getString(R.string.copy_dialog_1))
                .setDialogWidth(0.75f)
                .setPositiveButton(TUIKitImpl.getAppContext().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
