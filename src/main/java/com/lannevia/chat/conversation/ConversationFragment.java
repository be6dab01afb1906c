/*
 * Shows the signed-in user's conversation list and handles what the user can do from it. A tap
 * opens the chat screen. A long press opens a popup with pin/unpin and delete actions. Deleting a
 * group conversation first fetches the group, then offers to disband it (if the user owns it) or
 * to quit it. On every resume the fragment asks the server for translation languages through
 * OkHttp. The background callback passes the result to mHandler, which stores a matching language
 * or reacts to relogin and logout states. The title bar toggles a Menu, and guide overlays can
 * chain into a share-link dialog that copies an owned group's link.
 */
package com.lannevia.chat.conversation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.binioter.guideview.Guide;
import com.binioter.guideview.GuideBuilder;
import com.lannevia.chat.BaseActivity;
import com.lannevia.chat.DemoApplication;
import com.lannevia.chat.R;
import com.lannevia.chat.chat.ChatActivity;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.logout.Logout;
import com.lannevia.chat.main.MainActivity;
import com.lannevia.chat.menu.Menu;
import com.lannevia.chat.relogin.TouristLogin;
import com.lannevia.chat.utils.HttpRequest;
import com.lannevia.chat.utils.LanguageCodeUitls;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.lannevia.chat.view.SimpleComponent;
import com.lannevia.chat.view.SimpleComponentLongPress;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.BaseFragment;
import com.tencent.qcloud.tim.uikit.component.action.PopActionClickListener;
import com.tencent.qcloud.tim.uikit.component.action.PopDialogAdapter;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.tencent.qcloud.tim.uikit.component.dialog.TUIKitDialog;
import com.tencent.qcloud.tim.uikit.component.dialog.TUIKitShareLinkDialog;
import com.tencent.qcloud.tim.uikit.modules.chat.GroupChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.relogin.ReLogin;
import com.tencent.qcloud.tim.uikit.utils.LinkUrlUtil;
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ConversationFragment extends BaseFragment  implements SimpleComponent.SimpleComponentCallBack,
        ReLogin.ReLoginCallBack, SimpleComponentLongPress.SimpleComponentCallBack  {

    /**
     * Passed to ReLogin.reLogin as the request code when the translation request returns state
     * "4001".
     */
    private static final int TRANSLATE_LANGUAGE = 101;
    /**
     * Hosting activity, assigned in onCreateView. Toasts, dialogs, the permission check and the
     * Activity cast in mHandler all rely on it being set before any callback fires.
     */
    private Context mContext;
    private ConversationLayout mConversationLayout;
    private ClipboardManager clipboardManager;
    private ClipData mClipData;
    private ListView mConversationPopList;
    private View mBaseView;
    /**
     * View that both guide overlays highlight as their target.
     */
    private View displayView;
    /**
     * Shared action list rebuilt by initPopMenuAction. Its order is the popup's row order (0
     * pin/unpin, 1 delete), because the popup click looks up the action by row index in this same
     * list.
     */
    private List<PopMenuAction> mConversationPopActions = new ArrayList<>();
    private PopDialogAdapter mConversationPopAdapter;
    private ConversationInfo mConversationInfo;
    /**
     * Replaced on every long press. The item-click handler and the delayed dismiss both read this
     * field, so they act on whichever popup was created last.
     */
    private PopupWindow mConversationPopWindow;
    private Menu mMenu;
    /**
     * Most recently created guide, kept so GuidCallBack can dismiss it.
     */
    private Guide guide;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        mBaseView = inflater.inflate(R.layout.conversation_fragment, container, false);
        // Set before initView so that listeners and dialogs created there already have a context.
        mContext = getActivity();
        initView();
        return mBaseView;
    }

    private void initView() {
        mConversationLayout = mBaseView.findViewById(R.id.conversation_layout);
        // The Menu is bound to the title bar and receives this fragment as its callback holder;
        // menuCallBack forwards its events to MainActivity.
        mMenu = new Menu(getActivity(), mConversationLayout.getTitleBar(), 2, this);
        // 会话列表面板的默认UI和交互初始化
        mConversationLayout.initDefault();

        // 设置点击事件
        mConversationLayout.getConversationList().setOnItemClickListener(new ConversationListLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ConversationInfo messageInfo) {
                // Row taps go straight to the chat screen for that conversation.
                startChatActivity(messageInfo);
            }
        });
        //消息列表长按回调
        mConversationLayout.getConversationList().setOnItemLongClickListener(new ConversationListLayout.OnItemLongClickListener() {

            @Override
            public void OnItemLongClick(View view, int position, ConversationInfo messageInfo) {
                // Long press hands the row view to startPopShow, which anchors the popup at that
                // row.
                startPopShow(view,position,messageInfo);
            }
        });


        initTitleAction();
        initPopMenuAction();
    }

    private void initTitleAction() {
        // Caches the right title icon in the imageView field.
        imageView = mConversationLayout.getTitleBar().getRightIcon();
        // Records the first-open flag as true every time the view is built, independent of any
        // guide being shown.
        ShareprefencesUtils.getInstance().saveSystemFirstOpen(true);

        mConversationLayout.getTitleBar().setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right icon toggles the menu: a second tap hides a menu that is already
                // showing.
                if(mMenu.isShowing()){
                    mMenu.hide();
                }else{
                    mMenu.show();
                }
            }
        });
    }

    /**
     * Builds a dimmed overlay (alpha 150) around displayView, with rounded corners of 20 and
     * padding of 10. When it is shown, it records the first-open flag. Dismissing it, including
     * through GuidCallBack, opens the share-link dialog next.
     */
    private void showGuideView(){
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(displayView)
                .setAlpha(150)
                .setHighTargetCorner(20)
                .setHighTargetPadding(10);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

                ShareprefencesUtils.getInstance().saveSystemFirstOpen(true);
            }
            @Override
            public void onDismiss() {
                showShareLinkDialog();

            }
        });
        builder.addComponent(new SimpleComponent(this));
        guide = builder.createGuide();
        guide.show(getActivity());
    }

    /**
     * Same overlay layout as showGuideView, but it records the long-press flag that showDeleteTips
     * reads. Dismissing it triggers nothing further.
     */
    private void showGuideViewLongPress(){
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(displayView)
                .setAlpha(150)
                .setHighTargetCorner(20)
                .setHighTargetPadding(10);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

                ShareprefencesUtils.getInstance().saveSystemFirstOpenLongPress(true);
            }
            @Override
            public void onDismiss() {

            }
        });
        builder.addComponent(new SimpleComponentLongPress(this));
        guide = builder.createGuide();
        guide.show(getActivity());
    }



    /**
     * Builds the two long-press actions in a fixed order. Pin calls setConversationTop with the
     * list position. Delete removes a one-to-one conversation at once. For a group, delete removes
     * nothing yet and instead loads the group info so the user can confirm disbanding or quitting.
     * The list is cleared before refilling, so repeated calls do not duplicate rows.
     */
    private void initPopMenuAction() {
        List<PopMenuAction> conversationTopPopActionList = new ArrayList<>();
        PopMenuAction action = new PopMenuAction();
        action.setActionName(getResources().getString(R.string.chat_top));
        action.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                // The row position and the ConversationInfo come from showItemPopMenu, not from
                // the popup's own row index.
                mConversationLayout.setConversationTop(position, (ConversationInfo) data);
            }
        });
        conversationTopPopActionList.add(action);

        action = new PopMenuAction();

        action.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                ConversationInfo conversationInfo = (ConversationInfo) data;

                if(conversationInfo.isGroup()){
                    loadGroupPublicInfo(conversationInfo.getId());

                }else{
                    mConversationLayout.deleteConversation(position, conversationInfo);
                }
            }
        });
        action.setActionName(getResources().getString(R.string.chat_delete));
        conversationTopPopActionList.add(action);

        mConversationPopActions.clear();
        mConversationPopActions.addAll(conversationTopPopActionList);
    }


    /**
     * Returns early when no actions exist. Otherwise it inflates a fresh popup list, relabels the
     * pin action to match the conversation, shows it at (x, y) over mBaseView and schedules an
     * automatic dismiss.
     */
    private void showItemPopMenu(final int position, ConversationInfo messageInfo, float x, float y) {
        if(mConversationPopActions == null || mConversationPopActions.size()==0){
            return;
        }
        View itemPop = LayoutInflater.from(getActivity()).inflate(R.layout.pop_menu_layout, null);
        mConversationPopList = itemPop.findViewById(R.id.pop_menu_list);
        mConversationPopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // pos is the popup row and picks the action. position is the conversation's index
                // in the list and is passed through to the action.
                PopMenuAction action = mConversationPopActions.get(pos);
                if (action.getActionClickListener() != null) {
                    action.getActionClickListener().onActionClick(position, messageInfo);
                }
                mConversationPopWindow.dismiss();
            }
        });
        // Labels persist in the shared action list between long presses, so the label must be
        // flipped in both directions. For example, pressing a pinned row turns the pin label into
        // the unpin text, and a later press on an unpinned row turns it back. Matching is done
        // against localized strings, so both comparisons use the same resources.
        for (int i = 0; i < mConversationPopActions.size(); i++) {
            PopMenuAction action = mConversationPopActions.get(i);
            if (messageInfo.isTop()) {
                if (action.getActionName().equals(getResources().getString(R.string.chat_top))) {
                    action.setActionName(getResources().getString(R.string.quit_chat_top));
                }
            } else {
                if (action.getActionName().equals(getResources().getString(R.string.quit_chat_top))) {
                    action.setActionName(getResources().getString(R.string.chat_top));
                }
            }
        }
        mConversationPopAdapter = new PopDialogAdapter();
        mConversationPopList.setAdapter(mConversationPopAdapter);
        mConversationPopAdapter.setDataSource(mConversationPopActions);
        // Fractional coordinates are truncated to whole pixels here.
        mConversationPopWindow = PopWindowUtil.popupWindow(itemPop, mBaseView, (int) x, (int) y);
        // Closes the popup after 10 * 1000 = 10000 ms if the user has not picked an action.
        mBaseView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mConversationPopWindow.dismiss();
            }
        }, 10 * 1000);
    }

    private void startPopShow(View view ,int position, ConversationInfo messageInfo) {
        // Anchors the popup at the row's left edge and its vertical middle. For example, a row at
        // y = 300 with height 120 gives y = 360.
        showItemPopMenu(position, messageInfo, view.getX(), view.getY() + view.getHeight()/2);
    }

    private void startChatActivity(ConversationInfo conversationInfo) {

        ChatInfo chatInfo = new ChatInfo();
        // Group conversations open as group chats; every other conversation opens as one-to-one
        // (C2C).
        chatInfo.setType(conversationInfo.isGroup() ? V2TIMConversation.V2TIM_GROUP : V2TIMConversation.V2TIM_C2C);
        chatInfo.setId(conversationInfo.getId());

        chatInfo.setChatName(conversationInfo.getTitle());

        Intent intent = new Intent(DemoApplication.instance(), ChatActivity.class);
        intent.putExtra("chatInfo", chatInfo);
        // 通过 Application 启动 Activity 需要新的任务栈
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The conversation's signature travels to the chat screen as a separate extra, next to the
        // ChatInfo.
        intent.putExtra("signature",conversationInfo.getSignature());
        DemoApplication.instance().startActivity(intent);
    }

    @Override
    public void GuidCallBack() {
        if(guide!=null){
            guide.dismiss();
        }


    }

    @Override
    public void onResume() {
        super.onResume();

        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>ConversationFragment onResume");

        // Re-runs the translation-language request on every resume, not only on first creation.
        translateLanguage();
    }

    public void showDeleteTips(){
        // Runs only while the long-press guide has not yet been recorded as shown. It then calls
        // tipsDelete after a 200 ms delay on the calling thread's looper.
        if(!ShareprefencesUtils.getInstance().getSystemFirstOpenLongPress() ){
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    tipsDelete();

                }
            }, 200);
        }

    }
    /**
     * 获取服务器翻译语言
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    Toast.makeText(mContext,"Request fail",Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Bundle bundle = msg.getData();
                    if(bundle != null){
                        String response = bundle.getString("response");


                        System.out.println("conversation fragment  translateLanguage response:"+ response);

                        // A null or empty body counts as a failed request, the same as a network
                        // error.
                        if(response == null || "".equals(response)){
                            Toast.makeText(mContext,"Request fail",Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            org.json.JSONObject result = new org.json.JSONObject(response);
                            // getString throws when "state" is absent or the body is not JSON. The
                            // catch below then only prints the stack trace, with no toast.
                            String resultState = result.getString("state");
                            if (resultState.equals("0")) {
                                //请求成功
                                String languageKey = ShareprefencesUtils.getInstance().getTranslateLanguageCode();
                                // A language is chosen only when none is stored yet, so an
                                // existing choice is never overwritten by this response.
                                if(TextUtils.isEmpty(languageKey)){
                                    org.json.JSONObject json = new org.json.JSONObject(result.getString("data"));
                                    Iterator<String> keys = json.keys();
                                    Resources resources = getResources();
                                    Configuration configuration = resources.getConfiguration();
                                    // The device locale's language is mapped through
                                    // LanguageCodeUitls. Server keys are then matched by prefix,
                                    // so a mapped code "ab" would match a key "ab-XY" but not
                                    // "xab".
                                    String currentLanguage = configuration.locale.getLanguage();
                                    String currentLanguageCode = new LanguageCodeUitls().getLanguageCode(currentLanguage);
                                    while ( keys.hasNext() ){
                                        String key = keys.next();
                                        // 使用第一个与当前系统语言匹配的翻译语言
                                        if( key.startsWith(currentLanguageCode)){
                                            String value = json.getString(key);
                                            // Saves the matching key as the code and its value as
                                            // the display name, then clears the local-language
                                            // flag. If no key matches, nothing is saved.
                                            saveLocalLanguage( key, value);
                                            break;
                                        }

                                    }

                                }



                            }else if (resultState.equals("4001")) {
                                // Starts a relogin with this fragment as the callback; failures
                                // come back through loginCallBack.
                                ReLogin.reLogin(mContext,ConversationFragment.this,TRANSLATE_LANGUAGE);
                            }else if (resultState.equals("1003")) {
                                // Tourists try a device-based tourist login. Everyone else is
                                // logged out, TUIKit is uninitialized, and both this activity and
                                // the main activity (if its static context is set) are finished.
                                if(ShareprefencesUtils.getInstance().getSystemIsTourist()){
                                    loginTourist();
                                }else{
                                    BaseActivity.logout(DemoApplication.instance());
                                    TUIKit.unInit();
                                    if(mContext != null){
                                        ((Activity)mContext).finish();
                                    }
                                    if(MainActivity.mContext != null){
                                        ((Activity)MainActivity.mContext).finish();
                                    }
                                }

                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }else{
                        Toast.makeText(mContext,"Request fail",Toast.LENGTH_LONG).show();

                    }


                    break;

            }
        }
    };
    ImageView imageView;

    private void translateLanguage(){
        // Skips the request while a relogin is in progress, since the stored token may be replaced
        // during that time.
        if(ReLogin.isRelogin){
            return;
        }

        // The stored system language goes into the Accept-Language header, and the user's token
        // goes into Authorization.
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();

        String token = UserInfo.getInstance().getToken();

        System.out.println("language : "+ language);
        // A new client is created for each request; nothing is shared between calls.
        OkHttpClient mOkHttpClient = new OkHttpClient();

        final Request request = new Request.Builder()
                .url(HttpRequest.getTranslateLanguage())
                .addHeader("Accept-Language",language)
                .addHeader("Authorization",token)
                .build();
        //new call
        Call call = mOkHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new okhttp3.Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                mHandler.sendEmptyMessage(1);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.what = 3;
                // The body can be read as a string only once. It is then handed over in a Bundle
                // so that parsing happens in mHandler.
                String result = response.body().string();
                Bundle b = new Bundle();
                b.putString("response", result);
                message.setData(b);
                //将服务器的返回内容交给主线程处理
                mHandler.sendMessage(message);
            }

        });

    }

    private void saveLocalLanguage(String code, String name){
        // The code and name are stored as a pair, and the local-language flag is reset to false
        // alongside them.
        ShareprefencesUtils.getInstance().saveTranslateLanguageCode(code);
        ShareprefencesUtils.getInstance().saveTranslateLanguageName(name);
        ShareprefencesUtils.getInstance().saveLocalLanguageCharge(false);
    }

    private void loginTourist(){
        // Stays empty unless the permission is granted and the telephony service returns an ID.
        String deviceId = "";//设备唯一标识

        // Without READ_PHONE_STATE the method does nothing, so no tourist login is attempted.
        int readPhonesPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
        if (readPhonesPermission == PackageManager.PERMISSION_GRANTED) {

            TelephonyManager tm = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);

            if(tm != null){
                //唯一的设备ID：
                //GSM手机的 IMEI 和 CDMA手机的 MEID.
                //Return null if device ID is not available.

                deviceId = tm.getDeviceId();
            }

            //IMEI是唯一的，也就是上面手机序列号，他也被看做手机的身份证，需要READ_PHONE_STATE权限
            if(!TextUtils.isEmpty(deviceId)){
                TouristLogin.requestTourist(deviceId);
            }
        }
    }

    @Override
    public void loginCallBack(boolean isSuccess, int errorCode) {
        // Only a failure with errorCode -1 logs the user out. Successes and all other error codes
        // are not handled here.
        if(!isSuccess){
            if( errorCode ==-1){
                Logout.logout(mContext);
            }

        }
    }

    private void showShareLinkDialog(){
        // Back cannot dismiss this dialog, but a touch outside it can. The copy button starts
        // loadGroupListData.
        TUIKitShareLinkDialog
                dialog = new TUIKitShareLinkDialog(mContext);
        dialog.builder()
                .setCancelable(false)
                .setCancelOutside(true)
                .setTitle(
                        DemoApplication.instance().getString(R.string.copy_dialog_2))
                .setDialogWidth(0.75f)
                .setCopyShareBut(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        loadGroupListData();


                    }
                })
                .show();
    }

    private void loadGroupListData() {
        // Copies the share link of the first joined group whose owner is the current user, then
        // shows a toast. The loop stops at that group. If the user owns no group, or the query
        // fails, nothing is copied and no message is shown.
        V2TIMManager.getGroupManager().getJoinedGroupList(new V2TIMValueCallback<List<V2TIMGroupInfo>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfo> v2TIMGroupInfos) {
                for(V2TIMGroupInfo v2TIMGroupInfo : v2TIMGroupInfos){
                    // getOwner is compared against the current user ID, so groups where the user
                    // is only a member are skipped.
                    if(v2TIMGroupInfo.getOwner().equals(UserInfo.getInstance().getUserId())){
                        String groupId = v2TIMGroupInfo.getGroupID();
                        String shareLink = LinkUrlUtil.getInstance().getShareLink(groupId);
                        clipboardManager = (ClipboardManager) DemoApplication.instance().getSystemService(Context.CLIPBOARD_SERVICE);
                        mClipData = ClipData.newPlainText("Label", shareLink);
                        clipboardManager.setPrimaryClip(mClipData);
                        Toast.makeText(mContext, DemoApplication.instance().getText(R.string.copy_success), Toast.LENGTH_LONG).show();
                        break;
                    }
                }

            }

            @Override
            public void onError(int code, String desc) {

            }
        });
    }

    private void tipsDelete() {
    }


    public void menuCallBack(){
        // Forwards the menu event only when this fragment is hosted by MainActivity; any other
        // host ignores it.
        Activity activity = getActivity();
        if(activity instanceof MainActivity){
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.menuCallBack();
        }
    }

    /**
     * Confirmation shown to a non-owner. OK quits the group; cancel just closes the dialog.
     */
    private void showLongPressQuitDialog(String gid) {
        TUIKitDialog dialog = new TUIKitDialog(mContext);
        dialog.builder()
                .setCancelable(true)
                .setCancelOutside(true)
                .setTitle(mContext.getResources().getString(R.string.leave_group_content))
                .setDialogWidth(0.75f)
                .setPositiveButton(mContext.getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        quitGroup( gid);
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }
    /**
     * Confirmation shown to the group owner. OK disbands the group; cancel just closes the dialog.
     */
    private void showLongPressDeleteDialog(String gid) {
        TUIKitDialog dialog = new TUIKitDialog(mContext);
        dialog.builder()
                .setCancelable(true)
                .setCancelOutside(true)
                .setTitle(mContext.getResources().getString(R.string.disband_group_content))
                .setDialogWidth(0.75f)
                .setPositiveButton(mContext.getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteGroup( gid);
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }


    public void quitGroup(String id) {

        // Only on success does it remove the local conversation and tell GroupChatManagerKit the
        // group was left. On error nothing is done here.
        V2TIMManager.getInstance().quitGroup(id, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                ConversationManagerKit.getInstance().deleteConversation(id, true);
                GroupChatManagerKit.getInstance().onGroupForceExit();
            }

            @Override
            public void onError(int code, String desc) {

            }
        });

    }

    public void deleteGroup(String id) {

        // Same success handling as quitGroup, but dismissGroup removes the group for all members
        // rather than just this user.
        V2TIMManager.getInstance().dismissGroup(id, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                ConversationManagerKit.getInstance().deleteConversation(id, true);
                GroupChatManagerKit.getInstance().onGroupForceExit();
            }

            @Override
            public void onError(int code, String desc) {

            }
        });

    }

    public void loadGroupPublicInfo(String id){
        // getGroupsInfo takes a list, so the single ID is wrapped. Only the first result is used,
        // and an empty result list shows no dialog.
        List<String> groupIDList = new ArrayList<>();
        groupIDList.add(id);
        V2TIMManager.getGroupManager().getGroupsInfo(groupIDList, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {

                if(v2TIMGroupInfoResults.size()>0){
                    V2TIMGroupInfoResult result = v2TIMGroupInfoResults.get(0);
                    showLongPressDialog(result);
                }

            }

            @Override
            public void onError(int code, String desc) {

            }
        });
    }


    private void showLongPressDialog(V2TIMGroupInfoResult result){

        // Ownership decides the dialog: if the current user ID equals the group owner, the disband
        // dialog is shown; otherwise the quit dialog is shown.
        if(UserInfo.getInstance().getUserId().equals(result.getGroupInfo().getOwner())){
            // 解散群

            showLongPressDeleteDialog(result.getGroupInfo().getGroupID());
        }else{
            // 退群
            showLongPressQuitDialog(result.getGroupInfo().getGroupID());
        }
    }
}
