/*
 * Sets R.layout.b as the content in onCreate; initView and initData are empty overrides that add
 * nothing.
 */
package com.ralvalia.groot.sport.ui;

import android.os.Bundle;

import com.ralvalia.groot.base.ui.abs.BaseActivity;

public class SportMainActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }
}
