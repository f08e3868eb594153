/*
 * Shows one child fragment for the current device inside deviceSubFragment: a DeviceWatchFragment
 * when isWatch() holds, a DeviceHeyFragment otherwise. refreshUI does the work and is reached from
 * initData, from the connection-state observer set up by updateDevice, from onResume and from
 * onHiddenChanged. currentType makes it return early while the device type is unchanged. An UNBIND
 * in onDeviceChange clears currentType and removes the child, so the next refresh builds a new
 * one.
 */
package com.ralvalia.groot.device.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.base.BaseDeviceFragment;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.lib.log.Logger;

@Route(path = "/device/deviceDetailFragment")
public class DeviceDetailFragment extends BaseDeviceFragment {

    /**
     * The last device type a child was shown for; refreshUI compares against it to skip redundant
     * transactions.
     */
    public Device.Type currentType;
    public BaseDeviceFragment childFragment;

    public final void updateDevice(){
        Logger.logInfo(TAG,"updateDevice");
        if (deviceService == null) {
            return;
        }
        // The observer follows this fragment's lifecycle and refreshes on every connection-state
        // value; each call to updateDevice adds another observer.
        deviceService.getConnectionState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean hasLiveDevice) {
                Logger.logInfo(DeviceDetailFragment.this.TAG,"hasLiveDevice onChanged:"+hasLiveDevice);
                refreshUI();
            }
        });
    }
    @Override
    public void initData() {
        updateDevice();
        refreshUI();
    }

    public final void refreshUI() {

        Device device = getCurrentDevice();
        if (device == null) {
            Logger.logError(TAG, "refreshUI device is null");
            return;
        }
        Device.Type typePre = device.getType();
        Logger.logInfo(TAG, "refreshUI getType=" + typePre + "  current type=" + currentType);
        if (typePre == null) {
            Logger.logError(TAG, "refreshUI type is null device=" + device.toString());
            return;
        }
        if (currentType == typePre) {
            return;
        }
        currentType = typePre;
        // A child is built only when none exists, and the choice uses isWatch() rather than
        // typePre; after a type change without an unbind, the existing child is placed again.
        if (childFragment == null) {
            if (isWatch()) {
                DeviceWatchFragment fragment = new DeviceWatchFragment();
                childFragment = fragment;
            } else {
                DeviceHeyFragment fragment = new DeviceHeyFragment();
                childFragment = fragment;
            }

        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.deviceSubFragment, childFragment);
        // Commits synchronously, so the child is attached before refreshUI returns, and does not
        // throw after the state has been saved.
        transaction.commitNowAllowingStateLoss();
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (inflater != null) {
            return inflater.inflate(R.layout.fragment_device_detail, container, false);
        }
        return new View(context);
    }

    @Override
    public void onDeviceChange(Device.State enableStatus) {
        Logger.logInfo(TAG, "onDeviceChange status=" + enableStatus);
        if (enableStatus == Device.State.UNBIND) {
            // Clearing currentType lets the next refreshUI pass its equality check and create a
            // new child.
            currentType = null;
            if (childFragment != null) {
                DeviceCenter.getInstance().removeGlobalStatusListener(onGlobalStatusListener);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.remove(childFragment);
                transaction.commitNowAllowingStateLoss();
                childFragment = null;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        refreshUI();
        if (childFragment != null) {
            // The hidden flag is passed on so the child hears of visibility changes of this
            // container.
            childFragment.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUI();
    }
}
