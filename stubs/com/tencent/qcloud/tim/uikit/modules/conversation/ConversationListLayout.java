// Stand-in for the UI kit's ConversationListLayout: the logged-in user's conversations from the IM store, pinned first.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.IMStore;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.holder.ConversationCommonHolder;

import java.util.ArrayList;
import java.util.List;

public class ConversationListLayout extends RecyclerView {
    public interface OnItemClickListener {
        void onItemClick(View view, int position, ConversationInfo conversationInfo);
    }

    public interface OnItemLongClickListener {
        void OnItemLongClick(View view, int position, ConversationInfo conversationInfo);
    }

    private final List<ConversationInfo> items = new ArrayList<>();
    private final Runnable refresh = this::refresh;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    private int topTextSize = 16;
    private int bottomTextSize = 13;
    private boolean unreadDotDisabled;

    public ConversationListLayout(Context context) {
        this(context, null);
    }

    public ConversationListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new Adapter<ConversationCommonHolder>() {
            @NonNull
            @Override
            public ConversationCommonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ConversationCommonHolder(parent.getContext());
            }

            @Override
            public void onBindViewHolder(@NonNull ConversationCommonHolder holder, int position) {
                bind(holder, position);
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
    }

    private void bind(final ConversationCommonHolder holder, int position) {
        final ConversationInfo info = items.get(position);
        holder.titleText.setText(info.getTitle());
        holder.titleText.setTextSize(topTextSize);
        holder.messageText.setText(info.getLastMessage());
        holder.messageText.setTextSize(bottomTextSize);
        holder.unreadText.setText(String.valueOf(info.getUnRead()));
        holder.unreadText.setVisibility(info.getUnRead() > 0 && !unreadDotDisabled ? VISIBLE : GONE);
        holder.itemView.setBackgroundColor(info.isTop() ? Color.rgb(240, 240, 240) : Color.WHITE);
        holder.itemView.setOnClickListener(v -> {
            int p = holder.getAdapterPosition();
            if (clickListener != null && p != NO_POSITION) {
                clickListener.onItemClick(v, p, items.get(p));
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int p = holder.getAdapterPosition();
            if (longClickListener != null && p != NO_POSITION) {
                longClickListener.OnItemLongClick(v, p, items.get(p));
            }
            return true;
        });
    }

    /** Reloads the conversations from the IM store. */
    public void refresh() {
        items.clear();
        if (IMStore.getLoginUser() != null) {
            for (V2TIMConversation c : IMStore.getConversations()) {
                items.add(new ConversationInfo(c));
            }
        }
        getAdapter().notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    public void setItemTopTextSize(int size) {
        topTextSize = size;
        getAdapter().notifyDataSetChanged();
    }

    public void setItemBottomTextSize(int size) {
        bottomTextSize = size;
        getAdapter().notifyDataSetChanged();
    }

    /** Rows show no date here. */
    public void setItemDateTextSize(int size) {
    }

    /** Avatars are square here. */
    public void setItemAvatarRadius(int radius) {
    }

    public void disableItemUnreadDot(boolean disable) {
        unreadDotDisabled = disable;
        getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IMStore.addListener(refresh);
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        IMStore.removeListener(refresh);
    }
}
