/*
 * Shows a two-button start screen that opens either the email registration screen or the email
 * login screen, with no extras. It finishes itself after either choice, so Back does not return to
 * it.
 */
package com.lannevia.chat.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.lannevia.chat.R;
import com.lannevia.chat.email.EmailLoginActivity;
import com.lannevia.chat.email.EmailRegisterActivity;

public class LoginChoiceActivity extends AppCompatActivity implements View.OnClickListener{

    private Context mContext;
    private String fromId;
    private Button login_but,register_but;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_choice);
        mContext = this;
        fromId = getIntent().getStringExtra("fromId");
        initView();
    }

    private void initView(){
        login_but = findViewById(R.id.login_but);
        register_but = findViewById(R.id.register_but);

        login_but.setOnClickListener(this);
        register_but.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view fall to default and do nothing.
        switch (view.getId()){
            case R.id.register_but:
                Intent intent=new Intent(mContext, EmailRegisterActivity.class);
                mContext.startActivity(intent);
                finish();
                break;
            case R.id.login_but:
                Intent intent1=new Intent(mContext, EmailLoginActivity.class);
                mContext.startActivity(intent1);
                finish();
                break;
            default:
                break;
        }
    }
}
