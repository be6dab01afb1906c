/*
 * Shows an about-us screen: a title bar whose left group closes the activity, and a WebView that
 * loads the about page with the app's stored language code as a query parameter.
 */
package com.lannevia.chat.aboutus;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannevia.chat.R;
import com.lannevia.chat.utils.ShareprefencesUtils;

public class AboutUs extends AppCompatActivity implements View.OnClickListener {

    private TextView page_title;
    public LinearLayout page_title_left_group;
    private WebView about_us_web;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        mContext = this;

        initView();
    }

    private void initView() {
        page_title_left_group = findViewById(R.id.page_title_left_group);
        page_title = findViewById(R.id.page_title);
        page_title.setText(mContext.getString(R.string.modify_user_about_us));
        page_title_left_group.setOnClickListener(this);

        about_us_web = findViewById(R.id.about_us_web);

        // 开启JavaScript支持
        WebSettings settings = about_us_web.getSettings();
        // LOAD_DEFAULT lets the WebView follow the page's normal HTTP cache rules, rather than
        // forcing either the network or the cache.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true);
        // The stored language code is appended as the language query parameter, so the page can
        // match the app's chosen language.
        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        about_us_web.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //在手机上打开新链接
                view.loadUrl(url);
                // Loading the URL here and returning true keeps every followed link inside this
                // WebView instead of handing it to another app.
                return true;
            }
        });

        about_us_web.loadUrl("https://company.example/aboutus.html?language=" + language);

    }

    @Override
    public void onClick(View v) {
        // Only the title's left group is registered with this listener, so any other view id is
        // ignored.
        if (v.getId() == R.id.page_title_left_group) {
            finish();
        }
    }
}
