/*
 * Lists the transit cards issued on the connected band and opens a card's detail screen when it is
 * tapped. Loading takes two steps through TransitManager: the issued-card list (possibly first
 * served from cache) refills cards, and if it is not empty, per-card settings read from the device
 * are merged in by AID. An empty list opens the empty-state screen, and a failed first step shows
 * a retry dialog. The cards list is shared by the adapter, the click handler and onActivityResult,
 * which patches settings returned from the detail screen in place. The loading and retry dialogs
 * are kept in fields and closed together by dismissLoadingDialogOnUi.
 */
package com.ralvalia.groot.device.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.miui.tsmclient.entity.PayableCardInfo;
import com.ralvalia.groot.base.ui.theme.ThemeHelper;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.device.band.manager.TransitManager;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.utils.TransitUtil;
import com.ralvalia.groot.device.widgets.NfcLoadingDialog;
import com.ralvalia.groot.device.widgets.NfcRetryLoadingDialog;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.TransitCard;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransitActivity extends BaseDeviceActivity {

    /**
     * Bound to cards; each change to cards is followed by notifyDataSetChanged on this adapter.
     */
    public TransitAdapter mAdapter;

    /**
     * One list instance, created in initView; loads clear and refill it instead of replacing it,
     * so the adapter keeps seeing the same object.
     */
    public List<TransitCard<PayableCardInfo>> cards;

    /**
     * Set by showLoadingDialog and reset to null by dismissLoadingDialogOnUi once a visible dialog
     * is closed.
     */
    public NfcLoadingDialog nfcLoadingDialog;
    public NfcRetryLoadingDialog retryDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while card data is fetched; the flag is cleared only when a visible
        // loading dialog is dismissed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_transit);
    }

    @Override
    public void initData() {
        // loadTransitCards writes to cards and mAdapter, both of which are created in initView.
        loadTransitCards();
    }

    @Override
    public void initView() {
        FeatureTitleBar titleBar = findViewById(R.id.title_bar);
        if (ThemeHelper.isDarkTheme()) {
            titleBar.setRightImage(R.drawable.ic_transit_add_dark);
        } else {
            titleBar.setRightImage(R.drawable.ic_transit_add_light);
        }

        titleBar.setTitle(getString(R.string.transit_title))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                })
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openIssueDistrict();
                    }
                });

        cards = new ArrayList<>();
        RyRecyclerView recyclerView = findViewById(R.id.rv_transit_cards);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter holds the same list object as cards, so clearing and refilling cards is
        // enough before notifying.
        mAdapter = new TransitAdapter(cards);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .sizeResId(R.dimen.spacing_normal)
                .color(Color.TRANSPARENT)
                .build()
        );
        //点击卡片进入详情
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions at or past the end of cards are ignored.
                if (position < cards.size()) {
                    Intent intent = new Intent(context, TransitDetailActivity.class);
                    intent.putExtra("key_parcelable", cards.get(position));
                    // Request code 200 routes the settings returned by the detail screen to
                    // onActivityResult.
                    startActivityForResult(intent, 200);
                }
            }
        });
    }

    public class TransitAdapter extends BaseQuickAdapter<TransitCard<PayableCardInfo>, BaseViewHolder> {
        public TransitAdapter(List<TransitCard<PayableCardInfo>> datas) {
            super(R.layout.item_transit_card, datas);
        }

        @Override
        public void convert(BaseViewHolder helper, TransitCard<PayableCardInfo> item) {
            // The image depends on the use city id, which is filled in only by the device merge or
            // a returned setting, so a card's image can change after the second load step.
            helper.setImageResource(R.id.iv_card, TransitUtil.getCardImage(item.getAid(), item.getUseCityId()));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent carrying issued=true triggers a reload; any other new intent is ignored.
        boolean issued = intent.getBooleanExtra("issued", false);
        if (issued) {
            loadTransitCards();
        }
    }

    /**
     * 打开公交发卡地
     */
    public final void openIssueDistrict() {
        Intent intent = new Intent(context, TransitIssueDistrictActivity.class);
        startActivity(intent);
    }

    /**
     * 加载公交卡
     */
    public final void loadTransitCards() {
        // When no device is connected, nothing happens: no dialog is shown and the current list is
        // kept.
        if (isDeviceConnected()) {
            showLoadingDialog();
            TransitManager.getInstance().getIssuedCardInfoList(new AsyncCallback<List<PayableCardInfo>, Error>() {
                @Override
                public void onSuccess(List<PayableCardInfo> result) {
                    Logger.logInfo(logTag, "TransitActivity.getTransitCardList onSuccess");
                    // Replaces any entries shown earlier by onCache.
                    cards.clear();
                    for (int i = 0; i < result.size(); ++i) {
                        PayableCardInfo card = result.get(i);
                        TransitCard<PayableCardInfo> cardInfo = new TransitCard<>();
                        // Only the AID and raw card info are set here; city and NFC settings come
                        // from the device step below.
                        cardInfo.setAid(card.mAid);
                        cardInfo.setPayableCardInfo(card);
                        cards.add(cardInfo);
                    }
                    mAdapter.notifyDataSetChanged();
                    //一些配置信息从设备获取
                    if (cards.isEmpty()) {
                        dismissLoadingDialogOnUi();
                        //空页面
                        if (cards.isEmpty()) {
                            Intent intent = new Intent(TransitActivity.this.context, TransitEmptyActivity.class);
                            TransitActivity.this.startActivity(intent);
                        }
                    } else {
                        TransitManager.getInstance().getTransitCardList(new AsyncCallback<List<TransitCard<PayableCardInfo>>, Error>() {
                            @Override
                            public void onSuccess(List<TransitCard<PayableCardInfo>> result) {
                                Logger.logInfo(logTag, "TransitActivity.getTransitCardListFromDevice onSuccess:" + GSON.toJson(result));
                                //从设备获取其他配置信息
                                Map<String, TransitCard<PayableCardInfo>> settingsMap = new HashMap<>();
                                for (TransitCard<PayableCardInfo> card : result) {
                                    // Entries without an AID cannot be matched and are skipped.
                                    if (TextUtils.isEmpty(card.getAid())) {
                                        continue;
                                    }
                                    settingsMap.put(card.getAid().toUpperCase(), card);
                                }
                                // Only city id, city name and NFC setting are copied; cards with
                                // no matching device entry keep the values they already have.
                                for (TransitCard<PayableCardInfo> card : cards) {
                                    if (TextUtils.isEmpty(card.getAid())) {
                                        continue;
                                    }
                                    if (settingsMap.containsKey(card.getAid().toUpperCase())) {
                                        TransitCard<PayableCardInfo> setting = settingsMap.get(card.getAid().toUpperCase());
                                        if (setting != null) {
                                            card.setUseCityId(setting.getUseCityId());
                                            card.setUseCityName(setting.getUseCityName());
                                            card.setNfcSetting(setting.getNfcSetting());
                                        }
                                    }

                                }
                                mAdapter.notifyDataSetChanged();
                                dismissLoadingDialogOnUi();
                            }

                            @Override
                            public void onFailure(Error error) {
                                Logger.logError(logTag, "TransitActivity.getTransitCardListFromDevice onFailure:" + error);
                                // On failure the list still shows the issued cards, just without
                                // the device settings.
                                dismissLoadingDialogOnUi();
                            }
                        });
                    }
                }

                @Override
                public void onCache(List<PayableCardInfo> result) {
                    // Cached cards are shown right away; onSuccess later clears and rebuilds the
                    // list from fresh data.
                    Logger.logInfo(logTag, "TransitActivity.getTransitCardList onCache:" + result.size());
                    cards.clear();
                    for (int i = 0; i < result.size(); ++i) {
                        PayableCardInfo card = result.get(i);
                        TransitCard<PayableCardInfo> cardInfo = new TransitCard<>();
                        cardInfo.setAid(card.mAid);
                        cardInfo.setPayableCardInfo(card);
                        cards.add(cardInfo);
                    }
                    mAdapter.notifyDataSetChanged();
                    //显示本地缓存的数据，不停止loading
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "TransitActivity.getTransitCardList onFailure:" + error);
                    // showRetryDialog first dismisses the visible loading dialog, so only the
                    // retry dialog remains.
                    showRetryDialog();
                }
            });
        }

    }

    @Override
    public void onDeviceStateChange(Device.State state) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                //重新加载卡片
                loadTransitCards();
            } else if (requestCode == 200) {
                //返回了设置参数
                if (data != null && data.hasExtra("result_setting")) {
                    TransitCard<PayableCardInfo> result = data.getParcelableExtra("result_setting");
                    if (result != null) {
                        for (TransitCard<PayableCardInfo> card : cards) {
                            // AIDs are compared ignoring case; only the first matching card is
                            // updated, and cards with a null AID are skipped.
                            if (card.getAid() != null && card.getAid().equalsIgnoreCase(result.getAid())) {
                                card.setUseCityId(result.getUseCityId());
                                card.setUseCityName(result.getUseCityName());
                                card.setNfcSetting(result.getNfcSetting());
                                mAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void showLoadingDialog() {
        // Closes any visible loading or retry dialog before creating a new one, so repeated loads
        // do not stack dialogs.
        dismissLoadingDialogOnUi();
        nfcLoadingDialog = new NfcLoadingDialog.Builder().setContent(getString(R.string.transit_loading))
                .build();
        nfcLoadingDialog.show(getSupportFragmentManager(), null);
    }

    public final void showRetryDialog() {
        dismissLoadingDialogOnUi();
        retryDialog = new NfcRetryLoadingDialog.Builder().setContent(getString(R.string.transit_load_retry))
                .build();
        retryDialog.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry dialog closes itself before reloading; the reload shows a fresh
                // loading dialog only if the device is still connected.
                retryDialog.dismiss();
                //重试
                loadTransitCards();
            }
        }).show(getSupportFragmentManager(), null);
    }

    @Override
    public void dismissLoadingDialogOnUi() {
        // Dialogs that are not visible are neither dismissed nor cleared, and the keep-screen-on
        // flag is cleared only on this branch, not when the retry dialog closes.
        if (nfcLoadingDialog != null && nfcLoadingDialog.isVisible()) {
            nfcLoadingDialog.dismiss();
            nfcLoadingDialog = null;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (retryDialog != null && retryDialog.isVisible()) {
            retryDialog.dismiss();
            retryDialog = null;
        }
    }
}
