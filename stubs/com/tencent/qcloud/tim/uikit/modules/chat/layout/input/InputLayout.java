// Stand-in for the UI kit's InputLayout: a text field, the added actions and a send button (no audio or video calls here).
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;

public class InputLayout extends LinearLayout {
    private final EditText inputText;
    private final Button sendButton;

    public InputLayout(Context context) {
        this(context, null);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inputText = new EditText(context);
        sendButton = new Button(context);
        sendButton.setText("Send");
        addView(inputText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getInputText() {
        return inputText;
    }

    public Button getSendButton() {
        return sendButton;
    }

    /** Shows the action (its icon and title) before the send button; a tap runs its listener. */
    public void addAction(InputMoreActionUnit action) {
        Button button = new Button(getContext());
        button.setText(action.getTitleId());
        button.setCompoundDrawablesWithIntrinsicBounds(action.getIconResId(), 0, 0, 0);
        button.setOnClickListener(action.getOnClickListener());
        addView(button, indexOfChild(sendButton), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void enableAudioCall() {
    }

    public void enableVideoCall() {
    }
}
