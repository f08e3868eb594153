/*
 * Shows one transit card passed in through the launching intent and lets the user change its city,
 * recharge it, view its trade records, or open intro and FAQ web pages. initView binds the views
 * and click listeners, and initData then fills them from the card, so initView must run first.
 * Child screens are started with request codes 100, 200 and 300. onActivityResult either swaps in
 * the card returned from city selection or re-reads the balance. When the card was replaced, back
 * navigation hands it to the caller in the result_setting extra.
 */
package com.ralvalia.groot.device.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.miui.tsmclient.entity.PayableCardInfo;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.webview.WebViewActivity;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.band.manager.TransitManager;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.utils.TransitUtil;
import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.TransitCard;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

public class TransitDetailActivity extends BaseDeviceActivity implements View.OnClickListener {
    public RyImageView cardLogo;
    public RyTextView cardNoText;
    public RyTextView balanceText;
    public RyTextView cityText;
    public RyTextView introText;
    public TransitCard<PayableCardInfo> transitCard;
    /**
     * Set only when city selection returns a card; it tells onBackPressed to pass that card back
     * with RESULT_OK.
     */
    public boolean cardChanged;

    /**
     * Shows the loading dialog, then after 2000 ms asks TransitManager to refresh the card by its
     * aid. On success the card and the balance text are updated. The dialog is dismissed whether
     * the refresh succeeds or fails.
     */
    public final void reloadCardBalance() {
        showLoadingDialog();
        // Re-read the card info after a short delay
        GlobalHandler.getGlobalUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TransitManager.getInstance().updateCardInfo(transitCard.getAid(), true, new AsyncCallback<PayableCardInfo, Error>() {
                    @Override
                    public void onSuccess(PayableCardInfo result) {
                        Logger.logInfo(logTag, "TransitDetailActivity.updateRechargeResult onSuccess: " + GSON.toJson(result));
                        transitCard.setPayableCardInfo(result);
                        // The balance is stored in hundredths and shown with two decimals, so 1234
                        // becomes 12.34.
                        balanceText.setText(String.format(LocaleUtil.getDefault(), "%.2f", result.mCardBalance / 100f));
                        dismissLoadingDialogOnUi();
                    }

                    @Override
                    public void onFailure(Error error) {
                        Logger.logError(logTag, "TransitDetailActivity.updateRechargeResult onFailure: " + error);
                        // On failure the balance text keeps its previous value; only the dialog is
                        // closed.
                        dismissLoadingDialogOnUi();
                    }
                });
            }
        }, 2000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK leave the card and the views untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                if (data != null && data.hasExtra("result_setting")) {
                    TransitCard card = data.getParcelableExtra("result_setting");
                    // The returned card replaces the current one wholesale, so later child screens
                    // and the back result both use it.
                    if (card != null) {
                        cardChanged = true;
                        transitCard = card;
                        cityText.setText(transitCard.getUseCityName());
                    }
                }
            } else if (requestCode == 200) {
                // Codes 200 and 300 come from the recharge and trade-record screens, and both lead
                // to a balance reload.
                reloadCardBalance();
            } else if (requestCode == 300) {
                reloadCardBalance();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With no replaced card no result is set, so the caller gets the default cancelled result.
        if (cardChanged) {
            Intent intent = new Intent();
            intent.putExtra("result_setting", transitCard);
            setResult(Activity.RESULT_OK, intent);
        }
        // finish() is called directly instead of super.onBackPressed(), and the result set above
        // is delivered with it.
        finish();
    }

    @Override
    public void onClick(final View v) {
        // textViewNode2 is the city row bound to cityText in initView. Each child screen receives
        // the current card under key_parcelable, and its request code decides how onActivityResult
        // handles the reply.
        if (v.getId() == R.id.textViewNode2) {
            Intent intent = new Intent(context, TransitCityActivity.class);
            intent.putExtra("key_parcelable", transitCard);
            startActivityForResult(intent, 100);
        } else if (v.getId() == R.id.fivTradedRecord) {
            Intent intent = new Intent(context, TransitTradedRecordActivity.class);
            intent.putExtra("key_parcelable", transitCard);
            startActivityForResult(intent, 300);
        } else if (v.getId() == R.id.fivCharge) {
            Intent intent = new Intent(context, TransitRechargeActivity.class);
            intent.putExtra("key_parcelable", transitCard);
            startActivityForResult(intent, 200);
        } else if (v.getId() == R.id.textViewNode9) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", Api.getWebBaseUrl(isWatch()) + "pages#/jjj_intro");
            startActivity(intent);
        } else if (v.getId() == R.id.textViewNode3) {
            Intent intent = new Intent(context, WebViewActivity.class);
            // The FAQ address is the web base URL, then the pages' path segment, then the path.
            intent.putExtra("url", Api.getWebBaseUrl(isWatch()) + AppRuntime.webPagePath + "faq#/question/travel/all");
            startActivity(intent);
        }
    }

    @Override
    public void onDeviceStateChange(Device.State state) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layoutLowerA0);
    }

    @Override
    public void initData() {
        // Without the extra, or with a null card, no view is filled in.
        if (getIntent().hasExtra("key_parcelable")) {
            transitCard = getIntent().getParcelableExtra("key_parcelable");
            if (transitCard != null) {
                Logger.logInfo(logTag, "TransitDetailActivity.initData currentTransitCard: " + GSON.toJson(transitCard));
                cardLogo.setImageResource(TransitUtil.getCardImage(transitCard.getAid(), transitCard.getUseCityId()));
                PayableCardInfo payableCard = transitCard.getPayableCardInfo();
                // The logo needs only the aid and city id, but the number, balance and city text
                // need the payable info. If that info is missing, only the logo is set.
                if (payableCard != null) {
                    cardNoText.setText(payableCard.mCardNo);
                    balanceText.setText(String.format(LocaleUtil.getDefault(), "%.2f", payableCard.mCardBalance / 100f));
                    // The city and intro rows are visible only for a card whose payable aid
                    // matches this fixed id, compared ignoring case.
                    ViewUtils.setVisibleIf(payableCard.mAid.equalsIgnoreCase("A00000063201010510009156000014A1"), cityText, introText);
                    cityText.setText(transitCard.getUseCityName());
                }
            }
        }
    }

    @Override
    public void initView() {
        FeatureTitleBar ftbTitle = findViewById(R.id.ftbTitle);
        // The title bar's back arrow goes through onBackPressed, so a changed card is returned the
        // same way as with the system back key.
        ftbTitle.setTitle(getString(R.string.stringResLowerO4)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        cardLogo = findViewById(R.id.imageViewLogo);
        cardNoText = findViewById(R.id.textViewDesc1);
        balanceText = findViewById(R.id.textViewDesc2);

        // cityText is also the click target that opens city selection.
        cityText = findViewById(R.id.textViewNode2);
        FeatureItemView fivTradedRecord = findViewById(R.id.fivTradedRecord);
        FeatureItemView fivCharge = findViewById(R.id.fivCharge);

        introText = findViewById(R.id.textViewNode9);
        RyTextView faqText = findViewById(R.id.textViewNode3);

        cityText.setOnClickListener(this);
        fivTradedRecord.setOnClickListener(this);
        fivCharge.setOnClickListener(this);
        introText.setOnClickListener(this);
        faqText.setOnClickListener(this);
    }
}
