/*
 * Refreshes the login token when it has expired. userLogin posts the refresh token to the refresh
 * endpoint, with the old token as Authorization. OkHttp's callback then hands the outcome to the
 * static mHandler: message 1 for a network failure, or message 2 with the body and the caller's
 * requestCode. The handler clears isRelogin. On state "0" it stores the new token, refresh token
 * and expiration in UserInfo and UserInfoUtils.token, then reports success with the original
 * requestCode. Every other outcome reports false with -1. All of them except the network failure
 * also call logout. The callback and context are shared static state that must be set by the
 * caller.
 */
package com.lannevia.chat.relogin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lannevia.chat.BaseActivity;
import com.lannevia.chat.DemoApplication;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.utils.HttpRequest;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.utils.UserInfoUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 当登录的token过期的时候，刷新token
 */

public class ReLogin {
    /**
     * Must be set before a refresh completes, because the handler calls it directly on every
     * outcome.
     */
    public static ReLoginCallBack reLoginCallBack;
    public static boolean isRelogin = false;
    /**
     * If set, logout casts it to Activity and finishes it, so only an Activity may be stored here.
     */
    public static Context context;
    /**
     * 重新Login的回调
     */
    public interface ReLoginCallBack{
        /**
         * On success requestCode is the one passed to userLogin; every failure passes -1.
         */
        void loginCallBack(boolean isSuccess, int requestCode);
    }

    @SuppressLint("HandlerLeak")
    static
    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Reset first on every message, so the flag is cleared whichever branch runs below.
            isRelogin = false;
            switch (msg.what){
                case 1:
                    // A network failure reports false but does not log out, unlike the failure
                    // branches of case 2.
                    reLoginCallBack.loginCallBack(false, -1);
                    break;
                case 2:
                    Bundle bundle = msg.getData();
                    if(bundle != null) {
                        String response = bundle.getString("response");
                        int requestCode = bundle.getInt("requestCode");
                        // A missing or empty body counts as a failed refresh and logs the user
                        // out.
                        if(response == null || "".equals(response)) {
                            reLoginCallBack.loginCallBack(false, -1);
                            logout();
                            return;
                        }
                        try{
                            JSONObject responseOBject = new JSONObject(response);
                            // The state is compared as a string, so both a numeric 0 and a string
                            // "0" in the JSON count as success.
                            if(responseOBject.get("state").toString().equals("0")){
                                JSONObject data = new JSONObject(responseOBject.get("data").toString());
                                String refresh_token = data.getString("refresh_token");
                                // Expected shape:
                                // {"state":0,"data":{"refresh_token":"r","token":{"token":"t","expiration":"e"}}};
                                // a missing key throws and ends in the catch below.
                                JSONObject token = new JSONObject(data.get("token").toString());
                                String tokenStr = token.getString("token");
                                String expiration = token.getString("expiration");

                                UserInfo.getInstance().setAutoLogin(true);
                                UserInfo.getInstance().setToken(tokenStr);
                                UserInfo.getInstance().setRefreshToken(refresh_token);
                                UserInfo.getInstance().setExpiration(expiration);
                                // The shared UserInfoUtils.token is updated too, so code that
                                // reads it sees the new token.
                                UserInfoUtils.token = tokenStr;

                                // The requestCode is echoed so the caller can tell which request
                                // needed the refresh.
                                reLoginCallBack.loginCallBack(true, requestCode);
                            }else{
                                reLoginCallBack.loginCallBack(false, -1);
                                logout();
                            }
                        }catch(Exception e){
                            reLoginCallBack.loginCallBack(false, -1);
                            logout();
                            return;
                        }
                    }else{
                        reLoginCallBack.loginCallBack(false, -1);
                        logout();
                    }
                break;
                default:
                    break;
            }

        }
    };

    /**
     * Posts the refresh token with the old token as Authorization. OkHttp runs its callbacks off
     * the main thread, so results are forwarded to mHandler.
     */
    private static void userLogin(String refreshToken,String token, final String language, final int requestCode){
        // A new client is built for each refresh call.
        OkHttpClient mOkHttpClient =new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("refresh_token", refreshToken);
        FormBody body = builder.build();
        Request.Builder requestBuilder = new Request.Builder()
                .url(HttpRequest.loginRefresh())
                .addHeader("Authorization", token)
                .addHeader("Accept-Language", language)
                .post(body);
        Request request = requestBuilder.build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.what = 2;
                // HTTP error statuses also arrive here. The body is read on OkHttp's thread and
                // only its string reaches the handler.
                String responseStr = response.body().string();


                Bundle bundle = new Bundle();
                bundle.putString("response", responseStr);
                // The static handler serves every caller, so the requestCode travels inside the
                // message.
                bundle.putInt("requestCode", requestCode);
                message.setData(bundle);

                mHandler.sendMessage(message);
            }
        });
    }


    /**
     * 退出登录并关闭当前界面
     */
    public static void logout(){
        /****************************************
         * 执行退出操作
         ******************************************/
        BaseActivity.logout(DemoApplication.instance());
        // After the app-level logout the TUIKit layer is shut down, and then the stored context is
        // finished if there is one.
        TUIKit.unInit();
        if(context != null) {
            ((Activity) context).finish();
        }
    }
}
