/*
 * Base RecyclerView adapter for sectioned lists: callers supply Units pairing a key with a list of
 * values, and read items by position.
 */
package com.lannevia.chat.contact.group;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.modules.conversation.Unit;

import java.util.List;

public abstract class IGroupAdapter<K, V> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public abstract void setDataProvider(List<Unit<K, V>> dirs);
    public abstract Object getItem(int position);


}
