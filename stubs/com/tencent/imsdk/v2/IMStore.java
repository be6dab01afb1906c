// Stand-in for the IM cloud service: an in-process, in-memory store of users, friends, groups, conversations and messages.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IMStore {
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_GROUP_NOT_FOUND = 10010;
    static final int ERR_NOT_MEMBER = 10007;
    static final int ERR_ALREADY_MEMBER = 10013;
    /** A user id that no account has (the service holds only imported accounts). */
    static final int ERR_NO_ACCOUNT = 70107;

    static String loginUser;
    private static final Map<String, V2TIMUserFullInfo> users = new HashMap<>();
    /** owner -> (friend -> remark, "" when none) */
    private static final Map<String, Map<String, String>> friends = new HashMap<>();
    static final Map<String, V2TIMGroupInfo> groups = new LinkedHashMap<>();
    /** group -> (member -> member info) */
    static final Map<String, Map<String, V2TIMGroupMemberFullInfo>> members = new HashMap<>();
    /** user -> (conversation id -> conversation) */
    private static final Map<String, Map<String, V2TIMConversation>> conversations = new HashMap<>();
    /** "c2c_a|b" (a < b) or "group_id" -> messages, oldest first */
    private static final Map<String, List<V2TIMMessage>> messages = new HashMap<>();
    private static final List<Runnable> listeners = new ArrayList<>();
    private static long seq;
    /** Members per page of V2TIMGroupManager.getGroupMemberList. */
    static int memberPage = Integer.MAX_VALUE;

    // ---- what the backend stand-in and the tests call

    public static synchronized V2TIMUserFullInfo getUser(String userId) {
        V2TIMUserFullInfo u = users.get(userId);
        return u == null ? null : u.copy();
    }

    public static synchronized void putUser(String userId, String nickName, String faceUrl) {
        V2TIMUserFullInfo u = user(userId);
        if (nickName != null) {
            u.nickName = nickName;
        }
        if (faceUrl != null) {
            u.faceUrl = faceUrl;
        }
        changed();
    }

    public static synchronized void setAllowType(String userId, int allowType) {
        user(userId).allowType = allowType;
    }

    public static synchronized V2TIMGroupInfo getGroup(String groupId) {
        V2TIMGroupInfo g = groups.get(groupId);
        return g == null ? null : groupCopy(g);
    }

    public static synchronized List<String> getGroupMemberIds(String groupId) {
        Map<String, V2TIMGroupMemberFullInfo> m = members.get(groupId);
        return m == null ? new ArrayList<String>() : new ArrayList<>(m.keySet());
    }

    public static synchronized void reset() {
        loginUser = null;
        users.clear();
        friends.clear();
        groups.clear();
        members.clear();
        conversations.clear();
        messages.clear();
        listeners.clear();
        seq = 0;
        memberPage = Integer.MAX_VALUE;
    }

    /** Splits group member lists into pages of size members (all in one page after reset). */
    public static synchronized void setMemberPageSize(int size) {
        memberPage = size;
    }

    public static synchronized void login(String userId) {
        loginUser = userId;
        user(userId);
        changed();
    }

    public static synchronized void logout() {
        loginUser = null;
        changed();
    }

    public static synchronized String getLoginUser() {
        return loginUser;
    }

    public static V2TIMMessage createTextMessage(String text) {
        return new V2TIMMessage(new V2TIMTextElem(text), null);
    }

    public static V2TIMMessage createCustomMessage(byte[] data) {
        return new V2TIMMessage(null, new V2TIMCustomElem(data));
    }

    /**
     * Stores msg as sent by sender to userId (one-to-one) or groupId (group); every receiver gets the
     * conversation and one more unread. Returns msg, or null when the group does not exist, the
     * sender is not in it or the user has no account.
     */
    public static synchronized V2TIMMessage send(String sender, String userId, String groupId, V2TIMMessage msg) {
        List<String> receivers = new ArrayList<>();
        String key;
        if (groupId != null) {
            Map<String, V2TIMGroupMemberFullInfo> m = members.get(groupId);
            if (m == null || !m.containsKey(sender)) {
                return null;
            }
            receivers.addAll(m.keySet());
            key = "group_" + groupId;
        } else {
            if (!hasAccount(userId)) {
                return null;
            }
            receivers.add(userId);
            key = sender.compareTo(userId) < 0 ? "c2c_" + sender + "|" + userId : "c2c_" + userId + "|" + sender;
        }
        msg.sender = sender;
        msg.receiver = userId;
        msg.groupID = groupId;
        msg.timestamp = System.currentTimeMillis() / 1000;
        msg.msgID = "msg" + (++seq);
        List<V2TIMMessage> list = messages.get(key);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(key, list);
        }
        list.add(msg);
        if (groupId == null) {
            touch(sender, V2TIMConversation.V2TIM_C2C, userId, msg);
        }
        for (String r : receivers) {
            V2TIMConversation c = groupId == null
                    ? touch(r, V2TIMConversation.V2TIM_C2C, sender, msg)
                    : touch(r, V2TIMConversation.V2TIM_GROUP, groupId, msg);
            if (!r.equals(sender)) {
                c.unreadCount++;
            }
        }
        changed();
        return msg;
    }

    /** Sends a text from the user `from` (created if unknown) to userId or groupId, e.g. for tests. */
    public static V2TIMMessage sendText(String from, String userId, String groupId, String text) {
        putUser(from, null, null);
        return send(from, userId, groupId, createTextMessage(text));
    }

    /** Messages of one of the logged-in user's conversations (isGroup: id is a group), oldest first. */
    public static synchronized List<V2TIMMessage> getMessages(String id, boolean isGroup) {
        String key = isGroup ? "group_" + id
                : loginUser.compareTo(id) < 0 ? "c2c_" + loginUser + "|" + id : "c2c_" + id + "|" + loginUser;
        List<V2TIMMessage> list = messages.get(key);
        return list == null ? new ArrayList<V2TIMMessage>() : new ArrayList<>(list);
    }

    /** The logged-in user's conversations, pinned first, then the latest first (copies). */
    public static synchronized List<V2TIMConversation> getConversations() {
        List<V2TIMConversation> out = new ArrayList<>();
        for (V2TIMConversation c : convs(loginUser).values()) {
            V2TIMConversation k = c.copy();
            if (c.type == V2TIMConversation.V2TIM_GROUP) {
                V2TIMGroupInfo g = groups.get(c.targetID);
                k.showName = g == null || g.getGroupName() == null ? c.targetID : g.getGroupName();
            } else {
                V2TIMUserFullInfo u = users.get(c.targetID);
                String remark = friendsOf(loginUser).get(c.targetID);
                k.showName = remark != null && !remark.isEmpty() ? remark
                        : u != null && u.nickName != null && !u.nickName.isEmpty() ? u.nickName : c.targetID;
                k.faceUrl = u == null ? null : u.faceUrl;
            }
            out.add(k);
        }
        Collections.sort(out, (a, b) -> a.pinned != b.pinned ? (a.pinned ? -1 : 1) : Long.compare(b.orderKey, a.orderKey));
        return out;
    }

    /** Pins or unpins one of the logged-in user's conversations (isGroup: id is a group). */
    public static synchronized void setConversationPinned(String id, boolean isGroup, boolean pinned) {
        V2TIMConversation c = convs(loginUser).get(convId(id, isGroup));
        if (c != null) {
            c.pinned = pinned;
            changed();
        }
    }

    /** Drops one of the logged-in user's conversations (its unread count goes with it). */
    public static synchronized void deleteConversation(String id, boolean isGroup) {
        if (convs(loginUser).remove(convId(id, isGroup)) != null) {
            changed();
        }
    }

    /** Marks a conversation of the logged-in user as read. */
    public static synchronized void markRead(String id, boolean isGroup) {
        V2TIMConversation c = convs(loginUser).get(convId(id, isGroup));
        if (c != null && c.unreadCount != 0) {
            c.unreadCount = 0;
            changed();
        }
    }

    public static synchronized int getTotalUnread() {
        int n = 0;
        for (V2TIMConversation c : convs(loginUser).values()) {
            n += c.unreadCount;
        }
        return n;
    }

    /** Runs r on the main looper after each change of the store. */
    public static synchronized void addListener(Runnable r) {
        listeners.add(r);
    }

    public static synchronized void removeListener(Runnable r) {
        listeners.remove(r);
    }

    // ---- used by the managers of this package

    private static String convId(String id, boolean isGroup) {
        return V2TIMConversation.idOf(isGroup ? V2TIMConversation.V2TIM_GROUP : V2TIMConversation.V2TIM_C2C, id);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void changed() {
        for (Runnable r : listeners) {
            post(r);
        }
    }

    static boolean hasAccount(String userId) {
        return users.containsKey(userId);
    }

    /** The account of userId, imported first if there is none (only the backend, login and tests import). */
    static V2TIMUserFullInfo user(String userId) {
        V2TIMUserFullInfo u = users.get(userId);
        if (u == null) {
            u = new V2TIMUserFullInfo();
            u.userID = userId;
            users.put(userId, u);
        }
        return u;
    }

    static Map<String, String> friendsOf(String userId) {
        Map<String, String> f = friends.get(userId);
        if (f == null) {
            f = new LinkedHashMap<>();
            friends.put(userId, f);
        }
        return f;
    }

    static Map<String, V2TIMConversation> convs(String userId) {
        Map<String, V2TIMConversation> m = conversations.get(userId);
        if (m == null) {
            m = new LinkedHashMap<>();
            if (userId != null) {
                conversations.put(userId, m);
            }
        }
        return m;
    }

    /** Gets or creates a conversation of userId and moves it to the top of the recent ones. */
    static V2TIMConversation touch(String userId, int type, String targetId, V2TIMMessage last) {
        Map<String, V2TIMConversation> m = convs(userId);
        String id = V2TIMConversation.idOf(type, targetId);
        V2TIMConversation c = m.get(id);
        if (c == null) {
            c = new V2TIMConversation(type, targetId);
            m.put(id, c);
        }
        c.orderKey = ++seq;
        if (last != null) {
            c.lastMessage = last;
        }
        return c;
    }

    static void removeGroupConversations(String groupId) {
        String id = V2TIMConversation.idOf(V2TIMConversation.V2TIM_GROUP, groupId);
        for (Map<String, V2TIMConversation> m : conversations.values()) {
            m.remove(id);
        }
    }

    static String newGroupId() {
        return "group" + (++seq);
    }

    static V2TIMGroupInfo groupCopy(V2TIMGroupInfo g) {
        V2TIMGroupInfo c = g.copy();
        c.memberCount = members.get(g.getGroupID()).size();
        return c;
    }

    static V2TIMGroupMemberFullInfo memberCopy(V2TIMGroupMemberFullInfo m) {
        V2TIMGroupMemberFullInfo c = m.copy();
        V2TIMUserFullInfo u = users.get(m.getUserID());
        if (u != null) {
            c.nickName = u.nickName;
            c.faceUrl = u.faceUrl;
        }
        return c;
    }
}
