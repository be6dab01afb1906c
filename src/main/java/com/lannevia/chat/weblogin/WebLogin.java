/*
 * Shows a confirm screen for a scanned web-login QR code and, on the user's choice, posts the
 * code's sign value to the approve or the refuse endpoint. onCreate keeps the text after "sign="
 * from the "result" extra in qrCode, or closes the screen if there is none. Each button shows the
 * wait dialog and enqueues an OkHttp request. The request's worker-thread callback packs the reply
 * body into a Message for mHandler. The handler closes the dialog and reads the JSON "state". On
 * "4001" it asks ReLogin to sign in again, and loginCallBack then repeats the same request.
 */
package com.lannevia.chat.weblogin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannevia.chat.R;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.logout.Logout;
import com.lannevia.chat.utils.HttpRequest;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.lannevia.chat.view.MyDialogProgressDialog;
import com.tencent.qcloud.tim.uikit.relogin.ReLogin;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 扫码授权网页登录
 */

public class WebLogin extends AppCompatActivity implements View.OnClickListener, ReLogin.ReLoginCallBack {
    /**
     * Flags passed to ReLogin.reLogin and handed back in loginCallBack. They decide whether a
     * retry resends the login call (100) or the refuse call (101).
     */
    private static final int LOGIN_REQUEST=100;
    private static final int LOGIN_REFUSE_REQUEST=101;
    public LinearLayout page_title_left_group;
    private TextView page_title;
    public Button login_but;
    public TextView cancel_but;
    /**
     * Shown before each request and dismissed at the top of handleMessage, so every reply or
     * failure message closes it.
     */
    private MyDialogProgressDialog waitDialog;
    private Context mContext;

    /**
     * Holds the full scanned text until onCreate cuts it to the part after "sign=". The retries in
     * loginCallBack reuse this trimmed value.
     */
    private String qrCode;

