/*
 * Hosts the signed-in user's main screen: four tabs of fragments, a start-up chain of background
 * requests, and handling for a chat or group link handed over through SplashActivity's static
 * fields. onCreate registers push tokens, requests permissions and starts the version, domain and
 * avatar lookups; tourist accounts also get a check of their joined groups. Every OkHttp callback
 * posts its response body to mHandler, which parses the JSON on the main thread by message code: 4
 * for the version, 5 for group info, 8 for the nickname update and 16 for the domain. A state of
 * "4001" starts ReLogin with a request code, and loginCallBack repeats the matching request once
 * login succeeds. onResume copies the pending link from SplashActivity each time, and the static
 * fields are reset once the link has been acted on.
 */
package com.lannevia.chat.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lannevia.chat.BaseActivity;
import com.lannevia.chat.DemoApplication;
import com.lannevia.chat.R;
import com.lannevia.chat.SplashActivity;
import com.lannevia.chat.business.BusinessCardFragment;
import com.lannevia.chat.chat.ChatActivity;
import com.lannevia.chat.chat.ChatFragment;
import com.lannevia.chat.conversation.ConversationFragment;
import com.lannevia.chat.email.EmailLogin;
import com.lannevia.chat.interpreter.InterpreterFragment;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.logout.Logout;
import com.lannevia.chat.profile.ProfileFragment;
import com.lannevia.chat.thirdpush.HUAWEIPushReceiver;
import com.lannevia.chat.thirdpush.OPPOPushImpl;
import com.lannevia.chat.thirdpush.ThirdPushTokenMgr;
import com.lannevia.chat.utils.AddFriendUtil;
import com.lannevia.chat.utils.BrandUtil;
import com.lannevia.chat.utils.DemoLog;
import com.lannevia.chat.utils.HttpRequest;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.lannevia.chat.utils.SystemInfos;
import com.heytap.mcssdk.PushManager;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.liteav.model.CallModel;
import com.tencent.liteav.model.TRTCAVCallImpl;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.dialog.TUIKitCountDownDialog;
import com.tencent.qcloud.tim.uikit.component.dialog.TUIKitDialog;
import com.tencent.qcloud.tim.uikit.component.dialog.TUIKitDownLoadDialog;
import com.tencent.qcloud.tim.uikit.component.dialog.TUIKitDownLoadVersionDialog;
import com.tencent.qcloud.tim.uikit.component.dialog.TUIKitInGroupPutNewDialog;
import com.tencent.qcloud.tim.uikit.modules.chat.GroupChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberInfo;
import com.tencent.qcloud.tim.uikit.relogin.ReLogin;
import com.tencent.qcloud.tim.uikit.utils.FileUtil;
import com.tencent.qcloud.tim.uikit.utils.LinkUrlUtil;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;
import com.tencent.qcloud.tim.uikit.utils.TitleBar;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the callback target for four components: ConversationManagerKit reports unread totals to
 * updateUnread, AddFriendUtil reports through callBack, ReLogin reports through loginCallBack, and
 * the group-name dialog reports through inPutCallBack.
 */
public class MainActivity extends BaseActivity implements ConversationManagerKit.MessageUnreadWatcher, AddFriendUtil.CallBack,ReLogin.ReLoginCallBack , TUIKitInGroupPutNewDialog.DialogInputCallBack {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Request code passed to requestPermissions in getIMEI and matched again in
     * onRequestPermissionsResult; both sides must use this same value.
     */
    public static final int REQUEST_READ_PHONE_STATE = 1;
    private TextView mMsgUnread;
    /**
     * Tab icons swapped between their normal and selected drawables by resetMenuState, defaultTab
     * and tabClick.
     */
    private ImageView mConversationBtn, mContactBtn,mBusinessCard, mProfileSelfBtn;
    /**
     * Tab group view selected last; tabClick compares against it to ignore a second click on the
     * same tab, and initView uses it to restore the selection after the layout is rebuilt.
     */
    private View mLastTab;
    /**
     * Fragment currently placed in R.id.empty_view; onActivityResult forwards language results to
     * it.
     */
    private Fragment current;
    /**
     * Call data delivered through onNewIntent and consumed at most once by the next onResume,
     * which sets it back to null.
     */
    private CallModel mCallModel;
    /**
     * Set while a group is being created so a second createGroup call returns early; cleared on
     * failure and, for the named variant, on success.
     */
    private boolean mCreating;
    /**
     * Target ID of the pending link, copied from SplashActivity.fromId on every onResume; both the
     * user and the group paths read it.
     */
    private String fromId;
    /**
     * Link kind copied from SplashActivity.type; addFriend treats "0" as a user and "1" as a
     * group, and does nothing for other values.
     */
    private String type;
    /**
     * Group name taken from the group-info response (case 5) and used as the chat title when
     * startGroup opens the group.
     */
    private String nickName;
    private ClipData mClipData;
    private ClipboardManager cm;
    /**
     * Set after the first successful named group creation; from then on inPutCallBack renames that
     * group instead of creating another.
     */
    private ChatInfo createFirstGroupChatInfo;

    private ArrayList<GroupMemberInfo> mMembers = new ArrayList<>();
    private ArrayList<String> mGroupTypeValue = new ArrayList<>();
    private ArrayList<String> mJoinTypes = new ArrayList<>();
    /**
     * Index into mGroupTypeValue; both createGroup overloads force it to 2 before use.
     */
    private int mGroupType = -1;
    /**
     * Join option passed to the new group; it stays at 2 unless mGroupType is 0, which would set
     * it to -1.
     */
    private int mJoinTypeIndex = 2;

    /**
     * Static reference to this activity, assigned in onCreate; dialogs, toasts and the finish()
     * casts in mHandler all use it, so it must be set before any callback fires.
     */
    public static Context mContext;

    private TUIKitDownLoadDialog tuiKitDownLoadDialog;
    private TUIKitDownLoadVersionDialog tuiKitDownLoadVersionDialog;
    private TUIKitInGroupPutNewDialog tuiKitInGroupPutNewDialog;
    /**
     * Download URL saved by downLoadVersion so that onActivityResult can still show the download
     * dialog after the user returns from the install-permission settings screen.
     */
    private String downSrc;
    /**
     * Request codes handed to ReLogin.reLogin and matched in loginCallBack to choose which request
     * to repeat.
     */
    private int MAIN_GOTO_GROUP_INFOS = 101;
    private int MAIN_UPDATE_NICKNAME = 103;

