/*
 * Wraps one SharedPreferences file behind typed accessors. Each getter reads its key afresh, and
 * each setter writes and commits at once. The shared instance comes from getInstance.
 * SplashActivity and BaseActivity.logout treat an empty token or signature as no session, which
 * matches the empty default used here.
 */
package com.lannevia.chat.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannevia.chat.DemoApplication;
import com.lannevia.chat.utils.Constants;

/**
 * The signed-in session, kept in the "userInfo" preferences file and read through on every get,
 * so every instance (and the kit's UserInfo, a subclass) sees the same values. String getters
 * return "" rather than null: the token goes straight into an Authorization header.
 */
public class UserInfo {
    private static final String TOKEN = "token";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String EXPIRATION = "expiration";
    private static final String USER_ID = "user_id";
    private static final String USER_SIG = "user_sig";
    private static final String NAME = "name";
    private static final String PHONE = "phone";
    private static final String AVATAR = "avatar";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static UserInfo sUserInfo;

    public static UserInfo getInstance() {
        if (sUserInfo == null) {
            sUserInfo = new UserInfo();
        }
        return sUserInfo;
    }

    /**
     * Looked up on every call through DemoApplication.instance(), so Application.onCreate must
     * have run first.
     */
    private SharedPreferences prefs() {
        return DemoApplication.instance().getSharedPreferences(Constants.USERINFO, Context.MODE_PRIVATE);
    }

    private String get(String key) {
        return prefs().getString(key, "");
    }

    private void put(String key, String value) {
        // A null value is stored as "". commit writes synchronously, so a get right after a set
        // sees the new value.
        prefs().edit().putString(key, value == null ? "" : value).commit();
    }

    public String getToken() {
        return get(TOKEN);
    }

    public void setToken(String token) {
        put(TOKEN, token);
    }

    public String getRefreshToken() {
        return get(REFRESH_TOKEN);
    }

    public void setRefreshToken(String refreshToken) {
        put(REFRESH_TOKEN, refreshToken);
    }

    public void setExpiration(String expiration) {
        put(EXPIRATION, expiration);
    }

    public String getUserId() {
        return get(USER_ID);
    }

    public void setUserId(String userId) {
        put(USER_ID, userId);
    }

    public String getUserSig() {
        return get(USER_SIG);
    }

    public void setUserSig(String userSig) {
        put(USER_SIG, userSig);
    }

    public String getName() {
        return get(NAME);
    }

    public void setName(String name) {
        put(NAME, name);
    }

    public void setPhone(String phone) {
        put(PHONE, phone);
    }

    public void setAvatar(String avatar) {
        put(AVATAR, avatar);
    }

    /**
     * False when the flag has never been written, for example on a first install.
     */
    public boolean isAutoLogin() {
        return prefs().getBoolean(Constants.AUTO_LOGIN, false);
    }

    public void setAutoLogin(boolean autoLogin) {
        prefs().edit().putBoolean(Constants.AUTO_LOGIN, autoLogin).commit();
    }
}
