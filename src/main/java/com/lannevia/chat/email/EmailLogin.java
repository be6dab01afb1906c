/*
 * Email sign-in screen: it checks the typed email and password, posts them to the server, and on
 * success signs the user in to TUIKit and opens MainActivity. A click goes through checkNull and
 * then userLogin. userLogin sends an OkHttp request whose callback runs off the main thread and
 * posts the reply to mHandler. For a success reply, mHandler fills the UserInfo singleton and then
 * calls chatLogin. The email and pwd fields hold the last values so they can be sent again after
 * ReLogin or after a tourist account is created. When a token is already stored, userLogin binds
 * the email to that account instead of doing a plain login, and the same reply handling follows.
 */
package com.lannevia.chat.email;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannevia.chat.R;
import com.lannevia.chat.login.LoginForDevActivity;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.logout.Logout;
import com.lannevia.chat.main.MainActivity;
import com.lannevia.chat.utils.HttpRequest;
import com.lannevia.chat.utils.SetLanguage;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.lannevia.chat.view.MyDialogProgressDialog;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.relogin.ReLogin;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.tencent.qcloud.tim.uikit.utils.UserInfoUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 邮箱登录
 */
public class EmailLogin extends AppCompatActivity implements View.OnClickListener, ReLogin.ReLoginCallBack {

    /**
     * Passed as the request code to ReLogin.reLogin when the login reply carries state 4001; the
     * outcome comes back through loginCallBack.
     */
    private static final int REQUEST_RELOGIN = 100;

    public LinearLayout page_title_left_group;

    private Context mContext;

    public EditText login_phone;

    public EditText login_password;

    public Button email_login_btn;

    private MyDialogProgressDialog waitDialog;

