/*
 * Sets up the registration screen. It applies the layout, colours the title bar with
 * status_bar_color, sets the page title and pre-fills the region field with a fixed mainland China
 * (+86) label. Tapping the title back area only finishes the activity, which returns to whatever
 * screen launched it.
 */
package com.lannevia.chat.regist;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannevia.chat.R;

public class RegistActivity extends AppCompatActivity implements View.OnClickListener {

    public Context mContext;

    public TextView page_title;
    public LinearLayout page_title_left_group;
    public EditText login_regions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);

        // Assigned before initView, because the title text is read through mContext.
        mContext = this;

        initView();
    }

    private void initView(){
        LinearLayout title_layout = findViewById(R.id.title_layout);
        title_layout.setBackgroundColor(getResources().getColor(R.color.status_bar_color));

        page_title = findViewById(R.id.page_title);
        page_title_left_group = findViewById(R.id.page_title_left_group);
        login_regions = findViewById(R.id.login_regions);

        page_title_left_group.setOnClickListener(this);
        page_title.setText(mContext.getString(R.string.title_activity_regist));

        // The region text is a hard-coded string, not read from the device locale or settings.
        login_regions.setText("中国大陆（+86）");
    }

    /**
     * 点击事件集合
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.page_title_left_group:
                // Nothing is saved or passed back; the screen simply closes.
                finish();
                break;
            default:
                break;
        }
    }
}
