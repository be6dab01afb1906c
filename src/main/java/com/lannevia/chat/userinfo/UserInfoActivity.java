/*
 * Lets the logged-in user view and edit their own profile: the avatar, the nickname and a profile
 * card made of a description and a grid of images, plus a button that copies a share link for the
 * saved card. onCreate builds the views, reads the IM profile through V2TIMManager and requests
 * the card over HTTP. Each OkHttp callback runs off the main thread and posts a Message to
 * mHandler, which closes the wait dialog and dispatches on the what code: 3 avatar upload, 4 card
 * fetch, 5 image upload, 6 card save, 1002 upload progress. A server state of "4001" starts
 * ReLogin, and loginCallBack resends the request that matches the returned request code.
 * displayButSwitch toggles Save against Copy link from text edits, image changes and server
 * replies, and back navigation treats a visible Save button as unsaved work.
 */
package com.lannevia.chat.userinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.lannevia.chat.DemoApplication;
import com.lannevia.chat.R;
import com.lannevia.chat.business.BusinessCardBean;
import com.lannevia.chat.business.ImageAdapter;
import com.lannevia.chat.email.EmailLogin;
import com.lannevia.chat.imageview.ImagePage;
import com.lannevia.chat.imageview.UploadFileBean;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.logout.Logout;
import com.lannevia.chat.qrcode.QrCode;
import com.lannevia.chat.utils.BitmapComp;
import com.lannevia.chat.utils.CropImageUtils;
import com.lannevia.chat.utils.DemoLog;
import com.lannevia.chat.utils.ExMultipartBody;
import com.lannevia.chat.utils.HttpRequest;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.lannevia.chat.utils.UploadProgressListener;
import com.lannevia.chat.view.MyDialogProgressDialog;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.google.gson.Gson;
import com.guoxiaoxing.phoenix.core.PhoenixOption;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;
import com.guoxiaoxing.phoenix.core.model.MimeType;
import com.guoxiaoxing.phoenix.picker.Phoenix;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.component.LineControllerView;
import com.tencent.qcloud.tim.uikit.component.SelectionActivity;
import com.tencent.qcloud.tim.uikit.component.dialog.TUIKitDialog;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tim.uikit.relogin.ReLogin;
import com.tencent.qcloud.tim.uikit.utils.LinkUrlUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the title bar, the profile rows and both buttons, as the
 * ReLogin callback target and as the grid's item listener; it is also handed to each ImageAdapter
 * it creates.
 */
