/*
 * Lets the signed-in user type a feedback message and post it to the server. A tap on submit with
 * non-empty text shows a wait dialog and calls feedBack, which posts the text as a form field,
 * with the stored token and language code as headers. OkHttp's callback runs off the main thread,
 * so it hands the response body to mHandler, which closes the dialog, parses the JSON and acts on
 * its state code. A state of 4001 starts ReLogin, whose loginCallBack sends again the text kept in
 * content_str.
 */
package com.lannevia.chat.feedback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class FeedBack extends AppCompatActivity implements View.OnClickListener, ReLogin.ReLoginCallBack {
    /**
     * Request code handed to ReLogin.reLogin when the server answers with state 4001.
     */
    private static final int FEEDBACK_REQUEST = 100;

    private Context mContext;

    public LinearLayout page_title_left_group;
    private TextView page_title;

    private Button submit_btn;
    private MyDialogProgressDialog waitDialog;

    private EditText content;
    /**
     * Kept after submit so that loginCallBack can post the same text again after the token is
     * reissued.
     */
    private String content_str;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        mContext = this;

        initView();
    }

    private void initView() {
        waitDialog = new MyDialogProgressDialog(mContext, R.style.CommProgressDialog);

        page_title_left_group = findViewById(R.id.page_title_left_group);
        page_title = findViewById(R.id.page_title);
        page_title.setText(mContext.getString(R.string.modify_user_feedback));

        page_title_left_group.setOnClickListener(this);

        submit_btn = findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(this);

        content = findViewById(R.id.content);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.page_title_left_group:
                finish();
                break;
            case R.id.submit_btn:
                content_str = content.getText().toString();
                // An empty box sends nothing, but text made only of spaces has a length above zero
                // and is sent.
                if(content_str.length()>0){
                    waitDialog.show();
                    feedBack(content_str);
                }
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The dialog is closed before the message is examined, so it closes for any message,
            // including the what 1 sent on network failure, which has no case below.
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:// 收到返回结果情况
                    Bundle params = msg.getData();
                    if (params != null) {
                        String body = params.getString("response");
                        System.out.println("response:" + body);
                        // A null or empty body, like a missing bundle, shows a generic failure
                        // toast. A body that is not JSON or has no "state" throws, and the error
                        // is only printed.
                        if (body != null && !"".equals(body)) {
                            try {
                                JSONObject jb = new JSONObject(body);
                                String state = jb.getString("state");
                                // State 0 means success: a toast is shown and the screen closes.
                                if (state.equals("0")) {
                                    Toast.makeText(mContext, R.string.feedback_success, Toast.LENGTH_LONG).show();
                                    finish();
                                } else if (state.equals("4001")) {
                                    ReLogin.reLogin(mContext, FeedBack.this, FEEDBACK_REQUEST); // Reissue the token
                                } else if (state.equals("1003")) {
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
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

    public void feedBack(String info) {
        String token = UserInfo.getInstance().getToken();
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + language);
        FormBody.Builder builder = new FormBody.Builder();
        // 将参数放入build()中
        builder.add("content", info);
        FormBody body = builder.build();
        // A new client is built for each call, with OkHttp's default timeouts.
        OkHttpClient client = new OkHttpClient();
        // The token goes into the Authorization header as is, with no scheme prefix, and the
        // language code goes into Accept-Language.
        Request request = new Request.Builder().url(HttpRequest.userSuggest()).post(body).addHeader("Authorization", token).addHeader("Accept-Language", language).build();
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
                // string() reads the whole body on the callback thread, so the main thread only
                // receives text. OkHttp calls onResponse for any HTTP reply, so error statuses
                // arrive here too and are parsed like any other body.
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
        // On success the saved text is posted again. A failure with code -1 signs the user out,
        // and any other failure leaves the screen as it is.
        if (success) {
            feedBack(content_str);
        } else if (errorCode == -1) {
            Logout.logout(mContext);
        }
    }
}
