/*
 * Screen for adding a friend or joining a group by an ID taken from the launching intent's
 * "result" extra, keeping only the text after the last slash. In onCreate it starts an OkHttp
 * lookup of the user profile or the group info. Each callback runs on a background thread and
 * posts the body to mHandler: what 4 for a profile, 5 for a group, 3 for an account check, and 1
 * for a transport failure. mHandler parses the JSON "state" on the main thread and fills the card.
 * add(View) then sends a friend request, or joins the group and opens its chat. A "4001" state
 * starts ReLogin with a request code, and loginCallBack repeats the matching request on success.
 */
package com.lannevia.chat.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lannevia.chat.BaseActivity;
import com.lannevia.chat.DemoApplication;
import com.lannevia.chat.R;
import com.lannevia.chat.chat.ChatActivity;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.logout.Logout;
import com.lannevia.chat.utils.DemoLog;
import com.lannevia.chat.utils.HttpRequest;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMFriendAddApplication;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.relogin.ReLogin;
import com.tencent.qcloud.tim.uikit.utils.SoftKeyBoardUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加更多activity,用于显示添加的用户和群信息
 */
public class AddMoreActivity extends BaseActivity implements ReLogin.ReLoginCallBack {
    /**
     * Log tag for the DemoLog calls in the IM callbacks.
     */
    private static final String TAG = "AddMoreActivity";

    /**
     * Request codes passed to ReLogin and handed back to loginCallBack to pick the request to
     * repeat: 100 re-runs checkNumber, 101 getUserInfos, 102 getGroupInfos.
     */
    private static final int ADD_MORE_REQUEST = 100; //添加用户
    private static final int ADD_MORE_REQUEST_USERINFOS = 101; //获取用户信息
    private static final int ADD_MORE_REQUEST_GROUPINFOS = 102; //获取群信息

    /**
     * add_title is set once in onCreate; the other three views form the card filled by
     * disPlayUserInfo or disPlayGroupInfo.
     */
    private TextView add_title;
    private ImageView user_icon;
    private TextView nick_name_display;
    private TextView self_account;

    /**
     * Read from the "isGroup" extra; chooses the group title and lookup in onCreate, and joinGroup
     * over addFriend in add.
     */
    private boolean mIsGroup;
    private TitleBarLayout mTitleBar;
    /**
     * Only its window token is used, to hide the keyboard in finish; its text is never read here.
     */
    private EditText mUserID;
    /**
     * Its text becomes the friend request wording or the join-group message.
     */
    private EditText mAddWording;
    /**
     * The ID after the last slash of the "result" extra; the target of every lookup, the friend
     * request, the join and the ChatInfo ID.
     */
    private String uid;
    /**
     * Set to this in onCreate; used as the context for toasts, ReLogin and Logout.
     */
    private Context mContext;

    /**
     * Filled from the profile or group JSON in mHandler. nickName also becomes the chat name in
     * startGroup, so a join made before the group reply arrives passes null.
     */
    private String userId, nickName, userImage;

