/*
 * Shows one chat conversation, built from a ChatInfo passed in the launching intent's extras, and
 * keeps the title bar in step with a remark name for the other party. That remark can come from
 * shared preferences, the friendship service, or an HTTP address-book endpoint. OkHttp replies
 * arrive on background threads and are forwarded as Messages to mHandler, which parses their JSON
 * "state" on the main thread. A "4001" state starts ReLogin, and loginCallBack later repeats the
 * request named by its request code. When no remark is found, a one-second timer prompts the user
 * for one, and group members can be paged in and handed to AddFriendUtil one at a time.
 */
package com.lannevia.chat.chat;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lannevia.chat.BaseActivity;
import com.lannevia.chat.R;
import com.lannevia.chat.SplashActivity;
import com.lannevia.chat.logout.Logout;
import com.lannevia.chat.utils.AddFriendUtil;
import com.lannevia.chat.utils.DemoLog;
import com.lannevia.chat.utils.Utils;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.UserInfo;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.dialog.TUIKitInPutDialog;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberInfo;
import com.tencent.qcloud.tim.uikit.relogin.ReLogin;
import com.tencent.qcloud.tim.uikit.utils.HttpRequest;
import com.tencent.qcloud.tim.uikit.utils.ShareprefencesUtils;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;
import com.tencent.qcloud.tim.uikit.utils.TitleBar;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own callback for three helpers: AddFriendUtil reports to callBack, ReLogin reports
 * to loginCallBack, and the paged member loader started by checkAllMembers reports to onSuccess
 * and onError.
 */
public class ChatActivity extends BaseActivity implements AddFriendUtil.CallBack,ReLogin.ReLoginCallBack, IUIKitCallBack {
    private final static String TAG = "ChatActivity";

