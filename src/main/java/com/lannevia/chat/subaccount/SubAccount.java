/*
 * Lists the user's sub accounts and lets the user add one through a dialog. onCreate shows a wait
 * dialog, and getSubAccount sends an authorized GET; adding goes through showAddDialog, checkNull
 * and requestAddSub, which posts mail and pwd. Both requests report back through mHandler, with
 * what 4 for the list and 8 for the add result. The handler dismisses the wait dialog before
 * acting on any message. A server state of 4001 starts ReLogin with a request code, and
 * loginCallBack uses that code to repeat the list request or the add request once login succeeds.
 */
package com.lannevia.chat.subaccount;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lannevia.chat.BaseActivity;
import com.lannevia.chat.DemoApplication;
import com.lannevia.chat.R;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.logout.Logout;
import com.lannevia.chat.main.MainActivity;
import com.lannevia.chat.utils.HttpRequest;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.lannevia.chat.view.MyDialogProgressDialog;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.component.dialog.TUIKitInSubAccountPutDialog;
import com.tencent.qcloud.tim.uikit.relogin.ReLogin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubAccount extends AppCompatActivity implements View.OnClickListener, ReLogin.ReLoginCallBack{

    private TextView page_title;
    private LinearLayout page_title_left_group;
    private Context mContext;
    /**
     * These are the request codes passed to ReLogin and matched in loginCallBack to choose which
     * request to resend after login.
     */
    private static final int ADD_SUB_ACCOUNT = 101;
    private static final int REQUEST_RELOGIN = 100;
    private LinearLayout page_title_right_group;
    private ImageView page_title_right_icon;
    private TUIKitInSubAccountPutDialog tuiKitInSubAccountPutDialog;
    /**
     * Both point into the add dialog's fields and are null until showAddDialog has run. checkNull
     * and requestAddSub read them, so those must only run after the dialog has been built.
     */
    private EditText account_email, account_pwd;
    private MyDialogProgressDialog waitDialog;
    private ListView sub_list;
    private ArrayList<SubBean> arrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_account);
        mContext = this;
        initView();
        initData();
    }

    private void initView() {
        page_title = findViewById(R.id.page_title);
        page_title.setText(getResources().getText(R.string.modify_user_sub_account));
        page_title_left_group = findViewById(R.id.page_title_left_group);
        page_title_right_icon = findViewById(R.id.page_title_right_icon);
        page_title_right_group = findViewById(R.id.page_title_right_group);
        page_title_right_icon.setImageResource(R.drawable.add_icon_new);
        page_title_right_icon.setVisibility(View.VISIBLE);
        page_title_right_group.setOnClickListener(this);
        // The wait dialog is built here because initData shows it right after, and the handler
        // dismisses it on every message.
        waitDialog = new MyDialogProgressDialog(this, R.style.CommProgressDialog);
        page_title_left_group.setOnClickListener(this);
        sub_list = findViewById(R.id.sub_list);
    }

    private void initData() {
        arrayList = new ArrayList<>();
        // The dialog is shown before the request goes out, and mHandler closes it when either
        // callback posts its message.
        waitDialog.show();
        getSubAccount();
    }

    // 1: request failed, 4: sub account list response, 8: add sub account response
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Dismissing first, for every what value, closes the spinner on failure (what 1) as
            // well as on either response, even though case 1 has no other handling.
            if(waitDialog.isShowing()){
                waitDialog.dismiss();
            }
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    break;
                case 4:
                    Bundle bRes = msg.getData();
                    if(null != bRes){
                        String response = bRes.getString("response");
                        System.out.println("response:" + response);
                        if(response == null || "".equals(response)){
                            Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                            return ;
                        }
                        try {
                            JSONObject json = new JSONObject(response);
                            // The state field is read with get().toString(), so a numeric 0 and a
                            // string "0" both compare equal to "0".
                            String state = json.get("state").toString();
                            if(state.equals("0")){
                                // getString throws when data is absent, so that case lands in the
                                // catch. json.length() counts top-level keys such as state and
                                // data, so any response reaching here passes it, and an empty data
                                // array yields no entries.
                                if(json.getString("data") != null && json.length() > 0){
                                    // data is read as text and parsed again, which works whether
                                    // the server sends the array itself or the array encoded as a
                                    // JSON string.
                                    JSONArray jsonArray = new JSONArray(json.getString("data"));
                                    for(int i = 0; i < jsonArray.length(); i++){
                                        JSONObject subJson = jsonArray.getJSONObject(i);
                                        SubBean subBean = new SubBean();
                                        // Each element must carry mail, status, number and
                                        // updated_at. A missing key throws, and the catch drops
                                        // the remaining elements, leaving the ones already added
                                        // in arrayList.
                                        subBean.setMail(subJson.getString("mail"));
                                        subBean.setStatus(subJson.getString("status"));
                                        subBean.setNumber(subJson.getString("number"));
                                        subBean.setUpdated_at(subJson.getString("updated_at"));
                                        arrayList.add(subBean);
                                    }
                                    disPlay();
                                }else {
                                    createSubAccount();
                                }
                            }else{
                                if(state.equals("4001")){
                                    // The list request is tagged REQUEST_RELOGIN, so a successful
                                    // relogin resends getSubAccount. Other non-zero states end
                                    // with no action.
                                    ReLogin.reLogin(mContext, SubAccount.this, REQUEST_RELOGIN);
                                }else if(state.equals("1003")){

                                }else if(state.equals("3")){

                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 8:
                    Bundle bRes1 = msg.getData();
                    if(null != bRes1){
                        String response = bRes1.getString("response");
                        System.out.println("response:" + response);
                        if(response == null || "".equals(response)){
                            Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                            return ;
                        }
                        try {
                            JSONObject json = new JSONObject(response);
                            // getString also turns a numeric state into its string form, so this
                            // matches the same values as the list branch.
                            String state = json.getString("state");
                            // A state of "0" ends handling here with no change to the screen.
                            if(state.equals("0")){

                            }else{
                                if(state.equals("4001")){
                                    // The add request is tagged ADD_SUB_ACCOUNT, so loginCallBack
                                    // resends requestAddSub, which reads mail and pwd again from
                                    // the same dialog fields.
                                    ReLogin.reLogin(mContext, SubAccount.this, ADD_SUB_ACCOUNT);
                                }else if(state.equals("1003")){
                                    // State 1003 logs out, shuts TUIKit down, then finishes this
                                    // activity and the main activity held in the static
                                    // MainActivity.mContext, so the user leaves both screens.
                                    BaseActivity.logout(DemoApplication.instance());
                                    TUIKit.unInit();
                                    if(mContext != null){
                                        ((Activity)mContext).finish();
                                    }
                                    if(MainActivity.mContext != null){
                                        ((Activity)MainActivity.mContext).finish();
                                    }
                                }else if(state.equals("3")){

                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    private void createSubAccount() {

    }

    private void disPlay() {

    }

    private void getSubAccount() {
        String token = UserInfo.getInstance().getToken();
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + language);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // These longer timeouts apply only to this client and replace OkHttp's ten-second
        // defaults; the other two requests in these files use a default client.
        builder.readTimeout(300, TimeUnit.SECONDS);
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(300, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builder.build();
        // The token is sent as the Authorization header value exactly as UserInfo returns it,
        // alongside the stored language code.
        final Request request = new Request.Builder()
                .url(HttpRequest.accountSubList())
                .addHeader("Authorization", token)
                .addHeader("Accept-Language", language)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.what = 4;
                // string() reads the whole body on OkHttp's worker thread; only the text crosses
                // to the UI thread, inside the Bundle under the key response, which the handler
                // reads back.
                String result = response.body().string();
                Bundle bundle = new Bundle();
                bundle.putString("response", result);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }

    private void requestAddSub() {
        // mail and pwd are read when the request is built, so a resend after relogin uses whatever
        // the dialog fields hold at that moment.
        String mail = account_email.getText().toString();
        String token = UserInfo.getInstance().getToken();
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + language);
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        // The form carries the "mail" and "pwd" fields.
        builder.add("mail", mail);
        builder.add("pwd", account_pwd.getText().toString());
        FormBody formBody = builder.build();
        final Request request = new Request.Builder()
                .url(HttpRequest.addAccountSub())
                .post(formBody)
                .addHeader("Authorization", token)
                .addHeader("Accept-Language", language)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.what = 8;
                String result = response.body().string();
                Bundle bundle = new Bundle();
                bundle.putString("response", result);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }

    @Override
    public void loginCallBack(boolean isSuccess, int requestCode) {
        if(isSuccess){//重新登录后继续上次的操作
            switch (requestCode){
                case REQUEST_RELOGIN:
                    getSubAccount();
                    break;
                case ADD_SUB_ACCOUNT:
                    requestAddSub();
                    break;
            }
        }else{
            // A failed relogin logs out only when ReLogin reports request code -1; any other code
            // leaves the screen as it is.
            if(requestCode == -1){
                Logout.logout(mContext);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.page_title_left_group:
                finish();
                break;
            case R.id.page_title_right_group:
                showAddDialog();
                break;
        }
    }

    private void showAddDialog() {
        tuiKitInSubAccountPutDialog = new TUIKitInSubAccountPutDialog(SubAccount.this);
        tuiKitInSubAccountPutDialog.builder()
                .setCancelable(false)
                .setCancelOutside(true)
                .setDialogWidth(0.75f)
                .setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog stays open when checkNull fails, so the user can correct the
                        // input; it closes only right before the request is sent.
                        if(checkNull()){
                            tuiKitInSubAccountPutDialog.dismiss();
                            requestAddSub();
                        }
                    }
                })
                .show();
        // The field references are taken from the dialog just built, so each new dialog replaces
        // the references that checkNull and requestAddSub use.
        account_email = tuiKitInSubAccountPutDialog.getAccountEmail();
        account_pwd = tuiKitInSubAccountPutDialog.getAccountPwd();
    }

    private boolean checkNull() {
        String _email = account_email.getText().toString();
        String _pwd = account_pwd.getText().toString();
        // The only checks are a non-empty email containing "@" and a password of at least six
        // characters. "a@b" with "123456" passes, while "ab" or "12345" fails.
        if(_email.length() > 0 && _email.contains("@")){
            if(_pwd.length() >= 6){
                return true;
            }else{
                return false;
            }

        }else{
            return false;
        }
    }
}