    /**
     * The no-argument Handler binds to the looper of the thread that creates it, here the
     * activity's main thread, so handleMessage may touch views.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // what 1 is ignored. Cases 3, 4 and 5 each repeat the null or empty body check, then
            // read "state", where "0" is success and "4001" is an expired token.
            switch (msg.what){
                case 1: //请求失败
                    break;
                // Reply to checkNumber: state "0" sends the friend request through addFriend,
                // while "1003" and other states do nothing.
                case 3: //校验是否存在请求
                    Bundle data = msg.getData();
                    if(data!=null){
                        String response = data.getString("response");
                        System.out.println("response:"+response);
                        // A null or empty body shows a toast and returns from handleMessage
                        // without changing any field.
                        if(response == null || "".equals(response)){
                            Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // JSON errors, such as a missing "state" key, are only printed, so a
                        // malformed reply leaves the screen unchanged.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String resultCode = jsonObject.getString("state");
                            if(resultCode.equals("0")){ //存在，请求加为好友
                                addFriend();

                            }else if(resultCode.equals("4001")){
                                // 用户票据失效
                                ReLogin.reLogin(mContext, AddMoreActivity.this, ADD_MORE_REQUEST);
                            }else if(resultCode.equals("1003")){  // 不存在
                            } else {  // 未知错误
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    }

                    break;
                // Reply to getUserInfos; only the first UserProfileItem entry is used.
                case 4: //获取用户信息
                    Bundle data1 = msg.getData();
                    if(data1!=null){
                        String response = data1.getString("response");
                        System.out.println("response:"+response);
                        if(response == null || "".equals(response)){
                            Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String resultCode = jsonObject.getString("state");
                            if(resultCode.equals("0")){ //获取成功
                                // getString returns the text of a nested object too, so this parse
                                // works whether "data" arrives as an object or as a JSON string.
                                JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                                JSONArray array = dataObject.getJSONArray("UserProfileItem");
                                // An empty UserProfileItem array leaves the card blank and shows
                                // no message.
                                if(array.length()>0){
                                    JSONObject userProfile = array.getJSONObject(0);
                                    userId = userProfile.getString("To_Account");
                                    JSONArray itemArr = userProfile.getJSONArray("ProfileItem");
                                    // Tag_Profile_IM_Nick sets nickName and Tag_Profile_IM_Image
                                    // sets userImage; other tags are skipped, and a repeated tag
                                    // overwrites the earlier one. Example: items Nick "Ann" and
                                    // Image "u.png" give nickName "Ann" and userImage "u.png".
                                    for(int i=0;i<itemArr.length();i++){
                                        JSONObject item = itemArr.getJSONObject(i);
                                        String tag = item.getString("Tag");
                                        if(tag.equals("Tag_Profile_IM_Nick")){
                                            nickName = item.getString("Value");
                                        }else if(tag.equals("Tag_Profile_IM_Image")){
                                            userImage = item.getString("Value");
                                        }
                                    }
                                    //显示用户信息
                                    disPlayUserInfo();
                                }

                            }else if(resultCode.equals("4001")){
                                // 用户票据失效
                                ReLogin.reLogin(mContext, AddMoreActivity.this, ADD_MORE_REQUEST_USERINFOS);
                            }else if(resultCode.equals("1003")){  // 不存在
                                // Only state "1003" in this reply shows the server's "msg" text to
                                // the user.
                                Toast.makeText(mContext, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            } else {  // 未知错误
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Reply to getGroupInfos; it parses "data" the same way as case 4 and reads the
                // first GroupInfo entry.
                case 5: // 获取群信息
                    Bundle data2 = msg.getData();
                    if(data2!=null){
                        String response = data2.getString("response");
                        System.out.println("response:"+response);
                        if(response == null || "".equals(response)){
                            Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String resultCode = jsonObject.getString("state");
                            if(resultCode.equals("0")){ //获取成功
                                JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                                JSONArray grpinfo = dataObject.getJSONArray("GroupInfo");
                                if(grpinfo.length()>0){
                                    JSONObject grp = grpinfo.getJSONObject(0);
                                    // optInt gives 0 when ErrorCode is absent, so such an entry
                                    // counts as found. A nonzero code shows ErrorInfo and stops
                                    // before nickName is set.
                                    if (grp.optInt("ErrorCode") != 0) { // 群不存在
                                        Toast.makeText(mContext, grp.getString("ErrorInfo"), Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    // The group name is stored in nickName, which startGroup
                                    // reuses as the chat title.
                                    nickName = grp.getString("Name");
                                    //显示群信息
                                    disPlayGroupInfo();
                                }
                            }else if(resultCode.equals("4001")){
                                // 用户票据失效
                                ReLogin.reLogin(mContext, AddMoreActivity.this, ADD_MORE_REQUEST_GROUPINFOS);
                            }else if(resultCode.equals("1003")){  // 不存在
                            } else {  // 未知错误
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The intent must carry extras, because getExtras() is used without a null check.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            mIsGroup = bundle.getBoolean("isGroup");
            // "result" may be a full link or path; only the last segment is kept below.
            uid = getIntent().getExtras().getString("result");
            System.out.println("result start >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>:"+uid);
            //截取最后一个/后的id
            if(uid!=null && !uid.equals("")){
                // Example: "a/b/abc123" gives "abc123". With no slash, lastIndexOf is -1 and
                // substring(0) keeps the whole text. A trailing slash gives an empty uid, which
                // add, addFriend and addGroup then refuse.
                uid = uid.substring(uid.lastIndexOf("/")+1,uid.length());
            }

            System.out.println("result end >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>:"+uid);
        }

        setContentView(R.layout.contact_add_activity);

        add_title = findViewById(R.id.add_title);
        user_icon = findViewById(R.id.user_icon_add);
        nick_name_display = findViewById(R.id.nick_name_display);
        self_account = findViewById(R.id.self_account);

        mTitleBar = findViewById(R.id.add_friend_titlebar);
        // The title follows mIsGroup. A left click only finishes, and the overridden finish also
        // hides the keyboard.
        mTitleBar.setTitle(mIsGroup ? getResources().getString(R.string.add_group)
                : getResources().getString(R.string.add_friend), ITitleBarLayout.POSITION.MIDDLE);
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right side of the title bar is hidden; this screen has no right-hand action.
        mTitleBar.getRightGroup().setVisibility(View.GONE);
        mUserID = findViewById(R.id.user_id);

        //查询用户或群组信息
        if (!mIsGroup && uid!=null) {
            // This user branch runs only for a non-group request with a uid; every other case
            // takes the group title, and the group lookup when there is a uid.
            add_title.setText(mContext.getResources().getText(R.string.add_user_title));
            getUserInfos(uid); //查询用户信息
        } else {
            add_title.setText(mContext.getResources().getText(R.string.add_group_title));
            if (uid != null) {
                getGroupInfos(uid); //查询群信息
            }
        }

        mAddWording = findViewById(R.id.add_wording);
    }

    /**
     * Handler for the add action. Groups go to addGroup, which checks uid itself; friends are
     * checked here and again inside addFriend.
     */
    public void add(View v) {
        if (mIsGroup) {
            addGroup(v);
        } else {
            if (TextUtils.isEmpty(uid)) {
                return;
            }
            addFriend();
        }

    }

