/*
 * Shows the current phone number as the first step of changing it, taking it from the
 * "key_parcelable" string extra. The submit button opens OldPhoneVerifyActivity with the same
 * number under the same key. initData writes into phoneText, so it assumes initView has assigned
 * the views first.
 */
package com.ralvalia.groot.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.user.base.BaseUserActivity;

/**
 * 换绑手机的第一步原手机号提示
 */
public class OldPhoneActivity extends BaseUserActivity implements View.OnClickListener {
    public FeatureTitleBar titleBar;
    public TextView phoneText, changeButton;
    public String phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ry_activity_old_phone);
    }

    @Override
    public void initData() {
        // Without the extra the label keeps its layout text and phone stays null, and that null is
        // then forwarded as is.
        if (getIntent().hasExtra("key_parcelable")) {
            phone = getIntent().getStringExtra("key_parcelable");
            phoneText.setText(phone);
        }
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.ry_user_phone_modify));
        phoneText = findViewById(R.id.phone_text);
        changeButton = findViewById(R.id.bt_submit);
        changeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_submit) {
            // 跳转到验证手机界面
            Intent intent = new Intent(context, OldPhoneVerifyActivity.class);
            intent.putExtra("key_parcelable", phone);
            startActivity(intent);
        }
    }
}
