/*
 * Shows an email and password form from the activity_email_single_register layout. On submit it
 * sends the same mail and pwd form to HttpRequest.loginEmail() that EmailLoginActivity sends, then
 * logs into the chat service. The click handler checks the input in checkNull, shows the wait
 * dialog and calls userLogin. OkHttp's callback hands the result to mHandler as message 1 or 3,
 * where the JSON reply is parsed on the main thread. A state of "0" fills the UserInfo singleton
 * and starts chatLogin, which on success always opens ChoiceFunctionActivity and closes this
 * screen.
 */
package com.lannevia.chat.email;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannevia.chat.R;
import com.lannevia.chat.function.ChoiceFunctionActivity;
import com.lannevia.chat.login.LoginForDevActivity;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.logout.Logout;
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

//使用邮箱注册
public class EmailRegisterActivity extends AppCompatActivity implements View.OnClickListener, ReLogin.ReLoginCallBack {
    private static final int REQUEST_RELOGIN = 100;
    private Context mContext;
    /**
     * Progress dialog shown from the submit click until the request or the chat login ends; each
     * outcome checks isShowing before dismissing it.
     */
    private MyDialogProgressDialog waitDialog;
    public EditText login_phone;
    public EditText login_password;
    public LinearLayout page_title_left_group;
    public Button email_login_btn;
    private ImageView clear_img;
    private ImageView hide_img;
    /**
     * True while the password is masked; each click on hide_img flips it along with the
     * transformation method and the icon.
     */
    private boolean isHide = true;
    private String fromId;
    /**
     * Filled from the fields on each submit so that loginCallBack can resend them; both stay null
     * before the first click.
     */
    private String email;
    private String pwd;
    /**
     * Delivers network outcomes on the main thread: what 1 is a failed call, and what 3 carries
     * the response body under the key "response".
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // On a network failure the wait dialog is closed and the failure is shown.
                case 1:
                    Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    if (waitDialog.isShowing())
                        waitDialog.dismiss();
                    break;
                // The dialog is closed before parsing, so the later dismiss checks in this case
                // find it already gone.
                case 3:
                    if (waitDialog.isShowing())
                        waitDialog.dismiss();
                    Bundle data = msg.getData();
                    if (data!=null){
                        String responseString = data.getString("response");
                        // A missing or empty body is handled the same way as a failed request.
                        if (responseString==null || "".equals(responseString)){
                            Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                            if (waitDialog.isShowing())
                                waitDialog.dismiss();
                        }else {
                            JSONObject jsonResponse = null;
                            try {
                                jsonResponse = new JSONObject(responseString);
                                // State is compared as text, so a numeric 0 and a string "0" both
                                // count as success. Every nested key read below must exist; a
                                // missing one throws into the catch, which shows "Json error".
                                if (jsonResponse.get("state").toString().equals("0")){
                                    JSONObject dataObject = new JSONObject(jsonResponse.get("data").toString());
                                    String refresh_token = dataObject.getString("refresh_token");
                                    JSONObject tokenObject = new JSONObject(dataObject.get("token").toString());
                                    String token = tokenObject.getString("token");
                                    String expiration = tokenObject.getString("expiration");
                                    JSONObject userInfoObject = new JSONObject(dataObject.get("user_info").toString());
                                    String uk_id = userInfoObject.getString("user_id");
                                    String userSig = userInfoObject.getString("usersig");
                                    String has_about = userInfoObject.getString("has_about");
                                    // Stores true only for the text "true" or a JSON boolean true,
                                    // which getString renders as "true".
                                    if (has_about.equals("true")){
                                        ShareprefencesUtils.getInstance().saveSystemIsHasAbout(true);
                                    }else {
                                        ShareprefencesUtils.getInstance().saveSystemIsHasAbout(false);
                                    }
                                    //保存登录的本地token 用作判断是否需要自动登录
                                    UserInfo userInfo = UserInfo.getInstance();
                                    userInfo.setAutoLogin(true);
                                    // The typed email goes into both the name and the phone of
                                    // UserInfo.
                                    userInfo.setName(login_phone.getText().toString());
                                    userInfo.setPhone(login_phone.getText().toString());
                                    userInfo.setToken(token);
                                    userInfo.setUserId(uk_id);
                                    userInfo.setUserSig(userSig);
                                    userInfo.setRefreshToken(refresh_token);
                                    userInfo.setExpiration(expiration);
                                    // The token is also written to the static UserInfoUtils.token
                                    // field.
                                    UserInfoUtils.token = token;
                                    //设置apk 语言
                                    new SetLanguage().setLanguage(mContext);
                                    ShareprefencesUtils.getInstance().saveSystemIsTourist(false);
                                    // chatLogin reads the user id and signature from UserInfo, so
                                    // it must run after the setters above.
                                    chatLogin();//do chat login
                                }else {
                                    // A non-zero state shows the server's msg text.
                                    ToastUtil.toastLongMessage(jsonResponse.get("msg").toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "Json error", Toast.LENGTH_LONG).show();
                                if (waitDialog.isShowing())
                                    waitDialog.dismiss();
                            }
                        }
                    }else {
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                        if (waitDialog.isShowing())
                            waitDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_single_register);
        mContext = this;
        fromId = getIntent().getStringExtra("fromId");
        initView();
    }

    /**
     * Binds views and listeners. The password starts masked to match isHide, and the dialog is
     * created before any click or handler message can use it.
     */
    private void initView() {
        waitDialog = new MyDialogProgressDialog(mContext, R.style.CommProgressDialog);
        login_phone = findViewById(R.id.login_phone);
        login_password = findViewById(R.id.login_password);
        login_password.setTransformationMethod(new PasswordTransformationMethod());
        page_title_left_group = findViewById(R.id.page_title_left_group);
        page_title_left_group.setOnClickListener(this);
        email_login_btn = findViewById(R.id.email_login_btn);
        email_login_btn.setOnClickListener(this);
        clear_img = findViewById(R.id.clear_img);
        hide_img = findViewById(R.id.hide_img);
        clear_img.setOnClickListener(this);
        hide_img.setOnClickListener(this);
        login_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon appears only while the email field is non-empty; INVISIBLE keeps
                // its layout space.
                if (login_phone.getText().toString().length()>0){
                    clear_img.setVisibility(View.VISIBLE);
                }else {
                    clear_img.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.clear_img:
               // Emptying the field fires afterTextChanged, which hides the clear icon.
               login_phone.setText("");
               break;
            case R.id.page_title_left_group:
                finish();
                break;
            case R.id.hide_img:
                // Swaps between plain and masked text, then moves the cursor to the end of the
                // password.
                if (isHide){
                    login_password.setTransformationMethod(new HideReturnsTransformationMethod());
                    hide_img.setImageResource(R.drawable.can_see_icon);
                    login_password.setSelection(login_password.getText().toString().length());
                    isHide = false;
                }else {
                    login_password.setTransformationMethod(new PasswordTransformationMethod());
                    hide_img.setImageResource(R.drawable.cant_see_icon);
                    login_password.setSelection(login_password.getText().toString().length());
                    isHide = true;
                }
                login_password.postInvalidate();
                break;
            case R.id.email_login_btn:
                // Stored in fields so a later loginCallBack can send the same values.
                email = login_phone.getText().toString();
                pwd = login_password.getText().toString();
                if (checkNull(email, pwd)){
                    waitDialog.show();
                    userLogin(email, pwd);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passes only a non-empty email containing "@" together with a password of 6 or more
     * characters; otherwise it toasts the matching message and returns false. Example: "x@y" with
     * "abcdef" passes, while "x@y" with "abc" shows pwd_error.
     */
    private boolean checkNull(String email,String pwd) {
        if (email.length()<=0 || !email.contains("@")){
            Toast.makeText(mContext,mContext.getString(R.string.email_non),Toast.LENGTH_LONG).show();
            return false;
        }
        if (pwd.length()<6){
            Toast.makeText(mContext,mContext.getString(R.string.pwd_error),Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    //参数：mail
    // pwd
    //用户登录
    private void userLogin(String email, String pwd) {
        // The saved language code becomes the Accept-Language header.
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + language);
        OkHttpClient client = new OkHttpClient();
        //设置上传的数据
        FormBody.Builder builder = new FormBody.Builder();
        // Sent as the form fields mail and pwd.
        builder.add("mail", email);
        builder.add("pwd", pwd);
        FormBody formBody = builder.build();
        Request request = new Request.Builder()
                .url(HttpRequest.loginEmail())
                .addHeader("Accept-Language", language)
                .post(formBody)
                .build();
        // Both callbacks run on an OkHttp worker thread, so results reach the UI through mHandler.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message  = new Message();
                message.what = 3;
                // The body is read on the worker thread regardless of the HTTP status; the handler
                // decides success from the JSON.
                String result = response.body().string();
                Bundle bundle = new Bundle();
                bundle.putString("response", result);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Logs into the chat SDK with the stored user id and signature. On success it always opens
     * ChoiceFunctionActivity, then finishes the developer login screen if its static context is
     * set, and finishes itself.
     */
    private void chatLogin() {
        TUIKit.login(UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserSig(), new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (waitDialog.isShowing())
                    waitDialog.dismiss();
                UserInfo.getInstance().setAutoLogin(true);
                Intent intent;
                intent = new Intent(EmailRegisterActivity.this, ChoiceFunctionActivity.class);
                startActivity(intent);
                //退出登录界面
                if (LoginForDevActivity.mContext != null){
                    ((Activity)LoginForDevActivity.mContext).finish();
                }
                finish();
            }

            @Override
            public void onError(String module, final int errCode, final String errMsg) {
                // The error toast with the code and message is posted through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("errInfo : " + errMsg);
                        ToastUtil.toastLongMessage("登录失败, errCode = " + errCode + ", errInfo = " + errMsg);
                    }
                });
                if (waitDialog.isShowing())
                    waitDialog.dismiss();
            }
        });
    }

    @Override
    public void loginCallBack(boolean islogin, int errorCode) {
        if (islogin){
            waitDialog.show();
            userLogin(email, pwd);
        }else {
            if (errorCode==-1){
                Logout.logout(mContext);
            }
        }
    }
}
