/*
 * Shows the currently bound email and, on the next button, opens OldEmailVerifyActivity with that
 * address under the key_parcelable key. The address is read in initData and written into
 * emailText, which initView must already have looked up.
 */
package com.ralvalia.groot.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.user.base.BaseUserActivity;

/**
 * 验证原邮箱的页面
 */
public class OldEmailActivity extends BaseUserActivity implements View.OnClickListener {
    public FeatureTitleBar titleBar;
    public TextView emailText;
    public String oldEmail;
    public TextView nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_email);
    }

    @Override
    public void initData() {
        if (getIntent().hasExtra("key_parcelable")) {
            oldEmail = getIntent().getStringExtra("key_parcelable");
            // If the extra is missing, the text view keeps its layout content, and oldEmail stays
            // null and is passed on as null.
            emailText.setText(oldEmail);
        }
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(getString(R.string.settings_new_email));

        emailText = findViewById(R.id.old_email_text);

        nextButton = findViewById(R.id.btn_new_email_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_new_email_next) {
            Intent intent = new Intent(context, OldEmailVerifyActivity.class);
            intent.putExtra("key_parcelable", oldEmail);
            startActivity(intent);
        }
    }
}
