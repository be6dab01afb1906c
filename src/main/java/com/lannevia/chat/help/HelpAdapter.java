/*
 * Adapts a list of HelpBean to a ListView, binding only each title into an item_help row.
 */
package com.lannevia.chat.help;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevia.chat.R;

import java.util.List;

/**
 * One row per help article, showing its title. Positions match the caller's list.
 */
public class HelpAdapter extends BaseAdapter {
    private Context mContext;
    private List<HelpBean> helpBeanList;

    public HelpAdapter(Context mContext, List<HelpBean> helpBeanList) {
        this.mContext = mContext;
        // The list is kept by reference, so later changes to it show once the adapter is told its
        // data changed.
        this.helpBeanList = helpBeanList;
    }

    @Override
    public int getCount() {
        return helpBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return helpBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when given one. The title is set every time, so a reused row never
        // keeps an old title.
        View view = convertView != null ? convertView : LinearLayout.inflate(mContext, R.layout.item_help, null);
        TextView help_title = view.findViewById(R.id.help_title);
        help_title.setText(helpBeanList.get(position).getTitle());
        return view;
    }
}
