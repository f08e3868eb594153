/*
 * Shows the paired device's cards and lets the user switch all-time card swiping on or off. On
 * start, loadCardList fills cardInfoList from TransitManager's issued-card list and then appends
 * GateManager's cards from the device. If both lists are empty, it opens the empty screen and
 * closes this one. Otherwise loadCardSwipingSetting reads the switch state over BLE and only then
 * closes the loading dialog. A failure at any step swaps the loading dialog for a retry dialog
 * that reruns the whole load, and the mask layer is shown whenever the switch is off.
 */
package com.ralvalia.groot.device.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.miui.tsmclient.entity.PayableCardInfo;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureItemSwitch;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.FeatureMaskLayerView;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.device.band.manager.GateManager;
import com.ralvalia.groot.device.band.manager.TransitManager;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.model.entity.SpecifiedCardInfo;
import com.ralvalia.groot.device.widgets.NfcLoadingDialog;
import com.ralvalia.groot.device.widgets.NfcRetryLoadingDialog;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.GateCard;
import com.ralvalia.groot.global.stat.StatManager;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡包界面.
 */
public class CardPackageActivity extends BaseDeviceActivity implements View.OnClickListener {
    public FeatureItemSwitch cardSwipingSwitch;
    public FeatureItemView cardPackageItem;
    public FeatureMaskLayerView maskLayerView;

