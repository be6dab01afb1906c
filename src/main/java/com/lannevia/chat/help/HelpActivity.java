/*
 * Shows a list of help topics fetched from the server, opens each topic in a web page screen, and
 * offers a separate entry to the feedback screen. onCreate binds the views, then initData starts a
 * fresh list and sends an asynchronous OkHttp request carrying the stored token and language code.
 * The response body is handed to mHandler, which parses the entries into helpBeanList and then
 * builds the adapter from that list. When the server reports an expired token, ReLogin is started
 * with this activity as its callback, and a successful re-login runs initData again so the request
 * is repeated.
 */
package com.lannevia.chat.help;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lannevia.chat.R;
import com.lannevia.chat.feedback.FeedBack;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.logout.Logout;
import com.lannevia.chat.utils.HttpRequest;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.lannevia.chat.weburl.WebUrl;
import com.tencent.qcloud.tim.uikit.relogin.ReLogin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 帮助中心
 */
public class HelpActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ReLogin.ReLoginCallBack {

    /**
     * Holds the activity itself; it is set in onCreate before initView runs, because initView
     * reads the title string through it.
     */
    private Context mContext;
    private HelpAdapter helpAdapter;
    /**
     * Filled only on the handler's state "0" path; onItemClick uses a list position as an index
     * into it.
     */
    private List<HelpBean> helpBeanList;
    public LinearLayout page_title_left_group;
    private TextView page_title;
    private ListView help_list;
    /**
     * Request code passed to ReLogin.reLogin when the expired-token state comes back.
     */
    private final static int HELP_REQUEST = 100;
    private LinearLayout feedback_layout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        mContext = this;
        initView();
        initData();
    }
    private void initView(){
        page_title_left_group = findViewById(R.id.page_title_left_group);
        page_title = findViewById(R.id.page_title);
        page_title.setText(mContext.getString(R.string.modify_user_help));
        page_title_left_group.setOnClickListener(this);
        help_list = findViewById(R.id.help_list);
        help_list.setOnItemClickListener(this);
        feedback_layout = findViewById(R.id.feedback_layout);
        feedback_layout.setOnClickListener(this);
    }
    private void initData(){
        // A new list is made on each call, so the repeat call after re-login does not append to
        // entries from an earlier response.
        helpBeanList = new ArrayList<>();
        getQuestionList();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.page_title_left_group:
                finish();
                break;
            case R.id.feedback_layout:
                mContext.startActivity(new Intent(mContext, FeedBack.class));
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes helpBeanList, the same list that disPlay gives to the adapter.
        HelpBean helpBean = helpBeanList.get(position);
        Intent intent = new Intent(mContext,WebUrl.class);
        // WebUrl receives the page address and title as the extras "url" and "title".
        intent.putExtra("url",helpBean.getUrl());
        intent.putExtra("title",helpBean.getTitle());
        mContext.startActivity(intent);
    }
    /**
     * 请求帮助
     */
    public void getQuestionList(){
        // 获取token
        String token = UserInfo.getInstance().getToken();
        // The language code goes out as the Accept-Language header, next to the token in
        // Authorization.
        String language =  ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : "+language);
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(HttpRequest.questionList())
                .addHeader("Authorization",token)
                .addHeader("Accept-Language",language)
                .build();
        Call call = okHttpClient.newCall(request);
        // The OkHttp callbacks run off the main thread, so results are passed to mHandler instead
        // of touching views here.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure posts what 1, which the handler takes no action on.
                mHandler.sendEmptyMessage(1);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // what 3 marks a received body; the body is read into a String here, on the
                // callback thread, and carried in the Bundle under "response".
                Message message = new Message();
                message.what = 3;
                String json = response.body().string();
                Bundle bundle = new Bundle();
                bundle.putString("response",json);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    break;
                case 3:
                    Bundle bundle = msg.getData();
                    if(bundle != null){
                        String response = bundle.getString("response");
                        System.out.println("response:" + response);
                        // A missing or empty body shows a toast instead of being parsed.
                        if(response != null && !"".equals(response)){
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String state = jsonObject.getString("state");
                                if(state.equals("0")){
                                    // The "data" field is read as a string and then parsed as an
                                    // array; an item without url or title throws into the catch
                                    // below, which skips disPlay even for the items already added.
                                    JSONArray dataArray = new JSONArray(jsonObject.getString("data"));
                                    for(int i=0;i<dataArray.length();i++){
                                        JSONObject itemObject = dataArray.getJSONObject(i);
                                        HelpBean helpBean = new HelpBean();
                                        helpBean.setUrl(itemObject.getString("url"));
                                        helpBean.setTitle(itemObject.getString("title"));
                                        helpBeanList.add(helpBean);
                                    }
                                    // The adapter is created only after every item is added, so
                                    // the whole list appears at once.
                                    disPlay();
                                } else if (state.equals("4001")) {
                                    /**
                                     * 表示token过期
                                     * 自动重新登录
                                     */
                                    ReLogin.reLogin(mContext,HelpActivity.this,HELP_REQUEST);
                                } else if (state.equals("1003")) {
                                    /**
                                     * 没有登录
                                     */
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else{
                            Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private void disPlay(){
        helpAdapter = new HelpAdapter(mContext,helpBeanList);
        help_list.setAdapter(helpAdapter);
    }
    /**
     * 重新登录回调
     * @param success 是否重新登录成功
     * @param code 失败时的返回码
     */
    @Override
    public void loginCallBack(boolean success, int code) {
        // On success the list is requested again; on failure only code -1 logs out, and any other
        // code leaves the screen unchanged.
        if(success){
            initData();
        }else{
            if(code == -1){
                Logout.logout(mContext);
            }
        }
    }
}