    private static final int REQUEST_BUSSCARD_RELOGIN = 104;

    private EditText groupNameEdittext;
    private EditText nickNameEdittext;
    /**
     * Nickname from the last updateProfile call, kept so that a re-login with MAIN_UPDATE_NICKNAME
     * can resend it.
     */
    private String tmpNickName;

    /**
     * Tab to open at start, read from the "index" extra; 0 to 3 select conversation, interpreter,
     * business card and profile, and any other value leaves no tab selected.
     */
    private  int index = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Starts the set-up steps in this order: the static context first, then push registration,
        // the permission request and three background lookups. The layout itself is built later in
        // onStart, not here.
        DemoLog.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Must be assigned before getIMEI and before any response reaches mHandler, because both
        // use mContext.
        mContext = this;
        index = getIntent().getIntExtra("index",0);
        TitleBar.setStatusBar(getResources().getColor(R.color.title_bg_color_ui), this);
        prepareThirdPushToken();
        getIMEI(mContext);
        getVersion();
        getAvatar();
        getDomain();
        // Only tourist accounts have their joined groups checked; that check can open the
        // group-name dialog.
        if(ShareprefencesUtils.getInstance().getSystemIsTourist()) loadGroupListData();
    }

    /**
     * Fetches account info with the session token and language headers, using longer timeouts than
     * the client defaults (60 s to connect, 300 s to read and write). On success the body goes to
     * mHandler as message 16, where the domain is saved; on a transport failure message 1 is sent
     * and ignored.
     */
    private void getDomain(){
        String token = UserInfo.getInstance().getToken();
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + language);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(300, TimeUnit.SECONDS);
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(300, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();
        client.newCall(new Request.Builder().url(HttpRequest.getAboutInfo()).addHeader("Authorization", token).addHeader("Accept-Language", language).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = 16;
                // body().string() reads the whole body on OkHttp's worker thread and can be called
                // only once, so the text is copied into a Bundle before handing it to the main
                // thread.
                String result = response.body().string();
                Bundle data = new Bundle();
                data.putString("response", result);
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        });
    }

    private void getUserInfoTest(String gid){
        String token = UserInfo.getInstance().getToken();
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + language);
        OkHttpClient client = new OkHttpClient();
        client.newCall(new Request.Builder().url(HttpRequest.getUserPortrait(gid)).addHeader("Authorization", token).addHeader("Accept-Language", language).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                System.out.println(gid +" response >>>>>>>>>>>>>>>>>>>>>>> " + result);
            }
        });
    }

    /**
     * Loads the logged-in user's own profile from the IM SDK. It stores the face URL in UserInfo
     * and the nickname in preferences. An empty or null result is only logged, and errors are also
     * shown as a toast.
     */
    private void getAvatar() {
        List<String> userIDList = new ArrayList<>();
        userIDList.add(UserInfo.getInstance().getUserId());
        V2TIMManager.getInstance().getUsersInfo(userIDList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onError(int code, String desc) {
                DemoLog.e(TAG, "initSelfProfile err code = " + code + ", desc = " + desc);
                ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                if (v2TIMUserFullInfos == null || v2TIMUserFullInfos.size() == 0) {
                    DemoLog.e(TAG, "getUsersInfo success but is empty");
                    return;
                }
                // Only one ID was requested, so the first entry is the current user's profile.
                V2TIMUserFullInfo timUserProfile = v2TIMUserFullInfos.get(0);
                UserInfo.getInstance().setAvatar(timUserProfile.getFaceUrl());
                ShareprefencesUtils.getInstance().saveUserNickname(timUserProfile.getNickName());
            }
        });
    }

    /**
     * Acts on the link copied in onResume, and only when fromId is non-empty. Tourist accounts get
     * a login prompt instead. Type "0" opens a one-to-one chat through checkFriend, and type "1"
     * fetches group info before joining; other types are ignored.
     */
    private void addFriend(){
        if(fromId != null && !fromId.equals("")){
            if(ShareprefencesUtils.getInstance().getSystemIsTourist()){
                showLoginDialog();
            }else{
                if(type.equals("0")){
                    checkFriend(fromId);
                }else if(type.equals("1")){
                    getGroupInfos(fromId);
                }
            }
        }
    }

    /**
     * Joins the group with an empty request message and opens its chat on success. Error code
     * 10013 opens the chat as well; every other error is only logged, and the link stays pending.
     */
    private void joinGroup(final String gid){
        V2TIMManager.getInstance().joinGroup(gid, "", new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                DemoLog.e(TAG, "addGroup err code = " + code + ", desc = " + desc);
                if(code == 10013){
                    startGroup(gid);
                }
            }

            @Override
            public void onSuccess() {
                DemoLog.i(TAG,"addGroup success");
                startGroup(gid);
            }
        });
    }

    /**
     * Opens the group chat titled with nickName from the group-info response. The activity is
     * started from the application context, which Android only allows with FLAG_ACTIVITY_NEW_TASK.
     * Clearing SplashActivity's fields afterwards keeps the next onResume from handling the same
     * link again.
     */
    private  void startGroup(String gid){
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(V2TIMConversation.V2TIM_GROUP);
        chatInfo.setId(gid);
        chatInfo.setChatName(nickName);
        Intent intent = new Intent(DemoApplication.instance(), ChatActivity.class);
        intent.putExtra("chatInfo", chatInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DemoApplication.instance().startActivity(intent);
        SplashActivity.fromId = "";
        SplashActivity.type = "-1";
    }

    /**
     * The fid argument is not read; addFriendSuccess looks up fromId instead.
     */
    private void checkFriend(String fid){
        addFriendSuccess();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        DemoLog.i(TAG, "onNewIntent");
        mCallModel = (CallModel) intent.getSerializableExtra("chatInfo");
    }

    /**
     * First sends any stored third-party push token to the IM SDK, then registers with each vendor
     * service this device supports. The HMS and vivo paths depend on BrandUtil's brand check; OPPO
     * support is probed directly through PushManager.isSupportPush, whatever the brand.
     */
    private void prepareThirdPushToken(){
        ThirdPushTokenMgr.getInstance().setPushTokenToTIM();

        if (BrandUtil.isBrandHuawei()) {
            // 连接华为
            HMSAgent.connect(this, new ConnectHandler() {
                @Override
                public void onConnect(int rst) {
                    DemoLog.i(TAG, "huawei push HMS connect end:" + rst);
                }
            });
            // 获取华为token
            getHuaWeiPushToken();
        }

        if (BrandUtil.isBrandVivo()) {
            PushClient.getInstance(getApplicationContext()).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    // A state of 0 means push was turned on; the new regId is stored and then
                    // re-sent, because setPushTokenToTIM ran before this token existed.
                    if (state == 0) {
                        String regId = PushClient.getInstance(getApplicationContext()).getRegId();
                        DemoLog.i(TAG, "vivopush open vivo push success regId = " + regId);
                        ThirdPushTokenMgr.getInstance().setThirdPushToken(regId);
                        ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
                    } else {
                        DemoLog.i(TAG, "vivopush open vivo push fail state = " + state);
                    }
                }
            });
        }

        //判断当前手机是否支持oppo 推送平台
        boolean oppoSupport = PushManager.isSupportPush(this);
        if(oppoSupport){
            OPPOPushImpl oppoPush = new OPPOPushImpl();
            // The notification channel is created before register so that notifications arriving
            // after registration have a channel to use.
            oppoPush.createNotificationChannel(this);
            PushManager.getInstance().register(this, "", "",oppoPush);
        }
    }


    /**
     * Runs on every onStart, so the layout is inflated again and all view fields are rebound each
     * time the activity becomes visible. On the first start mLastTab is chosen from index. Later
     * starts replay tabClick with the previous tab; mLastTab is cleared for that call so the
     * repeat-click guard doesn't drop it, then restored.
     */
    private void initView() {
        setContentView(R.layout.main_activity);

        mConversationBtn = findViewById(R.id.conversation);
        mContactBtn = findViewById(R.id.contact);
        mBusinessCard = findViewById(R.id.business_card);
        mProfileSelfBtn = findViewById(R.id.mine);
        mMsgUnread = findViewById(R.id.msg_total_unread);

        // Must come after the findViewById calls, because defaultTab sets icons on those views.
        defaultTab(index);
        FileUtil.initPath();
        // Registers this activity to receive the unread totals that updateUnread displays.
        ConversationManagerKit.getInstance().addUnreadWatcher(this);
        GroupChatManagerKit.getInstance();
        if(mLastTab == null) {
            if (index == 0) {
                mLastTab = findViewById(R.id.conversation_btn_group);
            } else if (index == 1) {
                mLastTab = findViewById(R.id.contact_btn_group);
            }else if (index == 2) {
                mLastTab = findViewById(R.id.business_card_btn_group);
            }else if (index == 3) {
                mLastTab = findViewById(R.id.myself_btn_group);
            }
        }else{
            View tabView = mLastTab;
            mLastTab = null;
            tabClick(tabView);
            mLastTab = tabView;
        }
    }

    /**
     * Puts the fragment for an index into R.id.empty_view and highlights its icon. Index 1 shows
     * InterpreterFragment under the contact icon. An index outside 0 to 3 leaves every icon normal
     * and current unchanged. commitAllowingStateLoss lets the replacement go ahead even after the
     * state has been saved.
     */
    private void defaultTab(int index) {
        resetMenuState();
        switch (index) {
            case 0:
                current = new ConversationFragment();
                getFragmentManager().beginTransaction().replace(R.id.empty_view, current).commitAllowingStateLoss();
                mConversationBtn.setImageResource(R.drawable.conversation_selected);
                break;
            case 1:
                current = new InterpreterFragment();
                getFragmentManager().beginTransaction().replace(R.id.empty_view, current).commitAllowingStateLoss();
                mContactBtn.setImageResource(R.drawable.contact_selected);
                break;
            case 2:
                current = new BusinessCardFragment();
                getFragmentManager().beginTransaction().replace(R.id.empty_view, current).commitAllowingStateLoss();
                mBusinessCard.setImageResource(R.drawable.business_card_selected);
                break;
            case 3:
                current = new ProfileFragment();
                getFragmentManager().beginTransaction().replace(R.id.empty_view, current).commitAllowingStateLoss();
                mProfileSelfBtn.setImageResource(R.drawable.myself_selected);
                break;

        }
    }

    /**
     * Switches tabs based on the clicked group view's ID; a click on the tab already shown returns
     * at once. current is cleared first, so an unknown ID reaches the else branch and only logs.
     * executePendingTransactions applies the replacement right away instead of on a later
     * main-thread pass.
     */
    public void tabClick(View view) {
        DemoLog.i(TAG, "tabClick last: " + mLastTab + " current: " + view);
        if (mLastTab != null && mLastTab.getId() == view.getId()) {
            return;
        }

        mLastTab = view;
        resetMenuState();

        current = null;
        switch (view.getId()) {
            case R.id.conversation_btn_group:
                current = new ConversationFragment();
                mConversationBtn.setImageResource(R.drawable.conversation_selected);
                break;
            case R.id.contact_btn_group:
                current = new InterpreterFragment();
                mContactBtn.setImageResource(R.drawable.contact_selected);
                break;
            case R.id.myself_btn_group:
                current = new ProfileFragment();
                mProfileSelfBtn.setImageResource(R.drawable.myself_selected);
                break;
            case R.id.business_card_btn_group:
                current = new BusinessCardFragment();
                mBusinessCard.setImageResource(R.drawable.business_card_selected);
                break;
        }
        // Each known ID creates a new fragment, so isAdded is false whenever current is non-null.
        if (current != null && !current.isAdded()) {
            getFragmentManager().beginTransaction().replace(R.id.empty_view, current).commitAllowingStateLoss();
            getFragmentManager().executePendingTransactions();
        } else {
            DemoLog.w(TAG, "fragment added!");
        }
    }

    /**
     * Sets all four icons to their normal drawables; callers then highlight the one selected tab.
     */
    private void resetMenuState() {
        mConversationBtn.setImageResource(R.drawable.conversation_normal);
        mContactBtn.setImageResource(R.drawable.contact_normal);
        mBusinessCard.setImageResource(R.drawable.business_card_normal);
        mProfileSelfBtn.setImageResource(R.drawable.myself_normal);
    }

    /**
     * Shows the total on the badge view. For example, 0 hides it (its text still becomes "0"), 5
     * shows "5", and 150 shows "99+". HUAWEIPushReceiver.updateBadge always receives the raw
     * count.
     */
    @Override
    public void updateUnread(int count) {
        if (count > 0) {
            mMsgUnread.setVisibility(View.VISIBLE);
        } else {
            mMsgUnread.setVisibility(View.GONE);
        }
        String unreadStr = count + "";
        if (count > 99) {
            unreadStr = "99+";
        }
        mMsgUnread.setText(unreadStr);
        HUAWEIPushReceiver.updateBadge(this, count);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this activity directly instead of using the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Code 101 comes back from the unknown-sources settings screen opened by downLoadVersion; the
     * download dialog is shown whatever the resultCode. Language results are forwarded to current
     * cast to ProfileFragment, so that code is expected only while the profile tab is showing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 101){
            tuiKitDownLoadDialog = new TUIKitDownLoadDialog(mContext);
            tuiKitDownLoadDialog.builder()
                    .setCancelable(true)
                    .setCancelOutside(true)
                    .setTitle(downSrc)
                    .setDialogWidth(0.75f)
                    .show();
        }else if(requestCode == ProfileFragment.LANGUAGE_REQUEST_CODE){
            ((ProfileFragment)current).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The view is built here rather than in onCreate, so returning to this activity re-inflates
     * the tabs and re-registers the unread watcher.
     */
    @Override
    protected void onStart() {
        DemoLog.i(TAG, "onStart");
        super.onStart();
        initView();
    }

    /**
     * Handles three things each time the activity resumes: a pending call from onNewIntent, the
     * link left in SplashActivity's static fields, and a request from ChatFragment to show tab 1.
     */
    @Override
    protected void onResume() {
        DemoLog.i(TAG, "onResume");
        super.onResume();
        if (mCallModel != null) {
            // Any current call is stopped before dialing the delivered model, and mCallModel is
            // cleared so a later resume won't dial again.
            TRTCAVCallImpl trtcavCall = (TRTCAVCallImpl) TRTCAVCallImpl.sharedInstance(DemoApplication.instance());
            trtcavCall.stopCall();
            trtcavCall.handleDialing(mCallModel,mCallModel.sender);
            mCallModel = null;
        }
        // Both values are read again on every resume; the link handlers reset the source fields
        // once they have acted.
        type = SplashActivity.type;
        fromId = SplashActivity.fromId;
        addFriend();
        // The flag is reset after use so that only one resume switches tabs. mLastTab is pointed
        // at the contact group so a click on that tab counts as a repeat.
        if(ChatFragment.fromChatFragment){
            defaultTab(1);
            ChatFragment.fromChatFragment = false;
            mLastTab = findViewById(R.id.contact_btn_group);
        }
    }

    @Override
    protected void onPause() {
        DemoLog.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        DemoLog.i(TAG, "onStop");
        // Tears down the conversation manager's state each time the activity stops; initView
        // registers the unread watcher again on the next start.
        ConversationManagerKit.getInstance().destroyConversation();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        DemoLog.i(TAG, "onDestroy");
        mLastTab = null;
        // Stores the exit time in milliseconds since the epoch.
        ShareprefencesUtils.getInstance().saveUserQuiteTime(System.currentTimeMillis());
        super.onDestroy();
    }

    /**
     * Dismisses the group. On success it clears the saved face-to-face group ID, removes the
     * conversation and tells GroupChatManagerKit the group was exited. Errors are ignored.
     */
    public void deleteGroup(final String id){
        V2TIMManager.getInstance().dismissGroup(id, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                ShareprefencesUtils.getInstance().saveFaceToFaceGroupId("");
                ConversationManagerKit.getInstance().deleteConversation(id,true);
                GroupChatManagerKit.getInstance().onGroupForceExit();
            }

            @Override
            public void onError(int code, String desc) {

            }
        });
    }

    private void getHuaWeiPushToken() {
        // Only the return code is logged.
        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int rtnCode) {
                DemoLog.i(TAG, "huawei push get token result code: " + rtnCode);
            }
        });
    }

    /**
     * Checks only the CAMERA permission. When it is missing, CAMERA, WRITE_EXTERNAL_STORAGE and
     * RECORD_AUDIO are requested together under REQUEST_READ_PHONE_STATE.
     */
    public void getIMEI(Context context) {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, REQUEST_READ_PHONE_STATE);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0], the CAMERA answer, is checked; anything other than granted
        // finishes the activity. The storage and audio answers are not read.
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE:
                // An interrupted request answers with empty arrays: nothing was decided, so nothing is done.
                if (grantResults.length == 0) {
                    break;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("imei  permission is granted after requested！");
                    TelephonyManager tm = (TelephonyManager) mContext.getSystemService(TELEPHONY_SERVICE);
                } else if(grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    System.out.println("imei permission is not granted after requested！");
                    ((Activity) mContext).finish();
                }else{
                    ((Activity) mContext).finish();
                    System.out.println("imei permission is not granted after requested！");
                }
                break;
            default:

                break;
        }
    }

    @Override
    public void callBack(String errorLocation, int errorCode) {
        if(errorCode == 0){
            addFriendSuccess();
        }
        else if(errorCode == 30001){
            addFriendSuccess();
        }else{
            startChatForAnonymous();
        }
    }

    /**
     * Looks up fromId in the friend list. If a result exists, a chat opens titled from that
     * profile; otherwise an anonymous chat opens. In both cases the SplashActivity link is
     * cleared. onError does nothing, so the link stays set and the next onResume tries again.
     */
    private void addFriendSuccess(){
        List<String> users = new ArrayList<>();
        users.add(fromId);
        V2TIMManager.getFriendshipManager().getFriendsInfo(users, new V2TIMValueCallback<List<V2TIMFriendInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfoResult> v2TIMFriendInfoResults) {
                if(v2TIMFriendInfoResults != null && v2TIMFriendInfoResults.size() > 0){
                    V2TIMFriendInfoResult result = v2TIMFriendInfoResults.get(0);
                    V2TIMFriendInfo timFriendInfo = result.getFriendInfo();
                    ContactItemBean contact = new ContactItemBean();
                    // covertTIMFriend copies the SDK friend data into the bean that startChat
                    // reads its ID, remark and nickname from.
                    contact.covertTIMFriend(timFriendInfo);
                    startChat(contact);
                    SplashActivity.fromId = "";
                    SplashActivity.type = "-1";
                }else{
                    startChatForAnonymous();
                    SplashActivity.fromId = "";
                    SplashActivity.type = "-1";
                }
            }

            @Override
            public void onError(int code, String desc) {

            }
        });
    }

    /**
     * Opens a one-to-one chat tagged with "from" = "webOpen". The title is the remark if set,
     * otherwise the nickname, otherwise the ID. For example, an empty remark and the nickname
     * "Ann" give the title "Ann".
     */
    public void startChat(ContactItemBean contact) {
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(V2TIMConversation.V2TIM_C2C);
        chatInfo.setId(contact.getId());
        String name = contact.getId();
        if (!TextUtils.isEmpty(contact.getRemark())) {
            name = contact.getRemark();
        } else if (!TextUtils.isEmpty(contact.getNickname())) {
            name = contact.getNickname();
        }
        chatInfo.setChatName(name);
        Intent intent = new Intent(DemoApplication.instance(), ChatActivity.class);
        intent.putExtra("chatInfo", chatInfo);
        intent.putExtra("from", "webOpen");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DemoApplication.instance().startActivity(intent);
    }

    /**
     * Used when no friend profile is available: fromId serves as both the conversation ID and its
     * title.
     */
    public void startChatForAnonymous(){
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(V2TIMConversation.V2TIM_C2C);
        chatInfo.setId(fromId);
        chatInfo.setChatName(fromId);
        Intent intent = new Intent(DemoApplication.instance(), ChatActivity.class);
        intent.putExtra("chatInfo", chatInfo);
        intent.putExtra("from", "webOpen");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DemoApplication.instance().startActivity(intent);
    }

    /**
     * The handler is built by a field initializer on the main thread, so it is bound to the main
     * looper, and the OkHttp callbacks posting here have their UI work run on that thread. Each
     * response case first checks for a Bundle and a non-empty body, and shows "Request fail" if
     * either is missing. JSON errors are caught and printed, so a malformed reply changes nothing.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String result = null;
            JSONObject jsonobject = null;
            String state = "";
            Bundle data;
            switch (msg.what) {
                // Message 1 is posted on a transport failure by every request in this class, and
                // it is deliberately ignored.
                case 1:
                    break;
                // Version check response. Unlike the other cases, a non-zero state shows the
                // server's "msg" field as a toast.
                case 4:
                    data = msg.getData();
                    if (data != null) {
                        result = data.getString("response");
                        System.out.println("response get country:" + result);
                    } else {
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (result == null || "".equals(result)) {
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                        return;
                    }
                    try {
                        jsonobject = new JSONObject(result);
                        // state is compared as text, so both the number 0 and the string "0" pass.
                        // All six data fields must exist; a missing one throws, is caught, and no
                        // dialog appears.
                        if (jsonobject.get("state").toString().equals("0")) {
                            JSONObject jsonobject_one = new JSONObject(jsonobject.get("data").toString());
                            String title = jsonobject_one.getString("title");
                            String version = jsonobject_one.getString("version");
                            String desc = jsonobject_one.getString("desc");
                            String src = jsonobject_one.getString("src");
                            String is_obliged = jsonobject_one.getString("is_obliged");
                            String is_appstore = jsonobject_one.getString("is_appstore");

                            newVersion(title,version,desc,src,is_obliged,is_appstore);
                        } else {
                            Toast.makeText(mContext, jsonobject.get("msg").toString(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Group info response for a pending group link.
                case 5:
                    data = msg.getData();
                    if (data != null) {
                        result = data.getString("response");
                        System.out.println("response:" + result);
                    } else {
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (result == null || "".equals(result)) {
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                        return;
                    }
                    try {
                        jsonobject = new JSONObject(result);
                        state = jsonobject.getString("state");
                        if (state.equals("0")) {
                            JSONObject jsonobject_one = new JSONObject(jsonobject.getString("data"));
                            JSONArray jsonArray = jsonobject_one.getJSONArray("GroupInfo");
                            // An empty GroupInfo array does nothing and leaves the link pending
                            // for the next resume.
                            if(jsonArray.length() > 0){
                                JSONObject jsonobject_two = jsonArray.getJSONObject(0);
                                String ErrorCode = jsonobject_two.getString("ErrorCode");
                                // ErrorCode "10010" shows the not-found dialog and clears the
                                // link. Any other code saves the group Name for the chat title and
                                // joins the group.
                                if(ErrorCode.equals("10010")){
                                    showGroupDoesnotExist();
                                    SplashActivity.fromId = "";
                                    SplashActivity.type = "-1";
                                }else{
                                    nickName = jsonobject_two.getString("Name");
                                    joinGroup(fromId);
                                }
                            }
                        } else if(state.equals("4001")){
                            // After a successful re-login, loginCallBack calls addFriend again,
                            // which fetches this group's info once more.
                            ReLogin.reLogin(mContext,MainActivity.this,MAIN_GOTO_GROUP_INFOS);
                        } else if(state.equals("1003")){
                            // State "1003" logs out, shuts down TUIKit and finishes this activity.
                            logout(DemoApplication.instance());
                            TUIKit.unInit();
                            if (mContext != null) {
                                ((Activity) mContext).finish();
                            }
                            if (mContext != null) {
                                ((Activity) mContext).finish();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Nickname update response; state "0" needs no further action.
                case 8:
                    data = msg.getData();
                    if (data != null) {
                        result = data.getString("response");
                        System.out.println("response:" + result);
                    } else {
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (result == null || "".equals(result)) {
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                        return;
                    }
                    try {
                        jsonobject = new JSONObject(result);
                        state = jsonobject.getString("state");
                        if (state.equals("0")) {
                        } else if(state.equals("4001")){
                            // A successful re-login resends tmpNickName through
                            // updateUserNickname.
                            ReLogin.reLogin(mContext,MainActivity.this,MAIN_UPDATE_NICKNAME);
                        } else if(state.equals("1003")){
                            logout(DemoApplication.instance());
                            TUIKit.unInit();
                            if (mContext != null) {
                                ((Activity) mContext).finish();
                            }
                            if (mContext != null) {
                                ((Activity) mContext).finish();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Domain response from getDomain.
                case 16:
                    data = msg.getData();
                    if (data != null) {
                        result = data.getString("response");
                        System.out.println("response:" + result);
                    } else {
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (result == null || "".equals(result)) {
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                        return;
                    }
                    try {
                        jsonobject = new JSONObject(result);
                        state = jsonobject.get("state").toString();
                        if(state.equals("0")){
                            String dataString = jsonobject.getString("data");
                            // A data string of two characters or fewer, such as "{}", is skipped,
                            // so only a non-empty object's domain is saved.
                            if(dataString != null && dataString.length() > 2){
                                JSONObject jsonobject_one = new JSONObject(jsonobject.get("data").toString());
                                String domain = jsonobject_one.getString("domain");
                                ShareprefencesUtils.getInstance().saveUserDomain(domain);
                            }
                        } else if(state.equals("4001")){
                            // A successful re-login runs getDomain again.
                            ReLogin.reLogin(mContext,MainActivity.this, REQUEST_BUSSCARD_RELOGIN);
                        }else if(state.equals("1003")){
                        }else if(state.equals("3")){
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Shows the update dialog only when the server version, parsed as an int, is greater than the
     * installed version code. For example, "42" against 40 shows it, and "40" does not. A
     * non-numeric version throws, is caught, and no dialog appears. OK opens src in a viewer when
     * is_appstore is "1" and otherwise starts the download flow; the cancel button is added only
     * when is_obliged is not "1".
     */
    public void newVersion(String title,String version,String desc,String src,String is_obliged,String is_appstore){
        int versionCode = SystemInfos.getVersionCode(mContext);
        try{
            int version_new = Integer.valueOf(version).intValue();
            if(version_new > versionCode){
                tuiKitDownLoadVersionDialog = new TUIKitDownLoadVersionDialog(mContext);
                tuiKitDownLoadVersionDialog.builder()
                        .setCancelable(true)
                        .setCancelOutside(true)
                        .setTitle(title,desc)
                        .setDialogWidth(0.75f)
                        .setPositiveButton(mContext.getResources().getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tuiKitDownLoadVersionDialog.dismiss();
                                if(is_appstore.equals("1")){
                                    goWeb(src);
                                }else{
                                    downLoadVersion(src);
                                }
                            }
                        });
                if(!is_obliged.equals("1")){
                    tuiKitDownLoadVersionDialog.setNegativeButton(mContext.getResources().getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
                tuiKitDownLoadVersionDialog.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On API 26 and above, the app must be allowed to install packages before the download dialog
     * appears. If it is not, the system's unknown-sources screen for this package opens with
     * request code 101, and onActivityResult shows the dialog for downSrc. Older versions show the
     * dialog at once.
     */
    private void downLoadVersion(String src){
        downSrc = src;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 8.0及以上
            boolean b = getPackageManager().canRequestPackageInstalls();
            if (!b) {
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 101);
            } else {
                tuiKitDownLoadDialog = new TUIKitDownLoadDialog(mContext);
                tuiKitDownLoadDialog.builder()
                        .setCancelable(true)
                        .setCancelOutside(true)
                        .setTitle(src)
                        .setDialogWidth(0.75f)
                        .show();
            }
        } else {
            tuiKitDownLoadDialog = new TUIKitDownLoadDialog(mContext);
            tuiKitDownLoadDialog.builder()
                    .setCancelable(true)
                    .setCancelOutside(true)
                    .setTitle(src)
                    .setDialogWidth(0.75f)
                    .show();
        }
    }

    /**
     * Hands src to whatever activity handles ACTION_VIEW for that URI.
     */
    private void goWeb(String src){
        Intent intent = new Intent();
        intent.setData(Uri.parse(src));
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }

    /**
     * Runs only for tourist accounts. If none of the joined groups is owned by the current user,
     * including when there are no groups at all, the group and nickname dialog is shown. Errors
     * show a toast and no dialog.
     */
    private void loadGroupListData() {
        TUIKitLog.i(TAG, "loadGroupListData");
        V2TIMManager.getGroupManager().getJoinedGroupList(new V2TIMValueCallback<List<V2TIMGroupInfo>>() {
            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e(TAG, "getGroupList err code = " + code + ", desc = " + desc);
                ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess(List<V2TIMGroupInfo> v2TIMGroupInfos) {
                TUIKitLog.i(TAG, "getGroupList success: " + v2TIMGroupInfos.size());
                boolean isOwner = false;
                if (v2TIMGroupInfos.size() == 0) {
                    TUIKitLog.i(TAG, "getGroupList success but no data");
                }else{
                    for(V2TIMGroupInfo v2TIMGroupInfo : v2TIMGroupInfos){
                        if(v2TIMGroupInfo.getOwner().equals(UserInfo.getInstance().getUserId())){
                            isOwner = true;
                        }
                    }
                }
                if(!isOwner) showInPutNameDialog();
            }
        });
    }

    /**
     * Stores the index used to pick the group type string in createGroup.
     */
    public void setGroupType(int groupType) {
        mGroupType = groupType;
    }

    /**
     * Resets the type and join lists from resources and sets the member list to just the logged-in
     * user. It then creates a group named after that user. mGroupType is fixed at 2, so the
     * group_type array needs at least three entries.
     */
    public void createGroup(){
        String[] groupTypes = getResources().getStringArray(R.array.group_type);
        mGroupTypeValue.clear();
        mGroupTypeValue.addAll(Arrays.asList(groupTypes));
        String[] addTypes = getResources().getStringArray(R.array.group_join_type);
        mJoinTypes.clear();
        mJoinTypes.addAll(Arrays.asList(addTypes));

        GroupMemberInfo groupMemberInfo = new GroupMemberInfo();
        groupMemberInfo.setAccount(V2TIMManager.getInstance().getLoginUser());
        mMembers.clear();
        mMembers.add(0, groupMemberInfo);

        setGroupType(2);
        // The lists have already been rebuilt when this guard runs, so a repeat call still
        // refreshes them before returning.
        if (mCreating) {
            return;
        }

        if (mGroupType > 0 && mJoinTypeIndex == -1) {
            ToastUtil.toastLongMessage(getResources().getString(R.string.tips_empty_group_type));
            return;
        }

        if(mGroupType == 0){
            mJoinTypeIndex = -1;
        }
        GroupInfo groupInfo = new GroupInfo();
        String groupName = V2TIMManager.getInstance().getLoginUser();
        // mMembers was just reset to one entry, so the loop body does not run and the name stays
        // the login ID.
        for (int i = 1; i < mMembers.size(); ++i) {
            String name = "";
            name = mMembers.get(i).getAccount();
            groupName += "、" + name;
        }
        // Keeps the name at 20 characters at most. For example, a 25-character name becomes its
        // first 17 characters plus "..." (17 + 3 = 20).
        if (groupName.length() > 20) {
            groupName = groupName.substring(0, 17) + "...";
        }
        groupInfo.setChatName(groupName);
        groupInfo.setGroupName(groupName);
        groupInfo.setMemberDetails(mMembers);
        groupInfo.setGroupType(mGroupTypeValue.get(mGroupType));
        groupInfo.setJoinType(mJoinTypeIndex);
        mCreating = true;
        GroupChatManagerKit.createGroupChat(groupInfo, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object groupId) {}

            @Override
            public void onError(String module, int code, String desc) {
                mCreating = false;
                ToastUtil.toastLongMessage("createGroupChat fail:" + code + "=" + desc);
            }
        });
    }

    /**
     * Same setup as the no-argument version, but uses the typed name. On success it copies the
     * group's share link to the clipboard, tells the input dialog, remembers the new chat so later
     * submissions rename it, and shows the countdown dialog. tuiKitInGroupPutNewDialog must
     * already exist from showInPutNameDialog.
     */
    public void createGroup(final String groupName){
        String[] groupTypes = getResources().getStringArray(R.array.group_type);
        mGroupTypeValue.clear();
        mGroupTypeValue.addAll(Arrays.asList(groupTypes));
        String[] addTypes = getResources().getStringArray(R.array.group_join_type);
        mJoinTypes.clear();
        mJoinTypes.addAll(Arrays.asList(addTypes));

        GroupMemberInfo groupMemberInfo = new GroupMemberInfo();
        groupMemberInfo.setAccount(V2TIMManager.getInstance().getLoginUser());
        mMembers.clear();
        mMembers.add(0, groupMemberInfo);

        setGroupType(2);
        if (mCreating) {
            return;
        }

        if (mGroupType > 0 && mJoinTypeIndex == -1) {
            ToastUtil.toastLongMessage(getResources().getString(R.string.tips_empty_group_type));
            return;
        }

        if(mGroupType == 0){
            mJoinTypeIndex = -1;
        }
        GroupInfo groupInfo = new GroupInfo();
        groupInfo.setGroupName(groupName);
        groupInfo.setMemberDetails(mMembers);
        groupInfo.setGroupType(mGroupTypeValue.get(mGroupType));
        groupInfo.setJoinType(mJoinTypeIndex);
        mCreating = true;
        GroupChatManagerKit.createGroupChat(groupInfo, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object groupId) {
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setType(V2TIMConversation.V2TIM_GROUP);
                chatInfo.setId(groupId.toString());
                chatInfo.setChatName(groupInfo.getGroupName());
                String link = LinkUrlUtil.getInstance().getShareLink(chatInfo.getId());
                cm =  (ClipboardManager)DemoApplication.instance().getSystemService(Context.CLIPBOARD_SERVICE);
                mClipData = ClipData.newPlainText("Label", link);
                cm.setPrimaryClip(mClipData);
                tuiKitInGroupPutNewDialog.copySuccess(chatInfo.getId());
                // Once this is set, inPutCallBack(100) calls modifyGroupInfo instead of creating a
                // second group.
                createFirstGroupChatInfo = chatInfo;
                mCreating = false;
                showDialog(createFirstGroupChatInfo.getId());
            }

            @Override
            public void onError(String module, int code, String desc) {
                mCreating = false;
                ToastUtil.toastLongMessage("createGroupChat fail:" + code + "=" + desc);
            }
        });
    }

    private void setGroupNickName(String groupId){
        String nickName = UserInfo.getInstance().getName();
        V2TIMGroupMemberFullInfo v2TIMGroupMemberFullInfo = new V2TIMGroupMemberFullInfo();
        v2TIMGroupMemberFullInfo.setUserID(V2TIMManager.getInstance().getLoginUser());
        v2TIMGroupMemberFullInfo.setNameCard(nickName);
        V2TIMManager.getGroupManager().setGroupMemberInfo(groupId, v2TIMGroupMemberFullInfo, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastLongMessage("modifyMyGroupNickname fail: " + code + "=" + desc);
            }

            @Override
            public void onSuccess() {
                ToastUtil.toastLongMessage("modifyMyGroupNickname success");
            }
        });
    }

    /**
     * Repeats the request that hit state "4001": the group link, the nickname update or the domain
     * fetch. A failed login logs out only when the request code is -1; other failures do nothing.
     */
    @Override
    public void loginCallBack(boolean isSuccess,int requestCode) {
        if(isSuccess){
            if(requestCode == MAIN_GOTO_GROUP_INFOS){
                addFriend();
            }else if(requestCode == MAIN_UPDATE_NICKNAME){
                updateUserNickname(tmpNickName);
            }else if(requestCode == REQUEST_BUSSCARD_RELOGIN){
                getDomain();
            }
        }else if(requestCode == -1){
            Logout.logout(mContext);
        }
    }

    /**
     * Status 100 creates the first group from the dialog's group-name field, or renames the group
     * once one exists. Status 102 updates the profile with the nickname field. Both read fields
     * stored by showInPutNameDialog, so that dialog must have been shown.
     */
    @Override
    public void inPutCallBack(int status) {
        if(status == 100){
            if(createFirstGroupChatInfo == null){
                createGroup(groupNameEdittext.getText().toString().trim());
            }else{
                modifyGroupInfo(groupNameEdittext.getText().toString().trim(), createFirstGroupChatInfo.getId());
            }
        }else if(status == 102){
            updateProfile(nickNameEdittext.getText().toString());
        }
    }

    /**
     * The countdown dialog can't be closed by touching outside it; its OK listener does nothing.
     */
    public void showDialog(String groupId) {
        new TUIKitCountDownDialog(this,groupId).builder()
                .setCancelOutside(false)
                .setNegativeButton(DemoApplication.instance().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setDialogWidth(0.75f)
                .show();
    }

    /**
     * Changes only the group's name; the outcome is only printed.
     */
    public void modifyGroupInfo(String groupName,String groupId){
        V2TIMGroupInfo v2TIMGroupInfo = new V2TIMGroupInfo();
        v2TIMGroupInfo.setGroupID(groupId);
        v2TIMGroupInfo.setGroupName(groupName);
        V2TIMManager.getGroupManager().setGroupInfo(v2TIMGroupInfo, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                System.out.println("modify error");
            }
            @Override
            public void onSuccess() {
                System.out.println("modify success");
            }
        });
    }

    /**
     * The OK button works only when both fields contain text. It then sets the nickname, and on
     * success updateProfile calls inPutCallBack(100), which creates or renames the group. The
     * second button closes the dialog and opens EmailLogin.
     */
    private void showInPutNameDialog(){
        tuiKitInGroupPutNewDialog = new TUIKitInGroupPutNewDialog(this, this);
        tuiKitInGroupPutNewDialog.builder()
                .setCancelable(true)
                .setCancelOutside(false)
                .setTitle("")
                .setDialogWidth(0.75f)
                .setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(groupNameEdittext.getText().length() > 0 && nickNameEdittext.getText().length() > 0){
                            updateProfile(nickNameEdittext.getText().toString());
                            tuiKitInGroupPutNewDialog.dismiss();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.have_account), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tuiKitInGroupPutNewDialog.dismiss();
                        Intent intent = new Intent(mContext, EmailLogin.class);
                        mContext.startActivity(intent);
                    }
                })
                .show();
        // The field references are read from the dialog once it has been shown and kept for
        // inPutCallBack and the OK handler.
        groupNameEdittext = tuiKitInGroupPutNewDialog.groupName();
        nickNameEdittext = tuiKitInGroupPutNewDialog.nickName();
    }

    /**
     * tmpNickName is set before the SDK call so a re-login can still resend it. On success the
     * nickname is saved to preferences, posted to the server, and the group step runs through
     * inPutCallBack(100). An SDK error stops the chain with a toast.
     */
    private void updateProfile(String nickname){
        tmpNickName = nickname;
        final Map<String, Object> modifyParam = new HashMap<>();
        V2TIMUserFullInfo v2TIMUserFullInfo = new V2TIMUserFullInfo();
        v2TIMUserFullInfo.setNickname(nickname);
        V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                ShareprefencesUtils.getInstance().saveUserNickname(nickname);
                updateUserNickname(nickname);
                inPutCallBack(100);
            }

            @Override
            public void onError(int code, String desc) {
                DemoLog.e(TAG, "modifySelfProfile err code = " + code + ", desc = " + desc);
                ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
            }
        });
    }

    /**
     * Posts the nickname as a form field with the session token; the reply is handled as message
     * 8.
     */
    private void updateUserNickname(String nickname){
        String token = UserInfo.getInstance().getToken();
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + language);
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();//创建表单请求体
        formBody.add("nickname", nickname);//传递键值对参数
        FormBody body = formBody.build();
        client.newCall(new Request.Builder().url(HttpRequest.userInfoUpdate()).post(body).addHeader("Authorization", token).addHeader("Accept-Language", language).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = 8;
                String result = response.body().string();
                Bundle data = new Bundle();
                data.putString("response", result);
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * The version check sends only the language header, without a token; the reply is handled as
     * message 4.
     */
    private void getVersion(){
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + language);
        OkHttpClient client = new OkHttpClient();
        client.newCall(new Request.Builder().url(HttpRequest.appVersion()).addHeader("Accept-Language", language).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = 4;
                String result = response.body().string();
                Bundle data = new Bundle();
                data.putString("response", result);
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Shows the group and nickname dialog again when called.
     */
    public void menuCallBack() {
        showInPutNameDialog();
    }

    /**
     * Encodes the group ID as a form URL component (for example, "a b" becomes "a+b") before
     * building the request URL. The reply is handled as message 5. If encoding fails, the method
     * returns without sending anything.
     */
    private void getGroupInfos(String gid){
        String encode = null;
        try {
            encode = URLEncoder.encode(gid,"UTF-8");
            System.out.println("encode: " + encode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        String token = UserInfo.getInstance().getToken();
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + language);
        OkHttpClient client = new OkHttpClient();
        client.newCall(new Request.Builder().url(HttpRequest.getGroupInfos(encode)).addHeader("Authorization", token).addHeader("Accept-Language", language).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = 5;
                String result = response.body().string();
                Bundle data = new Bundle();
                data.putString("response", result);
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Shown when the group lookup returns ErrorCode "10010"; its OK listener does nothing further.
     */
    private void showGroupDoesnotExist(){
        new TUIKitDialog(mContext)
                .builder()
                .setCancelable(true)
                .setCancelOutside(true)
                .setTitle(mContext.getResources().getString(R.string.group_not_exist))
                .setDialogWidth(0.75f)
                .setPositiveButton(mContext.getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    /**
     * Shown when a tourist opens a link. OK opens EmailLogin, and cancel takes no further action.
     */
    private void showLoginDialog() {
        new TUIKitDialog(mContext)
                .builder()
                .setCancelable(true)
                .setCancelOutside(true)
                .setTitle(mContext.getResources().getString(R.string.error_tips))
                .setDialogWidth(0.75f)
                .setPositiveButton(mContext.getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, EmailLogin.class);
                        mContext.startActivity(intent);
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }
}