    /**
     * Kept so that dismissLoadingDialog can close it and drop the reference once loading ends.
     */
    public NfcLoadingDialog cardLoadingDialog;
    public NfcRetryLoadingDialog retryLoadingDialog;
    /**
     * Merged card list: transit entries come first, then gate cards, each wrapped with its aid.
     */
    public List<SpecifiedCardInfo> cardInfoList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while cards load; dismissLoadingDialog clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setLayoutWithStatusBar(R.layout.activity_card_package, false, true);
    }

    @Override
    public void initData() {
        // Must exist before loadCardList, because its callbacks clear and append to this list.
        cardInfoList = new ArrayList<>();
        // If the device is not connected, loadCardList does nothing: no dialog and no retry prompt
        // appear.
        loadCardList();
    }

    @Override
    public void initView() {
        FeatureTitleBar titleBar = findViewById(R.id.title_bar);
        // 标题
        titleBar.setTitleText(getString(R.string.card_package_title))
                .setStyle(1);

        cardSwipingSwitch = findViewById(R.id.card_swiping_switch);
        cardPackageItem = findViewById(R.id.default_card_item);
        maskLayerView = findViewById(R.id.mask_layer);
        findViewById(R.id.root_view).setBackgroundColor(Color.TRANSPARENT);


        // 卡包交易全时段授权
        cardSwipingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The mask covers the card item whenever all-time swiping is off.
            ViewUtils.setVisibleIf(!isChecked, maskLayerView);
            setCardSwipingSetting(isChecked);
        });

        // 设置默认卡
        cardPackageItem.setOnClickListener(this);

    }

    /**
     * Acts only while the dialog is visible. A dialog that was built but is not showing keeps its
     * reference, and the screen-on flag stays set.
     */
    public void dismissLoadingDialog() {
        if (cardLoadingDialog != null && cardLoadingDialog.isVisible()) {
            cardLoadingDialog.dismiss();
            cardLoadingDialog = null;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * 获取卡片, 从TSM和底座两处分别获取.
     */
    public final void loadCardList() {
        if (isDeviceConnected()) {
            showCardLoadingDialog();
            TransitManager.getInstance().getIssuedCardInfoList(new AsyncCallback<List<PayableCardInfo>, Error>() {
                @Override
                public void onSuccess(List<PayableCardInfo> payableCardInfoList) {
                    // Cleared first so a retry rebuilds the list instead of adding duplicates.
                    cardInfoList.clear();
                    for (PayableCardInfo cardInfo : payableCardInfoList) {
                        SpecifiedCardInfo specifiedCardInfo = new SpecifiedCardInfo();
                        specifiedCardInfo.setAid(cardInfo.mAid);
                        specifiedCardInfo.setPayableCardInfo(cardInfo);
                        cardInfoList.add(specifiedCardInfo);
                    }
                    // The device is queried only after the transit list succeeds. For example, 2
                    // transit cards and 1 gate card give a list of 3, with the transit cards at
                    // indices 0 and 1.
                    GateManager.getInstance().fetchCardListFromDevice(getCurrentDevice(), new AsyncCallback<List<GateCard>, Error>() {
                        @Override
                        public void onSuccess(List<GateCard> gateCards) {
                            for (GateCard card : gateCards) {
                                SpecifiedCardInfo specifiedCardInfo = new SpecifiedCardInfo();
                                specifiedCardInfo.setAid(card.getAid());
                                specifiedCardInfo.setGateCard(card);
                                cardInfoList.add(specifiedCardInfo);
                            }
                            Logger.logInfo(logTag, "CardPackageActivity cardInfoList:" + cardInfoList.size());
                            // The list is empty only when both sources returned nothing; any
                            // single card keeps this screen open.
                            if (cardInfoList.isEmpty()) {
                                dismissLoadingDialog();
                                startActivity(new Intent(context, CardPackageEmptyActivity.class));
                                finish();
                            } else {
                                // The loading dialog stays up until the swipe setting has also
                                // been read.
                                loadCardSwipingSetting();
                            }
                        }

                        @Override
                        public void onFailure(Error e) {
                            // The transit entries already added stay in the list, and a retry
                            // clears them at the start.
                            showRetryDialog();
                        }
                    });
                }

                @Override
                public void onFailure(Error e) {
                    showRetryDialog();
                }
            });
        }
    }

    /**
     * 从底座查询全时段刷卡授权设置
     */
    public final void loadCardSwipingSetting() {
        // Unlike loadCardList, a lost connection here shows the retry dialog instead of silently
        // doing nothing.
        if (isDeviceConnected()) {
            getBleService().getCardSwipingSetting(new AsyncCallback<Boolean, Error>() {
                @Override
                public void onSuccess(Boolean isAllTime) {
                    cardSwipingSwitch.setChecked(isAllTime);
                    // Mask visibility follows the switch's state after it is set, not the raw
                    // callback value.
                    ViewUtils.setVisibleIf(!cardSwipingSwitch.isChecked(), maskLayerView);

                    JSONObject json = new JSONObject();
                    // A JSONException is swallowed, so the event is still recorded with whatever
                    // keys were added.
                    try {
                        json.put("did", getCurrentDevice().getDid());
                        json.put("all_time", isAllTime);
                    } catch (JSONException ignore) {
                    }
                    StatManager.getInstance().recordEventWithJson("device_getting_card_package_all_time", json);
                    // This is the final step of a successful load, where the card loading dialog
                    // closes.
                    dismissLoadingDialog();
                }

                @Override
                public void onFailure(Error e) {
                    showRetryDialog();
                }
            });
        } else {
            showRetryDialog();
        }
    }


    /**
     * 向底座设置全时段刷卡授权
     */
    public final void setCardSwipingSetting(boolean isAllTime) {
        if (isDeviceConnected()) {
            showLoadingDialog();
            getBleService().setCardSwipingSetting(isAllTime, new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void result) {
                    // The switch already holds the new value because the user toggled it, so only
                    // the mask is synced.
                    ViewUtils.setVisibleIf(!cardSwipingSwitch.isChecked(), maskLayerView);

                    JSONObject json = new JSONObject();
                    try {
                        json.put("did", getCurrentDevice().getDid());
                        json.put("all_time", isAllTime);
                    } catch (JSONException ignore) {
                    }
                    StatManager.getInstance().recordEventWithJson("device_setting_card_package_all_time", json);
                    CardPackageActivity.this.dismissLoadingDialogOnUi();
                }

                @Override
                public void onFailure(Error e) {
                    CardPackageActivity.this.dismissLoadingDialogOnUi();
                    // Puts the switch back to its value before the toggle, since the device
                    // rejected the change.
                    cardSwipingSwitch.setCheckedState(!isAllTime, true, false);
                    ViewUtils.setVisibleIf(!cardSwipingSwitch.isChecked(), maskLayerView);
                    ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.set_failed));
                }
            });
        } else {
            // Without a connection the toggle is undone at once, and the device is never
            // contacted.
            cardSwipingSwitch.setChecked(!isAllTime);
            ViewUtils.setVisibleIf(!cardSwipingSwitch.isChecked(), maskLayerView);
            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.set_failed));
        }

    }

    public void showCardLoadingDialog() {
        dismissLoadingDialogOnUi();
        // Replaces the reference that dismissLoadingDialog later checks and clears.
        cardLoadingDialog = new NfcLoadingDialog.Builder()
                .setContent(getString(R.string.card_loading))
                .build();
        cardLoadingDialog.show(getSupportFragmentManager(), null);
    }

    // 加载失败时显示重试对话框, 重试时重新获取卡片
    public final void showRetryDialog() {
        dismissLoadingDialogOnUi();
        // An old retry dialog is closed only if it is showing; either way the field is overwritten
        // below.
        if (retryLoadingDialog != null && retryLoadingDialog.isVisible()) {
            retryLoadingDialog.dismiss();
            retryLoadingDialog = null;
        }
        retryLoadingDialog = new NfcRetryLoadingDialog.Builder()
                .setContent(getString(R.string.card_load_failed))
                .build();
        // Retry restarts the full load from the TSM list, which refills cardInfoList from empty.
        retryLoadingDialog.setRetryListener(v -> loadCardList()).show(getSupportFragmentManager(), null);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly and leaves any open dialogs to the activity teardown.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The default-card row is the only view registered with this listener.
            case R.id.default_card_item:
                Intent intent = new Intent(context, CardPackageDefaultActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Connection changes are ignored here, so the loaded list and switch are not refreshed when
     * the device state changes.
     */
    @Override
    public void onDeviceStateChange(Device.State state) {

    }
}
