/*
 * Lets the user pick one of three problem sources and returns the pick to the caller as the int
 * extra "result_setting" with RESULT_OK. The current choice arrives as the int "key_parcelable"
 * extra and is shown by checking the matching button. Tapping an option stores its number, 1 to 3,
 * and leaves through onBackPressed, so a tap and the back key end the screen the same way.
 */
package com.ralvalia.groot.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyRadioButton;
import com.ralvalia.groot.user.base.BaseUserActivity;

/**
 * 问题来源选择页面
 */
public class ProblemSourceActivity extends BaseUserActivity implements View.OnClickListener {

    public FeatureTitleBar titleBar;
    public RyRadioButton option1Button, option2Button, option3Button;
    /**
     * Holds 0 until the extra or a tap sets it; the options write 1, 2 and 3.
     */
    public int selectedOption;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ry_activity_problem_source);
    }

    @Override
    public void initData() {
        if (getIntent().hasExtra("key_parcelable")) {
            // If the extra exists but is not an int, the -1 fallback is used, and that checks no
            // button.
            selectedOption = getIntent().getIntExtra("key_parcelable", -1);
        }
        syncRadioButtons();
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.ry_problem_source_label));

        option1Button = findViewById(R.id.source_option_1);
        option2Button = findViewById(R.id.source_option_2);
        option3Button = findViewById(R.id.option_last);

        option1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedOption = 1;
                onBackPressed();
            }
        });

        option2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedOption = 2;
                onBackPressed();
            }
        });

        option3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedOption = 3;
                onBackPressed();
            }
        });
    }

    public final void syncRadioButtons() {
        // Values outside 1 to 3, such as 0 or -1, leave every button unchecked.
        if (selectedOption == 1) {
            option1Button.setChecked(true);
        } else if (selectedOption == 2) {
            option2Button.setChecked(true);
        } else if (selectedOption == 3) {
            option3Button.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // Going back without a tap still reports RESULT_OK with the value passed in: 2 in gives 2
        // out, or 0 if nothing came in.
        Intent result = new Intent();
        result.putExtra("result_setting", selectedOption);
        setResult(RESULT_OK, result);
        finish();
    }
}
