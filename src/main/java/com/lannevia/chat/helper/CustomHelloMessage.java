package com.lannevia.chat.helper;

/**
 * 自定义消息
 * 方便功能扩展，实际业务中可以​改为自己的代码
 */
public class CustomHelloMessage {
    String businessID = "text_link"; // 开发者在此定义 ID 值，表示这是开发者自定义的消息，使用此 ID 代表跳转到网页的消息
    String text = "欢迎加入云通信IM大家庭！"; // 可以为空
    String link = "https://cloud.tencent.com/document/product/269/3794"; // 你想要跳转到的网页地址
    /**
     * Left at 0, onDraw logs the message as unsupported instead of drawing it.
     */
    int version = 0;
}