    /**
     * Last submitted email; loginCallBack reuses it to retry after a successful ReLogin.
     */
    private String email;
    /**
     * Last submitted password, reused together with email for retries.
     */
    private String pwd;
    private String fromId;
    /**
     * Set by userLogin to record which endpoint was chosen: true for the bind request sent with a
     * token, false for a plain login.
     */
    private boolean bindLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emial_login);
        mContext = this;
        // getStringExtra returns null when the launching intent carries no fromId extra.
        fromId = getIntent().getStringExtra("fromId");
        initView();
    }

    private void initView() {
        // The dialog is created here, before the click listeners are set, because the login
        // button's handler shows it right away.
        waitDialog = new MyDialogProgressDialog(mContext, R.style.CommProgressDialog);
        login_phone = findViewById(R.id.login_phone);
        login_password = findViewById(R.id.login_password);

        page_title_left_group = findViewById(R.id.page_title_left_group);
        page_title_left_group.setOnClickListener(this);

        email_login_btn = findViewById(R.id.email_login_btn);
        email_login_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back group closes the screen; the login button reads both fields and submits them.
        switch (v.getId()) {
            case R.id.page_title_left_group:  //返回
                finish();
                break;
            case R.id.email_login_btn: //登录
                // Saved into fields, not locals, so loginCallBack can send the same values again
                // later.
                email = login_phone.getText().toString();
                pwd = login_password.getText().toString();

                // The dialog is shown only when validation passes; mHandler or chatLogin dismisses
                // it later.
                if (checkNull(email, pwd)) {
                    waitDialog.show();
                    userLogin(email, pwd);
                }
                break;
        }
    }

    /**
     * 邮箱，密码验证
     *
     * @param email
     * @param pwd
     */
    private boolean checkNull(String email, String pwd) {
        // Only requires an '@' anywhere: "a@" passes, while "" and "abc" fail with the email_non
        // toast.
        if (email.length() <= 0 || !email.contains("@")) {
            Toast.makeText(mContext, mContext.getString(R.string.email_non), Toast.LENGTH_LONG).show();
            return false;
        }

        // Passwords need at least six characters: "12345" is rejected with pwd_error and "123456"
        // is accepted. Only the first failing check shows a toast, because each one returns at
        // once.
        if (pwd.length() < 6) {
            Toast.makeText(mContext, mContext.getString(R.string.pwd_error), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * 邮箱登录
     */
    private void userLogin(String email, String pwd) {
        // A stored token decides the branch: an empty or null token means a fresh login, and any
        // other value means the email is bound to the signed-in account.
        String token = UserInfo.getInstance().getToken();
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + language);
        // Fresh login: the form fields mail and pwd are posted with no Authorization header.
        if (TextUtils.isEmpty(token)) {
            bindLogin = false;
            OkHttpClient okHttpClient = new OkHttpClient();
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("mail", email);
            builder.add("pwd", pwd);
            FormBody body = builder.build();
            // The Accept-Language header carries the saved system language code, so server
            // messages shown later come back in that language.
            Request request = new Request.Builder().url(HttpRequest.loginEmail())
                    .addHeader("Accept-Language", language)
                    .post(body)
                    .build();
            // OkHttp runs these callbacks on a background thread, so the results are posted to
            // mHandler and all dialog, toast and UserInfo work happens on the main thread.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network-level failures, such as no connection or a timeout, become message
                    // 1, which shows "Request fail" and dismisses the dialog.
                    mHandler.sendEmptyMessage(1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message msg = new Message();
                    msg.what = 3;
                    // The body is read here, on OkHttp's thread, and sent as text under the key
                    // "response" with what 3. Any HTTP status is forwarded, so the JSON state
                    // field alone decides the outcome in mHandler.
                    String resStr = response.body().string();
                    Bundle bundle = new Bundle();
                    bundle.putString("response", resStr);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            });
        } else {
            // Bind path: the stored token goes as the Authorization header. Its reply is handled
            // by the same what 3 case, so a successful bind completes a sign-in just like a login.
            bindLogin = true;
            OkHttpClient okHttpClient = new OkHttpClient();
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("mail", email);
            builder.add("pwd", pwd);
            FormBody body = builder.build();
            Request request = new Request.Builder().url(HttpRequest.bindEmail())
                    .addHeader("Authorization", token)
                    .addHeader("Accept-Language", language)
                    .post(body)
                    .build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mHandler.sendEmptyMessage(1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message msg = new Message();
                    msg.what = 3;
                    String resStr = response.body().string();
                    Bundle bundle = new Bundle();
                    bundle.putString("response", resStr);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * 执行登录动作
     *
     */
    private void chatLogin() {
        // Reads the user id and signature that mHandler stored just before, so it must run only
        // after UserInfo has been filled from a state 0 reply.
        TUIKit.login(UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserSig(), new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                // Dismisses the dialog before leaving. It then opens MainActivity, finishes
                // LoginForDevActivity through its static context when one is set, and finishes
                // this screen so back does not return to the login form.
                if (waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                UserInfo.getInstance().setAutoLogin(true);
                Intent intent = new Intent(EmailLogin.this, MainActivity.class);
                startActivity(intent);
                if (LoginForDevActivity.mContext != null) {
                    ((Activity) LoginForDevActivity.mContext).finish();
                }
                finish();
            }

            @Override
            public void onError(String module, final int code, final String desc) {
                // The toast is posted to the UI thread, and the dialog is dismissed so the user
                // can try again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("errInfo : " + desc);
                        ToastUtil.toastLongMessage("登录失败, errCode = " + code + ", errInfo = " + desc);
                    }
                });
                if (waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void loginCallBack(boolean isSuccess, int response) {
        // After a successful ReLogin the saved email and pwd are sent again. A failure with
        // response -1 logs the user out, and any other failure does nothing here.
        if (isSuccess) {
            waitDialog.show();
            userLogin(email, pwd);
        } else {
            if (response == -1) {
                Logout.logout(mContext);
            }
        }
    }

    /**
     * Created when the activity is built on the main thread, so this Handler runs on the main
     * looper. Message codes are 1 for a network failure, 3 for a login or bind reply, and 5 for a
     * tourist account reply.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: //请求失败
                    Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    break;
                case 3: //登录返回
                    // The dialog is dismissed before parsing. State 0 therefore runs chatLogin
                    // without it, while state 2001 shows it again for the tourist request.
                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String resp = bundle.getString("response");
                        if (resp != null && !"".equals(resp)) {
                            try {
                                JSONObject jsonObject = new JSONObject(resp);

                                // toString makes a numeric 0 and a string "0" both compare as "0".
                                String state = jsonObject.get("state").toString();
                                // States 0, 4001 and 2001 are handled. Any other state shows the
                                // server's msg.
                                if (state.equals("0")) {
                                    // Each nested object is parsed from its text form. A missing
                                    // key such as data, token or user_info throws, and the catch
                                    // below shows "Json error".
                                    JSONObject data = new JSONObject(jsonObject.get("data").toString());
                                    String refresh_token = data.getString("refresh_token");
                                    JSONObject token = new JSONObject(data.get("token").toString());
                                    String tokenStr = token.getString("token");
                                    String expiration = token.getString("expiration");
                                    JSONObject user_info = new JSONObject(data.get("user_info").toString());
                                    String user_id = user_info.getString("user_id");
                                    String usersig = user_info.getString("usersig");
                                    // Compared as text, so only "true" saves true; any other value
                                    // saves false.
                                    String has_about = user_info.getString("has_about");
                                    if (has_about.equals("true")) {
                                        ShareprefencesUtils.getInstance().saveSystemIsHasAbout(true);
                                    } else {
                                        ShareprefencesUtils.getInstance().saveSystemIsHasAbout(false);
                                    }
                                    UserInfo userInfo = UserInfo.getInstance();
                                    userInfo.setAutoLogin(true);
                                    // Both name and phone are set to the typed email, because this
                                    // screen has no separate name or phone.
                                    userInfo.setName(login_phone.getText().toString());
                                    userInfo.setPhone(login_phone.getText().toString());
                                    userInfo.setToken(tokenStr);
                                    userInfo.setUserId(user_id);
                                    userInfo.setUserSig(usersig);
                                    userInfo.setRefreshToken(refresh_token);
                                    userInfo.setExpiration(expiration);
                                    // The token is also copied into the static
                                    // UserInfoUtils.token.
                                    UserInfoUtils.token = tokenStr;

                                    // The language is applied before chatLogin, so it is in place
                                    // when MainActivity opens.
                                    new SetLanguage().setLanguage(mContext);

                                    // Marks the session as a real account. The tourist path below
                                    // saves true instead.
                                    ShareprefencesUtils.getInstance().saveSystemIsTourist(false);

                                    chatLogin();
                                } else if (state.equals("4001")) {//token过期
                                    // State 4001 starts ReLogin, and loginCallBack decides whether
                                    // to retry.
                                    ReLogin.reLogin(mContext, EmailLogin.this, REQUEST_RELOGIN);
                                } else if (state.equals("2001")) {
                                    // State 2001 with no stored token requests a tourist account
                                    // first. When its reply is handled as message 5, a token
                                    // exists and the login is sent again by the bind path. When a
                                    // token is already stored, nothing happens and the dialog
                                    // stays dismissed.
                                    if (TextUtils.isEmpty(UserInfo.getInstance().getToken())) {
                                        waitDialog.show();
                                        requestTourist();
                                    }
                                } else {
                                    // For any other state the server's msg is shown. A reply
                                    // without msg throws and ends in "Json error".
                                    String loginmsg = jsonObject.get("msg").toString();
                                    Toast.makeText(mContext, loginmsg, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                // Catches JSON errors from every branch above and closes the
                                // dialog so the form can be used again.
                                e.printStackTrace();
                                Toast.makeText(mContext, "Json error", Toast.LENGTH_LONG).show();
                                if (waitDialog.isShowing()) {
                                    waitDialog.dismiss();
                                }
                            }
                        } else {
                            // A null or empty body counts as a failed request.
                            Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                            if (waitDialog.isShowing()) {
                                waitDialog.dismiss();
                            }
                        }
                    } else {
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                        if (waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                    }
                    break;
                // Unlike case 3, the dialog is not dismissed first, so it stays shown during the
                // chained login that follows.
                case 5: //游客登录返回
                    Bundle bundle5 = msg.getData();
                    if (bundle5 != null) {
                        String resp = bundle5.getString("response");
                        if (resp != null && !"".equals(resp)) {
                            try {
                                JSONObject jsonObject = new JSONObject(resp);
                                String state = jsonObject.get("state").toString();
                                // Like case 3, the nested data, token and user_info objects are
                                // parsed from text, and a missing key ends in the catch below.
                                if (state.equals("0")) {
                                    JSONObject data5 = new JSONObject(jsonObject.get("data").toString());
                                    String refresh_token = data5.getString("refresh_token");
                                    JSONObject token = new JSONObject(data5.get("token").toString());
                                    String tokenStr = token.getString("token");
                                    String expiration = token.getString("expiration");
                                    JSONObject user_info = new JSONObject(data5.get("user_info").toString());
                                    String user_id = user_info.getString("user_id");
                                    String usersig = user_info.getString("usersig");
                                    UserInfo userInfo = UserInfo.getInstance();
                                    userInfo.setAutoLogin(true);
                                    // A tourist has no email to show, so the server's user_id is
                                    // used as both name and phone.
                                    userInfo.setName(user_id);
                                    userInfo.setPhone(user_id);
                                    userInfo.setToken(tokenStr);
                                    userInfo.setUserId(user_id);
                                    userInfo.setUserSig(usersig);
                                    userInfo.setRefreshToken(refresh_token);
                                    userInfo.setExpiration(expiration);
                                    UserInfoUtils.token = tokenStr;

                                    new SetLanguage().setLanguage(mContext);

                                    // Marks the session as a tourist until a later state 0 login
                                    // reply saves false.
                                    ShareprefencesUtils.getInstance().saveSystemIsTourist(true);

                                    // The current field contents are read again, so edits made
                                    // since the click are what get submitted.
                                    email = login_phone.getText().toString();
                                    pwd = login_password.getText().toString();

                                    // The token was just stored, so userLogin now takes the bind
                                    // path and sends it as Authorization. The reply returns as
                                    // message 3.
                                    if (checkNull(email, pwd)) {
                                        userLogin(email, pwd);
                                    }
                                } else {
                                    // A nonzero tourist state shows the server's msg and ends the
                                    // attempt by dismissing the dialog.
                                    String msg5 = jsonObject.get("msg").toString();
                                    Toast.makeText(mContext, msg5, Toast.LENGTH_LONG).show();
                                    if (waitDialog.isShowing()) {
                                        waitDialog.dismiss();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "Json error", Toast.LENGTH_LONG).show();
                                if (waitDialog.isShowing()) {
                                    waitDialog.dismiss();
                                }
                            }
                        } else {
                            Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                            if (waitDialog.isShowing()) {
                                waitDialog.dismiss();
                            }
                        }
                    } else {
                        // A missing bundle is treated as a failed request, as in case 3.
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                        if (waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Asks the server for a tourist account. It needs no credentials, only the language header,
     * and its reply arrives in mHandler as message 5.
     */
    private void requestTourist() {
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + language);
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        // An empty form is built so the request is still sent as a POST with a body.
        FormBody body = builder.build();
        Request request = new Request.Builder().url(HttpRequest.anthLoginTourist())
                .addHeader("Accept-Language", language)
                .post(body)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure here is reported as message 1, the same as a failed login.
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = 5;
                // The raw body is forwarded, and case 5 checks the state and parses it on the main
                // thread.
                String resStr = response.body().string();
                Bundle bundle = new Bundle();
                bundle.putString("response", resStr);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

}
