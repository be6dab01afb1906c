/*
 * Shows a screen of choices while it loads the user's profile and asks for runtime permissions.
 * onCreate reads an extra, asks for camera, storage and audio permission if camera is not yet
 * granted, loads the avatar and nickname from the IM SDK, and binds four click targets. Three of
 * the targets start another activity and close this one. The fourth fetches the user's service
 * record through getserviceInfo, whose OkHttp callback hands the body to mHandler on the main
 * thread. mHandler opens the edit screen with a parsed ServiceBean when data is present and the
 * start screen when it is not; on state 4001 it runs ReLogin, which calls loginCallBack to retry
 * the request.
 */
package com.lannevia.chat.function;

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
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lannevia.chat.R;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.logout.Logout;
import com.lannevia.chat.main.MainActivity;
import com.lannevia.chat.profilecard.ProfileCardActivity;
import com.lannevia.chat.qrservice.QRServiceEdit;
import com.lannevia.chat.qrservice.QrServiceStart;
import com.lannevia.chat.qrservice.adapter.QuestionBean;
import com.lannevia.chat.qrservice.adapter.ServiceBean;
import com.lannevia.chat.utils.HttpRequest;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.lannevia.chat.view.MyDialogProgressDialog;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.relogin.ReLogin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChoiceFunctionActivity extends AppCompatActivity implements View.OnClickListener, ReLogin.ReLoginCallBack {
    /**
     * Request code handed to ReLogin.reLogin when the service query returns state 4001.
     */
    private static final int GET_QR_CODE_DOWNLOAD = 100;
    private Context mContext;

    private MyDialogProgressDialog waitDialog;

    private Button skip_but;
    private LinearLayout circle_layout;
    private LinearLayout circle_layout_1;
    private LinearLayout circle_layout_2;

    private String fromId;

    /**
     * Request code for the permission request; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    public static final int REQUEST_READ_PHONE_STATE = 1;

    /**
     * Filled from a successful response and passed to QRServiceEdit as an intent extra, so
     * ServiceBean must be Serializable or Parcelable for putExtra to accept it.
     */
    private ServiceBean serviceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_function);
        mContext = this;

        fromId = getIntent().getStringExtra("fromId");
        // Called before the views are bound. The answer arrives later in
        // onRequestPermissionsResult, where a camera result that is not granted closes this
        // screen.
        getIMEI(mContext);
        // Runs asynchronously, and nothing on this screen waits for or shows its result.
        getAvatar();

        initView();
    }

    private void initView() {
        waitDialog = new MyDialogProgressDialog(mContext, R.style.CommProgressDialog);
        skip_but = findViewById(R.id.skip_but);
        circle_layout = findViewById(R.id.circle_layout);
        circle_layout_1 = findViewById(R.id.circle_layout_1);
        circle_layout_2 = findViewById(R.id.circle_layout_2);

        //Set ClickListener
        circle_layout.setOnClickListener(this);
        circle_layout_1.setOnClickListener(this);
        circle_layout_2.setOnClickListener(this);
        skip_but.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // MainActivity is started with index 2, and finishing this activity keeps it out of
            // the back stack. The circle layout below does the same with index 1.
            case R.id.skip_but:
                intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("index", 2);
                mContext.startActivity(intent);
                finish();
                break;
            case R.id.circle_layout:
                intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("index", 1);
                mContext.startActivity(intent);
                finish();
                break;
            case R.id.circle_layout_1:
                // Tags the launch with a from value of choiceFunction, then closes this screen.
                intent = new Intent(mContext, ProfileCardActivity.class);
                intent.putExtra("from", "choiceFunction");
                mContext.startActivity(intent);
                finish();
                break;
            case R.id.circle_layout_2:
                // Unlike the other choices, this one leaves the activity open. The dialog stays up
                // until mHandler dismisses it, and navigation happens only after the response is
                // parsed.
                waitDialog.show();
                getserviceInfo();
                break;
        }
    }

    private void getAvatar(){
        List<String> userIdList = new ArrayList<>();
        userIdList.add(UserInfo.getInstance().getUserId());
        V2TIMManager.getInstance().getUsersInfo(userIdList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                // Only the first entry is used, since a single id was asked for. A null or empty
                // list leaves the stored avatar and nickname unchanged.
                if(v2TIMUserFullInfos!=null && v2TIMUserFullInfos.size()!=0) {
                    V2TIMUserFullInfo v2TIMUserFullInfo = v2TIMUserFullInfos.get(0);
                    // The face URL goes to the UserInfo singleton in memory, while the nickname is
                    // saved through ShareprefencesUtils.
                    UserInfo.getInstance().setAvatar(v2TIMUserFullInfo.getFaceUrl());
                    ShareprefencesUtils.getInstance().saveUserNickname(v2TIMUserFullInfo.getNickName());
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    /**
     * Requests camera, storage and audio permissions when camera access is not yet granted.
     */
    public void getIMEI(Context context) {
        // Only the camera permission is checked. If it is already granted, storage and audio are
        // not requested here even when they have not been granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO},
                    REQUEST_READ_PHONE_STATE);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is checked, which is the CAMERA result because it is listed first.
        // Storage and audio results are never looked at. Any camera result other than granted
        // closes the activity; an interrupted request (empty arrays) decided nothing and changes
        // nothing.
        if (REQUEST_READ_PHONE_STATE == requestCode && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                System.out.println("imei  permission is granted after requested！");
                TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                System.out.println("imei permission is not granted after requested！");
                ((Activity)mContext).finish();
            } else {
                ((Activity)mContext).finish();
                System.out.println("imei permission is not granted after requested！");
            }
        }
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is closed before the switch, so every message ends the wait, including a
            // what that has no case.
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Sent by onFailure in getserviceInfo when the request could not complete, for
                    // example on a timeout or with no connection.
                    Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Bundle params = msg.getData();
                    if (params != null) {
                        String body = params.getString("response");
                        System.out.println("response:" + body);
                        if (body != null && !"".equals(body)) {
                            try {
                                JSONObject jb = new JSONObject(body);
                                String state = jb.getString("state");
                                if (state.equals("0")) {
                                    // data is read as text. An empty object "{}" or array "[]" has
                                    // length 2, counts as no service and leads to QrServiceStart.
                                    // Any longer text is parsed as an object; data of
                                    // {"id":"7",...} goes to QRServiceEdit, for example.
                                    if(jb.getString("data").length()>2) {
                                        JSONObject respServiceBean = new JSONObject(jb.getString("data"));
                                        serviceBean = new ServiceBean();
                                        serviceBean.setId(respServiceBean.getString("id"));
                                        serviceBean.setService_no(respServiceBean.getString("service_no"));
                                        serviceBean.setType(respServiceBean.getString("type"));
                                        serviceBean.setName(respServiceBean.getString("name"));
                                        serviceBean.setStatus(respServiceBean.getString("status"));
                                        // begin_at and end_at must be integers that fit in an int.
                                        // A missing key or a non-numeric value throws, and the
                                        // catch below stops the navigation.
                                        serviceBean.setBegin_at(respServiceBean.getInt("begin_at"));
                                        serviceBean.setEnd_at(respServiceBean.getInt("end_at"));

                                        List<QuestionBean> qaList = new ArrayList<>();
                                        // getString returns the array's JSON text, which is parsed
                                        // again here, so a missing qa key fails the whole parse.
                                        // Each element needs all four keys, or the loop throws and
                                        // no screen opens.
                                        JSONArray qa = new JSONArray(respServiceBean.getString("qa"));
                                        for (int i = 0; i < qa.length(); i++) {
                                            JSONObject respQuestionBean = qa.getJSONObject(i);
                                            QuestionBean questionBean = new QuestionBean();
                                            questionBean.setId(respQuestionBean.getString("id"));
                                            questionBean.setService_id(respQuestionBean.getString("service_id"));
                                            questionBean.setQuestion(respQuestionBean.getString("question"));
                                            questionBean.setAnswer(respQuestionBean.getString("answer"));
                                            qaList.add(questionBean);
                                        }
                                        serviceBean.setQaList(qaList);

                                        Intent intent = new Intent(mContext, QRServiceEdit.class);
                                        intent.putExtra("serviceBean", serviceBean);
                                        // This activity is not finished, so going back from the
                                        // edit or start screen returns here.
                                        mContext.startActivity(intent);
                                    }else{
                                        Intent intent = new Intent(mContext, QrServiceStart.class);
                                        mContext.startActivity(intent);
                                    }
                                } else if (state.equals("4001")) {
                                    // When ReLogin succeeds it calls loginCallBack, which repeats
                                    // the query.
                                    ReLogin.reLogin(mContext, ChoiceFunctionActivity.this, GET_QR_CODE_DOWNLOAD);                  //Reissue the token
                                } else {
                                    // 1003 or any other state: the server's message is shown.
                                    Toast.makeText(mContext, jb.getString("msg"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                // A malformed body or any missing field lands here. The error is
                                // only printed, and the user sees no message, since the dialog is
                                // already closed.
                                e.printStackTrace();
                            }
                        } else {
                            // An empty or null body, like a missing bundle, gives the same generic
                            // failure toast.
                            Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    }

                    break;
            }
        }
    };

    public void getserviceInfo() {
        String token = UserInfo.getInstance().getToken();
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + language);
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        // The limits are 300 seconds for read and write and 60 seconds to connect, and a new
        // client with these settings is built for each call.
        httpBuilder.readTimeout(300, TimeUnit.SECONDS);
        httpBuilder.connectTimeout(60, TimeUnit.SECONDS);
        httpBuilder.writeTimeout(300, TimeUnit.SECONDS);
        OkHttpClient client = httpBuilder.build();
        Request request = new Request.Builder().url(HttpRequest.serviceInfo()).addHeader("Authorization", token).addHeader("Accept-Language", language).build();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = 3;
                // string() reads the whole body off the main thread, so the handler only gets
                // text. OkHttp calls onResponse for any HTTP reply, so error statuses reach the
                // handler and are parsed like any other body.
                String body = response.body().string();
                Bundle params = new Bundle();
                params.putString("response", body);
                msg.setData(params);
                mHandler.sendMessage(msg);
            }
        });
    }

    @Override
    public void loginCallBack(boolean success, int errorCode) {
        // The retried query runs without the wait dialog, which mHandler closed when the 4001
        // reply arrived. A failure with code -1 signs the user out, and any other failure does
        // nothing.
        if (success) {
            getserviceInfo();
        } else if (errorCode == -1) {
            Logout.logout(mContext);
        }
    }
}
