/*
 * Shows the issuing page for a transit card passed in through the intent: the card image and name,
 * the issue fee, a selectable recharge amount with its payment and resulting balance, and a
 * protocol link the user must agree to. initView binds the views, and initData fills them from the
 * parcelable card. initData also picks the first active fee option and loads protocol version
 * info, either from the helper's cached copy or through an asynchronous query answered by
 * versionControlListener. Tapping the issue text runs issueCard, which checks agreement and card
 * status, may look up cities and ask for confirmation, and then hands the card, chosen fee and
 * city to TransitIssuingActivity. A successful result from that screen under request code 100
 * closes this page with RESULT_OK.
 */
package com.ralvalia.groot.device.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.miui.tsmclient.Facade;
import com.miui.tsmclient.entity.CardInfo;
import com.miui.tsmclient.entity.FeeInfo;
import com.miui.tsmclient.entity.PayableCardInfo;
import com.miui.tsmclient.entity.VersionControlInfo;
import com.miui.tsmclient.net.TSMAuthContants;
import com.miui.tsmclient.util.LogUtils;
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
import com.ralvalia.groot.device.band.manager.TransitManager;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.utils.TransitUtil;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 发卡页面
 */
public class TransitIssueActivity extends BaseDeviceActivity implements View.OnClickListener {

    public FeatureTitleBar titleBar;
    public RyImageView cardIcon;
    public FeatureItemView issueFeeItem, rechargeFeeItem, balanceItem, payFeeItem;
    public RyCheckBox agreeCheckBox;
    /**
     * titleText is bound to tv_protocol and protocolText to tv_issue; onClick dispatches on these
     * view ids, so tv_protocol opens the protocol page and tv_issue starts issuing.
     */
    public RyTextView titleText, protocolText;
    /**
     * Set only in initData from the "key_parcelable" extra; most methods below dereference it
     * without a null check, so they rely on initData having stored a card.
     */
    public PayableCardInfo cardInfo;
    /**
     * The fee option dialog maps a tapped index straight back into this list, so the labels it
     * shows must be built in the same order.
     */
    public List<FeeInfo> feeInfoList;
    /**
     * Starts as the first fee option and changes only through the fee dialog; it stays null when
     * the list is empty, and startIssuing then leaves out the "feeInfo" extra.
     */
    public FeeInfo selectedFeeInfo;
    /**
     * Filled either from the helper's cache, when its service name matches the card type, or by
     * the query callback; the protocol title and protocol URL are both derived from it.
     */
    public VersionControlInfo versionControlInfo;


    /**
     * Only inflates the layout; binding views and loading data happen in initView and initData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_issue);
    }

    /**
     * initData writes into the fields bound here, so this binding has to happen before initData
     * runs.
     */
    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        // The title bar's back arrow goes through onBackPressed, which just finishes the page.
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        cardIcon = findViewById(R.id.iv_card);
        issueFeeItem = findViewById(R.id.item_issue_fee);
        rechargeFeeItem = findViewById(R.id.item_recharge_fee);
        balanceItem = findViewById(R.id.item_balance);
        payFeeItem = findViewById(R.id.item_pay_fee);

        agreeCheckBox = findViewById(R.id.cb_agree);
        titleText = findViewById(R.id.tv_protocol);
        protocolText = findViewById(R.id.tv_issue);

