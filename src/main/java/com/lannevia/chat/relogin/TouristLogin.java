/*
 * Gets a guest (tourist) login for a device id. requestTourist posts "device" to the tourist
 * endpoint with the saved language code as Accept-Language. The result is sent to the public
 * static mHandler as message 1 on network failure or message 3 with the body. On state "0" the
 * handler copies the tokens, user_id and usersig into UserInfo and sets UserInfoUtils.token. It
 * then applies the language through SetLanguage and saves the tourist flag. Otherwise it shows the
 * server's "msg" as a long toast. There is no callback: callers see the outcome only through
 * UserInfo and shared preferences.
 */
package com.lannevia.chat.relogin;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lannevia.chat.DemoApplication;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.utils.HttpRequest;
import com.lannevia.chat.utils.SetLanguage;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.tencent.qcloud.tim.uikit.utils.UserInfoUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class TouristLogin {

    public static void requestTourist(String device){
        // The language code is read fresh on each request, so a language change takes effect on
        // the next call.
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + language);
        OkHttpClient mOkHttpClient =new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("device", device);
        FormBody body = builder.build();
        Request.Builder requestBuilder = new Request.Builder()
                .url(HttpRequest.anthLoginTourist()).addHeader("Accept-Language", language).post(body);
        Request request = requestBuilder.build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // The handler ignores message 1, so a network failure changes no state and shows
                // nothing.
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.what = 3;
                // HTTP error statuses reach this method too. Their body is passed on and judged by
                // its "state" field.
                String responseStr = response.body().string();
                Bundle bundle = new Bundle();
                bundle.putString("response", responseStr);
                message.setData(bundle);

                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 处理登录消息
     */
    @SuppressLint("HandlerLeak")
    public static Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only 3 does work; 1 and any other code are dropped.
            switch (msg.what){
                case 1:
                    break;
                case 3:
                    Bundle bundle = msg.getData();
                    if(bundle != null) {
                        String response = bundle.getString("response");
                        // An empty or missing body is dropped silently, with no toast and no state
                        // change.
                        if(response == null || "".equals(response)){
                            return;
                        }
                        try{
                            JSONObject responseOBject = new JSONObject(response);
                            // Compared as a string, so a numeric 0 or a string "0" both count as
                            // success.
                            if(responseOBject.get("state").toString().equals("0")){
                                JSONObject data = new JSONObject(responseOBject.get("data").toString());
                                String refresh_token = data.getString("refresh_token");
                                JSONObject token = new JSONObject(data.get("token").toString());
                                String tokenStr = token.getString("token");
                                String expiration = token.getString("expiration");

                                // Expected inside data: "user_info":{"user_id":"u","usersig":"s"}
                                // next to refresh_token and token; a missing key jumps to the
                                // catch.
                                JSONObject user_info = new JSONObject(data.get("user_info").toString());
                                String user_id = user_info.getString("user_id");
                                String usersig = user_info.getString("usersig");
                                UserInfo.getInstance().setAutoLogin(true);
                                // The guest has no separate name or phone, so user_id fills both.
                                UserInfo.getInstance().setName(user_id);
                                UserInfo.getInstance().setPhone(user_id);
                                UserInfo.getInstance().setToken(tokenStr);
                                UserInfo.getInstance().setUserId(user_id);
                                UserInfo.getInstance().setUserSig(usersig);
                                UserInfo.getInstance().setRefreshToken(refresh_token);
                                UserInfo.getInstance().setExpiration(expiration);
                                UserInfoUtils.token = tokenStr;


                                // The language is applied and the tourist flag saved only after
                                // every UserInfo field above was set.
                                new SetLanguage().setLanguage(DemoApplication.instance());
                                ShareprefencesUtils.getInstance().saveSystemIsTourist(true);

                            }else{
                                // If "msg" is absent, get throws and the catch shows "Json error"
                                // instead.
                                String errmsg = responseOBject.get("msg").toString();
                                Toast.makeText(DemoApplication.instance(), errmsg, Toast.LENGTH_LONG).show();

                            }
                        }catch(Exception e){
                            // A malformed response is reported; any UserInfo fields already
                            // set before the failure stay set.
                            e.printStackTrace();
                            Toast.makeText(DemoApplication.instance(), "Json error", Toast.LENGTH_LONG).show();
                        }

                    }
                    break;
                default:
                    break;
            }

        }
    };
}
