/*
 * Developer screen with one switch bound to the GlobalSharedPrefs phy flag. initView finds the
 * switch and installs a listener that saves its checked state, and initData shows the stored
 * value.
 */
package com.ralvalia.groot.device.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.ralvalia.groot.base.ui.widgets.FeatureItemSwitch;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.model.GlobalSharedPrefs;

public class DeveloperConfigActivity extends BaseDeviceActivity implements View.OnClickListener {

    public FeatureItemSwitch debugSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_activity_developer_config);
    }

    @Override
    public void initData() {
        // Needs debugSwitch from initView, which is null until then.
        debugSwitch.setChecked(GlobalSharedPrefs.isPhy());
    }

    @Override
    public void initView() {
        debugSwitch = findViewById(R.id.fis_debug);
        debugSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores debugSwitch.isChecked() rather than the isChecked argument, so the
                // switch's state at the time the listener runs is saved.
                GlobalSharedPrefs.setPhy(debugSwitch.isChecked());
            }
        });

    }

    @Override
    public void onDeviceStateChange(Device.State state) {

    }

    @Override
    public void onClick(View v) {
    }
}
