/*
 * Backs a grid of up to six chosen images with an optional "add image" cell and a delete control
 * on each image. The list of UploadFileBean entries is supplied by the caller. getCount and
 * getView together decide whether position 0 is the add cell, and they map the remaining positions
 * onto list indexes. Each image cell loads its picture through GlideEngine and shows upload
 * progress. Delete taps are passed back to the owning screen, which must be a UserInfoActivity or
 * a ProfileCardActivity.
 */
package com.lannevia.chat.business;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lannevia.chat.R;
import com.lannevia.chat.imageview.UploadFileBean;
import com.lannevia.chat.profilecard.ProfileCardActivity;
import com.lannevia.chat.userinfo.UserInfoActivity;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import java.util.List;

public class ImageAdapter extends BaseAdapter {

    /**
     * Read on every getCount and getView call, so changes the caller makes to this list show up
     * only after the adapter is told to refresh.
     */
    private List<UploadFileBean> uploadFileBeans;
    private Context mContext;
    /**
     * Kept as Object and checked with instanceof at each use; delete taps from owners of any other
     * type do nothing.
     */
    private Object owner;


    public ImageAdapter(Context context, List<UploadFileBean> list, Object owner) {
        mContext = context;
        uploadFileBeans = list;
        this.owner = owner;
    }

    /**
     * For example, 3 images give 4 cells, and 6 images give 6 cells with no add cell.
     */
    @Override
    public int getCount() {
        // Below six images an extra "add image" cell is shown
        return uploadFileBeans.size() >= 6 ? uploadFileBeans.size() : uploadFileBeans.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the bean, so callers must index uploadFileBeans
        // on their own.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        final View convertView;
        // Same threshold as getCount: below six images, position 0 is the add cell and image
        // positions are shifted by one.
        if (uploadFileBeans.size() < 6) {
            if (i == 0) {
                convertView = LinearLayout.inflate(mContext, R.layout.item_add_image, null);
            } else {
                convertView = LinearLayout.inflate(mContext, R.layout.item_image, null);
                final ImageView image = convertView.findViewById(R.id.image);
                final ImageView deleteImg = convertView.findViewById(R.id.delete_img);
                final RelativeLayout deleteLayout = convertView.findViewById(R.id.delete_layout);
                CircleProgress imageProgress = convertView.findViewById(R.id.imageProgress);
                imageProgress.setUnfinishedColor(ContextCompat.getColor(mContext, R.color.button_bg_color));
                imageProgress.setFinishedColor(ContextCompat.getColor(mContext, R.color.title_bg_color_ui));

                imageProgress.setMax(100);
                // Position 2 shows list index 1, because position 0 is taken by the add cell.
                UploadFileBean imageBean = uploadFileBeans.get(i - 1);
                // Paths starting with "http" are parsed into a Uri; anything else is passed to
                // GlideEngine as a plain path string.
                if (imageBean.getPath().startsWith("http")) {
                    GlideEngine.loadImageNew(image, Uri.parse(imageBean.getPath()));
                } else {
                    GlideEngine.loadImageNew(image, imageBean.getPath());
                }
                // Passes the grid position, not the list index, so here the owner receives a value
                // one greater than the bean's index.
                setOnClick(deleteLayout, i);
                // The progress ring appears only while a bean is marked as uploading, and its
                // value is read against the maximum of 100 set above.
                if (imageBean.isUpload() == false) {
                    imageProgress.setVisibility(View.GONE);
                } else {
                    imageProgress.setVisibility(View.VISIBLE);
                    imageProgress.setProgress(imageBean.getProgress());
                }

            }
        } else {
            convertView = LinearLayout.inflate(mContext, R.layout.item_image, null);
            final ImageView image = convertView.findViewById(R.id.image);
            final ImageView deleteImg = convertView.findViewById(R.id.delete_img);
            final RelativeLayout deleteLayout = convertView.findViewById(R.id.delete_layout);
            CircleProgress imageProgress = convertView.findViewById(R.id.imageProgress);
            imageProgress.setUnfinishedColor(ContextCompat.getColor(mContext, R.color.button_bg_color));
            imageProgress.setFinishedColor(ContextCompat.getColor(mContext, R.color.title_bg_color_ui));

            imageProgress.setMax(100);
            // With six or more images there is no add cell, so the position is used directly as
            // the list index.
            UploadFileBean imageBean = uploadFileBeans.get(i);
            if (imageBean.getPath().startsWith("http")) {
                GlideEngine.loadImageNew(image, Uri.parse(imageBean.getPath()));
            } else {
                GlideEngine.loadImageNew(image, imageBean.getPath());
            }
            setOnClick(deleteLayout, i);
            if (imageBean.isUpload() == false) {
                imageProgress.setVisibility(View.GONE);
            } else {
                imageProgress.setVisibility(View.VISIBLE);
                imageProgress.setProgress(imageBean.getProgress());
            }
        }
        return convertView;
    }

    /**
     * Forwards the path, position and views to UserInfoActivity only; for any other owner the call
     * does nothing.
     */
    private void setImageUpLoad(String path, int i, ProgressBar progress, TextView imgDelete) {
        if (owner instanceof UserInfoActivity) {
            UserInfoActivity userInfoActivity = (UserInfoActivity) owner;
            userInfoActivity.upLoadImageSingleProgress(path, i, progress, imgDelete);
        }
    }

    /**
     * The position is captured as final so each listener keeps the position its cell was built
     * for.
     */
    private void setOnClick(RelativeLayout deleteLayout, final int i) {
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (owner instanceof UserInfoActivity) {
                    UserInfoActivity userInfoActivity = (UserInfoActivity) owner;
                    userInfoActivity.deleteAdapterImage(i);
                } else if (owner instanceof ProfileCardActivity) {
                    ProfileCardActivity profileCardActivity = (ProfileCardActivity) owner;
                    profileCardActivity.deleteAdapterImage(i);
                }
            }
        });
    }

}
