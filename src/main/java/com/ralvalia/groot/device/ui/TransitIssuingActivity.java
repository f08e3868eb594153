/*
 * Runs the card-issuing screen for a transit card on the connected band: it pays for the card,
 * writes it to the band's secure element, recharges it, and then sets the card's city. initData
 * reads the intent extras. A new card goes through startPay, whose result comes back through
 * onActivityResult to parsePayResult, then queryOrderInfo, then startIssue. An unfinished card
 * goes straight to startIssue. startIssue chains BLE calls with TransitManager.issue and ends in
 * startRecharge. Every stage change goes through refreshUi, which stores the shared status field,
 * updates the views and owns the countdown timer and the timeout message.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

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
import com.ralvalia.groot.device.model.api.DeviceModuleApi;
import com.ralvalia.groot.device.model.entity.TransitCityList;
import com.ralvalia.groot.device.utils.TransitUtil;
import com.ralvalia.groot.global.device.BleService;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.TransitCard;
import com.ralvalia.groot.global.stat.StatManager;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.mutimap.location.LocationServices;
import com.ralvalia.mutimap.location.comm.ILocation;
import com.ralvalia.mutimap.location.comm.IOnLocationChange;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that walks one card through pay, issue and recharge. Layout views are bound in initView,
 * and the card and fee data in initData. Every later step reads the fields below, so they must be
 * set before any flow method runs.
 */
public class TransitIssuingActivity extends BaseDeviceActivity implements View.OnClickListener {

    public FeatureTitleBar titleBar;
    public RyTextView statusText;
    public RyTextView hintText;
    public RyImageView statusImage;
    public ProgressBar progressBar;
    public RyShadowLayout shadowLayout;
    public RyTextView countText;

    /**
     * Current stage, written only by refreshUi. startIssue and startPay compare it to skip a
     * second entry into ISSUE or READY.
     */
    public Status status;
    /**
     * A fresh timer is made on each entry to ISSUE. Success, failure and onDestroy cancel it and
     * set it to null.
     */
    public CountTimer countTimer;
    /**
     * Set only when startPayOrder succeeds and then passed to startRecharge. On the unfinished
     * path startPay never runs, so it is still null when startRecharge runs.
     */
    public OrderInfo orderInfo;

    public PayableCardInfo cardInfo;
    public FeeInfo feeInfo;
    /**
     * Optional city id from the intent. It is sent as a string to the band calls, and parsed to an
     * int only for the pay bundle.
     */
    public String cityId;
    /**
     * City name filled in later by the location callback. queryTransitCity does nothing while it
     * is null or empty.
     */
    public String location;

