/*
 * Inflates the same layout as SportFragment but does nothing on data setup, view setup or clicks,
 * and carries one injected flag.
 */
package com.ralvalia.groot.sport.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.ralvalia.groot.base.ui.abs.BaseFragment;
import com.ralvalia.groot.sport.ui.R;

public class SportFragmentbackup extends BaseFragment implements View.OnClickListener {
    @Autowired
    public boolean isGoogle;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.q, container, false);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(View parentView, Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {

    }
}
