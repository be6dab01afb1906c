// Stand-in for the UI kit's MessageInfoUtil: builds text and custom messages.
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.v2.IMStore;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.nio.charset.StandardCharsets;

public class MessageInfoUtil {
    public static MessageInfo buildTextMessage(String text) {
        return wrap(IMStore.createTextMessage(text), text);
    }

    public static MessageInfo buildCustomMessage(String json) {
        return wrap(IMStore.createCustomMessage(json.getBytes(StandardCharsets.UTF_8)), json);
    }

    /** A stored message as the kit shows it; extra is the text, or the JSON of a custom message. */
    public static MessageInfo wrap(V2TIMMessage msg) {
        return wrap(msg, msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT ? msg.getTextElem().getText()
                : new String(msg.getCustomElem().getData(), StandardCharsets.UTF_8));
    }

    private static MessageInfo wrap(V2TIMMessage msg, String extra) {
        MessageInfo info = new MessageInfo();
        info.setTimMessage(msg);
        info.setExtra(extra);
        return info;
    }
}
