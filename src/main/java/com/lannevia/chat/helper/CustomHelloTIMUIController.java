/*
 * Builds a plain TextView for a custom hello message and adds it to the message bubble. It sets a
 * click action only when the message carries a link.
 */
package com.lannevia.chat.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.TUIKitImpl;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;

/**
 * Draws a CustomHelloMessage as its text; tapping it opens its link in the browser.
 */
public class CustomHelloTIMUIController {

    public static void onDraw(ICustomMessageViewGroup parent, final CustomHelloMessage data) {
        final Context context = TUIKitImpl.getAppContext();
        TextView view = new TextView(context);
        view.setText(data.text);
        if (!TextUtils.isEmpty(data.link)) {
            // The app context is not an activity, so the browser intent needs
            // FLAG_ACTIVITY_NEW_TASK to start.
            view.setOnClickListener(v -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.link))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        }
        parent.addMessageContentView(view);
    }
}