    /**
     * Built while the activity is constructed, so it runs on that thread's looper. The OkHttp
     * callbacks only post Messages here, which keeps Toasts, finish() and ReLogin on the UI
     * thread. what 1 is a failure from either request, 3 a login reply and 4 a refuse reply.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (waitDialog.isShowing()){
                waitDialog.dismiss();
            }
            super.handleMessage(msg);
            switch (msg.what) {
                // Only the dialog is closed, so the screen stays open and the user can tap again.
                case 1://网络请求失败时
                    break;
                case 4://拒绝登陆
                    Bundle refuseData = msg.getData();
                    if (refuseData != null) {
                        String refuseReply = refuseData.getString("response");
                        System.out.println("response:" + refuseReply);
                        if (null != refuseReply && !"".equals(refuseReply)) {//请求成功
                            try {
                                JSONObject json = new JSONObject(refuseReply);
                                // getString throws when "state" is missing. The catch below
                                // reports that and leaves the screen open.
                                String state = json.getString("state");
                                // A successful refusal closes the screen without a Toast. On
                                // "4001" the LOGIN_REFUSE_REQUEST flag makes loginCallBack resend
                                // the refusal. "1003" or any other state leaves the screen open
                                // with no message.
                                if (state.equals("0")) { //调用成功
                                    finish();
                                } else if (state.equals("4001")) {//登录超时
                                    //重新登录。附带用户信息
                                    ReLogin.reLogin(mContext,WebLogin.this,LOGIN_REFUSE_REQUEST);
                                } else if (state.equals("1003")) { //系统错误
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
                case 3: //登陆成功
                    // Parsed like case 4, but "0" also shows a success Toast, and "4001" passes
                    // LOGIN_REQUEST so that the retry resends the approval.
                    Bundle loginData = msg.getData();
                    if (loginData != null) {
                        String loginReply = loginData.getString("response");
                        System.out.println("response:" + loginReply);
                        if (null != loginReply && !"".equals(loginReply)) {//请求成功
                            try {
                                JSONObject json = new JSONObject(loginReply);
                                String state = json.getString("state");
                                if (state.equals("0")) { //调用成功
                                    Toast.makeText(mContext, R.string.login_success, Toast.LENGTH_LONG).show();
                                    finish();
                                } else if (state.equals("4001")) {//登录超时
                                    //重新登录。附带用户信息
                                    ReLogin.reLogin(mContext,WebLogin.this,LOGIN_REQUEST);
                                } else if (state.equals("1003")) { //系统错误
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
                default:
                    break;

            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_login);
        // Must be set before initView, which builds the wait dialog from it.
        mContext=this;
        initView();
        // This is the scanned QR text. The else branch is needed because finish() does not end
        // onCreate, and substring must not run on null or on a text without "sign=".
        qrCode = getIntent().getStringExtra("result");
        if (TextUtils.isEmpty(qrCode) || !qrCode.contains("sign=")){
            finish();
        }else{
            // Keeps everything after the first "sign=", so "a?sign=xy9" gives "xy9".
            qrCode = qrCode.substring(qrCode.indexOf("sign=") + 5, qrCode.length());
        }
    }

    private void initView(){
        waitDialog=new MyDialogProgressDialog(mContext, R.style.CommProgressDialog);
        //头部
        page_title_left_group=findViewById(R.id.page_title_left_group);
        //标题
        page_title=findViewById(R.id.page_title);
        page_title.setText(mContext.getString(R.string.login));

        page_title_left_group.setOnClickListener(this);

        login_but=findViewById(R.id.login_but);
        login_but.setOnClickListener(this);

        cancel_but=findViewById(R.id.cancel_but);
        cancel_but.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back area just closes the screen. Both buttons are ignored while qrCode is empty;
        // for example, a scan of "x?sign=" leaves qrCode as "" after onCreate.
        switch (v.getId()) {
            case R.id.page_title_left_group:
                finish();
                break;
            case R.id.login_but:
                if (!TextUtils.isEmpty(qrCode)){
                    waitDialog.show();
                    webLogin(qrCode);
                }
                break;
            case R.id.cancel_but:
                if (!TextUtils.isEmpty(qrCode)){
                    waitDialog.show();
                    webLoginRefuse(qrCode);
                }
                break;

        }
    }

    /**
     * 授权网页登录，sign 为二维码中的参数
     */
    public void webLogin(String sign) {
        // Token and language are read on every call, so a retry from loginCallBack sends the
        // values stored at that moment.
        String token = UserInfo.getInstance().getToken();
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + language);
        // A new client is made per request. enqueue runs the POST off the calling thread and
        // returns at once.
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("sign", sign);
        FormBody formBody = formBuilder.build();
        Request request = new Request.Builder()
                .url(HttpRequest.qrcodeLogin())
                .post(formBody)
                .addHeader("Authorization",token)
                .addHeader("Accept-Language", language)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read whatever the HTTP status is, so every reply reaches the handler
                // as what 3, and its JSON parse decides the outcome.
                Message msg = new Message();
                msg.what = 3;
                String result = response.body().string();
                Bundle bundle = new Bundle();
                bundle.putString("response", result);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 拒绝授权网页登录，sign 为二维码中的参数
     */
    public void webLoginRefuse(String sign) {
        // Same request as webLogin but sent to the refuse URL. Its reply is tagged what 4, so a
        // "0" state closes the screen quietly.
        String token = UserInfo.getInstance().getToken();
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + language);
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("sign", sign);
        FormBody formBody = formBuilder.build();
        Request request = new Request.Builder()
                .url(HttpRequest.qrcodeLoginRefuse())
                .post(formBody)
                .addHeader("Authorization",token)
                .addHeader("Accept-Language", language)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = 4;
                String result = response.body().string();
                Bundle bundle = new Bundle();
                bundle.putString("response", result);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 重新登录回调
     * @param success
     */
    @Override
    public void loginCallBack(boolean success, int requestFlag) {
        // A false success leaves the screen open for either flag. A true one resends the matching
        // request with the already trimmed qrCode.
        if (requestFlag==LOGIN_REQUEST){
            if (success) {
                webLogin(qrCode);
            }
        }else if(requestFlag==LOGIN_REFUSE_REQUEST){
            if (success) {
                webLoginRefuse(qrCode);
            }
        } else if (requestFlag == -1) {
            // Only a flag of -1 logs out. Any flag other than 100, 101 or -1 is ignored.
            Logout.logout(mContext);
        }
    }
}
