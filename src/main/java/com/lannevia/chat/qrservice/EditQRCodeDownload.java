/*
 * Shows a QR code for the service passed in as a ServiceBean extra and saves it as a JPEG in the
 * device's DCIM/Camera folder. initData reads the bean, and initQrcode draws the code into the
 * bitmap field, which the save button passes to saveFile. saveFile writes a new file, asks the
 * media scanner to index it and confirms with a toast; an IOException instead reaches onClick and
 * is shown as a failed download. The activity never sets a result, so its caller sees it return
 * without RESULT_OK.
 */
package com.lannevia.chat.qrservice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannevia.chat.R;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.qrservice.adapter.ServiceBean;
import com.lannevia.chat.utils.ZXingUtils;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class EditQRCodeDownload extends AppCompatActivity implements View.OnClickListener {
    private Context mContext;
    private TextView page_title;
    public LinearLayout page_title_left_group;
    private Button next_but;
    private ImageView qr_code_img;
    /**
     * Set once by initQrcode and reused for every save, so each press writes another copy.
     */
    private Bitmap bitmap;

    private ServiceBean serviceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_download_edit);
        mContext = this;
        initView();
        initData();
    }

    private void initData() {
        serviceBean = (ServiceBean) getIntent().getSerializableExtra("serviceBean");
        initQrcode(serviceBean.getService_no());
    }

    /**
     * The code encodes the service number and the current user id as query parameters, drawn at
     * 400x400 pixels.
     */
    private void initQrcode(String qrcode_info) {
        String userId = UserInfo.getInstance().getUserId();
        bitmap = ZXingUtils.createQRImage("https://chat-service.example/service?no=" + qrcode_info + "&uid=" + userId, 400, 400);
        qr_code_img.setImageBitmap(bitmap);
    }

    private void initView() {
        page_title_left_group = findViewById(R.id.page_title_left_group);
        page_title = findViewById(R.id.page_title);
        page_title.setText(mContext.getString(R.string.download_qr_code));
        page_title_left_group.setOnClickListener(this);
        next_but = findViewById(R.id.next_but);
        next_but.setOnClickListener(this);
        qr_code_img = findViewById(R.id.qr_code_img);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_title_left_group:
                finish();
                break;
            case R.id.next_but:
                // Nothing is saved when no bitmap exists. A failed save is reported to the user.
                if (bitmap != null) {
                    try {
                        saveFile(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtil.toastLongMessage(mContext.getResources().getString(R.string.download_failed));
                    }
                }
                break;
        }
    }

    // 保存文件到指定路径
    public void saveFile(Bitmap bm) throws IOException {
        // DCIM/Camera is created if it is absent.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera");
        if (!file.exists()) {
            file.mkdirs();
        }
        // A random UUID name means repeated saves add new files instead of overwriting earlier
        // ones.
        String fileName = UUID.randomUUID().toString() + ".jpg";
        File newFile = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + fileName);
        // Opening the stream throws if the file cannot be created; that happens before the try, so
        // the exception leaves saveFile and no success toast is shown.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(newFile));
        try {
            // Quality 80 on the 0 to 100 JPEG scale. The finally block closes the stream even if
            // compress or flush throws.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } finally {
            bos.close();
        }
        //通知相册更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The scan broadcast for this file's URI lets gallery apps list the new image.
        intent.setData(Uri.fromFile(newFile));
        mContext.sendBroadcast(intent);

        ToastUtil.toastLongMessage(mContext.getResources().getString(R.string.download_success));
    }

}
