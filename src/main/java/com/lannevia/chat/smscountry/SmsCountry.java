/*
 * Shows a list of countries fetched from the server and returns the one the user taps to the
 * calling activity. onCreate sets up the title bar and the list listener, then getCountry sends an
 * asynchronous GET with the stored language as Accept-Language. The OkHttp callback posts the raw
 * body, or a failure, to mHandler, which parses the JSON on the UI thread into countryBeanList and
 * hands that list to a new CountryAdapter. A tap reads the bean at the tapped position from that
 * same list and finishes with RESULT_OK, so the list and the adapter must stay in step.
 */
package com.lannevia.chat.smscountry;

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
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.utils.HttpRequest;
import com.lannevia.chat.utils.ShareprefencesUtils;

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

public class SmsCountry extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public LinearLayout page_title_left_group;
    private TextView page_title;
    private ListView country_list;
    private CountryAdapter countryAdapter;
    private List<CountryBean> countryBeanList;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_country);
        // mContext must be set before initView, which reads the title string through it, and
        // before any handler message, which uses it for toasts.
        mContext = this;
        initView();
        initData();
    }

    private void initData() {
        // The list is created before the request is sent, so the handler always has a list to
        // clear and fill.
        countryBeanList = new ArrayList<>();
        getCountry();
    }

    private void initView() {
        page_title_left_group = findViewById(R.id.page_title_left_group);
        page_title = findViewById(R.id.page_title);
        page_title.setText(mContext.getString(R.string.regions));
        page_title_left_group.setOnClickListener(this);
        country_list = findViewById(R.id.country_list);
        country_list.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.page_title_left_group){
            finish();
        }
    }

    private void getCountry() {
        String token = UserInfo.getInstance().getToken();
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + language);
        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(HttpRequest.getSmsCountry())
                .addHeader("Accept-Language", language)
                .build();
        Call call = okHttpClient.newCall(request);
        // OkHttp runs these callbacks on a worker thread, so results go through mHandler to reach
        // the UI thread.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.what = 3;
                // Any HTTP status reaches this branch, so the body is forwarded whatever the
                // status, and the handler decides by the JSON state field.
                String result = response.body().string();
                Bundle bundle = new Bundle();
                bundle.putString("response", result);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }

    // 1: request failed, 3: country list response
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Bundle bRes = msg.getData();
                    if(null != bRes){
                        String response = bRes.getString("response");
                        System.out.println("response:" + response);
                        if(response == null || "".equals(response)){
                            Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                            return ;
                        }
                        // Clearing before parsing means a repeated response replaces the old
                        // entries instead of appending to them. If parsing fails midway, the list
                        // keeps only the entries added before the failure.
                        countryBeanList.clear();
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only a state of "0" counts as success, and then data must be an
                            // array of objects. Any other state shows the server's msg text as a
                            // toast, and a missing msg key throws into the catch below.
                            if(json.get("state").toString().equals("0")){
                                JSONArray jsonArray = new JSONArray(json.get("data").toString());
                                for(int i = 0; i < jsonArray.length(); i++){
                                    CountryBean countryBean = new CountryBean();
                                    JSONObject dataJson = jsonArray.getJSONObject(i);
                                    // JSON keys map as name to nicename, code to numcode and
                                    // number to phonecode. A missing key throws, lands in the
                                    // catch below, which reports it, and skips disPlay.
                                    countryBean.setNicename(dataJson.getString("name"));
                                    countryBean.setNumcode(dataJson.getString("code"));
                                    countryBean.setPhonecode(dataJson.getString("number"));
                                    countryBeanList.add(countryBean);
                                }
                                // A new adapter is set on every successful parse, so the list view
                                // redraws from countryBeanList as it now stands.
                                disPlay();
                            }else{
                                String msgText = json.get("msg").toString();
                                Toast.makeText(mContext, msgText, Toast.LENGTH_LONG).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(mContext, "Json error", Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    private void disPlay() {
        countryAdapter = new CountryAdapter(mContext, countryBeanList);
        country_list.setAdapter(countryAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes countryBeanList directly, which holds because the adapter shows that
        // same list in the same order. The caller reads the bean back under the key country_bean.
        CountryBean countryBean = countryBeanList.get(position);
        Intent data = new Intent();
        data.putExtra("country_bean", countryBean);
        setResult(RESULT_OK, data);
        finish();
    }
}
