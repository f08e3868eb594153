/*
 * Menu of behavior types. Each button opens a recording screen with an int type in the
 * "key_parcelable" extra: types 1 to 6 go to BehaviorOutdoorRunActivity, 7 to 10 go to
 * BehaviorLifeActivity (which maps them to its icons and titles), and 11 and 12 go to
 * BehaviorCustomActivity. The sleep button opens BehaviorSleepActivity with no extra.
 */
package com.ralvalia.groot.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.user.base.BaseUserActivity;

public class BehaviorMarkActivity extends BaseUserActivity implements View.OnClickListener {

    public FeatureTitleBar titleBar;
    public RyTextView outdoorType1Button;
    public RyTextView outdoorType2Button;
    public RyTextView outdoorType3Button;
    public RyTextView outdoorType4Button;
    public RyTextView outdoorType5Button;
    public RyTextView outdoorType6Button;
    public RyTextView lifeType7Button;
    public RyTextView lifeType8Button;
    public RyTextView lifeType9Button;
    public RyTextView lifeType10Button;
    public RyTextView customType12Button;
    public RyTextView sleepButton;
    public RyTextView customType11Button;

    /**
     * Nothing to load; the screen is defined entirely by the views and click dispatch.
     */
    @Override
    public void initData() {

    }

    /**
     * 初始化视图
     */
    @Override
    public void initView() {
        titleBar = findViewById(R.id.S3);
        titleBar.setTitle(getString(R.string.x1));
        // Each button's view id decides, in onClick, which type and target screen it launches; the
        // field names do not.
        outdoorType1Button = findViewById(R.id.e2);
        outdoorType2Button = findViewById(R.id.e1);
        outdoorType3Button = findViewById(R.id.d2);
        outdoorType4Button = findViewById(R.id.P0);
        outdoorType5Button = findViewById(R.id.N4);
        outdoorType6Button = findViewById(R.id.n);
        lifeType7Button = findViewById(R.id.o);
        lifeType8Button = findViewById(R.id.S);
        lifeType9Button = findViewById(R.id.u3);
        lifeType10Button = findViewById(R.id.i);
        customType12Button = findViewById(R.id.O);
        customType11Button = findViewById(R.id.r2);
        sleepButton = findViewById(R.id.w3);

        // All thirteen buttons share this activity as their listener, so adding a button also
        // needs a matching branch in onClick.
        outdoorType1Button.setOnClickListener(this);
        outdoorType2Button.setOnClickListener(this);
        outdoorType3Button.setOnClickListener(this);
        outdoorType4Button.setOnClickListener(this);
        outdoorType5Button.setOnClickListener(this);
        outdoorType6Button.setOnClickListener(this);
        customType12Button.setOnClickListener(this);
        sleepButton.setOnClickListener(this);
        lifeType7Button.setOnClickListener(this);
        lifeType8Button.setOnClickListener(this);
        lifeType9Button.setOnClickListener(this);
        lifeType10Button.setOnClickListener(this);
        customType11Button.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.r);
    }

    @Override
    public void onClick(View v) {
        // Every launch uses the same extra key, which the target screen reads in its initData; the
        // values must match the cases handled there.
        if (v.getId() == R.id.e2) {
            Intent intent = new Intent(context, BehaviorOutdoorRunActivity.class);
            intent.putExtra("key_parcelable", 1);
            startActivity(intent);
        } else if (v.getId() == R.id.e1) {
            Intent intent = new Intent(context, BehaviorOutdoorRunActivity.class);
            intent.putExtra("key_parcelable", 2);
            startActivity(intent);
        } else if (v.getId() == R.id.d2) {
            Intent intent = new Intent(context, BehaviorOutdoorRunActivity.class);
            intent.putExtra("key_parcelable", 3);
            startActivity(intent);
        } else if (v.getId() == R.id.P0) {
            Intent intent = new Intent(context, BehaviorOutdoorRunActivity.class);
            intent.putExtra("key_parcelable", 4);
            startActivity(intent);
        } else if (v.getId() == R.id.N4) {
            Intent intent = new Intent(context, BehaviorOutdoorRunActivity.class);
            intent.putExtra("key_parcelable", 5);
            startActivity(intent);
        } else if (v.getId() == R.id.n) {
            Intent intent = new Intent(context, BehaviorOutdoorRunActivity.class);
            intent.putExtra("key_parcelable", 6);
            startActivity(intent);
        } else if (v.getId() == R.id.o) {
            Intent intent = new Intent(context, BehaviorLifeActivity.class);
            intent.putExtra("key_parcelable", 7);
            startActivity(intent);
        } else if (v.getId() == R.id.S) {
            Intent intent = new Intent(context, BehaviorLifeActivity.class);
            intent.putExtra("key_parcelable", 8);
            startActivity(intent);
        } else if (v.getId() == R.id.u3) {
            Intent intent = new Intent(context, BehaviorLifeActivity.class);
            intent.putExtra("key_parcelable", 9);
            startActivity(intent);
        } else if (v.getId() == R.id.i) {
            Intent intent = new Intent(context, BehaviorLifeActivity.class);
            intent.putExtra("key_parcelable", 10);
            startActivity(intent);
        } else if (v.getId() == R.id.r2) {
            Intent intent = new Intent(context, BehaviorCustomActivity.class);
            intent.putExtra("key_parcelable", 11);
            startActivity(intent);
        } else if (v.getId() == R.id.O) {
            Intent intent = new Intent(context, BehaviorCustomActivity.class);
            intent.putExtra("key_parcelable", 12);
            startActivity(intent);
        } else if (v.getId() == R.id.w3) {
            Intent intent = new Intent(context, BehaviorSleepActivity.class);
            startActivity(intent);
        }
    }
}
