/*
 * Runs one transit card top-up from paying the order to writing the card. initData reads the card
 * and fee from the intent and calls startPayOrder. If the fee to pay is zero, startPayOrder goes
 * straight to queryOrderInfo; otherwise the flow continues once a payment result arrives through
 * onActivityResult and parsePayResult. queryOrderInfo refreshes the card order and then calls
 * startRecharge, which writes to the device. Each stage reports through refreshUi, which owns the
 * shared status, the progress countdown and a two-minute timeout message. The back key does
 * nothing, so the screen closes only on success, on failure, or when the intent lacks its data.
 */
package com.ralvalia.groot.device.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.tsmclient.entity.CardInfo;
import com.miui.tsmclient.entity.FeeInfo;
import com.miui.tsmclient.entity.PayableCardInfo;
import com.miui.tsmclient.pay.OrderInfo;
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyShadowLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.band.ble.stack.pb.error.DeviceLowPowerError;
import com.ralvalia.groot.device.band.manager.TransitManager;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.utils.TransitUtil;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.TransitCard;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

/**
 * 正在充值
 */
public class TransitRechargingActivity extends BaseDeviceActivity implements View.OnClickListener {
    /**
     * 充值时的状态
     */
    public enum Status {
        /**
         * 准备充值
         */
        READY,
        /**
         * 充值中
         */
        RECHARGING,
        /**
         * 充值成功
         */
        RECHARGING_SUCCESS,
        /**
         * 充值失败
         */
        RECHARGING_FAIL
    }

    /**
     * 当前交通卡
     */
    public TransitCard<PayableCardInfo> transitCard;

    /**
     * 当前卡片信息
     */
    public PayableCardInfo cardInfo;
    /**
     * 充值费用
     */
    public FeeInfo feeInfo;
    /**
     * 当前充值流程状态
     */
    public Status status;

    public FeatureTitleBar titleBar;
    /**
     * 充值倒计时
     */
    public CountTimer countTimer;

    /**
     * 进度条
     */
    public ProgressBar progressBar;
    public RyTextView statusText;
    public RyTextView actionText;

    public RyImageView iconView;
    /**
     * 充值阴影
     */

    public RyShadowLayout shadowLayout;
    /**
     * Set only once, when RECHARGING starts; the countdown moves the progress bar but never
     * rewrites this text.
     */
    public RyTextView remainingText;
    /**
     * 支付信息
     */
    public OrderInfo orderInfo;

    /**
     * 充值超时处理
     */
    public final Handler timeoutHandler = new Handler(Looper.myLooper()) {
        // Acts only on what == 2, which refreshUi posts when RECHARGING starts. Removing any
        // further queued 2s before failing stops a second copy from reporting failure again.
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            if (msg.what == 2) {
                Logger.logError("groot-ble", "TransitRechargingActivity.startPayOrder timeout");
                removeMessages(2);
                refreshUi(Status.RECHARGING_FAIL);
            }

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while payment and the device write are in progress.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setLayoutWithStatusBar(R.layout.h0, false, true);
    }

    @Override
    public void initData() {
        // Both extras are required; if either is missing the screen closes before any order is
        // created.
        transitCard = getIntent().getParcelableExtra("key_parcelable");
        feeInfo = getIntent().getParcelableExtra("feeInfo");
        if (transitCard == null || feeInfo == null) {
            finish();
            return;
        }
        Logger.logInfo(logTag, "TransitRechargingActivity.initData currentTransitCard: " + GSON.toJson(transitCard));

        // This one PayableCardInfo is shared by the pay order, the order query and the device
        // recharge.
        cardInfo = transitCard.getPayableCardInfo();

        titleBar.setTitle(TransitUtil.getCardName(transitCard.getAid()));

        startPayOrder();

    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.Y4);
        titleBar.setBackVisible(false);
        titleBar.setStyle(1);
        findViewById(R.id.A).setBackgroundColor(Color.TRANSPARENT);

