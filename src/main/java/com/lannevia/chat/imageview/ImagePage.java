/*
 * A full-screen gallery that pages through the uploaded images passed in the launching Intent,
 * starting at a chosen index and showing a one-based "current/total" counter in the title.
 * onCreate must run initView before initData, because initData attaches the adapter and page
 * listener to the ViewPager that initView looks up. Tapping the title's left group closes the
 * screen.
 */
package com.lannevia.chat.imageview;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.lannevia.chat.R;

import java.util.List;

public class ImagePage extends AppCompatActivity {
    private ViewPager viewPager;
    private TextView page_title;
    private LinearLayout page_title_left_group;
    private List<UploadFileBean> uploadFileBeans;
    private int index;
    private HDImageViewAdapter mViewAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        initView();
        initData();
    }
    private void initData() {
        // imgList must be a Serializable List of UploadFileBean; if it is absent, the size calls
        // below throw. index defaults to 0.
        uploadFileBeans = (List<UploadFileBean>) getIntent().getSerializableExtra("imgList");
        index = getIntent().getIntExtra("index", 0);
        mViewAdapter = new HDImageViewAdapter(this, uploadFileBeans);
        viewPager.setAdapter(mViewAdapter);
        viewPager.setCurrentItem(index);
        // The counter is one-based: index 2 in a list of 5 shows 3/5.
        page_title.setText((index + 1)+"/"+uploadFileBeans.size());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                page_title.setText((position + 1) + "/" + uploadFileBeans.size());
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    private void initView() {
        viewPager = findViewById(R.id.viewPager);
        // Up to five pages on each side of the current one stay alive, so nearby images stay
        // loaded while swiping.
        viewPager.setOffscreenPageLimit(5);
        page_title = findViewById(R.id.page_title);
        page_title_left_group = findViewById(R.id.page_title_left_group);
        page_title_left_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
