/*
 * Adds custom behaviour to a chat screen from the IM UI kit. customizeChatLayout registers
 * CustomMessageDraw as the renderer for custom messages, turns on audio and video calls, and adds
 * a "more" action that sends a CustomHelloMessage serialized with Gson. CustomMessageDraw parses
 * that same JSON back from each custom element and passes the supported ones to
 * CustomHelloTIMUIController. CustomInputFragment is a separate input tab whose two buttons each
 * send a CustomHelloMessage with its default field values to the current chat.
 */
package com.lannevia.chat.helper;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannevia.chat.R;
import com.lannevia.chat.utils.DemoLog;
import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.BaseInputFragment;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.TUIKitConstants;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

/**
 * 聊天布局
 * 增加自定义消息
 * 语音通话和视频通话
 * 自定义消息渲染
 * 方便功能扩展，实际业务中可以​改为自己的代码
 */
public class ChatLayoutHelper {
    private static final String TAG = "ChatLayoutHelper";

    private Context mContext;

    public ChatLayoutHelper(Context context) {
        mContext = context;
    }
    /**
     * layout is final because the action's click listener below sends through it.
     */
    public void customizeChatLayout(final ChatLayout layout) {
        MessageLayout messageLayout = layout.getMessageLayout();
        messageLayout.setOnCustomMessageDrawListener(new CustomMessageDraw());
        /**
         * 语音通话和视频通话
         */
        InputLayout inputLayout = layout.getInputLayout();
        inputLayout.enableAudioCall();
        inputLayout.enableVideoCall();
        /**
         * 自定义消息
         */
        InputMoreActionUnit action = new InputMoreActionUnit();
        // The icon and title come from resources; the message itself is built only when the action
        // is tapped.
        action.setIconResId(R.drawable.custom);
        action.setTitleId(R.string.test_custom_action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                CustomHelloMessage info = new CustomHelloMessage();
                info.version = TUIKitConstants.version; // 设置自定义消息版本号, 用于后续UI兼容
                info.text = "欢迎加入云通信IM大家庭！";
                info.link = "https://cloud.tencent.com/document/product/269/3794";
                MessageInfo message = MessageInfoUtil.buildCustomMessage(gson.toJson(info)); // 把自定义的消息转成json，然后生成自定义消息的实例
                layout.sendMessage(message, false);
            }
        });
        inputLayout.addAction(action);
    }
    /**
     * 自定义消息渲染​
     */
    public class CustomMessageDraw implements IOnCustomMessageDrawListener{
        /**
         * 添加自定义消息UI的代理类​
         */
        @Override
        public void onDraw(ICustomMessageViewGroup parent, MessageInfo messageInfo) {
            // Only custom elements are handled here; any other element type returns without
            // drawing.
            if (messageInfo.getTimMessage().getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                return;
            }
            V2TIMCustomElem elem = messageInfo.getTimMessage().getCustomElem();
            CustomHelloMessage data = null;
            try{
                Gson gson = new Gson();
                // The element bytes become a String using the platform default charset and are
                // parsed as a CustomHelloMessage; malformed JSON is only logged, which leaves data
                // null.
                data = gson.fromJson(new String(elem.getData()), CustomHelloMessage.class);
            }catch (Exception e) {
                DemoLog.w(TAG, "invalid json: " + new String(elem.getData()) + " " + e.getMessage());
            }
            // Gson can also return null without throwing, for example on an empty payload, so this
            // one check covers that case and a failed parse.
            if (data == null) {
                DemoLog.e(TAG, "No Custom Data: " + new String(elem.getData()));
                return;
            }
            // 开发者可以根据自己定义的JSON格式，在此处添加代码，识别不同的自定义消息
            // 为了演示说明效果特添加以下样例代码：
            // 识别不同数据字段，调用不同的自定义UI代码，帮助开发者快速上手体验自定义消息功能
            // 自定义UI渲染代码逻辑都定义在相应的类中，如CustomHelloTIMUIController.java等
            if (data.version == 1 || (data.version == 4 && data.businessID.equals("text_link"))) {
                CustomHelloTIMUIController.onDraw(parent, data);
            }else{
                DemoLog.w(TAG, "unsupported version: " + data.version);
            }
        }
    }
    /**
     * Input Fragment，​开发者可实现这个类来自定义FragmentTab
     */
    public static class CustomInputFragment extends BaseInputFragment{
        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the fragment's container attaches the returned view
            // itself.
            View fragmentView = inflater.inflate(R.layout.test_chat_input_custom_fragment, container, false);
            Button sendBtn1 = fragmentView.findViewById(R.id.test_send_message_btn1);
            sendBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.toastShortMessage("自定义的按钮" + 1);
                    // 通过getChatLayout可以区分不同会话，调用ChatLayout的sendMessage方法发送消息
                    if (getChatLayout() != null) {
                        // 自定义消息实例类型为MessageInfo
                        Gson gson = new Gson();
                        // Both buttons send the same payload: a CustomHelloMessage with its
                        // default fields, serialized by Gson.
                        MessageInfo message = MessageInfoUtil.buildCustomMessage(gson.toJson(new CustomHelloMessage()));
                        getChatLayout().sendMessage(message, false);
                    }
                }
            });
            Button sendBtn2 = fragmentView.findViewById(R.id.test_send_message_btn2);
            sendBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.toastShortMessage("自定义的按钮" + 2);
                    // 通过getChatLayout可以区分不同会话，调用ChatLayout的sendMessage方法发送消息
                    if (getChatLayout() != null) {
                        // 自定义消息实例类型为MessageInfo
                        Gson gson = new Gson();
                        MessageInfo message = MessageInfoUtil.buildCustomMessage(gson.toJson(new CustomHelloMessage()));
                        getChatLayout().sendMessage(message, false);
                    }
                }
            });
            return fragmentView;
        }
    }
}
