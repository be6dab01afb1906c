// Stand-in for the UI kit's LineControllerView (a settings row), with the app's added members.
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * One row: [left icon] name ... content [right image] [arrow] [switch]. The name comes from
 * app:name in a layout. The switch shows once a checked state or a listener is given.
 */
public class LineControllerView extends LinearLayout {
    private final ImageView icon;
    private final TextView name;
    private final TextView content;
    private final ImageView avatar;
    private final TextView arrow;
    private final Switch switchView;

    public LineControllerView(Context context) {
        this(context, null);
    }

    public LineControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(50));
        setPadding(dp(15), 0, dp(15), 0);
        icon = new ImageView(context);
        icon.setVisibility(GONE);
        LayoutParams iconParams = new LayoutParams(dp(24), dp(24));
        iconParams.rightMargin = dp(10);
        addView(icon, iconParams);
        name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        content = new TextView(context);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        avatar = new ImageView(context);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatar.setVisibility(GONE);
        LayoutParams avatarParams = new LayoutParams(dp(40), dp(40));
        avatarParams.leftMargin = dp(10);
        addView(avatar, avatarParams);
        arrow = new TextView(context);
        arrow.setText("\u203A");
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        arrow.setPadding(dp(10), 0, 0, 0);
        arrow.setVisibility(GONE);
        addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        switchView = new Switch(context);
        switchView.setVisibility(GONE);
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (attrs != null) {
            // Only the name attribute is read from the layout in this stub, so any other
            // LineControllerView attribute set there has no effect; the kit's own view also reads
            // further attributes from the layout.
            TypedArray a = context.obtainStyledAttributes(attrs, com.tencent.qcloud.tim.uikit.R.styleable.LineControllerView);
            CharSequence text = a.getText(com.tencent.qcloud.tim.uikit.R.styleable.LineControllerView_name);
            a.recycle();
            if (text != null) {
                name.setText(text);
            }
        }
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setCanNav(boolean canNav) {
        arrow.setVisibility(canNav ? VISIBLE : GONE);
    }

    public void setContent(String text) {
        content.setText(text);
    }

    public String getContent() {
        return content.getText().toString();
    }

    public void setChecked(boolean checked) {
        switchView.setVisibility(VISIBLE);
        switchView.setChecked(checked);
    }

    public void setCheckListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setVisibility(VISIBLE);
        switchView.setOnCheckedChangeListener(listener);
    }

    /** Shows (with the given drawable) or hides the icon left of the name. */
    public void setCanIcon(boolean show, int drawableRes) {
        icon.setVisibility(show ? VISIBLE : GONE);
        if (show) {
            icon.setImageResource(drawableRes);
        }
    }

    /** Shows or hides the image at the right end of the row. */
    public void setAvatarIcon(boolean show) {
        avatar.setVisibility(show ? VISIBLE : GONE);
    }

    public ImageView getAvatarIcon() {
        return avatar;
    }

    public void setNameTextSize(int sp) {
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }
}
