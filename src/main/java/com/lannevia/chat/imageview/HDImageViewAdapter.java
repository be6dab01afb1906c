/*
 * Shows one zoomable HDImageView page per upload entry in a ViewPager, loading each page's image
 * from that entry's network URL. Pages are inflated when the pager asks for them and removed when
 * it drops them. The inflated root view is also the page key that isViewFromObject compares.
 */
package com.lannevia.chat.imageview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.lannevia.chat.R;

import java.util.List;

import xyz.zpayh.hdimage.HDImageView;

public class HDImageViewAdapter extends PagerAdapter {
    /**
     * The list is kept by reference, so getCount reflects its current size, and a null list throws
     * when the pager first asks for a count.
     */
    private List<UploadFileBean> mHDImageUris;
    private Context context;
    public HDImageViewAdapter(Context context, List<UploadFileBean> uris){
        mHDImageUris = uris;
        this.context = context;
    }
    @Override
    public int getCount() {
        return mHDImageUris.size();
    }
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The layout is inflated with no parent, so addView below attaches it, and the XML root's
        // layout params are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_hdimage_pager,null,false);
        HDImageView hdImageView = view.findViewById(R.id.hd_image);
        hdImageView.setImageURI(mHDImageUris.get(position).getNetUrl());
        container.addView(view);
        return view;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
