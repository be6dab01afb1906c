/*
 * Sets fixed text sizes, an avatar corner radius and the unread-dot option on a conversation list;
 * callers pass in the ConversationLayout to restyle.
 */
package com.lannevia.chat.helper;

import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;

/**
 * 会话列表样式定制
 * 方便功能扩展，实际业务中可以​改为自己的代码
 */
public class ConversationLayoutHelper {
    /**
     * 在合适的场景调用
     * @param layout 需要定制的会话列表布局
     */
    public static void customizeConversation(ConversationLayout layout) {
        // Every setting below goes to the inner list layout, not to the ConversationLayout itself.
        ConversationListLayout listLayout = layout.getConversationList();
        // 设置列表项的标题字体大小
        listLayout.setItemTopTextSize(16);
        // 设置列表项的详情字体大小
        listLayout.setItemBottomTextSize(12);
        // 设置列表项的日期字体大小
        listLayout.setItemDateTextSize(10);
        // 设置列表项头像的圆角大小
        listLayout.setItemAvatarRadius(5);
        // 是否禁用未读红点
        listLayout.disableItemUnreadDot(false);
    }
}
