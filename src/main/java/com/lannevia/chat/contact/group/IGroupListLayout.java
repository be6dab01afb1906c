/*
 * Contract for a group list view: it exposes its layout and adapter and accepts an IGroupAdapter,
 * click and long-click listeners, and styling for the background, avatar corner radius, top, date
 * and bottom text sizes and unread dots.
 */
package com.lannevia.chat.contact.group;

public interface IGroupListLayout {
    GroupListLayout getListLayout();
    void setAdapter(IGroupAdapter adapter);

    GroupListAdapter getAdapter();

    /**
     * 修改背景
     */
    void setBackground(int resId);

    void setOnItemClickListener(GroupListLayout.OnItemClickListener listener);

    void setOnItemLongClickListener(GroupListLayout.OnItemLongClickListener listener);

    /**
     * 会话列表头像弧度
     */
    void setItemAvatarRadius(int radius);

    /**
     * 会话列表上方标题字体大小
     */
    void setItemTopTextSize(int size);

    /**
     * 会话列表日期字体大小
     */
    void setItemDateTextSize(int size);

    /**
     * 会话列表下方标题字体大小
     */
    void setItemBottomTextSize(int size);

    /**
     * 是否屏蔽所在item的红点
     */
    void disableItemUnreadDot(boolean disable);
}
