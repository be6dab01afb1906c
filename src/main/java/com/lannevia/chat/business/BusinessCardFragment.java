/*
 * Builds the discover tab with three rows: profile card, sub-account and QR service. The profile
 * card opens ProfileCardActivity, but tourist users get a dialog that leads to EmailLogin instead.
 * The QR service row shows waitDialog and fetches service info with OkHttp. The reply is posted
 * from OkHttp's background thread to mHandler, which parses the JSON and opens QRServiceEdit with
 * a filled ServiceBean, or QrServiceStart when there is no service data. A state of 4001 starts
 * ReLogin, whose callback repeats the fetch on success or logs out when the request code is -1.
 */
package com.lannevia.chat.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lannevia.chat.R;
import com.lannevia.chat.email.EmailLogin;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.logout.Logout;
import com.lannevia.chat.profilecard.ProfileCardActivity;
import com.lannevia.chat.qrservice.QRServiceEdit;
import com.lannevia.chat.qrservice.QrServiceStart;
import com.lannevia.chat.qrservice.adapter.QuestionBean;
import com.lannevia.chat.qrservice.adapter.ServiceBean;
import com.lannevia.chat.utils.HttpRequest;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.lannevia.chat.view.MyDialogProgressDialog;
import com.tencent.qcloud.tim.uikit.base.BaseFragment;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.LineControllerView;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.dialog.TUIKitDialog;
import com.tencent.qcloud.tim.uikit.relogin.ReLogin;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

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

public class BusinessCardFragment extends BaseFragment implements View.OnClickListener, ReLogin.ReLoginCallBack {