    /**
     * Built on the looper of the thread that creates the activity. It overrides dispatchMessage,
     * so only the message code is checked. Code 2 is posted by refreshUi(ISSUE) with a 4-minute
     * delay and turns an issue that has not finished into ISSUE_FAIL.
     */
    public final Handler timeoutHandler = new Handler(Looper.myLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 2) {
                Logger.logError("groot-ble", "TransitIssuingActivity.startPayOrder timeout");
                // Clears any other queued code-2 messages so the failure path runs only once.
                removeMessages(2);
                refreshUi(Status.ISSUE_FAIL);
            }
        }
    };

    @Override
    public void onDeviceStateChange(Device.State deviceState) {
        deviceState.ordinal();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call runs first so the base activity still gets every result. Only request
        // code 810 is read as a pay result.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 810) {
            parsePayResult(data);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * The back key does nothing, so the screen closes only through the finish calls in initData
     * and refreshUi and the dialog listeners.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {
        // Cancels the ticking timer and the pending timeout so neither touches views after the
        // activity is destroyed.
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
        timeoutHandler.removeMessages(2);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.activity_transit_issuing, false, true);
    }

    @Override
    public void initData() {
        // Reads the card, the unfinished flag, the fee and the city from the launching intent.
        cardInfo = getIntent().getParcelableExtra("key_parcelable");
        boolean unfinished = getIntent().getBooleanExtra("isUnFinished", false);
        feeInfo = getIntent().getParcelableExtra("feeInfo");
        cityId = getIntent().getStringExtra("cityId");
        // A card is always required. A fee is required only when the card is not unfinished,
        // because the unfinished path skips payment. Missing data closes the screen at once.
        if (cardInfo == null || (!unfinished && feeInfo == null)) {
            finish();
            return;
        }
        Logger.logInfo(logTag, "TransitIssuingActivity.initData currentTransitCard: " + GSON.toJson(cardInfo));
        titleBar.setTitle(TransitUtil.getCardName(cardInfo.mAid));

        // Location is requested alongside payment or issuing. The city it yields is read only
        // later, by queryTransitCity after a recharge succeeds.
        LocationServices.requestLocation(this, new IOnLocationChange() {
            @Override
            public void onLocationChanged(ILocation location) {
                // keep requesting until a location is available
                if (location == null) {
                    // Asks again with the same listener object, so the loop ends only once a
                    // non-null location arrives.
                    LocationServices.requestLocation(context, this);
                    return;
                }
                TransitIssuingActivity.this.location = location.getCity();
            }
        });

        // An unfinished card resumes at issuing; otherwise payment starts first.
        if (unfinished) {
            startIssue();
        } else {
            startPay();
        }
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        // Turns off the title bar's back button, matching the ignored back key.
        titleBar.setBackEnabled(false);
        titleBar.setTitleMode(1);
        findViewById(R.id.title_bar_background).setBackgroundColor(Color.TRANSPARENT);

        statusText = findViewById(R.id.tv_status);
        hintText = findViewById(R.id.tv_hint);
        statusImage = findViewById(R.id.iv_status);
        progressBar = findViewById(R.id.progress_bar);
        shadowLayout = findViewById(R.id.shadow_layout);
        countText = findViewById(R.id.tv_count);
    }

    /**
     * Refreshes the card's order state through TransitManager after payment. The returned CardInfo
     * is not used; any success moves on to startIssue, and any failure ends in ISSUE_FAIL. It
     * returns quietly when no card is loaded.
     */
    public final void queryOrderInfo() {
        if (cardInfo == null) {
            return;
        }
        TransitManager.getInstance().updateCardOrder(cardInfo, new AsyncCallback<CardInfo, Error>() {
            @Override
            public void onSuccess(CardInfo result) {
                Logger.logInfo(logTag, "TransitIssuingActivity.queryOrderInfo onSuccess:" + GSON.toJson(orderInfo));
                startIssue();
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "TransitIssuingActivity.queryOrderInfo onFailure:" + error);
                refreshUi(Status.ISSUE_FAIL);
            }
        });
    }

    /**
     * Single place where the stage changes. It stores status, toggles the shadow layout and hint
     * visibility, then runs the branch for that stage. Callers must be on the UI thread, since it
     * changes views.
     */
    public final void refreshUi(Status status) {
        Logger.logInfo(logTag, "TransitIssuingActivity.refreshUi status:" + status);
        this.status = status;
        ViewUtils.setVisibleIf(status == Status.ISSUE_FAIL);
        ViewUtils.setVisibleIf(status == Status.ISSUE, shadowLayout);
        ViewUtils.setVisibleIf(status != Status.ISSUE_SUCCESS, hintText);
        switch (status) {
            // Example: 1000 * 60 * 4 = 240000 ms total with 1000 ms ticks, and the timeout message
            // is set for the same 240000 ms. The label shows 4 * 60 * 1000 / 60000 = 4 minutes.
            case ISSUE:
                // Any earlier timer is cancelled first so two timers never drive the progress bar
                // at once.
                if (countTimer != null) {
                    countTimer.cancel();
                    countTimer = null;
                }
                countTimer = new CountTimer(1000 * 60 * 4, 1000);
                countTimer.start();
                timeoutHandler.sendMessageDelayed(Message.obtain(timeoutHandler,2), 1000 * 60 * 4);
                statusText.setText(getString(R.string.transit_issuing));
                hintText.setText(getString(R.string.transit_issuing_hint));
                countText.setText(String.format(LocaleUtil.getDefault(), getString(R.string.remaining_minutes_format), (int) (4 * 60 * 1000 / 60000)));
                break;
            case READY:
                statusText.setText(getString(R.string.transit_paying));
                hintText.setText(getString(R.string.transit_paying_hint));
                break;
            // Stops the timer and timeout, then returns RESULT_OK with the extra issued = true to
            // the caller before closing.
            case ISSUE_SUCCESS:
                if (countTimer != null) {
                    countTimer.cancel();
                    countTimer = null;
                }
                timeoutHandler.removeMessages(2);
                Intent intent = new Intent(context, TransitActivity.class);
                intent.putExtra("issued",true);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            // Stops the timer and timeout, shows the failure text and icon, then opens a dialog
            // whose cancel and confirm buttons both close the screen.
            case ISSUE_FAIL:
                if (countTimer != null) {
                    countTimer.cancel();
                    countTimer = null;
                }
                timeoutHandler.removeMessages(2);
                statusText.setText(getString(R.string.transit_issue_fail));
                statusImage.setImageDrawable(ResourceLoader.getDrawable(context, R.drawable.ic_transit_issue_fail));
                new ConfirmDialog.Builder()
                        .setContent(getString(R.string.transit_issue_fail))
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
                        .build()
                        .show(getSupportFragmentManager(), null);
                break;
            default:
        }
    }

    /**
     * Missing data or extras fail at once without calling TransitManager. Otherwise TransitManager
     * reads the extras, and on success the flow goes on to queryOrderInfo.
     */
    public final void parsePayResult(Intent data) {
        if (data == null || data.getExtras() == null) {
            Logger.logError(logTag, "TransitIssuingActivity.parsePayResult fail");
            refreshUi(Status.ISSUE_FAIL);
            return;
        }
        TransitManager.getInstance().parsePayResult(cardInfo, data.getExtras(), new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void result) {
                Logger.logInfo(logTag, "TransitIssuingActivity.parsePayResult onSuccess");
                queryOrderInfo();
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "TransitIssuingActivity.parsePayResult onFailure:" + error);
                refreshUi(Status.ISSUE_FAIL);
            }
        });
    }

    /**
     * After a recharge succeeds, looks up the transit city list for this device, card and located
     * city. It needs a known location and a connected device, and returns quietly otherwise.
     */
    public final void queryTransitCity() {
        if (TextUtils.isEmpty(location) || !isDeviceConnected()) {
            return;
        }
        DeviceModuleApi.getTransitCityList(getCurrentDevice().getDid(), cardInfo.mAid, location, new AsyncCallback<RestResult<TransitCityList>, Error>() {
            @Override
            public void onSuccess(RestResult<TransitCityList> result) {
                // A null result, an empty list or a network failure all end with no band update
                // and no change to the screen.
                if (result.getResult() == null) {
                    return;
                }
                List<TransitCityList.CityInfo> cityInfoList = result.getResult().getCityList();
                if (cityInfoList.isEmpty()) {
                    return;
                }
                // Only the first city in the list is used; any others are ignored.
                TransitCityList.CityInfo cityInfo = cityInfoList.get(0);
                TransitCard card = new TransitCard<>();
                card.setAid(TransitIssuingActivity.this.cardInfo.mAid);
                card.setUseCityId(cityInfo.getCityId());
                card.setUseCityName(cityInfo.getCityName());
                card.setNfcSetting(cityInfo.getNfcSetting());
                // Sends the card's aid and the chosen city and NFC setting to the band, passing no
                // callback, so the outcome is not observed.
                getBleService().startTransitSetUseCity(card, null);
            }

            @Override
            public void onFailure(Error error) {

            }
        });

    }

    /**
     * Issuing order: open the secure element, start card creation on the band, issue through
     * TransitManager, send a creation ack, close the secure element, then recharge. Each step
     * starts only inside the previous step's success callback.
     */
    public final void startIssue() {
        Logger.logInfo(logTag, "TransitIssuingActivity.startIssue");
        // Stops a second call from restarting the timer and the BLE sequence while one is already
        // running.
        if (status == Status.ISSUE) {
            return;
        }
        // The ISSUE stage and its timeout are set before the connection check. With no device
        // connected, the method returns and the 4-minute timeout later moves the screen to
        // ISSUE_FAIL.
        refreshUi(Status.ISSUE);

        if (!isDeviceConnected()) {
           return;
        }
        BleService ble = getBleService();
        ble.startSeOpen(new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void result) {
                ble.startTransitCreateStart(cardInfo.mAid, cardInfo.mCardName, cityId, new AsyncCallback<Void, Error>() {
                    @Override
                    public void onSuccess(Void result) {
                        Logger.logInfo(logTag, "TransitIssuingActivity.startIssue startTransitCreateStart onSuccess");
                        // Runs only after the band has accepted the create-start for this aid,
                        // name and city.
                        TransitManager.getInstance().issue(cardInfo, cityId, new AsyncCallback<Void, Error>() {
                            @Override
                            public void onSuccess(Void result) {
                                Logger.logInfo(logTag, "TransitIssuingActivity.startIssue TransitManager.issue onSuccess");
                                // Stores the city id in TransitManager only after the issue
                                // succeeds.
                                TransitManager.getInstance().setCityId(cityId);
                                // Ack code 0 reports success to the band. Whether the ack itself
                                // succeeds or fails, the secure element is closed and the flow
                                // goes on to recharge.
                                ble.startTransitCreateAck(0, new AsyncCallback<Void, Error>() {
                                    @Override
                                    public void onSuccess(Void result) {
                                        ble.startSeClose(null);
                                        // Posts to the global UI handler so startRecharge and its
                                        // later UI updates start from the UI thread.
                                        GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                startRecharge();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(Error error) {
                                        ble.startSeClose(null);
                                        GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                startRecharge();
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Error error) {
                                Logger.logError(logTag, "TransitIssuingActivity.startIssue TransitManager.issue onFailure:" + error);
                                // Ack code -1 reports the issue failure to the band. Either ack
                                // outcome closes the secure element and shows ISSUE_FAIL on the UI
                                // handler.
                                ble.startTransitCreateAck(-1, new AsyncCallback<Void, Error>() {
                                    @Override
                                    public void onSuccess(Void result) {
                                        ble.startSeClose(null);
                                        GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshUi(Status.ISSUE_FAIL);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(Error error) {
                                        ble.startSeClose(null);
                                        GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshUi(Status.ISSUE_FAIL);
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onFailure(Error error) {
                        Logger.logError(logTag, "TransitIssuingActivity.startIssue startTransitCreateStart onFailure:" + error);
                        ble.startSeClose(null);
                        // Low battery shows only a toast and leaves status at ISSUE. The pending
                        // timeout then moves the screen to ISSUE_FAIL after the 4 minutes run out.
                        if (error instanceof DeviceLowPowerError) {
                            ToastDialog.showMessage(getSupportFragmentManager(), TransitIssuingActivity.this.getString(R.string.device_low_power));
                        } else {
                            refreshUi(Status.ISSUE_FAIL);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Error error) {
                // Records a statistics event with the device id, the aid and the open error. A
                // JSONException skips the remaining fields, and the event is still sent with
                // whatever was put.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("did", getCurrentDevice().getDid());
                    jsonObject.put("aid", cardInfo.mAid);
                    jsonObject.put("error", "bleService.startSeOpen fail:" + error);
                } catch (JSONException e) {
                    //ignore
                }
                StatManager.getInstance().recordEventWithJson("transit_recharge_failure", jsonObject);
                refreshUi(Status.ISSUE_FAIL);
            }

        });
    }

    /**
     * Recharges the issued card with the stored order. It runs only while the device is connected;
     * otherwise the screen goes straight to ISSUE_FAIL.
     */
    public final void startRecharge() {
        if (isDeviceConnected()) {
            TransitManager.getInstance().startRecharge(getCurrentDevice(), cardInfo, orderInfo, new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void result) {
                    Logger.logInfo(logTag, "TransitIssuingActivity.startRecharge onSuccess");
                    // The city lookup starts before the success branch finishes the activity, and
                    // its outcome does not change the result sent back.
                    queryTransitCity();
                    refreshUi(Status.ISSUE_SUCCESS);
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "TransitIssuingActivity.startRecharge onFailure:" + error);
                    // As in startIssue, low battery only shows a toast, and the ISSUE timeout
                    // later decides failure.
                    if (error instanceof DeviceLowPowerError) {
                        ToastDialog.showMessage(getSupportFragmentManager(), TransitIssuingActivity.this.getString(R.string.device_low_power));
                    } else {
                        refreshUi(Status.ISSUE_FAIL);
                    }
                }
            });
        }else {
            refreshUi(Status.ISSUE_FAIL);
        }
    }

    /**
     * Starts payment unless already in READY. The city id goes into the bundle as an int; for
     * example "110" becomes 110. Text that is not a number makes Integer.parseInt throw
     * NumberFormatException.
     */
    public final void startPay() {
        if (status == Status.READY) {
            return;
        }
        refreshUi(Status.READY);
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(cityId)) {
            bundle.putInt("cityId", Integer.parseInt(cityId));
        }
        TransitManager.getInstance().startPayOrder(this, feeInfo, cardInfo, bundle, new AsyncCallback<OrderInfo, Error>() {
            @Override
            public void onSuccess(OrderInfo result) {
                Logger.logInfo(logTag, "TransitIssuingActivity.startPayOrder onSuccess:" + GSON.toJson(result));
                orderInfo = result;
                // feeInfo is non-null here because startPay runs only on the path where initData
                // required it. A zero fee goes straight to queryOrderInfo. Otherwise the next step
                // arrives only through onActivityResult with request code 810.
                if (feeInfo.mPayFee == 0) {
                    queryOrderInfo();
                }
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "TransitIssuingActivity.startPayOrder onFailure:" + error);
                refreshUi(Status.ISSUE_FAIL);
            }
        });
    }

    /**
     * Stages run READY, then ISSUE, then either ISSUE_SUCCESS or ISSUE_FAIL. An unfinished card
     * starts at ISSUE.
     */
    public enum Status {
        READY,//支付中
        ISSUE,//处理中
        ISSUE_SUCCESS,//成功
        ISSUE_FAIL,//失败
    }

    /**
     * Fills the progress bar as the ISSUE countdown runs. The actual failure on timeout comes from
     * timeoutHandler, not from this timer.
     */
    public class CountTimer extends CountDownTimer {

        public long totalMillis;

        public CountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            totalMillis = millisInFuture;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Elapsed share as a percentage, worked out in long. Example: with 240000 total and
            // 180000 left, (60000 * 100) / 240000 = 25.
            progressBar.setProgress((int) ((totalMillis - millisUntilFinished) * 100 / totalMillis));
        }

        @Override
        public void onFinish() {
            // Sets the bar to full at the end, because the last tick can land before zero
            // remaining.
            progressBar.setProgress(100);
        }
    }
}