    private ChatFragment mChatFragment;
    private ChatInfo mChatInfo;
    private Context mContext;
    private TUIKitInPutDialog tuiKitInPutDialog;
    private EditText editText;
    private String title;
    private boolean isFirstAdd = false;
    /**
     * Collects the peer's friend flag, remark and avatar. It starts as a non-friend in onCreate,
     * is filled by addFriendSuccess or checkFriendsRemark, and is then read by updateViews.
     */
    private ContactItemBean bean;
    /**
     * Chooses the path modifyRemark takes: the friendship service when true, the address-book
     * endpoint when false. Only addFriendSuccess sets it, and it is false until then.
     */
    private boolean isFriends;
    /**
     * Created by startRemarkTimer. It is cancelled in onDestroy, after a remark is entered, or
     * once the tick count passes 600.
     */
    public Timer timer;
    public TimerTask timerTask;
    /**
     * Counts the ticks handled by case 100 and is compared with 120, 300 and 600. startRemarkTimer
     * does not reset it.
     */
    public int countTime = 0;
    /**
     * These request codes are passed to ReLogin.reLogin and come back in loginCallBack, which uses
     * them to pick the request to send again.
     */
    private final static int SET_FRIENDS_REMARK = 100;
    private final static int GET_NETWORK_REMARK = 101;
    private final static int GET_ADD_MEMBERS = 102;
    /** The members of the pages loaded so far by checkAllMembers. */
    private List<GroupMemberInfo> mGroupMembers = new ArrayList<>();
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread. So toasts, title changes and dialogs triggered by network replies and timer ticks
     * run there.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 3, 4 and 5 carry the replies to setFriendsRemark, getNetworkRemark and
            // requestAddMembers; 1 is a request of theirs that failed. 100 is one timer tick.
            switch (msg.what) {
                case 1:
                    Toast.makeText(mContext,"Request fail",Toast.LENGTH_LONG).show();
                    break;
                case 3: {
                    Bundle b = msg.getData();
                    if (b != null) {
                        String response = b.getString("response");
                        System.out.println("response:" + response);
                        // A missing or empty body shows the same toast as a network failure. A
                        // body that fails JSON parsing is only printed.
                        if (response != null && !"".equals(response)) {
                            try {
                                JSONObject object = new JSONObject(response);
                                String state = object.getString("state");
                                // State "0" needs no further work here. "4001" re-logs in with
                                // SET_FRIENDS_REMARK so that loginCallBack posts title again.
                                if (state.equals("0")) {

                                } else if (state.equals("4001")) {
                                    ReLogin.reLogin(mContext, ChatActivity.this, SET_FRIENDS_REMARK);
                                } else if (state.equals("1003")) {

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else{
                            Toast.makeText(mContext,"Request fail",Toast.LENGTH_LONG).show();

                        }
                    }else{
                        Toast.makeText(mContext,"Request fail",Toast.LENGTH_LONG).show();
                    }
                }
                break;
                case 4: {
                    Bundle b = msg.getData();
                    if (b != null) {
                        String response = b.getString("response");
                        System.out.println("response:" + response);
                        if (response != null && !"".equals(response)) {
                            try {
                                JSONObject object = new JSONObject(response);
                                String state = object.getString("state");
                                // On success "data" holds a JSON array text, and only its first
                                // entry is used. For example, [{"number":"u1","nickname":"Ann"}]
                                // stores Ann as the remark for u1 and titles the chat Ann.
                                if (state.equals("0")) {
                                    String body = object.getString("data");
                                    JSONArray array = new JSONArray(body);
                                    if (array.length() > 0) {
                                        JSONObject entry = array.getJSONObject(0);
                                        ShareprefencesUtils.getInstance().saveUserRemark(entry.getString("number"), entry.getString("nickname"));
                                        title = entry.getString("nickname");
                                        mChatFragment.getmTitleBar().setTitle(entry.getString("nickname"), ITitleBarLayout.POSITION.MIDDLE);

                                    } else {
                                        // An empty array means the server has no remark either, so
                                        // the user is asked for one periodically.
                                        startRemarkTimer();


                                    }
                                } else if (state.equals("4001")) {
                                    ReLogin.reLogin(mContext, ChatActivity.this, GET_NETWORK_REMARK);
                                } else if (state.equals("1003")) {

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
                // Only a "4001" state acts here: it re-logs in and then repeats the group request
                // with GET_ADD_MEMBERS.
                case 5: {
                    Bundle b = msg.getData();
                    if (b != null) {
                        String response = b.getString("response");
                        System.out.println("response:" + response);
                        if (response != null && !"".equals(response)) {
                            try {
                                JSONObject object = new JSONObject(response);
                                String state = object.getString("state");
                                if (state.equals("0")) {


                                } else if (state.equals("4001")) {
                                    ReLogin.reLogin(mContext, ChatActivity.this, GET_ADD_MEMBERS);
                                } else if (state.equals("1003")) {

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
                case 100: {
                    // Ticks once per second; asks for a remark after 2, 5 and 10 minutes
                    countTime = countTime + 1;
                    if (countTime == 60 * 2) {
                        showAskRemark();
                    } else if (countTime == 60 * 5) {
                        showAskRemark();
                    } else if (countTime == 60 * 10) {
                        showAskRemark();
                    } else if (countTime > 60 * 10) {
                        if (timer!=null)
                            timer.cancel();
                    }
                }
                break;
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TitleBar.setStatusBar(getResources().getColor(R.color.title_bg_color_ui),ChatActivity.this);
        // The status bar is coloured before the layout is set. mContext is set before chat() runs
        // because handler replies and dialogs use it.
        setContentView(R.layout.chat_activity);
        mContext =this;
        bean = new ContactItemBean();
        bean.setFriend(false);
        chat(getIntent());
        // cancelAll clears every notification this app has posted, not only those for this
        // conversation.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        DemoLog.i(TAG, "onNewIntent");
        super.onNewIntent(intent);
        // A new intent runs chat() again, which replaces the fragment in R.id.empty_view with one
        // built from the new extras.
        chat(intent);
    }

    @Override
    protected void onResume() {
        DemoLog.i(TAG, "onResume");
        super.onResume();
        if (mChatInfo != null) {
            // A non-empty stored remark renames the chat through ChatInfo.setChatName. The title
            // bar itself is not touched here.
            String remark = ShareprefencesUtils.getInstance().getUserRemark(mChatInfo.getId());
            if (!remark.equals("")) {
                title = remark;
                mChatInfo.setChatName(title);
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The timer is stopped so that no more ticks reach mHandler, and no prompts appear, after
        // the screen is gone.
        if (timer!=null)
            timer.cancel();

    }

    /**
     * Missing extras, or extras without "chatInfo", send the user to the splash screen and finish
     * this activity. Otherwise the whole bundle becomes the fragment's arguments. For group
     * conversations it also requests the member data and looks up the group info.
     */
    private void chat(Intent intent) {
        Utils.printBundle(intent);
        Bundle bundle = intent.getExtras();
        DemoLog.i(TAG, "bundle: " + bundle + " intent: " + intent);
        if (bundle == null) {
            startSplashActivity();
        } else {
            mChatInfo = (ChatInfo) bundle.getSerializable("chatInfo");
            if (null == mChatInfo) {
                startSplashActivity();
                return;
            }

            mChatFragment = new ChatFragment();
            mChatFragment.setArguments(bundle);

            // commitAllowingStateLoss lets the replace go through even when the activity's state
            // has already been saved, as can happen when onNewIntent arrives while the screen is
            // stopped.
            getFragmentManager().beginTransaction().replace(R.id.empty_view, mChatFragment).commitAllowingStateLoss();
            if (mChatInfo.getType() == V2TIMConversation.V2TIM_GROUP) {
                requestAddMembers(mChatInfo.getId());
                checkGroupInfo(mChatInfo.getId());
            }
        }
    }

    /**
     * Asks the SDK for a single group and passes the first result on to pick the right-hand icon.
     * An error is ignored, which leaves the icon as the fragment set it.
     */
    protected void checkGroupInfo(String groupId) {
        List<String> groupIdList = new ArrayList<>();
        groupIdList.add(groupId);
        V2TIMManager.getGroupManager().getGroupsInfo(groupIdList, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                if(v2TIMGroupInfoResults.size()>0){
                    V2TIMGroupInfoResult result = v2TIMGroupInfoResults.get(0);
                    checkGroupInfoResult(result);
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });

    }

    private void checkGroupInfoResult(V2TIMGroupInfoResult result){
        // An introduction of exactly "1001" selects the face-to-face icon. Every other
        // introduction selects the other icon.
        if(result.getGroupInfo().getIntroduction().equals("1001")){
            mChatFragment.initRightIconFaceToFace();
        }else{
            mChatFragment.initRightIconOther();
        }
    }

    /**
     * Posts a group_id form with the token and language headers. The reply goes to mHandler as
     * what 5, and an I/O failure as what 1.
     */
    private void requestAddMembers(String groupId) {
        String token = UserInfo.getInstance().getToken();
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + language);
        OkHttpClient client = new OkHttpClient();
        okhttp3.FormBody.Builder build = new okhttp3.FormBody.Builder();
        build.add("group_id", groupId);
        okhttp3.FormBody formBody = build.build();
        Request request = new Request.Builder().url(HttpRequest.getFriendsGrouMembers()).addHeader("Authorization", token).addHeader("Accept-Language", language).post(formBody).build();
        Call call = client.newCall(request);
        // enqueue runs the callbacks on an OkHttp thread. The body is therefore read there and
        // only the text is sent to the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.what = 5;
                String str = response.body().string(); //解析数据，因为Response里面有多次获取数据的方法，但是只能用一次，例如string() body() byte()这些方法
                Bundle b = new Bundle();
                b.putString("response", str);
                message.setData(b);
                mHandler.sendMessage(message);
            }
        });

    }


    /**
     * Hands one user id to AddFriendUtil with this activity as the callback. callBack ignores the
     * result.
     */
    private void checkFriend(String userInfo) {
        AddFriendUtil.getInstance().addFriend(userInfo,this);
    }


    private void startSplashActivity() {
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Looks the peer up in the friendship service. A non-empty result marks the peer as a friend
     * and copies the remark and avatar into bean. In every case updateViews then decides the
     * title.
     */
    private void addFriendSuccess(String mid)
    {

        List<String> userIDList = new ArrayList<>();
        userIDList.add(mid);
        V2TIMManager.getFriendshipManager().getFriendsInfo(userIDList, new V2TIMValueCallback<List<V2TIMFriendInfoResult>>() {
            @Override
            public void onError(int code, String desc) {

            }

            @Override
            public void onSuccess(List<V2TIMFriendInfoResult> v2TIMFriendInfoResults) {
                if (v2TIMFriendInfoResults != null && v2TIMFriendInfoResults.size() > 0) {

                    isFriends = true;
                    V2TIMFriendInfo friendInfo = v2TIMFriendInfoResults.get(0).getFriendInfo();
                    ContactItemBean itemBean = new ContactItemBean().covertTIMFriend(friendInfo);
                    bean.setFriend(true);
                    bean.setRemark(friendInfo.getFriendRemark());
                    bean.setAvatarurl(friendInfo.getUserProfile().getFaceUrl());
                } else {
                    isFriends = false;
                }

                updateViews(bean);

            }
        });

    }

    /**
     * Scans the whole friend list for the id and copies the first match's remark and avatar into
     * bean. With no match, bean is left unchanged, and isFriends is not changed in either case.
     */
    private void checkFriendsRemark(final String mid) {
        V2TIMManager.getFriendshipManager().getFriendList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e(TAG, "getFriendList err code = " + code + ", desc = " + desc);
                ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess(List<V2TIMFriendInfo> v2TIMFriendInfos) {
                if (v2TIMFriendInfos != null && v2TIMFriendInfos.size() > 0) {
                    for (V2TIMFriendInfo fid : v2TIMFriendInfos) {
                        if (TextUtils.equals(fid.getUserID(), mid)) {

                            bean.setFriend(true);
                            bean.setRemark(fid.getFriendRemark());
                            bean.setAvatarurl(fid.getUserProfile().getFaceUrl());

                            break;
                        }
                    }
                }
                updateViews(bean);
            }
        });
    }

    /**
     * Acts only when the bean's remark is null, empty or the text "null". It then tries the stored
     * remark first and the server second. A real remark in bean leaves the title as it is.
     */
    private void updateViews(ContactItemBean bean) {
      if (bean.getRemark() == null || bean.getRemark().equals("null") || bean.getRemark().equals("")) {
         String  remark = ShareprefencesUtils.getInstance().getUserRemark(mChatInfo.getId());
           if(!remark.equals("")){
               title = remark;
               mChatFragment.getmTitleBar().setTitle(remark, ITitleBarLayout.POSITION.MIDDLE);
           }else{
               getNetworkRemark(mChatInfo.getId());
           }
       }
    }

    /**
     * The first tick fires at once (delay 0), then one every 1000 ms. The TimerTask runs on the
     * timer's own thread, so it posts a message instead of touching views.
     */
    private void startRemarkTimer(){
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 100;
                mHandler.sendMessage(message);

            }
        };
        timer = new Timer();
        timer.schedule(timerTask,0,1000);
    }

    /**
     * editText is fetched after show() and read by the OK listener when clicked. Empty input keeps
     * the dialog open. Cancel only dismisses the dialog, so the timer keeps running and the prompt
     * returns at the next mark.
     */
    private void showAskRemark(){
        tuiKitInPutDialog = new TUIKitInPutDialog(mContext);
        tuiKitInPutDialog.builder().setCancelable(true).setCancelOutside(true)
                .setTitle(mContext.getResources().getString(R.string.remark_title)).setDialogWidth(0.75f)

                .setPositiveButton(mContext.getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editText.getText().length() > 0) {
                            modifyRemark(editText.getText().toString());
                            tuiKitInPutDialog.dismiss();
                            if(timer!=null)
                                timer.cancel();
                        }
                    }
                }).setNegativeButton( mContext.getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tuiKitInPutDialog.dismiss();
            }
        }).show();
        editText = tuiKitInPutDialog.getRemarkText();

    }

    /**
     * For friends, the title changes only after the SDK confirms, and a failure is only logged.
     * For non-friends, the text is posted to the server and at the same time saved locally and set
     * as the chat name, without waiting for the reply.
     */
    private void modifyRemark(String txt) {
        if (isFriends) {
            V2TIMFriendInfo friendInfo = new V2TIMFriendInfo();
            friendInfo.setUserID(mChatInfo.getId());
            friendInfo.setFriendRemark(txt);

            V2TIMManager.getFriendshipManager().setFriendInfo(friendInfo, new V2TIMCallback() {
                @Override
                public void onError(int code, String desc) {
                    TUIKitLog.e(TAG, "modifyRemark err code = " + code + ", desc = " + desc);
                }

                @Override
                public void onSuccess() {
                    title = txt;
                    mChatFragment.getmTitleBar().setTitle(txt, ITitleBarLayout.POSITION.MIDDLE);
                    TUIKitLog.i(TAG, "modifyRemark success");
                }
            });
        } else {
            setFriendsRemark(txt);
            title=txt;
            mChatInfo.setChatName(title);
            ShareprefencesUtils.getInstance().saveUserRemark(mChatInfo.getId(),txt);

        }
    }

    /**
     * Posts nickname and number form fields with the token and language headers. The reply reaches
     * mHandler as what 3.
     */
    public void setFriendsRemark(String text) {
        String token = UserInfo.getInstance().getToken();
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + language);
        OkHttpClient client = new OkHttpClient();
        okhttp3.FormBody.Builder build = new okhttp3.FormBody.Builder();
        build.add("nickname", text);
        build.add("number", mChatInfo.getId());
        okhttp3.FormBody formBody = build.build();

        Request request = new Request.Builder().url(HttpRequest.postUserAddressBook()).addHeader("Authorization", token).addHeader("Accept-Language", language).post(formBody).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.what = 3;
                String str = response.body().string(); //解析数据，因为Response里面有多次获取数据的方法，但是只能用一次，例如string() body() byte()这些方法
                Bundle b = new Bundle();
                b.putString("response", str);
                message.setData(b);
                mHandler.sendMessage(message);
            }
        });


    }

    /**
     * A GET to the address-book endpoint for one number. The reply reaches mHandler as what 4, and
     * a failure as what 1.
     */
    private void getNetworkRemark(String number) {
        String token = UserInfo.getInstance().getToken();
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + language);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(HttpRequest.getUserAddressBook(number)).addHeader("Authorization", token).addHeader("Accept-Language", language).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.what = 4;
                String str = response.body().string(); //解析数据，因为Response里面有多次获取数据的方法，但是只能用一次，例如string() body() byte()这些方法
                Bundle b = new Bundle();
                b.putString("response", str);
                message.setData(b);
                mHandler.sendMessage(message);
            }
        });


    }

    /**
     * After a successful re-login, repeats the request matching the code. SET_FRIENDS_REMARK sends
     * title, which modifyRemark set to the entered text. After a failed re-login, only code -1
     * logs the user out, and other codes do nothing.
     */
    @Override
    public void loginCallBack(boolean isSuccess, int id) {
        if (isSuccess) {
            if (id == SET_FRIENDS_REMARK) {
                setFriendsRemark(title);
            } else if (id == GET_NETWORK_REMARK) {
                getNetworkRemark(mChatInfo.getId());
            } else if (id == GET_ADD_MEMBERS) {
                requestAddMembers(mChatInfo.getId());
            }
        } else {
            if (id == -1) {
                Logout.logout(mContext);
            }
        }

    }

    @Override
    public void onError(String module, int errCode, String errMsg) {

    }

    /**
     * Receives the full member list from loadGroupMembers, so data must be a
     * List<GroupMemberInfo>. The work runs on its own thread because it sleeps 500 ms after each
     * member other than the current user. For example, four members including the user give three
     * checkFriend calls over about 1.5 s.
     */
    @Override
    public void onSuccess(Object data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<GroupMemberInfo> list =(List<GroupMemberInfo>) data;
                for (int i=0;i<list.size();i++){
                    GroupMemberInfo groupMemberInfo =list.get(i);
                    if(!groupMemberInfo.getAccount().equals(UserInfo.getInstance().getUserId())) {
                        checkFriend(groupMemberInfo.getAccount());
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();



    }
    /**
     * The list is reset so that members from an earlier run are not delivered again. Loading
     * starts at sequence 0, the first page.
     */
    public void checkAllMembers(){
        mGroupMembers = new ArrayList<>();
        loadGroupMembers(0,this);

    }

    public void loadGroupMembers(long seq,IUIKitCallBack callBack) {
        // Each page is converted to GroupMemberInfo and added to mGroupMembers before the next
        // page is requested, so the callback gets all pages in order.
        V2TIMManager.getGroupManager().getGroupMemberList(mChatInfo.getId(), 0, seq, new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e(TAG, "loadGroupMembers failed, code: " + code + "|desc: " + desc);

                // On error, TAG is passed as the module. Members from pages already loaded stay in
                // mGroupMembers and are not delivered.
                callBack.onError(TAG, code, desc);

            }

            @Override
            public void onSuccess(V2TIMGroupMemberInfoResult v2TIMGroupMemberInfoResult) {
                List<GroupMemberInfo> groupMemberInfoList = new ArrayList<>();
                for (int i = 0; i < v2TIMGroupMemberInfoResult.getMemberInfoList().size(); i++) {
                    GroupMemberInfo info = new GroupMemberInfo().covertTIMGroupMemberInfo(v2TIMGroupMemberInfoResult.getMemberInfoList().get(i));
                    groupMemberInfoList.add(info);
                }
                mGroupMembers.addAll(groupMemberInfoList);
                // A next sequence of 0 marks the last page, and the members of every page reach the
                // callback. Any other value loads the following page with the same callback.
                if (v2TIMGroupMemberInfoResult.getNextSeq() != 0) {
                    loadGroupMembers(v2TIMGroupMemberInfoResult.getNextSeq(),callBack);
                } else {
                    callBack.onSuccess(mGroupMembers);

                }

            }
        });
    }

    /**
     * Results from AddFriendUtil are ignored.
     */
    @Override
    public void callBack(String componentName, int status) {

    }
}
