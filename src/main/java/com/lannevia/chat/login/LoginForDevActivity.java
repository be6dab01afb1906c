/*
 * Shows an entry screen with an account field prefilled from UserInfo's stored user id, and two
 * buttons that open the email login screen and the registration screen. These buttons leave this
 * screen open underneath. On creation it sets a translucent navigation bar and calls
 * Utils.checkPermission, and permission results for request code 256 are handled in
 * onRequestPermissionsResult. The static mContext holds this activity so LoginActivity can finish
 * it after a successful IM login.
 */
package com.lannevia.chat.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannevia.chat.R;
import com.lannevia.chat.email.EmailLogin;
import com.lannevia.chat.regist.RegistActivity;
import com.lannevia.chat.utils.Utils;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

/**
 * 登录界面
 */
public class LoginForDevActivity extends Activity {

    private static final String TAG = LoginForDevActivity.class.getSimpleName();

    private EditText mUserAccount;
    private Button mLoginView;
    private Button mRegistView;
    /**
     * Set to this activity in onCreate. LoginActivity casts it to Activity and finishes it after
     * IM login succeeds.
     */
    public static Context mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_for_dev_layout);

        mContext = this;

        mLoginView = findViewById(R.id.login_btn);
        mRegistView = findViewById(R.id.regist_btn);
        mUserAccount = findViewById(R.id.login_user);
        // The field is only filled here. Neither button reads it.
        mUserAccount.setText(UserInfo.getInstance().getUserId());
        // 半透明导航栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        Utils.checkPermission(this);

        mLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting from this activity without finishing it keeps it in the back stack,
                // unlike LoginChoiceActivity.
                Intent intent = new Intent(mContext, EmailLogin.class);
                mContext.startActivity(intent);
            }
        });

        mRegistView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RegistActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen. Every other key goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode){
            // Only request code 256 is handled here, and only its first result is checked: a
            // denial shows a warning toast. An interrupted request delivers no results. Other
            // codes go to the superclass.
            case 256: {
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {// 如果取消了授权
                    ToastUtil.toastLongMessage("未全部授权，部分功能可能无法使用！");
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
                break;
        }
    }
}
