/*
 * Sends a friend request for one user ID through the IM SDK's friendship manager and turns the
 * result into a message text and a code for the caller's CallBack. addFriend builds the
 * application and starts the asynchronous request, and the success callback maps the result code
 * in a switch before calling CallBack once. Request errors take a separate path that only logs and
 * shows a toast.
 */
package com.lannevia.chat.utils;

import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMFriendAddApplication;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

public class AddFriendUtil {
    public static AddFriendUtil addFriendUtil;
    public static String TAG = "AddFriendUtil";

    public static AddFriendUtil getInstance() {
        if (addFriendUtil == null) {
            addFriendUtil = new AddFriendUtil();
        }
        return addFriendUtil;
    }

    /**
     * For a null or empty userId nothing is sent and callBack is never invoked. Otherwise the
     * request carries empty add wording and the source text "android".
     */
    public void addFriend(String userId, CallBack callBack) {

        if (!TextUtils.isEmpty(userId)) {
            V2TIMFriendAddApplication application = new V2TIMFriendAddApplication(userId);
            application.setAddWording("");
            application.setAddSource("android");
            V2TIMManager.getFriendshipManager().addFriend(application, new V2TIMValueCallback<V2TIMFriendOperationResult>() {
                @Override
                public void onSuccess(V2TIMFriendOperationResult result) {
                    DemoLog.i(TAG, "addFriend success");
                    int resultCode =
                            result.getResultCode();
                    String resultInfo =
                            result.getResultInfo();
                    String msg = "";
                    int code = 0;
                    // For 0 the message is the success text and code stays 0. Each other listed
                    // case passes its own code on unchanged, except 30001, which is handled below.
                    switch (resultCode) {
                        case 0:
                            msg = "成功";
                            break;
                        case 30001:
                            // 30001 is split by resultInfo. Only this exact info text keeps 30001
                            // with the already-friends message. Any other info is reported as
                            // 30010 with the friend-limit message.
                            if (TextUtils.equals(resultInfo, "Err_SNS_FriendAdd_Friend_Exist")) {
                                msg = "对方已是您的好友";
                                code = 30001;
                            } else {
                                msg = "您的好友数已达系统上限";
                                code = 30010;
                            }
                            break;
                        case 30010:
                            msg = "您的好友数已达系统上限";
                            code = 30010;
                            break;
                        case 30014:
                            msg = "对方的好友数已达系统上限";
                            code = 30014;
                            break;
                        case 30515:
                            msg = "被加好友在自己的黑名单中";
                            code = 30515;
                            break;
                        case 30516:
                            msg = "对方已禁止加好友";
                            code = 30516;
                            break;
                        case 30525:
                            msg = "您已被被对方设置为黑名单";
                            code = 30525;
                            break;
                        case 30539:
                            msg = "等待好友审核同意";
                            code = 30539;
                            break;
                        // An unlisted code reaches the caller with an empty message and its own
                        // value; for example, 30999 gives ("", 30999).
                        default:
                            msg = "";
                            code = resultCode;
                    }
                    callBack.callBack(msg, code);
                }

                @Override
                public void onError(int code, String desc) {
                    DemoLog.e(TAG, "addFriend err code = " + code + ", desc = " + desc);
                    ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
                }
            });
        }
    }

    public interface CallBack {
        void callBack(String msg, int code);
    }
}
