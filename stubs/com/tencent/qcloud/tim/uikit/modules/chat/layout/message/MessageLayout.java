// Stand-in for the UI kit's MessageLayout: the messages of a chat; custom ones drawn by the app, received texts translated
// (the translation stored for the message id when there is one, else asked of TranslationUtil, which stores it).
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.imsdk.v2.IMStore;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.db.DatabaseUtil;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.ShareprefencesUtils;
import com.tencent.qcloud.tim.uikit.utils.TranslationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the kit's MessageLayout, a RecyclerView whose rows come from an adapter, this stub is a
 * ScrollView that builds and keeps one view for each message, so rows are never recycled.
 */
public class MessageLayout extends ScrollView {
    private final LinearLayout list;
    private IOnCustomMessageDrawListener customDrawListener;
    private List<V2TIMMessage> shown = new ArrayList<>();

    public MessageLayout(Context context) {
        this(context, null);
    }

    public MessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnCustomMessageDrawListener(IOnCustomMessageDrawListener listener) {
        customDrawListener = listener;
        List<V2TIMMessage> all = shown;
        shown = new ArrayList<>();
        list.removeAllViews();
        setMessages(all);
    }

    /** Shows messages (oldest first); rows already shown stay, new ones are appended. */
    public void setMessages(List<V2TIMMessage> messages) {
        int n = shown.size();
        if (messages.size() < n || (n > 0 && messages.get(n - 1) != shown.get(n - 1))) {
            list.removeAllViews();
            n = 0;
        }
        for (int i = n; i < messages.size(); i++) {
            list.addView(row(messages.get(i)));
        }
        shown = new ArrayList<>(messages);
        post(() -> fullScroll(FOCUS_DOWN));
    }

    private View row(V2TIMMessage m) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(m.isSelf() ? Gravity.END : Gravity.START);
        row.setPadding(dp(12), dp(6), dp(12), dp(6));
        if (!m.isSelf() && m.getGroupID() != null) {
            V2TIMUserFullInfo u = IMStore.getUser(m.getSender());
            String name = u != null && u.getNickName() != null && !u.getNickName().isEmpty() ? u.getNickName() : m.getSender();
            row.addView(text(name, 12, Color.GRAY));
        }
        MessageInfo info = MessageInfoUtil.wrap(m);
        if (m.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
            String txt = m.getTextElem().getText();
            row.addView(text(txt, 16, Color.BLACK));
            ShareprefencesUtils prefs = ShareprefencesUtils.getInstance();
            if (!m.isSelf() && prefs.getLocalDisplayText()) {
                final TextView translated = text("", 14, Color.DKGRAY);
                row.addView(translated);
                DatabaseUtil db = new DatabaseUtil(getContext()).open();
                String stored = db.fetch_translate(m.getMsgID());
                db.close();
                if (!stored.isEmpty()) {
                    translated.setText(stored);
                } else {
                    new TranslationUtil().translation(txt, prefs.getTranslateLanguageCode(),
                            (result, code) -> translated.setText(result), m.getMsgID());
                }
            }
        } else {
            ContentGroup content = new ContentGroup(getContext());
            row.addView(content);
            if (customDrawListener != null) {
                customDrawListener.onDraw(content, info);
            }
            if (content.getChildCount() == 0) {
                content.addView(text("[custom message]", 16, Color.BLACK));
            }
        }
        return row;
    }

    private TextView text(String s, int sp, int color) {
        TextView t = new TextView(getContext());
        t.setText(s);
        t.setTextSize(sp);
        t.setTextColor(color);
        return t;
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    private static class ContentGroup extends LinearLayout implements ICustomMessageViewGroup {
        ContentGroup(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        @Override
        public void addMessageContentView(View view) {
            addView(view);
        }
    }
}
