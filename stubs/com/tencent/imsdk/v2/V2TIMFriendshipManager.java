// Stand-in for the IM SDK's V2TIMFriendshipManager: friends and remarks, on IMStore.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class V2TIMFriendshipManager {
    V2TIMFriendshipManager() {
    }

    /** Entries only for the ids that are friends of the logged-in user. */
    public void getFriendsInfo(List<String> ids, final V2TIMValueCallback<List<V2TIMFriendInfoResult>> callback) {
        // Ids that are not friends get no entry here, unlike the SDK, whose result has one entry
        // per requested id with a result code and relation type.
        final List<V2TIMFriendInfoResult> out = new ArrayList<>();
        synchronized (IMStore.class) {
            Map<String, String> f = IMStore.friendsOf(IMStore.loginUser);
            for (String id : ids) {
                if (f.containsKey(id)) {
                    out.add(new V2TIMFriendInfoResult(friend(id, f.get(id))));
                }
            }
        }
        IMStore.post(() -> callback.onSuccess(out));
    }

    public void getFriendList(final V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        final List<V2TIMFriendInfo> out = new ArrayList<>();
        synchronized (IMStore.class) {
            for (Map.Entry<String, String> e : IMStore.friendsOf(IMStore.loginUser).entrySet()) {
                out.add(friend(e.getKey(), e.getValue()));
            }
        }
        IMStore.post(() -> callback.onSuccess(out));
    }

    /** Sets the remark of a friend. */
    public void setFriendInfo(V2TIMFriendInfo info, V2TIMCallback callback) {
        synchronized (IMStore.class) {
            Map<String, String> f = IMStore.friendsOf(IMStore.loginUser);
            if (!f.containsKey(info.getUserID())) {
                V2TIMManager.fail(callback, 30001, "not a friend");
                return;
            }
            f.put(info.getUserID(), info.getFriendRemark() == null ? "" : info.getFriendRemark());
            IMStore.changed();
        }
        V2TIMManager.ok(callback);
    }

    /** Adds at once when the target has an account and allows anyone; otherwise reports why not in the result code. */
    public void addFriend(V2TIMFriendAddApplication application,
                          final V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        final V2TIMFriendOperationResult result;
        synchronized (IMStore.class) {
            String me = IMStore.loginUser;
            String to = application.userID;
            if (me == null) {
                IMStore.post(() -> callback.onError(IMStore.ERR_NOT_LOGGED_IN, "not logged in"));
                return;
            }
            if (!IMStore.hasAccount(to)) {
                result = new V2TIMFriendOperationResult(to, IMStore.ERR_NO_ACCOUNT, "the user id has no account");
            } else if (IMStore.friendsOf(me).containsKey(to)) {
                result = new V2TIMFriendOperationResult(to, 30001, "Err_SNS_FriendAdd_Friend_Exist");
            } else if (IMStore.user(to).getAllowType() == V2TIMFriendInfo.V2TIM_FRIEND_DENY_ANY) {
                result = new V2TIMFriendOperationResult(to, 30516, "the user forbids being added");
            } else if (IMStore.user(to).getAllowType() == V2TIMFriendInfo.V2TIM_FRIEND_NEED_CONFIRM) {
                // Only the result code is returned and no pending request is stored for the
                // target, unlike the SDK, where the target can later accept the request.
                result = new V2TIMFriendOperationResult(to, 30539, "waiting for the user to confirm");
            } else {
                IMStore.friendsOf(me).put(to, "");
                IMStore.friendsOf(to).put(me, "");
                IMStore.changed();
                result = new V2TIMFriendOperationResult(to, 0, "");
            }
        }
        IMStore.post(() -> callback.onSuccess(result));
    }

    private static V2TIMFriendInfo friend(String id, String remark) {
        V2TIMFriendInfo fi = new V2TIMFriendInfo();
        fi.setUserID(id);
        fi.setFriendRemark(remark);
        fi.userProfile = IMStore.user(id).copy();
        return fi;
    }
}
