/*
 * Creates a QR service on the server from the setup values passed in the launching intent, then
 * shows a QR image for it that the user can save. onCreate wires the views, and initData reads the
 * extras, shows the wait dialog and enqueues a POST whose body comes from getPostJson. The OkHttp
 * callback never touches views: it posts what 1 on failure or what 3 with the raw body to
 * mHandler, which hides the dialog and, on state "0", hands the returned "no" to initQrcode. State
 * "4001" starts ReLogin, whose loginCallBack reruns initData. The title button and the back key
 * both reopen MainActivity at index 2 and finish the earlier setup screens.
 */
package com.lannevia.chat.qrservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannevia.chat.R;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.logout.Logout;
import com.lannevia.chat.main.MainActivity;
import com.lannevia.chat.qrservice.adapter.QuestionBean;
import com.lannevia.chat.utils.HttpRequest;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.lannevia.chat.utils.ZXingUtils;
import com.lannevia.chat.view.MyDialogProgressDialog;
import com.tencent.qcloud.tim.uikit.relogin.ReLogin;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//二维码下载
public class CreateQRCodeDownload extends AppCompatActivity implements View.OnClickListener, ReLogin.ReLoginCallBack {

    public LinearLayout page_title_left_group;
    private TextView page_title;
    private Context mContext;
    private ImageView qr_code_img;
    private Button next_but;
    private MyDialogProgressDialog waitDialog;
    /**
     * Unix-style times sent as begin_at and end_at; each is 0 when its extra is missing.
     */
    private int startTime, endTime;
    private String qrServiceType;
    /**
     * Read from the "qaList" extra; it must be present, because getPostJson iterates it with no
     * null check and only JSONException is caught there.
     */
    private List<QuestionBean> questionBeanList;
    /**
     * Defaults to true when the extra is absent; it picks status 10 (true) or 9 (false) in the
     * request.
     */
    private boolean isOpenTime;
    /**
     * Request code handed to ReLogin so the callback can be matched to this screen.
     */
    private static final int CREATE_QR_CODE_DOWNLOAD = 100;
    /**
     * Stays null until a state "0" reply builds the image, so next_but does nothing before then.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_download);
        mContext = this;
        initView();
        initData();
    }

    /**
     * Runs on create and again after a successful relogin, so each run re-reads the extras and
     * sends a new create request.
     */
    private void initData() {
        qrServiceType = getIntent().getStringExtra("qrServiceType");
        questionBeanList = (List<QuestionBean>) getIntent().getSerializableExtra("qaList");
        isOpenTime = getIntent().getBooleanExtra("isOpenTime", true);
        startTime = getIntent().getIntExtra("startTime", 0);
        endTime = getIntent().getIntExtra("endTime", 0);
        waitDialog.show();
        createRequest();

    }

