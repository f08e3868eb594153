/*
 * Shows the device detail layout. initData and initView are left empty, so the screen loads no
 * data and sets no listeners of its own.
 */
package com.ralvalia.groot.device.ui;

import android.os.Bundle;

import com.ralvalia.groot.base.ui.abs.BaseActivity;

public class DeviceDetailActivity extends BaseActivity  {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {

    }

}
