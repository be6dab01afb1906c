/*
 * Shows and edits the signed-in user's profile card: avatar, nickname, a bio text, a grid of
 * photos and a domain that names the card's public link. Each OkHttp request replies on a worker
 * thread. The callback copies the raw body into a Message with a "what" code (3 avatar, 4 card
 * load, 5 photo upload, 6 save, 8 nickname, 10 domain check, 1002 progress, 1 failure) and posts
 * it to mHandler, which parses the reply on the main thread and updates the views and fields. A
 * reply whose state is "4001" starts ReLogin with a request code, and loginCallBack repeats the
 * matching call. uploadFileBeans is the list behind the photo grid and the source of the saved
 * image URLs. displayButSwitch keeps the save, copy and preview buttons in step with whether there
 * are unsaved edits.
 */
package com.lannevia.chat.profilecard;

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

import com.binioter.guideview.Guide;
import com.binioter.guideview.GuideBuilder;
import com.lannevia.chat.DemoApplication;
import com.lannevia.chat.R;
import com.lannevia.chat.business.BusinessCardBean;
import com.lannevia.chat.business.ImageAdapter;
import com.lannevia.chat.email.EmailLogin;
import com.lannevia.chat.imageview.ImagePage;
import com.lannevia.chat.imageview.UploadFileBean;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.logout.Logout;
import com.lannevia.chat.main.MainActivity;
import com.lannevia.chat.qrcode.QrCode;
import com.lannevia.chat.utils.BitmapComp;
import com.lannevia.chat.utils.CropImageUtils;
import com.lannevia.chat.utils.DemoLog;
import com.lannevia.chat.utils.ExMultipartBody;
import com.lannevia.chat.utils.HttpRequest;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.lannevia.chat.utils.UploadProgressListener;
import com.lannevia.chat.view.MyDialogProgressDialog;
import com.lannevia.chat.view.RoundImageView;
import com.lannevia.chat.view.SimpleComponentDomain;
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
import com.tencent.qcloud.tim.uikit.component.dialog.TUIKitInPutDialog;
import com.tencent.qcloud.tim.uikit.component.dialog.TUIKitNicknameDomainDialog;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tim.uikit.relogin.ReLogin;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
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
 * The activity is its own click listener, re-login callback, grid item listener and guide
 * callback, so each of those paths ends up in methods of this class.
 */
public class ProfileCardActivity extends AppCompatActivity implements View.OnClickListener, ReLogin.ReLoginCallBack, AdapterView.OnItemClickListener, SimpleComponentDomain.SimpleComponentCallBack {

    private final static String TAG = "USER_INFO_ACTIVITY";

    public LinearLayout page_title_left_group;

    private TextView page_title;

    private Context mContext;

    /**
     * Holds the "from" intent extra. When it equals "choiceFunction", leaving the page opens
     * MainActivity with index 2 instead of only finishing. It is then cleared to "" so that this
     * redirect happens once.
     */
    private String from;

    private LineControllerView modify_user_avatar;

    private LineControllerView modify_user_nickname;

    private LineControllerView modify_user_qr_code;

    private ImageView mUserIcon;

    private TextView user_nickname;

    /**
     * Avatar URL returned by the last successful avatar upload. updateProfile sends it to the IM
     * profile only when it is non-empty.
     */
    private String mIconUrl;

    /**
     * Set to "save_ok" after a card load or a save succeeds. Copy and preview act only while it is
     * non-empty, so before the first successful reply those buttons do nothing.
     */
    private String cardId;

    private RoundImageView avatar_image;

    private TextView domain_edit_name_pre;

    private TextView domain_edit_name;

    private LinearLayout edit_nickname_layout;

    private Guide guide;

    private GridView gridview_ima;

    private ArrayList<String> imageList = new ArrayList<>();

    private List<String> oldImageList = new ArrayList<>();

    private ImageAdapter imageAdapter;

    /**
     * The bio text as last loaded from the server. The text watcher compares the edit box against
     * it to decide whether there is an unsaved change.
     */
    private String oldDesc = "";

    /**
     * Stays false until a card load reply has been shown. Until then, text changes never switch on
     * the save button.
     */
    private boolean isLoadFinish;

    private EditText edit_content_et;

    /**
     * Set by the save button of the unsaved-changes dialog, so that a successful save reply (case
     * 6) also closes the page.
     */
    private boolean isFinishAndQuite = false;

    /**
     * Backing list of the grid adapter. Each entry holds a local path, a net URL once its upload
     * is done, an uploading flag and a progress percent. Only entries with a non-empty net URL go
     * into the save request.
     */
    private List<UploadFileBean> uploadFileBeans = new ArrayList<>();

    private ClipboardManager cm;

    private CircleProgress testProgress;

    private ClipData mClipData;

    private Button save_but;
    private Button copy_link_but;
    /**
     * Entries built from the loaded card. deleteAdapterImage compares the current list with these
     * to decide whether a deletion left unsaved changes.
     */
    private List<UploadFileBean> oldUploadFileBeans = new ArrayList<>();

    /**
     * Five placeholder image URLs, filled in by initView. Case 4 turns them into grid entries when
     * the server returns an empty card.
     */
    private List<String> defaultImageList = new ArrayList<>();

    private TUIKitNicknameDomainDialog tuiKitNicknameDomainDialog;

    private EditText nicknameEditText;

    private EditText domainEditText;

    /**
     * True once the loaded card already has a domain. The combined dialog then disables the domain
     * field and skips the domain check.
     */
    private boolean isAlreadyHaveDomain = false;

    /**
     * The domain in use. It comes from the loaded card, or from checkDomain, which sets it before
     * its request goes out. Every save sends it, and the copy and preview links are built from it.
     */
    private String nowDomainText;

    /**
     * The compressed avatar file, kept so that loginCallBack can send the same upload again after
     * a re-login.
     */
    private File uploadFile;

    /**
     * Paths of the compressed files from the latest picker result. It is rebuilt on each result.
     */
    private List<String> photoFilePath;

    /**
     * The loaded card. When it is non-null the text watcher falls back to button state 0 (saved)
     * rather than 2 (no card).
     */
    private BusinessCardBean businessCardBean;

    /**
     * Records what opened the unsaved-changes dialog: 0 for back or the title button, 1 for
     * preview, -1 for a direct save. Case 6 reads it after a successful save to decide whether to
     * open the preview.
     */
    private int isSaveType = -1;

    private Button preview_but;

    /**
     * Codes 100, 101 and 103 to 106 are passed to ReLogin and come back in loginCallBack, so the
     * failed call can be repeated. REQUEST_CODE (99) and REQUEST_MORE_PHOTO (102) are activity
     * request codes for the two photo pickers, read in onActivityResult.
     */
    private static final int REQUEST_RELOGIN = 100;

    private static final int REQUEST_BUSSCARD_RELOGIN = 101;

    private static final int REQUEST_UPDATE_AVATARS_RELOGIN = 103;

    private static final int REQUEST_SUBMIT_ABOUT_INFO_RELOGIN = 104;

    private static final int REQUEST_UPDATA_NICKNAME = 105;

    private static final int REQUEST_CHECK_DOMAIN = 106;

    private static final int REQUEST_CODE = 99;

    private static final int REQUEST_MORE_PHOTO = 102;

