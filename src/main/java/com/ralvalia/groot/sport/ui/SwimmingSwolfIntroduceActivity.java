/*
 * Shows a static SWOLF explanation: onCreate sets the layout and initView only puts a string
 * resource into the title bar, while initData and the click handler do nothing, so this screen
 * loads no data.
 */
package com.ralvalia.groot.sport.ui;

import android.os.Bundle;
import android.view.View;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.sport.R;
import com.ralvalia.groot.sport.base.BaseSportActivity;

public class SwimmingSwolfIntroduceActivity extends BaseSportActivity implements View.OnClickListener {

    public FeatureTitleBar titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.activity_swimming_swolf_introduce, false, true);
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.swolf_introduce_title));
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }
}
