/*
 * Runs a phone-and-SMS-code sign-in screen. On creation it shows the code-entry layout and asks
 * the server for the user's country, then lets the user pick a country, request an SMS code and
 * submit the phone with a six-character code. Each of the three HTTP requests is enqueued with
 * OkHttp, and its reply is posted to mHandler, which switches on the message number on the main
 * thread (1 failure, 2 code sent, 3 login, 4 country, 100 countdown tick). A successful login
 * fills UserInfo, then chatLogin signs in through TUIKit and, on success, opens MainActivity with
 * fromId and finishes this screen. countryBean is shared state: the country reply or the picker
 * result sets it, and both request builders read it.
 */
package com.lannevia.chat.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lannevia.chat.R;
import com.lannevia.chat.main.MainActivity;
import com.lannevia.chat.smscountry.CountryBean;
import com.lannevia.chat.smscountry.SmsCountry;
import com.lannevia.chat.utils.DemoLog;
import com.lannevia.chat.utils.HttpRequest;
import com.lannevia.chat.utils.SetLanguage;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.lannevia.chat.view.MyDialogProgressDialog;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.tencent.qcloud.tim.uikit.utils.UserInfoUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 登录注册界面
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    public Button verify_code_but,login_btn;
    public TextView page_title, charge_login_type_text;
    public EditText login_phone, login_verify, login_regions;
    public LinearLayout page_title_left_group, login_password_layout;
    public RelativeLayout verify_code_layout;
    /**
     * refreshLogin treats any value other than 0 as code mode. Each tick in mHandler decrements
     * countTime, and countDownEnd resets it to 120.
     */
    public int choice = 1, countTime = 120;//0 password 1 phone verify
    public Context mContext;
    /**
     * Stays null until the country reply or the picker result sets it. In that case the code
     * request falls back to 86 and the login request sends an empty country code.
     */
    private CountryBean countryBean;
    /**
     * Shown before a code or login request. The handler cases and chatLogin's callbacks dismiss
     * it, each checking isShowing first so an already closed dialog is left alone.
     */
    private MyDialogProgressDialog waitDialog;
    /**
     * Read from the launching intent and passed to MainActivity after IM login, as an empty string
     * when the extra is absent.
     */
    private String fromId;

    public static final String TAG = "LOGIN_ACTIVITY";
    /**
     * This request code for SmsCountry has the same value, 100, as the countdown tick message in
     * mHandler. The two live in separate spaces and are never compared.
     */
    public static final int REQUEST_CODE = 100;

    /**
     * A new Timer is created by each countDownStart and cancelled by countDownEnd and onDestroy.
     */
    public Timer timer;
    public TimerTask timerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;
        fromId = getIntent().getStringExtra("fromId");
        // initView has to follow setContentView, or findViewById would find none of the views.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer stays null until a code has been sent, so this check guards the cancel call;
        // cancelling stops further ticks after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Binds the views and click listeners, then sets the mode layout and starts the country
     * request. login_regions keeps its layout text until message 4 arrives or the user picks a
     * country.
     */
    private void initView() {
        waitDialog = new MyDialogProgressDialog(mContext, R.style.CommProgressDialog);
        LinearLayout linear_layout = findViewById(R.id.title_layout);
        linear_layout.setBackgroundColor(getResources().getColor(R.color.status_bar_color));
        page_title = findViewById(R.id.page_title);
        page_title_left_group = findViewById(R.id.page_title_left_group);
        charge_login_type_text = findViewById(R.id.charge_login_type_text);
        login_regions = findViewById(R.id.login_regions);
        login_password_layout = findViewById(R.id.login_password_layout);
        verify_code_layout = findViewById(R.id.verify_code_layout);
        verify_code_but = findViewById(R.id.verify_code_but);
        login_phone = findViewById(R.id.login_phone);
        login_verify = findViewById(R.id.login_verify);
        login_btn = findViewById(R.id.login_btn);

        page_title_left_group.setOnClickListener(this);
        charge_login_type_text.setOnClickListener(this);
        verify_code_but.setOnClickListener(this);
        login_btn.setOnClickListener(this);

        page_title.setText(mContext.getString(R.string.login_regist));

        // A click on the region field launches the country picker.
        login_regions.setOnClickListener(this);

        // This runs before any click, and choice starts at 1, so the screen opens in code mode.
        refreshLogin();
        getCountry();
    }

    //刷新登录方式
    private void refreshLogin() {
        // Only the visibility of the two layouts and the toggle's label change here. The login
        // button reads login_verify in either mode.
        if (choice == 0) {
            login_password_layout.setVisibility(View.VISIBLE);
            verify_code_layout.setVisibility(View.GONE);
            charge_login_type_text.setText(mContext.getString(R.string.charge_login_code));
        } else {
            login_password_layout.setVisibility(View.GONE);
            verify_code_layout.setVisibility(View.VISIBLE);
            charge_login_type_text.setText(mContext.getString(R.string.charge_login_password));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.page_title_left_group:
                finish();
                break;
            case R.id.charge_login_type_text:
                // Flips choice between 0 and 1. Any value other than 0 becomes 0.
                if (choice == 0) {
                    choice = 1;
                    refreshLogin();
                } else {
                    choice = 0;
                    refreshLogin();
                }
                break;
            case R.id.login_regions:
                Intent intent = new Intent(mContext, SmsCountry.class);
                ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.verify_code_but:
                String phone = login_phone.getText().toString();
                // The dialog is shown only after the input passes. Every reply path for this
                // request in mHandler dismisses it.
                if (checkNull(phone)) {
                    waitDialog.show();
                    // Without a chosen country this request uses 86, while userLogin sends an
                    // empty country code in the same case.
                    sendPhoneCaptcha(phone, countryBean != null ?
                            countryBean.getPhonecode() : "86");
                }
                break;
            case R.id.login_btn:
                String my_phon = login_phone.getText().toString();
                String my_captcha = login_verify.getText().toString();
                // The phone must be non-empty and the code exactly six characters. For example,
                // "12345" fails with the captcha_error toast, and no request or dialog follows.
                if (checkNull(my_phon, my_captcha)) {
                    waitDialog.show();
                    userLogin(my_phon, my_captcha);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns false and shows the phone_non toast only for an empty phone. Any non-empty text
     * passes, with no format check.
     */
    private boolean checkNull(String phone) {
        if (phone.length() <= 0) {
            Toast.makeText(mContext, mContext.getString(R.string.phone_non), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * The phone is checked first, so when both fields are wrong only the phone toast appears.
     */
    private boolean checkNull(String phone, String captcha) {
        if (phone.length() <= 0) {
            Toast.makeText(mContext, mContext.getString(R.string.phone_non), Toast.LENGTH_LONG).show();
            return false;
        } else if (captcha.length() != 6) {
            Toast.makeText(mContext, mContext.getString(R.string.captcha_error), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    //发送短信验证码
    private void sendPhoneCaptcha(String phone, String code) {
        // Each request builds its own OkHttpClient. enqueue calls back off the main thread, so
        // results travel to mHandler as messages: 1 for any failure, 2 for this reply.
        OkHttpClient okHttpClient = new OkHttpClient();
        // The phone and country code go into the URL of a GET request, unlike userLogin, which
        // posts a form.
        Request request = new Request.Builder()
                .url(HttpRequest.phoneCaptchaRequest(phone, code))
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = 2;
                // The body is read whatever the HTTP status. An empty body is reported as "Request
                // fail" in mHandler.
                String message = response.body().string();
                Bundle bundle = new Bundle();
                bundle.putString("response", message);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

    //短信验证码登录
    private void userLogin(String phone, String sms_code) {
        String countryCode = countryBean != null ? countryBean.getPhonecode() : "";
        OkHttpClient http = new OkHttpClient();
        // The form sends phone, captcha and countryCode as POST fields to the URL from
        // loginReqest.
        FormBody.Builder fb = new FormBody.Builder();
        fb.add("phone", phone);
        fb.add("captcha", sms_code);
        fb.add("countryCode", countryCode);
        FormBody reqBody = fb.build();
        Request request = new Request.Builder()
                .url(HttpRequest.loginReqest())
                .post(reqBody).build();
        Call call = http.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                // The reply goes to mHandler as message 3, and a failure shares message 1.
                msg.what = 3;
                // The body is read on the OkHttp thread. Only its text crosses to the handler, in
                // the Bundle under "response".
                String message = response.body().string();
                Bundle bundle = new Bundle();
                bundle.putString("response", message);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

    //获取当前国家
    private void getCountry() {
        ShareprefencesUtils shareInstance = ShareprefencesUtils.getInstance();
        // The stored language code is sent as Accept-Language, and the reply comes back as message
        // 4. A failure is message 1, which reports it.
        String language = shareInstance.getSystemLanguageCode();
        System.out.println("language : " +language);
        OkHttpClient http = new OkHttpClient();
        Request request = new Request.Builder()
                .url(HttpRequest.getCountryNow())
                .addHeader("Accept-Language", language)
                .build();
        Call call = http.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = 4;
                String message = response.body().string();
                Bundle bundle = new Bundle();
                bundle.putString("response", message);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 系统IM登录
     */
    private void chatLogin() {
        // This reads userId and userSig from UserInfo, so mHandler case 3 must store them before
        // calling it.
        TUIKit.login(UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserSig(),
                new IUIKitCallBack() {
                    @Override
                    public void onError(String module, final int code, final String desc) {
                        // Only the toast is posted to the UI thread. The logging and dismiss below
                        // run directly in the callback.
                        LoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("errInfo : " + desc);
                                ToastUtil.toastLongMessage("登录失败, errCode = " + code + ", errInfo = " + desc);
                            }
                        });
                        DemoLog.i(TAG, "imLogin errorCode = " + code + ", errorInfo = " + desc);
                        if (waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(Object data) {
                        if (waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                        // Auto-login was already set in mHandler case 3 before this IM login, and
                        // is set again here.
                        UserInfo.getInstance().setAutoLogin(true);
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        if (fromId == null) {
                            fromId = "";
                        }
                        intent.putExtra("fromId", fromId);
                        startActivity(intent);
                        // LoginForDevActivity keeps its instance in a static field. When that
                        // field is set, that screen is finished too, so Back from MainActivity
                        // does not return to it.
                        if (LoginForDevActivity.mContext != null) {
                            ((Activity)LoginForDevActivity.mContext).finish();
                        }
                        finish();
                    }
                });
    }

    /**
     * 显示获取到的验证码
     */
    private void disPlay(String captcha) {
        login_verify.setText(captcha);
    }

    /**
     * 验证发送倒计时
     */
    private void countDownStart() {
        // The button stays disabled until countDownEnd, so it cannot start a second code request
        // during the countdown.
        verify_code_but.setEnabled(false);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 100;
                mHandler.sendMessage(msg);
            }
        };
        // TimerTask runs on the timer thread, so each tick is sent to mHandler to touch the button.
        // The first tick fires at once, turning 120 into 119. The button then shows 119 down to 0,
        // and the tick after 0, about 120 s in, calls countDownEnd.
        timer = new Timer();
        timer.schedule(timerTask, 0, 1000);
    }

    private void countDownEnd() {
        // Restores the button and its label, stops the timer and resets countTime to 120, so the
        // next countdown starts from the same value.
        verify_code_but.setEnabled(true);
        verify_code_but.setText(mContext.getString(R.string.verify_code_but));
        if (timer != null) {
            timer.cancel();
        }
        countTime = 120;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code with RESULT_OK is used. A cancelled pick leaves
        // countryBean as it was.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                countryBean = (CountryBean) data.getSerializableExtra("country_bean");
                disPlayCountry(countryBean);
            }
        }
    }

    /**
     * 显示国家名称及电话国代
     */
    private void disPlayCountry(CountryBean cb) {
        StringBuilder sb = new StringBuilder();
        // For example, a bean with nicename China and phonecode 86 is shown as "China(+86)".
        sb.append(cb.getNicename() + "(+" + cb.getPhonecode() + ")");
        login_regions.setText(sb.toString());
    }

    /**
     * The no-argument Handler binds to the thread that constructs the activity, which is the main
     * thread. Every view and dialog update from the network and timer callbacks passes through it.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // All three requests share this case. It reports the failure and dismisses the
                // dialog.
                case 1: // send request fail
                    Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    break;
                case 2:// send sms verify code
                    // The dialog is dismissed before parsing, so it closes whatever the reply
                    // holds.
                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    Bundle smsData = msg.getData();
                    if (smsData != null) {
                        String response2 = smsData.getString("response");
                        System.out.println("response sms:" + response2);

                        if (response2 != null && !"".equals(response2)) {
                            try {
                                JSONObject smsJason = new JSONObject(response2);
                                // A state of "0" counts as success, and any other state shows the
                                // server's msg text. A missing state or msg key throws
                                // JSONException, which the catch below reports as "Json error".
                                String state = smsJason.get("state").toString();
                                if (state.equals("0")) {//success
                                    countDownStart();

                                } else {
                                    String smsmsg = smsJason.get("msg").toString();
                                    Toast.makeText(mContext, smsmsg, Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "Json error", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 3:// sms login
                    Bundle loginData = msg.getData();
                    if (loginData != null) {
                        String response3 = loginData.getString("response");

                        if (response3 != null && !"".equals(response3)) {
                            try {
                                JSONObject loginJSON = new JSONObject(response3);
                                String state = loginJSON.get("state").toString();
                                if (state.equals("0")) {//success
                                    // A success reply must nest data.refresh_token,
                                    // data.token.token, data.token.expiration,
                                    // data.user_info.user_id and data.user_info.usersig. Any
                                    // missing key lands in the catch, which shows "Json error" and
                                    // closes the dialog.
                                    JSONObject data = new JSONObject(loginJSON.get("data").toString());
                                    String refresh_token = data.getString("refresh_token");
                                    JSONObject token_info = new JSONObject(data.get("token").toString());
                                    String token = token_info.getString("token");
                                    String expiration = token_info.getString("expiration");
                                    JSONObject login_info = new JSONObject(data.get("user_info").toString());
                                    String userId = login_info.getString("user_id");
                                    String userSig = login_info.getString("usersig");


                                    // The typed phone number is stored as both the name and the
                                    // phone, and the token is also copied to the static
                                    // UserInfoUtils.token.
                                    UserInfo localInfo = UserInfo.getInstance();
                                    localInfo.setAutoLogin(true);
                                    localInfo.setName(login_phone.getText().toString()); // 用户名
                                    localInfo.setPhone(login_phone.getText().toString());
                                    localInfo.setToken(token);
                                    localInfo.setUserId(userId);
                                    localInfo.setUserSig(userSig);
                                    localInfo.setRefreshToken(refresh_token);
                                    localInfo.setExpiration(expiration);
                                    UserInfoUtils.token = token;

                                    new SetLanguage().setLanguage(mContext);

                                    // The dialog stays open through this call. chatLogin's
                                    // callbacks dismiss it.
                                    chatLogin();

                                } else {
                                    String loginmsg = loginJSON.get("msg").toString();
                                    Toast.makeText(mContext, loginmsg, Toast.LENGTH_LONG).show();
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
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                        if (waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                    }
                    break;
                case 4: // get country
                    Bundle countryData = msg.getData();
                    if (countryData != null) {
                        String response4 = countryData.getString("response");
                        System.out.println("response get country:" + response4);

                        if (response4 != null && !"".equals(response4)) {
                            try {
                                JSONObject countryJson = new JSONObject(response4);
                                String state = countryJson.get("state").toString();
                                if (state.equals("0")) {
                                    JSONObject data = new JSONObject(countryJson.get("data").toString());
                                    if (data.length() == 0) {
                                        // An empty data object is replaced by a fixed country
                                        // entry, so countryBean is still set and displayed.
                                        data = new JSONObject("{\"code\":\"CN\",\"number\":86,\"name\":\"中国\"}");
                                    }
                                    countryBean = new CountryBean();
                                    countryBean.setNicename(data.getString("name"));
                                    // The reply's code goes into numcode and its number into
                                    // phonecode. getString turns a numeric number into text, so 86
                                    // becomes "86".
                                    countryBean.setNumcode(data.getString("code"));
                                    countryBean.setPhonecode(data.getString("number"));
                                    disPlayCountry(countryBean);
                                } else {
                                    String countryMsg = countryJson.get("msg").toString();
                                    Toast.makeText(mContext, countryMsg, Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                // Parse errors here are only printed, with no toast.
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    }
                    break;

                case 100:
                    if (countTime > 0) {
                        countTime--;
                        // Each tick shows the decremented value as the button's label, so the
                        // label reads 119, then 118, and so on.
                        verify_code_but.setText(countTime + "");
                    } else {
                        countDownEnd();
                    }
                    break;
            }
        }
    };
}
