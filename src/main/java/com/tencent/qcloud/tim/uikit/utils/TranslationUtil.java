/*
 * Sends text translation, speech-to-text and text-to-speech requests asynchronously with OkHttp,
 * each carrying an Authorization token header, and routes every outcome through mHandler as a
 * Message. Failures post what 1; translation replies post 2; the two speech replies post 3 and 4.
 * For a translation reply, the handler parses the JSON, stores the translated text with dbSave,
 * then calls the request's TranslateCallBack. A 4001 state starts ReLogin with this object as its
 * callback, and loginCallBack then reports to the callback stored most recently. The fields
 * translateCallBack, msgid and text are overwritten by every translation call and every handled
 * reply.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.MimeTypeMap;

import com.tencent.qcloud.tim.uikit.TUIKitImpl;
import com.tencent.qcloud.tim.uikit.UserInfo;
import com.tencent.qcloud.tim.uikit.modules.db.DatabaseUtil;
import com.tencent.qcloud.tim.uikit.relogin.ReLogin;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Sends translation and speech requests with OkHttp and passes the responses to mHandler. Each
 * translation reply carries its own request's callback and msgid, which are held while it is handled.
 */
public class TranslationUtil implements ReLogin.ReLoginCallBack {

    public interface AudioSpeechCallBack extends Serializable {
        void audioSpeechCallBack();
    }

    /**
     * Receives the translated text with code 200 on success, or ERROR_MATCH with code -1 or -100
     * on failure.
     */
    public interface TranslateCallBack extends Serializable {
        void CallBack(String text, String code);
    }