    /**
     * The handler is created while the activity is built on the main thread, so its messages run
     * on that thread and can touch views. The OkHttp callbacks only package the reply and post it
     * here.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Every message closes the wait dialog first, including failures (1) and upload
            // progress ticks (1002). The spinner therefore stays up only until the first message
            // of any kind arrives. waitDialog is created in initView before any request is sent.
            if (waitDialog.isShowing()) waitDialog.dismiss();

            super.handleMessage(msg);
            switch (msg.what) {
                // Every onFailure callback sends code 1. Closing the dialog above is its only
                // effect.
                case 1:
                    break;
                // Avatar upload reply. With state "0", data.src becomes mIconUrl, is stored on
                // UserInfo, is shown in the avatar view and is then pushed to the IM profile
                // through updateProfile.
                case 3://上传头像
                    Bundle data = msg.getData();
                    if (data != null) {
                        String response = data.getString("response");
                        System.out.println("response:" + response);
                        if (response != null && !"".equals(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // "state" is read through toString(), so a numeric 0 and a string
                                // "0" both match the string checks below.
                                String status = jsonObject.get("state").toString();
                                if (status.equals("0")) {
                                    String dataStr = jsonObject.get("data").toString();
                                    //data数据处理
                                    JSONObject object = new JSONObject(dataStr);
                                    String srcUrl = object.get("src").toString();
                                    mIconUrl = srcUrl;
                                    //同时更新IM服务器数据
                                    UserInfo.getInstance().setAvatar(mIconUrl);
                                    GlideEngine.loadImage(avatar_image, Uri.parse(mIconUrl));
                                    updateProfile();
                                    updateProfileAvatarHttp();
                                } else if (status.equals("4001")) {
                                    // REQUEST_RELOGIN makes loginCallBack resend uploadFile after
                                    // a successful re-login.
                                    ReLogin.reLogin(mContext, ProfileCardActivity.this, REQUEST_RELOGIN);
                                } else if (status.equals("1003")) {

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

                // Card load reply, answering getAboutInfo.
                case 4:
                    Bundle msgData = msg.getData();
                    if (msgData != null) {
                        String response = msgData.getString("response");
                        System.out.println("response:" + response);
                        if (response != null && !"".equals(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.get("state").toString();
                                if (status.equals("0")) {
                                    String dataStr = jsonObject.getString("data");
                                    // A data string longer than two characters holds an actual
                                    // card; an empty "{}" or "[]" has exactly two. Each field is
                                    // read with getString, so a missing key throws and is caught
                                    // below, and nothing is shown.
                                    if (dataStr != null && dataStr.length() > 2) {
                                        BusinessCardBean businessCardBean = new BusinessCardBean();
                                        JSONObject myJsonObject = new JSONObject(jsonObject.get("data").toString());
                                        // The card's domain is also saved to preferences as the
                                        // user's own domain.
                                        businessCardBean.setId(myJsonObject.getString("id"));
                                        businessCardBean.setUser_id(myJsonObject.getString("user_id"));
                                        businessCardBean.setDomain(myJsonObject.getString("domain"));
                                        businessCardBean.setDesc(myJsonObject.getString("desc"));
                                        businessCardBean.setStatus(myJsonObject.getString("status"));
                                        businessCardBean.setCreated_at(myJsonObject.getString("created_at"));
                                        businessCardBean.setUpdated_at(myJsonObject.getString("updated_at"));
                                        //保存用户自己的domain
                                        ShareprefencesUtils.getInstance().saveUserDomain(myJsonObject.getString("domain"));
                                        //处理files
                                        JSONArray filesStr = new JSONArray(myJsonObject.getString("files"));
                                        // The "files" value is read as a string and parsed again
                                        // as a JSON array. Each element becomes a FileBean, in
                                        // server order.
                                        List<BusinessCardBean.FileBean> files = new ArrayList<>();
                                        for (int i = 0; i < filesStr.length(); i++) {
                                            JSONObject oneFile = filesStr.getJSONObject(i);
                                            BusinessCardBean.FileBean myFile = new BusinessCardBean.FileBean();
                                            myFile.setId(oneFile.getString("id"));
                                            myFile.setAbout_id(oneFile.getString("about_id"));
                                            myFile.setType(oneFile.getString("type"));
                                            myFile.setSrc(oneFile.getString("src"));
                                            myFile.setStatus(oneFile.getString("status"));
                                            myFile.setCreated_at(oneFile.getString("created_at"));
                                            myFile.setUpdated_at(oneFile.getString("updated_at"));
                                            files.add(myFile);
                                        }
                                        businessCardBean.setFiles(files);
                                        showHaveData(businessCardBean);
                                    } else {
                                        // Empty card: each of the five default URLs becomes an
                                        // entry whose path and net URL are both set and whose
                                        // uploading flag is false. These entries count as finished
                                        // uploads in getUploadUrlList.
                                        for (int i = 0; i < defaultImageList.size(); i++) {
                                            UploadFileBean uploadFileBean = new UploadFileBean();
                                            uploadFileBean.setPath(defaultImageList.get(i));
                                            uploadFileBean.setNetUrl(defaultImageList.get(i));
                                            uploadFileBean.setUpload(false);
                                            uploadFileBean.setProgress(0);
                                            uploadFileBeans.add(uploadFileBean);
                                        }
                                        showNoHaveData(uploadFileBeans);
                                    }
                                    // Any state "0" reply, empty or not, marks copy and preview as
                                    // usable.
                                    cardId = "save_ok";
                                } else if (status.equals("4001")) {
                                    ReLogin.reLogin(mContext, ProfileCardActivity.this, REQUEST_BUSSCARD_RELOGIN);
                                } else if (status.equals("1003")) {

                                } else if (status.equals("3")){
                                    // State "3" shows an empty grid without the default images.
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
                    break;
                // Photo upload reply, answering updateAvatarSingle. That call puts the uploaded
                // entry into the bundle.
                case 5:
                    Bundle dataB = msg.getData();
                    // The bundle reaches the handler in the same process without being parceled.
                    // getSerializable therefore returns the same object that sits in
                    // uploadFileBeans, and setting its URL below changes the grid entry itself.
                    UploadFileBean bean = (UploadFileBean) dataB.getSerializable("bean");

                    if (dataB != null) {
                        String response = dataB.getString("response");
                        System.out.println("response:" + response);
                        if (response != null && !"".equals(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.get("state").toString();
                                if (status.equals("0")) {
                                    String dataStr = jsonObject.getString("data");
                                    //data数据处理

                                    JSONObject object = new JSONObject(dataStr);
                                    // Each URL in "srcs" overwrites the same entry's net URL, so
                                    // if several come back the last one wins. Clearing the
                                    // uploading flag marks the entry as done, which also stops
                                    // loginCallBack from sending it again. The save button appears
                                    // because a new photo is an unsaved change.
                                    JSONArray urls = new JSONArray(object.getString("srcs"));
                                    for (int i = 0; i < urls.length(); i++) {
                                        displayButSwitch(1);

                                        bean.setNetUrl(urls.getString(i));
                                        bean.setUpload(false);
                                    }
                                    imageAdapter.notifyDataSetChanged();
                                } else if (status.equals("4001")) {
                                    // After re-login, every entry still flagged as uploading is
                                    // sent again.
                                    ReLogin.reLogin(mContext, ProfileCardActivity.this, REQUEST_UPDATE_AVATARS_RELOGIN);
                                } else if (status.equals("1003")) {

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
                // Save reply, answering updateAboutInfo.
                case 6:
                    Bundle msg6Data = msg.getData();
                    if (msg6Data != null) {
                        String response = msg6Data.getString("response");
                        System.out.println("response:" + response);
                        if (response != null && !"".equals(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.get("state").toString();
                                if (status.equals("0")) {
                                    cardId = "save_ok";
                                    Toast.makeText(mContext, ProfileCardActivity.this.getResources().getText(R.string.success), Toast.LENGTH_LONG).show();
                                    // The saved domain becomes the stored user domain, and state 0
                                    // hides the save button now that nothing is pending.
                                    ShareprefencesUtils.getInstance().saveUserDomain(nowDomainText);
                                    displayButSwitch(0);
                                    // isSaveType 1 means the save was started from the preview
                                    // prompt. After saving, the preview page opens with a link
                                    // built from nowDomainText and a from=preview query.
                                    if (isSaveType == 1) {
                                        if (cardId != null && !cardId.equals("")) {
                                            String newUrl = "https://cardhost.example/" + nowDomainText + "?from=preview";
                                            Intent intent = new Intent(mContext, ProfilePreview.class);
                                            intent.putExtra("url", newUrl);
                                            mContext.startActivity(intent);
                                        }
                                    } else {
                                        // Otherwise the page closes only if the save came from the
                                        // unsaved-changes dialog. A direct save button press keeps
                                        // the user here.
                                        if (isFinishAndQuite) {
                                            if (from != null && from.equals("choiceFunction")) {
                                                Intent intent = new Intent(mContext, MainActivity.class);
                                                intent.putExtra("index", 2);
                                                mContext.startActivity(intent);
                                                from = "";
                                                finish();
                                            } else {
                                                finish();
                                            }
                                        }
                                    }
                                } else {
                                    // On failure the server's "msg" text is shown, unless the
                                    // state is "4001" (re-login) or "1003" (no toast).
                                    String errorMsg = jsonObject.get("msg").toString();
                                    if (status.equals("4001")) {
                                        ReLogin.reLogin(mContext, ProfileCardActivity.this, REQUEST_SUBMIT_ABOUT_INFO_RELOGIN);
                                    } else if (!status.equals("1003")) {
                                        Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
                                    }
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
                // Nickname update reply. Only state "4001" leads to an action, which is a re-login
                // followed by another send of the current nickname text.
                case 8:
                    // 修改昵称结果
                    Bundle data8 = msg.getData();
                    if (data8 != null) {
                        String response = data8.getString("response");
                        System.out.println("response:" + response);
                        if (response != null && !"".equals(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.get("state").toString();
                                if (status.equals("0")) {
                                } else if (status.equals("4001")) {
                                    ReLogin.reLogin(mContext, ProfileCardActivity.this, REQUEST_UPDATA_NICKNAME);
                                } else if (status.equals("1003")) {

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
                // Domain check reply. This branch reads the HTTP status code as well as the JSON
                // state, which is why checkDomain puts the code into the bundle.
                case 10:
                    Bundle msg10Data = msg.getData();
                    if (msg10Data != null) {
                        String response = msg10Data.getString("response");
                        int httpCode = msg10Data.getInt("HTTP_CODE");
                        System.out.println("response:" + response);
                        // Status 200 with state "0" accepts the domain. It is shown in the domain
                        // field and the save button appears, because the new domain is only stored
                        // when the card is saved.
                        if (httpCode == 200) {
                            if (response != null && !"".equals(response)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String status = jsonObject.get("state").toString();
                                    if (status.equals("0")) {
                                        domain_edit_name.setText(nowDomainText);
                                        displayButSwitch(1);
                                    } else if (status.equals("4001")) {
                                        ReLogin.reLogin(mContext, ProfileCardActivity.this, REQUEST_CHECK_DOMAIN);
                                    } else if (status.equals("1003")) {

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                            }
                        } else if (httpCode == 400) {
                            //域名有问题
                            ToastUtil.toastLongMessage(mContext.getResources().getString(R.string.domain_repeat));
                            // Status 400 shows the domain_repeat message and reopens the combined
                            // dialog. The dialog is prefilled with the rejected nowDomainText so
                            // the user can edit it.
                            showNicknameDomainDialog();
                        } else if (httpCode == 401) {
                            // Status 401 with state "0" also shows the domain, but it does not
                            // switch on the save button. HTTP codes other than 200, 400 and 401
                            // lead to nothing beyond the dialog dismissal above.
                            if (response != null && !"".equals(response)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String status = jsonObject.get("state").toString();
                                    if (status.equals("0")) {
                                        domain_edit_name.setText(nowDomainText);
                                    } else if (status.equals("4001")) {
                                        ReLogin.reLogin(mContext, ProfileCardActivity.this, REQUEST_CHECK_DOMAIN);
                                    } else if (status.equals("1003")) {

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Upload progress tick. The entry's percent was already set on the upload thread,
                // so this only redraws the grid.
                case 1002:
                    imageAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * initView runs before initData because the profile callback in initData writes into views
     * that initView looks up. initView also starts the card load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_card);
        mContext = this;
        from = getIntent().getStringExtra("from");
        //获取控件并实例化相关信息
        initView();
        //获取个人信息进行展示
        initData();

    }

    /**
     * 监听系统按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A visible save button means there are unsaved edits, so back opens the unsaved-changes
        // dialog (action 0) instead of leaving. Keys other than back go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (save_but.getVisibility() == View.VISIBLE) {
                showIsSaveDialog(0);
                return false;
            } else {
                if (from != null && from.equals("choiceFunction")){
                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.putExtra("index", 2);
                    mContext.startActivity(intent);
                    from = "";
                    ProfileCardActivity.this.finish();
                }else {
                    ProfileCardActivity.this.finish();
                }
            }
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Asks whether to save before leaving (action 0) or before previewing (action 1). The action
     * is stored in isSaveType so that case 6 and the negative button know which flow is running.
     */
    private void showIsSaveDialog(int action) {
        isSaveType = action;
        TUIKitDialog dialog = new TUIKitDialog(mContext);
        dialog.builder()
                .setCancelable(true)
                .setCancelOutside(true)
                .setTitle(mContext.getResources().getString(R.string.have_no_save))
                .setDialogWidth(0.75f)
                .setPositiveButton(mContext.getResources().getString(R.string.save), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set before the request so that a successful save reply closes the page.
                        // If checkNull refuses, nothing is sent and the page stays.
                        isFinishAndQuite = true;
                        String intro = edit_content_et.getText().toString();
                        if (checkNull(intro)) {
                            waitDialog.show();
                            // Only finished uploads are sent. Entries still uploading are left out
                            // of the list.
                            List<String> imgsUrlList = getUploadUrlList(uploadFileBeans);
                            updateAboutInfo(intro, imgsUrlList);
                        }
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.no_save_quite), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the dialog came from preview, "don't save" leaves the page in place
                        // and opens nothing. For the back flow it leaves the same way the back key
                        // does.
                        if (isSaveType != 1) {
                            isFinishAndQuite = false;
                            if (from != null && from.equals("choiceFunction")){
                                Intent intent = new Intent(mContext, MainActivity.class);
                                intent.putExtra("index", 2);
                                mContext.startActivity(intent);
                                from = "";
                                ProfileCardActivity.this.finish();
                            }else {
                                ProfileCardActivity.this.finish();
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Looks up the views and wires up their listeners, fills the default image list, installs the
     * bio watcher, hides all action buttons and starts the card load.
     */
    private void initView() {

        // The wait dialog is created first, because the handler dismisses it on every message and
        // the first request is sent at the end of this method.
        waitDialog = new MyDialogProgressDialog(this, R.style.CommProgressDialog);

        //标题栏
        page_title_left_group = findViewById(R.id.page_title_left_group);
        page_title = findViewById(R.id.page_title);
        page_title.setText(mContext.getString(R.string.profile_card_string));
        //头部左返回按钮

        page_title_left_group.setOnClickListener(this);
        //个人信息控件
        modify_user_avatar = findViewById(R.id.modify_user_avatar);
        modify_user_nickname = findViewById(R.id.modify_user_nickname);
        modify_user_qr_code = findViewById(R.id.modify_user_qr_code);
        //头像展示控件
        modify_user_avatar.setAvatarIcon(true);   //设置为头像显示
        // The avatar row's icon view is kept in mUserIcon.
        mUserIcon = modify_user_avatar.getAvatarIcon();
        //二维码控件
        modify_user_qr_code.setAvatarIcon(true);
        ImageView btn_qr = modify_user_qr_code.getAvatarIcon();

        //修改图标显示
        modify_user_avatar.setCanNav(true);
        modify_user_nickname.setCanNav(true);
        modify_user_qr_code.setCanNav(true);

        //监听事件
        modify_user_avatar.setOnClickListener(this);
        modify_user_nickname.setOnClickListener(this);
        modify_user_qr_code.setOnClickListener(this);
        // The grid gets its adapter only when the card load reply arrives (showHaveData or
        // showNoHaveData). Until then it is empty.
        gridview_ima = findViewById(R.id.gridview_image);
        save_but = findViewById(R.id.save_but);
        save_but.setOnClickListener(this);
        copy_link_but = findViewById(R.id.copy_link_but);
        copy_link_but.setOnClickListener(this);
        preview_but = findViewById(R.id.preview_but);
        preview_but.setOnClickListener(this);

        edit_content_et = findViewById(R.id.edit_content_et);
        testProgress = findViewById(R.id.testProgress);
        // A maximum of 100 matches the whole-percent values worked out in updateAvatarSingle.
        testProgress.setMax(100);

        //昵称栏
        user_nickname = findViewById(R.id.user_nickname);
        edit_nickname_layout = findViewById(R.id.edit_nickname_layout);
        edit_nickname_layout.setOnClickListener(this);

        //头像
        avatar_image = findViewById(R.id.avatar_image);
        avatar_image.setOnClickListener(this);

        avatar_image.setType(0);
        //添加默认5张图片
        defaultImageList.add("https://oss.cardhost.example/img/default_1.jpg");
        defaultImageList.add("https://oss.cardhost.example/img/default_2.jpg");
        defaultImageList.add("https://oss.cardhost.example/img/default_3.jpg");
        defaultImageList.add("https://oss.cardhost.example/img/default_4.jpg");
        defaultImageList.add("https://oss.cardhost.example/img/default_5.jpg");

        domain_edit_name_pre = findViewById(R.id.domain_edit_name_pre);

        domain_edit_name = findViewById(R.id.domain_edit_name);

        // Fixed prefix text shown before the domain field.
        domain_edit_name_pre.setText("cardhost.example/");

        // Decides the button state on every bio change. Typing after the load shows save if the
        // text differs from oldDesc. Typing it back to the loaded text returns to state 0 when a
        // card exists, or to state 2 when none does.
        edit_content_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newIntroString = edit_content_et.getText().toString();
                // Trace: the card loads with desc "hi" and the user types "hi!". "hi!" differs
                // from oldDesc "hi", so the state is 1 and save shows. Deleting the "!" matches
                // again, and with businessCardBean set the state goes back to 0.
                if (isLoadFinish && !oldDesc.equals(newIntroString)) {
                    displayButSwitch(1);
                } else {
                    if (businessCardBean != null) {
                        displayButSwitch(0);
                    } else {
                        displayButSwitch(2);
                    }
                }
            }
        });

        //首次进入请求名片信息，根据请求结果展示页面内容
        displayButSwitch(2);

        // Sets the fixed icon for the QR code row.
        GlideEngine.loadImage(btn_qr, R.drawable.qr_icon);

        // The spinner stays up until the card load reply (case 4) or a failure message arrives.
        waitDialog.show();
        getAboutInfo();
    }


