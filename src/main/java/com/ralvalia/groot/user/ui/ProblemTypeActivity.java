/*
 * Presents twelve problem types as buttons and hands the chosen number back to the caller. The
 * incoming int "key_parcelable" extra marks the current type by checking one button. Each button's
 * listener stores its own number, 1 to 12, then ends the screen through onBackPressed, which packs
 * that number into "result_setting" with RESULT_OK. Leaving by back takes the same path, so it
 * also yields RESULT_OK, carrying the value the screen started with.
 */
package com.ralvalia.groot.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyRadioButton;
import com.ralvalia.groot.user.base.BaseUserActivity;

/**
 * 问题类型界面
 */
public class ProblemTypeActivity extends BaseUserActivity implements View.OnClickListener {

    public FeatureTitleBar titleBar;
    /**
     * Number of the chosen type. It is 0 when nothing came in and nothing was tapped, and -1 when
     * the extra is present but not an int.
     */
    public int selectedOption;
    /**
     * Field order matches the numbers: optionNButton is looked up from type_option_N and reports
     * N.
     */
    public RyRadioButton option1Button, option2Button, option3Button, option4Button,
                        option5Button, option6Button, option7Button, option8Button,
                        option9Button, option10Button, option11Button, option12Button;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ry_activity_problem_type);
    }

    @Override
    public void initData() {
        // Only a present extra overrides the field, so without it the screen starts at 0.
        if (getIntent().hasExtra("key_parcelable")) {
            selectedOption = getIntent().getIntExtra("key_parcelable", -1);
        }
        // Checking happens here because the value is known only after the intent is read; it also
        // needs the buttons, so initView must already have run.
        syncRadioButtons();
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.ry_problem_type_label));

        option1Button = findViewById(R.id.type_option_1);
        option2Button = findViewById(R.id.type_option_2);
        option3Button = findViewById(R.id.type_option_3);
        option4Button = findViewById(R.id.type_option_4);
        option5Button = findViewById(R.id.type_option_5);
        option6Button = findViewById(R.id.type_option_6);
        option7Button = findViewById(R.id.type_option_7);
        option8Button = findViewById(R.id.type_option_8);
        option9Button = findViewById(R.id.type_option_9);
        option10Button = findViewById(R.id.type_option_10);
        option11Button = findViewById(R.id.type_option_11);
        option12Button = findViewById(R.id.type_option_12);

        // A tap ends the screen at once with the tapped number, so there is no separate confirm
        // step.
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

        option4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedOption = 4;
                onBackPressed();

            }
        });

        option5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing an option's number here also needs the matching branch in
                // syncRadioButtons, or a returned value will no longer check its button on the
                // next visit.
                selectedOption = 5;
                onBackPressed();

            }
        });

        option6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedOption = 6;
                onBackPressed();

            }
        });

        option7Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedOption = 7;
                onBackPressed();

            }
        });

        option8Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedOption = 8;
                onBackPressed();

            }
        });

        option9Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedOption = 9;
                onBackPressed();

            }
        });

        option10Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedOption = 10;
                onBackPressed();

            }
        });

        option11Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedOption = 11;
                onBackPressed();

            }
        });

        option12Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last option reports 12, the top of the range syncRadioButtons recognises.
                selectedOption = 12;
                onBackPressed();

            }
        });

    }

    /**
     * The if-else chain checks at most one button: a value such as 5 checks only option5Button,
     * and anything outside 1 to 12 checks none.
     */
    public final void syncRadioButtons() {
        if (selectedOption == 1) {
            option1Button.setChecked(true);
        } else if (selectedOption == 2) {
            option2Button.setChecked(true);
        } else if (selectedOption == 3) {
            option3Button.setChecked(true);
        } else if (selectedOption == 4) {
            option4Button.setChecked(true);
        } else if (selectedOption == 5) {
            option5Button.setChecked(true);
        } else if (selectedOption == 6) {
            option6Button.setChecked(true);
        } else if (selectedOption == 7) {
            option7Button.setChecked(true);
        } else if (selectedOption == 8) {
            option8Button.setChecked(true);
        } else if (selectedOption == 9) {
            option9Button.setChecked(true);
        } else if (selectedOption == 10) {
            option10Button.setChecked(true);
        } else if (selectedOption == 11) {
            option11Button.setChecked(true);
        } else if (selectedOption == 12) {
            option12Button.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // The result intent is fresh, so the caller sees only "result_setting"; tapping option 7,
        // for example, returns 7.
        Intent result = new Intent();
        result.putExtra("result_setting", selectedOption);
        // setResult comes before finish so the result is attached before the screen closes.
        setResult(RESULT_OK, result);
        finish();
    }
}
