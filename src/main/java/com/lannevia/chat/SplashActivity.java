package com.lannevia.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lannevia.chat.login.LoginActivity;
import com.lannevia.chat.login.LoginForDevActivity;
import com.lannevia.chat.login.UserInfo;
import com.lannevia.chat.main.MainActivity;
import com.lannevia.chat.utils.DemoLog;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.utils.UserInfoUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * The launcher. Keeps a share link it was opened with (MainActivity follows it up), then signs in
 * with the stored session and opens the main screen, or opens the phone sign-in.
 */
public class SplashActivity extends Activity {
    private static final String TAG = SplashActivity.class.getSimpleName();

    /** Id from the share link: a group id (type "1") or a user id (type "0"); "" when none. */
    public static String fromId = "";
    /** "1" group link, "0" user or card link, "-1" none. */
    public static String type = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        String[] link = parseLink(uri != null ? uri.toString() : getIntent().getStringExtra(Intent.EXTRA_TEXT));
        if (link != null) {
            type = link[0];
            fromId = link[1];
        }
        // A fresh start: the interpreter tab checks its stored group once.
        ShareprefencesUtils.getInstance().saveSystemStartFrom(true);

        UserInfo userInfo = UserInfo.getInstance();
        if (!userInfo.isAutoLogin() || TextUtils.isEmpty(userInfo.getUserId())
                || TextUtils.isEmpty(userInfo.getUserSig()) || TextUtils.isEmpty(userInfo.getToken())) {
            startLogin();
            return;
        }
        UserInfoUtils.token = userInfo.getToken();
        TUIKit.login(userInfo.getUserId(), userInfo.getUserSig(), new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                DemoLog.e(TAG, "login failed: " + errCode + " " + errMsg);
                startLogin();
            }
        });
    }

    private void startLogin() {
        Intent entry = new Intent(this, LoginForDevActivity.class);
        Intent phone = new Intent(this, LoginActivity.class);
        startActivities(new Intent[]{entry, phone});
        finish();
    }

    /**
     * Reads the first http(s) link in text: {"1", groupId} for .../gid/<userId>/<groupId>,
     * {"0", userId} for .../new/calling-card/<userId>/<cardId> and for a one-segment user link
     * (https://host/<userId>, the QR code of a profile); null for anything else.
     */
    public static String[] parseLink(String text) {
        if (text == null || !text.contains("http")) {
            return null;
        }
        String link = text.substring(text.indexOf("http")).split("\\s")[0];
        int query = link.indexOf('?');
        if (query >= 0) {
            link = link.substring(0, query);
        }
        int hostStart = link.indexOf("://");
        int pathStart = hostStart < 0 ? -1 : link.indexOf('/', hostStart + 3);
        if (pathStart < 0) {
            return null;
        }
        String[] path = link.substring(pathStart + 1).split("/");
        try {
            if (path.length == 3 && path[0].equals("gid")) {
                return new String[]{"1", URLDecoder.decode(path[2], "UTF-8")};
            }
            if (path.length == 4 && path[0].equals("new") && path[1].equals("calling-card")) {
                return new String[]{"0", URLDecoder.decode(path[2], "UTF-8")};
            }
            if (path.length == 1 && !path[0].isEmpty()) {
                return new String[]{"0", URLDecoder.decode(path[0], "UTF-8")};
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            DemoLog.e(TAG, "bad link: " + link);
        }
        return null;
    }
}