    /**
     * Text given to callbacks in place of a translation on failure; it is static but not final.
     */
    public static String ERROR_MATCH = "[error]";
    /**
     * Last text passed to translation; loginCallBack prints it.
     */
    public String text;
    /**
     * Id passed to ReLogin.reLogin when a translation reply reports state 4001.
     */
    public static final int TRANSLATE_ERROR = 10086;
    public TranslateCallBack translateCallBack;
    /**
     * Set by translation, then replaced by the msgid carried in each handled reply.
     */
    private String msgid;
    public static TranslationUtil mTranslationUtil;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * that thread needs one. handleMessage, and every callback it calls, runs there rather than on
     * OkHttp threads.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 comes from any failed request; a failed translation carries its callback,
            // which gets the failure. what 2 carries a translation response.
            switch (msg.what) {
                case 1:
                    System.out.println("request error");
                    if (msg.obj != null) {
                        ((TranslateCallBack) msg.obj).CallBack(ERROR_MATCH, "-1");
                    }
                    break;
                case 2:
                    // Replaces the shared field with this reply's own callback, so a later
                    // loginCallBack answers the request that was handled last.
                    translateCallBack = (TranslateCallBack) msg.obj;
                    Bundle mBundle = msg.getData();
                    if (null != mBundle) {
                        final String response = mBundle.getString("response");
                        final String txt = mBundle.getString("txt");
                        msgid = mBundle.getString("msgid");
                        System.out.println("translate response:" + response + "  txt：" + txt);
                        // A null or empty body ends handling with no callback.
                        if (null != response && !"".equals(response)) {
                            try {
                                JSONObject jsObject = new JSONObject(response);
                                //4001 token过期，需重新登录
                                if (jsObject.get("state").toString().equals("0")) {
                                    try {
                                        // data and ret_data are re-parsed from their toString
                                        // form, which accepts either a nested object or a string
                                        // holding JSON object text.
                                        JSONObject jsObj = new JSONObject(jsObject.get("data").toString());
                                        JSONObject retData = new JSONObject(jsObj.get("ret_data").toString());
                                        String translatedText = retData.getString("text");
                                        // The translation is saved to the database before the
                                        // callback, so it is already stored when callers are
                                        // notified.
                                        dbSave(translatedText, msgid, txt);
                                        translateCallBack.CallBack(translatedText, "200");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else if (jsObject.get("state").toString().equals("4001")) {
                                    // If reLogin returns "-1", the request fails at once; for any
                                    // other return value, no callback is made here.
                                    String state =  ReLogin.reLogin(TUIKitImpl.getAppContext(), TranslationUtil.this, TRANSLATE_ERROR);
                                    if (state.equals("-1")) {
                                        translateCallBack.CallBack(ERROR_MATCH, "-1");
                                    }
                                } else if (jsObject.get("state").toString().equals("1003")) {
                                    // Any state other than 0, 4001 or 1003 ends handling with no
                                    // callback.
                                    translateCallBack.CallBack(ERROR_MATCH, "-1");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
            }
        }
    };
    /**
     * The host comes from the api.host system property, with a built-in default. The path is
     * appended directly, so a host set through the property must end with a slash.
     */
    public static final String requestUrl = System.getProperty("api.host", "https://api.chatapp.example/") + "v1/translate/text";

    //请求翻译接口
    public void translation(String txt, String clientLang, TranslateCallBack callback, String msgId) {

        // While ReLogin.isRelogin is set, the request is refused at once with ERROR_MATCH and -1,
        // without touching the network.
        if (ReLogin.isRelogin) {
            callback.CallBack(ERROR_MATCH, "-1");

            return;
        }
        translateCallBack = callback;
        // Translation uses the static UserInfoUtils.token, while both speech requests take the
        // token from UserInfo.getInstance().
        String token = UserInfoUtils.token;
        this.text = txt;
        this.msgid = msgId;
        // A new client is built on every call, with a 60-second connect timeout and 300-second
        // read and write timeouts.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(300, TimeUnit.SECONDS);
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(300, TimeUnit.SECONDS);
        // 创建OkHttpClient对象
        OkHttpClient okHttpClient = builder.build();
        // 创建一个Request
        FormBody.Builder builders = new FormBody.Builder();
        builders.add("original_text", txt);
        builders.add("client_lang", clientLang);
        RequestBody body = builders.build();
        Request request = new Request.Builder().url(requestUrl).post(body).addHeader("Authorization", token).build();
        Call call = okHttpClient.newCall(request);
        // 请求加入调度
        call.enqueue(new okhttp3.Callback() {
            // Posts what 1 with this request's callback attached, so the handler can report
            // ERROR_MATCH and -1 to it.
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败
                mHandler.sendMessage(mHandler.obtainMessage(1, callback));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.what = 2;
                message.obj = callback;
                // Runs on an OkHttp worker thread, so the body is read here and handed to the
                // handler. txt, msgId and the callback travel with the message so they match this
                // request.
                String res = response.body().string();
                Bundle mBundle = new Bundle();
                mBundle.putString("response", res);
                mBundle.putString("txt", txt);
                mBundle.putString("msgid", msgId);
                message.setData(mBundle);
                mHandler.sendMessage(message);
            }
        });
    }

    //翻译语音转文字
    public void sendAudioSpeech(File file) {
        String token = UserInfo.getInstance().getToken();
        OkHttpClient client = new OkHttpClient();
        // The media type comes from the file extension; an unknown extension sends the file without one.
        String mimeType = getMimeType(file.getAbsolutePath());
        RequestBody fileRequestBody = RequestBody.create(mimeType == null ? null : MediaType.parse(mimeType), file);
        System.out.println("file name:>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + file.getName() + " sizie:" + file.length());
        // The audio is sent as a single multipart form part named content, carrying the file's own
        // name.
        MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("content", file.getName(), fileRequestBody)
                .build();
        Request request = new Request.Builder().url(HttpRequest.getTranslateSpeech()).post(multipartBody).addHeader("Authorization", token).build();
        Call call = client.newCall(request);
        // 请求加入调度
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败
                e.printStackTrace();
                // No obj is attached, so the handler has no callback to notify for this failure.
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                // The speech-to-text reply text travels under the response key with what 3.
                message.what = 3;
                String res = response.body().string();
                Bundle mBundle = new Bundle();
                mBundle.putString("response", res);
                message.setData(mBundle);
                mHandler.sendMessage(message);
            }
        });
    }

    //翻译文本转语音
    public void sendTextToSpeech(String content, String lang) {
        String token = UserInfo.getInstance().getToken();

        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("content", content);
        formBody.add("lang", lang);
        RequestBody requestBody = formBody.build();
        Request request = new Request.Builder().url(HttpRequest.getTranslateTextToSpeech()).post(requestBody).addHeader("Authorization", token).build();
        Call call = client.newCall(request);
        // 请求加入调度
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败
                e.printStackTrace();
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                // The text-to-speech reply text travels under the response key with what 4.
                message.what = 4;
                String res = response.body().string();
                Bundle mBundle = new Bundle();
                mBundle.putString("response", res);
                message.setData(mBundle);
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * getFileExtensionFromUrl takes the text after the last dot of the path, so /x/a.mp3 gives
     * mp3, which maps to audio/mpeg. An empty or unrecognised extension makes the lookup return
     * null.
     */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String type = null;
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        System.out.println("type>>>>>>>>>>>>>>>>>>>>>>>>>>>>:" + type);
        return type;
    }

    /**
     * Opens a new DatabaseUtil on each call and closes it afterwards. A row is inserted only when
     * fetch_msg(msgid) returns false.
     */
    public void dbSave(String translatedText, String msgid, String txt) {
        DatabaseUtil mDatabaseUtil = new DatabaseUtil(TUIKitImpl.getAppContext());
        mDatabaseUtil.open();
        if (!mDatabaseUtil.fetch_msg(msgid)) {
            mDatabaseUtil.insert(msgid, txt.toString(), translatedText);
        }
        mDatabaseUtil.close();
    }

    /**
     * Ignores isSuccess and id, and reports ERROR_MATCH with -100 to the callback stored most
     * recently by translation or the handler. Nothing is called while translateCallBack is still
     * null.
     */
    @Override
    public void loginCallBack(boolean isSuccess, int id) {
        if (translateCallBack != null) {
            System.out.println("call back:"+id + "  " + isSuccess+" txt:"+text);
            translateCallBack.CallBack(ERROR_MATCH, "-100");
        }
    }
}
