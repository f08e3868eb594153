/*
 * Lets the user choose how the connected device picks its default payment card: mode 0, the last
 * card used, or mode 1, a specific card picked from a list. initData reads the device's current
 * setting and shows its mode. It then merges transit cards and gate cards into one list and checks
 * the card whose AID matches. Mode changes and card taps update selectedMode and selectedCard, and
 * isDefaultCardChanged compares them with the loaded setting to enable Save and to decide whether
 * leaving asks for confirmation. Save sends a new setting to the device and, on success, makes it
 * the new baseline. A loading dialog covers both device calls.
 */
package com.ralvalia.groot.device.ui;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.miui.tsmclient.entity.PayableCardInfo;
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.dialog.SingleSelectItemDialog;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyCheckBox;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.device.band.manager.GateManager;
import com.ralvalia.groot.device.band.manager.TransitManager;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.model.entity.SpecifiedCardInfo;
import com.ralvalia.groot.device.utils.GateUtil;
import com.ralvalia.groot.device.utils.TransitUtil;
import com.ralvalia.groot.device.widgets.NfcLoadingDialog;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.DefaultCardSetting;
import com.ralvalia.groot.global.device.model.GateCard;
import com.ralvalia.groot.global.stat.StatManager;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CardPackageDefaultActivity extends BaseDeviceActivity implements View.OnClickListener {

    public FeatureTitleBar titleBar;
    public FeatureItemView cardItemView;
    public RyRecyclerView cardRecyclerView;
    public List<String> modeNames;
    /**
     * Mode index shared by the mode dialog, the list visibility and the change check; it also
     * indexes modeNames, so it must stay 0 or 1.
     */
    public int selectedMode/*0:意味最后一次*/;
    public List<SpecifiedCardInfo> cardInfoList;
    public CardAdapter cardAdapter;
    /**
     * Setting last read from or saved to the device; it stays null until the first read succeeds,
     * and change detection compares against it.
     */
    public DefaultCardSetting defaultCardSetting;
    /**
     * Card checked in the list; it only matters when selectedMode is 1.
     */
    public SpecifiedCardInfo selectedCard;
    public NfcLoadingDialog nfcLoadingDialog;

    /**
     * Dismisses any dialog it is still tracking first, so nfcLoadingDialog only ever refers to one
     * dialog.
     */
    @Override
    public void showLoadingDialog() {
        dismissLoadingDialogOnUi();
        nfcLoadingDialog = new NfcLoadingDialog.Builder().setContent(getString(R.string.return_home)).build();
        nfcLoadingDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Device state changes are ignored here; connection is checked only when loading or saving.
     */
    @Override
    public void onDeviceStateChange(Device.State state) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_package_default);
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        titleBar
                .setTitle(getString(R.string.default_top_aymoent))
                .setRightText(getString(R.string.save))
                .setOnBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                })
                .setOnRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        persistDefaultCard();
                    }
                })
                .setRightEnabled(false);

        cardItemView = findViewById(R.id.card_item_view);
        cardRecyclerView = findViewById(R.id.rv_card_list);
        cardItemView.setOnClickListener(this);
        cardInfoList = new ArrayList<>();
        // With nested scrolling off, the list scrolls together with its parent layout rather than
        // on its own.
        cardRecyclerView.setNestedScrollingEnabled(false);
        cardRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is given the same list instance, so buildCardList can fill cardInfoList and
        // just call notifyDataSetChanged.
        cardAdapter = new CardAdapter(cardInfoList);
        cardRecyclerView.setAdapter(cardAdapter);
        cardRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .color(ResourceLoader.getAttrColor(context, R.attr.ryDividerColor))
                .sizeResId(R.dimen.ry_divider_padding).marginResId(R.dimen.ry_divider_size, R.dimen.ry_divider_size).build());
        cardAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Guards against a position past the end of the list before indexing it.
                if (position < cardInfoList.size()) {
                    SpecifiedCardInfo newSelectedCard = cardInfoList.get(position);
                    if (newSelectedCard != null) {
                        // Tapping the card that is already checked does nothing; otherwise the
                        // loop keeps exactly one card checked and records it as selectedCard.
                        if (!newSelectedCard.isChecked()) {//变更选择的卡片
                            for (int i = 0; i < cardInfoList.size(); i++) {
                                cardInfoList.get(i).setChecked(i == position);
                                if (cardInfoList.get(i).isChecked()) {
                                    selectedCard = cardInfoList.get(i);
                                }
                            }
                            cardAdapter.notifyDataSetChanged();
                            // Save is enabled only if the new card differs from the device's saved
                            // AID; tapping back to the saved card disables it again.
                            titleBar.setRightEnabled(isDefaultCardChanged());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        modeNames = new ArrayList<>();
        modeNames.add(getString(R.string.default_top_aymoent_mode_1));
        modeNames.add(getString(R.string.default_top_aymoent_mode_2));
        // modeNames must be filled before this call, because the success callback uses the
        // device's mode value as an index into it.
        loadDefaultCard();
    }

    public final void buildCardList() {
        // Transit cards are added first and gate cards after them, and that is the order the list
        // shows.
        List<PayableCardInfo> payableCardInfoList = TransitManager.getInstance().getIssuedCardList();

        for (PayableCardInfo payableCardInfo : payableCardInfoList) {
            SpecifiedCardInfo specifiedCardInfo = new SpecifiedCardInfo();
            specifiedCardInfo.setAid(payableCardInfo.mAid);
            specifiedCardInfo.setPayableCardInfo(payableCardInfo);
            cardInfoList.add(specifiedCardInfo);
        }

        List<GateCard> deviceCards = GateManager.getInstance().getDeviceCards();
        for (GateCard deviceCard : deviceCards) {
            SpecifiedCardInfo specifiedCardInfo = new SpecifiedCardInfo();
            specifiedCardInfo.setAid(deviceCard.getAid());
            specifiedCardInfo.setGateCard(deviceCard);
            cardInfoList.add(specifiedCardInfo);
        }

        Logger.logInfo(logTag, "CardPackageDefaultActivity cardInfoList:" + cardInfoList.size());

        // Only the first card whose AID matches the saved one, ignoring case, is checked; for
        // example, a saved "a0b1" matches a card "A0B1". If nothing matches, no card is checked
        // and selectedCard stays null.
        for (SpecifiedCardInfo specifiedCardInfo : cardInfoList) {
            Logger.logInfo(logTag, "CardPackageDefaultActivity specifiedCardInfo:" + GSON.toJson(specifiedCardInfo));
            if (specifiedCardInfo.getPayableCardInfo() != null
                    &&
                    specifiedCardInfo.getPayableCardInfo().mAid.equalsIgnoreCase(defaultCardSetting.getAid())) {
                specifiedCardInfo.setChecked(true);
                selectedCard = specifiedCardInfo;
                break;
            } else if (specifiedCardInfo.getGateCard() != null
                    && specifiedCardInfo.getGateCard().getAid().equalsIgnoreCase(defaultCardSetting
                    .getAid())) {
                specifiedCardInfo.setChecked(true);
                selectedCard = specifiedCardInfo;
                break;
            }
        }
        cardAdapter.notifyDataSetChanged();
        // The card list is shown only in specific-card mode.
        ViewUtils.setVisibleIf(selectedMode == 1, cardRecyclerView);
        // The loading dialog opened by loadDefaultCard closes only after the list has been built.
        dismissLoadingDialogOnUi();
    }

    public final void loadDefaultCard() {
        // When no device is connected nothing is loaded, defaultCardSetting stays null, and so
        // Save stays disabled and back never asks for confirmation.
        if (isDeviceConnected()) {
            showLoadingDialog();
            getBleService().getCardDefault(new AsyncCallback<DefaultCardSetting, Error>() {
                @Override
                public void onSuccess(DefaultCardSetting data) {
                    Logger.logInfo(logTag, "CardPackageDefaultActivity getCardDefault:" + GSON.toJson(data));
                    defaultCardSetting = data;
                    // The mode's numeric value becomes the dialog index: 0 shows the first mode
                    // name, 1 the second.
                    selectedMode = defaultCardSetting.getMode().getValue();
                    cardItemView.setValueText(modeNames.get(selectedMode));
                    buildCardList();

                    // Records a stats event with the device id and the mode read from it. A
                    // JSONException is ignored, so the event is still sent with whatever fields
                    // were added.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("did", getCurrentDevice().getDid());
                        json.put("mode", data.getMode());
                    } catch (JSONException e) {
                    }
                    StatManager.getInstance().recordEventWithJson("device_default_card_setting", json);
                }

                @Override
                public void onFailure(Error error) {
                    // On failure only the dialog closes; the list stays empty and the setting
                    // stays null.
                    dismissLoadingDialogOnUi();
                }
            });
        }
    }

    /**
     * A mode change alone counts as a change. In mode 1 a different card also counts: saved AID
     * "A" with "B" selected gives true. In mode 0 the selected card is ignored. Before the device's
     * setting has been read, nothing counts as a change.
     */
    public final boolean isDefaultCardChanged() {
        if (defaultCardSetting == null) {
            return false;
        }
        boolean result = defaultCardSetting.getMode().getValue() != selectedMode;
        if (selectedMode == 1 && selectedCard != null && !selectedCard.getAid().equalsIgnoreCase(defaultCardSetting.getAid())) {
            result = true;
        }
        return result;
    }

    public final void persistDefaultCard() {
        // Specific-card mode with no card chosen has nothing to save, so nothing is sent.
        if (isDeviceConnected() && !(selectedMode == 1 && selectedCard == null)) {
            showLoadingDialog();
            final DefaultCardSetting defaultCardSetting = new DefaultCardSetting();
            // Mode 0 sends only the mode, with no AID or card type.
            if (selectedMode == 0) {
                defaultCardSetting.setMode(DefaultCardSetting.Mode.LAST_USE);
            } else if (selectedMode == 1) {
                defaultCardSetting.setMode(DefaultCardSetting.Mode.SPECIFIC);
                defaultCardSetting.setAid(selectedCard.getAid());
                // Card type follows the card's source: transit info gives TRANSIT_CARD, a gate
                // card with a physical type gives GATE_CARD, and any other gate card gives
                // WHITE_CARD.
                if (selectedCard.getPayableCardInfo() != null) {
                    defaultCardSetting.setCardType(DefaultCardSetting.CardType.TRANSIT_CARD);
                } else if (selectedCard.getGateCard() != null) {
                    if (selectedCard.getGateCard().getPhysicalType() != null) {
                        defaultCardSetting.setCardType(DefaultCardSetting.CardType.GATE_CARD);
                    } else {
                        defaultCardSetting.setCardType(DefaultCardSetting.CardType.WHITE_CARD);
                    }
                }
            }
            getBleService().setCardDefault(defaultCardSetting, new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void data) {
                    // The sent setting becomes the comparison baseline, so isDefaultCardChanged
                    // reports no change until the user edits again. On failure the old baseline is
                    // kept.
                    CardPackageDefaultActivity.this.defaultCardSetting = defaultCardSetting;
                    dismissLoadingDialogOnUi();
                }

                @Override
                public void onFailure(Error error) {
                    dismissLoadingDialogOnUi();
                }
            });
        }
    }

    @Override
    public void dismissLoadingDialogOnUi() {
        // Only a dialog that is still visible is dismissed and forgotten; the reference is cleared
        // so a later call does nothing.
        if (nfcLoadingDialog != null && nfcLoadingDialog.isVisible()) {
            nfcLoadingDialog.dismiss();
            nfcLoadingDialog = null;
        }
    }

    /**
     * Opens a single-choice dialog over modeNames with the current mode preselected.
     */
    public final void showModeDialog() {
        SingleSelectItemDialog singleSelectItemDialog = new SingleSelectItemDialog(context, modeNames)
                .setSelectedIndex(selectedMode)
                .setCallback(new SingleSelectItemDialog.Callback() {
                    @Override
                    public void onItemSelected(int index) {
                        // The chosen index is stored before the bounds check, so the label is
                        // updated only for an index within modeNames.
                        selectedMode = index;
                        if (index < modeNames.size()) {
                            cardItemView.setValueText(modeNames.get(index));
                        }
                        // Switching to mode 1 shows the card list, and switching to mode 0 hides
                        // it. Save is then re-evaluated, so switching back to the saved mode
                        // disables it again, unless mode 1 has a different card selected.
                        ViewUtils.setVisibleIf(selectedMode == 1, cardRecyclerView);
                        titleBar.setRightEnabled(isDefaultCardChanged());
                    }
                });
        singleSelectItemDialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onBackPressed() {
        // With unsaved changes, leaving needs confirmation; confirming finishes the screen and
        // discards the edits, while cancelling stays on it.
        if (isDefaultCardChanged()) {
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder();
            builder.setContent(getString(R.string.default_top_aymoent_saved));
            builder.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardPackageDefaultActivity.this.finish();
                }
            });
            builder.build().show(getSupportFragmentManager(), null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the mode row is routed through this listener; card rows use the adapter's item
        // click listener.
        if (v.getId() == R.id.card_item_view) {
            showModeDialog();
        }
    }

    /**
     * Binds each SpecifiedCardInfo to a list row. Transit cards get a name and icon derived from
     * their AID. Gate cards use their virtual type or, when that is missing, their physical type
     * to pick the icon and subtitle.
     */
    public class CardAdapter extends BaseQuickAdapter<SpecifiedCardInfo, BaseViewHolder> {
        public CardAdapter(List<SpecifiedCardInfo> data) {
            super(R.layout.item_card_select, data);
        }

        @Override
        public void convert(BaseViewHolder helper, SpecifiedCardInfo cardInfo) {
            if (cardInfo.getPayableCardInfo() != null) {
                helper.setText(R.id.card_item_view_title, TransitUtil.getCardName(cardInfo.getPayableCardInfo().mAid))
                        .setImageResource(R.id.card_item_view_iamge, TransitUtil.getCardIcon(cardInfo.getPayableCardInfo().mAid, null))
                        .setText(R.id.card_item_view_sub_title, R.string.bus_single);
            } else if (cardInfo.getGateCard() != null) {
                GateCard gateCard = cardInfo.getGateCard();
                if (gateCard.getVirtualType() != null) {
                    helper.setImageResource(R.id.card_item_view_iamge, GateUtil.getVirtualCardIcon(cardInfo.getGateCard().getVirtualType()))
                            .setText(R.id.card_item_view_title, gateCard.getName());
                    // Only the CUSTOM and MIJIA virtual types set a subtitle; any other type
                    // leaves that row's subtitle untouched.
                    switch (gateCard.getVirtualType()) {
                        case CUSTOM:
                            helper.setText(R.id.card_item_view_sub_title, R.string.e_watch_doorlock);
                            break;
                        case MIJIA:
                            helper.setText(R.id.card_item_view_sub_title, R.string.gate_pay_subtitle);
                            break;
                        default:
                            break;
                    }
                } else {//实体卡
                    helper.setImageResource(R.id.card_item_view_iamge, GateUtil.getPhysicalCardIcon(gateCard.getPhysicalType()))
                            .setText(R.id.card_item_view_title, gateCard.getName())
                            .setText(R.id.card_item_view_sub_title, R.string.default_top_aymoent_card);
                }
            }
            RyCheckBox checkBox = helper.getView(R.id.check_box);
            // The checkbox only mirrors isChecked; making it unclickable leaves taps to the row's
            // item click handler, which keeps the single-selection rule.
            checkBox.setClickable(false);
            checkBox.setChecked(cardInfo.isChecked());
        }
    }
}
