/*
 * Lets the user pick a physical or virtual gate card and reports to the caller whether either flow
 * issued one. onClick starts the physical flow for result with request code 100 and the virtual
 * flow with code 200. The scope link opens a web page instead. onActivityResult sets issued when
 * either flow returns RESULT_OK, and onBackPressed turns that flag into the result for the caller.
 * initData hides the virtual option unless a device is present and supports blank cards.
 */
package com.ralvalia.groot.device.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.webview.WebViewActivity;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.global.compat.Compat;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.stat.StatManager;
import com.ralvalia.groot.lib.log.Logger;

/**
 * 门禁-添加-用户选择类型
 */
public class GateTypeActivity extends BaseDeviceActivity implements View.OnClickListener {
    /**
     * Set when any card flow returns RESULT_OK and never cleared, so one success is still reported
     * after a later flow is cancelled.
     */
    public boolean issued;

    public FeatureItemView cardTypePhysicalItem;
    public FeatureItemView cardTypeVirtualItem;
    public RyTextView supportScopeText;

    @Override
    public void onDeviceStateChange(Device.State state) {
        // Every state, CONNECTED included, only reaches break, so device state changes leave this
        // screen as it is.
        switch (state) {
            case CONNECTED:
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two request codes used in onClick count; a result from any other request leaves
        // issued untouched.
        if (resultCode == RESULT_OK && (requestCode == 100 || requestCode == 200)) {
            issued = true;
        }
    }

    @Override
    public void onBackPressed() {
        Logger.logInfo(logTag, "GateTypeActivity.onBackPressed issuedSuccess:" + issued);
        // The result is RESULT_OK in both branches; callers tell the cases apart by the boolean
        // extra "issued", which is present only after a successful flow.
        if (issued) {
            Intent intent = new Intent();
            intent.putExtra("issued", true);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_physical_card) {
            startActivityForResult(new Intent(context, GatePhysicalCheckActivity.class), 100);
        } else if (v.getId() == R.id.item_virtual_card) {
            startActivityForResult(new Intent(context, GateVirtualTypeActivity.class), 200);
        } else if (v.getId() == R.id.tv_support_scope) {
            Intent intent = new Intent(context, WebViewActivity.class);
            // The web base URL depends on isWatch(), and a fixed route for the gate card page is
            // appended to it.
            intent.putExtra("url", Api.getWebBaseUrl(isWatch()) + "pages#/gate_card");
            startActivity(intent);
            StatManager.getInstance().recordEvent("gate_support_scope_click");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.activity_gate_type, false, true);
    }

    @Override
    public void initData() {
        Device device = getCurrentDevice();
        // A null device hides the virtual option, just as an unsupported product id and firmware
        // version pair does.
        if (device == null || !Compat.isSupported("blank_card", device.getPid(), device.getFwVer())) {
            ViewUtils.setGoneAll(new FeatureItemView[]{cardTypeVirtualItem});
        }
    }

    @Override
    public void initView() {
        FeatureTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.gate_type_title))
                .setStyle(1)
                .setOnBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Routing the title bar back button through onBackPressed makes both back
                        // paths set the same result.
                        onBackPressed();
                    }
                });
        findViewById(R.id.root_layout).setBackgroundColor(0);

        cardTypePhysicalItem = findViewById(R.id.item_physical_card);
        cardTypeVirtualItem = findViewById(R.id.item_virtual_card);
        supportScopeText = findViewById(R.id.tv_support_scope);

        cardTypePhysicalItem.setOnClickListener(this);
        cardTypeVirtualItem.setOnClickListener(this);
        supportScopeText.setOnClickListener(this);
    }

}
