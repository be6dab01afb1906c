/*
 * Turns a list of QuestionBean entries into rows that show the question and answer text. Each row
 * has an edit area and a delete area. Both report through ServiceItemClickCallBack with type 0 for
 * edit or 1 for delete, plus the row position and its bean. The adapter holds the list reference
 * it was given and reads it on every count and bind.
 */
package com.lannevia.chat.qrservice.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevia.chat.R;

import java.util.List;

public class QAAdapter extends BaseAdapter {

    private Context mContext;
    private List<QuestionBean> questionBeanList;
    private ServiceItemClickCallBack serviceItemClickCallBack;

    public QAAdapter(Context mContext, List<QuestionBean> questionBeanList, ServiceItemClickCallBack serviceItemClickCallBack){
        this.mContext = mContext;
        this.questionBeanList = questionBeanList;
        this.serviceItemClickCallBack = serviceItemClickCallBack;
    }
    @Override
    public int getCount() {
        // The row count follows the current size of the held list.
        return questionBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Each call inflates a new row with no parent and does not use convertView.
        View v = LinearLayout.inflate(mContext,R.layout.item_question_adapter,null);
        TextView question_txt = v.findViewById(R.id.question_txt);
        TextView answer_txt = v.findViewById(R.id.answer_txt);
        LinearLayout edit_layout = v.findViewById(R.id.edit_layout);
        LinearLayout delete_layout = v.findViewById(R.id.delete_layout);
        // position and qb are final so each listener reports the entry bound to its own row. For
        // example, tapping delete on row 3 sends (1, 3, entry at index 3).
        final QuestionBean qb = questionBeanList.get(position);
        question_txt.setText(qb.getQuestion());
        answer_txt.setText(qb.getAnswer());
        edit_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 is the edit action in the callback's contract.
                serviceItemClickCallBack.onClickCallBack(0,position,qb);
            }
        });
        delete_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 is the delete action.
                serviceItemClickCallBack.onClickCallBack(1,position,qb);
            }
        });
        return v;
    }
}
