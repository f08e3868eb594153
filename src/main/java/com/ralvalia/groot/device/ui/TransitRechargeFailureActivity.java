/*
 * Shows a failed transit recharge order and lets the user either retry the order on the device or
 * ask for a refund. Intent extras supply the card aid, the order id and the flags, and each button
 * is enabled only when the order is not marked successful and its own flag is set. Both actions
 * show a loading dialog, call TransitManager with the order id and dismiss the dialog in the
 * callback. On success they set RESULT_OK and close the screen; on failure they show a message and
 * leave it open.
 */
package com.ralvalia.groot.device.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.band.ble.stack.pb.error.DeviceLowPowerError;
import com.ralvalia.groot.device.band.manager.TransitManager;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.utils.TransitUtil;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.log.Logger;

/**
 * 交通卡充值失败页
 */
public class TransitRechargeFailureActivity extends BaseDeviceActivity implements View.OnClickListener {


    public FeatureTitleBar titleBar;
    public RyTextView retryButton;
    public RyTextView refundButton;

    /**
     * aid and orderId identify the card and the order for retry and refund; both come from intent
     * extras.
     */
    public String aid;
    public String orderId;
    public boolean isSuccess;
    //是否支持重试
    public boolean isRetriable;
    /**
     * Both flags default to false when the extra is missing, so the matching button stays
     * disabled.
     */
    public boolean isRefundable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_recharge_failure);
    }

    @Override
    public void initData() {
        aid = getIntent().getStringExtra("aid");
        orderId = getIntent().getStringExtra("orderId");
        isSuccess = getIntent().getBooleanExtra("isSuccess",false);
        isRetriable = getIntent().getBooleanExtra("isRetriable",false);
        isRefundable = getIntent().getBooleanExtra("isRefundable",false);
        // Without an order id neither action can run, so the screen is closed.
        if(TextUtils.isEmpty(orderId)){
            finish();
        }
        titleBar.setTitleText(TransitUtil.getCardName(aid));
        // For example, isSuccess false with isRetriable true enables retry, while isSuccess true
        // disables both buttons whatever the flags say.
        ViewUtils.setEnabledAll(!isSuccess && isRetriable, retryButton);
        ViewUtils.setEnabledAll(!isSuccess && isRefundable, refundButton);
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Clicks on both buttons are handled in onClick.
        retryButton = findViewById(R.id.re_issue_button);
        refundButton = findViewById(R.id.refund_button);
        retryButton.setOnClickListener(this);
        refundButton.setOnClickListener(this);
    }

    @Override
    public void onDeviceStateChange(Device.State state) {

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * On success RESULT_OK tells the caller the order was handled; on failure the screen stays
     * open so the user can try again.
     */
    public final void startRefund() {
        Logger.logInfo(logTag, "TransitRechargeFailureActivity.startRefund orderId:" + orderId);
        showLoadingDialog();
        TransitManager.getInstance().refund(orderId, new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onSuccess(Void data) {
                Logger.logInfo(logTag, "TransitRechargeFailureActivity.startRefund onSuccess");
                dismissLoadingDialogOnUi();
                setResult(RESULT_OK);
                onBackPressed();
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                Logger.logError(logTag, "TransitRechargeFailureActivity.startRefund onFailure:" + error);
                dismissLoadingDialogOnUi();
                new ConfirmDialog.Builder()
                        .setContent(getString(R.string.transit_refund_fail))
                        .build()
                        .show(getSupportFragmentManager(), null);
            }
        });
    }

    /**
     * Retry runs only while the device is connected; otherwise the click does nothing.
     */
    public final void startRetry() {
        Logger.logInfo(logTag, "TransitRechargeFailureActivity.startRetry orderId:" + orderId);
        if(isDeviceConnected()){
            showLoadingDialog();
            // Unlike refund, retry needs the card aid as well as the order id.
            TransitManager.getInstance().retryRechargeOrderWithSeOpen(aid, orderId, new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {
                @Override
                public void onSuccess(Void data) {
                    Logger.logInfo(logTag, "TransitRechargeFailureActivity.startRetry onSuccess");
                    dismissLoadingDialogOnUi();
                    // Either button of the success dialog sets RESULT_OK and closes, so the caller
                    // sees the same result whichever one is tapped.
                    new ConfirmDialog.Builder()
                            .setContent(getString(R.string.transit_retry_success))
                            .setCancelListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    setResult(RESULT_OK);
                                    onBackPressed();
                                }
                            })
                            .setConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    setResult(RESULT_OK);
                                    onBackPressed();
                                }
                            })
                            .build()
                            .show(getSupportFragmentManager(), null);
                }

                @Override
                public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                    Logger.logError(logTag, "TransitRechargeFailureActivity.startRetry onFailure:" + error);
                    dismissLoadingDialogOnUi();

                    // Low battery gets its own toast instead of the generic retry failure dialog.
                    if(error instanceof DeviceLowPowerError) {
                        // 设备电量低提示
                        ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.device_low_power));
                    }
                    else {
                        new ConfirmDialog.Builder()
                                .setContent(getString(R.string.transit_retry_fail))
                                .build()
                                .show(getSupportFragmentManager(), null);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Retry starts at once, while refund first asks for confirmation in a dialog whose only
        // action is the confirm button.
        if (view.getId() == R.id.re_issue_button) {
            startRetry();
        } else if (view.getId() == R.id.refund_button) {
            // 申请退款
            ConfirmDialog dialog = new ConfirmDialog.Builder()
                    .setContent(getString(R.string.transit_refund_confirm))
                    .setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startRefund();
                        }
                    })
                    .build();

            dialog.show(getSupportFragmentManager(), null);
        }
    }

}
