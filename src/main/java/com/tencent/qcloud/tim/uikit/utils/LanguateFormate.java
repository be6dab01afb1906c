package com.tencent.qcloud.tim.uikit.utils;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class LanguateFormate {

    public static LanguateFormate languateFormate;

    public static LanguateFormate getInstance() {
        if (languateFormate == null) {
            languateFormate = new LanguateFormate();
        }
        return languateFormate;
    }

    /**
     * 语言格式化
     **/
    public void formate(String s, MessageInfo msg) {
        // Example: "[language:'en']hi" gives language "[language:'en" and extra "hi". Without "']"
        // the whole text is the extra.
        if (s.contains("[language:'") && s.contains("']")) {
            msg.setLanguage(s.substring(0, s.indexOf("']")));
            msg.setExtra(s.substring(s.indexOf("']") + 2, s.length()));
        } else {
            msg.setExtra(s);
        }
    }
}