        statusText = findViewById(R.id.B5);
        actionText = findViewById(R.id.C5);
        iconView = findViewById(R.id.A2);
        progressBar = findViewById(R.id.q3);
        shadowLayout = findViewById(R.id.H4);
        remainingText = findViewById(R.id.e6);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * 刷新UI状态
     */
    public final void refreshUi(Status status) {
        Logger.logInfo(logTag, "TransitRechargingActivity.refreshUi status:" + status);
        // The stored status is what startPayOrder and startRecharge check to ignore repeated
        // calls.
        this.status = status;

        ViewUtils.setVisibleOrGoneAll(status == Status.RECHARGING_FAIL);
        // The shadow layout is shown only while the device write is running.
        ViewUtils.setVisibleOrGoneAll(status == Status.RECHARGING, shadowLayout);
        // The action text stays visible for READY and RECHARGING and is hidden once the flow has
        // ended.
        ViewUtils.setVisibleOrGoneAll(status != Status.RECHARGING_SUCCESS && status != Status.RECHARGING_FAIL, actionText);

        switch (status) {
            case READY:
                statusText.setText(getString(R.string.R4));
                actionText.setText(getString(R.string.w4));
                iconView.setImageDrawable(ResourceLoader.getDrawable(context, R.drawable.Q0));
                break;
            case RECHARGING:
                // The old timer is cancelled first, so two timers never drive the same progress
                // bar at once.
                if (countTimer != null) {
                    countTimer.cancel();
                    countTimer = null;
                }
                // This gives 120 seconds with a tick each second. The timeout below uses the same
                // 120000 ms, so the bar reaches its end at the moment the failure fires.
                countTimer = new CountTimer(120000L, 1000);
                countTimer.start();
                // 两分钟内未完成则视为充值失败
                timeoutHandler.sendMessageDelayed(Message.obtain(timeoutHandler, 2), 120000L);
                statusText.setText(getString(R.string.R4));
                actionText.setText(getString(R.string.w4));
                iconView.setImageDrawable(ResourceLoader.getDrawable(context, R.drawable.Q0));
                // The format string gets the integer 2, which is the 120000 ms window expressed in
                // minutes.
                remainingText.setText(String.format(LocaleUtil.getDefault(), getString(R.string.k3), 2));
                break;
            case RECHARGING_SUCCESS:
                // The countdown is stopped and the pending timeout removed, so the timeout cannot
                // turn this success into a failure later.
                if (countTimer != null) {
                    countTimer.cancel();
                    countTimer = null;
                }

                timeoutHandler.removeMessages(2);

                statusText.setText(getString(R.string.Y4));
                iconView.setImageDrawable(ResourceLoader.getDrawable(context, R.drawable.Q0));

                // The result is set before finish so the calling screen receives RESULT_OK.
                setResult(Activity.RESULT_OK);

                finish();
                break;
            case RECHARGING_FAIL:
                if (countTimer != null) {
                    countTimer.cancel();
                    countTimer = null;
                }
                // The timeout is cleared here as well, because failure can also come from a
                // callback before the two minutes are up.
                timeoutHandler.removeMessages(2);
                statusText.setText(getString(R.string.S4));
                iconView.setImageDrawable(ResourceLoader.getDrawable(context, R.drawable.I0));

                // Both buttons just close the screen. No result is set, so the caller gets the
                // Activity default, RESULT_CANCELED.
                ConfirmDialog dialog = new ConfirmDialog.Builder()
                        .setContent(getString(R.string.S4))
                        .setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        })
                        .setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        })
                        .build();
                dialog.show(getSupportFragmentManager(), null);
                break;
            default:
                break;
        }


    }

    /**
     * 倒计时定时器
     */
    public class CountTimer extends CountDownTimer {
        /**
         * Saved here because the percentage in onTick needs the full duration.
         */
        public long totalMillis;

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            totalMillis = millisInFuture;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The elapsed share is multiplied by 100 as a long before dividing. For example, 90000
            // ms left of 120000 gives (30000 × 100) / 120000 = 25.
            progressBar.setProgress((int) ((totalMillis - millisUntilFinished) * 100L / totalMillis));
        }

        @Override
        public void onFinish() {
            // Forces the bar to 100, since the last tick can land just short of it.
            progressBar.setProgress(100);
        }
    }

    /**
     * 支付
     */
    public final void startPayOrder() {
        // A second call while an order is already pending is ignored. On the first call status is
        // still null, so it proceeds.
        if (status == Status.READY) {
            return;
        }

        refreshUi(Status.READY);

        TransitManager.getInstance().startPayOrder(this, feeInfo, cardInfo, new Bundle(), new AsyncCallback<OrderInfo, Error>() {
            @Override
            public void onSuccess(OrderInfo result) {
                Logger.logInfo(logTag, "TransitRechargingActivity.startPayOrder onSuccess:" + GSON.toJson(result));
                orderInfo = result;
                // With nothing to pay, the flow goes directly to the order query. Otherwise it
                // waits for the payment result in onActivityResult with request code 810.
                if (feeInfo.mPayFee == 0) {
                    queryOrderInfo();
                }
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "TransitRechargingActivity.startPayOrder onFailure:" + error);
                refreshUi(Status.RECHARGING_FAIL);
            }
        });
    }

    /**
     * 开始充值
     */
    public final void startRecharge() {
        Logger.logInfo(logTag, "TransitRechargingActivity.startRecharge");

        // This guard means only one device write runs at a time.
        if (status == Status.RECHARGING) {
            return;
        }

        // Entering RECHARGING here also starts the countdown and the two-minute timeout.
        refreshUi(Status.RECHARGING);

        TransitManager.getInstance().startRecharge(getCurrentDevice(), cardInfo, orderInfo, new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void result) {
                refreshUi(Status.RECHARGING_SUCCESS);
            }

            @Override
            public void onFailure(Error error) {
                // A low-battery error only shows a toast. The status stays RECHARGING, so the
                // timeout still running will later move the screen to failure.
                if (error instanceof DeviceLowPowerError) {
                    ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.T4));
                } else {
                    refreshUi(Status.RECHARGING_FAIL);
                }
            }
        });

    }

    /**
     * 屏蔽返回键
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDestroy() {
        // Stopping the timer and removing the timeout keeps both from touching views or calling
        // refreshUi after the activity is gone.
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
        timeoutHandler.removeMessages(2);
        super.onDestroy();
    }

    /**
     * 解析支付
     *
     * @param data Intent
     */
    public final void parsePayResult(Intent data) {
        // With no extras there is nothing to verify, so it counts as a failed payment.
        if (data == null || data.getExtras() == null) {
            Logger.logError(logTag, "TransitRechargingActivity.parsePayResult fail");
            refreshUi(Status.RECHARGING_FAIL);
            return;
        }
        // Payment is judged from these extras. When they check out, the flow continues to the
        // order query and then to the device write.
        TransitManager.getInstance().parsePayResult(transitCard.getPayableCardInfo(), data.getExtras(), new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void result) {
                Logger.logInfo(logTag, "TransitRechargingActivity.parsePayResult onSuccess");
                queryOrderInfo();
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "TransitRechargingActivity.parsePayResult onFailure:" + error);
                refreshUi(Status.RECHARGING_FAIL);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 810 is handled, and resultCode is not looked at; parsePayResult makes
        // the decision from the extras.
        if (requestCode == 810) {
            parsePayResult(data);
        }
    }

    @Override
    public void onDeviceStateChange(Device.State state) {

    }

    public final void queryOrderInfo() {
        // With no card it returns without changing status, so the screen stays in READY.
        if (cardInfo == null) {
            return;
        }

        TransitManager.getInstance().updateCardOrder(cardInfo, new AsyncCallback<CardInfo, Error>() {
            @Override
            public void onSuccess(CardInfo result) {
                Logger.logInfo(logTag, "TransitRechargingActivity.queryOrderInfo onSuccess");
                // Once the order is refreshed, the device write starts; its own guard ignores the
                // call if a write is already running.
                startRecharge();
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "TransitRechargingActivity.queryOrderInfo onFailure:" + error);
                refreshUi(Status.RECHARGING_FAIL);
            }
        });
    }

}