    private void initData() {
        // Reads the signed-in user's own profile from the IM SDK. Only the first entry is used,
        // and an empty list is only logged.
        String selfIdentifier = V2TIMManager.getInstance().getLoginUser();
        List<String> userIDList = new ArrayList<>();
        userIDList.add(selfIdentifier);
        V2TIMManager.getInstance().getUsersInfo(userIDList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                if (v2TIMUserFullInfos == null || v2TIMUserFullInfos.size() == 0) {
                    DemoLog.e(TAG, "getUsersInfo success but is empty");
                    return;
                }
                V2TIMUserFullInfo v2TIMUserFullInfo = v2TIMUserFullInfos.get(0);

                DemoLog.i(TAG, "initSelfProfile success, v2TIMUserFullInfo = " + v2TIMUserFullInfo.toString());
                if (TextUtils.isEmpty(v2TIMUserFullInfo.getFaceUrl())) {
                    // An empty face URL falls back to the bundled default avatar.
                    GlideEngine.loadImage(avatar_image, R.drawable.default_user_icon);
                } else {
                    GlideEngine.loadImage(avatar_image, Uri.parse(v2TIMUserFullInfo.getFaceUrl()));
                }
                user_nickname.setText(v2TIMUserFullInfo.getNickName());
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                DemoLog.e(TAG, "initSelfProfile err code = " + errorCode + ", desc = " + errorMessage);
                ToastUtil.toastShortMessage("Error code = " + errorCode + ", desc = " + errorMessage);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // All buttons and rows set up in initView route their clicks here through the view id.
        switch (v.getId()) {
            case R.id.page_title_left_group: {
                // The title's back button follows the same rules as the hardware back key.
                if (save_but.getVisibility() == View.VISIBLE) {
                    showIsSaveDialog(0);
                } else {
                    if (from != null && from.equals("choiceFunction")){
                        Intent intent = new Intent(mContext, MainActivity.class);
                        intent.putExtra("index", 2);
                        mContext.startActivity(intent);
                        from = "";
                        ProfileCardActivity.this.finish();
                    }else {
                        ProfileCardActivity.this.finish();
                    }
                }
                break;
            }
            case R.id.save_but: {
                String intro = edit_content_et.getText().toString();
                if (checkNull(intro)) {
                    waitDialog.show();
                    List<String> imgsUrlList = getUploadUrlList(uploadFileBeans);
                    // -1 keeps case 6 from opening the preview after this save.
                    isSaveType = -1;
                    updateAboutInfo(intro, imgsUrlList);
                }
                break;
            }
            case R.id.copy_link_but: {
                //复制功能
                if (cardId != null && !cardId.equals("")) {
                    // Copies the public card address built from nowDomainText as plain text and
                    // then shows a confirmation dialog.
                    String newUrl = "cardhost.example/" + nowDomainText;
                    cm = (ClipboardManager) DemoApplication.instance().getSystemService(Context.CLIPBOARD_SERVICE);
                    mClipData = ClipData.newPlainText("Label", newUrl);
                    cm.setPrimaryClip(mClipData);
                    showDialog();
                }
                break;
            }
            case R.id.preview_but: {
                // While there are unsaved edits, preview first asks to save (action 1), and case 6
                // opens the preview once the save succeeds. Otherwise the preview opens at once.
                if (save_but.getVisibility() == View.VISIBLE) {
                    showIsSaveDialog(1);
                } else {
                    if (cardId != null && !cardId.equals("")) {
                        String newUrl = "https://cardhost.example/" + nowDomainText + "?from=preview";
                        Intent intent = new Intent(mContext, ProfilePreview.class);
                        intent.putExtra("url", newUrl);
                        mContext.startActivity(intent);
                    }
                }
                break;
            }

            case R.id.edit_nickname_layout: {
                showNicknameDomainDialog();
                break;
            }
            // Tourists are asked to log in. Other users get the single-photo selector under
            // request code 0, whose result is cropped and then uploaded as the avatar.
            case R.id.avatar_image:
                if (!ShareprefencesUtils.getInstance().getSystemIsTourist()) {
                    PhotoSelectorActivity.SELECT_MODEL = PhotoSelectorActivity.SINGLE_PHOTO;
                    CommonUtils.launchActivityForResult(ProfileCardActivity.this, PhotoSelectorActivity.class, 0);
                } else {
                    showLoginDialog();
                }
                break;
            // The avatar row acts only for tourists, by showing the login prompt.
            case R.id.modify_user_avatar:
                if (ShareprefencesUtils.getInstance().getSystemIsTourist()){
                    showLoginDialog();
                }
                break;
            case R.id.modify_user_nickname:
                final Bundle bundle = new Bundle();
                bundle.putString("title", getResources().getString(R.string.modify_nick_name));
                bundle.putString("init_content", modify_user_nickname.getContent());
                // The nickname editor limits input to 20 characters. The returned text updates the
                // row, the header name, the server and the IM profile.
                bundle.putInt("limit", 20);
                SelectionActivity.startTextSelection(mContext, bundle, new SelectionActivity.OnResultReturnListener() {
                    @Override
                    public void onReturn(Object text) {
                        modify_user_nickname.setContent(text.toString());
                        user_nickname.setText(text.toString());
                        updateUserNickname(text.toString());
                        updateProfile();
                    }
                });
                break;
            // Opens the QR code page.
            case R.id.modify_user_qr_code:
                Intent intent = new Intent(mContext, QrCode.class);
                mContext.startActivity(intent);
                break;
        }
    }

    /**
     * Shared spinner, shown before requests and closed by any handler message.
     */
    private MyDialogProgressDialog waitDialog;

    private TUIKitInPutDialog domainTuiKitInPutDialog;

    private TUIKitInPutDialog nicknameTuiKitInPutDialog;

    private void showDomainDialog() {
        domainTuiKitInPutDialog = new TUIKitInPutDialog(mContext);
        domainTuiKitInPutDialog.builder()
                .setCancelable(true)
                .setCancelOutside(true)
                .setTitle(mContext.getResources().getString(R.string.remark_domain))
                .setDialogWidth(0.75f)
                .setPositiveButton(mContext.getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (domainEditText.getText().toString().trim().length() > 0) {
                            domainTuiKitInPutDialog.dismiss();
                            waitDialog.show();
                            checkDomain(domainEditText.getText().toString());
                        }
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        domainTuiKitInPutDialog.dismiss();
                    }
                })
                .show();
        domainEditText = domainTuiKitInPutDialog.getRemarkText();
        if (!TextUtils.isEmpty(nowDomainText)) {
            domainEditText.setText(nowDomainText);
            domainEditText.setSelection(nowDomainText.length());
        }
    }

    private void showNicknameDialog() {
        nicknameTuiKitInPutDialog = new TUIKitInPutDialog(mContext);
        nicknameTuiKitInPutDialog.builder()
                .setCancelable(true)
                .setCancelOutside(true)
                .setTitle(mContext.getResources().getString(R.string.modify_nick_name))
                .setDialogWidth(0.75f)
                .setPositiveButton(mContext.getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (nicknameEditText.getText().toString().length() > 0) {
                            nicknameTuiKitInPutDialog.dismiss();
                            user_nickname.setText(nicknameEditText.getText().toString());
                            updateUserNickname(nicknameEditText.getText().toString());
                            updateProfile();
                        }
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nicknameTuiKitInPutDialog.dismiss();
                    }
                })
                .show();
        nicknameEditText = nicknameTuiKitInPutDialog.getRemarkText();
    }

    /**
     * Combined nickname and domain dialog, opened from the name row, from a failed domain check
     * and by the guide flow. A domain can be chosen only while the card has none. After that the
     * field is read-only and only the nickname changes.
     */
    private void showNicknameDomainDialog() {
        tuiKitNicknameDomainDialog = new TUIKitNicknameDomainDialog(mContext);
        tuiKitNicknameDomainDialog.builder()
                .setCancelable(true)
                .setCancelOutside(true)
                .setTitle(mContext.getResources().getString(R.string.modify))
                .setDialogWidth(0.75f)
                .setPositiveButton(mContext.getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty nickname makes the OK button do nothing, without a message.
                        if (nicknameEditText.getText().toString().length() > 0) {
                            if (isAlreadyHaveDomain) {
                                user_nickname.setText(nicknameEditText.getText().toString());
                                updateUserNickname(nicknameEditText.getText().toString());
                                updateProfile();
                                tuiKitNicknameDomainDialog.dismiss();
                            } else {
                                // A new domain needs at least 8 characters. For example "abc" (3)
                                // shows the length error and keeps the dialog open, while
                                // "mycardname" (10) closes it and starts the check.
                                if (domainEditText.getText().toString().length() >= 8) {
                                    tuiKitNicknameDomainDialog.dismiss();
                                    user_nickname.setText(nicknameEditText.getText().toString());
                                    updateUserNickname(nicknameEditText.getText().toString());
                                    updateProfile();
                                    // The nickname is saved at once. The domain is only checked
                                    // here, and case 10 then shows it and turns on save, so the
                                    // domain is stored by the next card save.
                                    checkDomain(domainEditText.getText().toString());
                                } else {
                                    ToastUtil.toastLongMessage(mContext.getResources().getString(R.string.domain_lenght_error));
                                }
                            }
                        }
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tuiKitNicknameDomainDialog.dismiss();
                    }
                })
                .show();
        // The OK listener reads nicknameEditText and domainEditText. They are assigned here from
        // the built dialog after show(), before any button can be pressed.
        nicknameEditText = tuiKitNicknameDomainDialog.getNickname_text();
        nicknameEditText.setText(user_nickname.getText().toString());
        nicknameEditText.setSelection(user_nickname.getText().toString().length());
        domainEditText = tuiKitNicknameDomainDialog.getDomain_text();
        if (nowDomainText != null) {
            domainEditText.setText(nowDomainText);
            domainEditText.setSelection(nowDomainText.length());
        }
        // With a domain already in place, the field still shows it but cannot be edited.
        if (isAlreadyHaveDomain) {
            domainEditText.setEnabled(false);
        }
    }

    private void showNewPictureChoice() {
        Phoenix.with()
                .theme(PhoenixOption.THEME_DEFAULT)//主题
                .fileType(MimeType.ofAll())//显示的文件类型图片、视频、图片和视频
                .maxPickNumber(10)//最大选择数量
                .minPickNumber(0)//最小选择数量
                .spanCount(3)//每行显示个数
                .enablePreview(true)//是否开启预览
                .enableCamera(true)//是否开启拍照
                .enableAnimation(true)//选择界面图片点击效果
                .enableCompress(true)//是否开启压缩
                .compressPictureFilterSize(1024)//多少kb以下的图片不压缩
                .compressVideoFilterSize(2018)//多少kb以下的视频不压缩
                .thumbnailHeight(160)//缩略图高度
                .thumbnailWidth(160)//缩略图宽度
                .enableClickSound(false)//是否开启点击声音
                .videoFilterTime(0)//显示多少秒以内的视频
                .mediaFilterSize(0)
                .start(this, 1, REQUEST_CODE);
    }

    /**
     * Checks whether a save may be sent, and each refusal shows its own toast. The bio must be
     * non-empty and the grid must hold at least 6 entries. With exactly 6 entries, all of them
     * must have finished uploading. A domain must also be set, and without one the guide points at
     * the name row.
     */
    private boolean checkNull(String introString) {

        if (introString.length() <= 0) {
            ToastUtil.toastShortMessage(mContext.getResources().getString(R.string.need_bio));
            return false;
        }

        // Example: 5 entries fail here. 6 entries with one still uploading give 5 URLs and fail on
        // the next check. 6 finished entries pass.
        if (uploadFileBeans.size() < 6) {
            ToastUtil.toastShortMessage(mContext.getResources().getString(R.string.need_nine));
            return false;
        } else if (uploadFileBeans.size() == 6 && getUploadUrlList(uploadFileBeans).size() < 6) {
            // This check runs only when the count is exactly six.
            ToastUtil.toastShortMessage(mContext.getResources().getString(R.string.uploading));
            return false;
        }

        // The literal text "null" also counts as no domain. That is what JSONObject.getString
        // yields for a JSON null.
        if (nowDomainText != null && !nowDomainText.equals("") && !nowDomainText.equals("null")) {


        } else {
            ToastUtil.toastShortMessage(mContext.getResources().getString(R.string.need_domin));
            if (guide != null) {
                guide.dismiss();
            }
            // An existing guide is dismissed first, so that only one overlay is on screen.
            startGuide();
            return false;
        }


        return true;
    }

    /**
     * Shows the guide through tipsDelete.
     */
    private void startGuide() {
        tipsDelete();
    }

    private void tipsDelete() {
        // Posting to the row's queue delays the guide until the row has been laid out, so the
        // highlight gets the row's real bounds.
        edit_nickname_layout.post(new Runnable() {
            @Override
            public void run() {
                showGuideViewLongPress();
            }
        });
    }

    /**
     * Dims the screen and highlights the name row with rounded corners and padding.
     * SimpleComponentDomain is the overlay content, and it calls GuidCallBack to close the guide.
     */
    private void showGuideViewLongPress() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(edit_nickname_layout)
                .setAlpha(150)
                .setHighTargetCorner(20)
                .setHighTargetPadding(10);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {

            }
        });
        builder.addComponent(new SimpleComponentDomain(this));
        guide = builder.createGuide();
        guide.show(ProfileCardActivity.this);
    }

    /**
     * Collects the net URLs of entries that have one, in list order. Example: 7 entries with 2
     * still uploading give 5 URLs.
     */
    private List<String> getUploadUrlList(List<UploadFileBean> beanList) {
        List<String> imgList = new ArrayList<>();
        for (int i = 0; i < beanList.size(); i++) {
            UploadFileBean bean = beanList.get(i);
            if (bean.getNetUrl() != null && !bean.getNetUrl().equals("")) {
                imgList.add(bean.getNetUrl());
            }
        }
        return imgList;
    }


    /**
     * Login prompt for tourists. OK opens the email login page and closes this one, while cancel
     * leaves everything as it is.
     */
    private void showLoginDialog(){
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
                        ((Activity)mContext).finish();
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
     * 函数体
     * 功能：设置固定的头像URL并同步到IM
     */
    private void avatarChanger() {
        mIconUrl = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1594806504468&di=54eefb6239ab33053d6df5e8a0ab56c8&imgtype=0&src=http%3A%2F%2Fa1.att.hudong.com%2F05%2F00%2F01300000194285122188000535877.jpg";
        GlideEngine.loadImage(mUserIcon, Uri.parse(mIconUrl));
        //更新服务器数据
        updateProfile();
    }


    /**
     * 函数体
     * 功能：实现头像和昵称的更新
     */
    private void updateProfile() {

        // Pushes the avatar and nickname to the IM profile.
        HashMap<String, Object> param = new HashMap<>();

        //1、V2TIMUserFullInfo
        V2TIMUserFullInfo v2TIMUserFullInfo = new V2TIMUserFullInfo();

        //2、修改头像
        if (!TextUtils.isEmpty(mIconUrl)) {
            // The face URL is only set when an avatar was uploaded on this page.
            v2TIMUserFullInfo.setFaceUrl(mIconUrl);
            UserInfo.getInstance().setAvatar(mIconUrl);
        }

        // The nickname is always taken from the header text. It is captured here so that the
        // success callback stores the same value in preferences.
        String newNickName = user_nickname.getText().toString();
        v2TIMUserFullInfo.setNickname(newNickName);

        //3、更新到IM服务器
        V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                ShareprefencesUtils.getInstance().saveUserNickname(newNickName);
                DemoLog.i(TAG, "modifySelfProfile success");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                DemoLog.e(TAG, "modifySelfProfile err code = " + errorCode + ", desc = " + errorMessage);
                ToastUtil.toastShortMessage("Error code = " + errorCode + ", desc = " + errorMessage);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Four result channels are handled: code 0 (single avatar pick), 5003 (crop result),
        // REQUEST_MORE_PHOTO (multi-pick into the grid) and REQUEST_CODE (media picker into the
        // grid).
        super.onActivityResult(requestCode, resultCode, data);
        // 选择结果回调
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // 如果返回数据
            if (data != null && data.getExtras() != null) {
                // 单选并裁剪
                if (PhotoSelectorActivity.SELECT_MODEL == PhotoSelectorActivity.SINGLE_PHOTO) {
                    // Only the first selected photo is used for the avatar.
                    List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                    if (photos == null || photos.isEmpty()) {
                        // 为空不处理
                        return;
                    }
                    PhotoModel photo = photos.get(0);
                    Uri originalUri = null;//图像Uri
                    if (Build.VERSION.SDK_INT >= 24) {
                        originalUri = FileProvider.getUriForFile(mContext, "com.lannevia.chat.fileprovider", new File(photo.getOriginalPath()));
                    } else {
                        originalUri = Uri.fromFile(new File(photo.getOriginalPath()));
                    }
                    // The cropper's result comes back through the 5003 branch below.
                    CropImageUtils.cropImage(this, originalUri);
                }
            }
        } else if (requestCode == 5003) {
            // 裁剪结果
            if (CropImageUtils.cropImageUri != null) {
                try {
                    // The cropped image is loaded, compressed twice and uploaded. A failed first
                    // compression shows an error and stops, and an empty file is not uploaded.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), CropImageUtils.cropImageUri);
                    //bitmap压缩
                    uploadFile = BitmapComp.getInstance().comp(bitmap);
                    if (uploadFile == null){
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
            // 如果返回数据
            if (data != null && data.getExtras() != null) {
                // 多选
                if (PhotoSelectorActivity.SELECT_MODEL == PhotoSelectorActivity.MORE_PHOTO) {
                    // Multi-photo result for the grid. Each file runs through the compression
                    // ladder below, and every kept path is then uploaded as its own entry.
                    List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");

                    if (photos == null || photos.isEmpty()) {
                        // 为空不处理
                        return;
                    }
                    photoFilePath = new ArrayList<>();
                    // Empty source files, and files whose compression returns null, are skipped
                    // with an error toast. The loop goes on with the next photo.
                    for (int i = 0; i < photos.size(); i++) {
                        File file = new File(photos.get(i).getOriginalPath());
                        if (file.length() > 0) {
                            System.out.println("old ont file size >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> " + file.length());
                            File newFile = BitmapComp.getInstance().compress(new File(photos.get(i).getOriginalPath()), mContext, 70);
                            if (newFile == null){
                                ToastUtil.toastLongMessage(mContext.getResources().getString(R.string.error_file));
                            }else {
                                System.out.println("first ont file size >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> " + newFile.length());
                                // File size is compared in whole KB through integer division, so
                                // it must exceed 100 KB. Trace: the first pass gives 150 KB, so
                                // the original file is compressed again with 50. A result of 80 KB
                                // is kept. Had it still been over 100 KB, the third pass with 30
                                // would be kept whatever its size.
                                if ((newFile.length() / 1024) > 100) {
                                    File newFileNew50 = BitmapComp.getInstance().compress(file, mContext, 50);
                                    if (newFileNew50 == null){
                                        ToastUtil.toastLongMessage(mContext.getResources().getString(R.string.error_file));
                                        continue;
                                    }else {
                                        System.out.println("second one file size >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> " + newFileNew50.length());
                                        if ((newFileNew50.length() / 1024) > 100) {
                                            File newFileNew30 = BitmapComp.getInstance().compress(file, mContext, 30);
                                            if (newFileNew30 == null){
                                                ToastUtil.toastLongMessage(mContext.getResources().getString(R.string.error_file));
                                                continue;
                                            }else {
                                                newFile = newFileNew30;
                                                System.out.println("three one file size >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> " + newFile.length());
                                            }
                                        } else {
                                            newFile = newFileNew50;
                                        }
                                    }
                                }
                                // The path of whichever pass was kept is recorded.
                                photoFilePath.add(newFile.getPath());
                            }
                        }else {
                            ToastUtil.toastLongMessage(mContext.getResources().getString(R.string.error_file));
                        }
                    }
                    if (photoFilePath.size() > 0) {
                        for (int i = 0; i < photoFilePath.size(); i++) {
                            String imagePath = photoFilePath.get(i);
                            UploadFileBean uploadFileBean = new UploadFileBean();
                            uploadFileBean.setPath(imagePath);
                            uploadFileBean.setProgress(0);
                            uploadFileBean.setUpload(true);
                            // Each entry is inserted at the front, so a batch ends up in reverse
                            // order. Picking A, B and C gives C, B, A ahead of the existing
                            // entries. Its upload starts right away.
                            uploadFileBeans.add(0, uploadFileBean);
                            updateAvatarSingle(uploadFileBean);
                        }
                        imageAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE) {
            if (data != null && data.getExtras() != null) {
                photoFilePath = new ArrayList<>();
                // Media picker result, taken through Phoenix.result. It uses the same compression
                // ladder, but new entries are added to the end of the list.
                List<MediaEntity> select = Phoenix.result(data);
                for (int i = 0; i < select.size(); i++) {
                    MediaEntity mediaEntity = select.get(i);
                    File file = new File(mediaEntity.getLocalPath());
                    if (file.length() > 0) {
                        System.out.println("old ont file size >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> " + file.length());
                        File newFile = BitmapComp.getInstance().compress(new File(mediaEntity.getLocalPath()), mContext, 70);
                        if (newFile == null){
                            ToastUtil.toastLongMessage(mContext.getResources().getString(R.string.error_file));
                        }else {
                            System.out.println("first ont file size >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> " + newFile.length());
                            if ((newFile.length() / 1024) > 100) {
                                File newFileNew50 = BitmapComp.getInstance().compress(file, mContext, 50);
                                if (newFileNew50 == null){
                                    ToastUtil.toastLongMessage(mContext.getResources().getString(R.string.error_file));
                                    continue;
                                }else {
                                    System.out.println("second one file size >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> " + newFileNew50.length());
                                    if ((newFileNew50.length() / 1024) > 100) {
                                        File newFileNew30 = BitmapComp.getInstance().compress(file, mContext, 30);
                                        if (newFileNew30 == null){
                                            ToastUtil.toastLongMessage(mContext.getResources().getString(R.string.error_file));
                                            continue;
                                        }else {
                                            newFile = newFileNew30;
                                            System.out.println("three one file size >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> " + newFile.length());
                                        }
                                    } else {
                                        newFile = newFileNew50;
                                    }
                                }
                            }
                            photoFilePath.add(newFile.getPath());
                        }
                    }else {
                        ToastUtil.toastLongMessage(mContext.getResources().getString(R.string.error_file));
                    }
                }
                if (photoFilePath.size() > 0) {
                    for (int i = 0; i < photoFilePath.size(); i++) {
                        String imagePath = photoFilePath.get(i);
                        UploadFileBean uploadFileBean = new UploadFileBean();
                        uploadFileBean.setPath(imagePath);
                        uploadFileBean.setProgress(0);
                        uploadFileBean.setUpload(true);
                        // Appended at the end, unlike the front inserts of the photo selector
                        // branch.
                        uploadFileBeans.add(uploadFileBean);
                        updateAvatarSingle(uploadFileBean);
                    }
                    imageAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Sends the card save as a form: the bio as "desc", nowDomainText as "domain", and one
     * "files[]" field per image URL in list order. The reply goes to case 6 and a network failure
     * to case 1.
     */
    private void updateAboutInfo(String desc, List<String> files) {

        // The JSON form of the list is only printed, and the request carries the repeated form
        // fields instead.
        String jsonString = new Gson().toJson(files);
        System.out.println("jsonString：" + jsonString);
        String tokenString = UserInfo.getInstance().getToken();
        String contentLanguage = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + contentLanguage);

        String domain_name = nowDomainText;

        OkHttpClient client = new OkHttpClient();
        FormBody.Builder requestBody = new FormBody.Builder();
        requestBody.add("desc", desc);
        requestBody.add("domain", domain_name);
        for (int i = 0; i < files.size(); i++) {
            requestBody.add("files[]", files.get(i));
        }
        FormBody formBody = requestBody.build();
        final Request request = new Request.Builder()
                .url(HttpRequest.postAboutInfo())
                .addHeader("Authorization", tokenString)
                .addHeader("Accept-Language", contentLanguage)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = 6;
                String responseStr = response.body().string();
                Bundle data = new Bundle();
                data.putString("response", responseStr);
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Uploads the avatar as a multipart field named "avatar" with type image/png. The reply goes
     * to case 3.
     */
    private void updateAvatar(File file) {
        String token = UserInfo.getInstance().getToken();

        OkHttpClient client = new OkHttpClient();

        final MediaType png = MediaType.parse("image/png");
        RequestBody fileBody = RequestBody.create(png, file);
        System.out.println("file name:>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + file.getName() + " sizie:" + file.length());
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("avatar", file.getName(), fileBody).build();

        Request request = new Request.Builder()
                .url(HttpRequest.userAvatarUpdate())
                .post(requestBody)
                .addHeader("Authorization", token)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = 3;
                String responseStr = response.body().string();
                Bundle data = new Bundle();
                data.putString("response", responseStr);
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * This is a single batch upload under "imgs[]". Its reply is message 5 without a bean.
     */
    private void updateAvatar(List<String> filePaths) {
        String token = UserInfo.getInstance().getToken();

        OkHttpClient.Builder builder=new OkHttpClient.Builder();
        builder.readTimeout(300, TimeUnit.SECONDS);
        builder.connectTimeout(60,TimeUnit.SECONDS);
        builder.writeTimeout(300, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);

        for (int i = 0; i < filePaths.size(); i++) {
            File file = new File(filePaths.get(i));
            final MediaType png = MediaType.parse("image/png");
            RequestBody fileBody = RequestBody.create(png, file);
            multipartBuilder.addFormDataPart("imgs[]", file.getName(), fileBody);
        }

        MultipartBody multipartBody = multipartBuilder.build();

        final Request request = new Request.Builder()
                .url(HttpRequest.uploadFile())
                .post(multipartBody)
                .addHeader("Authorization", token).build();

        System.out.println("request:" + request.body().toString());

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = 5;
                String responseStr = response.body().string();
                Bundle data = new Bundle();
                data.putString("response", responseStr);
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        });


    }

    /**
     * Uploads one grid photo as a multipart field named "imgs", wrapped in ExMultipartBody so that
     * write progress is reported. The reply goes to case 5 together with the entry it belongs to.
     */
    private void updateAvatarSingle(UploadFileBean bean) {
        String token = UserInfo.getInstance().getToken();

        OkHttpClient.Builder builder=new OkHttpClient.Builder();
        builder.readTimeout(300, TimeUnit.SECONDS);
        builder.connectTimeout(60,TimeUnit.SECONDS);
        builder.writeTimeout(300, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);

        final File file = new File(bean.getPath());
        final MediaType png = MediaType.parse("image/png");
        RequestBody fileBody = RequestBody.create(png, file);
        multipartBuilder.addFormDataPart("imgs", file.getName(), fileBody);
        MultipartBody multipartBody = multipartBuilder.build();
        // The listener runs on the upload thread. It stores the percent on the entry and posts
        // 1002 so the grid is redrawn on the main thread.
        ExMultipartBody exMultipartBody = new ExMultipartBody(multipartBody
                , new UploadProgressListener() {
            @Override
            public void onProgress(long progress, long maxLength) {
                Message message = Message.obtain();
                message.what = 1002;
                // Whole percent, worked out in long before the cast. For example 512 of 2048 bytes
                // gives 51200 / 2048 = 25.
                int pro = (int) (progress * 100 / maxLength);
                Bundle bundle = new Bundle();
                bundle.putInt("pro", pro);
                message.setData(bundle);
                bean.setProgress(pro);
                mHandler.sendMessage(message);
            }
        });

        final Request request = new Request.Builder()
                .url(HttpRequest.uploadFile())
                .post(exMultipartBody)
                .addHeader("Authorization", token).build();

        System.out.println("request:" + request.body().toString());

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = 5;
                String responseStr = response.body().string();
                Bundle data = new Bundle();
                // The entry travels with the reply so that case 5 can set its URL and clear its
                // uploading flag.
                data.putSerializable("bean", bean);
                data.putString("response", responseStr);
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        });
    }

    private void updateProfileAvatarHttp() {
    }

    /**
     * Sends the new nickname as a form field to the user info endpoint. The reply goes to case 8.
     */
    private void updateUserNickname(String nickname) {
        String token = UserInfo.getInstance().getToken();
        String contentLanguage = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + contentLanguage);

        OkHttpClient client = new OkHttpClient();
        FormBody.Builder requestBody = new FormBody.Builder();
        requestBody.add("nickname", nickname);
        FormBody formBody = requestBody.build();
        final Request request = new Request.Builder()
                .url(HttpRequest.userInfoUpdate())
                .post(formBody)
                .addHeader("Authorization", token)
                .addHeader("Accept-Language", contentLanguage)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = 8;
                String responseStr = response.body().string();
                Bundle data = new Bundle();
                data.putString("response", responseStr);
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        });
    }

    private void checkDomain(String domain_name) {
        waitDialog.show();
        // Set before the request, so case 10, the reopened dialog after a rejection and later
        // saves all use this domain, even if the check fails.
        nowDomainText = domain_name;
        String token = UserInfo.getInstance().getToken();
        String contentLanguage = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + contentLanguage);

        OkHttpClient.Builder builder=new OkHttpClient.Builder();
        builder.readTimeout(300, TimeUnit.SECONDS);
        builder.connectTimeout(60,TimeUnit.SECONDS);
        builder.writeTimeout(300, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();

        // GET request with the domain passed to aboutDomain.
        Request request = new Request.Builder()
                .url(HttpRequest.aboutDomain(domain_name))
                .addHeader("Authorization", token)
                .addHeader("Accept-Language", contentLanguage)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = 10;
                String responseStr = response.body().string();
                Bundle data = new Bundle();
                data.putString("response", responseStr);
                // The HTTP status travels with the body, because case 10 branches on 200, 400 and
                // 401.
                data.putInt("HTTP_CODE", response.code());
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Loads the user's card. It is called from initView, and again after a re-login with
     * REQUEST_BUSSCARD_RELOGIN. The reply goes to case 4.
     */
    private void getAboutInfo() {
        String token = UserInfo.getInstance().getToken();
        String contentLanguage = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + contentLanguage);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(300, TimeUnit.SECONDS);
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(300, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();


        Request request = new Request.Builder()
                .url(HttpRequest.getAboutInfo())
                .addHeader("Authorization", token)
                .addHeader("Accept-Language", contentLanguage)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = 4;
                String responseStr = response.body().string();
                Bundle data = new Bundle();
                data.putString("response", responseStr);
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Shows a loaded card: bio, photos and domain. It also sets the button state and marks the
     * load as finished.
     */
    private void showHaveData(BusinessCardBean businessCardBean) {
        // The card must be stored before setText, because setText fires the text watcher. With
        // isLoadFinish still false on the first load, the watcher sees a non-null card and picks
        // state 0.
        this.businessCardBean = businessCardBean;
        edit_content_et.setText(businessCardBean.getDesc());
        // oldDesc is set after the text, so later edits are compared against the loaded bio.
        oldDesc = businessCardBean.getDesc();
        uploadFileBeans.clear();
        displayButSwitch(0);
        // Each server file becomes an entry whose net URL and path are both the file's URL, so it
        // counts as already uploaded.
        if (businessCardBean.getFiles().size() > 0) {
            for (int i = 0; i < businessCardBean.getFiles().size(); i++) {
                UploadFileBean uploadFileBean = new UploadFileBean();
                uploadFileBean.setNetUrl(businessCardBean.getFiles().get(i).getSrc());
                uploadFileBean.setPath(businessCardBean.getFiles().get(i).getSrc());
                uploadFileBeans.add(uploadFileBean);
                oldUploadFileBeans.add(uploadFileBean);
            }
        }
        // A new adapter is built on each load. It receives the activity as well as the list.
        imageAdapter = new ImageAdapter(mContext, uploadFileBeans, this);
        gridview_ima.setAdapter(imageAdapter);
        gridview_ima.setOnItemClickListener(ProfileCardActivity.this);
        // A card without a domain (empty or "null") shows the save button, so the user is led to
        // pick a domain and save.
        if (businessCardBean.getDomain() != null && !businessCardBean.getDomain().equals("") && !businessCardBean.getDomain().equals("null")) {
            nowDomainText = businessCardBean.getDomain();
            isAlreadyHaveDomain = true;
            domain_edit_name.setText(nowDomainText);
        } else {
            isAlreadyHaveDomain = false;
            displayButSwitch(1);
        }
        isLoadFinish = true;
    }

    /**
     * Empty card with the placeholder entries. The buttons stay hidden until an edit happens, and
     * typing can now switch save on because the load counts as finished.
     */
    private void showNoHaveData(List<UploadFileBean> uploadFileBeans) {
        oldDesc = "";
        imageAdapter = new ImageAdapter(mContext, uploadFileBeans, this);
        gridview_ima.setAdapter(imageAdapter);
        gridview_ima.setOnItemClickListener(ProfileCardActivity.this);
        displayButSwitch(2);
        isLoadFinish = true;
        isAlreadyHaveDomain = false;
    }

    /**
     * Used for state "3": clears the list and shows an empty grid with the buttons hidden.
     */
    private void showNoHaveData(){
        oldDesc = "";
        uploadFileBeans.clear();
        imageAdapter = new ImageAdapter(mContext, uploadFileBeans, this);
        gridview_ima.setAdapter(imageAdapter);
        gridview_ima.setOnItemClickListener(ProfileCardActivity.this);
        displayButSwitch(2);
        isLoadFinish = true;
    }

    /**
     * 重新登录回调
     *
     * @param result
     */
    @Override
    public void loginCallBack(boolean result, int requestCode) {
        // After a successful re-login the failed call is repeated, picked by request code. A
        // failed re-login with code -1 logs the user out.
        if (result) {
            if (requestCode == REQUEST_RELOGIN) {
                if (uploadFile != null) {
                    updateAvatar(uploadFile);
                }
            } else if (requestCode == REQUEST_BUSSCARD_RELOGIN) {
                getAboutInfo();
            } else if (requestCode == REQUEST_UPDATE_AVATARS_RELOGIN) {
                // Only entries whose upload has not finished are sent again.
                for (UploadFileBean bean : uploadFileBeans) {
                    if (bean.isUpload()) {
                        updateAvatarSingle(bean);
                    }
                }
            } else if (requestCode == REQUEST_SUBMIT_ABOUT_INFO_RELOGIN) {
                // The save is validated again, because the page may have changed while the
                // re-login was running.
                String intro = edit_content_et.getText().toString();
                if (checkNull(intro))
                    updateAboutInfo(intro, getUploadUrlList(uploadFileBeans));
            } else if (requestCode == REQUEST_UPDATA_NICKNAME) {
                updateUserNickname(user_nickname.getText().toString());
            } else if (requestCode == REQUEST_CHECK_DOMAIN) {
                checkDomain(nowDomainText);
            }
        } else {
            if (requestCode == -1) {
                Logout.logout(mContext);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Below six entries, the code treats grid position 0 as the add cell and maps the other
        // positions to position - 1. At six or more, positions map straight to the list.
        if (uploadFileBeans.size() < 6) {

            if (position == 0) {
                PhotoSelectorActivity.SELECT_MODEL = PhotoSelectorActivity.MORE_PHOTO;
                // Caps the pick so the grid does not go past six. With 4 entries, up to 2 more can
                // be chosen.
                PhotoSelectorActivity.SELECT_MAX = 6 - uploadFileBeans.size();
                CommonUtils.launchActivityForResult(ProfileCardActivity.this, PhotoSelectorActivity.class, REQUEST_MORE_PHOTO);
            } else {
                Intent intent = new Intent(mContext, ImagePage.class);
                intent.putExtra("index", position - 1);
                // The whole list is passed to the image viewer along with the start index.
                intent.putExtra("imgList", (Serializable) uploadFileBeans);
                mContext.startActivity(intent);
            }

        } else {
            Intent intent = new Intent(mContext, ImagePage.class);
            intent.putExtra("index", position);
            intent.putExtra("imgList", (Serializable) uploadFileBeans);
            mContext.startActivity(intent);
        }
    }

    /**
     * Confirmation shown after the card link has been copied.
     */
    public void showDialog() {
        final TUIKitDialog dialog = new TUIKitDialog(mContext);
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

    /**
     * Removes the grid entry at a position, using the same mapping as onItemClick. Below six
     * entries, position 0 is ignored and other positions remove position - 1.
     */
    public void deleteAdapterImage(int position) {
        if (uploadFileBeans.size() < 6) {
            if (position != 0) {
                uploadFileBeans.remove(position - 1);
                imageAdapter.notifyDataSetChanged();
                // The save button shows when the list no longer matches the loaded entries.
                // Example: 6 loaded entries minus one leaves 5 against 6, so the sizes differ and
                // save appears.
                if (!oldUploadFileBeans.containsAll(uploadFileBeans) || oldUploadFileBeans.size() != uploadFileBeans.size()) {
                    displayButSwitch(1);
                }
            }
        } else {
            uploadFileBeans.remove(position);
            imageAdapter.notifyDataSetChanged();
            if (!oldUploadFileBeans.containsAll(uploadFileBeans) || oldUploadFileBeans.size() != uploadFileBeans.size()) {
                displayButSwitch(1);
            }
        }
    }

    /**
     * Button states: 0 shows copy and preview (saved). 1 shows save and preview (unsaved changes).
     * 2 hides all three (no card yet). Other values change nothing.
     */
    private void displayButSwitch(int action) {
        if (action == 0) {
            save_but.setVisibility(View.GONE);
            copy_link_but.setVisibility(View.VISIBLE);
            preview_but.setVisibility(View.VISIBLE);
        } else if (action == 1) {
            save_but.setVisibility(View.VISIBLE);
            copy_link_but.setVisibility(View.GONE);
            preview_but.setVisibility(View.VISIBLE);
        } else if (action == 2) {
            save_but.setVisibility(View.GONE);
            copy_link_but.setVisibility(View.GONE);
            preview_but.setVisibility(View.GONE);
        }
    }

    public void upLoadImageSingleProgress(String filePath, int progress, ProgressBar circleView, TextView tipsTextView) {
        circleView.setVisibility(View.VISIBLE);
        tipsTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Called by the guide's component to close the overlay.
     */
    @Override
    public void GuidCallBack() {
        if (guide != null) {
            guide.dismiss();
        }
    }
}
