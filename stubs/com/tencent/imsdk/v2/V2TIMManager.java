// Stand-in for the IM SDK's V2TIMManager: the logged-in user, profiles and joining/leaving groups, on IMStore.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class V2TIMManager {
    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMGroupManager GROUP_MANAGER = new V2TIMGroupManager();
    private static final V2TIMFriendshipManager FRIENDSHIP_MANAGER = new V2TIMFriendshipManager();

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMGroupManager getGroupManager() {
        return GROUP_MANAGER;
    }

    public static V2TIMFriendshipManager getFriendshipManager() {
        return FRIENDSHIP_MANAGER;
    }

    public String getLoginUser() {
        return IMStore.getLoginUser();
    }

    /** Profiles of the known users among ids. */
    public void getUsersInfo(List<String> ids, final V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        final List<V2TIMUserFullInfo> out = new ArrayList<>();
        for (String id : ids) {
            V2TIMUserFullInfo u = IMStore.getUser(id);
            if (u != null) {
                out.add(u);
            }
        }
        IMStore.post(() -> callback.onSuccess(out));
    }

    /** Changes the fields of the logged-in user's profile that are set in info. */
    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        synchronized (IMStore.class) {
            if (IMStore.loginUser == null) {
                fail(callback, IMStore.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            V2TIMUserFullInfo u = IMStore.user(IMStore.loginUser);
            if (info.nickName != null) {
                u.nickName = info.nickName;
            }
            if (info.faceUrl != null) {
                u.faceUrl = info.faceUrl;
            }
            if (info.allowType != null) {
                u.allowType = info.allowType;
            }
            IMStore.changed();
        }
        ok(callback);
    }

    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        synchronized (IMStore.class) {
            String me = IMStore.loginUser;
            Map<String, V2TIMGroupMemberFullInfo> m = IMStore.members.get(groupID);
            if (me == null) {
                fail(callback, IMStore.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (m == null) {
                fail(callback, IMStore.ERR_GROUP_NOT_FOUND, "group not found");
                return;
            }
            if (m.containsKey(me)) {
                fail(callback, IMStore.ERR_ALREADY_MEMBER, "already a member");
                return;
            }
            // The user joins at once whatever the group's add option, and the message is ignored,
            // unlike the SDK, where a group that needs approval holds the request for an admin.
            V2TIMGroupMemberFullInfo info = new V2TIMGroupMemberFullInfo();
            info.setUserID(me);
            info.joinTime = System.currentTimeMillis() / 1000;
            m.put(me, info);
            IMStore.touch(me, V2TIMConversation.V2TIM_GROUP, groupID, null);
            IMStore.changed();
        }
        ok(callback);
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        synchronized (IMStore.class) {
            Map<String, V2TIMGroupMemberFullInfo> m = IMStore.members.get(groupID);
            if (m == null) {
                fail(callback, IMStore.ERR_GROUP_NOT_FOUND, "group not found");
                return;
            }
            if (m.remove(IMStore.loginUser) == null) {
                fail(callback, IMStore.ERR_NOT_MEMBER, "not a member");
                return;
            }
            IMStore.changed();
        }
        ok(callback);
    }

    /** Only the owner may dismiss; the group and its conversations are gone afterwards. */
    public void dismissGroup(String groupID, V2TIMCallback callback) {
        synchronized (IMStore.class) {
            V2TIMGroupInfo g = IMStore.groups.get(groupID);
            if (g == null) {
                fail(callback, IMStore.ERR_GROUP_NOT_FOUND, "group not found");
                return;
            }
            if (!g.getOwner().equals(IMStore.loginUser)) {
                fail(callback, IMStore.ERR_NOT_MEMBER, "only the owner may dismiss the group");
                return;
            }
            IMStore.groups.remove(groupID);
            IMStore.members.remove(groupID);
            IMStore.removeGroupConversations(groupID);
            IMStore.changed();
        }
        ok(callback);
    }

    static void ok(final V2TIMCallback callback) {
        if (callback != null) {
            IMStore.post(callback::onSuccess);
        }
    }

    static void fail(final V2TIMCallback callback, final int code, final String desc) {
        if (callback != null) {
            IMStore.post(() -> callback.onError(code, desc));
        }
    }
}
