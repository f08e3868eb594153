/*
 * Shows a third-party account's avatar and name and offers two next steps: binding it or
 * registering. initData copies the type, auth token, icon and name from the launching intent into
 * fields. onClick then forwards all four under the same keys to BindThirdAccountActivity or
 * RegisterActivity, depending on which button was pressed. initView must run before initData,
 * since initData writes into the avatar and name views that initView looks up.
 */
package com.ralvalia.groot.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvalia.groot.base.ui.abs.BaseActivity;
import com.ralvalia.groot.base.ui.image.ImageLoader;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyRoundImageView;
import com.ralvalia.groot.global.model.entity.ThirdAccountType;

public class LoginByThirdFirstChooseActivity extends BaseActivity implements View.OnClickListener {

    public ThirdAccountType thirdAccountType;
    public String authToken;
    public RyRoundImageView avatarImage;
    public TextView nameText;
    public String thirdIcon;
    public String thirdName;
    public TextView registerButton;
    public TextView bindButton;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bt_bind_third_account) {
            // The same four keys read in initData are passed on, so the next screen receives the
            // values as they arrived here.
            Intent bindIntent = new Intent(this, BindThirdAccountActivity.class);
            bindIntent.putExtra("third_type", thirdAccountType);
            bindIntent.putExtra("auth_token", authToken);
            bindIntent.putExtra("third_icon", thirdIcon);
            bindIntent.putExtra("third_name", thirdName);
            startActivity(bindIntent);
        } else if (view.getId() == R.id.bt_third_first_register) {
            Intent registerIntent = new Intent(this, RegisterActivity.class);
            registerIntent.putExtra("third_type", thirdAccountType);
            registerIntent.putExtra("auth_token", authToken);
            registerIntent.putExtra("third_icon", thirdIcon);
            registerIntent.putExtra("third_name", thirdName);
            startActivity(registerIntent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_third_first_choose);
    }

    @Override
    public void initData() {
        // The type arrives as a string and is converted with ThirdAccountType.from. A missing
        // extra leaves thirdAccountType null, and that null is what gets forwarded.
        if (getIntent().hasExtra("third_type")) {
            String type = getIntent().getStringExtra("third_type");
            thirdAccountType = ThirdAccountType.from(type);
        }
        if (getIntent().hasExtra("auth_token")) {
            authToken = getIntent().getStringExtra("auth_token");
        }
        if (getIntent().hasExtra("third_icon")) {
            thirdIcon = getIntent().getStringExtra("third_icon");
            // A null or empty icon URL skips loading and leaves the avatar view as laid out; the
            // same rule applies to the name below.
            if (!TextUtils.isEmpty(thirdIcon)) {
                ImageLoader.loadUrlWithPlaceholder(context, thirdIcon, avatarImage);
            }
        }
        if (getIntent().hasExtra("third_name")) {
            thirdName = getIntent().getStringExtra("third_name");
            if (!TextUtils.isEmpty(thirdName)) {
                nameText.setText(thirdName);
            }
        }
    }

    @Override
    public void initView() {
        FeatureTitleBar titleBar = findViewById(R.id.feature_title_bar);
        avatarImage = findViewById(R.id.iv_third_first_avatar);
        nameText = findViewById(R.id.tv_third_first_name);
        registerButton = findViewById(R.id.bt_third_first_register);
        bindButton = findViewById(R.id.bt_bind_third_account);
        registerButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
    }
}