    // 获取用户信息
    private void getUserInfos(String uid){
        // All three lookups send the stored token as Authorization and the saved language code as
        // Accept-Language.
        String tk = UserInfo.getInstance().getToken();
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : "+language);

        // Each lookup builds its own OkHttpClient; no client is shared between requests.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(HttpRequest.getUserPortrait(uid))
                .addHeader("Authorization",tk)
                .addHeader("Accept-Language",language)
                .build();
        // The callback runs off the main thread, so the body is passed to mHandler as a string
        // under "response" instead of updating views here.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure posts what 1, which mHandler ignores, so the card stays
                // empty.
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // what 4 sends the body to the profile branch. string() reads the whole body and
                // closes it, so it can be read only once.
                Message msg = new Message();
                msg.what = 4;
                String response_ = response.body().string();
                Bundle bundle = new Bundle();
                bundle.putString("response",response_);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

    //获取群信息
    private void getGroupInfos(String gid){
        // URL编码
        String encode = null;
        // The group ID is URL-encoded before it goes into the URL, e.g. "my group" becomes
        // "my+group". getUserInfos passes uid unencoded.
        try {
            encode = URLEncoder.encode(gid, "UTF-8");
            System.out.println("encode: " + encode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Java always supports UTF-8, so this branch is not expected to run; if it did, no
            // request would be sent.
            return;
        }

        String tk = UserInfo.getInstance().getToken();
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : "+language);

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(HttpRequest.getGroupInfos(encode))
                .addHeader("Authorization",tk)
                .addHeader("Accept-Language",language)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                // what 5 sends the body to the group branch of mHandler.
                msg.what = 5;
                String response_ = response.body().string();
                Bundle bundle = new Bundle();
                bundle.putString("response",response_);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

    //校验账号是否存在
    private void checkNumber(String accountId){
        // Same request pattern as the other lookups, built with verifyNumber. In this class it is
        // reached only from loginCallBack with code 100.
        String tk = UserInfo.getInstance().getToken();
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : "+language);

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(HttpRequest.verifyNumber(accountId))
                .addHeader("Authorization",tk)
                .addHeader("Accept-Language",language)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                // what 3 sends the body to the account-check branch, which calls addFriend on
                // success.
                msg.what = 3;
                String response_ = response.body().string();
                Bundle bundle = new Bundle();
                bundle.putString("response",response_);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

    //展示用户信息
    private void disPlayUserInfo(){
        // Shows the values parsed in case 4. A field keeps its earlier value, or null, when the
        // reply lacked that tag.
        GlideEngine.loadImage(user_icon,userImage);
        nick_name_display.setText(nickName);
        self_account.setText(userId);
    }

    //展示群信息
    private void disPlayGroupInfo(){
        // Groups get a fixed icon; self_account is left as it is, since the group reply provides
        // only a name.
        user_icon.setImageResource(R.drawable.group_common_list_icon);
        nick_name_display.setText(nickName);
    }

    //添加好友请求
    public void addFriend() {
        // Needed because case 3 of mHandler calls this directly, not only through add.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // The request targets uid, carries the typed wording and sets the source to "android".
        V2TIMFriendAddApplication v2TIMFriendAddApplication = new V2TIMFriendAddApplication(uid);
        v2TIMFriendAddApplication.setAddWording(mAddWording.getText().toString());
        v2TIMFriendAddApplication.setAddSource("android");
        // onError only shows a toast and keeps the screen open; onSuccess picks a message by
        // result code and then finishes.
        V2TIMManager.getFriendshipManager().addFriend(v2TIMFriendAddApplication, new V2TIMValueCallback<V2TIMFriendOperationResult>() {
            @Override
            public void onError(int code, String desc) {
                DemoLog.e(TAG, "addFriend err code = " + code + ", desc = " + desc);
                ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess(V2TIMFriendOperationResult v2TIMFriendOperationResult) {
                DemoLog.i(TAG, "addFriend success");
                // onSuccess also covers refused adds, and the result code picks the message. For
                // 30001, the info "Err_SNS_FriendAdd_Friend_Exist" means the user is already a
                // friend, and any other info shows the own-limit text. Unlisted codes show the
                // code and the info.
                switch (v2TIMFriendOperationResult.getResultCode()) {
                    case 0:
                        ToastUtil.toastShortMessage("成功");
                        break;
                    case 30001:
                        if (TextUtils.equals(v2TIMFriendOperationResult.getResultInfo(), "Err_SNS_FriendAdd_Friend_Exist")) {
                            ToastUtil.toastShortMessage("对方已是您的好友");
                        } else {
                            ToastUtil.toastShortMessage("您的好友数已达系统上限");
                        }
                        break;
                    case 30010:
                        ToastUtil.toastShortMessage("您的好友数已达系统上限");
                        break;
                    case 30014:
                        ToastUtil.toastShortMessage("对方的好友数已达系统上限");
                        break;
                    case 30525:
                        ToastUtil.toastShortMessage("您已被被对方设置为黑名单");
                        break;
                    case 30515:
                        ToastUtil.toastShortMessage("被加好友在自己的黑名单中");
                        break;
                    case 30516:
                        ToastUtil.toastShortMessage("对方已禁止加好友");
                        break;
                    case 30539:
                        ToastUtil.toastShortMessage("等待好友审核同意");
                        break;
                    default:
                        ToastUtil.toastLongMessage(v2TIMFriendOperationResult.getResultCode() + " " + v2TIMFriendOperationResult.getResultInfo());
                        break;
                }
                // Every onSuccess closes the screen, whatever the result code, including refused
                // adds.
                finish();
            }
        });
    }

    //添加群
    public void addGroup(View view) {
        // An empty uid sends no join request.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // The wording field doubles as the join message. On success the group chat opens, and then
        // this screen finishes.
        V2TIMManager.getInstance().joinGroup(uid, mAddWording.getText().toString(), new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                DemoLog.e(TAG, "addGroup err code = " + code + ", desc = " + desc);
                ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess() {
                DemoLog.i(TAG, "addGroup success");
                // startGroup starts from the application context, so the launch does not depend on
                // this activity, which finishes on the next line.
                startGroup();
                finish();
            }
        });
    }

    private void startGroup() {
        // ChatInfo carries the group type, uid as the ID and nickName from the group lookup as the
        // title, and is passed as the "chatInfo" extra.
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(V2TIMConversation.V2TIM_GROUP);
        chatInfo.setId(uid);
        chatInfo.setChatName(nickName);
        Intent intent = new Intent(DemoApplication.instance(), ChatActivity.class);
        intent.putExtra("chatInfo", chatInfo);
        // NEW_TASK is needed because the start goes through the application context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DemoApplication.instance().startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Uses mUserID's window token, so it relies on onCreate having bound the views before
        // finish runs.
        SoftKeyBoardUtil.hideKeyBoard(mUserID.getWindowToken());
    }

    @Override
    public void loginCallBack(boolean success, int requestCode) {
        // requestCode is the one given to ReLogin. A failed re-login only logs out when it is
        // -1; other failures do nothing.
        if(success){
            if(requestCode==ADD_MORE_REQUEST){
                checkNumber(uid);
            }else if(requestCode == ADD_MORE_REQUEST_USERINFOS){
                getUserInfos(uid);
            }else if(requestCode == ADD_MORE_REQUEST_GROUPINFOS){
                getGroupInfos(uid);
            }
        }else{
            if(requestCode == -1){ //退出登录
                Logout.logout(mContext);
            }
        }

    }
}
