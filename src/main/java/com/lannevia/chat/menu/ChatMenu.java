/*
 * Popup menu with two actions over a chat. One opens StartGroupChatActivity with the chat's ID;
 * the other opens FriendProfileActivity with the whole ChatInfo. The constructor builds the action
 * list once. show creates a new PopupWindow and adapter, dims the activity window, and restores
 * full opacity when the window is dismissed. A tap on a list item reaches the action's listener,
 * which matches the action by its localized name, starts the screen and dismisses the window.
 */
package com.lannevia.chat.menu;

import android.app.Activity;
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

import com.lannevia.chat.DemoApplication;
import com.lannevia.chat.R;
import com.lannevia.chat.contact.FriendProfileActivity;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.component.action.PopActionClickListener;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAdapter;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatMenu {

    public static final int MENU_TYPE_CONTACT = 1;
    public static final int MENU_TYPE_CONVERSATION = 2;

    /**
     * Filled once by initActions; the item click indexes it by list position.
     */
    private List<PopMenuAction> mActions = new ArrayList<>();

    private PopupWindow mMenuWindow;
    private PopMenuAdapter mMenuAdapter;
    private ListView mMenuList;
    private Activity mActivity;
    private View mAttachView;
    private ChatInfo mChatInfo;

    /**
     * Both actions read mChatInfo, so it must be non-null before an item is tapped.
     */
    public ChatMenu(Activity activity, View v, ChatInfo content) {
        mActivity = activity;
        mAttachView = v;
        mChatInfo = content;
        initActions();
    }


    private void initActions() {
        PopActionClickListener popActionClickListener = new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                PopMenuAction action = (PopMenuAction) data;
                // Actions are told apart by comparing their display name to string resources, so
                // two actions with the same text would both take the first branch.
                if (TextUtils.equals(action.getActionName(), mActivity.getResources().getString(R.string.create_chat_room))) {
                    Intent intent = new Intent(DemoApplication.instance(), StartGroupChatActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The chat's ID goes in as "userId" and the group conversation type as "type".
                    intent.putExtra("userId", mChatInfo.getId());
                    intent.putExtra("type", V2TIMConversation.V2TIM_GROUP);
                    mActivity.startActivity(intent);
                } else if(TextUtils.equals(action.getActionName(), mActivity.getResources().getString(R.string.profile_detail))){
                    Intent intent = new Intent(DemoApplication.instance(), FriendProfileActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("content",mChatInfo);
                    DemoApplication.instance().startActivity(intent);
                }
                // Dismiss runs after either branch, and the dismiss listener set in show restores
                // the window alpha.
                mMenuWindow.dismiss();
            }
        };

        // The order here is the menu order: create chat room first, profile detail second.
        List<PopMenuAction> actions = new ArrayList<>();
        PopMenuAction add = new PopMenuAction();
        add = new PopMenuAction();
        add.setActionName(mActivity.getResources().getString(R.string.create_chat_room));
        add.setActionClickListener(popActionClickListener);
        add.setIconResId(R.drawable.group_icon);
        actions.add(add);

        add = new PopMenuAction();
        add.setActionName(mActivity.getResources().getString(R.string.profile_detail));
        add.setIconResId(R.drawable.create_c2c);
        add.setActionClickListener(popActionClickListener);
        actions.add(add);

        // clear then addAll keeps the same list object, so an adapter already holding mActions
        // sees the new content.
        mActions.clear();
        mActions.addAll(actions);
    }

    /**
     * Returns false before the first show, since the window is created only there.
     */
    public boolean isShowing() {
        if (mMenuWindow == null) {
            return false;
        }
        return  mMenuWindow.isShowing();
    }

    /**
     * Call only after show has created the window.
     */
    public void hide() {
        mMenuWindow.dismiss();
    }

    public void show() {
        // No window is created when there are no actions.
        if(mActions == null || mActions.size() == 0){
            return;
        }
        // Each call builds a new window and adapter, replacing those from the last call.
        mMenuWindow = new PopupWindow(mActivity);
        mMenuAdapter = new PopMenuAdapter();
        mMenuAdapter.setDataSource(mActions);
        View layout = LayoutInflater.from(mActivity).inflate(R.layout.conversation_pop_group_menu, null);
        mMenuWindow.setContentView(layout);
        mMenuList = layout.findViewById(R.id.conversation_pop_list);
        mMenuList.setAdapter(mMenuAdapter);
        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                PopMenuAction action = (PopMenuAction) mMenuAdapter.getItem(i);
                if (action != null && action.getActionClickListener() != null) {
                    // Hands over the action at the same index in mActions, which is the list the
                    // adapter was given.
                    action.getActionClickListener().onActionClick(i, mActions.get(i));
                }

            }
        });
        // The width is fixed at 160 dp; the height wraps the list.
        mMenuWindow.setWidth(ScreenUtil.getPxByDp(160));
        mMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mMenuWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.top_pop));
        // Focusable together with outside-touchable lets a tap outside the menu, or the back key,
        // dismiss it.
        mMenuWindow.setFocusable(true);
        mMenuWindow.setTouchable(true);
        mMenuWindow.setOutsideTouchable(true);
        // The window is dimmed before the menu shows; the dismiss listener below sets alpha back
        // to 1.
        backgroundAlpha(0.5f);//设置屏幕透明度
        // Placed at the top right of mAttachView's window, 15 dp in from the right edge and 80 dp
        // down from the top.
        mMenuWindow.showAtLocation(mAttachView, Gravity.TOP | Gravity.RIGHT, ScreenUtil.getPxByDp(15), ScreenUtil.getPxByDp(80));
        //popupwindow消失时恢复透明度
        mMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }


    /**
     * 设置添加屏幕的背景透明度
     */
    private void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of the whole activity window, e.g. 0.5 for half opacity while the menu is
        // open, and 1 to restore it.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mActivity.getWindow().setAttributes(lp);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }


    /**
     * Returns the default text size, in pixels, of a new TextView created with this activity as
     * its context.
     */
    public float getTextSize() {
        TextView textView = new TextView(mActivity);
        return textView.getTextSize();
    }
}
