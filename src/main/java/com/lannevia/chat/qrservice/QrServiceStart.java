/*
 * Shows a start page for the QR service, with a title from a string resource, a back area in the
 * title bar and one button. The title back area and the hardware Back key both take the same path:
 * they open MainActivity with the extra "index" set to 2 and finish this screen. The button opens
 * CreateAutoReplyQA on top of this screen. The static mContext holds the live instance between
 * onCreate and onDestroy, and every navigation call goes through it.
 */
package com.lannevia.chat.qrservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannevia.chat.R;
import com.lannevia.chat.main.MainActivity;

public class QrServiceStart extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static field that onCreate points at the current instance and onDestroy clears; the click
     * and key handlers start activities through it.
     */
    public static Context mContext;

    private TextView page_title;
    public LinearLayout page_title_left_group;

    private Button qr_service_but;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_service_start);

        // This must be assigned before initView runs, because initView reads the page title string
        // through mContext.
        mContext = this;

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared only while it still points at this instance, so a newer instance
        // that has already replaced it keeps its reference.
        if (mContext == this) {
            mContext = null;
        }
    }

    private void initView(){
        page_title_left_group = findViewById(R.id.page_title_left_group);
        page_title = findViewById(R.id.page_title);
        page_title.setText(mContext.getString(R.string.qr_as_service));

        page_title_left_group.setOnClickListener(this);

        qr_service_but = findViewById(R.id.qr_service_but);
        qr_service_but.setOnClickListener(this);
    }

    //设置android物理返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed by returning true, so the default back handling does not also run;
            // every other key falls through to super.
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(mContext, MainActivity.class);
                // The extra passes the same index as the title back path, so both routes land
                // MainActivity in the same state.
                intent.putExtra("index",2);
                mContext.startActivity(intent);
                finish();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击事件集合
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.page_title_left_group:
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("index",2);
                mContext.startActivity(intent);
                finish();
                break;
            case R.id.qr_service_but:

                // This screen is not finished here, so it stays in the back stack under
                // CreateAutoReplyQA.
                intent = new Intent(mContext, CreateAutoReplyQA.class);
                mContext.startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void initData(){


    }
}
