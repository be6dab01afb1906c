/*
 * Fetches the server's list of translation languages and saves the one that matches the device
 * locale as the translate code and name. setLanguage stores the Context and calls
 * translateLanguage. Its asynchronous OkHttp callbacks pass results to mHandler, as message 1 on
 * failure or as message 3 with the body under "response". mHandler parses the JSON and writes
 * through ShareprefencesUtils, or on state "4001" asks ReLogin to log in again. loginCallBack then
 * repeats the request or logs out.
 */
package com.lannevia.chat.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.logout.Logout;
import com.tencent.qcloud.tim.uikit.relogin.ReLogin;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 切换语言
 */
public class SetLanguage implements ReLogin.ReLoginCallBack{

    /**
     * Null until setLanguage runs. It is read later on the Handler's thread for the locale, the
     * toasts, re-login and logout.
     */
    private Context mContext;


    /**
     * 设置语言
     */
    private static final int TRANSLATE_LANGUAGE = 101;

    public void setLanguage(Context context){
        mContext = context;
        translateLanguage();
    }

    /**
     * The no-argument constructor binds to the Looper of the thread that constructs SetLanguage,
     * and that thread must have one. handleMessage and its toasts run on that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler  =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Sent by onFailure; network errors show nothing to the user.
                case 1:
                    break;
                case 3:
                    Bundle bundle = msg.getData();
                    // A missing Bundle, or a body that is null or empty, shows the "Request fail"
                    // toast instead.
                    if(bundle!=null){
                        String response = bundle.getString("response");
                        System.out.println("response:"+response);
                        if(response!=null&&!"".equals(response)){
                            try {
                                JSONObject rootObject = new JSONObject(response);
                                String code = rootObject.getString("state");
                                // State "0" is success and "4001" triggers re-login tagged with
                                // TRANSLATE_LANGUAGE. Every other state is dropped without a
                                // message.
                                if (code.equals("0")) {
                                    JSONObject data = new JSONObject(rootObject.getString("data"));
                                    Iterator it =data.keys();
                                    String language = mContext.getResources().getConfiguration().locale.getLanguage();
                                    String language_code = new LanguageCodeUitls().getLanguageCode(language);
                                    while (it.hasNext()){
                                        String key = (String) it.next();
                                        // Prefix match where the first hit wins. With prefix "zh"
                                        // and keys "zh-CN" then "zh-TW", only "zh-CN" and its name
                                        // are saved. If no key matches, the earlier saved values
                                        // stay as they were.
                                        if(key.startsWith(language_code)){
                                            String languageName = data.getString(key);
                                            saveLocalLanguage(key,languageName);
                                            break;
                                        }
                                    }
                                }else if(code.equals("4001")) {//过期
                                    ReLogin.reLogin(mContext, SetLanguage.this, TRANSLATE_LANGUAGE);
                                }else if(code.equals("1003")){
                            }
                        }catch (Exception e){
                            // Malformed JSON, or a missing "state" or "data", ends here and is
                            // only printed.
                            e.printStackTrace();
                        }
                    }else{
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    }
                }else{
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    private void translateLanguage() {
        // The stored code is sent as Accept-Language, but the saved entry is chosen by the device
        // locale instead.
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        String url = HttpRequest.getTranslateLanguage();
        String token = UserInfo.getInstance().getToken();
        System.out.println("language : "+language);
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        Request request = builder.url(url).addHeader("Accept-Language",language).addHeader("Authorization",token).build();
        Call call = client.newCall(request);
        // Callbacks run on an OkHttp worker thread, which is why results are handed to mHandler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reached for any HTTP status, so error responses are judged by their JSON
                // "state".
                Message msg = new Message();
                msg.what = 3;
                String str = response.body().string();
                Bundle bundle = new Bundle();
                bundle.putString("response",str);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 保存翻译语言的代码和名称
     */

    private void saveLocalLanguage(String language_code,String language_name){
        ShareprefencesUtils.getInstance().saveTranslateLanguageCode(language_code);
        ShareprefencesUtils.getInstance().saveTranslateLanguageName(language_name);
    }

    /**
     * Success repeats the whole request. Failure logs out only when reqCode is -1, and any other
     * failing reqCode is ignored.
     */
    @Override
    public void loginCallBack(boolean success, int reqCode) {
        if (success) {
            translateLanguage();
        } else {
           if(reqCode==-1){
               Logout.logout(mContext);
           }
        }
    }
}