    /**
     * Builds a new client per call with a 60 s connect timeout and 300 s read and write timeouts;
     * the callbacks run on an OkHttp worker thread.
     */
    private void createRequest() {
        String token = UserInfo.getInstance().getToken();
        String systemLanguageCode = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + systemLanguageCode);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(300, TimeUnit.SECONDS);
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(300, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builder.build();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, getPostJson());
        Request request = new Request.Builder()
                .url(HttpRequest.serviceAdd())
                .post(body)
                .addHeader("Authorization", token)
                .addHeader("Accept-Language", systemLanguageCode)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            //请求错误回调方法
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.what = 3;
                // The body is read whatever the HTTP status, so an error page still arrives as
                // what 3 and then fails JSON parsing in the handler, giving "Request fail".
                final String res = response.body().string();
                Bundle bundle = new Bundle();
                bundle.putString("response", res);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });

    }

    //将接收到的数据组装成json串进行传输
    private String getPostJson() {
        // Example body:
        // {"service":{"type":T,"name":...,"begin_at":S,"end_at":E,"status":10},"extra":[{"question":Q,"answer":A}]};
        // an empty list gives "extra":[].
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject json = new JSONObject();
            json.put("type", qrServiceType);
            json.put("name", "Desktop Browser Chatbox Replacement");
            json.put("begin_at", startTime);
            json.put("end_at", endTime);
            if (isOpenTime) {
                json.put("status", 10);
            } else {
                json.put("status", 9);
            }
            jsonObject.put("service", json);
            JSONArray jsonArray = new JSONArray();
            for (QuestionBean questionBean : questionBeanList) {
                JSONObject json1 = new JSONObject();
                json1.put("question", questionBean.getQuestion());
                json1.put("answer", questionBean.getAnswer());
                jsonArray.put(json1);
            }
            jsonObject.put("extra", jsonArray);
        } catch (JSONException e) {
            // If a put fails, whatever was filled in so far is still sent.
            e.printStackTrace();
        }
        String json_string = String.valueOf(jsonObject);
        System.out.println("json_string:" + json_string);
        return json_string;
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is hidden before the switch so every reply closes it, including a failure
            // with what 1.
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
                                // getString turns a numeric state into text, so both 0 and "0"
                                // match here.
                                if (state.equals("0")) {
                                    // Reading data with getString and parsing it again works
                                    // whether the server sends a nested object or a JSON-encoded
                                    // string.
                                    JSONObject json = new JSONObject(jsonObject.getString("data"));
                                    String no = json.getString("no");
                                    initQrcode(no);
                                } else if (state.equals("4001")) {//token过期， 重新登录
                                    ReLogin.reLogin(mContext, CreateQRCodeDownload.this, CREATE_QR_CODE_DOWNLOAD);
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



    /**
     * Must run before initData, since initData shows waitDialog; mContext is set first because
     * getString is called on it here.
     */
    private void initView() {
        waitDialog = new MyDialogProgressDialog(this, R.style.CommProgressDialog);
        page_title_left_group = findViewById(R.id.page_title_left_group);
        page_title = findViewById(R.id.page_title);
        page_title.setText(mContext.getString(R.string.download_qr_code));
        page_title_left_group.setOnClickListener(this);
        next_but = findViewById(R.id.next_but);
        next_but.setOnClickListener(this);
        qr_code_img = findViewById(R.id.qr_code_img);
    }

    private void initQrcode(String no) {
        // The QR content is a URL that carries the service number and the current user id, drawn
        // at 400 by 400 pixels.
        String url = "https://chatvendor.example/service?no="+no+"&uid="+ UserInfo.getInstance().getUserId();
        bitmap = ZXingUtils.createQRImage(url, 400, 400);
        qr_code_img.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.page_title_left_group:
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("index", 2);
                mContext.startActivity(intent);
                // Finishes the earlier setup screens through their static context fields, so
                // returning does not land on them again.
                clearnAllActivity();
                finish();
                break;
            case R.id.next_but:
                //下载二维码
                if (bitmap != null) {
                    try {
                        saveFile(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtil.toastLongMessage(mContext.getResources().getString(R.string.download_failed));
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles back the same way as the title button and returns true so the default back
        // handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("index", 2);
            mContext.startActivity(intent);
            clearnAllActivity();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each screen is finished only when its static context is non-null, so a screen that was never
     * opened is skipped.
     */
    private void clearnAllActivity(){
        if( QrServiceStart.mContext != null){
            ((Activity)QrServiceStart.mContext).finish();
        }
        if(CreateAutoReplyQA.mContext != null){
            ((Activity)CreateAutoReplyQA.mContext).finish();
        }
        if(CreateLiveChatTime.mContext != null){
            ((Activity)CreateLiveChatTime.mContext).finish();
        }
    }

    @Override
    public void loginCallBack(boolean success, int requestCode) {
        if (success) {
            initData();
        } else if (requestCode == -1) {
            Logout.logout(mContext);
        }
    }


    public void saveFile(Bitmap bm) throws IOException {
        String dirPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            //文件夹不存在,就创建它
            dirFile.mkdirs();
        }

        // A random UUID name means each tap writes a new file instead of overwriting the last one.
        String fileName = UUID.randomUUID().toString() + ".jpg";
        // The file goes into DCIM/Camera under the external storage root, made above if missing.
        File myCaptureFile = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        try {
            // JPEG at quality 80; the finally block closes the stream even if compress or flush
            // throws, and the IOException goes to the caller.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } finally {
            bos.close();
        }
        // The scan broadcast asks the media scanner to index the new file so that gallery apps can
        // list it.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(myCaptureFile));
        mContext.sendBroadcast(intent);
        ToastUtil.toastLongMessage(mContext.getResources().getString(R.string.download_success));
    }
}
