/*
 * Shows a customer-service screen with a title and one image chosen by dark mode; taps do nothing.
 * initData relies on initView having found the image view first.
 */
package com.ralvalia.groot.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralvalia.groot.base.ui.theme.ThemeHelper;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.user.base.BaseUserActivity;

/**
 * @description: 客服
 */
public class AfterSaleServiceActivity extends BaseUserActivity implements View.OnClickListener {

    private FeatureTitleBar titleBar;
    private ImageView serviceImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n);
    }

    @Override
    public void initData() {
            // Uses drawable y in dark mode and z otherwise.
            serviceImage.setImageResource(ThemeHelper.isDarkMode()?R.drawable.y:R.drawable.z);
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.S3);
        serviceImage = findViewById(R.id.o1);
        titleBar.setTitle(getString(R.string.U3));
    }

    @Override
    public void onClick(View v) {}
}
