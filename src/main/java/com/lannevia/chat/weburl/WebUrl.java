package com.lannevia.chat.weburl;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannevia.chat.R;

/**
 * Shows the web page of the "url" extra under the "title" extra.
 */
public class WebUrl extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_url);
        TextView page_title = findViewById(R.id.page_title);
        page_title.setText(getIntent().getStringExtra("title"));
        findViewById(R.id.page_title_left_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView web = findViewById(R.id.web_url_view);
        web.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen, not in a browser.
        web.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            web.loadUrl(url);
        }
    }
}
