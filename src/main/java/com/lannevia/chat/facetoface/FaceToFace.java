/*
 * Shows the signed-in user's own QR code, on a screen whose title bar has a back control. onCreate
 * inflates the layout, binds the views and only then builds the code, so initQrcode relies on
 * initView having set qr_code_img first. The encoded text is a fixed address prefix followed by
 * the user id from the UserInfo singleton. The copy case in onClick puts that same text on the
 * clipboard.
 */
package com.lannevia.chat.facetoface;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannevia.chat.R;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.utils.ZXingUtils;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

public class FaceToFace extends AppCompatActivity implements View.OnClickListener {
    private Context mContext;

    public LinearLayout page_title_left_group;
    private TextView page_title;

    public ImageView qr_code_img;

    private ClipboardManager cm;
    private ClipData mClipData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facetoface);
        mContext = this;

        initView();
        initQrcode();
    }

    /**
     * Binds the views and sets the title text. Taps on the back group in the title bar go to
     * onClick, which finishes the activity.
     */
    private void initView() {
        qr_code_img = findViewById(R.id.qr_code_img);
        page_title_left_group = findViewById(R.id.page_title_left_group);
        page_title = findViewById(R.id.page_title);
        page_title.setText(mContext.getString(R.string.face_to_face));

        page_title_left_group.setOnClickListener(this);
    }

    private void initQrcode(){
        // The bitmap is requested at 400 by 400 pixels; the ImageView's own scaling decides how
        // large it appears.
        final int width = 400;
        final int height = 400;
        String qrCodeBackUrl= "https://chat.example/" + UserInfo.getInstance().getUserId();
        Bitmap qrCodeBitmap = ZXingUtils.createQRImage(qrCodeBackUrl, width, height);
        qr_code_img.setImageBitmap(qrCodeBitmap);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.page_title_left_group:
                finish();
                break;
            case R.id.copy_and_share_but:
                // Built the same way as in initQrcode, so the copied text matches what the QR code
                // holds.
                String shareUrl = "https://chat.example/" + UserInfo.getInstance().getUserId();
                cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                mClipData = ClipData.newPlainText("Label", shareUrl);
                cm.setPrimaryClip(mClipData);
                ToastUtil.toastLongMessage(mContext.getResources().getString(R.string.copy_success));
                break;
        }
    }
}