        // issueFeeItem gets this listener, but onClick has no branch for its id, so tapping it
        // does nothing.
        issueFeeItem.setOnClickListener(this);
        rechargeFeeItem.setOnClickListener(this);
        titleText.setOnClickListener(this);
        protocolText.setOnClickListener(this);

    }

    @Override
    public void initData() {
        // Without the extra, or with a null card, nothing is populated and the views keep their
        // layout defaults.
        if (getIntent().hasExtra("key_parcelable")) {
            cardInfo = getIntent().getParcelableExtra("key_parcelable");
            if (cardInfo != null) {
                Logger.logInfo(logTag, "TransitRechargeActivity.initData  payableCardInfo: " + GSON.toJson(cardInfo));
                // An issue left unfinished earlier is resumed directly with isUnFinished true and
                // the card's city id, and this page finishes so it is never shown.
                if (TransitUtil.isUnfinishedIssue(cardInfo)) {
                    startIssuing(true, TransitUtil.getCityId(cardInfo));
                    finish();
                    return;
                } else {
                    titleBar.setTitle(TransitUtil.getCardName(cardInfo.mAid));
                    cardIcon.setImageResource(TransitUtil.getCardImage(cardInfo.mAid, null));
                    // Fees are held in cents: an mIssueFee of 2000 is shown as "￥20.00", formatted
                    // with the default locale.
                    issueFeeItem.setValue(String.format(LocaleUtil.getDefault(), "￥%.2f", (float) cardInfo.mIssueFee / 100));
                    feeInfoList = cardInfo.getActiveFeeInfoList();
                    // A null fee list closes the page, while an empty list leaves the fee rows
                    // unfilled and selectedFeeInfo null.
                    if (feeInfoList == null) {
                        finish();
                        return;
                    }
                    //默认选中第一个
                    if (!feeInfoList.isEmpty()) {
                        selectedFeeInfo = feeInfoList.get(0);
                        updateFeeViews();
                    }
                }
                // Default protocol title built from the card name; updateProtocolTitle may replace
                // it once version info is available.
                titleText.setText(String.format(getString(R.string.transit_protocol_title), TransitUtil.getCardName(cardInfo.mAid)));
                versionControlInfo = VersionControlHelper.getInstance().getVersionControlInfo();
                // The cached info is reused only when its service name equals the card type.
                // Otherwise a query is started and its result arrives through
                // versionControlListener. If the call throws, the error is only logged, so the
                // default title and the fallback protocol URL remain.
                if (versionControlInfo != null && TextUtils.equals(cardInfo.mCardType, versionControlInfo.mServiceName)) {
                    updateProtocolTitle();
                } else {
                    try {
                        VersionControlHelper.getInstance()
                                .queryAllServiceProtocol(context, cardInfo.mCardType, TSMAuthContants.ActionType.ISSUE, versionControlListener);
                    } catch (Exception ex) {
                        Logger.logError(logTag, "TransitIssueActivity VersionControlHelper.getInstance().queryAllServiceProtocol ex:" + ex);
                    }
                }

            }
        }

    }

    /**
     * This page takes no action on device state changes.
     */
    @Override
    public void onDeviceStateChange(Device.State newState) {

    }

    // 根据可开通城市与定位城市选择提示内容
    public final void showCityTipDialog(final String availableCityId, final String locationCityId) {
        // Builds the confirmation text from the city where the card can be opened and the user's
        // located city. For each known id, a matching location uses the location tip with both the
        // city and card strings. Otherwise the plain city tip is used with just the card string.
        // All id comparisons ignore case.
        final String cityTipFormat = getString(R.string.transit_issue_city_tip);
        final String locationTipFormat = getString(R.string.transit_issue_location_city_tip);
        final ConfirmDialog.Builder builder = new ConfirmDialog.Builder();
        // issueCard's failure callback passes two nulls, which lands here and shows the general
        // tip naming the 5201 card string.
        if (TextUtils.isEmpty(availableCityId) && TextUtils.isEmpty(locationCityId)) {
            builder.setContent(String.format(cityTipFormat, getString(R.string.transit_card_5201)));
        } else if (availableCityId.equalsIgnoreCase("5201")) {
            String cityText = getString(R.string.transit_city_5201);
            String cardText = getString(R.string.transit_card_5201);
            // Example: available "5211" and location "5211" format locationTipFormat with the 5211
            // city and card strings; available "5211" and location "" use cityTipFormat with the
            // 5211 card string only.
            if (availableCityId.equalsIgnoreCase(locationCityId)) {
                builder.setContent(String.format(locationTipFormat, cityText, cardText));
            } else {
                builder.setContent(String.format(cityTipFormat, cardText));
            }
        } else if (availableCityId.equalsIgnoreCase("5211")) {
            String cityText = getString(R.string.transit_city_5211);
            String cardText = getString(R.string.transit_card_5211);
            if (availableCityId.equalsIgnoreCase(locationCityId)) {
                builder.setContent(String.format(locationTipFormat, cityText, cardText));
            } else {
                builder.setContent(String.format(cityTipFormat, cardText));
            }
        } else if (availableCityId.equalsIgnoreCase("5225")) {
            String cityText = getString(R.string.transit_city_5225);
            String cardText = getString(R.string.transit_card_5225);
            if (availableCityId.equalsIgnoreCase(locationCityId)) {
                builder.setContent(String.format(locationTipFormat, cityText, cardText));
            } else {
                builder.setContent(String.format(cityTipFormat, cardText));
            }
        } else if (availableCityId.equalsIgnoreCase("5235")) {
            String cityText = getString(R.string.transit_city_5235);
            String cardText = getString(R.string.transit_card_5235);
            if (availableCityId.equalsIgnoreCase(locationCityId)) {
                builder.setContent(String.format(locationTipFormat, cityText, cardText));
            } else {
                builder.setContent(String.format(cityTipFormat, cardText));
            }
        } else if (availableCityId.equalsIgnoreCase("5240")) {
            String cityText = getString(R.string.transit_city_5240);
            String cardText = getString(R.string.transit_card_5240);
            if (availableCityId.equalsIgnoreCase(locationCityId)) {
                builder.setContent(String.format(locationTipFormat, cityText, cardText));
            } else {
                builder.setContent(String.format(cityTipFormat, cardText));
            }
        } else if (availableCityId.equalsIgnoreCase("5242")) {
            String cityText = getString(R.string.transit_city_5242);
            String cardText = getString(R.string.transit_card_5242);
            if (availableCityId.equalsIgnoreCase(locationCityId)) {
                builder.setContent(String.format(locationTipFormat, cityText, cardText));
            } else {
                builder.setContent(String.format(cityTipFormat, cardText));
            }
        } else if (availableCityId.equalsIgnoreCase("5248")) {
            String cityText = getString(R.string.transit_city_5248);
            String cardText = getString(R.string.transit_card_5248);
            if (availableCityId.equalsIgnoreCase(locationCityId)) {
                builder.setContent(String.format(locationTipFormat, cityText, cardText));
            } else {
                builder.setContent(String.format(cityTipFormat, cardText));
            }
        } else if (availableCityId.equalsIgnoreCase("5252")) {
            String cityText = getString(R.string.transit_city_5252);
            String cardText = getString(R.string.transit_card_5252);
            if (availableCityId.equalsIgnoreCase(locationCityId)) {
                builder.setContent(String.format(locationTipFormat, cityText, cardText));
            } else {
                builder.setContent(String.format(cityTipFormat, cardText));
            }
        } else if (availableCityId.equalsIgnoreCase("5253")) {
            String cityText = getString(R.string.transit_city_5253);
            String cardText = getString(R.string.transit_card_5253);
            if (availableCityId.equalsIgnoreCase(locationCityId)) {
                builder.setContent(String.format(locationTipFormat, cityText, cardText));
            } else {
                builder.setContent(String.format(cityTipFormat, cardText));
            }
        } else if (availableCityId.equalsIgnoreCase("5256")) {
            String cityText = getString(R.string.transit_city_5256);
            String cardText = getString(R.string.transit_card_5256);
            if (availableCityId.equalsIgnoreCase(locationCityId)) {
                builder.setContent(String.format(locationTipFormat, cityText, cardText));
            } else {
                builder.setContent(String.format(cityTipFormat, cardText));
            }
        } else if (availableCityId.equalsIgnoreCase("5259")) {
            String cityText = getString(R.string.transit_city_5259);
            String cardText = getString(R.string.transit_card_5259);
            if (availableCityId.equalsIgnoreCase(locationCityId)) {
                builder.setContent(String.format(locationTipFormat, cityText, cardText));
            } else {
                builder.setContent(String.format(cityTipFormat, cardText));
            }
        } else if (availableCityId.equalsIgnoreCase("5260")) {
            String cityText = getString(R.string.transit_city_5260);
            String cardText = getString(R.string.transit_card_5260);
            if (availableCityId.equalsIgnoreCase(locationCityId)) {
                builder.setContent(String.format(locationTipFormat, cityText, cardText));
            } else {
                builder.setContent(String.format(cityTipFormat, cardText));
            }
        } else if (availableCityId.equalsIgnoreCase("5255") || availableCityId.equalsIgnoreCase("5251") || availableCityId.equalsIgnoreCase("5230")
                || availableCityId.equalsIgnoreCase("5250") || availableCityId.equalsIgnoreCase("5254") || availableCityId.equalsIgnoreCase("5257")
                || availableCityId.equalsIgnoreCase("5258")) {
            // These ids reuse the general tip with the 5201 card string; an id matching no branch
            // leaves the dialog content unset.
            builder.setContent(String.format(cityTipFormat, getString(R.string.transit_card_5201)));
        }
        // Confirming starts a fresh issue with availableCityId, which is null when the city lookup
        // failed.
        builder.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startIssuing(false, availableCityId);
            }
        });
        // Any exception while showing the dialog is caught and dropped, so the user then sees no
        // prompt and issuing does not start.
        try {
            TransitIssueActivity transitIssueActivity = TransitIssueActivity.this;
            builder.build().show(transitIssueActivity.getSupportFragmentManager(), null);
        } catch (Exception unused) {
        }
    }

    /**
     * The server-supplied content is used only when it is non-empty and starts with "http", which
     * also covers "https". Otherwise a fixed address is built from the lower-cased card type, so a
     * card type "ABC" yields a page named protocols_abc.htm.
     */
    public final String getProtocolUrl() {
        VersionControlInfo currentInfo = this.versionControlInfo;
        if (currentInfo == null || TextUtils.isEmpty(currentInfo.mContent) || !this.versionControlInfo.mContent.startsWith("http")) {
            return "http://cdn.fds.api.xiaomi.com/norlatix.nextpay/app/protocols_" + this.cardInfo.mCardType.toLowerCase() + ".htm";
        }
        return this.versionControlInfo.mContent;
    }

    /**
     * Runs the checks before issuing in order: protocol agreement, then card status, then an
     * optional city lookup for one card AID, and finally startIssuing.
     */
    public final void issueCard() {
        boolean checked = this.agreeCheckBox.isChecked();
        boolean canIssue = false;
        // When the box is unchecked, a toast quotes the current protocol title text, and no
        // further checks run.
        if (!checked) {
            ToastDialog.showMessage(getSupportFragmentManager(), String.format(LocaleUtil.getDefault(), getString(R.string.transit_agree_protocol_tip), titleText.getText()));
            return;
        }
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder();
        // Each of these five statuses blocks issuing with its own message; any other status,
        // including a null one, lets issuing continue.
        CardInfo.Status status = this.cardInfo.mStatus;
        if (status == CardInfo.Status.NEGATIVE) {
            builder.setContent(getString(R.string.card_status_negative));
        } else if (status == CardInfo.Status.IN_BLACKLIST) {
            builder.setContent(getString(R.string.card_status_in_blacklist));
        } else if (status == CardInfo.Status.DATA_ILLEGAL) {
            builder.setContent(getString(R.string.card_status_data_illegal));
        } else if (status == CardInfo.Status.START_DATE_INVALID) {
            builder.setContent(getString(R.string.card_status_start_date_invalid));
        } else if (status == CardInfo.Status.END_DATE_INVALID) {
            builder.setContent(getString(R.string.card_status_end_date_invalid));
        } else {
            canIssue = true;
        }
        // A blocked card shows the reason dialog and returns; if showing it throws, the method
        // still returns without issuing.
        if (!canIssue) {
            try {
                builder.build().show(getSupportFragmentManager(), null);
                return;
            } catch (Exception unused) {
                return;
            }
        } else if (this.cardInfo.mAid.equalsIgnoreCase("5943542E55534552")) {
            TransitManager.getInstance().getCityInfos(this.cardInfo, new AsyncCallback<Facade.CityResponseInfo.CitiesInfo, com.ralvalia.groot.lib.common.error.Error>() {
                @Override
                public void onSuccess(Facade.CityResponseInfo.CitiesInfo availableCitiesInfo) {
                    // The located city is optional, so an empty string is passed when it is
                    // missing, which never matches an available city id.
                    String cityId = availableCitiesInfo.mAvailableCityInfo.mCityId;
                    Facade.CityResponseInfo.CityInfo cityInfo = availableCitiesInfo.mLocationCityInfo;
                    showCityTipDialog(cityId, cityInfo != null ? cityInfo.mCityId : "");
                }

                @Override
                public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                    showCityTipDialog(null, null);
                }
            });
        } else {
            startIssuing(false, null);
        }
    }

    /**
     * Packs the card, the chosen fee if there is one, the unfinished flag and the city id for the
     * issuing screen; request code 100 is the one onActivityResult checks.
     */
    public final void startIssuing(boolean isUnFinished, String cityId) {
        Intent intent = new Intent(context, TransitIssuingActivity.class);
        intent.putExtra("key_parcelable", cardInfo);
        FeeInfo feeInfo = this.selectedFeeInfo;
        if (feeInfo != null) {
            intent.putExtra("feeInfo", feeInfo);
        }
        intent.putExtra("isUnFinished", isUnFinished);
        intent.putExtra("cityId", cityId);
        startActivityForResult(intent, 100);
    }

    /**
     * The server title replaces the default title only when it is non-empty; the "%s" format
     * passes it through unchanged.
     */
    public void updateProtocolTitle() {
        VersionControlInfo currentInfo = this.versionControlInfo;
        if (currentInfo != null) {
            String title = currentInfo.mTitle;
            if (!TextUtils.isEmpty(title)) {
                titleText.setText(String.format(LocaleUtil.getDefault(), "%s", new Object[]{title}));
            }
        }
    }

    /**
     * Balance is pay fee minus recharge fee minus issue fee, all in cents. Example: pay 6000,
     * recharge 3000, issue 2000 gives 1000, shown as "￥10.00". A negative difference is shown with
     * a minus sign.
     */
    public final void updateFeeViews() {
        if (this.selectedFeeInfo != null) {
            // The recharge row uses a "¥ " prefix with a space, while the pay and balance rows use
            // "￥" with no space.
            rechargeFeeItem.setValue(String.format(LocaleUtil.getDefault(), "¥ %.2f", new Object[]{Float.valueOf(((float) this.selectedFeeInfo.mRechargeFee) / 100.0f)}));
            payFeeItem.setValue(String.format(LocaleUtil.getDefault(), "￥%.2f", new Object[]{Float.valueOf(((float) this.selectedFeeInfo.mPayFee) / 100.0f)}));
            FeatureItemView featureItemView = this.balanceItem;
            Locale defaultLocale = LocaleUtil.getDefault();
            FeeInfo feeInfo = this.selectedFeeInfo;
            featureItemView.setValue(String.format(defaultLocale, "￥%.2f", new Object[]{Float.valueOf(((float) ((feeInfo.mPayFee - feeInfo.mRechargeFee) - this.cardInfo.mIssueFee)) / 100.0f)}));
        }
    }

    /**
     * Lists each fee option by its recharge amount in cents divided by 100, for example 3000 as
     * "￥30.00". Picking an option stores it and refreshes the recharge, pay and balance rows.
     */
    public final void showFeeOptionDialog() {
        List<String> arrayList = new ArrayList<>();
        for (FeeInfo feeInfo : this.feeInfoList) {
            arrayList.add(String.format(LocaleUtil.getDefault(), "￥%.2f", Float.valueOf(((float) feeInfo.mRechargeFee) / 100.0f)));
        }
        OptionItemDialog optionItemDialog = new OptionItemDialog();
        optionItemDialog.setOptions(arrayList, new OptionItemDialog.OnClickListener() {
            @Override
            public void onItemClick(int index) {
                TransitIssueActivity transitIssueActivity = TransitIssueActivity.this;
                transitIssueActivity.selectedFeeInfo = transitIssueActivity.feeInfoList.get(index);
                TransitIssueActivity.this.updateFeeViews();
            }
        });
        optionItemDialog.show(getSupportFragmentManager(), (String) null);
    }

    /**
     * Cancelling finishes the page. Retry repeats the same query with the same listener, so if it
     * fails again this dialog is shown again.
     */
    public final void showQueryAllProtocolFailDialog() {
        new ConfirmDialog.Builder().setContent(getString(R.string.query_protocol_fail)).setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }).setConfirm(getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    VersionControlHelper.getInstance()
                            .queryAllServiceProtocol(context, cardInfo.mCardType, TSMAuthContants.ActionType.ISSUE, versionControlListener);
                } catch (Exception ex) {
                    Logger.logError(logTag, "TransitIssueActivity.showQueryAllProtocolFailDialog VersionControlHelper.getInstance().queryAllServiceProtocol ex:" + ex);
                }
            }
        }).build().show(getSupportFragmentManager(), (String) null);
    }

    /**
     * Only RESULT_OK under request 100 passes RESULT_OK back to the caller and closes this page;
     * any other result leaves the page open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 100) {
            setResult(RESULT_OK);
            onBackPressed();
        }
    }

    /**
     * Back always finishes the page without setting a result here, so the caller gets one only
     * through the path above.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item_recharge_fee) {
            //充值金额
            showFeeOptionDialog();
        } else if (id == R.id.tv_protocol) {
            //协议
            Intent intent = new Intent(context, WebViewActivity.class);
            // The protocol page receives the URL resolved at tap time, so it reflects whatever
            // version info has arrived by then.
            intent.putExtra("url", getProtocolUrl());
            startActivity(intent);
        } else if (id == R.id.tv_issue) {
            //发卡
            issueCard();
        }

    }


    /**
     * Receives the asynchronous protocol query started in initData or from the retry dialog.
     */
    public VersionControlHelper.ActionCallBackListener versionControlListener = new VersionControlHelper.ActionCallBackListener() {
        @Override
        public void onFailure(Integer integer) {
            // A failed query logs the error code and offers a retry or leaving the page.
            LogUtils.d("queryAllServiceProtocol onFailure, errorCode:" + integer);
            showQueryAllProtocolFailDialog();
        }

        @Override
        public void onSuccess(VersionControlInfo info) {
            Logger.logInfo(logTag, "queryAllServiceProtocol onSuccess");
            // The info is stored before the title update because updateProtocolTitle reads the
            // field. When the server asks for confirmation, the version control id is saved under
            // the card type.
            versionControlInfo = info;
            updateProtocolTitle();
            if (versionControlInfo.mNeedConfirm) {
                String spRegion = cardInfo.mCardType;
                VersionControlHelper.putVersionControlId(context, spRegion, versionControlInfo.mVersionControlId);
            }
        }
    };


}
