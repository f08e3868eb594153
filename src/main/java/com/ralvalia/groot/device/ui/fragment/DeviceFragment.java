/*
 * Switches the device tab between a type screen, used when DeviceCenter lists no device, and a
 * detail screen, used when at least one exists. refreshUI reads the list and calls switchFragment,
 * which creates each child on first use, adds it to deviceFragmentContainer and records it in
 * fragments. showFragment then hides every other recorded child and shows the chosen one.
 * refreshUI runs on resume, when this fragment becomes visible, and after every device change; an
 * UNBIND also drops the detail child so a new one is built.
 */
package com.ralvalia.groot.device.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralvalia.groot.base.ui.abs.BaseFragment;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.base.BaseDeviceFragment;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.lib.common.util.ExceptionUtils;
import com.ralvalia.groot.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/device/deviceFragment")
public class DeviceFragment extends BaseDeviceFragment {

    /**
     * Every child added to the container, in add order; hideOthers hides each entry except the one
     * being shown.
     */
    public List<BaseFragment> fragments;
    public enum  ShowType {
        TYPE, DETAIL
    }

    public BaseFragment typeFragment;
    public BaseFragment detailFragment;
    public ShowType showType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments = new ArrayList<>();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (inflater != null) {
            return inflater.inflate(R.layout.fragment_device, container, false);
        }
        return new View(context);
    }


    public final void hideOthers(FragmentTransaction transaction, Fragment cur) {
        for (int i = 0; i < (fragments.size()); i++) {
            if (fragments.get(i) == cur) {
                continue;
            }
            transaction.hide(fragments.get(i));
        }
    }

    public final void showFragment(FragmentTransaction transaction, Fragment cur) {
        hideOthers(transaction, cur);
        // Each switch pushes a back-stack entry; commitAllowingStateLoss schedules the transaction
        // rather than running it at once.
        transaction.addToBackStack(null);
        transaction.show(cur);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDeviceChange(Device.State enableStatus) {
        // Refresh runs after the detail fragment is dropped, so a switch to DETAIL uses a new
        // instance.
        if (Device.State.UNBIND == enableStatus) {
            // isAdded guards getChildFragmentManager, which throws IllegalStateException when the
            // fragment is not attached; the list entry is removed either way.
            if (detailFragment != null && isAdded()) {
                getChildFragmentManager().beginTransaction().remove(detailFragment).commitAllowingStateLoss();
            }
            fragments.remove(detailFragment);
            detailFragment = null;
        }
        refreshUI();
    }

    public final void refreshUI() {
        List<Device> bleDeviceList = DeviceCenter.getInstance().getDeviceListInstance();
        Logger.logInfo(TAG,"DeviceFragment.refreshUI bleDeviceList:"+bleDeviceList.size());
        // An empty device list selects the type screen; one or more devices select the detail
        // screen.
        if (bleDeviceList.isEmpty()) {
            switchFragment(ShowType.TYPE);
        } else {
            switchFragment(ShowType.DETAIL);
        }
    }

    public final void switchFragment(ShowType type) {
        // Returns before showType is set, so a call while detached leaves the previous type
        // recorded.
        if (!isAdded()) {
            Logger.logError(TAG, "switchFragment not added and return");
            return;
        }
        showType=type;
        FragmentTransaction tr = getChildFragmentManager().beginTransaction();
        switch (type) {
            case TYPE:
                if (typeFragment == null) {
                    // Load DeviceAddFragment by reflection, falling back to DeviceTypeFragment
                    Class clazz;
                    try {
                        // The class is looked up by name so a build may leave it out; a failed
                        // lookup falls back to DeviceTypeFragment.
                        clazz = Class.forName("com.ralvalia.groot.device.ui.fragment.DeviceAddFragment");
                    } catch (Exception ee) {
                        Logger.logError(TAG, "Nof found DeviceTypeFragment:"+ AppRuntime.flavor);
                        clazz = DeviceTypeFragment.class;
                    }
                    try {
                        // newInstance needs a public no-argument constructor; a failure is only
                        // logged and typeFragment stays null.
                        typeFragment = (BaseFragment) clazz.newInstance();
                    } catch (Exception e) {
                        Logger.logError(TAG, "add DeviceTypeFragment:" + ExceptionUtils.getStackMessage(e));
                    }

                    // Children are added once and afterwards only shown or hidden, so their state
                    // survives switches between TYPE and DETAIL.
                    tr.add(R.id.deviceFragmentContainer, typeFragment);
                    fragments.add(typeFragment);
                }
                showFragment(tr, typeFragment);
                break;
            case DETAIL:
                if (detailFragment == null) {
                    detailFragment = new DeviceDetailFragment();
                    tr.add(R.id.deviceFragmentContainer, (DeviceDetailFragment) detailFragment);
                    fragments.add(detailFragment);
                }
                showFragment(tr, detailFragment);
                break;
            default:
                break;
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes only when becoming visible, so a device added or removed meanwhile selects the
        // right child.
        if(!hidden){
            refreshUI();
        }
        // The flag is forwarded only to the detail child, and only while DETAIL is the recorded
        // type.
        if(showType!=null&&showType==ShowType.DETAIL){
            if (detailFragment != null) {
                detailFragment.onHiddenChanged(hidden);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUI();
    }

}
