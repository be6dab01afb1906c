/*
 * Displays the logged-in user's QR code and profile header, and lets the user save the code as a
 * JPEG in the device gallery. onCreate binds views first, then initData fills the account line
 * from the login user and asks the IM SDK for the full profile, then initQrcode builds the code
 * bitmap. That bitmap is kept in a field, and the download button writes it through saveFile,
 * which also asks the media scanner to index the new file.
 */
package com.lannevia.chat.qrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannevia.chat.R;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.utils.DemoLog;
import com.lannevia.chat.utils.ZXingUtils;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tim.uikit.utils.FontsUtils;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 *  个人二维码
 */
public class QrCode extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = "QR_CODE_ACTIVITY";

    private Context mContext;
    public LinearLayout page_title_left_group;
    private TextView page_title;

    private TextView self_account;
    private ImageView self_icon;
    private TextView nick_name_display;
    private ImageView qr_code_img;
    private LinearLayout download_layout;

    /**
     * Holds the QR code image from initQrcode. onClick saves this same bitmap, so it stays null
     * until onCreate has run initQrcode.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);

        mContext = QrCode.this;
        initView();
        initData();
        initQrcode();
    }

    private void initView() {
        page_title_left_group = findViewById(R.id.page_title_left_group);
        page_title = findViewById(R.id.page_title);
        page_title.setText(mContext.getString(R.string.modify_user_qr_code));
        page_title_left_group.setOnClickListener(this);

        self_account = findViewById(R.id.self_account);
        self_icon = findViewById(R.id.self_icon);
        nick_name_display = findViewById(R.id.nick_name_display);
        qr_code_img = findViewById(R.id.qr_code_img);
        download_layout = findViewById(R.id.download_layout);
        download_layout.setOnClickListener(this);
    }

    private void initQrcode() {
        // Encodes a link built from the user id as a 400 by 400 pixel image. For user id "u1" the
        // encoded text is the base address followed by "u1".
        bitmap = ZXingUtils.createQRImage("https://chat-app.example/" + UserInfo.getInstance().getUserId(),400,400);
        qr_code_img.setImageBitmap(bitmap);
    }

    //Create a new bitmap
    private Bitmap createNewBitmap(Bitmap bitmap) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        Bitmap bg = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bg);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        //Create text
        paint.setTextSize((int) (16 * scale));
        paint.setColor(Color.BLACK);
        paint.setTypeface(FontsUtils.getInstance().getTf());

        String mInfoString = "No Signup";
        Rect rect = new Rect();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.getTextBounds(mInfoString, 0, mInfoString.length(), rect);

        canvas.drawText(mInfoString,(bg.getWidth()-rect.width())/2*scale,(bg.getHeight()+rect.height())/2*scale,paint);
        return bg;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_title_left_group:
                finish();
                break;
            case R.id.download_layout:
                // Nothing is saved before initQrcode has set the bitmap. A failed write is
                // reported to the user.
                if (bitmap != null) {
                    try {
                        saveFile(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtil.toastLongMessage(mContext.getResources().getString(R.string.download_failed));
                    }
                }
                break;

            default:
                break;
        }
    }

    private void initData() {
        // The account line is filled at once from the login user id, then overwritten with the
        // server's user id when the profile request succeeds.
        String identifier = V2TIMManager.getInstance().getLoginUser();
        self_account.setText(String.format(getResources().getString(R.string.profile_user_id),identifier));
        List<String> infoList = new ArrayList<>();
        infoList.add(identifier);
        // This call is asynchronous, and the callback fills the icon, nickname and account text
        // once the SDK answers. On error only a log line and a toast appear, so the views keep
        // their layout defaults and the account text set just above.
        V2TIMManager.getInstance().getUsersInfo(infoList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onError(int code, String desc) {
                DemoLog.e(TAG, "initSelfProfile err code = " + code + ", desc = " + desc);
                ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                if (v2TIMUserFullInfos == null || v2TIMUserFullInfos.size() == 0) {
                    DemoLog.e(TAG, "getUsersInfo success but is empty");
                    return;
                }
                // Only one id was requested, so the first entry is the current user's profile.
                V2TIMUserFullInfo v2TIMUserFullInfo = v2TIMUserFullInfos.get(0);
                DemoLog.i(TAG, "initSelfProfile success, v2TIMUserFullInfo = " + v2TIMUserFullInfo.toString());
                // An empty or null face URL falls back to the bundled default icon instead of
                // loading a blank address.
                if (TextUtils.isEmpty(v2TIMUserFullInfo.getFaceUrl())) {
                    GlideEngine.loadImage(self_icon, R.drawable.default_user_icon);
                } else {
                    GlideEngine.loadImage(self_icon, Uri.parse(v2TIMUserFullInfo.getFaceUrl()));
                }
                nick_name_display.setText(v2TIMUserFullInfo.getNickName());
                self_account.setText(String.format(getResources().getString(R.string.profile_user_id),v2TIMUserFullInfo.getUserID()));
            }
        });
    }

    public void saveFile(Bitmap bitmap) throws IOException {
        // Files go to DCIM/Camera under the external storage root, and mkdirs creates any missing
        // folders in that path.
        File dirFile = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/");
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // A random UUID name means each save makes a new file and never overwrites an earlier one.
        String imgName = UUID.randomUUID().toString() + ".jpg";
        File myCaptureFile = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + imgName);
        // If the file cannot be opened, the IOException propagates to onClick, which shows the
        // download-failed toast and skips the success toast.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        try {
            // The image is written as JPEG at quality 80 of 100. The finally block closes the
            // stream even if compress or flush throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } finally {
            bos.close();
        }
        // This broadcast is sent only after the file is fully written and closed, so the scanner
        // adds the finished image to the gallery.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(myCaptureFile);
        intent.setData(uri);
        mContext.sendBroadcast(intent);//广播通知相册更新
        ToastUtil.toastLongMessage(mContext.getResources().getString(R.string.download_success));
    }
}
