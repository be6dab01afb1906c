/*
 * Persists app settings and per-user values in the application's SharedPreferences, fetched from
 * DemoApplication.instance() on every call rather than cached. Three preference files are used:
 * MEMBER_INFO for single settings, USER_REMARK_INFOS for remarks keyed by user id, and
 * DEFAULT_MSG_USER for a flag and a time per id. Each save method opens its file, puts its values
 * and commits synchronously, returning whether the write succeeded. Each getter reads with a fixed
 * default when the key is absent. Callers reach the methods through the getInstance singleton.
 */
package com.lannevia.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannevia.chat.DemoApplication;

/**
 * Holds no copy of any preference value. Every method reopens its file by name, so the next read
 * sees what any caller last committed.
 */
public class ShareprefencesUtils {
    /**
     * Created lazily by the first getInstance call and kept for the life of the process.
     */
    private static ShareprefencesUtils shareprefencesUtils;
    private Context mContext;

    /**
     * Returns the same instance on every call after the first. Its methods need
     * DemoApplication.instance() to be available, because each of them calls it.
     */
    public static ShareprefencesUtils getInstance() {
        if (shareprefencesUtils == null) {
            shareprefencesUtils = new ShareprefencesUtils();
        }
        return shareprefencesUtils;
    }

    /**
     * A preference file name, not a key; most settings below are stored in this file.
     */
    private static final String MEMBER_INFO = "MEMBER_INFO";
    /**
     * A file name; each key inside it is a user id, and its value is that user's remark.
     */
    private static final String USER_REMARK_INFOS = "USER_REMARK_INFOS";
    /**
     * A file name; each key inside it is a user id holding a boolean flag.
     */
    private static final String DEFAULT_MSG_USER = "DEFAULT_MSG_USER";
    /**
     * A key inside MEMBER_INFO. This key, the other MEMBER_INFO_ keys, USER_QUITE_TIME and
     * USER_DOMAIN each back exactly one save method and one getter.
     */
    private static final String MEMBER_INFO_FIRST_OPEN = "MEMBER_INFO_FIRST_OPEN";
    private static final String MEMBER_INFO_FIRST_OPEN_GROUP = "MEMBER_INFO_FIRST_OPEN_GROUP";
    private static final String MEMBER_INFO_FIRST_OPEN_LONG_PRESS = "MEMBER_INFO_FIRST_OPEN_LONG_PRESS";
    private static final String MEMBER_INFO_START_FROM = "MEMBER_INFO_START_FROM";
    private static final String MEMBER_INFO_IS_TOURIST = "MEMBER_INFO_IS_TOURIST";
    private static final String MEMBER_INFO_IS_HAS_ABOUT = "MEMBER_INFO_IS_HAS_ABOUT";
    /**
     * A suffix added to an id to form the time key in DEFAULT_MSG_USER. For id "u42", the flag is
     * stored under "u42" and the time under "u42DEFAULT_MSG_USER_TIME_LAST".
     */
    private static final String DEFAULT_MSG_USER_TIME_LAST = "DEFAULT_MSG_USER_TIME_LAST";
    private static final String MEMBER_INFO_SYSTEM_LANGUAGE_CODE = "MEMBER_INFO_SYSTEM_LANGUAGE_CODE";
    private static final String MEMBER_INFO_TRANSLATE_LANGUAGE_CODE = "MEMBER_INFO_TRANSLATE_LANGUAGE_CODE";
    private static final String MEMBER_INFO_TRANSLATE_LANGUAGE_NAME = "MEMBER_INFO_TRANSLATE_LANGUAGE_NAME";
    private static final String MEMBER_INFO_LOCAL_DISPLAY_TEXT = "MEMBER_INFO_LOCAL_DISPLAY_TEXT";
    private static final String MEMBER_INFO_LOCAL_LANGUAGE_CHARGE = "MEMBER_INFO_LOCAL_LANGUAGE_CHARGE";
    private static final String MEMBER_INFO_FACE_TO_FACE_GROUP_ID = "MEMBER_INFO_FACE_TO_FACE_GROUP_ID";
    private static final String MEMBER_INFO_NICKNAME = "MEMBER_INFO_NICKNAME";
    /**
     * Stored as a long; getUserQuiteTime returns 0 when no value was ever saved.
     */
    private static final String USER_QUITE_TIME = "USER_QUITE_TIME";
    private static final String USER_DOMAIN = "USER_DOMAIN";

