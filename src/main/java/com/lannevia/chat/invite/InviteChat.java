/*
 * Shows the signed-in user's id as an invite code and lets the user copy a ready-made invite text
 * to the clipboard. onCreate binds the views and then fills them from the UserInfo singleton. The
 * activity handles clicks for both the copy button and the title's back group itself.
 */
package com.lannevia.chat.invite;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannevia.chat.DemoApplication;
import com.lannevia.chat.R;
import com.lannevia.chat.login.UserInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

public class InviteChat extends AppCompatActivity implements View.OnClickListener
{
    public TextView invite_or_url;
    public TextView invite_or_id;
    public Button copy_and_share_but;
    public LinearLayout page_title_left_group;
    private Context mContext;
    private TextView page_title;
    private ClipboardManager cm;
    private ClipData mClipData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_chat);
        mContext = this;
        // initView must run first because initQrcode writes into the text views that initView
        // looks up; in the other order those fields would still be null.
        initView();
        initQrcode();
    }

    private void initView()
    {
        invite_or_url = findViewById(R.id.invite_or_url);
        invite_or_id = findViewById(R.id.invite_or_id);

        page_title_left_group = findViewById(R.id.page_title_left_group);
        page_title = findViewById(R.id.page_title);
        page_title.setText(mContext.getString(R.string.host_a_chat));
        page_title_left_group.setOnClickListener(this);

        copy_and_share_but = findViewById(R.id.copy_and_share_but);
        copy_and_share_but.setOnClickListener(this);
    }

    private void initQrcode()
    {
        invite_or_url.setText("invite.example");
        // The copied link further down reads the same user id again from UserInfo, so the shown
        // code and the copied text come from one source.
        invite_or_id.setText(UserInfo.getInstance().getUserId());
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.copy_and_share_but:
                // The copied text is the localized prefix, then the link base, then the user id,
                // joined with no separator added here; the id is read at click time, not taken
                // from the text view.
                String invite = DemoApplication.instance().getString(R.string.copy_content) +
                        "https://invite.example/" +
                        UserInfo.getInstance().getUserId();

                cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                mClipData = ClipData.newPlainText("Label", invite);
                // This replaces whatever the primary clip held before, and the toast appears only
                // after the clip has been set.
                cm.setPrimaryClip(mClipData);
                ToastUtil.toastLongMessage(mContext.getResources().getString(R.string.copy_success));
                break;
            case R.id.page_title_left_group:
                finish();
                break;
        }
    }
}
