/*
 * Drives a two-stage flow on the connected device: first it reads a physical gate card, then it
 * issues a simulated copy of it. A Status value, assigned only in refreshUi, decides what the
 * screen shows, what the single action button does and whether back is allowed. The check stage
 * asks the BLE service to start a gate check. It then waits for the device to push
 * APP_GATE_CHECK_RESULT through the registered listener, with a Handler message acting as the
 * timeout. After the notice page returns OK, the issue stage asks the server to create the card,
 * opens the secure element, creates the gate on the device, hands the returned APDUs to TsmPolicy,
 * then acknowledges and closes the element. A CountTimer fills the progress bar during each stage,
 * and every terminal status cancels it and removes its own timeout message.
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

import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.webview.WebViewActivity;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyShadowLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.band.ble.stack.pb.error.DeviceLowPowerError;
import com.ralvalia.groot.device.band.model.entity.GateCheckResult;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.model.api.TsmApi;
import com.ralvalia.groot.device.model.entity.GateCardResult;
import com.ralvalia.groot.device.policy.TsmPolicy;
import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.global.device.BleService;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.DeviceCmd;
import com.ralvalia.groot.global.device.listener.OnDeviceCommandListener;
import com.ralvalia.groot.global.device.model.GateCard;
import com.ralvalia.groot.global.stat.StatManager;
import com.ralvalia.groot.lib.ble.stack.crypto.Crypto;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.crypto.Base64Coder;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.util.StringUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.mutimap.location.LocationServices;
import com.ralvalia.mutimap.location.comm.ILocation;
import com.ralvalia.mutimap.location.comm.IOnLocationChange;
import com.ralvalia.mutimap.map.comm.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模拟物理门卡核心操作流程
 */
public class GatePhysicalSimulateActivity extends BaseDeviceActivity implements View.OnClickListener {

    /**
     * Message codes for timeoutHandler; each stage has its own code so a terminal status can
     * remove only its own pending timeout.
     */
    private static final int MESSAGE_CHECK_TIMEOUT = 1;
    private static final int MESSAGE_ISSUE_TIMEOUT = 2;
    /**
     * Both stages time out after 30000 ms (30 s), which is also the CountTimer length. For the
     * check, the timeout message is posted only after startGateCheck succeeds, so it fires
     * somewhat after the bar is full.
     */
    private static final long TIMEOUT_CHECK = 30000L;
    private static final long TIMEOUT_ISSUE = 30000L;

    /**
     * View references bound in initView; refreshUi dereferences them, so they must be bound before
     * the first status change.
     */
    public FeatureTitleBar titleBar;
    public RyTextView titleText;
    public RyTextView subtitleText;
    public RyImageView iconView;
    public RyTextView actionButton;
    public ProgressBar progressBar;
    public RyShadowLayout shadowLayout;
    public RyTextView hintText;

    /**
     * Current stage, null until the first refreshUi; startCheck and startIssue compare against it
     * to ignore re-entry.
     */
    public Status status;

    /**
     * Filled asynchronously by the location callback in initData and null until a fix arrives;
     * startIssue passes whatever they hold to TsmApi.createGateCard.
     */
    public Double latitude;
    public Double longitude;
    /**
     * Progress timer for the running stage; at most one exists, because each start and each
     * terminal status cancels and nulls the previous one.
     */
    public CountTimer countTimer;
    /**
     * Stored from the device's check result on the UI thread; startIssue reads its uid, so issuing
     * depends on a successful check having stored it.
     */
    public GateCheckResult gateCheckResult;
    /**
     * Built only after a successful issue; openGateDetail fills in its type and name before
     * passing it on.
     */
    public GateCard gateCard;

