/*
 * Builds share URLs for a group or a user profile, each containing the current user's id;
 * getShareLink also prefixes a localized message and is what GroupMenu copies.
 */
package com.tencent.qcloud.tim.uikit.utils;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.TUIKitImpl;
import com.tencent.qcloud.tim.uikit.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LinkUrlUtil {

    public static LinkUrlUtil linkUrlUtil;

    public static LinkUrlUtil getInstance() {
        if (linkUrlUtil == null) {
            linkUrlUtil = new LinkUrlUtil();
        }
        return linkUrlUtil;
    }

    public String getShareLink(String groupId) {
        String link = "";
        try {
            // The group id is URL-encoded as UTF-8; UTF-8 is always supported, so the catch leaves
            // the empty default only in theory.
            link =  TUIKitImpl.getAppContext().getString(R.string.copy_content_1) + " https://app-host.example/gid/" + UserInfo.getInstance().getUserId() + "/" + URLEncoder.encode(groupId,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return link;
    }

    public String getShareOnlyLink(String groupId) {
        String link = "";
        try {
            link =  "https://app-host.example/gid/" + UserInfo.getInstance().getUserId() + "/" + URLEncoder.encode(groupId,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return link;
    }

    public String getShareProfileLink(String accout) {
        // Unlike the group links, the account is appended without encoding.
        return "https://app-host.example/new/calling-card/" + UserInfo.getInstance().getUserId() + "/" + accout;
    }

}
