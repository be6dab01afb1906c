/*
 * Edits a business card's description and image list, starting from the BusinessCardBean passed as
 * the bean extra. Tapping the grid cell just past the last image opens PhotoSelectorActivity in
 * multi-photo mode. The chosen photos are uploaded as multipart, and the srcs the server returns
 * are appended to imageList. The OK text posts the description and every entry of imageList as a
 * form, then shows a toast and closes on success. Both requests report to mHandler: what 1 for
 * failure, 3 for the upload reply and 4 for the save reply, and state 4001 in either reply starts
 * ReLogin.
 */
package com.lannevia.chat.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lannevia.chat.R;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.utils.HttpRequest;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.lannevia.chat.view.MyDialogProgressDialog;
import com.google.gson.Gson;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;
import com.tencent.qcloud.tim.uikit.relogin.ReLogin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditImageActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ReLogin.ReLoginCallBack {

    private TextView page_title;
    private LinearLayout page_title_left_group, page_title_right_group;
    private TextView page_title_right_text;
    private GridView gridview_ima;
    private EditText edit_content_et;
    private ImageAdapter imageAdapter;
    private Context mContext;
    private BusinessCardBean businessCardBean;
    /**
     * Server-side image srcs in display order, seeded from the bean and grown by upload replies.
     * Its size also marks the add cell in onItemClick, and the whole list is sent on save.
     */
    private List<String> imageList;
    private MyDialogProgressDialog waitDialog;
    /**
     * Request code handed to ReLogin when either reply answers state 4001.
     */
    private static final int REQUEST_RELOGIN = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 matches the launch in onItemClick. SELECT_MODEL is a static on
        // PhotoSelectorActivity, so the result is used only while it still holds MORE_PHOTO.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null && data.getExtras() != null
            && PhotoSelectorActivity.SELECT_MODEL == PhotoSelectorActivity.MORE_PHOTO) {
            // The photos extra is cast unchecked to a list of PhotoModel; an empty or missing list
            // starts no upload.
            List<PhotoModel> photoList = (List<PhotoModel>) data.getExtras().getSerializable("photos");
            if (photoList != null && !photoList.isEmpty()) {
                // The dialog is shown only when an upload is really sent, because mHandler
                // dismisses it on whichever reply arrives.
                waitDialog.show();
                updateAvatar(photoList);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        mContext = this;
        initView();
        // initView has to run first, because initData writes into the views it looks up.
        initData();
    }

    private void initData() {
        businessCardBean = (BusinessCardBean) getIntent().getSerializableExtra("bean");
        // Without a bean there is nothing to edit, so the activity closes, and the return skips
        // the view setup below.
        if (businessCardBean == null) {
            finish();
            return;
        }
        imageList = new ArrayList<>();
        // Only each file's src string is copied, so later uploads grow imageList without touching
        // the bean.
        for (int i = 0; i < businessCardBean.getFiles().size(); i++) {
            imageList.add(businessCardBean.getFiles().get(i).getSrc());
        }

        edit_content_et.setText(businessCardBean.getDesc());

        page_title_right_group.setVisibility(View.VISIBLE);
        page_title_left_group.setVisibility(View.VISIBLE);
        page_title.setText(getResources().getText(R.string.modify_business_card));
        page_title_right_text.setText(getResources().getText(R.string.ok));
        imageAdapter = new ImageAdapter(mContext, null, this);
        gridview_ima.setAdapter(imageAdapter);
        gridview_ima.setOnItemClickListener(this);
    }

    private void initView() {
        waitDialog = new MyDialogProgressDialog(EditImageActivity.this, R.style.CommProgressDialog);
        page_title_right_group = findViewById(R.id.page_title_right_group);
        page_title_right_text = findViewById(R.id.page_title_right_text);
        page_title = findViewById(R.id.page_title);
        page_title_left_group = findViewById(R.id.page_title_left_group);
        page_title_left_group.setOnClickListener(this);
        page_title_right_text.setOnClickListener(this);

        gridview_ima = findViewById(R.id.gridview_image);
        edit_content_et = findViewById(R.id.edit_content_et);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_title_left_group:
                finish();
                break;
            case R.id.page_title_right_text: {
                String contentStr = edit_content_et.getText().toString();
                // The dialog is shown only when checkNull lets the save go ahead.
                if (checkNull()) {
                    waitDialog.show();
                    updateAboutInfo(contentStr, imageList);
                }
            }
            break;
        }
    }

    private void updateAboutInfo(String desc, List<String> imageLists) {

        // This JSON text is only printed; the request sends each src as its own form field.
        String jsonString = new Gson().toJson(imageLists);
        System.out.println("jsonString：" + jsonString);

        String token = UserInfo.getInstance().getToken();

        String language = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + language);
        // A default client is used here, not the longer timeouts the upload builds.
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        // 添加参数
        builder.add("desc", desc);

        // Each src is sent as a repeated files[] field in list order; for example, two images give
        // files[]=a and files[]=b. An empty list sends only desc.
        for (int i = 0; i < imageLists.size(); i++) {
            builder.add("files[]", imageLists.get(i));
        }

        FormBody body = builder.build();
        final Request request = new Request.Builder()
            .url(HttpRequest.postAboutInfo())
            .addHeader("Authorization", token)
            .addHeader("Accept-Language", language)
            .post(body)
            .build();
        final Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                // what 4 sends the reply to the save branch rather than the upload branch.
                msg.what = 4;
                // An IOException while reading the body is thrown out of this callback, and no
                // message is posted for it.
                String responseStr = response.body().string();
                Bundle bundle = new Bundle();
                bundle.putString("response", responseStr);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });

    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Upload replies, save replies and failures all pass here, so the dialog closes
            // whatever the outcome.
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    break;
                case 3: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String response = bundle.getString("response");
                        System.out.println("response:" + response);
                        if (response != null && !"".equals(response)) {
                            try {

                                JSONObject responseObject = new JSONObject(response);
                                String stateString = responseObject.get("state").toString();

                                if (stateString.equals("0")) {
                                    // The upload reply's data holds a srcs array. Each src is
                                    // appended after the existing images, then the adapter is told
                                    // to redraw.
                                    JSONObject dataObject = new JSONObject(responseObject.getString("data"));
                                    JSONArray srcArray = new JSONArray(dataObject.getString("srcs"));
                                    for (int i = 0; i < srcArray.length(); i++) {
                                        imageList.add(srcArray.getString(i));
                                    }
                                    imageAdapter.notifyDataSetChanged();
                                } else if (stateString.equals("4001")) {
                                    ReLogin.reLogin(mContext, EditImageActivity.this, REQUEST_RELOGIN);
                                } else if (stateString.equals("1003")) {

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A malformed reply, or a missing state, data or srcs field, ends
                                // here with a Json error toast.
                                Toast.makeText(mContext, "Json error", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    }
                }
                break;
                case 4:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String response = bundle.getString("response");
                        System.out.println("response:" + response);
                        if (response != null && !"".equals(response)) {
                            try {

                                JSONObject responseObject = new JSONObject(response);
                                String stateString = responseObject.get("state").toString();

                                if (stateString.equals("0")) {
                                    Toast.makeText(mContext, getResources().getText(R.string.success), Toast.LENGTH_LONG).show();
                                    // A saved card closes this screen right after the success
                                    // toast.
                                    finish();
                                } else if (stateString.equals("4001")) {
                                    ReLogin.reLogin(mContext, EditImageActivity.this, REQUEST_RELOGIN);
                                } else if (stateString.equals("1003")) {

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "Json error", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the position equal to the list size, the cell after the last image, opens the
        // picker. For example, with 3 images, positions 0 to 2 do nothing and position 3 launches
        // it.
        if (position == imageList.size()) {
            // The static model is set before the launch so that onActivityResult's MORE_PHOTO
            // check passes.
            PhotoSelectorActivity.SELECT_MODEL = PhotoSelectorActivity.MORE_PHOTO;
            CommonUtils.launchActivityForResult(this, PhotoSelectorActivity.class, 0);
        }
    }

    /**
     * Uploads every chosen photo in one multipart request, with a 60-second connect timeout and
     * 300-second read and write timeouts. The reply comes back to mHandler as what 3, or what 1 on
     * failure.
     */
    private void updateAvatar(List<PhotoModel> photoList) {
        String token = UserInfo.getInstance().getToken();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        //设置超时时间
        clientBuilder.readTimeout(300, TimeUnit.SECONDS);
        clientBuilder.connectTimeout(60, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(300, TimeUnit.SECONDS);
        final OkHttpClient client = clientBuilder.build();

        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        multipartBodyBuilder.setType(MultipartBody.FORM);

        for (int i = 0; i < photoList.size(); i++) {
            // Each photo is read from its original path and added as an imgs[] part under its file
            // name, always typed as image/png.
            File file = new File(photoList.get(i).getOriginalPath());
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), file);
            multipartBodyBuilder.addFormDataPart("imgs[]", file.getName(), fileBody);
        }
        MultipartBody multipartBody = multipartBodyBuilder.build();

        // Only the Authorization header is sent here; the other requests also send
        // Accept-Language.
        final Request request = new Request.Builder()
            .url(HttpRequest.uploadFile())
            .post(multipartBody)
            .addHeader("Authorization", token)
            .build();

        System.out.println("request:" + request.body().toString());


        final Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                // what 3 makes the handler append the returned srcs to imageList.
                msg.what = 3;
                String responseStr = response.body().string();
                Bundle bundle = new Bundle();
                bundle.putString("response", responseStr);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });

    }

    @Override
    public void loginCallBack(boolean success, int requestCode) {
    }

    private boolean checkNull() {
        return true;
    }
}
