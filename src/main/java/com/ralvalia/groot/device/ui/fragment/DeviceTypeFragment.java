/*
 * Lists the products a user can bind and walks a tapped product through Bluetooth, permission and
 * camera checks before opening a scanner. initData observes DeviceViewModel's product list and
 * copies each non-empty emission into productList, the list the adapter was built on. A tap stores
 * the entry in product, which every later step reads. With Bluetooth off, showBleDialog asks the
 * system to enable it and onActivityResult resumes at requestPermission; otherwise
 * requestPermission runs at once. requestPermission leads to initPermissions, which asks for the
 * camera only for scan-code products, and gotoScanPage then starts one of two scanner activities
 * with the product attached.
 */
package com.ralvalia.groot.device.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.abs.BaseFragment;
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.image.ImageLoader;
import com.ralvalia.groot.base.ui.permission.PermissionHelper;
import com.ralvalia.groot.base.ui.permission.RunningPermission;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.NetworkErrorView;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.device.ui.DeviceScannerActivity;
import com.ralvalia.groot.device.ui.DeviceWatchScannerActivity;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.device.vm.DeviceViewModel;
import com.ralvalia.groot.global.model.entity.BindEntry;
import com.ralvalia.groot.global.permission.PermissionChecker;
import com.ralvalia.groot.lib.common.util.BleUtil;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.common.util.SystemUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

@Keep
@Route(path = "/device/deviceTypeFragment")
public class DeviceTypeFragment extends BaseFragment {

    /**
     * Backing list shared with productAdapter. initView replaces it with a fresh list before
     * building the adapter, and later updates change it in place so the field and the adapter keep
     * the same instance.
     */
    private List<BindEntry> productList = new ArrayList<>();
    /**
     * Product from the most recent tap. onItemClick sets it, and requestPermission,
     * initPermissions and gotoScanPage read it, including from asynchronous permission callbacks.
     */
    private BindEntry product;
    /**
     * Request code for the Bluetooth enable intent, matched in onActivityResult.
     */
    private final int REQUEST_ENABLE_BT = 100;
    private DeviceViewModel deviceViewModel;
    private ProductAdapter productAdapter;
    private TextView tvTypeDesc;

    private void gotoScanPage() {
        // A null product, or one whose getDevice() is empty, opens nothing.
        if (product == null || product.getDevice().isEmpty()) {
            return;
        }
        Intent intent;
        // Scan-code products go to DeviceWatchScannerActivity and all others to
        // DeviceScannerActivity; both receive the chosen entry under the "ralvaliaDeviceType"
        // extra.
        if (product.isSupportScanCode()) {
            intent = new Intent(context, DeviceWatchScannerActivity.class);
        } else {
            intent = new Intent(context, DeviceScannerActivity.class);
        }
        intent.putExtra("ralvaliaDeviceType", product);
        startActivity(intent);
    }

    private void initPermissions() {
        // The camera is requested only when it is not yet granted and the product supports scan
        // codes; in every other case the flow goes straight to gotoScanPage.
        if (!PermissionChecker.isPermissionGranted(context, Manifest.permission.CAMERA) && product.isSupportScanCode()) {
            new ConfirmDialog.Builder()
                    .setContent(getString(R.string.stringResA3))
                    .setConfirm(getString(R.string.stringResLowerK7), v -> new RunningPermission(context).permissions(Manifest.permission.CAMERA)
                            .requestPermissions(new RunningPermission.OnRequestPermissionCallback() {
                                @Override
                                public void onDenied(List<String> permissions) {
                                    Logger.logError(TAG, "getCamera. noPermission ");
                                    // On denial the scanner is not opened; a second dialog offers
                                    // a shortcut to the app's system settings page instead.
                                    new ConfirmDialog.Builder()
                                            .setContent(getString(R.string.stringResLowerI7))
                                            .setConfirm(getString(R.string.stringResLowerK7), this::openAppSettings)
                                            .build()
                                            .show(requireActivity().getSupportFragmentManager(), null);

                                }

                                @Override
                                public void onGranted(List<String> permissions) {
                                    Logger.logInfo(TAG, "getCamera. hasPermission true");
                                    // With camera access granted, the flow continues to the
                                    // scanner using the product still held in the field.
                                    gotoScanPage();
                                }

                                private void openAppSettings(View view) {
                                    SystemUtil.gotoAppSettingPage(context);
                                }
                            })).build().show(requireActivity().getSupportFragmentManager(), "confirmDialog");
        } else {
            gotoScanPage();
        }
    }

    private void requestPermission() {
        // Same guard as gotoScanPage, so an unusable product stops before any permission dialog
        // appears.
        if (product == null || product.getDevice().isEmpty()) {
            return;
        }
        // The product's scan-code support is passed as the third argument of the permission check.
        boolean requestLocation = product.isSupportScanCode();
        PermissionHelper.checkPermission(context, getChildFragmentManager(), requestLocation, result -> {
            Logger.logInfo(TAG, "requestPermission result=" + result);
            // Only a positive result continues; a negative one is just logged.
            if (result) {
                initPermissions();
            }
        });
    }

