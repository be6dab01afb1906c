/*
 * Edits an existing QR service's question-and-answer list and sends only the changes to the
 * server. initData takes the ServiceBean from the intent and binds its list to QAAdapter; the add,
 * edit and delete dialogs change qaList in place, and checkEdit and checkDelete record each change
 * in addList, editList or deleteList. next_but, when the list is not empty, shows the wait dialog
 * and posts a body from getPostJson that carries the service id and type plus those three lists.
 * mHandler returns RESULT_OK and closes on state "0", starts ReLogin on "4001", and shows "Request
 * fail" in every other case. After a successful relogin, loginCallBack sends the same pending
 * lists again.
 */
package com.lannevia.chat.qrservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannevia.chat.R;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.logout.Logout;
import com.lannevia.chat.qrservice.adapter.QAAdapter;
import com.lannevia.chat.qrservice.adapter.QuestionBean;
import com.lannevia.chat.qrservice.adapter.ServiceBean;
import com.lannevia.chat.qrservice.adapter.ServiceItemClickCallBack;
import com.lannevia.chat.utils.HttpRequest;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.lannevia.chat.view.MyDialogProgressDialog;
import com.tencent.qcloud.tim.uikit.component.dialog.TUIKitDialog;
import com.tencent.qcloud.tim.uikit.component.dialog.TUIKitInServiceQADialog;
import com.tencent.qcloud.tim.uikit.relogin.ReLogin;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAutoReplyQA extends AppCompatActivity implements View.OnClickListener, ServiceItemClickCallBack,
        ReLogin.ReLoginCallBack {

    public LinearLayout page_title_left_group;
    private TextView page_title;
    /**
     * Fields of the add dialog, fetched after it is shown and read only when its OK button is
     * clicked.
     */
    private EditText questionAdd, answerAdd;
    private Context mContext;
    private ListView qa_list;
    private Button next_but;
    /**
     * The list the adapter displays; every change to it is followed by notifyDataSetChanged so the
     * ListView redraws.
     */
    private List<QuestionBean> qaList;
    private LinearLayout add_layout;
    private TUIKitInServiceQADialog tuiKitInServiceQADialogAdd, tuiKitInServiceQADialogEdit;
    private QAAdapter qaAdapter;
    /**
     * Fields of the edit dialog, filled with the current text after the dialog is shown.
     */
    private EditText questionEdit, answerEdit;
    /**
     * Items created on this screen; they get no id here, and getPostJson sends them under "add"
     * with question and answer only.
     */
    private List<QuestionBean> addList = new ArrayList<>();
    /**
     * Items that have a server id and were changed here, sent under "edit" with id, question and
     * answer.
     */
    private List<QuestionBean> editList = new ArrayList<>();
    /**
     * Items with a server id that were removed here; only their ids are sent under "del".
     */
    private List<QuestionBean> deleteList = new ArrayList<>();
    private MyDialogProgressDialog waitDialog;
    /**
     * Request code handed to ReLogin so the callback can be matched to this screen.
     */
    private static final int EDIT_AUTO_REPLY_QA = 100;
    private ServiceBean serviceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_reply_qa_edit);
        mContext = this;
        initView();
        initData();
    }

    /**
     * The "serviceBean" extra must be present, since its list and id are used with no null check.
     */
    private void initData() {
        serviceBean = (ServiceBean) getIntent().getSerializableExtra("serviceBean");
        qaList = serviceBean.getQaList();
        qaAdapter = new QAAdapter(mContext, qaList, this);
        qa_list.setAdapter(qaAdapter);
    }

    private void initView() {
        waitDialog = new MyDialogProgressDialog(this, R.style.CommProgressDialog);
        page_title_left_group = findViewById(R.id.page_title_left_group);
        page_title = findViewById(R.id.page_title);
        page_title.setText(mContext.getString(R.string.aut_reply));
        page_title_left_group.setOnClickListener(this);
        next_but = findViewById(R.id.next_but);
        next_but.setOnClickListener(this);
        add_layout = findViewById(R.id.add_layout);
        add_layout.setOnClickListener(this);
        qa_list = findViewById(R.id.qa_list);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.page_title_left_group:
                finish();
                break;
            case R.id.next_but:
                if (checkNull()) {
                    waitDialog.show();
                    editRequest();
                }
                break;
            case R.id.add_layout:
                showAddDialog();
                break;
        }
    }

    /**
     * Blocks saving when the displayed list is empty, even when deleteList holds removals, so at
     * least one item must remain.
     */
    private boolean checkNull() {
        if (qaList.size() <= 0) {
            ToastUtil.toastLongMessage(mContext.getResources().getString(R.string.service_qa_error));
            return false;
        }
        return true;
    }

    @Override
    public void onClickCallBack(int type, int position, QuestionBean questionBean) {
        if (type == 0) {//编辑
            showEditDialog(questionBean);
        } else if (type == 1) {//删除
            showDelete(questionBean);
        }
    }

    /**
     * The list and the change records are updated only when the user confirms; cancel leaves
     * everything as it was.
     */
    private void showDelete(QuestionBean questionBean) {
        new TUIKitDialog(mContext)
                .builder()
                .setCancelable(true)
                .setCancelOutside(true)
                .setTitle(mContext.getResources().getString(R.string.delete_title))
                .setDialogWidth(0.75f)
                .setPositiveButton(mContext.getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        qaList.remove(questionBean);
                        // Run after removing the item from qaList, so the change lists learn
                        // whether the server must be told about it.
                        checkDelete(questionBean.getId(),questionBean);
                        qaAdapter.notifyDataSetChanged();

                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }

    //编辑提示对话框
    private void showEditDialog(QuestionBean questionBean) {
        // A new dialog is built on each edit, so questionEdit and answerEdit always point at the
        // open dialog.
        tuiKitInServiceQADialogEdit = new TUIKitInServiceQADialog(this);
        tuiKitInServiceQADialogEdit.builder()
                .setCancelable(true)
                .setCancelOutside(false)
                .setTitle(mContext.getResources().getString(R.string.qa_dialog_title))
                .setDialogWidth(0.75f)
                .setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If either field is empty, OK does nothing and the dialog stays open.
                        if(questionEdit.getText().length() > 0 && answerEdit.getText().length() > 0) {
                            questionBean.setQuestion(questionEdit.getText().toString());
                            questionBean.setAnswer(answerEdit.getText().toString());
                            // Records the change in addList or editList, depending on where the
                            // item came from.
                            checkEdit(questionBean.getId(),questionBean);
                            qaAdapter.notifyDataSetChanged();
                            tuiKitInServiceQADialogEdit.dismiss();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tuiKitInServiceQADialogEdit.dismiss();
                    }
                })
                .show();
        // The edit fields are taken and filled after show(); the OK listener reads them only when
        // clicked, so this order works.
        questionEdit = tuiKitInServiceQADialogEdit.getQuestionEdit();
        answerEdit = tuiKitInServiceQADialogEdit.getAnswerEdit();
        questionEdit.setText(questionBean.getQuestion());
        // Places the cursor after the existing text, e.g. at 5 for a 5-character question.
        questionEdit.setSelection(questionBean.getQuestion().length());
        answerEdit.setText(questionBean.getAnswer());
        answerEdit.setSelection(questionBean.getAnswer().length());
    }

    //添加提示对话框
    private void showAddDialog() {
        tuiKitInServiceQADialogAdd = new TUIKitInServiceQADialog(this);
        tuiKitInServiceQADialogAdd.builder()
                .setCancelable(true)
                .setCancelOutside(false)
                .setTitle(mContext.getResources().getString(R.string.qa_dialog_title))
                .setDialogWidth(0.75f)
                .setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // As in the edit dialog, empty input keeps the dialog open and adds
                        // nothing.
                        if(questionAdd.getText().length() > 0 && answerAdd.getText().length() > 0) {
                            QuestionBean questionBean = new QuestionBean();
                            questionBean.setQuestion(questionAdd.getText().toString());
                            questionBean.setAnswer(answerAdd.getText().toString());
                            // The same object goes into both lists, so a later edit or delete of
                            // this row can find it in addList.
                            qaList.add(questionBean);
                            addList.add(questionBean);
                            qaAdapter.notifyDataSetChanged();
                            tuiKitInServiceQADialogAdd.dismiss();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tuiKitInServiceQADialogAdd.dismiss();
                    }
                })
                .show();
        questionAdd = tuiKitInServiceQADialogAdd.getQuestionEdit();
        answerAdd = tuiKitInServiceQADialogAdd.getAnswerEdit();
    }

    /**
     * Decides which list an edited item belongs to: an item already in addList stays there and is
     * sent as new; an item already in editList with the same id is updated in place; otherwise it
     * is appended. Example: a server item with id "7" edited twice is appended on the first edit
     * and only updated on the second, so it is sent once.
     */
    private void checkEdit(String id, QuestionBean questionBean) {
        for (int i = 0; i < addList.size(); i++) {
            if (questionBean.equals(addList.get(i))) {
                QuestionBean questionBean1 = addList.get(i);
                questionBean1.setAnswer(questionBean.getAnswer());
                questionBean1.setQuestion(questionBean.getQuestion());
                return;
            }
        }
        for (int i = 0; i < editList.size(); i++) {
            QuestionBean questionBean1 = editList.get(i);
            if (questionBean1.getId().equals(id)) {
                questionBean1.setAnswer(questionBean.getAnswer());
                questionBean1.setQuestion(questionBean.getQuestion());
                return;
            }
        }
        editList.add(questionBean);
    }

    private void checkDelete(String id, QuestionBean questionBean) {
        // An empty id marks an item created on this screen, so removing it from addList means the
        // server never hears of it.
        if (TextUtils.isEmpty(id)) {
            for (int i = 0; i < addList.size(); i++) {
                if (questionBean.equals(addList.get(i))) {
                    addList.remove(questionBean);
                }
            }
        } else {
            // A server item leaves editList and enters deleteList once, matched by id, even if
            // delete is confirmed for it twice.
            editList.remove(questionBean);
            for (int i = 0; i < deleteList.size();i++) {
                if (deleteList.get(i).getId().equals(id)) {//已经在删除里面有了
                    return;
                }
            }
            deleteList.add(questionBean);
        }
    }

    /**
     * Same client setup and callback path as elsewhere: 60 s connect, 300 s read and write
     * timeouts, with replies posted to mHandler as what 1 or what 3.
     */
    private void editRequest() {
        String token = UserInfo.getInstance().getToken();
        String systemLanguageCode = ShareprefencesUtils.getInstance().getSystemLanguageCode();
        System.out.println("language : " + systemLanguageCode);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(300, TimeUnit.SECONDS);
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(300, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builder.build();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, getPostJson());
        Request request = new Request.Builder()
                .url(HttpRequest.serviceEdit())
                .post(body)
                .addHeader("Authorization", token)
                .addHeader("Accept-Language", systemLanguageCode)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            //请求错误回调方法
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.what = 3;
                // The body is read whatever the HTTP status; a non-JSON reply fails parsing in the
                // handler and shows "Request fail".
                final String res = response.body().string();
                Bundle bundle = new Bundle();
                bundle.putString("response", res);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Example body:
     * {"service":{"id":I,"type":T},"extra":{"add":[{"question":Q,"answer":A}],"edit":[{"id":"7","question":Q,"answer":A}],"del":[{"id":"9"}]}};
     * a list with no changes is sent as an empty array.
     */
    private String getPostJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject json = new JSONObject();
            json.put("id", serviceBean.getId());
            json.put("type", serviceBean.getType());
            jsonObject.put("service", json);

            JSONArray jsonArray_add = new JSONArray();
            for (QuestionBean questionBean : addList) {
                JSONObject json1 = new JSONObject();
                json1.put("question", questionBean.getQuestion());
                json1.put("answer", questionBean.getAnswer());
                jsonArray_add.put(json1);
            }
            JSONArray jsonArray_edit = new JSONArray();
            for (QuestionBean questionBean : editList) {
                JSONObject json1 = new JSONObject();
                json1.put("id", questionBean.getId());
                json1.put("question", questionBean.getQuestion());
                json1.put("answer", questionBean.getAnswer());
                jsonArray_edit.put(json1);
            }
            JSONArray jsonArray_del = new JSONArray();
            for (QuestionBean questionBean : deleteList) {
                JSONObject json1 = new JSONObject();
                json1.put("id", questionBean.getId());
                jsonArray_del.put(json1);
            }
            JSONObject json_extra = new JSONObject();
            json_extra.put("add", jsonArray_add);
            json_extra.put("edit", jsonArray_edit);
            json_extra.put("del", jsonArray_del);
            jsonObject.put("extra", json_extra);
        } catch (JSONException e) {
            // If a put fails, the partly filled object is still sent.
            e.printStackTrace();
        }
        String json_string = String.valueOf(jsonObject);
        System.out.println("json_string:" + json_string);
        return json_string;
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply closes the wait dialog. A network failure arrives as what 1.
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String response = bundle.getString("response");
                        System.out.println("response:" + response);
                        if (response != null && !"".equals(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String state = jsonObject.getString("state");
                                // The state is compared as text, so both a numeric and a string 0
                                // from the server match.
                                if (state.equals("0")) {
                                    ToastUtil.toastLongMessage(mContext.getResources().getString(R.string.success));
                                    Intent intent = new Intent();
                                    // RESULT_OK with an empty intent tells the opening screen that
                                    // the save succeeded before this one closes.
                                    setResult(RESULT_OK,intent);
                                    finish();


                                } else if (state.equals("4001")) {//token过期， 重新登录
                                    ReLogin.reLogin(mContext, EditAutoReplyQA.this, EDIT_AUTO_REPLY_QA);
                                } else {
                                    // 1003 or any other state: the request failed.
                                    Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(mContext, "Request fail", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    @Override
    public void loginCallBack(boolean success, int requestCode) {
        if (success) {
            editRequest();
        } else if (requestCode == -1) {
            Logout.logout(mContext);
        }
    }

}
