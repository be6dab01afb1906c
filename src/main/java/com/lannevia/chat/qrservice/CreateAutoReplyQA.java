/*
 * First step of a question-and-answer setup: the user builds a list of question and answer pairs,
 * then moves on to the service-time screen. The pairs live in questionBeanList, which is handed to
 * QAAdapter by reference, so every add, edit or delete changes that list and then calls
 * notifyDataSetChanged to redraw. displayInit switches between an empty-state prompt and the list
 * with its add and next buttons, and reruns whenever the list size may change. Edit and delete
 * requests come back from the adapter through onClickCallBack.
 */
package com.lannevia.chat.qrservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannevia.chat.R;
import com.lannevia.chat.qrservice.adapter.QAAdapter;
import com.lannevia.chat.qrservice.adapter.QuestionBean;
import com.lannevia.chat.qrservice.adapter.ServiceItemClickCallBack;
import com.tencent.qcloud.tim.uikit.component.dialog.TUIKitInServiceQADialog;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *  Custom Q&A
 */
public class CreateAutoReplyQA extends AppCompatActivity implements View.OnClickListener, ServiceItemClickCallBack{

    private Button next_but;
    private LinearLayout add_layout;
    private LinearLayout none_add_layout;
    private ListView qa_list;

    /**
     * Static, and set in onCreate before initView, which reads it for the title string. onDestroy
     * clears it only while it still points at this instance.
     */
    public static Context mContext;
    public LinearLayout page_title_left_group;
    private TextView page_title;

    /**
     * The same list object the adapter displays. Replacing it instead of changing it in place
     * would leave the adapter showing the old list.
     */
    private List<QuestionBean> questionBeanList;
    private QAAdapter qaAdapter;

