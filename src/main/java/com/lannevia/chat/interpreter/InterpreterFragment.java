/*
 * Gives the user a face-to-face chat group and shows it as a QR code that others can scan to join.
 * On each resume it reads the stored group id, then either checks it with the IM group manager or
 * creates a fresh group, and draws the QR code. The refresh control dismisses the stored group and
 * creates a replacement. It also requests the translation language list over HTTP and routes the
 * reply through mHandler, where some response states start a token re-login or a full logout.
 * mCreating and the refresh_img animation are shared by these asynchronous callbacks.
 */
package com.lannevia.chat.interpreter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lannevia.chat.BaseActivity;
import com.lannevia.chat.DemoApplication;
import com.lannevia.chat.R;
import com.lannevia.chat.chat.ChatActivity;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.logout.Logout;
import com.lannevia.chat.main.MainActivity;
import com.lannevia.chat.utils.HttpRequest;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.lannevia.chat.utils.ZXingUtils;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.BaseFragment;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.GroupChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberInfo;
import com.tencent.qcloud.tim.uikit.relogin.ReLogin;
import com.tencent.qcloud.tim.uikit.utils.LinkUrlUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class InterpreterFragment extends BaseFragment implements View.OnClickListener, ReLogin.ReLoginCallBack {


    private View mBaseView;
    private Context mContext;
    private TitleBarLayout titleBarLayout;
    private Button go_chat_but;
    private ImageView qr_code_img;
    private ImageView refresh_img;
    private RelativeLayout refresh_layout;
    private Bitmap bitmap;
    private ClipboardManager cm;
    private ClipData mClipData;
    /**
     * These are the initial members of a new group; createGroup refills the list with only the
     * logged-in user each time.
     */
    private ArrayList<GroupMemberInfo> mMembers = new ArrayList<>();
    private ArrayList<String> mGroupTypeValue = new ArrayList<>();
    private ArrayList<String> mJoinTypes = new ArrayList<>();

    /**
     * This is an index into R.array.group_type and stays -1 until createGroup sets it.
     */
    private int mGroupType = -1;
    /**
     * This join type index goes as is to GroupInfo.setJoinType; -1 means no join type, and
     * createGroup refuses a positive group type paired with -1.
     */
    private int mJoinTypeIndex = 2;
    /**
     * This is true while a createGroupChat call is pending; it stops a second create and turns
     * refresh taps into no-ops until either callback clears it.
     */
    private boolean mCreating = false;

    //获取到的groupid
    private String goGroupId;
    
    /**
     * The handler is bound to the looper of the thread that created the fragment, so results
     * posted from OkHttp threads are handled where Toasts can be shown. what 1 marks a network
     * failure, and what 3 carries the body under the key "response".
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1: //请求失败
                    break;

                case 3:   //获取翻译语言列表

                    Bundle data = msg.getData();
                    if (null != data) {
                        String response = data.getString("response");
                        System.out.println("conversation fragment  translateLanguage response:"+response);
                        // A null or empty body is handled like a failed request.
                        if( (null == response) ||  ("".equals(response))) {
                            Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();

                        }else{
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                // getString throws if "state" is missing; the catch below swallows
                                // that and any JSON parse error without showing anything.
                                String state = jsonObject.getString("state");

                                if (state.equals("0")) {
                                    //请求成功

                                }else if(state.equals("4001")){  //刷新Token

                                    // Passes TRANSLATE_LANGUAGE as the type, which comes back in
                                    // loginCallBack.
                                    ReLogin.reLogin(mContext, InterpreterFragment.this, TRANSLATE_LANGUAGE);

                                }else if(state.equals("1003")){  //被踢下线，返回到登录页面
                                    // The forced-logout branch ends the session, shuts down
                                    // TUIKit, then finishes the host activity and MainActivity.
                                    BaseActivity.logout(DemoApplication.instance());
                                    TUIKit.unInit();
                                    if(mContext != null){
                                        ((Activity)mContext).finish();
                                    }
                                    if(MainActivity.mContext != null){
                                        ((Activity)MainActivity.mContext).finish();
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }else{
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    }

                    break;

            }
        }
    };


    private static final int TRANSLATE_LANGUAGE = 101;  // 获取翻译列表

    /**
     * The view is inflated without attaching, because the fragment manager adds it itself.
     * mContext is the host activity, which is later cast to Activity when a forced logout finishes
     * it.
     */
    @Nullable
    @Override

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.interpreter_fragment, container, false);
        mContext = getActivity();


        initView();
        return mBaseView;
    }

    private void initView() {
        titleBarLayout = mBaseView.findViewById(R.id.interpreter_title);

        // Both side groups of the title bar are hidden, leaving only the centered title.
        titleBarLayout.getRightGroup().setVisibility(View.GONE);
        titleBarLayout.getLeftGroup().setVisibility(View.GONE);


        titleBarLayout.setTitle(mContext.getResources().getString(R.string.interpreter), ITitleBarLayout.POSITION.MIDDLE);
        go_chat_but = mBaseView.findViewById(R.id.go_chat_but);
        qr_code_img = mBaseView.findViewById(R.id.qr_code_img);
        go_chat_but.setOnClickListener(this);


        refresh_layout = mBaseView.findViewById(R.id.refresh_layout);
        refresh_layout.setOnClickListener(this);
        refresh_img = mBaseView.findViewById(R.id.refresh_img);



    }
    /**
     * Both branches behave the same way: an empty stored id creates a group and any other id is
     * checked first. Both copy the id into goGroupId.
     */
    private void initData() {
        boolean isFirst = ShareprefencesUtils.getInstance().getSystemStartFrom();
        String gid = ShareprefencesUtils.getInstance().getFaceToFaceGroupId();
        if(isFirst) {
            if(TextUtils.isEmpty(gid)) {
                System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> is first  TextUtils.isEmpty(gid) :");
                createGroup();
            }else{
                System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> is first  TextUtils.isEmpty(gid) false :");
                // goGroupId is set before the check reports back, so the chat button can already
                // open this group while checkGroup is pending.
                goGroupId = gid;
                checkGroup(gid);
            }
        }else{

            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> is not first:");
            // createGroup also saves false, so once a group has been created the flag stays
            // cleared.
            ShareprefencesUtils.getInstance().saveSystemStartFrom(false);
            // 更新获取到的群组id
            goGroupId = gid;

            if (TextUtils.isEmpty(goGroupId)) {
                System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> is not first: createGroup");
                createGroup();
            } else {
                System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> is not first: checkGroup");
                checkGroup(goGroupId);
            }
        }



    }

    private void checkGroup(String gid) {
        List<String> idList = new ArrayList<>();
        idList.add(gid);
        // The lookup is asynchronous, and a failed call falls back to creating a new group.
        V2TIMManager.getGroupManager().getGroupsInfo(idList, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onError(int code, String desc) {
                System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>checkGroup onError");
                createGroup();

            }
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>checkGroup onSuccess");
                // An empty result list does nothing: no QR code is drawn and no group is created.
                if (v2TIMGroupInfoResults.size()>=1) {
                    V2TIMGroupInfoResult result = v2TIMGroupInfoResults.get(0);
                    // Either of these two result codes is treated as the stored group being
                    // unusable, so a new group replaces it. Any other code keeps the id and draws
                    // its QR code.
                    if (result.getResultCode() == 10010 ||
                            result.getResultCode() == 10015) {
                        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>checkGroup onSuccess createGroup");
                        createGroup();
                    } else {
                        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>checkGroup onSuccess initQrcode");
                        initQrcode(gid);
                    }
                }
            }
        });
    }

    private void initQrcode(String groupId) {
        // An empty id leaves the current image unchanged.
        if (!TextUtils.isEmpty(groupId)) {
            String domainUrl = ShareprefencesUtils.getInstance().getUserDomain();
            // The QR payload is the group's share link with the user's domain appended as the
            // domain query parameter, drawn as an 800 by 800 bitmap.
            bitmap = ZXingUtils.createQRImage(LinkUrlUtil.getInstance().getShareOnlyLink(groupId) + "?domain=" + domainUrl, 800, 800);
            qr_code_img.setImageBitmap(bitmap);
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>InterpreterFragment onResume");
        // Every resume checks or recreates the group again and fetches the language list again, so
        // coming back to this screen always starts network calls.
        initData();

        translateLanguage();//获取翻译语言列表
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_chat_but: {
                // The button does nothing until a group id is known.
                if (!TextUtils.isEmpty(goGroupId)) {
                    ChatInfo chatInfo = new ChatInfo();
                    chatInfo.setType(V2TIMConversation.V2TIM_GROUP);
                    chatInfo.setId(goGroupId);
                    chatInfo.setChatName(mContext.getResources().getString(R.string.face_to_face_group_name));
                    Intent chatIntent = new Intent(DemoApplication.instance(), ChatActivity.class);
                    chatIntent.putExtra("chatInfo", chatInfo);
                    // Starting an activity from the application context instead of an activity
                    // requires FLAG_ACTIVITY_NEW_TASK.
                    chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    DemoApplication.instance().startActivity(chatIntent);
                }
            }
            break;

            case R.id.refresh_layout:{
                // Taps are ignored while a create is pending, so they cannot stack group
                // creations.
                if(!mCreating) {
                    qr_code_img.setImageBitmap(null);
                    String gid = ShareprefencesUtils.getInstance().getFaceToFaceGroupId();
                    // refresh_img's background must be an AnimationDrawable or this cast throws;
                    // the spinner is stopped in createGroup's callbacks.
                    if (!((AnimationDrawable) refresh_img.getBackground()).isRunning()) {
                        ((AnimationDrawable) refresh_img.getBackground()).start();
                    }
                    if (TextUtils.isEmpty(gid)) {
                        createGroup();
                    } else {
                        // When an id exists, the old group is dismissed first, and deleteGroup
                        // then creates the new one.
                        deleteGroup(gid);
                    }
                }
            }
            break;

            default:
                break;
        }
    }

    private void createGroup() {
        // The start flag is cleared before anything else, even when the mCreating check below
        // returns early.
        ShareprefencesUtils.getInstance().saveSystemStartFrom(false);
        String[] groupTypes = mContext.getResources().getStringArray(R.array.group_type);
        mGroupTypeValue.clear();
        mGroupTypeValue.addAll(Arrays.asList(groupTypes));

        //加入群组方式
        String[] joinTypes = mContext.getResources().getStringArray(R.array.group_join_type);
        mJoinTypes.clear();
        mJoinTypes.addAll(Arrays.asList(joinTypes));

        //先用自己来做默认群主和初始群成员
        GroupMemberInfo member = new GroupMemberInfo();
        member.setAccount(V2TIMManager.getInstance().getLoginUser());
        mMembers.clear();
        // The logged-in user is the only initial member and sits at index 0.
        mMembers.add(0, member);

        // The type is fixed at index 1 here, so the group type is the second entry of
        // R.array.group_type.
        setGroupType(1);          //设置群类型

        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>createGroup mCreating:"+mCreating);
        // This guard comes after the lists are rebuilt, so a duplicate call still resets them but
        // sends no second request.
        if (mCreating) {
            return;
        }
        // A positive group type needs a join type, while type 0 instead forces the join index to
        // -1.
        if (mGroupType > 0 && mJoinTypeIndex == -1) {
            ToastUtil.toastLongMessage(mContext.getResources().getString(R.string.tips_empty_group_type));
            return;
        }
        if (mGroupType == 0) {
            mJoinTypeIndex = -1;
        }

        final GroupInfo groupInfo = new GroupInfo();
        String groupName = mContext.getResources().getString(R.string.face_to_face_group_name);
        groupInfo.setChatName(groupName);
        groupInfo.setGroupName(groupName);
        groupInfo.setMemberDetails(mMembers);        //群成员
        groupInfo.setGroupType(mGroupTypeValue.get(mGroupType));      //群类型
        groupInfo.setJoinType(mJoinTypeIndex);  //加入群方式
        groupInfo.setNotice("1001");                  //特殊标识



        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>createGroup mCreating 222222 :"+mCreating);
        // The flag is set just before the async call and cleared in both callbacks, so it does not
        // stay true once the call reports back.
        mCreating = true;
        GroupChatManagerKit.createGroupChat(groupInfo, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setType(V2TIMConversation.V2TIM_GROUP);
                chatInfo.setId(data.toString());
                chatInfo.setChatName(groupInfo.getGroupName());

                //保存群id
                ShareprefencesUtils.getInstance().saveFaceToFaceGroupId(groupInfo.getId());
                // The id read from groupInfo is saved, drawn as a QR code and kept in goGroupId,
                // so the next resume's checkGroup starts from it.
                initQrcode(groupInfo.getId());
                goGroupId = groupInfo.getId();
                System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>createGroup onSuccess:"+groupInfo.getId());

                mCreating = false;

                // This stops the spinner that a refresh tap started; a create started from
                // onResume finds it already idle.
                if(((AnimationDrawable) refresh_img.getBackground()).isRunning()){
                    ((AnimationDrawable) refresh_img.getBackground()).stop();
                }
            }

            @Override
            public void onError(String module, final int code, final String desc) {
                System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>createGroup onError");
                mCreating = false;
                ToastUtil.toastLongMessage("createGroupChat fail:" + code + "=" + desc);

                if(((AnimationDrawable) refresh_img.getBackground()).isRunning()){
                    ((AnimationDrawable) refresh_img.getBackground()).stop();
                }
            }
        });
    }

    public void setGroupType(int type) {
        mGroupType = type;
    }

    /**
     * Success and failure run the same steps: clear the stored id, delete the local conversation,
     * then create a replacement. So a refresh still leads to a create attempt when dismissing
     * fails.
     */
    public void deleteGroup(String id){
        V2TIMManager.getInstance().dismissGroup(id, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>deleteGroup onError:"+id);
                ShareprefencesUtils.getInstance().saveFaceToFaceGroupId("");
                ConversationManagerKit.getInstance().deleteConversation(id, true);
                createGroup();

            }

            @Override
            public void onSuccess() {
                System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>deleteGroup onSuccess:"+id);
                ShareprefencesUtils.getInstance().saveFaceToFaceGroupId("");
                ConversationManagerKit.getInstance().deleteConversation(id, true);
                createGroup();
            }
        });
    }

    // 获取翻译语言列表
    private void translateLanguage() {


        
        //isRelogin 为true表示刷新Token中，不请求接口
        if(ReLogin.isRelogin){
            return;
        }

        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        String token = UserInfo.getInstance().getToken();
        System.out.println("language : " + language);

        // A new client is built for each call, and its callbacks run on an OkHttp background
        // thread, hence the handoff to mHandler.
        OkHttpClient client = new OkHttpClient();


        Request request = new Request.Builder().url(HttpRequest.getTranslateLanguage())
                .addHeader("Accept-Language", language)
                .addHeader("Authorization", token)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure it posts what 1, which the handler's case 1 does nothing with.
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = 3;
                // The whole body is read as a string off the main thread; if the read throws,
                // onResponse exits and no message is sent.
                String responseStr = response.body().string();

                Bundle data = new Bundle();
                data.putString("response", responseStr);
                msg.setData(data);
                mHandler.sendMessage(msg);

            }
        });
    }

    @Override
    public void loginCallBack(boolean isSuccess, int type) {
        // Only a failed re-login reported with type -1 logs out; a failure reported with
        // TRANSLATE_LANGUAGE (101) does nothing here.
        if(!isSuccess && (type == -1)){
            Logout.logout(mContext);
        }
    }
}
