// Stand-in for the UI kit's ConversationManagerKit: total-unread watchers and deleting conversations, on the IM store.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import com.tencent.imsdk.v2.IMStore;

import java.util.ArrayList;
import java.util.List;

public class ConversationManagerKit {
    public interface MessageUnreadWatcher {
        void updateUnread(int count);
    }

    private static final ConversationManagerKit INSTANCE = new ConversationManagerKit();
    private final List<MessageUnreadWatcher> watchers = new ArrayList<>();
    private final Runnable update = this::update;

    public static ConversationManagerKit getInstance() {
        return INSTANCE;
    }

    /** The watcher hears the total unread count now and after each change of the store. */
    public void addUnreadWatcher(MessageUnreadWatcher watcher) {
        if (!watchers.contains(watcher)) {
            watchers.add(watcher);
        }
        IMStore.removeListener(update);
        IMStore.addListener(update);
        update();
    }

    private void update() {
        int count = IMStore.getLoginUser() == null ? 0 : IMStore.getTotalUnread();
        for (MessageUnreadWatcher w : new ArrayList<>(watchers)) {
            w.updateUnread(count);
        }
    }

    public void deleteConversation(String id, boolean isGroup) {
        IMStore.deleteConversation(id, isGroup);
    }

    /** Drops the watchers (at logout). */
    public void destroyConversation() {
        watchers.clear();
        IMStore.removeListener(update);
    }
}
