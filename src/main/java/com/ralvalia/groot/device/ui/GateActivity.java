/*
 * Activates a secure-element door-card application on the connected device, then lists its cards
 * and opens screens for viewing or creating one. On startup, initData calls activateGate, which
 * runs ActivatePolicy.startSeActivate and then refreshCardList; refreshCardList fills cardList
 * through GateManager, and cardList is shared with the GateAdapter. Any failure shows a retry
 * dialog whose button runs activateGate again. The detail screen (request 100) and the creation
 * flow (request 200) report back through onActivityResult, and onNewIntent also feeds
 * handleIssuedResult. cardList and adapter are created in initView, so the refresh callbacks need
 * initView to have run first.
 */
package com.ralvalia.groot.device.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.theme.ThemeHelper;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.device.band.manager.GateManager;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.policy.ActivatePolicy;
import com.ralvalia.groot.device.widgets.NfcLoadingDialog;
import com.ralvalia.groot.device.widgets.NfcRetryLoadingDialog;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.GateCard;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 门禁卡
 */
public class GateActivity extends BaseDeviceActivity {

    /**
     * The one loading dialog currently referenced; showLoadingDialog sets it, and
     * dismissLoadingDialogOnUi clears it only when the dialog is added.
     */
    public NfcLoadingDialog nfcLoadingDialog;
    /**
     * Rebuilt on each showRetryDialog call; its retry button starts the whole activation over.
     */
    public NfcRetryLoadingDialog retryDialog;
    /**
     * Shared with the adapter; refreshes clear and refill this same instance instead of
     * reassigning it, so notifyDataSetChanged shows the new contents.
     */
    public List<GateCard> cardList;
    public GateAdapter adapter;

