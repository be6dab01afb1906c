/*
 * Second setup step: receives the question and answer list and the service type, lets the user
 * switch service hours on or off and pick start and end times, then forwards everything to
 * CreateQRCodeDownload. Times are kept as seconds after midnight in static fields, because the
 * static time-picker helper writes them from its listener. initData resets the window to the 8:00
 * to 18:00 default each time the screen is created, and closes the screen if no list arrived.
 */
package com.lannevia.chat.qrservice;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.lannevia.chat.R;
import com.lannevia.chat.qrservice.adapter.QuestionBean;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 *  live chat set time
 */
public class CreateLiveChatTime extends AppCompatActivity implements View.OnClickListener{

    public static Context mContext;
    private Button next_but;
    public LinearLayout page_title_left_group;
    private TextView page_title;

    //Service hours display
    private Switch display_btnSwitch;
    private LinearLayout startTimeLayout;
    private LinearLayout endTimeLayout;
    private TextView startTimeTitle;
    private TextView endTimeTitle;
    private TextView startTimeText;
    private TextView endTimeText;
    /**
     * Read when a picker opens, to set its starting hour and minute. It is created with the
     * activity and never updated, so each picker starts at the time the screen opened rather than
     * at the stored value.
     */
    Calendar calendar = Calendar.getInstance(Locale.CHINA);
    /**
     * Starts true to match the switch, which initView sets to checked; it is sent on as
     * "isOpenTime".
     */
    private boolean isOpenTime = true;
    /**
     * Seconds after midnight, shared by every instance through the static picker callback.
     */
    public static int startTime;
    public static int endTime;

    private String qrServiceType;
    private List<QuestionBean> questionBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_chat_online_time);
        mContext = CreateLiveChatTime.this;
        initView();
        initData();
    }

    /**
     * Configuration parameter acquisition
     */
    private void initData() {
        // 8 hours times 3600 seconds is 28800, and 18 hours times 3600 seconds is 64800, matching
        // the texts set below.
        startTime = 28800;
        endTime = 64800;
        startTimeText.setText("8 : 00");
        endTimeText.setText("18 : 00");

        Intent intent = getIntent();
        questionBeanList = (List<QuestionBean>) intent.getSerializableExtra("qaList");
        qrServiceType = intent.getStringExtra("qrServiceType");
        // A missing or empty list ends the screen, since later steps need at least one pair.
        if (questionBeanList == null || questionBeanList.size() <=0 ) {
            finish();
        }
    }

    private void initView() {
        page_title_left_group = findViewById(R.id.page_title_left_group);
        page_title = findViewById(R.id.page_title);
        page_title.setText(mContext.getString(R.string.live_chat_time));
        page_title_left_group.setOnClickListener(this);

        next_but = findViewById(R.id.next_but);
        next_but.setOnClickListener(this);

        startTimeLayout = findViewById(R.id.startTimeLayout);
        endTimeLayout = findViewById(R.id.endTimeLayout);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        startTimeTitle = findViewById(R.id.startTimeTitle);
        endTimeTitle = findViewById(R.id.endTimeTitle);
        startTimeText = findViewById(R.id.startTimeText);
        endTimeText = findViewById(R.id.endTimeText);
        //display settings
        display_btnSwitch = findViewById(R.id.display_btnSwitch);
        display_btnSwitch.setChecked(true);
        display_btnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only hides or shows the time rows; the stored start and end values stay as they
                // were.
                isOpenTime = isChecked;
                disPlay(isOpenTime);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mContext == this) {
            mContext = null;
        }
    }

    private void disPlay(boolean isChecked) {
        //Display settings (display_btnSwitch switch control)
        if (isChecked) {
            startTimeTitle.setVisibility(View.VISIBLE);
            endTimeTitle.setVisibility(View.VISIBLE);
            startTimeLayout.setVisibility(View.VISIBLE);
            endTimeLayout.setVisibility(View.VISIBLE);
        } else {
            startTimeTitle.setVisibility(View.GONE);
            endTimeTitle.setVisibility(View.GONE);
            startTimeLayout.setVisibility(View.GONE);
            endTimeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_title_left_group:
                finish();
                break;
            case R.id.next_but:
                // All five values are sent even with the switch off; isOpenTime tells the next
                // screen whether the times apply.
                Intent intent = new Intent(mContext, CreateQRCodeDownload.class);
                intent.putExtra("qrServiceType", qrServiceType);
                intent.putExtra("qaList", (Serializable) questionBeanList);
                intent.putExtra("isOpenTime", isOpenTime);
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                mContext.startActivity(intent);
                break;
            case R.id.startTimeLayout:
                //set start time
                showTimePickerDialog(this,2, startTimeText, calendar,0);
                break;
            case R.id.endTimeLayout:
                //set end time
                showTimePickerDialog(this,2, endTimeText, calendar,1);
                break;
            default:
                break;
        }
    }


    /**
     * Time selection dialog box
     */
    public static void showTimePickerDialog(Activity activity, int themeResId, final TextView textView, Calendar calendar, int checkFrom) {

        //The specified TimePickerDialog style is accomplished by passing themeResId as the second parameter
        new TimePickerDialog(activity, themeResId, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                textView.setText(hourOfDay + " : " + minute);
                // checkFrom 0 writes the start time and any other value writes the end time. For
                // 9:30 the stored value is 9 times 3600 plus 30 times 60, which is 34200.
                if (checkFrom == 0) {
                    startTime = hourOfDay * 60 * 60 + minute * 60;
                } else {
                    endTime = hourOfDay * 60 * 60 + minute * 60;
                }
            }
        }
                //true displays 24 hours, false displays 12 hours
                , calendar.get(Calendar.HOUR_OF_DAY)
                , calendar.get(Calendar.MINUTE)
                , true
        ).show();
    }
}