    /**
     * Overwrites any earlier remark for the same id. A null remark removes the key, after which
     * getUserRemark returns its default.
     */
    public boolean saveUserRemark(String id,String remark){
        SharedPreferences remarkPreferences = DemoApplication.instance().getSharedPreferences(USER_REMARK_INFOS, Context.MODE_PRIVATE);
        SharedPreferences.Editor remarkEditor = remarkPreferences.edit();
        remarkEditor.putString(id,remark);
        // commit writes synchronously on the calling thread and returns false if the write fails.
        // Every save method here reports its result this way.
        return remarkEditor.commit();
    }

    /**
     * The flag and the time go through one editor and one commit, so both are written together.
     * Read them back with getDefaultMsgUser and getDefaultMsgUserTime using the same id.
     */
    public boolean saveDefaultMsgUser(boolean defaultMsgUser,long time,String id){
        SharedPreferences defaultMsgUserPreferences = DemoApplication.instance().getSharedPreferences(DEFAULT_MSG_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor defaultMsgUserEditor = defaultMsgUserPreferences.edit();
        defaultMsgUserEditor.putBoolean(id,defaultMsgUser);
        defaultMsgUserEditor.putLong(id+DEFAULT_MSG_USER_TIME_LAST,time);
        return defaultMsgUserEditor.commit();
    }

    /**
     * Stores the given long unchanged; its unit is whatever the caller passes in.
     */
    public boolean saveUserQuiteTime(long time){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = userPreferences.edit();
        userEditor.putLong(USER_QUITE_TIME,time);
        return userEditor.commit();
    }

    /**
     * A null domain removes the key, so getUserDomain then falls back to its empty-string default.
     */
    public boolean saveUserDomain(String domain){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = userPreferences.edit();
        userEditor.putString(USER_DOMAIN,domain);
        return userEditor.commit();
    }

    public boolean saveSystemFirstOpen(boolean firstOpen){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = userPreferences.edit();
        userEditor.putBoolean(MEMBER_INFO_FIRST_OPEN,firstOpen);
        return userEditor.commit();
    }

    public boolean saveSystemStartFrom(boolean startFrom){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = userPreferences.edit();
        userEditor.putBoolean(MEMBER_INFO_START_FROM,startFrom);
        return userEditor.commit();
    }

    /**
     * Only one group id is kept; each save replaces the previous one.
     */
    public boolean saveFaceToFaceGroupId(String groupId){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = userPreferences.edit();
        userEditor.putString(MEMBER_INFO_FACE_TO_FACE_GROUP_ID,groupId);
        return userEditor.commit();
    }

    public boolean saveSystemFirstOpenLongPress(boolean firstOpenLongPress){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = userPreferences.edit();
        userEditor.putBoolean(MEMBER_INFO_FIRST_OPEN_LONG_PRESS,firstOpenLongPress);
        return userEditor.commit();
    }

    public boolean saveSystemIsTourist(boolean isTourist){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = userPreferences.edit();
        userEditor.putBoolean(MEMBER_INFO_IS_TOURIST,isTourist);
        return userEditor.commit();
    }

    public boolean saveSystemIsHasAbout(boolean isHasAbout){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = userPreferences.edit();
        userEditor.putBoolean(MEMBER_INFO_IS_HAS_ABOUT,isHasAbout);
        return userEditor.commit();
    }

    public boolean saveSystemFirstGroupOpen(boolean firstOpenGroup){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = userPreferences.edit();
        userEditor.putBoolean(MEMBER_INFO_FIRST_OPEN_GROUP,firstOpenGroup);
        return userEditor.commit();
    }

    /**
     * Paired with getLocalDisplayText, the only boolean getter here whose default is true.
     */
    public boolean saveLocalDisplayText(boolean localDisplayText){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = userPreferences.edit();
        userEditor.putBoolean(MEMBER_INFO_LOCAL_DISPLAY_TEXT,localDisplayText);
        return userEditor.commit();
    }

    public boolean saveLocalLanguageCharge(boolean languageCharge){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = userPreferences.edit();
        userEditor.putBoolean(MEMBER_INFO_LOCAL_LANGUAGE_CHARGE,languageCharge);
        return userEditor.commit();
    }

    /**
     * SetLanguage reads this value back through getSystemLanguageCode and sends it as the
     * Accept-Language header.
     */
    public boolean saveSystemLanguageCode(String code){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = userPreferences.edit();
        userEditor.putString(MEMBER_INFO_SYSTEM_LANGUAGE_CODE,code);
        return userEditor.commit();
    }

    /**
     * SetLanguage writes this together with saveTranslateLanguageName, but as a separate commit.
     */
    public boolean saveTranslateLanguageCode(String code){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = userPreferences.edit();
        userEditor.putString(MEMBER_INFO_TRANSLATE_LANGUAGE_CODE,code);
        return userEditor.commit();
    }

    public boolean saveTranslateLanguageName(String name){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = userPreferences.edit();
        userEditor.putString(MEMBER_INFO_TRANSLATE_LANGUAGE_NAME,name);
        return userEditor.commit();
    }

    public boolean saveUserNickname(String name){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = userPreferences.edit();
        userEditor.putString(MEMBER_INFO_NICKNAME,name);
        return userEditor.commit();
    }

    /**
     * Returns false when the key is absent. Every boolean getter here does the same except
     * getLocalDisplayText.
     */
    public boolean getSystemFirstOpen(){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        return userPreferences.getBoolean(MEMBER_INFO_FIRST_OPEN,false);
    }

    public long getUserQuiteTime(){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        return userPreferences.getLong(USER_QUITE_TIME,0);
    }

    /**
     * Falls back to an empty string when the key is unset. The other String getters here use the
     * same default.
     */
    public String getUserDomain(){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        return userPreferences.getString(USER_DOMAIN,"");
    }

    public boolean getSystemStartFrom(){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        return userPreferences.getBoolean(MEMBER_INFO_START_FROM,false);
    }

    public String getFaceToFaceGroupId(){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        return userPreferences.getString(MEMBER_INFO_FACE_TO_FACE_GROUP_ID,"");
    }

    public boolean getSystemIsTourist(){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        return userPreferences.getBoolean(MEMBER_INFO_IS_TOURIST,false);
    }

    public boolean getSystemIsHasAbout(){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        return userPreferences.getBoolean(MEMBER_INFO_IS_HAS_ABOUT,false);
    }

    public boolean getSystemFirstGroupOpen(){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        return userPreferences.getBoolean(MEMBER_INFO_FIRST_OPEN_GROUP,false);
    }

    public boolean getSystemFirstOpenLongPress(){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        return userPreferences.getBoolean(MEMBER_INFO_FIRST_OPEN_LONG_PRESS,false);
    }

    public String getSystemLanguageCode(){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        return userPreferences.getString(MEMBER_INFO_SYSTEM_LANGUAGE_CODE,"");
    }

    /**
     * Holds the key that SetLanguage matched in the server's "data" object.
     */
    public String getTranslateLanguageCode(){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        return userPreferences.getString(MEMBER_INFO_TRANSLATE_LANGUAGE_CODE,"");
    }

    /**
     * Holds the value that SetLanguage paired with the code returned by getTranslateLanguageCode.
     */
    public String getTranslateLanguageName(){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        return userPreferences.getString(MEMBER_INFO_TRANSLATE_LANGUAGE_NAME,"");
    }

    public boolean getLocalLanguageCharge(){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        return userPreferences.getBoolean(MEMBER_INFO_LOCAL_LANGUAGE_CHARGE,false);
    }

    /**
     * Defaults to true, so this getter returns true until false has been saved and committed.
     */
    public boolean getLocalDisplayText(){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        return userPreferences.getBoolean(MEMBER_INFO_LOCAL_DISPLAY_TEXT,true);
    }

    /**
     * Looks up the raw id in DEFAULT_MSG_USER; returns false for an id that was never saved.
     */
    public boolean getDefaultMsgUser(String id){
        SharedPreferences defaultMsgUserPreferences = DemoApplication.instance().getSharedPreferences(DEFAULT_MSG_USER, Context.MODE_PRIVATE);
        return defaultMsgUserPreferences.getBoolean(id,false);
    }

    /**
     * Rebuilds the key as the id plus the suffix, the same way saveDefaultMsgUser does; returns 0
     * when the key is absent.
     */
    public long getDefaultMsgUserTime(String id){
        SharedPreferences defaultMsgUserPreferences = DemoApplication.instance().getSharedPreferences(DEFAULT_MSG_USER, Context.MODE_PRIVATE);
        return defaultMsgUserPreferences.getLong(id+DEFAULT_MSG_USER_TIME_LAST,0);
    }

    /**
     * Reads USER_REMARK_INFOS using the same id that was passed to saveUserRemark.
     */
    public String getUserRemark(String id){
        SharedPreferences remarkPreferences = DemoApplication.instance().getSharedPreferences(USER_REMARK_INFOS, Context.MODE_PRIVATE);
        return remarkPreferences.getString(id,"");
    }

    public String getUserNickName(){
        SharedPreferences userPreferences = DemoApplication.instance().getSharedPreferences(MEMBER_INFO, Context.MODE_PRIVATE);
        return userPreferences.getString(MEMBER_INFO_NICKNAME,"");
    }
}
