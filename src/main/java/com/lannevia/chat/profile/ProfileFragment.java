/*
 * Settings/profile screen for the chat app. onCreateView inflates the layout, keeps the host
 * activity in mContext and calls initView, which wires every row to onClick, restores the saved
 * "display" switches and asks the IM SDK for the user's friend-add policy. The translate-language
 * label comes from one of two places: when the stored "language charge" flag is set,
 * translateLanguage sends an HTTP request whose result reaches mHandler on the main thread;
 * otherwise the stored name is shown. saveLocalLanguage clears that flag. Logout, session expiry
 * and tourist re-login all act through shared preference state and the host activity.
 */
package com.lannevia.chat.profile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lannevia.chat.BaseActivity;
import com.lannevia.chat.DemoApplication;
import com.lannevia.chat.R;
import com.lannevia.chat.aboutus.AboutUs;
import com.lannevia.chat.addressbook.AddressBook;
import com.lannevia.chat.feedback.FeedBack;
import com.lannevia.chat.help.HelpActivity;
import com.lannevia.chat.language.LanguageActivity;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.logout.Logout;
import com.lannevia.chat.main.MainActivity;
import com.lannevia.chat.relogin.TouristLogin;
import com.lannevia.chat.scannew.CaptureActivity;
import com.lannevia.chat.utils.HttpRequest;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.BaseFragment;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.LineControllerView;
import com.tencent.qcloud.tim.uikit.component.dialog.TUIKitDialog;
import com.tencent.qcloud.tim.uikit.relogin.ReLogin;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Serves as the click listener for every row (onClick dispatches on view id) and as the ReLogin
 * callback target used when the server reports state 4001.
 */
public class ProfileFragment extends BaseFragment implements ReLogin.ReLoginCallBack, View.OnClickListener {
    /**
     * Host activity, set once in onCreateView before initView runs; it is cast to Activity for
     * finish() and startActivityForResult, so it must be an Activity.
     */
    private Context mContext;
    private ProfileLayout mProfileLayout;
    private View mBaseView;

    /**
     * Friend-add policy index written by setAddType: 0 for allow-any, 1 for deny-any, 2 for
     * need-confirm, left unchanged for any other allow type.
     */
    private int mJoinTypeIndex;
    /**
     * Request code used by both language rows when they start LanguageActivity; onActivityResult
     * only reacts to this code with RESULT_OK.
     */
    public static final int LANGUAGE_REQUEST_CODE = 100;
    private TextView display_language_content;
    private Switch btnSwitch;
    private RelativeLayout display_language_layout, open_display_layout, address_book_layout, scan_it_layout, help_layout, feedback_layout, about_us_layout;

