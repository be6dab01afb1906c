/*
 * Acts as the hub for one QR chat service. It keeps the ServiceBean passed in and hands it to the
 * auto-reply, live-chat-time and QR-download screens, each started with NEED_REFRESH. When a child
 * returns RESULT_OK, onActivityResult shows the wait dialog and getserviceInfo fetches the service
 * again. mHandler parses the reply into a new ServiceBean with its question list and stores it, so
 * the next child opens with current data. An empty data object opens QrServiceStart instead, state
 * 4001 starts a re-login whose callback repeats the fetch, and Back, by key or title, returns to
 * MainActivity with index 2.
 */
package com.lannevia.chat.qrservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lannevia.chat.R;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.logout.Logout;
import com.lannevia.chat.main.MainActivity;
import com.lannevia.chat.qrservice.adapter.QuestionBean;
import com.lannevia.chat.qrservice.adapter.ServiceBean;
import com.lannevia.chat.utils.HttpRequest;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.lannevia.chat.view.MyDialogProgressDialog;
import com.tencent.qcloud.tim.uikit.component.LineControllerView;
import com.tencent.qcloud.tim.uikit.relogin.ReLogin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class QRServiceEdit extends AppCompatActivity implements View.OnClickListener, ReLogin.ReLoginCallBack {
    /**
     * Request code for ReLogin, kept apart from NEED_REFRESH; on success loginCallBack repeats the
     * fetch whatever code comes back.
     */
    private static final int GET_SERVICE_INFO = 100;
    private Context mContext;
    private TextView page_title;
    public LinearLayout page_title_left_group;

    private LineControllerView edit_auto_reply_layout;
    private LineControllerView live_chat_time_layout;
    private LineControllerView download_qr_code_layout;

    private ServiceBean serviceBean;
    /**
     * Used by all three children, so onActivityResult cannot tell which child returned and any
     * RESULT_OK triggers the same full reload.
     */
    private final int NEED_REFRESH = 1001;
    private MyDialogProgressDialog waitDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Of the children shown, EditLiveChatTime sets RESULT_OK after a save; EditQRCodeDownload
        // sets no result, so returning from it reloads nothing.
        if (requestCode == NEED_REFRESH && resultCode == RESULT_OK) {
            // The dialog is shown here and not in getserviceInfo, so the retry from loginCallBack
            // runs without it.
            waitDialog.show();
            getserviceInfo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_service_edit);
        mContext = this;
        initView();
        initData();
    }

    private void initView() {
        waitDialog = new MyDialogProgressDialog(this, R.style.CommProgressDialog);
        page_title_left_group = findViewById(R.id.page_title_left_group);
        page_title = findViewById(R.id.page_title);
        page_title.setText(mContext.getString(R.string.qr_as_service));
        page_title_left_group.setOnClickListener(this);

        edit_auto_reply_layout = findViewById(R.id.edit_auto_reply_layout);
        live_chat_time_layout = findViewById(R.id.live_chat_time_layout);
        download_qr_code_layout = findViewById(R.id.download_qr_code_layout);
        edit_auto_reply_layout.setOnClickListener(this);
        live_chat_time_layout.setOnClickListener(this);
        download_qr_code_layout.setOnClickListener(this);

        edit_auto_reply_layout.setCanNav(true);
        edit_auto_reply_layout.setCanIcon(true, R.drawable.modify_question_icon);
        live_chat_time_layout.setCanNav(true);
        live_chat_time_layout.setCanIcon(true, R.drawable.modify_time_icon);
        download_qr_code_layout.setCanNav(true);
        download_qr_code_layout.setCanIcon(true, R.drawable.modify_download_icon);
    }

    private void initData() {
        serviceBean = (ServiceBean) getIntent().getSerializableExtra("serviceBean");
        // Without the bean the screen closes, since each child screen is given it as its extra.
        if (serviceBean == null) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_auto_reply_layout:
                Intent editAutoReplyIntent = new Intent(mContext, EditAutoReplyQA.class);
                editAutoReplyIntent.putExtra("serviceBean", serviceBean);
                startActivityForResult(editAutoReplyIntent, NEED_REFRESH);
                break;
            case R.id.live_chat_time_layout:
                Intent onLineTimeIntent = new Intent(mContext, EditLiveChatTime.class);
                onLineTimeIntent.putExtra("serviceBean", serviceBean);
                startActivityForResult(onLineTimeIntent, NEED_REFRESH);
                break;
            case R.id.download_qr_code_layout:
                Intent qrCodeIntent = new Intent(mContext, EditQRCodeDownload.class);
                qrCodeIntent.putExtra("serviceBean", serviceBean);
                startActivityForResult(qrCodeIntent, NEED_REFRESH);
                break;

            case R.id.page_title_left_group:
                // The title's back action and the back key both open MainActivity with index 2 and
                // finish this screen, instead of returning to whatever started it.
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("index", 2);
                mContext.startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("index", 2);
            mContext.startActivity(intent);
            finish();
            // Returning true consumes the key so the default back handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取服务信息
     */
    public void getserviceInfo() {
        //--header
        String token = UserInfo.getInstance().getToken();
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + language);

        // A new client is built per request, with the same timeouts as the edit screen's client.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(300, TimeUnit.SECONDS);
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(300, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();
        // No method is set, so OkHttp sends a GET carrying only the two headers.
        final Request request = new Request.Builder()
                .url(HttpRequest.serviceInfo())
                .addHeader("Authorization", token)
                .addHeader("Accept-Language", language)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.what = 3;
                // Any HTTP status lands here. The body string travels to mHandler under "response"
                // with what 3, while what 1 above means no reply at all.
                String resp = response.body().string();
                Bundle bundle = new Bundle();
                bundle.putString("response", resp);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed for either message before the result is examined.
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String response = bundle.getString("response");
                        System.out.println("response:" + response);
                        if (response != null && !"".equals(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String state = jsonObject.getString("state");
                                if (state.equals("0")) {
                                    // data is read as a string and parsed again, so it must be a
                                    // JSON object; an array or other type throws and ends in the
                                    // failure toast.
                                    JSONObject jsonObjectAll = new JSONObject(jsonObject.getString("data"));

                                    // A serialized empty object is "{}", length 2, so only an
                                    // object with at least one key is parsed. An empty one opens
                                    // QrServiceStart without finishing this screen.
                                    if(jsonObjectAll.toString().length()>2){
                                        ServiceBean serviceBean = new ServiceBean();
                                        serviceBean.setId(jsonObjectAll.getString("id"));
                                        serviceBean.setService_no(jsonObjectAll.getString("service_no"));
                                        serviceBean.setType(jsonObjectAll.getString("type"));
                                        serviceBean.setName(jsonObjectAll.getString("name"));
                                        serviceBean.setStatus(jsonObjectAll.getString("status"));
                                        // begin_at and end_at must be integers; they are the
                                        // seconds since midnight that EditLiveChatTime shows as
                                        // hours and minutes.
                                        serviceBean.setBegin_at(jsonObjectAll.getInt("begin_at"));
                                        serviceBean.setEnd_at(jsonObjectAll.getInt("end_at"));

                                        List<QuestionBean> qaList = new ArrayList<>();
                                        // Each qa item must carry id, service_id, question and
                                        // answer, or getString throws and the field keeps the
                                        // earlier bean.
                                        JSONArray jsonArrayQA = new JSONArray(jsonObjectAll.getString("qa"));
                                        // An empty qa array gives an empty list, not null.
                                        for (int j = 0; j < jsonArrayQA.length(); j++) {
                                            JSONObject jsonObjectQA = jsonArrayQA.getJSONObject(j);
                                            QuestionBean questionBean = new QuestionBean();
                                            questionBean.setId(jsonObjectQA.getString("id"));
                                            questionBean.setService_id(jsonObjectQA.getString("service_id"));
                                            questionBean.setQuestion(jsonObjectQA.getString("question"));
                                            questionBean.setAnswer(jsonObjectQA.getString("answer"));
                                            qaList.add(questionBean);
                                        }
                                        serviceBean.setQaList(qaList);
                                        // The field takes the new bean only once it is filled.
                                        QRServiceEdit.this.serviceBean = serviceBean;
                                    }else{
                                        Intent intent = new Intent(mContext, QrServiceStart.class);
                                        mContext.startActivity(intent);
                                    }
                                } else if (state.equals("4001")) {
                                    // ReLogin answers through loginCallBack below.
                                    ReLogin.reLogin(mContext, QRServiceEdit.this, GET_SERVICE_INFO);
                                } else {
                                    // 1003 or any other state: the request failed.
                                    Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    @Override
    public void loginCallBack(boolean isSuccess, int requestCode) {
        if (isSuccess) {
            getserviceInfo();
        } else if (requestCode == -1) {
            Logout.logout(mContext);
        }
    }
}