    private void showBleDialog() {
        new ConfirmDialog.Builder()
                .setContent(getString(R.string.stringResLowerB))
                .setConfirm(getString(R.string.stringResN), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The check runs with the flag false before the system is asked to turn
                        // Bluetooth on.
                        PermissionHelper.checkPermission(getContext(),  getChildFragmentManager(), false, new PermissionHelper.OnCheckResultListener() {
                            @Override
                            public void onResult(boolean result) {
                                Logger.logInfo(TAG, "showBleDialog checkConnect:" + result);
                                if (result) {
                                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    // The result comes back in onActivityResult under
                                    // REQUEST_ENABLE_BT, which resumes the flow at
                                    // requestPermission.
                                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                                }
                            }
                        });
                    }
                })
                .build()
                .show(requireActivity().getSupportFragmentManager(), "confirmDialog");
    }

    @Override
    public void initData() {
        deviceViewModel = new ViewModelProvider(this).get(DeviceViewModel.class);
        // The observer uses productAdapter and tvTypeDesc, so initView must have assigned them
        // before the first emission arrives.
        deviceViewModel.getProductList().observe(this, new Observer<List<BindEntry>>() {
            @Override
            public void onChanged(List<BindEntry> bindings) {
                Logger.logInfo(TAG, "getProducts onChanged:" + GSON.toJson(bindings));
                // An empty list hides the description and sets an error view as the adapter's
                // empty view; productList is left as it was.
                if (bindings.isEmpty()) {
                    ViewUtils.setInvisibleAll(tvTypeDesc);
                    productAdapter.setEmptyView(new NetworkErrorView(context));
                } else {
                    ViewUtils.setVisibleAll(tvTypeDesc);
                    // The list is cleared and refilled rather than reassigned, so the adapter
                    // keeps showing this same list.
                    productList.clear();
                    productList.addAll(bindings);
                    productAdapter.notifyDataSetChanged();
                }
            }
        });
        deviceViewModel.fetchProductList(true);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        FeatureTitleBar titleBar = view.findViewById(R.id.resId2131297561);
        titleBar.setBackVisible(false)
                .setRightIcon(R.drawable.drawableResLowerQ0)
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the watch scanner directly, with no product extra attached.
                        Intent intent = new Intent(context, DeviceWatchScannerActivity.class);
                        startActivity(intent);
                    }
                })
                .setTitle(getString(R.string.stringResLowerQ2));

        tvTypeDesc = view.findViewById(R.id.resId2131297804);
        RyRecyclerView recyclerView = view.findViewById(R.id.resId2131297342);
        // Must be created before the adapter below, which is built around this instance.
        productList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        productAdapter = new ProductAdapter(productList);
        recyclerView.setAdapter(productAdapter);
        productAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // product is overwritten on every tap, so a flow still waiting on a dialog or
                // callback continues with the newest selection.
                product = productList.get(position);
                if (product != null) {
                    if (!BleUtil.isBleEnabled()) {
                        // showBleDialog needs the hosting activity, so a detached fragment skips
                        // the dialog.
                        if (!isAdded()) return;
                        showBleDialog();
                    } else {
                        requestPermission();
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to a blank View when no inflater is supplied.
        if (inflater != null) {
            return inflater.inflate(R.layout.layoutLowerH1, container, false);
        }
        return new View(context);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Refetches the list each time the fragment becomes visible again.
            deviceViewModel.fetchProductList(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Bluetooth request returning RESULT_OK resumes at requestPermission; every other
        // request code or result shows the message.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            requestPermission();
        } else {
            ToastDialog.showMessage(requireActivity().getSupportFragmentManager(), getString(R.string.stringResLowerI0));
        }
    }

    @Override
    public void onNetworkChange(boolean available) {
        // Refetches when the network comes back and no product has been loaded yet.
        if (available && productList.isEmpty()) {
            deviceViewModel.fetchProductList(false);
        }
    }

    /**
     * Binds each BindEntry to a row showing its localized name and its icon.
     */
    public class ProductAdapter extends BaseQuickAdapter<BindEntry, BaseViewHolder> {

        public ProductAdapter(List<BindEntry> bindingBeanList) {
            super(R.layout.layoutLowerY1, bindingBeanList);
        }

        @Override
        public void convert(BaseViewHolder helper, BindEntry item) {
            // Chinese locales show the zh name and every other locale shows the en name.
            helper.setText(R.id.resId2131297645, LocaleUtil.isChinese() ? item.getBindConfig().getZh() : item.getBindConfig().getEn());
            ImageLoader.loadUrl(context, item.getBindConfig().getIcon(), helper.getView(R.id.resId2131297644));
        }
    }
}
