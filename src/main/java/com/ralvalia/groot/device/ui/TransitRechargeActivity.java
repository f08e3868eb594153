/*
 * Shows the recharge details for one transit card passed in the intent, lets the user pick a
 * top-up amount, and hands the card and chosen fee to TransitRechargingActivity. initView binds
 * the widgets and initData then fills them, so initData depends on the views already being bound.
 * The agreement title and link come from a VersionControlInfo. It is reused from
 * VersionControlHelper when it matches the card type, and otherwise fetched asynchronously and
 * delivered through versionCallback. A successful result from the recharging screen is passed back
 * to this screen's caller, and this screen then closes.
 */
package com.ralvalia.groot.device.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.miui.tsmclient.entity.FeeInfo;
import com.miui.tsmclient.entity.PayableCardInfo;
import com.miui.tsmclient.entity.VersionControlInfo;
import com.miui.tsmclient.net.TSMAuthContants;
import com.miui.tsmclient.util.VersionControlHelper;
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.dialog.OptionItemDialog;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.webview.WebViewActivity;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyCheckBox;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.utils.TransitUtil;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.TransitCard;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 交通卡充值详情页
 */
public class TransitRechargeActivity extends BaseDeviceActivity implements View.OnClickListener {

    public RyImageView cardImage;
    public FeatureItemView rechargeFeeView;
    public FeatureItemView serviceFeeView;
    public FeatureItemView payFeeView;
    public RyCheckBox agreementCheckBox;
    public RyTextView protocolText;
    public RyTextView payButton;

    /**
     * Card parcelled in by the caller under "key_parcelable"; it is forwarded unchanged to the
     * recharging screen.
     */
    public TransitCard<PayableCardInfo> transitCard;

