/*
 * Lists the third-party sport data links, WeChat sport and Google, each opening its own linking
 * screen. initData shows the WeChat row according to a runtime flag and the device's capability.
 * Both rows need a connected device before they open anything, and the Google row also needs
 * Google Play services.
 */
package com.ralvalia.groot.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.DeviceCapacity;
import com.ralvalia.groot.global.util.GoogleService;
import com.ralvalia.groot.user.base.BaseUserActivity;

public class ThirdDataActivity extends BaseUserActivity  implements View.OnClickListener {


    public FeatureTitleBar titleBar;
    public FeatureItemView wechatSportItem;
    public View divider;
    public FeatureItemView googleSportItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p0);
    }

    @Override
    public void initData() {
        Device device = getCurrentDevice();
        // The WeChat row and its divider are shown only when AppRuntime.hasWeChatSport is true and
        // the device supports WeChat sport. With no current device, the layout's visibility stays.
        if(device != null) {
            DeviceCapacity capacity = device.getDeviceCapacity();
            ViewUtils.setVisibleOrGoneAll(AppRuntime.hasWeChatSport && capacity.isWechatSport(), wechatSportItem, divider);
        }

    }

    @Override
    public void initView() {

        titleBar = findViewById(R.id.S3);
        titleBar.setTitleText(getString(R.string.e4));

        wechatSportItem = findViewById(R.id.N0);
        // This divider is shown and hidden together with the WeChat row in initData.
        divider = findViewById(R.id.r1);
        googleSportItem = findViewById(R.id.q0);
        wechatSportItem.setOnClickListener(this);
        googleSportItem.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.N0){
            // With no device service the tap is ignored silently; a disconnected device gets a
            // toast instead.
            if(deviceService == null){
                return;
            }
            if (!deviceService.isConnected()) {
                ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.t));
                return;
            }
            startActivity(new Intent(context, AccessWechatSportActivity.class));
        } else if( v.getId() == R.id.q0 ) {
            // The same device checks as the WeChat row run before the Play check, so a
            // disconnected device shows R.string.t even when Play is missing.
            if(deviceService == null){
                return;
            }
            if (!deviceService.isConnected()) {
                ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.t));
                return;
            }
            // Play availability is checked last, and when it fails a toast with R.string.d2 is
            // shown.
            if(!GoogleService.isGooglePlayAvailable()) {
                ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.d2));
                return;
            }
            startActivity(new Intent(context, AccessGoogleSportActivity.class));
        }
    }
}
