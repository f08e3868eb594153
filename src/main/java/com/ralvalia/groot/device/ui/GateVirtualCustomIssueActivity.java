/*
 * Issues a custom blank gate card onto the connected device and shows its progress and outcome.
 * startIssue asks GateManager whether a blank card was issued before and picks a 1 or 6 minute
 * budget. It then starts the progress timer and the timeout message and calls startCustomIssue.
 * That method chains callbacks: startSeOpen, create the white card on the device, issue it through
 * GateManager, fetch the new card, then acknowledge and call startSeClose. Every outcome, the
 * timeout included, goes through refreshUi, whose status gates back navigation and the action
 * button, while issueRun lets the timeout void a run's later callbacks.
 */
package com.ralvalia.groot.device.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyShadowLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.band.ble.stack.pb.error.DeviceLowPowerError;
import com.ralvalia.groot.device.band.manager.GateManager;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.global.device.BleService;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.GateCard;
import com.ralvalia.groot.global.stat.StatManager;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义虚拟卡-空白卡-制作
 */
public class GateVirtualCustomIssueActivity extends BaseDeviceActivity implements View.OnClickListener {

    /**
     * ISSUE means a run is in progress; ISSUE_SUCCESS and ISSUE_FAIL are end states that show the
     * action button, which opens the card detail or retries.
     */
    public enum Status {
        ISSUE, ISSUE_SUCCESS, ISSUE_FAIL,
    }

    /**
     * Null until the first refreshUi, so before then neither onBackPressed nor onClick treats it
     * as ISSUE.
     */
    public Status status;
    /**
     * First a locally built card with name and CUSTOM type for the device create step. It is then
     * replaced by the card returned from fetchNewBlankCard, which is what openGateDetail passes
     * on.
     */
    public GateCard gateCard;
    public FeatureTitleBar titleBar;
    public RyTextView titleText;
    public RyTextView tipText;
    public RyTextView actionButton;
    public ProgressBar progressBar;
    public RyShadowLayout issuingLayout;
    public RyTextView countText;
    public CountTimer countTimer;
    /**
     * 60000 when a blank card was issued before, otherwise 360000; used both as the progress timer
     * length and as the timeout delay.
     */
    public long timeoutMillis;
    /**
     * Generation counter for runs: each callback compares the value captured at start with this
     * field and returns if the timeout has since incremented it.
     */
    private int issueRun;

