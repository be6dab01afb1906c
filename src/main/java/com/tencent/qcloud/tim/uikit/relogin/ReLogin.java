/*
 * Refreshes an expired login by posting the stored refresh token, then saves the new token pair
 * and reports the outcome. reLogin sets a static busy flag and stores the callback. userLogin then
 * sends the request asynchronously with OkHttp, and the reply or failure is forwarded as a message
 * to mHandler. mHandler parses the JSON, updates UserInfo on success, clears the flag and calls
 * the stored callback. That callback receives the request code on success and -1 on failure. Only
 * one refresh runs at a time.
 */
package com.tencent.qcloud.tim.uikit.relogin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qcloud.tim.uikit.UserInfo;
import com.tencent.qcloud.tim.uikit.utils.HttpRequest;
import com.tencent.qcloud.tim.uikit.utils.ShareprefencesUtils;
import com.tencent.qcloud.tim.uikit.utils.UserInfoUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ReLogin {

    public interface ReLoginCallBack{
        public void loginCallBack(boolean relogin_state, int requestCode);
    };

    /**
     * These fields are static and shared by all callers, so mHandler calls the callback from the
     * most recent accepted reLogin call.
     */
    public static ReLoginCallBack reLoginCallBack;
    public static Context context;
    public static boolean isRelogin = false;
    /**
     * token过期后重新登陆
     * @param ctx
     */
    public static String reLogin(Context ctx, ReLoginCallBack relogincb,int requestCode){

        if (isRelogin){
            return "-1";
        }
        // The flag is cleared only in mHandler, so every outcome path there must reset it, or all
        // later calls are refused.
        isRelogin = true;
        reLoginCallBack = relogincb;
        context = ctx;

        // The current token goes in the Authorization header and the refresh token in the form
        // body. The language code is sent as Accept-Language.
        String refreshToken = UserInfo.getInstance().getRefreshToken();
        String token = UserInfo.getInstance().getToken();
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        userLogin(refreshToken,token,language,requestCode);
        return "100";

    }

    /**
     * OkHttp runs the request on its own threads. Results are posted to mHandler, so the callback
     * runs on the looper of the thread that initialised this class.
     */
    private static void userLogin(String refresh_token_login,String token_value, String language, final int requestCode) {
        final OkHttpClient client = new OkHttpClient();
        // Post请求的参数传递用FormBody.Builder
        FormBody.Builder formBody = new FormBody.Builder();
        // 添加将要提交给服务器的参数 比如："参数名","参数"
        formBody.add("refresh_token",refresh_token_login);
        FormBody body = formBody.build();

        Request request = new Request.Builder().url(HttpRequest.loginRefresh()) .addHeader("Authorization",token_value).
                addHeader("Accept-Language",language).post(body).build();
        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure, such as no connection or a timeout, becomes message 1.
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Any HTTP reply arrives here, including error status codes. The body is read on
                // OkHttp's thread and sent with the request code as message 2, and the JSON state
                // field decides the outcome.
                Message msg = new Message();
                msg.what = 2;
                String response_str  = response.body().string();
                Bundle bundle = new Bundle();
                bundle.putString("response",response_str);
                bundle.putInt("requestCode",requestCode);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });



    }

    public static void logout(){

    }

    @SuppressLint("HandlerLeak")
    static Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    reLoginCallBack.loginCallBack(false,-1);
                    isRelogin = false;
                    break;
                case 2:
                    Bundle bundle = msg.getData();
                    if (bundle != null){
                        String response = bundle.getString("response");
                        int requestCode = bundle.getInt("requestCode");
                        // A missing or empty body counts as failure.
                        if (response != null && !"".equals(response)){
                            try {
                                JSONObject responseObject = new JSONObject(response);
                                // state is compared as text, so both a JSON number 0 and the
                                // string "0" mean success.
                                String state = responseObject.get("state").toString();
                                if (state.equals("0")){
                                    // On success, data is expected to hold refresh_token and a
                                    // token object containing token and expiration. A missing key
                                    // throws, and the catch below treats that as failure.
                                    JSONObject responseObject_data = new JSONObject(responseObject.get("data").toString());
                                    String refresh_token = responseObject_data.getString("refresh_token");
                                    JSONObject responseObject_token = new JSONObject(responseObject_data.get("token").toString());
                                    String token = responseObject_token.getString("token");
                                    String expiration = responseObject_token.getString("expiration");
                                    UserInfo userInfo = UserInfo.getInstance();
                                    userInfo.setAutoLogin(true);
                                    userInfo.setToken(token);
                                    userInfo.setRefreshToken(refresh_token);
                                    userInfo.setExpiration(expiration);

                                    // The new token is also copied into UserInfoUtils.token,
                                    // keeping both places in step.
                                    UserInfoUtils.token = token;
                                    // The flag is cleared before the callback runs, so the
                                    // callback can start another refresh.
                                    isRelogin = false;
                                    reLoginCallBack.loginCallBack(true,requestCode);

                                }else {
                                    isRelogin = false;
                                    reLoginCallBack.loginCallBack(false,-1);
                                    logout();
                                }
                            }catch (Exception e){
                                isRelogin = false;
                                reLoginCallBack.loginCallBack(false,-1);
                                logout();
                            }
                        }else {
                            isRelogin = false;
                            reLoginCallBack.loginCallBack(false,-1);
                            //退出登陆
                            logout();
                        }
                    }else {
                        isRelogin = false;
                        reLoginCallBack.loginCallBack(false,-1);
                        //退出登陆
                        logout();
                    }
                    break;
            }
        }
    };


}
