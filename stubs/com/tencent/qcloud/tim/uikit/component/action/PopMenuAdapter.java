// Stand-in for the UI kit's PopMenuAdapter (list rows showing action icon and name).
package com.tencent.qcloud.tim.uikit.component.action;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class PopMenuAdapter extends PopDialogAdapter {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = (TextView) super.getView(position, convertView, parent);
        int icon = dataSource.get(position).getIconResId();
        text.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        text.setCompoundDrawablePadding(text.getPaddingLeft());
        return text;
    }
}