    /**
     * Fires timeoutMillis after a run starts unless success or failure came first. refreshUi
     * removes the pending message on both outcomes, so a finished run is not later turned into a
     * failure by this message. On firing it ends the run: the secure element is closed and the
     * chain's later callbacks (checked against issueRun) do nothing.
     */
    public final Handler timeoutHandler = new Handler(Looper.myLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 0x2) {
                Logger.logError("groot-ble", "GateIssuingActivity.startIssue timeout");
                removeMessages(0x2);
                issueRun++;
                if (isDeviceConnected()) {
                    getBleService().startSeClose(null);
                }
                refreshUi(Status.ISSUE_FAIL);
            }
        }
    };

    @Override
    public void onDeviceStateChange(Device.State state) {
        // Every state only breaks, so connection changes neither stop nor restart a run.
        switch (state) {
            case CONNECTED:
                break;
        }
    }

    public final void startCustomIssue() {
        // Returns without touching the UI; when called from startIssue, the timeout message
        // already queued is then what moves status to ISSUE_FAIL.
        if (!isDeviceConnected()) {
            return;
        }
        // Used for the duration in the success event; for example, a run started at 1000 and
        // finished at 46000 reports time 45000.
        long startTime = System.currentTimeMillis();
        // Captured once per run, so a timeout during this run makes every callback below return at
        // its first check.
        final int run = issueRun;
        StatManager.getInstance().recordEvent("gate_blank_create_start");
        BleService bleService = getBleService();
        bleService.startSeOpen(new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onSuccess(Void unused) {
                if (run != issueRun) {
                    return;
                }
                gateCard = new GateCard();
                gateCard.setName(getString(R.string.gate_custom_card_name));
                gateCard.setVirtualType(GateCard.VirtualType.CUSTOM);
                bleService.startWhiteCardCreate(gateCard, new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {
                    @Override
                    public void onSuccess(Void unused) {
                        if (run != issueRun) {
                            return;
                        }
                        GateManager.getInstance().issueBlankCard(gateCard, new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {
                            @Override
                            public void onSuccess(Void unused) {
                                if (run != issueRun) {
                                    return;
                                }
                                GateManager.getInstance().fetchNewBlankCard(getCurrentDevice(), new AsyncCallback<GateCard, com.ralvalia.groot.lib.common.error.Error>() {
                                    @Override
                                    public void onSuccess(GateCard newCard) {
                                        if (run != issueRun) {
                                            return;
                                        }
                                        gateCard = newCard;
                                        Logger.logInfo(logTag, "GateBlankIssuingActivity.customIssuing getNewBlankCardInfo onSuccess gateCard: " + GSON.toJson(gateCard));
                                        // A success with a null card is handled as a failure:
                                        // acknowledge with -1 and record a failure event. A
                                        // returned card is acknowledged with 0. startSeClose is
                                        // sent in both branches.
                                        if (gateCard != null) {
                                            bleService.startWhiteCardCreateAck(0, null);
                                            bleService.startSeClose(null);
                                            long endTime = System.currentTimeMillis();
                                            JSONObject jsonObject = new JSONObject();
                                            try {
                                                jsonObject.put("time", endTime - startTime);
                                            } catch (JSONException e) {
                                                // ignore
                                            }
                                            StatManager.getInstance().recordEventWithJson("gate_blank_create_success", jsonObject);
                                            refreshUi(Status.ISSUE_SUCCESS);
                                        } else {
                                            bleService.startWhiteCardCreateAck(-1, null);
                                            bleService.startSeClose(null);
                                            JSONObject jsonObject = new JSONObject();
                                            try {
                                                jsonObject.put("did", getCurrentDevice().getDid());
                                                jsonObject.put("error", "getNewBlankCardInfo onSuccess gateCard is null");
                                            } catch (JSONException e) {
                                                // ignore
                                            }
                                            StatManager.getInstance().recordEventWithJson("gate_blank_issue_failure", jsonObject);
                                            refreshUi(Status.ISSUE_FAIL);
                                        }
                                    }

                                    @Override
                                    public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                                        if (run != issueRun) {
                                            return;
                                        }
                                        Logger.logError(logTag, "GateVirtualCustomIssueActivity.customIssuing issueCustomBlankCard onFailure:" + error);
                                        // A failed fetch is acknowledged with -1 like a null card,
                                        // but the error text in the event names the failure
                                        // instead.
                                        bleService.startWhiteCardCreateAck(-1, null);
                                        bleService.startSeClose(null);
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("did", getCurrentDevice().getDid());
                                            jsonObject.put("error", "getNewBlankCardInfo onFailure:" + error);
                                        } catch (JSONException e) {
                                            // ignore
                                        }
                                        StatManager.getInstance().recordEventWithJson("gate_blank_issue_failure", jsonObject);
                                        refreshUi(Status.ISSUE_FAIL);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                                if (run != issueRun) {
                                    return;
                                }
                                Logger.logError(logTag, "GateVirtualCustomIssueActivity.customIssuing issueCustomBlankCard onFailure:" + error);
                                bleService.startWhiteCardCreateAck(-1, null);
                                bleService.startSeClose(null);
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("did", getCurrentDevice().getDid());
                                    jsonObject.put("error", "GateBlankIssuingActivity code:" + error.getCode()
                                            + " msg:" + error.getDetail());
                                } catch (JSONException e) {
                                    // ignore
                                }
                                StatManager.getInstance().recordEventWithJson("gate_blank_issue_failure", jsonObject);
                                refreshUi(Status.ISSUE_FAIL);
                            }
                        });
                    }

                    @Override
                    public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                        if (run != issueRun) {
                            return;
                        }
                        // The white card was not created, so no acknowledgement is sent, but
                        // startSeClose is still called. A low-power error also shows a toast
                        // before the fail state.
                        bleService.startSeClose(null);
                        if (error instanceof DeviceLowPowerError) {
                            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.device_low_power_tip));
                        }
                        refreshUi(Status.ISSUE_FAIL);
                    }
                });
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                if (run != issueRun) {
                    return;
                }
                // startSeOpen itself failed, so neither an acknowledgement nor startSeClose is
                // sent here.
                Logger.logError(logTag, "GateVirtualCustomIssueActivity.customIssuing startSeOpen onFailure:" + error);
                refreshUi(Status.ISSUE_FAIL);
            }
        });
    }

    /**
     * Passes the card from fetchNewBlankCard with isAddGate true; onClick reaches this only in
     * ISSUE_SUCCESS.
     */
    public final void openGateDetail() {
        Intent intent = new Intent(context, GateDetailActivity.class);
        intent.putExtra("key_parcelable", gateCard);
        intent.putExtra("isAddGate", true);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // A RESULT_OK for request code 100 starts a new run through the same guard that a
                // retry uses.
                startIssue();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored during a run, matching the title bar back button that refreshUi disables
        // in ISSUE.
        if (status == Status.ISSUE) {
            return;
        }
        if (status == Status.ISSUE_SUCCESS) {
            // RESULT_OK is set only after success, and GateVirtualCustomIntroActivity, which
            // starts this screen with code 200, marks issued only on that result.
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_action) {
            // In ISSUE refreshUi hides the button, so clicks only arrive in the two end states.
            if (status == Status.ISSUE_SUCCESS) {
                openGateDetail();
            } else if (status == Status.ISSUE_FAIL) {
                startIssue();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on because a run may last up to the six-minute timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setLayoutWithStatusBar(R.layout.activity_gate_virtual_custom_issue, false, true);
    }

    @Override
    public void onDestroy() {
        // Stops the timer and drops the pending timeout message, so neither touches views nor
        // calls startSeClose after the activity is gone.
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
        timeoutHandler.removeMessages(0x2);
        super.onDestroy();
    }

    /**
     * Drives progressBar from 0 to 100 over totalMillis, ticking at the interval given to the
     * constructor.
     */
    public class CountTimer extends CountDownTimer {
        public long totalMillis;

        public CountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.totalMillis = millisInFuture;
        }

        @Override
        public void onFinish() {
            // The last onTick can come before the full time has passed, so the bar is set to full
            // here.
            progressBar.setProgress(100);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Elapsed share in percent, computed in long before the cast; for example, totalMillis
            // 60000 with 45000 left gives 15000 * 100 / 60000 = 25.
            progressBar.setProgress((int) ((totalMillis - millisUntilFinished) * 100 / totalMillis));
        }
    }

    /**
     * The single place that sets status and toggles views. It needs titleText, tipText,
     * actionButton, progressBar and issuingLayout bound by initView, while titleBar alone is
     * null-checked.
     */
    public final void refreshUi(Status newStatus) {
        Logger.logInfo(logTag, "GateVirtualCustomIssueActivity.refreshUi status:" + newStatus);
        this.status = newStatus;

        if (titleBar != null) {
            titleBar.setBackEnabled(newStatus != Status.ISSUE);
        }

        // ISSUE shows the issuing layout and tip without the button; success shows the button
        // without the tip; failure shows both tip and button.
        ViewUtils.setVisibleIf(newStatus != Status.ISSUE, actionButton);
        ViewUtils.setVisibleIf(newStatus == Status.ISSUE, issuingLayout);
        ViewUtils.setVisibleIf(newStatus != Status.ISSUE_SUCCESS, tipText);

        switch (newStatus) {
            case ISSUE:
                titleText.setText(getString(R.string.gate_issuing_title));
                tipText.setText(getString(R.string.gate_issuing_tip));
                progressBar.setProgress(0);
                break;
            case ISSUE_SUCCESS:
                // Both end states stop the timer and drop the timeout message, so the bar stops
                // moving and the pending timeout cannot fire after the outcome.
                if (countTimer != null) {
                    countTimer.cancel();
                    countTimer = null;
                }
                timeoutHandler.removeMessages(0x2);
                titleText.setText(getString(R.string.gate_issue_success_title));
                actionButton.setText(getString(R.string.gate_issue_success_action));
                break;
            case ISSUE_FAIL:
                if (countTimer != null) {
                    countTimer.cancel();
                    countTimer = null;
                }
                timeoutHandler.removeMessages(0x2);
                titleText.setText(getString(R.string.gate_issue_fail_title));
                tipText.setText(getString(R.string.gate_issue_fail_tip));
                actionButton.setText(getString(R.string.gate_issue_fail_action));
                break;
        }
    }

    public final void startIssue() {
        // Status becomes ISSUE synchronously just below, before the async check, so a second call
        // during a run returns here.
        if (status == Status.ISSUE) {
            return;
        }
        refreshUi(Status.ISSUE);
        if (isDeviceConnected()) {
            GateManager.getInstance().checkBlankCardIssued(getCurrentDevice(), new AsyncCallback<Boolean, com.ralvalia.groot.lib.common.error.Error>() {
                @Override
                public void onSuccess(Boolean issued) {
                    Logger.logInfo(logTag, "startIssue getBlankCardHistoryInfo:" + issued);
                    // A previously issued blank card gives a 1 minute estimate and budget,
                    // otherwise 6 minutes; the same minute count goes into the countdown text.
                    if (issued) {
                        countText.setText(String.format(LocaleUtil.getDefault(), getString(R.string.gate_issue_estimate_minutes), 1));
                        timeoutMillis = 60 * 1000;
                    } else {
                        countText.setText(String.format(LocaleUtil.getDefault(), getString(R.string.gate_issue_estimate_minutes), 6));
                        timeoutMillis = 6 * 60 * 1000;
                    }
                    // Cancels any leftover timer before creating a new one, so two timers never
                    // drive progressBar at once.
                    if (countTimer != null) {
                        countTimer.cancel();
                        countTimer = null;
                    }
                    countTimer = new CountTimer(timeoutMillis, 1000);
                    countTimer.start();
                    // Message code 0x2 is the only one timeoutHandler acts on; it fires after the
                    // same timeoutMillis the timer counts down.
                    timeoutHandler.sendMessageDelayed(Message.obtain(timeoutHandler, 0x2), timeoutMillis);
                    startCustomIssue();
                }

                @Override
                public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                    Logger.logError(logTag, "GateVirtualCustomIssueActivity.startCreate getBlankCardHistoryInfo fail:" + error);
                    // A failed history check ends the run before any timer or timeout message
                    // exists, and no SE call has been made.
                    refreshUi(Status.ISSUE_FAIL);
                }
            });
        } else {
            // Without a connection the run fails at once, leaving the retry button visible.
            refreshUi(Status.ISSUE_FAIL);
        }
    }

    @Override
    public void initData() {
        // startIssue calls refreshUi right away, which needs the views bound in initView.
        startIssue();
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.gate_virtual_custom_title))
                .setOnBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                })
                .setStyle(1);
        findViewById(R.id.root_layout).setBackgroundColor(0);

        titleText = findViewById(R.id.tv_status_title);
        tipText = findViewById(R.id.tv_status_tip);
        RyImageView statusImage = findViewById(R.id.iv_status);
        actionButton = findViewById(R.id.btn_action);
        actionButton.setOnClickListener(this);
        progressBar = findViewById(R.id.progress_bar);
        issuingLayout = findViewById(R.id.layout_issuing);
        countText = findViewById(R.id.tv_count);
    }

}
