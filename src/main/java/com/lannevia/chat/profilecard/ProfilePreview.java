/*
 * Shows a web page whose address arrives in the "url" intent extra, inside a WebView with
 * JavaScript on and default caching. initView sets up the title bar, the WebView settings and the
 * WebView client before initData starts the load, so the client is in place when the first page
 * finishes. A progress dialog is shown before loading and hidden when a page finishes. The left
 * title group closes the screen.
 */
package com.lannevia.chat.profilecard;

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
import com.lannevia.chat.view.MyDialogProgressDialog;

public class ProfilePreview extends AppCompatActivity implements View.OnClickListener{
    private Context mContext;

    public LinearLayout page_title_left_group;
    private TextView page_title;

    private WebView profile_preview_web;
    private String url;
    private MyDialogProgressDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_preview);
        mContext = ProfilePreview.this;
        // Created before initView, which both shows the dialog and installs the WebView client
        // that dismisses it.
        waitDialog = new MyDialogProgressDialog(this, R.style.CommProgressDialog);
        initView();
        initData();
    }

    private void initData() {
        url = this.getIntent().getStringExtra("url");
        profile_preview_web.loadUrl(url);
    }

    private void initView() {
        page_title_left_group = findViewById(R.id.page_title_left_group);
        page_title = findViewById(R.id.page_title);
        page_title.setText(mContext.getString(R.string.profile_card_string_preview));
        page_title_left_group.setOnClickListener(this);

        profile_preview_web = findViewById(R.id.profile_preview_web);

        WebSettings webSettings = profile_preview_web.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        ShareprefencesUtils.getInstance().getSystemLanguageCode();

        // The dialog stays up until the first onPageFinished call. Later page loads find it
        // already hidden and leave it alone, thanks to the isShowing check.
        waitDialog.show();
        profile_preview_web.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                webView.loadUrl(s);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_title_left_group:
                finish();
                break;

            default:
                break;
        }
    }
}
