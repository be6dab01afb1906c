/*
 * Vertical list for group rows: every constructor calls init to install a
 * CustomLinearLayoutManager. The styling setters forward to the GroupListAdapter given to
 * setAdapter. mAdapter is null until that call, so setAdapter has to come first.
 */
package com.lannevia.chat.contact.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.component.CustomLinearLayoutManager;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

/**
 * 群聊列表视图
 */
public class GroupListLayout extends RecyclerView implements IGroupListLayout {
    private GroupListAdapter mAdapter;

    public GroupListLayout(Context context) {
        super(context);
        init();
    }

    public GroupListLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GroupListLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        setLayoutFrozen(false);
        // With a zero view cache, rows that scroll off go straight to the recycled pool and are
        // rebound when they return.
        setItemViewCacheSize(0);
        setHasFixedSize(true);
        setFocusableInTouchMode(false);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        setLayoutManager(layoutManager);
    }

    @Override
    public void setBackground(int background) {
        // The int is applied as a color, not as a drawable resource.
        setBackgroundColor(background);
    }

    @Override
    public void disableItemUnreadDot(boolean isReverseDot) {
        mAdapter.disableItemUnreadDot(isReverseDot);
    }

    @Override
    public void setItemAvatarRadius(int radius) {
        mAdapter.setItemAvatarRadius(radius);
    }

    @Override
    public void setItemTopTextSize(int textSize) {
        mAdapter.setItemTopTextSize(textSize);
    }

    @Override
    public void setItemBottomTextSize(int textSize) {
        mAdapter.setItemBottomTextSize(textSize);
    }

    @Override
    public void setItemDateTextSize(int dateTextSize) {
        mAdapter.setItemDateTextSize(dateTextSize);
    }

    @Override
    public GroupListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(IGroupAdapter adapter) {
        // The adapter is attached before the cast, so an IGroupAdapter that isn't a
        // GroupListAdapter is already set when the ClassCastException is thrown.
        super.setAdapter(adapter);
        mAdapter = (GroupListAdapter) adapter;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {

    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {

    }

    @Override
    public GroupListLayout getListLayout() {
        return this;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ConversationInfo conversationInfo);
    }

    public interface OnItemLongClickListener {
        void OnItemLongClick(View view, int position, ConversationInfo conversationInfo);
    }
}
