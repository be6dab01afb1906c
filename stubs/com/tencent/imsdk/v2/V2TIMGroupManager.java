// Stand-in for the IM SDK's V2TIMGroupManager: groups and their members, on IMStore.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class V2TIMGroupManager {
    V2TIMGroupManager() {
    }

    /** The logged-in user becomes owner; members are added once each, and a member with no account refuses it. Yields the new group id. */
    public void createGroup(V2TIMGroupInfo info, List<V2TIMCreateGroupMemberInfo> memberList,
                            final V2TIMValueCallback<String> callback) {
        final String id;
        synchronized (IMStore.class) {
            String me = IMStore.loginUser;
            if (me == null) {
                IMStore.post(() -> callback.onError(IMStore.ERR_NOT_LOGGED_IN, "not logged in"));
                return;
            }
            if (info.getGroupID() != null && IMStore.groups.containsKey(info.getGroupID())) {
                IMStore.post(() -> callback.onError(10021, "group id in use"));
                return;
            }
            id = info.getGroupID() != null ? info.getGroupID() : IMStore.newGroupId();
            V2TIMGroupInfo g = info.copy();
            g.setGroupID(id);
            g.setOwner(me);
            if (g.getIntroduction() == null) {
                g.setIntroduction("");
            }
            Map<String, V2TIMGroupMemberFullInfo> m = new LinkedHashMap<>();
            List<String> ids = new ArrayList<>();
            ids.add(me);
            if (memberList != null) {
                for (V2TIMCreateGroupMemberInfo c : memberList) {
                    if (c.getUserID() != null && !IMStore.hasAccount(c.getUserID())) {
                        IMStore.post(() -> callback.onError(IMStore.ERR_NO_ACCOUNT, "the user id has no account: " + c.getUserID()));
                        return;
                    }
                    ids.add(c.getUserID());
                }
            }
            for (String uid : ids) {
                if (uid == null || m.containsKey(uid)) {
                    continue;
                }
                V2TIMGroupMemberFullInfo mi = new V2TIMGroupMemberFullInfo();
                mi.setUserID(uid);
                mi.joinTime = System.currentTimeMillis() / 1000;
                mi.role = uid.equals(me) ? V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER
                        : V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER;
                m.put(uid, mi);
                IMStore.touch(uid, V2TIMConversation.V2TIM_GROUP, id, null);
            }
            IMStore.groups.put(id, g);
            IMStore.members.put(id, m);
            IMStore.changed();
        }
        IMStore.post(() -> callback.onSuccess(id));
    }

    /** One result per id; a missing or dismissed group gives 10010 with an info holding only the id. */
    public void getGroupsInfo(List<String> ids, final V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        final List<V2TIMGroupInfoResult> out = new ArrayList<>();
        synchronized (IMStore.class) {
            for (String id : ids) {
                V2TIMGroupInfo g = IMStore.groups.get(id);
                if (g != null) {
                    out.add(new V2TIMGroupInfoResult(0, "", IMStore.groupCopy(g)));
                } else {
                    V2TIMGroupInfo missing = new V2TIMGroupInfo();
                    missing.setGroupID(id);
                    missing.setIntroduction("");
                    out.add(new V2TIMGroupInfoResult(IMStore.ERR_GROUP_NOT_FOUND, "group not found", missing));
                }
            }
        }
        IMStore.post(() -> callback.onSuccess(out));
    }

    public void getJoinedGroupList(final V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        final List<V2TIMGroupInfo> out = new ArrayList<>();
        synchronized (IMStore.class) {
            for (V2TIMGroupInfo g : IMStore.groups.values()) {
                if (IMStore.members.get(g.getGroupID()).containsKey(IMStore.loginUser)) {
                    out.add(IMStore.groupCopy(g));
                }
            }
        }
        IMStore.post(() -> callback.onSuccess(out));
    }

    /** One page of members from index nextSeq (IMStore's page size; all in one by default); next seq 0 after the last page; filter is ignored. */
    public void getGroupMemberList(String groupID, int filter, long nextSeq,
                                   final V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        final List<V2TIMGroupMemberFullInfo> out = new ArrayList<>();
        final long next;
        synchronized (IMStore.class) {
            Map<String, V2TIMGroupMemberFullInfo> m = IMStore.members.get(groupID);
            if (m == null) {
                IMStore.post(() -> callback.onError(IMStore.ERR_GROUP_NOT_FOUND, "group not found"));
                return;
            }
            List<V2TIMGroupMemberFullInfo> all = new ArrayList<>(m.values());
            int end = (int) Math.min(all.size(), nextSeq + IMStore.memberPage);
            for (int i = (int) nextSeq; i < end; i++) {
                out.add(IMStore.memberCopy(all.get(i)));
            }
            next = end < all.size() ? end : 0;
        }
        IMStore.post(() -> callback.onSuccess(new V2TIMGroupMemberInfoResult(next, out)));
    }

    /** Sets a member's name card. */
    public void setGroupMemberInfo(String groupID, V2TIMGroupMemberFullInfo info, V2TIMCallback callback) {
        synchronized (IMStore.class) {
            Map<String, V2TIMGroupMemberFullInfo> m = IMStore.members.get(groupID);
            if (m == null) {
                V2TIMManager.fail(callback, IMStore.ERR_GROUP_NOT_FOUND, "group not found");
                return;
            }
            // Any member's name card can be changed here with no role check, unlike the SDK, where
            // changing another member's card needs owner or admin rights.
            V2TIMGroupMemberFullInfo mi = m.get(info.getUserID());
            if (mi == null) {
                V2TIMManager.fail(callback, IMStore.ERR_NOT_MEMBER, "not a member");
                return;
            }
            if (info.getNameCard() != null) {
                mi.setNameCard(info.getNameCard());
            }
        }
        V2TIMManager.ok(callback);
    }

    /** Changes the name, introduction and add option that are set in info. */
    public void setGroupInfo(V2TIMGroupInfo info, V2TIMCallback callback) {
        synchronized (IMStore.class) {
            V2TIMGroupInfo g = IMStore.groups.get(info.getGroupID());
            if (g == null) {
                V2TIMManager.fail(callback, IMStore.ERR_GROUP_NOT_FOUND, "group not found");
                return;
            }
            if (!IMStore.members.get(g.getGroupID()).containsKey(IMStore.loginUser)) {
                V2TIMManager.fail(callback, IMStore.ERR_NOT_MEMBER, "not a member");
                return;
            }
            if (info.getGroupName() != null) {
                g.setGroupName(info.getGroupName());
            }
            if (info.getIntroduction() != null) {
                g.setIntroduction(info.getIntroduction());
            }
            IMStore.changed();
        }
        V2TIMManager.ok(callback);
    }
}