    /**
     * Active fee options of the card; positions in the fee option dialog map directly onto indexes
     * of this list.
     */
    public List<FeeInfo> feeInfoList;
    public PayableCardInfo payableCardInfo;
    /**
     * Fee currently shown and passed to the recharging screen; it defaults to the first active fee
     * and stays null when the list is empty.
     */
    public FeeInfo selectedFee;
    /**
     * Receives the agreement lookup result; a failure shows a dialog that offers a retry or closes
     * the screen.
     */
    public VersionControlHelper.ActionCallBackListener versionCallback = new VersionControlHelper.ActionCallBackListener() {
        @Override
        public void onFailure(Integer integer) {
            Logger.logError(logTag,"queryAllServiceProtocol onFailure, errorCode:"+integer);
            showQueryAllProtocolFailDialog();
        }

        @Override
        public void onSuccess(VersionControlInfo info) {
            Logger.logInfo(logTag,"queryAllServiceProtocol onSuccess");
            // Keeping the result lets getProtocolUrl and later title updates use it.
            versionControlInfo = info;
            updateProtocolTitle();
            // When the agreement needs confirming, its id is stored under the card type; without
            // card info there is no key, so nothing is stored.
            if(versionControlInfo.mNeedConfirm){
                if(payableCardInfo == null){
                    return;
                }

                VersionControlHelper.putVersionControlId(context, payableCardInfo.mCardType, versionControlInfo.mVersionControlId);
            }
        }
    };
    /**
     * Agreement data for the card type: its title replaces the default agreement label and its
     * content may hold the agreement URL.
     */
    public VersionControlInfo versionControlInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_recharge);
    }

    @Override
    public void initData() {
        // Without the extra nothing is loaded and the fields keep their layout defaults.
        if(getIntent().hasExtra("key_parcelable")){
            transitCard = getIntent().getParcelableExtra("key_parcelable");
            if (transitCard == null) return;
            Logger.logInfo(logTag, "TransitRechargeActivity.initData  currentTransitCard: " + GSON.toJson(transitCard));
            // The card image is chosen from the card's aid together with its city id.
            int res = TransitUtil.getCardImage(transitCard.getAid(),transitCard.getUseCityId());
            cardImage.setImageResource(res);
            payableCardInfo = transitCard.getPayableCardInfo();
            // A card without payable info or without a fee list cannot be recharged, so the screen
            // closes.
            if(payableCardInfo == null){
                finish();
                return;
            }
            feeInfoList = payableCardInfo.getActiveFeeInfoList();
            if (feeInfoList == null) {
                finish();
                return;
            }

            // An empty list leaves selectedFee null and the fee rows unfilled.
            if (!feeInfoList.isEmpty()) {
                selectedFee = feeInfoList.get(0);
                refreshFeeDisplay();
            }

            // Default agreement label built from the card name; updateProtocolTitle may replace it
            // later.
            protocolText.setText(String.format(getString(R.string.transit_recharge_protocol), TransitUtil.getCardName(payableCardInfo.mAid)));
            versionControlInfo = VersionControlHelper.getInstance().getVersionControlInfo();
            // Cached info is reused only when its service name equals this card type; for example,
            // info cached for type A while this card is type B triggers a fresh query.
            if(versionControlInfo == null || !TextUtils.equals(payableCardInfo.mCardType,versionControlInfo.mServiceName)){
                // An exception thrown while starting the query is only logged; no failure dialog
                // is shown for it.
                try{
                    VersionControlHelper.getInstance().queryAllServiceProtocol(context,payableCardInfo.mCardType, TSMAuthContants.ActionType.ISSUE,versionCallback);
                }catch (Exception e){
                    Logger.logError(logTag,"TransitRechargeActivity VersionControlHelper.getInstance().queryAllServiceProtocol ex:"+e);
                }
            }
            else{
                updateProtocolTitle();
            }

        }
    }

    @Override
    public void initView() {
        FeatureTitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setTitleText(getString(R.string.transit_recharge_title))
                .setOnBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });

        cardImage = findViewById(R.id.cardImage);
        rechargeFeeView = findViewById(R.id.rechargeFeeView);
        serviceFeeView = findViewById(R.id.serviceFeeView);
        payFeeView = findViewById(R.id.payFeeView);
        agreementCheckBox = findViewById(R.id.agreementCheckBox);
        protocolText = findViewById(R.id.protocolText);
        payButton = findViewById(R.id.payButton);

        // Only these three views react to clicks; onClick dispatches on the view id.
        rechargeFeeView.setOnClickListener(this);
        protocolText.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    @Override
    public void onDeviceStateChange(Device.State state) {

    }

    /**
     * Uses the agreement content as the URL only when it is non-empty and begins with "http".
     * Otherwise it builds a fixed address from the lowercased card type, which needs
     * payableCardInfo set by initData.
     */
    public final String getProtocolUrl() {
        if(versionControlInfo != null && !TextUtils.isEmpty(versionControlInfo.mContent)
                && versionControlInfo.mContent.startsWith("http")){
            return versionControlInfo.mContent;
        }
        return "http://cdn.fds.api.xiaomi.com/norlatix.nextpay/app/protocols_" + payableCardInfo.mCardType.toLowerCase() + ".htm";
    }

    public final void startRecharging() {
        // Payment is blocked until the agreement box is ticked; the toast names the agreement
        // label currently shown.
        if (!agreementCheckBox.isChecked()) {
            ToastDialog.showMessage(getSupportFragmentManager(), String.format(LocaleUtil.getDefault(),getString(R.string.transit_recharge_agree_protocol), protocolText.getText()));
            return;
        }

        Intent intent = new Intent(context, TransitRechargingActivity.class);
        intent.putExtra("key_parcelable", transitCard);
        intent.putExtra("feeInfo", selectedFee);
        // Request code 100 is the one matched in onActivityResult.
        startActivityForResult(intent, 100);
    }


    public void updateProtocolTitle(){
        if(versionControlInfo == null){
            return;
        }
        // An empty title keeps whatever label is already shown.
        String s = versionControlInfo.mTitle;
        if(!TextUtils.isEmpty(s)){
            protocolText.setText(String.format(LocaleUtil.getDefault(), "%s",s));
        }
    }

    /**
     * Amounts are held in hundredths and divided by 100 for display, and the service fee is the
     * pay fee minus the recharge fee. For example, recharge 5000 and pay 5050 show ¥ 50.00, ￥50.50
     * and ￥0.50.
     */
    public final void refreshFeeDisplay() {
        if (selectedFee != null) {
            rechargeFeeView.setValueText(String.format(LocaleUtil.getDefault(), "¥ %.2f", selectedFee.mRechargeFee / 100f));
            payFeeView.setValueText(String.format(LocaleUtil.getDefault(), "￥%.2f", selectedFee.mPayFee / 100f));
            serviceFeeView.setValueText(String.format(LocaleUtil.getDefault(), "￥%.2f", (selectedFee.mPayFee - selectedFee.mRechargeFee) / 100f));
        }
    }

    /**
     * Lists every active fee by its recharge amount, in list order, so a tapped position indexes
     * feeInfoList directly.
     */
    public final void showFeeOptions() {
        List<String> options = new ArrayList<>();
        for (FeeInfo feeInfo : feeInfoList) {
            options.add(String.format(LocaleUtil.getDefault(), "￥%.2f", feeInfo.mRechargeFee / 100f));
        }

        OptionItemDialog optionItemDialog = new OptionItemDialog();
        optionItemDialog.setOptions(options, new OptionItemDialog.OnClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions outside the list are ignored, and the current fee stays selected.
                if (position < feeInfoList.size()) {
                    selectedFee = feeInfoList.get(position);
                    refreshFeeDisplay();
                }
            }
        });

        optionItemDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Cancel closes the screen. Retry repeats the same agreement query with versionCallback, which
     * reopens this dialog if the query fails again.
     */
    public final void showQueryAllProtocolFailDialog() {
        ConfirmDialog dialog = new ConfirmDialog.Builder()
                .setContent(getString(R.string.transit_query_protocol_fail))
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .setConfirm(getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            VersionControlHelper.getInstance().queryAllServiceProtocol(context, payableCardInfo.mCardType, TSMAuthContants.ActionType.ISSUE, versionCallback);
                        } catch (Exception e) {
                            Logger.logError(logTag, "TransitRechargeActivity.showQueryAllProtocolFailDialog VersionControlHelper.getInstance().queryAllServiceProtocol ex:" + e);
                        }
                    }
                })
                .build();
        dialog.show(getSupportFragmentManager(), null);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the recharging screen is passed on; any other result keeps
        // this screen open.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            setResult(Activity.RESULT_OK);
            onBackPressed();
        }
    }

    /**
     * Back only finishes the screen and sets no result itself.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rechargeFeeView) {
            showFeeOptions();
        } else if (view.getId() == R.id.protocolText) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", getProtocolUrl());
            startActivity(intent);
        } else if (view.getId() == R.id.payButton) {
            startRecharging();
        }
    }

}