public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener, ReLogin.ReLoginCallBack, AdapterView.OnItemClickListener {

    private static final String TAG = "USER_INFO_ACTIVITY";
    public LinearLayout page_title_left_group;
    private TextView page_title;
    private LineControllerView modify_user_avatar;
    private LineControllerView modify_user_nickname;
    private LineControllerView modify_user_qr_code;
    private ImageView mUserIcon;
    /**
     * Avatar URL to push to the IM profile; null until an avatar upload succeeds or avatarChanger
     * runs, and while it is empty updateProfile leaves the face URL out.
     */
    private String mIconUrl;
    /**
     * Request code for the Phoenix picker opened by showNewPictureChoice; onActivityResult only
     * toasts the local path of each item it returns.
     */
    private static final int REQUEST_CODE = 99;
    private GridView gridview_ima;
    private ImageAdapter imageAdapter;
    private ArrayList<String> imageList = new ArrayList<>();
    private EditText edit_content_et;
    private CircleProgress testProgress;
    private Button save_but, copy_link_but;
    /**
     * Request codes handed to ReLogin.reLogin when a reply has state "4001"; loginCallBack uses
     * the code to decide which request to send again once login succeeds: 100 the avatar upload,
     * 101 the card fetch, 103 the image uploads and 104 the card save.
     */
    private static final int REQUEST_RELOGIN = 100;
    private static final int REQUEST_BUSSCARD_RELOGIN = 101;
    /**
     * Request code for the multi-photo selector opened from the grid's add cell; its result is
     * compressed and uploaded file by file.
     */
    private static final int REQUEST_MORE_PHOTO = 102;
    /**
     * Stays false until the card fetch has been shown through showHaveData or showNoHaveData.
     * Until then the text watcher never shows Save, so filling the field with the server's
     * description is not taken as an edit.
     */
    private boolean isLoadFinish;
    /**
     * Compressed avatar from the last crop, kept in a field so a re-login with REQUEST_RELOGIN can
     * upload the same file again.
     */
    private File uploadFile;
    /**
     * Modal progress dialog shown before a save; the handler dismisses it on whatever message
     * arrives next, including a progress tick or a failure.
     */
    private MyDialogProgressDialog waitDialog;
    private static final int REQUEST_UPDATE_AVATARS_RELOGIN = 103;
    private static final int REQUEST_SUBMIT_ABOUT_INFO_RELOGIN = 104;
    /**
     * Paths of the compressed images from the latest multi-photo result, rebuilt on each such
     * result.
     */
    private List<String> photoFilePath;
    /**
     * Server id of the user's card, set by showHaveData and by a successful save; the copy-link
     * action does nothing while it is null or empty.
     */
    private String cardId;
    /**
     * A Handler built without a Looper binds to the thread that constructs the activity, the main
     * thread, so the UI work below runs there. Network callbacks put the raw response body in the
     * Bundle under "response" and select the branch by what.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The dialog is closed before dispatch for every message, so failures (what 1) and
            // nickname replies (what 8) end with the dialog closed and nothing else.
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted by the onFailure callbacks here; no toast is shown for a network error.
                case 1:
                    break;
                // Reply to updateAvatar(File). On state "0" the new avatar URL in data.src is
                // stored, drawn into the avatar row and pushed to the IM profile.
                case 3: {
                    Bundle data = msg.getData();
                    if (data != null) {
                        String response = data.getString("response");
                        System.out.println("response:" + response);
                        if (response != null && !"".equals(response)) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // state is read with get(...).toString(), so a numeric 0 and the
                                // string "0" both match the checks below.
                                String state = object.get("state").toString();
                                if (state.equals("0")) {
                                    JSONObject dataObject = new JSONObject(object.get("data").toString());
                                    // The field must be assigned before updateProfile runs,
                                    // because updateProfile reads mIconUrl to decide whether to
                                    // send a face URL.
                                    String srcUrl = dataObject.get("src").toString();
                                    mIconUrl = srcUrl;
                                    UserInfo.getInstance().setAvatar(srcUrl);
                                    GlideEngine.loadImage(mUserIcon, Uri.parse(srcUrl));
                                    // updateProfile sends the nickname row's current text along
                                    // with the new face URL.
                                    updateProfile();
                                    updateProfileAvatarHttp();
                                } else if (state.equals("4001")) {
                                    //未登录
                                    ReLogin.reLogin(mContext, UserInfoActivity.this, REQUEST_RELOGIN);
                                } else if (state.equals("1003")) {
                                }
                            } catch (Exception e) {
                                // A malformed reply or a missing key lands here; it is only
                                // printed, and since the dialog is already closed the screen stays
                                // as it was.
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    }
                }
                break;

                // Reply to getAboutInfo. State "0" with a card fills the form through
                // showHaveData; state "0" with a short data value, or state "3", shows the empty
                // form; "4001" re-logs in and then fetches again.
                case 4: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String response = bundle.getString("response");
                        System.out.println("response:" + response);
                        if (response != null && !"".equals(response)) {
                            try {
                                JSONObject object = new JSONObject(response);
                                String state = object.get("state").toString();
                                if (state.equals("0")) {
                                    String data = object.getString("data");
                                    // data is read as a string, so this length test treats
                                    // two-character values such as "{}" or "[]" as no card.
                                    if (data != null && data.length() > 2) {
                                        BusinessCardBean businessCardBean = new BusinessCardBean();
                                        // Every field is read with getString, which throws on a
                                        // missing key; one absent field sends the whole reply to
                                        // the catch below, neither view is shown, and on a first
                                        // load isLoadFinish stays false.
                                        JSONObject json = new JSONObject(object.get("data").toString());
                                        businessCardBean.setId(json.getString("id"));
                                        businessCardBean.setUser_id(json.getString("user_id"));
                                        businessCardBean.setDesc(json.getString("desc"));
                                        businessCardBean.setStatus(json.getString("status"));
                                        businessCardBean.setCreated_at(json.getString("created_at"));
                                        businessCardBean.setUpdated_at(json.getString("updated_at"));

                                        // files is parsed from its string form into one FileBean
                                        // per entry, in server order, which becomes the grid order
                                        // in showHaveData.
                                        JSONArray array = new JSONArray(json.getString("files"));
                                        List<BusinessCardBean.FileBean> fileBeans = new ArrayList<>();
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject fileObject = array.getJSONObject(i);
                                            BusinessCardBean.FileBean fileBean = new BusinessCardBean.FileBean();
                                            fileBean.setId(fileObject.getString("id"));
                                            fileBean.setAbout_id(fileObject.getString("about_id"));
                                            fileBean.setType(fileObject.getString("type"));
                                            fileBean.setSrc(fileObject.getString("src"));
                                            fileBean.setStatus(fileObject.getString("status"));
                                            fileBean.setCreated_at(fileObject.getString("created_at"));
                                            fileBean.setUpdated_at(fileObject.getString("updated_at"));
                                            fileBeans.add(fileBean);
                                        }
                                        businessCardBean.setFiles(fileBeans);
                                        //展示网络名片
                                        showHaveData(businessCardBean);
                                    } else {
                                        //展示本地没数据
                                        showNoHaveData();
                                    }
                                } else if (state.equals("4001")) {
                                    //未登录
                                    ReLogin.reLogin(mContext, UserInfoActivity.this, REQUEST_BUSSCARD_RELOGIN);
                                } else if (state.equals("1003")) {
                                } else if (state.equals("3")) {
                                    //没有数据
                                    showNoHaveData();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    }
                }
                break;
                // Reply to an image upload from updateAvatarSingle, which puts the uploaded bean
                // in the Bundle under "bean" so the reply can be matched to its grid item.
                case 5: {
                    Bundle bundle = msg.getData();
                    UploadFileBean uploadFileBean = (UploadFileBean) bundle.getSerializable("bean");
                    if (bundle != null) {
                        String response = bundle.getString("response");
                        System.out.println("response:" + response);
                        if (response != null && !"".equals(response)) {
                            try {
                                JSONObject object = new JSONObject(response);
                                String state = object.get("state").toString();
                                if (state.equals("0")) {
                                    JSONObject dataObject = new JSONObject(object.getString("data"));
                                    // A single-file upload returns its URL in srcs; each entry is
                                    // written to the same bean, so if several came back the last
                                    // one would be kept.
                                    JSONArray jsonArray = new JSONArray(dataObject.getString("srcs"));
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String srcString = jsonArray.getString(i);
                                        // A finished image counts as an unsaved change, so Save is
                                        // shown.
                                        displayButSwitch(1);
                                        uploadFileBean.setNetUrl(srcString);
                                        // Clearing the upload flag takes the bean out of the set
                                        // resent after a REQUEST_UPDATE_AVATARS_RELOGIN login, and
                                        // its net URL now puts it in getUploadUrlList.
                                        uploadFileBean.setUpload(false);
                                    }
                                    // One redraw after the loop shows the item with its upload
                                    // finished.
                                    imageAdapter.notifyDataSetChanged();//加好了
                                } else if (state.equals("4001")) {
                                    //未登录
                                    ReLogin.reLogin(mContext, UserInfoActivity.this, REQUEST_UPDATE_AVATARS_RELOGIN);
                                } else if (state.equals("1003")) {
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    }
                }
                break;
                // Reply to updateAboutInfo. On success the returned id becomes cardId so the link
                // can be copied, a success toast is shown and the buttons switch to Copy link.
                case 6:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String response = bundle.getString("response");
                        System.out.println("response:" + response);
                        if (response != null && !"".equals(response)) {
                            try {
                                JSONObject object = new JSONObject(response);
                                String state = object.get("state").toString();
                                if (state.equals("0")) {
                                    JSONObject json = new JSONObject(object.getString("data"));
                                    cardId = json.getString("id");
                                    Toast.makeText(mContext, UserInfoActivity.this.getResources().getText(R.string.success), Toast.LENGTH_LONG).show();
                                    displayButSwitch(0);
                                    // Set only by the Save button of the leave dialog, so a save
                                    // started from there closes the screen once the server accepts
                                    // it.
                                    if (isFinishAndQuite) {
                                        UserInfoActivity.this.finish();
                                    }
                                } else if (state.equals("4001")) {
                                    //未登录
                                    ReLogin.reLogin(mContext, UserInfoActivity.this, REQUEST_SUBMIT_ABOUT_INFO_RELOGIN);
                                } else if (state.equals("1003")) {
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Upload progress tick; the bean's progress was already written by the progress
                // listener, so only a redraw is needed.
                case 1002:
                    imageAdapter.notifyDataSetChanged();
                    break;
                // Reply to updateUserNickname; its content is not read.
                case 8:
                    break;
            }
        }
    };
    /**
     * Backing list for the image grid, passed to every ImageAdapter created here. It mixes images
     * loaded from the card, whose net URL and path are both the server URL, and local picks whose
     * net URL stays empty until their upload reply arrives.
     */
    private List<UploadFileBean> uploadFileBeans = new ArrayList<>();
    /**
     * Beans loaded from the server card, compared against the grid list after a deletion in
     * deleteAdapterImage.
     */
    private List<UploadFileBean> oldUploadFileBeans = new ArrayList<>();
    /**
     * Tells the save reply branch to finish the activity after success; set by the leave dialog.
     */
    private boolean isFinishAndQuite = false;
    private ClipboardManager cm;
    private ClipData mClipData;
    private Context mContext;
    /**
     * Card last loaded from the server; while it is non-null, a description that matches oldDesc
     * again brings back Copy link instead of hiding both buttons.
     */
    private BusinessCardBean businessCardBean;
    private List<String> oldImageList = new ArrayList<String>();
    /**
     * Description as loaded from the server, empty when there is no card; the text watcher
     * compares the field against it to detect edits.
     */
    private String oldDesc = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // mContext must be set before initView, which reads strings through it; the views and the
        // wait dialog must exist before getAboutInfo, whose reply the handler draws into them.
        mContext = UserInfoActivity.this;
        initView();
        initData();
        getAboutInfo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With Save visible the user has unsaved edits, so back asks through showIsSaveDialog
        // instead of closing; false is returned without calling super, so the key does not reach
        // the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (save_but.getVisibility() == View.VISIBLE) {
                showIsSaveDialog();
                return false;
            } else {
                UserInfoActivity.this.finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks whether to save before leaving. Save runs the same checks and request as the Save
     * button but first sets isFinishAndQuite, so the screen closes only when the save reply is a
     * success; the other button closes without saving.
     */
    private void showIsSaveDialog() {
        TUIKitDialog dialog = new TUIKitDialog(mContext);
        dialog.builder()
                .setCancelable(true)
                .setCancelOutside(true)
                .setTitle(mContext.getResources().getString(R.string.have_no_save))
                .setDialogWidth(0.75f)
                .setPositiveButton(mContext.getResources().getString(R.string.save), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isFinishAndQuite = true;
                        String desc = edit_content_et.getText().toString();
                        //check
                        if (checkNull(desc)) {
                            waitDialog.show();
                            List<String> urlList = getUploadUrlList(uploadFileBeans);
                            updateAboutInfo(desc, urlList);
                        }
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.no_save_quite), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserInfoActivity.this.finish();
                    }
                })
                .show();
    }

    private void initView() {
        // Created first because mHandler dismisses it on every reply.
        waitDialog = new MyDialogProgressDialog(this, R.style.CommProgressDialog);
        page_title_left_group = findViewById(R.id.page_title_left_group);
        page_title = findViewById(R.id.page_title);
        page_title.setText(mContext.getString(R.string.user_info));
        page_title_left_group.setOnClickListener(this);

        modify_user_avatar = findViewById(R.id.modify_user_avatar);
        modify_user_nickname = findViewById(R.id.modify_user_nickname);
        modify_user_qr_code = findViewById(R.id.modify_user_qr_code);
        modify_user_avatar.setAvatarIcon(true);
        // The avatar and QR rows both switch on their image slot; mUserIcon is the avatar row's
        // image, which initData and the avatar reply draw into.
        mUserIcon = modify_user_avatar.getAvatarIcon();
        modify_user_qr_code.setAvatarIcon(true);
        // The QR row's image gets a fixed drawable at the end of this method; tapping the row
        // opens QrCode.
        ImageView qrImg = modify_user_qr_code.getAvatarIcon();
        modify_user_avatar.setCanNav(true);
        modify_user_nickname.setCanNav(true);
        modify_user_qr_code.setCanNav(true);
        modify_user_avatar.setOnClickListener(this);
        modify_user_nickname.setOnClickListener(this);
        modify_user_qr_code.setOnClickListener(this);

        gridview_ima = findViewById(R.id.gridview_image);
        save_but = findViewById(R.id.save_but);
        save_but.setOnClickListener(this);
        copy_link_but = findViewById(R.id.copy_link_but);
        copy_link_but.setOnClickListener(this);
        edit_content_et = findViewById(R.id.edit_content_et);
        testProgress = findViewById(R.id.testProgress);
        testProgress.setMax(100);

        // The buttons are chosen again after every change to the description.
        edit_content_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String desc = edit_content_et.getText().toString();
                // Three outcomes: an edit after load shows Save, a loaded card with unchanged text
                // shows Copy link, and no card hides both. For example, with loaded text "hi",
                // typing "hi!" shows Save and deleting back to "hi" shows Copy link again.
                if (isLoadFinish && !oldDesc.equals(desc)) {
                    //save
                    displayButSwitch(1);
                } else if (businessCardBean != null) {
                    displayButSwitch(0);
                } else {
                    displayButSwitch(2);
                }
            }
        });
        //qr image
        GlideEngine.loadImage(qrImg, R.drawable.qr_icon);
    }

    /**
     * Reads the logged-in user's IM profile by login id and fills the avatar row and the nickname
     * row. An error reply is logged and shown as a toast with its code.
     */
    private void initData() {
        String loginId = V2TIMManager.getInstance().getLoginUser();
        List<String> list = new ArrayList<>();
        list.add(loginId);
        V2TIMManager.getInstance().getUsersInfo(list, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onError(int code, String desc) {
                DemoLog.e(TAG, "initSelfProfile err code = " + code + ", desc = " + desc);
                ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                // Only the first entry is used, since the request lists one id; an empty face URL
                // draws the default icon.
                if (v2TIMUserFullInfos != null && v2TIMUserFullInfos.size() != 0) {
                    V2TIMUserFullInfo info = v2TIMUserFullInfos.get(0);
                    DemoLog.i(TAG, "initSelfProfile success, v2TIMUserFullInfo = " + info.toString());
                    if (TextUtils.isEmpty(info.getFaceUrl())) {
                        GlideEngine.loadImage(mUserIcon, R.drawable.default_user_icon);
                    } else {
                        GlideEngine.loadImage(mUserIcon, Uri.parse(info.getFaceUrl()));
                    }
                    modify_user_nickname.setContent(info.getNickName());
                } else {
                    DemoLog.e(TAG, "getUsersInfo success but is empty");
                }
            }
        });
    }


    /**
     * Routes taps on the title bar, the three profile rows and the two buttons.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.page_title_left_group:
                // Same rule as the back key: a visible Save means unsaved edits.
                if (save_but.getVisibility() == View.VISIBLE) {
                    showIsSaveDialog();
                } else {
                    UserInfoActivity.this.finish();
                }
                break;
            case R.id.modify_user_avatar:
                // A tourist account is offered login instead of the photo selector.
                if (ShareprefencesUtils.getInstance().getSystemIsTourist()) {
                    showLoginDialog();
                    return;
                }
                // The selector mode is a static field that onActivityResult reads back to decide
                // how to handle request 0, so it must be set before launching.
                PhotoSelectorActivity.SELECT_MODEL = PhotoSelectorActivity.SINGLE_PHOTO;
                CommonUtils.launchActivityForResult(UserInfoActivity.this, PhotoSelectorActivity.class, 0);
                break;
            case R.id.modify_user_nickname:
                Bundle bundle = new Bundle();
                bundle.putString("title", getResources().getString(R.string.modify_nick_name));
                bundle.putString("init_content", modify_user_nickname.getContent());
                // The nickname editor is capped at 20 characters.
                bundle.putInt("limit", 20);
                SelectionActivity.startTextSelection(mContext, bundle, new SelectionActivity.OnResultReturnListener() {
                    @Override
                    public void onReturn(Object text) {
                        // setContent runs first because updateProfile reads the nickname from this
                        // row; the new name goes to the server through updateUserNickname and to
                        // the IM profile through updateProfile.
                        modify_user_nickname.setContent(text.toString());
                        updateUserNickname(text.toString());
                        updateProfile();
                    }
                });
                break;
            case R.id.modify_user_qr_code:
                intent = new Intent(mContext, QrCode.class);
                mContext.startActivity(intent);
                break;
            case R.id.copy_link_but:
                // No card saved or loaded yet, so there is no link to copy.
                if (cardId == null || cardId.equals("")) {
                    return;
                }
                // The share link is built from cardId, placed on the clipboard as plain text, and
                // confirmed with showDialog.
                String link = LinkUrlUtil.getInstance().getShareProfileLink(cardId);
                cm = (ClipboardManager) DemoApplication.instance().getSystemService(Context.CLIPBOARD_SERVICE);
                mClipData = ClipData.newPlainText("Label", link);
                cm.setPrimaryClip(mClipData);
                showDialog();
                break;
            case R.id.save_but:
                // The Save button validates with checkNull, then sends the description and the
                // server URLs of finished images.
                String desc = edit_content_et.getText().toString();
                //check
                if (checkNull(desc)) {
                    waitDialog.show();
                    List<String> urlList = getUploadUrlList(uploadFileBeans);
                    updateAboutInfo(desc, urlList);
                }
                break;
        }
    }

    /**
     * Opens the Phoenix picker for up to ten images or videos with camera and compression enabled;
     * the result comes back under REQUEST_CODE.
     */
    private void showNewPictureChoice() {
        Phoenix.with()
                .theme(PhoenixOption.THEME_DEFAULT)// 主题
                .fileType(MimeType.ofAll())//显示的文件类型图片、视频、图片和视频
                .maxPickNumber(10)// 最大选择数量
                .minPickNumber(0)// 最小选择数量
                .spanCount(3)// 每行显示个数
                .enablePreview(true)// 是否开启预览
                .enableCamera(true)// 是否开启拍照
                .enableAnimation(true)// 选择界面图片点击效果
                .enableCompress(true)// 是否开启压缩 imageFormat imageSpace
                .compressPictureFilterSize(1024)//历史参数,压缩参数：多少kb以下不压缩
                .compressVideoFilterSize(2018)//视频压缩:多少kb以下不视频压缩
                .thumbnailHeight(160)// 选择界面图片高度
                .thumbnailWidth(160)// 选择界面图片宽度
                .enableClickSound(false)// 是否开启点击声音
                .videoFilterTime(0)//显示多少秒以内的视频
                .mediaFilterSize(0)//显示多少kb以下的图片/视频
                .start(UserInfoActivity.this, 1, REQUEST_CODE);
    }

    /**
     * Validates a save and toasts the reason when it fails. The description must be non-empty and
     * the grid must hold at least six images; with exactly six, all six must already have server
     * URLs. For example, six images with one still uploading give five URLs and the "uploading"
     * message. A count above six passes without the URL check.
     */
    private boolean checkNull(String desc) {
        if (desc.length() <= 0) {
            //toast no
            ToastUtil.toastShortMessage(mContext.getResources().getString(R.string.need_bio));
            return false;
        } else {
            if (uploadFileBeans.size() < 6) {
                //toast no
                ToastUtil.toastShortMessage(mContext.getResources().getString(R.string.need_nine));
                return false;
            } else if (uploadFileBeans.size() == 6) {
                //upload
                List<String> urlList = getUploadUrlList(uploadFileBeans);
                if (urlList.size() < 6) {
                    //toast no
                    ToastUtil.toastShortMessage(mContext.getResources().getString(R.string.uploading));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Collects the net URLs of beans whose upload has finished or that came from the server, in
     * grid order; beans still uploading are skipped, so a save sent from loginCallBack can carry
     * fewer than six.
     */
    private List<String> getUploadUrlList(List<UploadFileBean> uploadFileBeans) {
        //upload service
        List<String> urlList = new ArrayList<>();
        for (int i = 0; i < uploadFileBeans.size(); i++) {
            UploadFileBean uploadFileBean = uploadFileBeans.get(i);
            if (uploadFileBean.getNetUrl() != null && !uploadFileBean.getNetUrl().equals("")) {
                urlList.add(uploadFileBean.getNetUrl());
            }
        }
        return urlList;
    }

    /**
     * Tells a tourist that login is needed; OK opens EmailLogin and finishes this activity, cancel
     * only closes the dialog.
     */
    private void showLoginDialog() {
        TUIKitDialog dialog = new TUIKitDialog(mContext);
        dialog.builder()
                .setCancelable(true)
                .setCancelOutside(true)
                .setTitle(mContext.getResources().getString(R.string.error_tips))
                .setDialogWidth(0.75f)
                .setPositiveButton(mContext.getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, EmailLogin.class);
                        mContext.startActivity(intent);
                        ((Activity) mContext).finish();
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //默认dismiss
                    }
                })
                .show();
    }

    /**
     * Sets mIconUrl to a fixed remote image, draws it in the avatar row and pushes it to the IM
     * profile.
     */
    private void avatarChanger() {
        mIconUrl = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1594806504468&di=54eefb6239ab33053d6df5e8a0ab56c8&imgtype=0&src=http%3A%2F%2Fa1.att.hudong.com%2F05%2F00%2F01300000194285122188000535877.jpg";
        GlideEngine.loadImage(mUserIcon, Uri.parse(mIconUrl));
        updateProfile();
    }


    /**
     * Pushes the nickname row and, when set, mIconUrl to the IM self profile, and stores the
     * avatar in UserInfo. Errors are logged and toasted; success is only logged.
     */
    private void updateProfile() {
        Map<String, Object> profileInfoMap = new HashMap<>();
        final V2TIMUserFullInfo v2TIMUserFullInfo = new V2TIMUserFullInfo();
        // An empty mIconUrl leaves the face URL unset in the request, so only the nickname is
        // written.
        if (!TextUtils.isEmpty(mIconUrl)) {
            v2TIMUserFullInfo.setFaceUrl(mIconUrl);
            UserInfo.getInstance().setAvatar(mIconUrl);
        }
        v2TIMUserFullInfo.setNickname(modify_user_nickname.getContent());
        V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                DemoLog.i(TAG, "modifySelfProfile success");
            }

            @Override
            public void onError(int code, String desc) {
                DemoLog.e(TAG, "modifySelfProfile err code = " + code + ", desc = " + desc);
                ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
            }
        });
    }

    /**
     * Handles four results: request 0 crops the single chosen photo, 5003 uploads the cropped
     * avatar, REQUEST_MORE_PHOTO compresses and uploads grid images, and REQUEST_CODE toasts the
     * picker's items.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (data == null || data.getExtras() == null)
                return;
            List<PhotoModel> photos = null;
            if (PhotoSelectorActivity.SELECT_MODEL == PhotoSelectorActivity.SINGLE_PHOTO) {
                photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                if (photos != null && !photos.isEmpty()) {
                    Uri CropUri = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        File newFile = new File(photos.get(0).getOriginalPath());
                        CropUri = FileProvider.getUriForFile(mContext, "com.lannevia.chat.fileprovider", newFile);
                    } else {
                        CropUri = Uri.fromFile(new File(photos.get(0).getOriginalPath()));
                    }
                    // The cropped image is read back from CropImageUtils.cropImageUri in the 5003
                    // branch below.
                    CropImageUtils.cropImage(this, CropUri);
                }
            }
        } else if (requestCode == 5003) {
            // 剪切完成返回
            if (CropImageUtils.cropImageUri != null) {
                // 5003 is handled as the crop result. The bitmap is turned into a file by comp and
                // then passed through compress; a null first result shows an error, and an empty
                // final file skips the upload.
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), CropImageUtils.cropImageUri);
                    uploadFile = BitmapComp.getInstance().comp(bitmap);
                    if (uploadFile == null) {
                        ToastUtil.toastLongMessage(mContext.getResources().getString(R.string.error_file));
                        return;
                    }
                    uploadFile = BitmapComp.getInstance().compress(uploadFile, mContext);
                    System.out.println("file length : " + uploadFile.length());
                    if (uploadFile.length() > 0) {
                        updateAvatar(uploadFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (requestCode == REQUEST_MORE_PHOTO) {
            // Each picked photo with a non-zero length is passed to compress with 70; if the
            // result is over 100 KB it is redone from the original with 50, then with 30.
            if (data == null || data.getExtras() == null)
                return;
            List<PhotoModel> photos;
            if (PhotoSelectorActivity.SELECT_MODEL == PhotoSelectorActivity.MORE_PHOTO) {
                photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                if (photos != null && !photos.isEmpty()) {
                    photoFilePath = new ArrayList<>();
                    for (int i = 0; i < photos.size(); i++) {
                        File oldfile = new File(photos.get(i).getOriginalPath());
                        if (oldfile.length() > 0) {
                            System.out.println("old ont file size >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> " + oldfile.length());
                            File file = BitmapComp.getInstance().compress(new File(photos.get(i).getOriginalPath()), mContext, 70);
                            System.out.println("first ont file size >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> " + file.length());
                            // file.length() / 1024 is integer division, so the retry starts at 101
                            // KB: a 103,000-byte file gives 100 and is kept, while 103,424 bytes
                            // gives 101 and is redone.
                            if (file.length() / 1024 > 100) {
                                // try again
                                file = BitmapComp.getInstance().compress(oldfile, mContext, 50);
                                System.out.println("second one file size >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> " + file.length());
                                // After the pass with 30 the file is kept whatever its size.
                                if (file.length() / 1024 > 100) {
                                    file = BitmapComp.getInstance().compress(oldfile, mContext, 30);
                                    System.out.println("three one file size >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> " + file.length());
                                }
                            }
                            photoFilePath.add(file.getPath());
                        }
                    }
                    // Each file gets its own bean and its own request. Beans are added to the list
                    // before uploading so the grid can show progress. A re-login retry resends each
                    // bean still flagged as uploading.
                    if (photoFilePath != null && photoFilePath.size() > 0) {
                        //upload
                        for (int i = 0; i < photoFilePath.size(); i++) {
                            String imagePath = photoFilePath.get(i);
                            UploadFileBean uploadFileBean = new UploadFileBean();
                            uploadFileBean.setPath(imagePath);
                            uploadFileBean.setProgress(0);
                            uploadFileBean.setUpload(true);
                            uploadFileBeans.add(uploadFileBean);
                            //异步上传图片
                            updateAvatarSingle(uploadFileBean);
                        }
                        imageAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE && data != null && data.getExtras() != null) {
            // Picker results are only reported as toasts of their local paths; nothing is
            // uploaded.
            List<MediaEntity> resultList = Phoenix.result(data);
            for (int i = 0; i < resultList.size(); i++) {
                ToastUtil.toastLongMessage(resultList.get(i).getLocalPath());
            }
        }
    }

    /**
     * Saves the card as a form POST with desc and one files[] field per URL, in list order, plus
     * the token and language headers. The reply goes to the handler as what 6 and a failure as
     * what 1; the Gson JSON of the list is only logged.
     */
    private void updateAboutInfo(String desc, List<String> urlList) {
        String jsonString = new Gson().toJson(urlList);
        System.out.println("jsonString：" + jsonString);
        String token = UserInfo.getInstance().getToken();
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + language);
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("desc", desc);
        for (int i = 0; i < urlList.size(); i++) {
            builder.add("files[]", urlList.get(i));
        }
        FormBody body = builder.build();
        Request request = new Request.Builder()
                .url(HttpRequest.postAboutInfo())
                .addHeader("Authorization", token)
                .addHeader("Accept-Language", language)
                .post(body)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //无网络隐藏view
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.what = 6;
                // The body is read here on the network thread; only the resulting string crosses
                // to the handler.
                String result = response.body().string();
                Bundle data = new Bundle();
                data.putString("response", result);
                message.setData(data);
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 单个上传
     *
     * @param file
     */
    private void updateAvatar(File file) {
        // Uploads the cropped avatar in one multipart field named "avatar"; the reply is handled
        // as what 3 and a failure as what 1.
        String token = UserInfo.getInstance().getToken();
        OkHttpClient okHttpClient = new OkHttpClient();

        // The part is labelled image/png whatever format the compressed file has.
        RequestBody body = RequestBody.create(MediaType.parse("image/png"), file);
        System.out.println("file name:>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + file.getName() + " sizie:" + file.length());
        RequestBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("avatar", file.getName(), body)
                .build();

        Request request = new Request.Builder()
                .url(HttpRequest.userAvatarUpdate())
                .post(multipartBody)
                .addHeader("Authorization", token)
                .build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.what = 3;
                String result = response.body().string();
                Bundle data = new Bundle();
                data.putString("response", result);
                message.setData(data);
                mHandler.sendMessage(message);
            }

        });
    }

    /**
     * Sends all listed files in one multipart request under repeated "imgs[]" fields, with a 60 s
     * connect timeout and 300 s read and write timeouts. Its reply is posted as what 5 without a
     * "bean" entry.
     */
    private void updateAvatar(List<String> list) {
        String token = UserInfo.getInstance().getToken();
        OkHttpClient.Builder ClientBuilder = new OkHttpClient.Builder();
        ClientBuilder.readTimeout(300, TimeUnit.SECONDS);//读取超时
        ClientBuilder.connectTimeout(60 * 1, TimeUnit.SECONDS);//连接超时
        ClientBuilder.writeTimeout(300, TimeUnit.SECONDS);//写入超时
        OkHttpClient okHttpClient = ClientBuilder.build();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (int i = 0; i < list.size(); i++) {
            File file = new File(list.get(i));
            RequestBody body = RequestBody.create(MediaType.parse("image/png"), file);
            builder.addFormDataPart("imgs[]", file.getName(), body);
        }
        RequestBody requestBody = builder.build();
        final Request request = new Request.Builder()
                .url(HttpRequest.uploadFile())
                .post(requestBody)
                .addHeader("Authorization", token)
                .build();
        System.out.println("request:" + request.body().toString());
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                //无网络隐藏view
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.what = 5;
                String result = response.body().string();
                Bundle data = new Bundle();
                data.putString("response", result);
                message.setData(data);
                mHandler.sendMessage(message);
            }
        });

    }

    /**
     * Uploads one grid image in its own request under the field "imgs", reporting progress while
     * the body is sent. The bean goes into the reply Bundle so the what 5 branch can store the
     * returned URL on it.
     */
    private void updateAvatarSingle(UploadFileBean uploadFileBean) {
        String token = UserInfo.getInstance().getToken();
        OkHttpClient.Builder ClientBuilder = new OkHttpClient.Builder();
        ClientBuilder.readTimeout(300, TimeUnit.SECONDS);//读取超时
        ClientBuilder.connectTimeout(60 * 1, TimeUnit.SECONDS);//连接超时
        ClientBuilder.writeTimeout(300, TimeUnit.SECONDS);//写入超时
        OkHttpClient okHttpClient = ClientBuilder.build();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        File file = new File(uploadFileBean.getPath());
        RequestBody body = RequestBody.create(MediaType.parse("image/png"), file);
        builder.addFormDataPart("imgs", file.getName(), body);
        // Each progress callback updates the bean and posts a what 1002 redraw.
        ExMultipartBody requestBody = new ExMultipartBody(builder.build(), new UploadProgressListener() {
            @Override
            public void onProgress(long current, long total) {
                Message msg = Message.obtain();
                msg.what = 1002;
                // The percentage is computed in long before narrowing: current 512 of total 2048
                // gives 51200 / 2048 = 25.
                int pro = (int) (current * 100 / total);
                Bundle data = new Bundle();
                data.putInt("pro", pro);
                msg.setData(data);
                // The bean's progress is written here, before the redraw message is handled.
                uploadFileBean.setProgress(pro);
                mHandler.sendMessage(msg);
            }
        });
        final Request request = new Request.Builder()
                .url(HttpRequest.uploadFile())
                .post(requestBody)
                .addHeader("Authorization", token)
                .build();
        System.out.println("request:" + request.body().toString());
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                //无网络隐藏view
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.what = 5;
                String result = response.body().string();
                Bundle data = new Bundle();
                // The bean is carried with the reply so the handler updates this exact grid item.
                data.putSerializable("bean", uploadFileBean);
                data.putString("response", result);
                message.setData(data);
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Sends the new nickname as a form POST with token and language headers; the reply is posted
     * as what 8 and a failure as what 1.
     */
    private void updateUserNickname(String nickname) {
        String token = UserInfo.getInstance().getToken();
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + language);
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("nickname", nickname);
        FormBody body = builder.build();
        Request request = new Request.Builder()
                .url(HttpRequest.userInfoUpdate())
                .post(body)
                .addHeader("Authorization", token)
                .addHeader("Accept-Language", language)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //无网络隐藏view
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.what = 8;
                String result = response.body().string();
                Bundle data = new Bundle();
                data.putString("response", result);
                message.setData(data);
                mHandler.sendMessage(message);
            }
        });
    }

    private void updateProfileAvatarHttp() {

    }

    /**
     * Fetches the profile card with a GET, since no method is set on the builder, using the token
     * and language headers; the reply is posted as what 4 and a failure as what 1.
     */
    private void getAboutInfo() {
        String token = UserInfo.getInstance().getToken();
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + language);
        OkHttpClient.Builder ClientBuilder = new OkHttpClient.Builder();
        ClientBuilder.readTimeout(300, TimeUnit.SECONDS);//读取超时
        ClientBuilder.connectTimeout(60 * 1, TimeUnit.SECONDS);//连接超时
        ClientBuilder.writeTimeout(300, TimeUnit.SECONDS);//写入超时
        OkHttpClient okHttpClient = ClientBuilder.build();
        final Request request = new Request.Builder()
                .url(HttpRequest.getAboutInfo())
                .addHeader("Authorization", token)
                .addHeader("Accept-Language", language)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //无网络隐藏view
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.what = 4;
                String result = response.body().string();
                Bundle data = new Bundle();
                data.putString("response", result);
                message.setData(data);
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Fills the form from a loaded card. cardId and businessCardBean are set before setText, so on
     * a first load the text watcher sees the card and shows Copy link.
     */
    private void showHaveData(BusinessCardBean businessCardBean) {
        //文字
        cardId = businessCardBean.getId();
        this.businessCardBean = businessCardBean;
        edit_content_et.setText(businessCardBean.getDesc());
        oldDesc = businessCardBean.getDesc();
        //佈局
        uploadFileBeans.clear();
        // This must come after the setText above. On a reload, when isLoadFinish is already true,
        // setText fires the watcher against the previous oldDesc and may show Save. This call puts
        // the copy-link mode back.
        displayButSwitch(0);
        //已上传图片
        if (!(businessCardBean.getFiles().size() > 0)) {
        } else {
            // Each server image becomes a bean whose net URL and path are both its src, so it
            // already counts as uploaded in getUploadUrlList and checkNull; the same objects go
            // into oldUploadFileBeans for the deletion check.
            for (int i = 0; i < businessCardBean.getFiles().size(); i++) {
                UploadFileBean uploadFileBean = new UploadFileBean();
                uploadFileBean.setNetUrl(businessCardBean.getFiles().get(i).getSrc());
                uploadFileBean.setPath(businessCardBean.getFiles().get(i).getSrc());
                uploadFileBeans.add(uploadFileBean);
                oldUploadFileBeans.add(uploadFileBean);
            }
        }
        // A fresh adapter is built on each load over the same list, and the grid's item listener
        // is set again.
        imageAdapter = new ImageAdapter(mContext, uploadFileBeans, this);//拿到数据
        gridview_ima.setAdapter(imageAdapter);
        gridview_ima.setOnItemClickListener(this);
        // Set last, so none of the setup above counts as a user edit.
        isLoadFinish = true;
    }

    /**
     * Shows an empty card form: no images, both buttons hidden until the user types, and editing
     * counted from now on by setting isLoadFinish.
     */
    private void showNoHaveData() {
        oldDesc = "";
        uploadFileBeans.clear();
        imageAdapter = new ImageAdapter(mContext, uploadFileBeans, this);//拿到数据
        gridview_ima.setAdapter(imageAdapter);
        gridview_ima.setOnItemClickListener(this);
        displayButSwitch(2);
        isLoadFinish = true;
    }

    /**
     * ReLogin result. On success the request that hit "4001" is sent again, chosen by requestCode;
     * on failure with code -1 the user is logged out.
     */
    @Override
    public void loginCallBack(boolean isSuccess, int requestCode) {
        if (isSuccess) {
            if (requestCode == REQUEST_RELOGIN) {
                //回调用户信息修改
                if (uploadFile != null) {
                    updateAvatar(uploadFile);
                }
            } else if (requestCode == REQUEST_BUSSCARD_RELOGIN) {
                getAboutInfo();
            } else if (requestCode == REQUEST_UPDATE_AVATARS_RELOGIN) {
                // Only beans still flagged as uploading are sent again; finished ones keep their
                // URLs.
                for (UploadFileBean bean : uploadFileBeans) {
                    if (bean.isUpload()) {
                        updateAvatarSingle(bean);
                    }
                }
            } else if (requestCode == REQUEST_SUBMIT_ABOUT_INFO_RELOGIN) {
                // The save is rebuilt from the current text and URLs rather than from what was
                // first sent.
                updateAboutInfo(edit_content_et.getText().toString(), getUploadUrlList(uploadFileBeans));
            }
        } else {
            //退出登录
            if (requestCode == -1) {
                Logout.logout(mContext);
            }
        }
    }

    /**
     * Taps on the grid: the add cell opens the multi-photo selector, any other cell opens
     * ImagePage on the full list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (uploadFileBeans.size() < 6 && position == 0) {
            PhotoSelectorActivity.SELECT_MODEL = PhotoSelectorActivity.MORE_PHOTO;
            // Below six images position 0 is the add cell and images start at 1. The picker may
            // add only the slots left out of 6; for example, 4 images allow 2 more.
            PhotoSelectorActivity.SELECT_MAX = 6 - uploadFileBeans.size();
            CommonUtils.launchActivityForResult(UserInfoActivity.this, PhotoSelectorActivity.class, REQUEST_MORE_PHOTO);
        } else {
            Intent intent = new Intent(mContext, ImagePage.class);
            // The grid position becomes a list index: with three images, tapping position 2 opens
            // index 1; with six there is no add cell and position 2 opens index 2.
            intent.putExtra("index", uploadFileBeans.size() < 6 ? position - 1 : position);
            intent.putExtra("imgList", (Serializable) uploadFileBeans);
            mContext.startActivity(intent);
        }
    }

    /**
     * Confirms the link was copied; OK closes it.
     */
    public void showDialog() {
        TUIKitDialog dialog = new TUIKitDialog(mContext);
        dialog.builder()
                .setCancelable(false)
                .setCancelOutside(true)
                .setTitle(DemoApplication.instance().getString(R.string.copy_dialog_3))
                .setDialogWidth(0.75f)
                .setPositiveButton(DemoApplication.instance().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void deleteAdapterImage(int position) {
        // Removes the image at the grid position with the same add-cell offset as onItemClick:
        // with four images, position 3 removes index 2.
        uploadFileBeans.remove(uploadFileBeans.size() < 6 ? position - 1 : position);
        imageAdapter.notifyDataSetChanged();
        //有改变
        if (!oldUploadFileBeans.containsAll(uploadFileBeans) || oldUploadFileBeans.size() != uploadFileBeans.size()) {
            // Save is shown when the list no longer matches the loaded set: a size change catches
            // a removal, and containsAll catches a kept item that was not loaded from the server.
            // For example, deleting one of six loaded images gives sizes 6 and 5.
            displayButSwitch(1);
        }
    }

    /**
     * @param n 0 复制 1 保存
     */
    private void displayButSwitch(int n) {
        // Mode 2 hides both buttons; any other value leaves them as they are.
        if (n == 0) {
            save_but.setVisibility(View.GONE);
            copy_link_but.setVisibility(View.VISIBLE);
        } else if (n == 1) {
            save_but.setVisibility(View.VISIBLE);
            copy_link_but.setVisibility(View.GONE);
        } else if (n == 2) {
            save_but.setVisibility(View.GONE);
            copy_link_but.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the given progress bar and text label visible.
     */
    public void upLoadImageSingleProgress(String path, int Progress, ProgressBar progress_bar, TextView progress_tv) {
        progress_bar.setVisibility(View.VISIBLE);
        progress_tv.setVisibility(View.VISIBLE);
    }

}
