/*
 * Builds full endpoint URLs for the app's backend by joining a fixed host with a path and, for
 * some calls, query parameters; it makes no requests itself.
 */
package com.tencent.qcloud.tim.uikit.utils;

public class HttpRequest {
    /**
     * Read once at class load from the api.host system property; since the paths below start
     * without a slash, any override must end with "/".
     */
    public static final String HTTP_HOST = System.getProperty("api.host", "https://api.app-host.example/");

    public static String phoneCaptchaRequest(String phone, String code) {
        // Values are joined as given, without URL encoding; e.g. phone 123 and code 86 give
        // HTTP_HOST + v1/login/phone/captcha?phone=123&countryCode=86.
        return HTTP_HOST + "v1/login/phone/captcha?phone=" + phone + "&countryCode=" + code;
    }

    public static String verifyNumber (String number) {
        return HTTP_HOST + "v1/user/verify/number?number=" + number;
    }

    public static String getUserAddressBook (String number) {
        return HTTP_HOST + "v1/user/address/book?number=" + number;
    }

    public static String getUserPortrait (String account) {
        return HTTP_HOST + "v1/user/portrait_get?to_account=" + account;
    }

    public static String getGroupInfos (String groupId) {
        return HTTP_HOST + "v1/group/get_group_info?group_id=" + groupId;
    }

    // 查询在线状态接口
    public static String getUserState(String number) {
        return HTTP_HOST + "v1/user/state?number=" + number;
    }

    public static String appVersion() {
        return HTTP_HOST + "v1/app/version?audience=android";
    }

    public static String getCountryNow() {
        return HTTP_HOST + "v1/country/now";
    }

    public static String getFriendsGrouMembers() {
        return HTTP_HOST + "v1/friends/group-members";
    }

    public static String getSmsCountry() {
        return HTTP_HOST + "v1/sms/country";
    }

    public static String getTranslateLanguage() {
        return HTTP_HOST + "v1/translate/text/languages";
    }

    public static String getTranslateSpeech() {
        return HTTP_HOST + "v1/translate/speech";
    }

    public static String getTranslateTextToSpeech() {
        return HTTP_HOST + "v1/translate/text-to-speech";
    }

    public static String loginRefresh(){
        return HTTP_HOST + "v1/user/login/refresh";
    }

    public static String loginReqest(){
        return HTTP_HOST + "v1/login/phone";
    }

    public static String postUserAddressBook(){
        return HTTP_HOST + "v1/user/address/book";
    }

    public static String questionList(){
        return HTTP_HOST + "v1/question/list";
    }

    public static String userAvatarUpdate(){
        return HTTP_HOST + "v1/user/avatar/update";
    }

    public static String userSuggest(){
        return HTTP_HOST + "v1/user/suggest";
    }
}
