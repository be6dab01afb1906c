// Stand-in for the UI kit's ConversationCommonHolder: the views of one conversation row.
package com.tencent.qcloud.tim.uikit.modules.conversation.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ConversationCommonHolder extends RecyclerView.ViewHolder {
    public ImageView conversationIconView;
    public TextView titleText;
    public TextView messageText;
    public TextView unreadText;

    public ConversationCommonHolder(Context context) {
        super(new LinearLayout(context));
        LinearLayout row = (LinearLayout) itemView;
        int dp = (int) context.getResources().getDisplayMetrics().density;
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(16 * dp, 10 * dp, 16 * dp, 10 * dp);
        conversationIconView = new ImageView(context);
        conversationIconView.setImageResource(android.R.drawable.sym_def_app_icon);
        row.addView(conversationIconView, new LinearLayout.LayoutParams(44 * dp, 44 * dp));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(12 * dp, 0, 12 * dp, 0);
        titleText = new TextView(context);
        titleText.setTextColor(Color.BLACK);
        messageText = new TextView(context);
        messageText.setTextColor(Color.GRAY);
        messageText.setSingleLine();
        texts.addView(titleText);
        texts.addView(messageText);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        unreadText = new TextView(context);
        unreadText.setTextColor(Color.WHITE);
        unreadText.setBackgroundColor(Color.RED);
        unreadText.setPadding(6 * dp, 0, 6 * dp, 0);
        row.addView(unreadText);
    }
}