    @Override
    public void showLoadingDialog() {
        // Clears any previous loading dialog first so only one is referenced at a time; it is only
        // dismissed if added, otherwise the old reference is simply replaced.
        dismissLoadingDialogOnUi();
        nfcLoadingDialog = new NfcLoadingDialog.Builder()
                .setContent(getString(R.string.gateLoading))
                .build();
        nfcLoadingDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * 激活门禁应用
     */
    public final void activateGate() {
        // With no connected device this returns silently: no dialog is shown and no callback
        // fires.
        if (!isDeviceConnected()) return;
        showLoadingDialog();
        // The card list is requested only after activation succeeds; a failure in either step ends
        // in showRetryDialog, which also closes the loading dialog.
        ActivatePolicy.startSeActivate(getCurrentDevice(), new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void data) {
                refreshCardList(new AsyncCallback<Void, Error>() {
                    @Override
                    public void onCache(Void data) {

                    }

                    @Override
                    public void onSuccess(Void data) {
                        dismissLoadingDialogOnUi();
                    }

                    @Override
                    public void onFailure(Error error) {
                        showRetryDialog();

                    }
                });
            }

            @Override
            public void onFailure(Error error) {
                showRetryDialog();
            }
        });

    }

    /**
     * 主动触发检测类型，目前用于创建门禁卡
     */
    public final void checkGateType(boolean toastTips) {
        // Only state 0 opens the type screen; 1 and 2 pick one of two tip messages, and any other
        // value does nothing.
        int gateLimitType = GateManager.getInstance().getBlankCardLimitState();
        if (gateLimitType == 0) {
            Intent intent = new Intent(context, GateTypeActivity.class);
            // Request code 200 is matched in onActivityResult to handle the creation result.
            startActivityForResult(intent, 200);
        } else if (toastTips) {
            if (gateLimitType == 1) {
                ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.gateLimitTip1));
            } else if (gateLimitType == 2) {
                ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.gateLimitTip2));
            }
        }
    }

    @Override
    public void onDeviceStateChange(Device.State state) {

    }

    /**
     * 刷新门禁卡列表
     */
    public final void refreshCardList(AsyncCallback<Void, Error> callback) {
        // When disconnected the callback is told of the failure so the caller can close its
        // loading dialog.
        if (!isDeviceConnected()) {
            if (callback != null) {
                callback.sendFailureMessage(null);
            }
            return;
        }
        GateManager.getInstance().refreshCardList(context, getCurrentDevice(), new AsyncCallback<List<GateCard>, Error>() {
            @Override
            public void onCache(List<GateCard> data) {
                // Cached cards are shown at once; a later onSuccess replaces them with the fresh
                // list.
                Logger.logInfo(logTag, "GateActivity.getGateCardList refreshCardList onCache: " + GSON.toJson(data));
                cardList.clear();
                cardList.addAll(data);
                adapter.notifyDataSetChanged();
                if (callback != null) {
                    callback.sendCacheMessage(null);
                }
            }

            @Override
            public void onSuccess(List<GateCard> data) {
                Logger.logInfo(logTag, "GateActivity.getGateCardList refreshCardList onSuccess: " + GSON.toJson(data));
                cardList.clear();
                cardList.addAll(data);
                adapter.notifyDataSetChanged();
                if (callback != null) {
                    callback.sendSuccessMessage(null);
                }
                // An empty list after a fresh load starts the creation flow, silently if creation
                // is blocked.
                if(cardList.isEmpty()){
                    checkGateType(false);
                }
            }

            @Override
            public void onFailure(Error error) {
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }
        });
    }

    /**
     * 处理是否签发成功的结果
     */
    public final void handleIssuedResult(Intent data) {
        // A missing extra counts as false, so an intent without it, as onNewIntent may pass,
        // changes nothing.
        boolean issued = data.getBooleanExtra("issued", false);
        if (issued) {
            showLoadingDialog();
            // Both outcomes just close the loading dialog; unlike activateGate, a failure here
            // shows no retry dialog.
            refreshCardList(new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void data) {
                    dismissLoadingDialogOnUi();
                }

                @Override
                public void onFailure(Error error) {
                    dismissLoadingDialogOnUi();
                }
            });
        }
    }

    /**
     * 激活失败时，显示重试对话框
     *
     */
    public final void showRetryDialog() {
        dismissLoadingDialogOnUi();
        // Closes a retry dialog that is still visible so that two are not stacked.
        if (retryDialog != null && retryDialog.isVisible()) {
            retryDialog.dismiss();
            retryDialog = null;
        }
        retryDialog = new NfcRetryLoadingDialog.Builder()
                .setContent(getString(R.string.gateRetry))
                .build();
        retryDialog.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying repeats the connection check, so a disconnected device makes this click
                // do nothing.
                activateGate();
            }
        });
        retryDialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void dismissLoadingDialogOnUi() {
        // A dialog that is not yet added is neither dismissed nor cleared, and its reference is
        // kept.
        if (nfcLoadingDialog != null && nfcLoadingDialog.isAdded()) {
            nfcLoadingDialog.dismiss();
            nfcLoadingDialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) { // 更新卡
                // Returning from the detail screen with code 100 reloads the list behind a loading
                // dialog.
                showLoadingDialog();
                refreshCardList(new AsyncCallback<Void, Error>() {
                    @Override
                    public void onSuccess(Void data) {
                        dismissLoadingDialogOnUi();
                    }

                    @Override
                    public void onFailure(Error error) {
                        dismissLoadingDialogOnUi();
                    }
                });
            } else if (requestCode == 200) { // 签发
                // With an "issued" extra the result is handled; otherwise the screen closes when
                // there are still no cards. For example, backing out of creating the first card
                // leaves the list empty, so the activity finishes.
                if (data != null) {
                    if (data.hasExtra("issued")) {
                        handleIssuedResult(data);
                    } else if (cardList.isEmpty()) {
                        finish();
                    }
                } else if (cardList.isEmpty()) {
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void initView() {
        FeatureTitleBar featureTitleBar = findViewById(R.id.titleBar);
        if (ThemeHelper.isDarkTheme()) {
            featureTitleBar.setBarBackground(R.drawable.drawableTitleBarDark);
        } else {
            featureTitleBar.setBarBackground(R.drawable.drawableTitleBarLight);
        }
        featureTitleBar.setTitle(getString(R.string.gateTitle))
                .setOnBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                })
                .setOnRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkGateType(true);
                    }
                });
        cardList = new ArrayList<>();
        RyRecyclerView rycGate = findViewById(R.id.rycGate);
        rycGate.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is given the same cardList instance that refreshCardList fills.
        rycGate.setAdapter(adapter = new GateAdapter(cardList));
        rycGate.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .sizeResId(R.dimen.dividerSize)
                .color(0)
                .build());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions at or past the list size are ignored, which guards against clicks on
                // stale rows.
                if(position<cardList.size()){
                    Intent intent = new Intent(context, GateDetailActivity.class);
                    // The cast requires the GateCard at runtime to be Parcelable; the detail
                    // screen reads it under "key_parcelable".
                    intent.putExtra("key_parcelable", (Parcelable) cardList.get(position));
                    startActivityForResult(intent,100);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityGate);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Delivers the new intent's "issued" flag, so a card issued elsewhere triggers a list
        // refresh here.
        handleIssuedResult(intent);
    }

    @Override
    public void initData() {
        activateGate();
    }

    public class GateAdapter extends BaseQuickAdapter<GateCard, BaseViewHolder> {
        public GateAdapter(List<GateCard> data) {
            super(R.layout.itemGateCard, data);
        }

        @Override
        public void convert(BaseViewHolder helper, GateCard item) {
            helper.setText(R.id.cardName, item.getName());
            // The physical type takes priority; the virtual type is checked only when no physical
            // type is set.
            if (item.getPhysicalType() != null) {
                switch (item.getPhysicalType()) {
                    case GATE_TYPE_HOME:
                        helper.setImageResource(R.id.cardIcon, R.drawable.drawableGateHome);
                        break;
                    case GATE_TYPE_COMPANY:
                        helper.setImageResource(R.id.cardIcon, R.drawable.drawableGateCompany);
                        break;
                    case GATE_TYPE_BUILDING_UNIT:
                        helper.setImageResource(R.id.cardIcon, R.drawable.drawableGateBuildingUnit);
                        break;
                    case GATE_TYPE_COMMUNITY:
                        helper.setImageResource(R.id.cardIcon, R.drawable.drawableGateCommunity);
                        break;
                    case GATE_TYPE_MI:
                        helper.setImageResource(R.id.cardIcon, R.drawable.drawableGateMi);
                        break;
                }
            } else if (item.getVirtualType() != null) {
                // Unmatched enum values, or both types being null, make no icon call.
                switch (item.getVirtualType()) {
                    case CUSTOM:
                        helper.setImageResource(R.id.cardIcon, R.drawable.drawableGateCustom);
                        break;
                    case MIJIA:
                        helper.setImageResource(R.id.cardIcon, R.drawable.drawableGateMijia);
                        break;
                }
            }


        }
    }


}