    private TUIKitInServiceQADialog tuiKitInServiceQADialog;
    private TUIKitInServiceQADialog tuiKitInServiceQADialogEdit;
    private EditText questionEdit;
    private EditText answerEdit;
    private EditText questionNewEdit;
    private EditText answerNewEdit;
    /**
     * Forwarded unchanged to the next screen together with the list.
     */
    private String qrServiceType = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_reply_qa);
        mContext = CreateAutoReplyQA.this;
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Another instance created later may already have replaced the static field, so only this
        // activity's own reference is cleared.
        if (mContext == this) {
            mContext = null;
        }
    }

    private void initData() {
        questionBeanList =new ArrayList<>();
        // The adapter must exist before displayInit runs and before any dialog callback calls
        // notifyDataSetChanged.
        qaAdapter = new QAAdapter(mContext, questionBeanList,this);
        qa_list.setAdapter(qaAdapter);
        displayInit();
    }

    private void initView() {
        page_title_left_group = findViewById(R.id.page_title_left_group);
        page_title = findViewById(R.id.page_title);
        page_title.setText(mContext.getString(R.string.aut_reply));
        page_title_left_group.setOnClickListener(this);

        next_but = findViewById(R.id.next_but);
        next_but.setOnClickListener(this);
        add_layout = findViewById(R.id.add_layout);
        add_layout.setOnClickListener(this);
        qa_list = findViewById(R.id.qa_list);
        none_add_layout = findViewById(R.id.none_add_layout);
        none_add_layout.setOnClickListener(this);
    }

    /**
     * ui display management
     */
    private  void displayInit() {
        // The list is empty at start, so the screen first opens in the empty state.
        if (questionBeanList != null && questionBeanList.size() > 0) {
            haveData();
        } else {
            noneData();
        }
    }

    /**
     * There is no data added
     */
    private void noneData() {
        none_add_layout.setVisibility(View.VISIBLE);
        add_layout.setVisibility(View.GONE);
        qa_list.setVisibility(View.GONE);
        next_but.setVisibility(View.GONE);
    }

    /**
     * With data added
     */
    private void haveData() {
        none_add_layout.setVisibility(View.GONE);
        add_layout.setVisibility(View.VISIBLE);
        qa_list.setVisibility(View.VISIBLE);
        next_but.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_title_left_group:
                finish();
                break;
            case R.id.none_add_layout:
                //new question dialog
                showAddDialog();
                break;
            case R.id.add_layout:
                //new question dialog
                showAddDialog();
                break;
            case R.id.next_but:
                // Moves on only with at least one pair. The list is sent as a Serializable extra
                // under "qaList", which CreateLiveChatTime reads back along with "qrServiceType".
                if (checkNull()) {
                    Intent intent = new Intent(mContext, CreateLiveChatTime.class);
                    intent.putExtra("qaList", (Serializable) questionBeanList);
                    intent.putExtra("qrServiceType", qrServiceType);
                    mContext.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Submit pre-check (determine q&a whether to add)
     */
    private boolean checkNull() {
        if (questionBeanList.size() <=0 ) {
            ToastUtil.toastLongMessage(mContext.getResources().getString(R.string.service_qa_error));
            return  false;
        }
        return true;
    }

    /**
     *  customer service q&a add dialog
     */
    private void showAddDialog() {
        tuiKitInServiceQADialog = new TUIKitInServiceQADialog(this);
        tuiKitInServiceQADialog.builder()
                .setCancelable(true)
                .setCancelOutside(false)
                .setTitle(mContext.getResources().getString(R.string.qa_dialog_title))
                .setDialogWidth(0.75f)
                .setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With either field empty the button does nothing and the dialog stays
                        // open, so no blank pair is ever added.
                        if (questionEdit.getText().length() > 0 && answerEdit.getText().length() > 0) {
                            QuestionBean questionBean = new QuestionBean();
                            questionBean.setQuestion(questionEdit.getText().toString());
                            questionBean.setAnswer(answerEdit.getText().toString());
                            questionBeanList.add(questionBean);
                            // displayInit runs before the redraw, so the first added pair swaps
                            // the empty prompt for the list.
                            displayInit();
                            qaAdapter.notifyDataSetChanged();
                            tuiKitInServiceQADialog.dismiss();
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tuiKitInServiceQADialog.dismiss();
            }
        }).show();
        // The edit fields are taken from the dialog after show, and the OK listener reads them
        // only when pressed, so they are set by then. A new dialog is built on every call, so
        // these fields always point at the latest one.
        questionEdit = tuiKitInServiceQADialog.getQuestionEdit();
        answerEdit = tuiKitInServiceQADialog.getAnswerEdit();
    }

    @Override
    public void onClickCallBack(int type, int pos, QuestionBean questionBean) {
        // Type 0 edits and type 1 deletes; any other value is ignored.
        if (type == 0) {
            //edit item
            showEditDialog(questionBean);
        } else if (type == 1) {
            //delete item
            checkDelete(questionBean);
        }
    }

    private void showEditDialog(QuestionBean questionBean) {
        tuiKitInServiceQADialogEdit = new TUIKitInServiceQADialog(this);
        tuiKitInServiceQADialogEdit.builder()
                .setCancelable(true)
                .setCancelOutside(false)
                .setTitle(mContext.getResources().getString(R.string.qa_dialog_title))
                .setDialogWidth(0.75f)
                .setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (questionNewEdit.getText().length() > 0 && answerNewEdit.getText().length() > 0) {
                            // The bean is the same object held in the list, so changing it in
                            // place updates the entry without touching list order or size.
                            questionBean.setQuestion(questionNewEdit.getText().toString());
                            questionBean.setAnswer(answerNewEdit.getText().toString());
                            qaAdapter.notifyDataSetChanged();
                            tuiKitInServiceQADialogEdit.dismiss();
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tuiKitInServiceQADialogEdit.dismiss();
                    }
                }).show();
        questionNewEdit = tuiKitInServiceQADialogEdit.getQuestionEdit();
        answerNewEdit = tuiKitInServiceQADialogEdit.getAnswerEdit();
        // Prefills both fields with the current text and places the cursor at the end of each.
        questionNewEdit.setText(questionBean.getQuestion());
        questionNewEdit.setSelection(questionBean.getQuestion().length());
        answerNewEdit.setText(questionBean.getAnswer());
        answerNewEdit.setSelection(questionBean.getAnswer().length());
    }

    private void checkDelete(QuestionBean questionBean) {
        // Removes the first element equal to the given bean; the last one going brings back the
        // empty state.
        questionBeanList.remove(questionBean);
        displayInit();
        qaAdapter.notifyDataSetChanged();
    }
}