    private LineControllerView modify_user_translate_language, modify_user_about_us, scan_it, address_book;
    private LineControllerView modify_user_feedback, modify_user_help, modify_user_add_setting, modify_user_display;
    /**
     * Tag passed to ReLogin.reLogin so loginCallBack can tell which request caused the re-login.
     */
    private static final int TRANSLATE_LANGUAGE = 101;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mBaseView = inflater.inflate(R.layout.profile_fragment, container, false);
        // Must be assigned before initView, since initView's listeners, translateLanguage and the
        // handler all use mContext.
        mContext = getActivity();
        initView();
        return mBaseView;
    }

    private void initView() {
        mProfileLayout = mBaseView.findViewById(R.id.profile_view);
        Button btn = mBaseView.findViewById(R.id.logout_app_but);
        // Tourist sessions have no account to leave, so the logout button is hidden for them.
        if (ShareprefencesUtils.getInstance().getSystemIsTourist()) {
            btn.setVisibility(View.GONE);
        } else {
            btn.setVisibility(View.VISIBLE);
        }

        display_language_layout = mBaseView.findViewById(R.id.display_language_layout);
        display_language_layout.setOnClickListener(this);
        display_language_content = mBaseView.findViewById(R.id.display_language_content);
        open_display_layout = mBaseView.findViewById(R.id.open_display_layout);
        open_display_layout.setOnClickListener(this);
        btnSwitch = mBaseView.findViewById(R.id.display_btnSwitch);
        // The listener is registered before setChecked below. If the stored value is true,
        // restoring it fires the listener and writes the same true value back; a stored false
        // causes no change and no write.
        btnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ShareprefencesUtils.getInstance().saveLocalDisplayText(isChecked);
            }
        });
        // Restores the switch from the same preference that the listener writes.
        btnSwitch.setChecked(ShareprefencesUtils.getInstance().getLocalDisplayText());
        address_book_layout = mBaseView.findViewById(R.id.address_book_layout);
        address_book_layout.setOnClickListener(this);
        scan_it_layout = mBaseView.findViewById(R.id.scan_it_layout);
        scan_it_layout.setOnClickListener(this);
        help_layout = mBaseView.findViewById(R.id.help_layout);
        help_layout.setOnClickListener(this);
        feedback_layout = mBaseView.findViewById(R.id.feedback_layout);
        feedback_layout.setOnClickListener(this);
        about_us_layout = mBaseView.findViewById(R.id.about_us_layout);
        about_us_layout.setOnClickListener(this);

        modify_user_translate_language = mBaseView.findViewById(R.id.modify_user_translate_language);
        modify_user_add_setting = mBaseView.findViewById(R.id.modify_user_add_setting);
        modify_user_help = mBaseView.findViewById(R.id.modify_user_help);
        modify_user_feedback = mBaseView.findViewById(R.id.modify_user_feedback);
        modify_user_about_us = mBaseView.findViewById(R.id.modify_user_about_us);
        modify_user_display = mBaseView.findViewById(R.id.modify_user_display);

        modify_user_translate_language.setCanNav(true);
        modify_user_translate_language.setCanIcon(true, R.drawable.setting_icon_language);

        modify_user_add_setting.setCanNav(true);

        modify_user_help.setCanNav(true);
        modify_user_help.setCanIcon(true, R.drawable.setting_icon_help);

        modify_user_feedback.setCanNav(true);
        modify_user_feedback.setCanIcon(true, R.drawable.setting_icon_feedback);

        modify_user_about_us.setCanNav(true);
        modify_user_about_us.setCanIcon(true, R.drawable.setting_icon_about);
        // This row carries a check control instead of a navigation arrow; its state is tied to the
        // same preference as btnSwitch.
        modify_user_display.setCanNav(false);
        modify_user_display.setCanIcon(true, R.drawable.setting_icon_display);


        address_book = mBaseView.findViewById(R.id.address_book);
        scan_it = mBaseView.findViewById(R.id.scan_it);
        address_book.setOnClickListener(this);
        scan_it.setOnClickListener(this);
        address_book.setCanIcon(true,R.drawable.address_book_icon);
        address_book.setCanNav(true);
        scan_it.setCanIcon(true,R.drawable.scan_it_icon);
        scan_it.setCanNav(true);

        modify_user_translate_language.setOnClickListener(this);
        modify_user_help.setOnClickListener(this);
        modify_user_about_us.setOnClickListener(this);
        modify_user_display.setOnClickListener(this);
        modify_user_feedback.setOnClickListener(this);

        // Here the order is reversed: the state is restored before the listener is attached, so
        // restoring does not write to preferences.
        modify_user_display.setChecked(ShareprefencesUtils.getInstance().getLocalDisplayText());
        modify_user_display.setCheckListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ShareprefencesUtils.getInstance().saveLocalDisplayText(isChecked);
            }
        });


        // Asynchronous; the add-setting row gets its text only when the IM SDK callback arrives.
        setAddType();

        // A set flag means the stored name is stale, so it is fetched again. saveLocalLanguage
        // clears the flag, so later resumes skip the request once a matching key has been saved.
        if (ShareprefencesUtils.getInstance().getLocalLanguageCharge()) {
            translateLanguage();
        } else {
            display_language_content.setText(ShareprefencesUtils.getInstance().getTranslateLanguageName());
        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A confirmation dialog at 75% of screen width; cancelling or tapping outside
                // closes it without logging out.
                TUIKitDialog dialog = new TUIKitDialog(mContext);
                dialog.builder()
                        .setCancelable(true)
                        .setCancelOutside(true)
                        .setTitle(mContext.getResources().getString(R.string.logout_title))
                        .setDialogWidth(0.75f)
                        .setPositiveButton(mContext.getResources().getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The IM logout runs first. The local logout below runs on both
                                // success and error, so a failed IM logout still ends the app
                                // session after a long toast with the error code.
                                TUIKit.logout(new IUIKitCallBack() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        logout();
                                    }

                                    @Override
                                    public void onError(String module, int errCode, String errMsg) {
                                        ToastUtil.toastLongMessage("logout fail: " + errCode + "=" + errMsg);
                                        logout();
                                    }

                                    // Clears the app's login state, shuts down TUIKit and finishes
                                    // the host activity. The null check covers a fragment whose
                                    // onCreateView never ran.
                                    private void logout() {
                                        BaseActivity.logout(DemoApplication.instance());
                                        TUIKit.unInit();
                                        if (mContext != null) {
                                            ((Activity) mContext).finish();
                                        }
                                    }
                                });
                            }
                        })
                        .setNegativeButton(mContext.getResources().getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .show();
            }
        });
    }


    /**
     * Repeats the initView check so the label refreshes when the user returns to this screen. On
     * first display both onCreateView and onResume run, so with the flag set two requests can be
     * sent.
     */
    @Override
    public void onResume() {
        super.onResume();
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>ProfileFragment onResume");
        if (ShareprefencesUtils.getInstance().getLocalLanguageCharge()) {
            translateLanguage();
        } else {
            display_language_content.setText(ShareprefencesUtils.getInstance().getTranslateLanguageName());
        }
    }

    /**
     * Fetches the language list for the system language and hands the raw body to mHandler as
     * message 3, or sends message 1 on network failure.
     */
    private void translateLanguage() {
        // Sends nothing while a re-login is in progress; the flag stays set, so a later onResume
        // tries again.
        if (ReLogin.isRelogin){
            return;
        }
        String systemLanguageCode = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        String token = UserInfo.getInstance().getToken();
        System.out.println("language : " + systemLanguageCode);
        // A new client is built for each call, with no shared connection pool or timeouts beyond
        // OkHttp's defaults.
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(HttpRequest.getTranslateLanguage())
                .addHeader("Accept-Language", systemLanguageCode)
                .addHeader("Authorization", token)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // OkHttp runs these callbacks on a background thread, so nothing here touches views.
        // Results go to mHandler, which runs on the main thread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Message 1 is ignored by the handler: the label keeps its old text and the charge
                // flag stays set, so the next onResume retries.
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read into a String here, on the OkHttp thread; the HTTP status
                // code is not examined, and the handler decides success from the JSON "state"
                // field.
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
     * Created with no Looper argument, the handler binds to the thread that constructs the
     * fragment, which is the main thread, so the view updates in handleMessage happen there.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        // Handles message 3 only; message 1 and any other value do nothing.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    break;
                case 3:
                    Bundle data = msg.getData();
                    if (data != null) {
                        String response = data.getString("response");
                        System.out.println("profile fragment  translateLanguage response:" + response);

                        // A null or empty body is reported with the same "Request fail" toast as a
                        // missing Bundle.
                        if (response != null && !"".equals(response)) {
                            try {
                                // Expected shape: {"state": "...", "data": ...}. Reading data with
                                // getString and parsing it again accepts data either as a nested
                                // object or as a string that holds JSON.
                                JSONObject mJsonObject = new JSONObject(response);
                                String state = mJsonObject.getString("state");
                                if (state.equals("0")) {
                                    JSONObject jsonObject = new JSONObject(mJsonObject.getString("data"));
                                    Iterator<String> it = jsonObject.keys();
                                    String systemLanguageCode = ShareprefencesUtils.getInstance().getSystemLanguageCode();
                                    while (it.hasNext()) {
                                        String key = it.next();
                                        // Takes the first key the iterator yields that starts with
                                        // the system code. For example, system code "en" matches a
                                        // key "en-US": "en-US" is saved as the translate code and
                                        // its value as the name. If no key matches, nothing is
                                        // saved and the flag stays set.
                                        if (key.startsWith(systemLanguageCode)){
                                            String value = jsonObject.getString(key);
                                            saveLocalLanguage(key, value);
                                            break;
                                        }
                                    }
                                } else if (state.equals("4001")) {
                                    // The re-login is tagged with TRANSLATE_LANGUAGE.
                                    // loginCallBack acts only on type -1, so a successful re-login
                                    // does not repeat this fetch.
                                    ReLogin.reLogin(mContext, ProfileFragment.this,TRANSLATE_LANGUAGE);
                                } else if (state.equals("1003")) {
                                    // State 1003 ends the session. A tourist gets a fresh tourist
                                    // login by device ID; a signed-in user is logged out, and both
                                    // this host activity and the activity held in
                                    // MainActivity.mContext are finished.
                                    if (ShareprefencesUtils.getInstance().getSystemIsTourist()) {
                                        loginTourist();
                                    } else {
                                        BaseActivity.logout(DemoApplication.instance());
                                        TUIKit.unInit();
                                        if (mContext != null) {
                                            ((Activity) mContext).finish();
                                        }
                                        if(MainActivity.mContext != null){
                                            ((Activity)MainActivity.mContext).finish();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any JSON failure, including a missing "state" or "data" key or a
                                // "data" value that is not valid JSON, ends up here and shows a
                                // toast; stored preferences are left unchanged.
                                e.printStackTrace();
                                Toast.makeText(mContext, "Json error", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    }
            }
        }

        ;
    };
    /**
     * Looks up the logged-in user's own profile in the IM SDK and shows the friend-add policy on
     * the add-setting row.
     */
    private void setAddType(){
        String loginUser = V2TIMManager.getInstance().getLoginUser();
        List<String> list = new ArrayList<>();
        list.add(loginUser);
        V2TIMManager.getInstance().getUsersInfo(list, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                // A null or empty result leaves the row text and mJoinTypeIndex as they were.
                if(v2TIMUserFullInfos==null||v2TIMUserFullInfos.size()==0){
                    return;
                }
                V2TIMUserFullInfo info = v2TIMUserFullInfos.get(0);
                // A provisional need-confirm label, replaced by each branch below; an unrecognised
                // allow type finishes with an empty label.
                modify_user_add_setting.setContent(getResources().getString(R.string.allow_type_need_confirm));
                if (info.getAllowType() == V2TIMFriendInfo.V2TIM_FRIEND_ALLOW_ANY) {
                    modify_user_add_setting.setContent(getResources().getString(R.string.allow_type_allow_any));
                    mJoinTypeIndex = 0;
                } else if (info.getAllowType() == V2TIMFriendInfo.V2TIM_FRIEND_DENY_ANY) {
                    modify_user_add_setting.setContent(getResources().getString(R.string.allow_type_deny_any));
                    mJoinTypeIndex = 1;
                } else if (info.getAllowType() == V2TIMFriendInfo.V2TIM_FRIEND_NEED_CONFIRM) {
                    modify_user_add_setting.setContent(getResources().getString(R.string.allow_type_need_confirm));
                    mJoinTypeIndex = 2;
                } else {
                    modify_user_add_setting.setContent("");
                }
            }

            @Override
            public void onError(int code, String desc) {
                // Failures only produce a toast; the row keeps whatever text it had.
                ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
            }
        });
    }
    /**
     * Persists the fetched code and name, then clears the charge flag so later onCreateView and
     * onResume calls show this stored name without a request.
     */
    private void saveLocalLanguage(String code, String name) {
        ShareprefencesUtils.getInstance().saveTranslateLanguageCode(code);
        ShareprefencesUtils.getInstance().saveTranslateLanguageName(name);
        ShareprefencesUtils.getInstance().saveLocalLanguageCharge(false);
        display_language_content.setText(ShareprefencesUtils.getInstance().getTranslateLanguageName());
    }

    @Override
    public void loginCallBack(boolean isSuccess, int type) {
        // isSuccess is not consulted; only the type decides whether the full Logout runs.
        if (type == -1){
            Logout.logout(mContext);
        }
    }

    /**
     * Requests a tourist login with the telephony device ID. Without READ_PHONE_STATE, or when the
     * ID is null or empty, it returns without doing anything.
     */
    private void loginTourist(){
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceID = "";
            if (tm != null) {
                deviceID = tm.getDeviceId();
            }
            if (!TextUtils.isEmpty(deviceID)) {
                TouristLogin.requestTourist(deviceID);
            }

        }
    }
    /**
     * Shows the "name" extra returned by LanguageActivity. Only the label changes here;
     * preferences are not written.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is dereferenced without a null check, so this branch relies on LanguageActivity
        // always returning an Intent with RESULT_OK.
        if (requestCode == LANGUAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String name = data.getStringExtra("name");
            display_language_content.setText(name);
        }
    }

    /**
     * Each outer layout and its inner LineControllerView are paired so that either one opens the
     * same screen; both language entries start LanguageActivity through the host activity so the
     * result comes back with LANGUAGE_REQUEST_CODE.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.display_language_layout:{
                Intent intent = new Intent(mContext, LanguageActivity.class);
                ((Activity) mContext).startActivityForResult(intent, LANGUAGE_REQUEST_CODE);
                break;
            }
            case R.id.address_book_layout:
            case R.id.address_book:
            {
                Intent intent = new Intent(mContext, AddressBook.class);
                // FLAG_ACTIVITY_NEW_TASK starts the address book as a new task rather than in the
                // current back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                break;
            }
            case R.id.scan_it:
            case R.id.scan_it_layout:{
                // Built with the application context and marked with From="addFriends", which
                // CaptureActivity can read to know it was opened for adding friends.
                Intent intent = new Intent(DemoApplication.instance(), CaptureActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("From", "addFriends");
                mContext.startActivity(intent);
                break;
            }
            case R.id.help_layout:
            case R.id.modify_user_help:{
                Intent intent = new Intent(mContext, HelpActivity.class);
                mContext.startActivity(intent);
                break;
            }
            case R.id.feedback_layout:
            case R.id.modify_user_feedback:{
                mContext.startActivity(new Intent(mContext, FeedBack.class));
                break;
            }
            case R.id.about_us_layout:
            case R.id.modify_user_about_us:{
                Intent intent = new Intent(mContext, AboutUs.class);
                mContext.startActivity(intent);
                break;
            }
            case R.id.modify_user_translate_language:{
                Intent intent = new Intent(mContext, LanguageActivity.class);
                ((Activity) mContext).startActivityForResult(intent, LANGUAGE_REQUEST_CODE);
                break;
            }
        }
    }
}