    private View mBaseView;
    private TitleBarLayout mTitleBar;
    private LineControllerView profile_card_layout, second_user_layout, qr_service_layout;
    /**
     * Request code handed to ReLogin.reLogin when the server answers state 4001.
     */
    private static final int SERVICE_INFO_REQUEST = 100;
    private Context mContext;
    private MyDialogProgressDialog waitDialog;
    /**
     * Rebuilt from each service-info reply that carries data, then sent to QRServiceEdit as the
     * serviceBean extra.
     */
    private ServiceBean serviceBean;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.buiness_card_fragment, container, false);
        // The host activity is kept for the dialogs, toasts and intents below, so every later use
        // depends on onCreateView having run first.
        mContext = getActivity();
        initView(mBaseView);
        return mBaseView;
    }

    private void initData() {

    }

    private void initView(View view) {
        // Created once per view inflation and reused for every QR service request.
        waitDialog = new MyDialogProgressDialog(mContext, R.style.CommProgressDialog);
        mTitleBar = view.findViewById(R.id.contact_titlebar);
        mTitleBar.setTitle(getResources().getString(R.string.tab_discover_tab_text), ITitleBarLayout.POSITION.MIDDLE);
        // The tab's title bar hides both its left group and its right icon.
        mTitleBar.getLeftGroup().setVisibility(View.GONE);
        mTitleBar.getRightIcon().setVisibility(View.GONE);

        profile_card_layout = view.findViewById(R.id.profile_card_layout);
        second_user_layout = view.findViewById(R.id.second_user_layout);
        qr_service_layout = view.findViewById(R.id.qr_service_layout);

        profile_card_layout.setCanIcon(true, R.drawable.profile_card_icon);
        profile_card_layout.setOnClickListener(this);
        profile_card_layout.setNameTextSize(16);

        second_user_layout.setCanIcon(true, R.drawable.sub_account_icon);
        second_user_layout.setOnClickListener(this);
        second_user_layout.setNameTextSize(16);

        qr_service_layout.setOnClickListener(this);
        qr_service_layout.setCanIcon(true, R.drawable.service_icon);
        qr_service_layout.setNameTextSize(16);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_card_layout:
                // The tourist flag from preferences decides between the login prompt and the
                // profile card screen.
                if (ShareprefencesUtils.getInstance().getSystemIsTourist()) {
                    showLoginDialog();
                } else {
                    Intent intent = new Intent(mContext, ProfileCardActivity.class);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.second_user_layout:
                // The sub-account row only shows a coming-soon toast.
                ToastUtil.toastLongMessage(mContext.getResources().getString(R.string.coming_soon));
                break;
            case R.id.qr_service_layout:
                // mHandler dismisses this dialog on every message it gets, so each outcome of
                // getserviceInfo, including network failure, has to post a message there to close
                // it.
                waitDialog.show();
                getserviceInfo();
                break;
        }
    }

    private void showLoginDialog() {
        // Cancel only closes the dialog; OK opens the email login screen.
        new TUIKitDialog(mContext)
            .builder()
            .setCancelable(true)
            .setCancelOutside(true)
            .setTitle(mContext.getResources().getString(R.string.error_tips))
            .setDialogWidth(0.75f)
            .setPositiveButton(mContext.getResources().getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, EmailLogin.class);
                    mContext.startActivity(intent);
                }
            }).setNegativeButton(mContext.getResources().getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            }).show();
    }

    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * fragment. OkHttp callbacks post here so that dialog, toast and navigation work runs on that
     * thread.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
            super.handleMessage(msg);
            // what 1 marks a failed request; what 3 carries the body read in onResponse under the
            // response key.
            switch (msg.what) {
                // A network failure, or a body that could not be read, closes the dialog and is shown.
                case 1:
                    Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    break;
                case 3: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String response = bundle.getString("response");
                        System.out.println("response:" + response);
                        // A null or empty body is reported just like a network failure.
                        if (response != null && !"".equals(response)) {
                            try {

                                JSONObject serviceinfoObject = new JSONObject(response);
                                // A missing state or data field throws JSONException, which is
                                // caught below and only printed, so the screen simply returns with
                                // the dialog closed.
                                String state = serviceinfoObject.getString("state");

                                if (state.equals("0")) {

                                    // The data text must be longer than two characters to count as
                                    // an existing service. For example, data {} gives the
                                    // two-character text {}, which fails the test and opens
                                    // QrServiceStart.
                                    if (serviceinfoObject.getString("data").length() > 2) {
                                        JSONObject dataObj = new JSONObject(serviceinfoObject.getString("data"));
                                        serviceBean = new ServiceBean();
                                        serviceBean.setId(dataObj.getString("id"));
                                        serviceBean.setService_no(dataObj.getString("service_no"));
                                        serviceBean.setType(dataObj.getString("type"));
                                        serviceBean.setName(dataObj.getString("name"));
                                        serviceBean.setStatus(dataObj.getString("status"));
                                        // begin_at and end_at are read as ints; a value that does
                                        // not fit throws and is caught below.
                                        serviceBean.setBegin_at(dataObj.getInt("begin_at"));
                                        serviceBean.setEnd_at(dataObj.getInt("end_at"));
                                        List<QuestionBean> qaList = new ArrayList<>();
                                        // Each qa element becomes one QuestionBean, kept in array
                                        // order.
                                        JSONArray qaListObj = new JSONArray(dataObj.getString("qa"));

                                        for (int i = 0; i < qaListObj.length(); i++) {
                                            JSONObject qaObject = qaListObj.getJSONObject(i);
                                            QuestionBean questionBean = new QuestionBean();
                                            questionBean.setId(qaObject.getString("id"));
                                            questionBean.setService_id(qaObject.getString("service_id"));
                                            questionBean.setQuestion(qaObject.getString("question"));
                                            questionBean.setAnswer(qaObject.getString("answer"));
                                            qaList.add(questionBean);
                                        }
                                        serviceBean.setQaList(qaList);

                                        Intent intent = new Intent(mContext, QRServiceEdit.class);
                                        intent.putExtra("serviceBean", serviceBean);
                                        mContext.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(mContext, QrServiceStart.class);
                                        mContext.startActivity(intent);
                                    }
                                } else if (state.equals("4001")) {
                                    // The result of ReLogin comes back through loginCallBack.
                                    ReLogin.reLogin(mContext, BusinessCardFragment.this, SERVICE_INFO_REQUEST);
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
                }
                break;
                case 4:

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds a new client on each call, with a 60-second connect timeout and 300-second read and
     * write timeouts. No body is set, so the request is a GET carrying the token and language
     * headers. Both callbacks run off the main thread and touch the UI only through mHandler.
     */
    public void getserviceInfo() {
        String token = UserInfo.getInstance().getToken();

        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + language);

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        //设置超时时间
        clientBuilder.readTimeout(300, TimeUnit.SECONDS);
        clientBuilder.connectTimeout(60, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(300, TimeUnit.SECONDS);
        OkHttpClient client = clientBuilder.build();

        final Request request = new Request.Builder()
            .url(HttpRequest.serviceInfo())
            .addHeader("Authorization", token)
            .addHeader("Accept-Language", language)
            .build();
        final Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // what 1 makes the handler close the dialog and show the failure toast.
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // what 3 sends the reply down the parsing branch of handleMessage.
                Message msg = new Message();
                msg.what = 3;
                // The whole body is read here on the background thread, for non-2xx replies too.
                // The "state" field, not the HTTP status, decides the outcome. A body that breaks
                // off counts as a failed request.
                String responseStr;
                try {
                    responseStr = response.body().string();
                } catch (IOException e) {
                    mHandler.sendEmptyMessage(1);
                    return;
                }
                Bundle bundle = new Bundle();
                // The key must match the bundle.getString("response") lookup in handleMessage.
                bundle.putString("response", responseStr);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });

    }

    @Override
    public void loginCallBack(boolean success, int requestCode) {
        if (success) {
            getserviceInfo();
        } else {
            if (requestCode == -1) {
                Logout.logout(mContext);
            }
        }
    }
}