    /**
     * Bound to the looper of the constructing thread, the main thread for an activity, so timeout
     * handling and refreshUi run on the UI thread.
     */
    public final Handler timeoutHandler = new Handler(Looper.myLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // Check timeout: CHECK_FAIL is shown and a failure event is recorded. Once this
                // message has been consumed, a late APP_GATE_CHECK_RESULT fails the hasMessages
                // test in the listener and is dropped.
                case MESSAGE_CHECK_TIMEOUT:
                    Logger.logError("groot-ble", "GatePhysicalSimulateActivity.startCheck timeout");
                    removeMessages(MESSAGE_CHECK_TIMEOUT);
                    DeviceCenter.getInstance().removeCommandListener((OnDeviceCommandListener) msg.obj);
                    refreshUi(Status.CHECK_FAIL);
                    StatManager.getInstance().recordEventWithText("gate_check_failure", "receive req timeout");
                    break;
                // The issue timeout only switches the screen to ISSUE_FAIL; the server and BLE
                // calls already started are not cancelled here.
                case MESSAGE_ISSUE_TIMEOUT:
                    Logger.logError("groot-ble", "GatePhysicalSimulateActivity.startIssue timeout");
                    removeMessages(MESSAGE_ISSUE_TIMEOUT);
                    refreshUi(Status.ISSUE_FAIL);
                    break;
            }
        }
    };

    /**
     * Registered with DeviceCenter in initData and removed in onDestroy; it reacts only to
     * APP_GATE_CHECK_RESULT and ignores every other command.
     */
    public OnDeviceCommandListener deviceCommandListener = new OnDeviceCommandListener() {
        @Override
        public void onReceive(DeviceCmd cmd, Object data, AsyncCallback<?, Error> resultCallback) {
            if (cmd == DeviceCmd.APP_GATE_CHECK_RESULT) {
                // A pending check-timeout message means a check is in flight and has not yet
                // expired. Removing it first claims the result, so neither the timeout nor a
                // second result can also act on this check.
                if (timeoutHandler.hasMessages(MESSAGE_CHECK_TIMEOUT)) {
                    timeoutHandler.removeMessages(MESSAGE_CHECK_TIMEOUT);

                    // The result field and the views are touched only inside the Runnable posted
                    // to the global UI handler, not on whatever thread delivered onReceive.
                    GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            gateCheckResult = (GateCheckResult) data;
                            refreshUi(Status.CHECK_SUCCESS);
                            StatManager.getInstance().recordEvent("gate_check_success");
                            // The device's callback gets success only after the screen has
                            // switched to CHECK_SUCCESS, and only when a callback was supplied.
                            if (resultCallback != null) {
                                resultCallback.sendSuccessMessage(null);
                            }
                        }
                    });
                }
            }
        }
    };

    @Override
    public void onDeviceStateChange(Device.State state) {
        switch (state) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for the whole activity so the screen does not sleep during a stage
        // of up to 30 s.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setLayoutWithStatusBar(R.layout.activityGatePhysicalSimulate, false, true);
    }

    @Override
    public void onClick(View v) {
        // The one action button maps each status to its next step: READY, CHECK_FAIL and
        // ISSUE_FAIL start the check, CHECK_SUCCESS opens the notice page, and ISSUE_SUCCESS opens
        // the detail screen. CHECK and ISSUE hide the button, so they need no branch.
        if (v.getId() == R.id.gateAction) {
            if (status == Status.READY) {
                startCheck();
            } else if (status == Status.CHECK_SUCCESS) {
                openGateNotice();
            } else if (status == Status.CHECK_FAIL) {
                startCheck();
            } else if (status == Status.ISSUE_SUCCESS) {
                openGateDetail();
            } else if (status == Status.ISSUE_FAIL) {
                startCheck();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while a stage runs, which matches the hidden title-bar arrow; leaving
        // after a successful issue reports RESULT_OK to the caller.
        if (status == Status.ISSUE || status == Status.CHECK) {
            return;
        }
        if (status == Status.ISSUE_SUCCESS) {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 100 is the request code used by openGateNotice; only an OK result from that page
            // starts issuing, so any other result leaves the screen in CHECK_SUCCESS.
            if (requestCode == 100) {
                startIssue();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener and the pending timeouts this screen registered, and stops the
        // progress timer.
        DeviceCenter.getInstance().removeCommandListener(deviceCommandListener);
        timeoutHandler.removeCallbacksAndMessages(null);
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
    }

    @Override
    public void initData() {
        // The check starts as soon as data is initialised; location is requested alongside it
        // because only the issue request uses coordinates.
        startCheck();

        LocationServices.requestLocation(this, new IOnLocationChange() {
            @Override
            public void onLocationChanged(ILocation l) {
                // A null fix re-requests with the same listener, so it keeps asking until a
                // location arrives.
                if (l == null) {
                    LocationServices.requestLocation(context, this);
                } else {
                    LatLng latLng = l.getLatLng();
                    latitude = latLng.getLongitude();
                    longitude = latLng.getLatitude();
                }
            }
        });

        // Added after startCheck; results are only accepted once startGateCheck has succeeded and
        // posted the check timeout.
        DeviceCenter.getInstance().addCommandListener(deviceCommandListener);
    }

    @Override
    public void initView() {
        titleBar = (FeatureTitleBar) findViewById(R.id.gateTitleBar);
        // The title-bar back arrow routes through onBackPressed, so the same in-progress guard and
        // RESULT_OK rule apply.
        titleBar.setTitle(getString(R.string.gatePhysicalTitle))
                .setStyle(1)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        findViewById(R.id.gateRoot).setBackgroundColor(Color.TRANSPARENT);

        titleText = findViewById(R.id.gateTitle);
        subtitleText = findViewById(R.id.gateSubtitle);
        iconView = (RyImageView) findViewById(R.id.gateIcon);
        actionButton = findViewById(R.id.gateAction);
        actionButton.setOnClickListener(this);
        progressBar = findViewById(R.id.gateProgress);
        shadowLayout = findViewById(R.id.gateShadow);
        hintText = (RyTextView) findViewById(R.id.gateHint);
    }

    /**
     * The terminal branches cancel the count timer and their own timeout message so a finished
     * stage cannot later be failed by a stale timeout. For example, CHECK_SUCCESS removes
     * MESSAGE_CHECK_TIMEOUT, so the 30 s message posted by startCheck never fires.
     */
    public final void refreshUi(Status status) {
        Logger.logInfo(logTag, "GatePhysicalSimulateActivity.refreshUi status:" + status);
        // Visibility rules: the action button and back arrow show only outside CHECK and ISSUE,
        // the shadow card only during them, and the subtitle is hidden only on ISSUE_SUCCESS.
        this.status = status;
        //按钮
        ViewUtils.setVisibleIf(status != Status.CHECK && status != Status.ISSUE, actionButton);
        //阴影卡片
        ViewUtils.setVisibleIf(status == Status.CHECK || status == Status.ISSUE, shadowLayout);
        //文案
        ViewUtils.setVisibleIf(status != Status.ISSUE_SUCCESS, subtitleText);
        if (titleBar != null) {
            titleBar.setLeftVisible(status != Status.CHECK && status != Status.ISSUE);
        }
        switch (status) {
            case READY:
                titleBar.setTitle(getString(R.string.gatePhysicalTitle));
                titleText.setText(getString(R.string.gateReadyTitle));
                subtitleText.setText(getString(R.string.gateReadyDesc));
                iconView.setImageDrawable(ResourceLoader.getDrawable(context, R.drawable.drawableReady));
                break;
            case CHECK:
                titleBar.setTitle(getString(R.string.gateSimulateTitle));
                titleText.setText(getString(R.string.gateCheckTitle));
                subtitleText.setText(getString(R.string.gateCheckDesc));
                iconView.setImageDrawable(ResourceLoader.getDrawable(context, R.drawable.drawableChecking));
                hintText.setText(getString(R.string.gateCheckHint));
                break;
            case CHECK_SUCCESS:
                if (countTimer != null) {
                    countTimer.cancel();
                    countTimer = null;
                }
                timeoutHandler.removeMessages(MESSAGE_CHECK_TIMEOUT);
                titleBar.setTitle(getString(R.string.gateSimulateTitle));
                titleText.setText(getString(R.string.gateCheckSuccessTitle));
                subtitleText.setText(getString(R.string.gateCheckSuccessDesc));
                iconView.setImageDrawable(ResourceLoader.getDrawable(context, R.drawable.drawableChecking));
                actionButton.setText(getString(R.string.gateCheckSuccessAction));
                // The button is explicitly enabled here because in this state it leads to the
                // notice page and then to issuing.
                ViewUtils.setEnabledAll(true, actionButton);
                break;
            case CHECK_FAIL:
                if (countTimer != null) {
                    countTimer.cancel();
                    countTimer = null;
                }
                timeoutHandler.removeMessages(MESSAGE_CHECK_TIMEOUT);
                titleBar.setTitle(getString(R.string.gateSimulateTitle));
                titleText.setText(getString(R.string.gateCheckFailTitle));
                subtitleText.setText(getString(R.string.gateCheckFailDesc));
                iconView.setImageDrawable(ResourceLoader.getDrawable(context, R.drawable.drawableFailure));
                actionButton.setText(getString(R.string.gateRetry));
                break;
            case ISSUE:
                titleBar.setTitle(getString(R.string.gateSimulateTitle));
                titleText.setText(getString(R.string.gateIssueTitle));
                subtitleText.setText(getString(R.string.gateIssueDesc));
                iconView.setImageDrawable(ResourceLoader.getDrawable(context, R.drawable.drawableChecking));
                hintText.setText(getString(R.string.gateIssueHint));
                break;
            case ISSUE_SUCCESS:
                if (countTimer != null) {
                    countTimer.cancel();
                    countTimer = null;
                }
                timeoutHandler.removeMessages(MESSAGE_ISSUE_TIMEOUT);
                titleBar.setTitle(getString(R.string.gateSimulateTitle));
                titleText.setText(getString(R.string.gateIssueSuccessTitle));
                // The subtitle is hidden in this state, so no subtitle text is set.
                iconView.setImageDrawable(ResourceLoader.getDrawable(context, R.drawable.drawableSuccess));
                actionButton.setText(getString(R.string.gateIssueSuccessAction));
                break;
            case ISSUE_FAIL:
                if (countTimer != null) {
                    countTimer.cancel();
                    countTimer = null;
                }
                timeoutHandler.removeMessages(MESSAGE_ISSUE_TIMEOUT);
                titleBar.setTitle(getString(R.string.gateSimulateTitle));
                titleText.setText(getString(R.string.gateIssueFailTitle));
                subtitleText.setText(getString(R.string.gateIssueFailDesc));
                iconView.setImageDrawable(ResourceLoader.getDrawable(context, R.drawable.drawableFailure));
                actionButton.setText(getString(R.string.gateRetry));
                break;
            default:
                break;
        }
    }

    /**
     * Returns at once if a check is already running, so repeated taps or the initData call cannot
     * start two checks. The screen switches to CHECK before the connection is tested, so a
     * disconnected device shows CHECK_FAIL immediately.
     */
    public final void startCheck() {
        if (status == Status.CHECK) return;
        refreshUi(Status.CHECK);

        if (isDeviceConnected()) {
            if (countTimer != null) {
                countTimer.cancel();
                countTimer = null;
            }
            // A 30 s timer ticking each second; with integer division each tick advances the bar
            // by about 1000*100/30000 = 3 percent.
            countTimer = new CountTimer(TIMEOUT_CHECK, 1000L);
            countTimer.start();

            // Drops any stale check or issue timeout from an earlier attempt before a new one is
            // posted.
            timeoutHandler.removeCallbacksAndMessages(null);

            getBleService().startGateCheck(new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // The timeout starts only once the device has accepted the check request; the
                    // result itself arrives later through deviceCommandListener.
                    Logger.logInfo(logTag, "GatePhysicalSimulateActivity.startCheck onSuccess");

                    //到时间则超时
                    timeoutHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_TIMEOUT, TIMEOUT_CHECK);
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "GatePhysicalSimulateActivity.startCheck onFailure:" + error);
                    // A rejected request ends the check at once; a low-power error also shows a
                    // toast saying so.
                    refreshUi(Status.CHECK_FAIL);

                    if (error instanceof DeviceLowPowerError) {
                        ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.gateCheckLowPower));
                    }
                }
            });
        } else {
            refreshUi(Status.CHECK_FAIL);
        }
    }

    /**
     * Runs after the notice page returns OK and has the same re-entry guard as startCheck. The
     * steps are chained callbacks: server creation, secure element open, gate create, APDU
     * processing, then ack and close, and any failure ends in ISSUE_FAIL.
     */
    public final void startIssue() {
        if (status == Status.ISSUE) return;
        refreshUi(Status.ISSUE);

        if (isDeviceConnected()) {
            BleService bleService = getBleService();
            // Captured before the server request so the success event records the whole chain's
            // time, for example 4200 when it finishes 4.2 s later.
            final long startTime = System.currentTimeMillis();
            StatManager.getInstance().recordEvent("gate_create_start");

            if (countTimer != null) {
                countTimer.cancel();
                countTimer = null;
            }
            countTimer = new CountTimer(TIMEOUT_ISSUE, 1000L);
            countTimer.start();
            // Unlike the check, the issue timeout starts immediately and covers the whole chain,
            // including the server call.
            timeoutHandler.sendMessageDelayed(Message.obtain(timeoutHandler, MESSAGE_ISSUE_TIMEOUT), TIMEOUT_ISSUE);

            // The uid stored by the check identifies the card to the server, alongside the current
            // device's did and the last known coordinates.
            TsmApi.createGateCard(getCurrentDevice().getDid(), gateCheckResult.getUid(), latitude, longitude, new AsyncCallback<RestResult<GateCardResult>, Error>() {
                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "TsmApi.startCreateGateCard fail " + error);
                    refreshUi(Status.ISSUE_FAIL);
                }

                @Override
                public void onSuccess(RestResult<GateCardResult> gateCardResultRestResult) {
                    // The aid arrives Base64 encoded and is replaced by a hex string, two
                    // characters per decoded byte; that hex aid is then used for gate creation and
                    // for the stored card.
                    final GateCardResult gateCardResult = gateCardResultRestResult.getResult();

                    //服务器返回的aid是base64编码要转成hex
                    gateCardResult.setAid(StringUtil.bytesToHexString(Base64Coder.decode(gateCardResult.getAid())));

                    Logger.logInfo(logTag, "GatePhysicalSimulateActivity TsmPolicy.startCreateGateCard onSuccess:"
                            + GSON.toJson(gateCardResult));

                    // Server code 0 continues on the device; code 1 shows a refused toast and any
                    // other code is only logged, and both of those end in ISSUE_FAIL.
                    if (gateCardResult.getCode() == 0) {//正常
                        // The secure element is opened first; once it is open, the later failure
                        // paths and the success path close it again.
                        bleService.startSeOpen(new AsyncCallback<Void, Error>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                bleService.startGateCreate(gateCardResult.getAid(), new AsyncCallback<Void, Error>() {
                                    @Override
                                    public void onSuccess(Void unused) {
                                        // TsmPolicy receives the server's session id and APDU
                                        // payload, with RC4 selected as the crypto mode.
                                        TsmPolicy.startProcessApdus(getCurrentDevice().getDid(), gateCardResult.getSessionId(), gateCardResult.getApdu(), Crypto.CRYPTO.RC4, new AsyncCallback<Void, Error>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                Logger.logInfo(logTag, "GatePhysicalSimulateActivity TsmPolicy.startProcessApdus success");

                                                // Ack status 0 reports success to the device, while
                                                // the failure path sends -1; both then close the
                                                // secure element with a null callback, so neither
                                                // result is awaited.
                                                bleService.startGateCreateAck(0, null);

                                                Logger.logInfo(logTag, "BleApi.startSeClose (when GatePhysicalSimulateActivity startGateCreateAck success onComplete)");
                                                bleService.startSeClose(null);

                                                //创建成功
                                                long endTime = System.currentTimeMillis();
                                                // Elapsed milliseconds are stored under "time"; a
                                                // JSONException is ignored and the event is still
                                                // recorded.
                                                JSONObject obj = new JSONObject();
                                                try {
                                                    obj.put("time", endTime - startTime);
                                                } catch (JSONException ignore) {
                                                }
                                                StatManager.getInstance().recordEventWithJson("gate_create_success", obj);

                                                // The card and status change on the UI thread; the
                                                // card keeps the hex aid and an empty name until
                                                // openGateDetail names it.
                                                GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        gateCard = new GateCard<>();
                                                        gateCard.setAid(gateCardResult.getAid());
                                                        gateCard.setName("");

                                                        refreshUi(Status.ISSUE_SUCCESS);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFailure(Error error) {
                                                Logger.logError(logTag, "GatePhysicalSimulateActivity TsmPolicy.startProcessApdus fail " + error);
                                                bleService.startGateCreateAck(-1, null);
                                                bleService.startSeClose(null);

                                                GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        refreshUi(Status.ISSUE_FAIL);
                                                    }
                                                });
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(Error error) {
                                        Logger.logError(logTag, "GatePhysicalSimulateActivity BleApi.startGateCreate fail " + error);
                                        // Gate creation failed after the secure element opened, so
                                        // the element is closed before ISSUE_FAIL is shown; a
                                        // low-power error also shows a toast.
                                        bleService.startSeClose(null);
                                        refreshUi(Status.ISSUE_FAIL);

                                        if (error instanceof DeviceLowPowerError) {
                                            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.gateIssueLowPower));
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Error error) {
                                Logger.logError(logTag, "BleApi.startSeOpen (for GatePhysicalSimulateActivity BleApi.startGateCreate)");
                                refreshUi(Status.ISSUE_FAIL);
                            }
                        });
                    } else if (gateCardResult.getCode() == 1) {
                        ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.gateIssueRefused));
                        refreshUi(Status.ISSUE_FAIL);
                    } else {
                        Logger.logError(logTag, "TsmApi.startCreateGateCard fail GateCardResult.code:" + gateCardResult.getCode());
                        refreshUi(Status.ISSUE_FAIL);
                    }
                }
            });
        } else {
            refreshUi(Status.ISSUE_FAIL);
        }
    }

    /**
     * Opens the notice page for a result with request code 100, using a web base URL that depends
     * on isWatch(); onActivityResult continues to startIssue on RESULT_OK.
     */
    public final void openGateNotice() {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", getString(R.string.gateNoticeTitle));
        intent.putExtra("right", getString(R.string.gateNoticeRight));
        intent.putExtra("url", Api.getWebBaseUrl(isWatch()) + "pages#/gate_card_notice");
        startActivityForResult(intent, 100);
    }

    /**
     * Reached only from ISSUE_SUCCESS, where gateCard has been built; the card is labelled as a
     * home gate with the default name and handed to GateDetailActivity with isAddGate set.
     */
    public final void openGateDetail() {
        gateCard.setPhysicalType(GateCard.PhysicalType.GATE_TYPE_HOME);
        gateCard.setName(getString(R.string.gateHomeName));

        Intent intent = new Intent(context, GateDetailActivity.class);
        intent.putExtra("key_parcelable", gateCard);
        intent.putExtra("isAddGate", true);
        startActivity(intent);
    }

    /**
     * The normal path is READY, CHECK, CHECK_SUCCESS, ISSUE, ISSUE_SUCCESS, and either failure
     * status returns to CHECK on a button tap. CHECK and ISSUE are the running states, in which
     * the button and back are blocked.
     */
    public enum Status {
        /**
         * 准备开始添加卡
         */
        READY,
        /**
         * 正在检测
         */
        CHECK,
        /**
         * 检测成功
         */
        CHECK_SUCCESS,
        /**
         * 检测失败
         */
        CHECK_FAIL,
        /**
         * 正在发卡
         */
        ISSUE,
        /**
         * 发卡成功
         */
        ISSUE_SUCCESS,
        /**
         * 发卡失败
         */
        ISSUE_FAIL
    }

    /**
     * Fills the progress bar for a stage; the stored duration lets each tick convert elapsed time
     * into a 0–100 percentage.
     */
    public class CountTimer extends CountDownTimer {

        public long duration;

        public CountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.duration = millisInFuture;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The multiplication is done in long arithmetic before the division; for example, with
            // duration 30000 and 21000 left, (9000*100)/30000 gives 30.
            progressBar.setProgress((int) ((duration - millisUntilFinished) * 100L / duration));
        }

        @Override
        public void onFinish() {
            // CountDownTimer's last tick comes before the end, so onFinish sets 100 explicitly.
            progressBar.setProgress(100);
        }
    }

}
