/*
 * Lets the user switch timed availability of a live-chat service on or off, pick its start and end
 * times, and post the change to the server. The service arrives as a ServiceBean extra: initData
 * turns its status into the switch state and its begin_at and end_at seconds into text. Picking a
 * time writes the static startTime or endTime field, and getPostJson reads these together with
 * isOpenTime when the save button calls editRequest. The OkHttp callback hands the reply to
 * mHandler. On state 0 it sets RESULT_OK and finishes so the caller can reload, and on state 4001
 * it starts a re-login that loginCallBack answers by sending the request again.
 */
package com.lannevia.chat.qrservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannevia.chat.R;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.logout.Logout;
import com.lannevia.chat.qrservice.adapter.ServiceBean;
import com.lannevia.chat.utils.HttpRequest;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.lannevia.chat.view.MyDialogProgressDialog;
import com.tencent.qcloud.tim.uikit.relogin.ReLogin;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditLiveChatTime extends AppCompatActivity implements View.OnClickListener, ReLogin.ReLoginCallBack {
    /**
     * Request code handed to ReLogin; on success loginCallBack does not check it and re-sends the
     * edit whatever code comes back.
     */
    private static final int EDIT_LIVE_CHAT_TIME = 100;

    private Context mContext;
    private TextView page_title;
    public LinearLayout page_title_left_group;
    private Button next_but;

    private Switch display_btnSwitch;
    /**
     * True when the start and end rows are shown and the post will carry status 10; false means
     * the post carries status 9.
     */
    private boolean isOpenTime = false;
    private TextView startTimeTitle;
    private TextView endTimeTitle;
    private TextView startTimeText;
    private TextView endTimeText;
    private LinearLayout startTimeLayout;
    private LinearLayout endTimeLayout;

    private ServiceBean serviceBean;

    /**
     * The time pickers read their initial hour and minute from this, so they open at the time this
     * activity was created, not at the stored start or end time.
     */
    Calendar calendar = Calendar.getInstance(Locale.CHINA);
    /**
     * Seconds since midnight. Static, so the value is shared by every instance of this activity
     * and can be set from the static showTimePickerDialog; initData overwrites both fields from
     * the bean on each start.
     */
    private static int startTime;
    private static int endTime;

    private MyDialogProgressDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_chat_online_time_edit);
        mContext = this;
        // initView must run first, because initData writes to the views that initView looks up.
        initView();
        initData();
    }

    private void initData() {
        serviceBean = (ServiceBean) getIntent().getSerializableExtra("serviceBean");
        // Only status "10" turns the switch on; "9" and any other value leave it off. Saving
        // always writes 9 or 10 back, so an unknown status saved with the switch off becomes 9.
        if (serviceBean.getStatus().equals("9")) {
            isOpenTime = false;
        } else if (serviceBean.getStatus().equals("10")) {
            isOpenTime = true;
        } else {
            isOpenTime = false;
        }
        disPlay(isOpenTime);
        startTime = serviceBean.getBegin_at();
        endTime = serviceBean.getEnd_at();
        startTimeText.setText(getTimeText(startTime));
        endTimeText.setText(getTimeText(endTime));

        // The checked state is set before the listener is attached, so this initial value does not
        // go through onCheckedChanged.
        display_btnSwitch.setChecked(isOpenTime);
        display_btnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling only changes the flag and the view; nothing is sent until the save
                // button is pressed.
                isOpenTime = isChecked;
                disPlay(isOpenTime);
            }
        });
    }

    /**
     * Formats seconds since midnight as "HH : MM". The first division gives minutes. Example:
     * 34200 / 60 = 570 minutes, which is 9 h 30 min, shown as "09 : 30".
     * Hours are not wrapped at 24, so 90000 shows as "25 : 00".
     */
    private String getTimeText(int seconds) {
        // Integer division drops leftover seconds, so 34259 gives 570 minutes and still shows "09
        // : 30".
        int minutes = seconds/60;
        //转换成小时和分钟数
        int hour = minutes/60;
        int minute = minutes%60;
        String hourStr = (hour<10) ? "0"+hour:""+hour;
        String minuteStr = (minute<10) ? "0"+minute:""+minute;
        return hourStr + " : " + minuteStr ;
    }

    /**
     * Shows or hides both titles and both rows together; the stored times are kept while hidden
     * and are still sent in the post.
     */
    private void disPlay(boolean isOpenTime) {
        if (isOpenTime) {
            startTimeTitle.setVisibility(View.VISIBLE);
            endTimeTitle.setVisibility(View.VISIBLE);
            startTimeLayout.setVisibility(View.VISIBLE);
            endTimeLayout.setVisibility(View.VISIBLE);
        } else {
            startTimeTitle.setVisibility(View.GONE);
            endTimeTitle.setVisibility(View.GONE);
            startTimeLayout.setVisibility(View.GONE);
            endTimeLayout.setVisibility(View.GONE);
        }
    }

    private void initView() {
        waitDialog = new MyDialogProgressDialog(this, R.style.CommProgressDialog);
        page_title_left_group = findViewById(R.id.page_title_left_group);
        page_title = findViewById(R.id.page_title);
        page_title.setText(mContext.getString(R.string.live_chat_time));
        page_title_left_group.setOnClickListener(this);
        next_but = findViewById(R.id.next_but);
        next_but.setOnClickListener(this);

        display_btnSwitch = findViewById(R.id.display_btnSwitch);
        startTimeLayout = findViewById(R.id.startTimeLayout);
        endTimeLayout = findViewById(R.id.endTimeLayout);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        startTimeTitle = findViewById(R.id.startTimeTitle);
        endTimeTitle = findViewById(R.id.endTimeTitle);
        startTimeText = findViewById(R.id.startTimeText);
        endTimeText = findViewById(R.id.endTimeText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_title_left_group:
                finish();
                break;
            case R.id.next_but:
                // The dialog is shown before the request; mHandler dismisses it for every result
                // message.
                waitDialog.show();
                editRequest();
                break;
            case R.id.startTimeLayout:
                // The last argument selects the field: 0 writes startTime, and any other value
                // writes endTime.
                showTimePickerDialog(EditLiveChatTime.this, 2, startTimeText, calendar, 0);
                break;
            case R.id.endTimeLayout:
                showTimePickerDialog(EditLiveChatTime.this, 2, endTimeText, calendar, 1);
                break;
        }
    }

    /**
     * 编辑咨询时间段
     */
    private void editRequest() {
        //--header
        String token = UserInfo.getInstance().getToken();
        // Token and language are read on every call, not cached in the activity.
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + language);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A new client with long read and write timeouts is built for each request.
        builder.readTimeout(300, TimeUnit.SECONDS);
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(300, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();
        // getPostJson runs here, so the body reflects the switch and the times at the moment the
        // request is sent.
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), getPostJson());
        final Request request = new Request.Builder()
                .url(HttpRequest.serviceEdit())
                .post(requestBody)
                .addHeader("Authorization", token)
                .addHeader("Accept-Language", language)
                .build();
        Call call = client.newCall(request);
        // The callbacks run on an OkHttp worker thread. Results go through mHandler so that views
        // are only touched on the thread that owns the handler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // what 1 marks a call that got no reply at all.
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.what = 3;
                // OkHttp calls onResponse for any HTTP status, so what 3 means only that a reply
                // arrived. The body is read to a string on the worker thread and carried under the
                // key "response".
                String resp = response.body().string();
                Bundle bundle = new Bundle();
                bundle.putString("response", resp);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 响应处理
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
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
                        // A null or empty body is treated as a failure, the same as a missing
                        // bundle below.
                        if (response != null && !"".equals(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getString throws if "state" is missing; the catch below then
                                // tells the user the request failed.
                                String state = jsonObject.getString("state");
                                if (state.equals("0")) {
                                    ToastUtil.toastLongMessage(mContext.getResources().getString(R.string.success));
                                    Intent intent = new Intent();
                                    // RESULT_OK tells QRServiceEdit, which started this screen
                                    // with NEED_REFRESH, to fetch the service again.
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else if (state.equals("4001")) {
                                    // ReLogin later calls loginCallBack on this activity. The wait
                                    // dialog has already been dismissed and is not shown again for
                                    // the retry.
                                    ReLogin.reLogin(mContext, EditLiveChatTime.this, EDIT_LIVE_CHAT_TIME);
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
     * Builds the edit body. For example, with the switch on and 09:00 to 18:00 it holds service
     * {id, type, begin_at 32400, end_at 64800, status 10} and extra {add [], edit [], del []}.
     * This screen always sends the three extra arrays empty.
     */
    private String getPostJson() {
        JSONObject jsonObject = new JSONObject();
        // If a put throws, the error is only printed, and whatever was built so far is still
        // serialized and returned.
        try {

            JSONObject jsonObjectService = new JSONObject();
            jsonObjectService.put("id", serviceBean.getId());
            jsonObjectService.put("type", serviceBean.getType());
            jsonObjectService.put("begin_at", startTime);
            jsonObjectService.put("end_at", endTime);
            if (isOpenTime) {
                jsonObjectService.put("status", 10);
            } else {
                jsonObjectService.put("status", 9);
            }

            jsonObject.put("service", jsonObjectService);

            JSONArray add_jsonArray = new JSONArray();
            JSONArray edit_jsonArray = new JSONArray();
            JSONArray del_jsonArray = new JSONArray();
            JSONObject jsonObjectExtra = new JSONObject();
            jsonObjectExtra.put("add", add_jsonArray);
            jsonObjectExtra.put("edit", edit_jsonArray);
            jsonObjectExtra.put("del", del_jsonArray);
            jsonObject.put("extra", jsonObjectExtra);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json_string = String.valueOf(jsonObject);
        System.out.println("json_string:" + json_string);

        return json_string;
    }

    @Override
    public void loginCallBack(boolean isSuccess, int requestCode) {
        if (isSuccess) {
            editRequest();
        } else if (requestCode == -1) {
            Logout.logout(mContext);
        }
    }

    /**
     * Static, and it writes the static time fields directly. The text is not zero-padded: 9:05
     * shows "9 : 5", unlike getTimeText, which shows "09 : 05". The stored
     * value is 9*3600 + 5*60 = 32700.
     */
    public static void showTimePickerDialog(Activity activity, int themeResId, final TextView tv, Calendar calendar, final int from) {
        // 直接创建一个TimePickerDialog对话框实例，并将它显示出来
        new TimePickerDialog(activity, themeResId,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        tv.setText(hourOfDay + " : " + minute);
                        if (from == 0) {
                            startTime = hourOfDay * 60 * 60 + minute * 60;
                        } else {
                            endTime = hourOfDay * 60 * 60 + minute * 60;
                        }
                    }
                }
                // 设置初始时间
                , calendar.get(Calendar.HOUR_OF_DAY)
                , calendar.get(Calendar.MINUTE)
                // 设置24小时制
                , true).show();

    }
}
