/*
 * Builds the endpoint URLs of the app's HTTP API as strings. Each method only joins the shared
 * host with a fixed path, plus query parameters for some, and sends nothing itself.
 */
package com.lannevia.chat.utils;

/**
 * 接口
 */
public class HttpRequest {
    /**
     * Read once at class initialisation from the system property api.host, with a built-in
     * fallback. Paths are appended without a separator, so the value must end with a slash.
     */
    public static final String HTTP_HOST = System.getProperty("api.host", "https://api.messenger.example/");

    //用户验证接口
    public static String verifyNumber(String number) {
        // The number is appended as given with no URL encoding, so characters such as + or & must
        // be encoded by the caller. For example, "123" yields the host followed by
        // v1/user/verify/number?number=123.
        return HTTP_HOST + "v1/user/verify/number?number=" + number;
    }

    //同步通讯录到服务器
    public static String postUserAddressBook() {
        return HTTP_HOST + "v1/user/address/book";
    }

    //从服务器获取通讯录
    public static String getUserAddressBook(String account) {
        // Uses the same path as postUserAddressBook, with the account sent as the number query
        // value.
        return HTTP_HOST + "v1/user/address/book?number=" + account;
    }

    //查询用户头像和昵称
    public static String getUserPortrait(String number) {
        return HTTP_HOST + "v1/user/portrait_get?to_account=" + number;
    }

    //查询群资料
    public static String getGroupInfos(String groupId) {
        return HTTP_HOST + "v1/group/get_group_info?group_id=" + groupId;
    }

    //从区域服务器获取域名地址
    public static String aboutDomain(String domain) {
        return HTTP_HOST + "v1/about/domain?domain=" + domain;
    }
    //子账号列表
    public static String accountSubList() {
        return HTTP_HOST + "v1/account/sub-list";
    }
    //添加子账号
    public static String addAccountSub() {
        return HTTP_HOST + "v1/account/sub";
    }
    //游客登录
    public static String anthLoginTourist() {
        return HTTP_HOST + "v1/auth/login-tourist";
    }
    //检查版本
    public static String appVersion() {
        // The audience query is fixed to android, so no parameter is needed.
        return HTTP_HOST + "v1/app/version?audience=android";
    }
    //绑定邮箱
    public static String bindEmail() {
        return HTTP_HOST + "v1/bind/mail";
    }
    //关于页面信息获取
    public static String getAboutInfo() {
        return HTTP_HOST + "v1/about/info";
    }
    //自动获取国家
    public static String getCountryNow() {
        return HTTP_HOST + "v1/country/now" ;
    }
    //国家列表
    public static String getSmsCountry() {
        return HTTP_HOST + "v1/sms/country"  ;
    }
    //翻译语言列表
    public static String getTranslateLanguage() {
        return HTTP_HOST + "v1/translate/text/languages"  ;
    }
    //邮箱登录
    public static String loginEmail() {
        return HTTP_HOST + "v1/login/mail" ;
    }
    //token刷新
    public static String loginRefresh() {
        return HTTP_HOST + "v1/user/login/refresh" ;
    }
    //手机号码登录
    public static String loginReqest() {
        return HTTP_HOST + "v1/login/phone"  ;
    }
    //问题列表
    public static String questionList() {
        return HTTP_HOST + "v1/question/list"  ;
    }
    //添加坐席
    public static String serviceAdd() {
        return HTTP_HOST + "v1/service/add"  ;
    }
    //修改坐席
    public static String serviceEdit() {
        return HTTP_HOST + "v1/service/edit" ;
    }
    //坐席详情
    public static String serviceInfo() {
        return HTTP_HOST + "v1/service/info" ;
    }
    //提交关于页面信息
    public static String postAboutInfo() {
        // Returns the same string as getAboutInfo.
        return HTTP_HOST + "v1/about/info" ;
    }
    //文件上传
    public static String uploadFile() {
        return HTTP_HOST + "v1/upload" ;
    }
    //头像更新
    public static String userAvatarUpdate() {
        return HTTP_HOST + "v1/user/avatar/update"  ;
    }
    //用户资料修改
    public static String userInfoUpdate() {
        return HTTP_HOST + "v1/user/info/update"  ;
    }
    //意见反馈
    public static String userSuggest() {
        return HTTP_HOST + "v1/user/suggest"  ;
    }
    //手机获取验证码
    public static String phoneCaptchaRequest(String phone,String countryCodel) {
        // Both values are joined raw, and countryCodel fills the countryCode parameter; for
        // example, ("123", "86") ends with ?phone=123&countryCode=86.
        return HTTP_HOST + "v1/login/phone/captcha?phone="+phone+"&countryCode="+countryCodel;
    }
    //扫码登录
    public static String qrcodeLogin() {
        return HTTP_HOST + "v1/qrcode/login";
    }
    //登录拒绝
    public static String qrcodeLoginRefuse() {
        return HTTP_HOST + "v1/qrcode/login-refuse";
    }
}
