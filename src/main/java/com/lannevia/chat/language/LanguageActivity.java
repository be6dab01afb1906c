/*
 * Lets the user pick a target translation language from a list fetched from the server. onCreate
 * binds the views and starts the request. OkHttp runs it off the main thread, and its callbacks
 * pass the result to mHandler, which parses the JSON into LanguageBean entries and builds the
 * adapter. Tapping a row stores the choice in ShareprefencesUtils and returns its name to the
 * caller. An expired token starts ReLogin, whose callback either reloads the list or logs out.
 */
package com.lannevia.chat.language;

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

import androidx.appcompat.app.AppCompatActivity;

import com.lannevia.chat.R;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.logout.Logout;
import com.lannevia.chat.utils.HttpRequest;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.tencent.qcloud.tim.uikit.relogin.ReLogin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class LanguageActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ReLogin.ReLoginCallBack
{

    /**
     * Request code handed to ReLogin when the server reports an expired token.
     */
    private static final int REQUEST_RELOGIN = 100;
    public LinearLayout page_title_left_group;
    private Context mContext;
    private TextView page_title;
    private ListView language_list;
    /**
     * onItemClick indexes this list by row position, so it must hold exactly what the adapter
     * shows.
     */
    private List<LanguageBean> languageBeanList;
    private LanguageAdapter languageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_language);
        initView();
        initData();
    }

    private void initView()
    {
        language_list = findViewById(R.id.language_list);
        page_title_left_group = findViewById(R.id.page_title_left_group);
        page_title = findViewById(R.id.page_title);
        page_title.setText(mContext.getString(R.string.modify_user_translate_language));
        page_title_left_group.setOnClickListener(this);
        language_list.setOnItemClickListener(this);
    }

    private void initData()
    {
        // A new list is made on each call, so a reload after re-login starts empty and does not
        // append to earlier entries.
        languageBeanList = new ArrayList<>();
        translateLanguage();
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // what 1 means the network call failed, and what 3 carries the raw body under the
            // "response" key; any other code is ignored.
            switch (msg.what)
            {
                case 1:
                    // request failed
                    Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Bundle b = msg.getData();
                    if (null != b)
                    {
                        String response = b.getString("response");
                        System.out.println("response:" + response);

                        if (null != response && !"".equals(response))
                        {
                            try
                            {
                                // Expects a body such as
                                // {"state":"0","data":{"en":"English","de":"German"}}. Because
                                // data is read as a string and parsed again, that body yields two
                                // beans: key "en" with name "English", and key "de" with name
                                // "German".
                                JSONObject json = new JSONObject(response);
                                String state = json.getString("state");

                                if (state.equals("0"))
                                {
                                    JSONObject data = new JSONObject(json.getString("data"));

                                    Iterator it = data.keys();
                                    while (it.hasNext())
                                    {
                                        LanguageBean languageBean = new LanguageBean();
                                        String key = (String) it.next();
                                        String value = data.getString(key);

                                        languageBean.setKey(key);
                                        languageBean.setName(value);
                                        languageBeanList.add(languageBean);
                                    }

                                    // The adapter is built only after every key has been added,
                                    // and each call replaces any earlier adapter.
                                    disPlay();
                                } else if (state.equals("4001"))
                                {
                                    // token expired
                                    ReLogin.reLogin(mContext, LanguageActivity.this, REQUEST_RELOGIN);
                                } else if (state.equals("1003"))
                                {
                                    // no handling for this state
                                }

                            } catch (Exception ex)
                            {
                                /// 捕获所有异常
                                ex.printStackTrace();
                                // Any parse failure, such as a missing state or data field, ends
                                // here and no list is shown; beans added before the failure stay
                                // in the list.
                                Toast.makeText(mContext, "Json error", Toast.LENGTH_LONG).show();
                            }

                        } else
                        {
                            Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                        }

                    } else
                    {
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    }

                    break;
            }
        }
    };

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.page_title_left_group:
                finish();
                break;
        }
    }

    private void translateLanguage()
    {
        // The token goes as-is into the Authorization header, and the system language code is sent
        // as Accept-Language.
        String token = UserInfo.getInstance().getToken();

        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + language);

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(HttpRequest.getTranslateLanguage())
                .addHeader("Authorization", token)
                .addHeader("Accept-Language", language)
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue returns at once and both callbacks run on an OkHttp worker thread, so they only
        // post to mHandler and touch no views.
        call.enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {

                Message msgMessage = new Message();
                msgMessage.what = 3;

                // The body can be read only once; it is read here whatever the HTTP status, so an
                // error body also reaches the handler as case 3.
                String response2 = response.body().string();

                Bundle bundle = new Bundle();
                bundle.putString("response", response2);

                msgMessage.setData(bundle);
                mHandler.sendMessage(msgMessage);
            }
        });
    }

    private void disPlay()
    {
        languageAdapter = new LanguageAdapter(mContext, languageBeanList);

        language_list.setAdapter(languageAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // A row position maps straight into languageBeanList because the adapter was built over
        // this same list.
        LanguageBean languageBean = languageBeanList.get(position);

        ShareprefencesUtils.getInstance().saveTranslateLanguageName(languageBean.getName());
        ShareprefencesUtils.getInstance().saveTranslateLanguageCode(languageBean.getKey());

        Intent intent = new Intent();
        // The caller gets only the display name under "name"; the key was just saved through
        // ShareprefencesUtils.
        intent.putExtra("name", languageBean.getName());

        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void loginCallBack(boolean succ, int requestCode)
    {
        if (succ)
        {
            // A successful re-login repeats the whole load: it clears the list and sends a new
            // request, reading the token from UserInfo again.
            initData();
        } else
        {
            // Only a request code of -1 leads to logout; a failed re-login with any other code
            // leaves the screen as it is.
            if (requestCode == -1)
                Logout.logout(mContext);
        }
    }
}
