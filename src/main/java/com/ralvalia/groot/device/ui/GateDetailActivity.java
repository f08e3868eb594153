/*
 * Shows one gate card passed in by intent, lets the user pick a card face and rename it, and saves
 * or deletes the card on the connected band. initView builds the views and the empty cardFaces
 * list, and initData then fills that list from the card's physical or virtual type, so initView
 * has to run first. Saving writes the name and chosen face into gateCard and sends it to the band,
 * with a blank-card update first for virtual cards. Deleting chains callbacks that open the secure
 * element, remove the card, acknowledge the outcome and close it. A physical card also gets a
 * server step first.
 */
package com.ralvalia.groot.device.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.miui.tsmclient.entity.CardInfo;
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.MaxTextLengthFilter;
import com.ralvalia.groot.base.ui.widgets.PointNavigator;
import com.ralvalia.groot.base.ui.widgets.RyEditText;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.band.manager.GateManager;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.model.api.TsmApi;
import com.ralvalia.groot.device.model.entity.GateCardResult;
import com.ralvalia.groot.device.policy.TsmPolicy;
import com.ralvalia.groot.global.device.BleService;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.GateCard;
import com.ralvalia.groot.lib.ble.stack.crypto.Crypto;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * Receives a GateCard through the "key_parcelable" extra and keeps it in gateCard; the name edit,
 * face selection, save and delete all work on that same instance.
 */
public class GateDetailActivity extends BaseDeviceActivity implements View.OnClickListener {

    public ViewPager2 cardViewPager;
    public MagicIndicator cardIndicator;

    public RyEditText nameEdit;
    public RyTextView quickTag1;
    public RyTextView quickTag2;
    public RyTextView quickTag3;
    public RyTextView quickTag4;
    public RyTextView saveButton;
    public RyTextView deleteButton;

    /**
     * Card being edited; null when the extra is missing or unparcels to null, in which case
     * refreshCardSelection returns at once and saveGateCard returns after its name check.
     */
    public GateCard<CardInfo> gateCard;

    /**
     * Faces shown in the pager, one per selectable card look; the pager position indexes this
     * list, which is how saveGateCard finds the chosen face through getCurrentItem.
     */
    public List<CardFace> cardFaces;
    public CardFaceAdapter cardFaceAdapter;
    public PointNavigator pointNavigator;

    /**
     * Set from the "isAddGate" extra; true when reached from the issue flow, which hides the
     * delete button and makes back navigation reopen GateActivity.
     */
    public boolean isFromIssueGate;
    /**
     * Set after a virtual card is deleted, so onBackPressed also reopens GateActivity.
     */
    public boolean isGateIssued;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gate_detail);
    }

    @Override
    public void onDeviceStateChange(Device.State state) {

    }

    @Override
    public void initData() {
        // Read only when the extra is present; otherwise the flag stays false and the delete
        // button keeps its layout visibility.
        if (getIntent().hasExtra("isAddGate")) {
            isFromIssueGate = getIntent().getBooleanExtra("isAddGate", false);
            ViewUtils.setVisibleIf(!isFromIssueGate, deleteButton);
        }
        if (getIntent().hasExtra("key_parcelable")) {
            gateCard = getIntent().getParcelableExtra("key_parcelable");
            // A null card leaves the pager empty and the indicator untouched.
            if (gateCard == null) {
                return;
            }
            Logger.logInfo(logTag, "GateDetailActivity isFromIssueGate:" + isFromIssueGate + " gateCard:" + GSON.toJson(gateCard));
            // A physical card may switch between all five faces, in the order home, building unit,
            // company, community, mi; refreshCardSelection searches this order for the card's own
            // type.
            if (gateCard.getPhysicalType() != null) {
                cardFaces.add(new CardFace(R.drawable.gate_card_home, GateCard.PhysicalType.GATE_TYPE_HOME));
                cardFaces.add(new CardFace(R.drawable.gate_card_building_unit, GateCard.PhysicalType.GATE_TYPE_BUILDING_UNIT));
                cardFaces.add(new CardFace(R.drawable.gate_card_company, GateCard.PhysicalType.GATE_TYPE_COMPANY));
                cardFaces.add(new CardFace(R.drawable.gate_card_community, GateCard.PhysicalType.GATE_TYPE_COMMUNITY));
                cardFaces.add(new CardFace(R.drawable.gate_card_mi, GateCard.PhysicalType.GATE_TYPE_MI));
            } else if (gateCard.getVirtualType() != null) {
                switch (gateCard.getVirtualType()) {
                    case MIJIA:
                        cardFaces.add(new CardFace(R.drawable.gate_card_mijia, null));
                        break;
                    case CUSTOM:
                        cardFaces.add(new CardFace(R.drawable.gate_card_custom, null));
                        break;
                    default:
                        break;
                }
            }
            // The dots show only when there is more than one face: five for a physical card, none
            // for a virtual card's single face.
            pointNavigator.setPointCount(cardFaces.size());
            ViewUtils.setVisibleIf(cardFaces.size() > 1, cardIndicator);
            cardFaceAdapter.notifyDataSetChanged();
            // Runs after notifyDataSetChanged so the pager already holds the faces it is asked to
            // jump to.
            refreshCardSelection();
        }

    }

    @Override
    public void initView() {
        FeatureTitleBar titleBar = findViewById(R.id.title_bar);
        // The title-bar arrow goes through onBackPressed so it follows the same return rules as
        // the system back key.
        titleBar.setTitle(getString(R.string.gate_detail_title))
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        cardViewPager = findViewById(R.id.vp_card_face);
        cardIndicator = findViewById(R.id.indicator_card_face);
        nameEdit = findViewById(R.id.et_gate_name);
        // Names are capped by MaxTextLengthFilter with a limit of 10.
        nameEdit.setFilters(new InputFilter[]{
                new MaxTextLengthFilter(10, null)
        });

        quickTag1 = (RyTextView) findViewById(R.id.tv_quick_name_1);
        quickTag2 = (RyTextView) findViewById(R.id.tv_quick_name_2);
        quickTag3 = (RyTextView) findViewById(R.id.tv_quick_name_3);
        quickTag4 = (RyTextView) findViewById(R.id.tv_quick_name_4);
        saveButton = (RyTextView) findViewById(R.id.tv_save);
        deleteButton = (RyTextView) findViewById(R.id.tv_delete);
        quickTag1.setOnClickListener(this);
        quickTag2.setOnClickListener(this);
        quickTag3.setOnClickListener(this);
        quickTag4.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // Created here, before initData adds to it; the adapter holds this same list, so adding to
        // cardFaces and then calling notifyDataSetChanged is how faces appear in the pager.
        cardFaces = new ArrayList<>();
        cardFaceAdapter = new CardFaceAdapter(cardFaces);
        // Keeps one neighbouring page on each side laid out.
        cardViewPager.setOffscreenPageLimit(1);
        cardViewPager.setAdapter(cardFaceAdapter);

        // Dots are grey when normal and green when selected; tapping a dot moves the pager to that
        // position.
        pointNavigator = new PointNavigator(this);
        pointNavigator.setRadius((int) ResourceLoader.getDimension(this.context, R.dimen.point_navigator_radius));
        pointNavigator.setNormalColor(Color.parseColor("#D8D8D8"));
        pointNavigator.setSelectColor(Color.parseColor("#00E07F"));
        pointNavigator.setPointClickListener(new PointNavigator.OnPointClickListener() {
            @Override
            public void onPointClick(int position) {
                cardViewPager.setCurrentItem(position);
            }
        });
        cardIndicator.setNavigator(pointNavigator);
        // Forwards each pager scroll event to the MagicIndicator so the dots follow swipes as well
        // as taps.
        cardViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                cardIndicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                cardIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                cardIndicator.onPageSelected(position);
            }
        });
    }

    /**
     * Puts the card's name into the edit field and, for a physical card, moves the pager without
     * animation to the face whose type matches; for example, a GATE_TYPE_COMPANY card lands on
     * index 2. If no face matches, the pager stays where it is.
     */
    public final void refreshCardSelection() {
        if (gateCard == null) {
            return;
        }
        nameEdit.setText(gateCard.getName());

        if (gateCard.getPhysicalType() != null) {
            for (int i = 0; i < cardFaces.size(); i++) {
                if (gateCard.getPhysicalType() == cardFaces.get(i).getPhysicalType()) {
                    cardViewPager.setCurrentItem(i, false);
                    return;
                }
            }
        } else if (gateCard.getVirtualType() != null) {
            switch (gateCard.getVirtualType()) {
                case CUSTOM:
                    break;
                case MIJIA:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 保存修改的名称
     */
    public final void saveGateCard() {
        // The name is checked before gateCard, so an empty field shows the empty-name toast even
        // when no card was loaded.
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.gate_name_empty));
            return;
        }
        if (gateCard == null) {
            return;
        }

        // The card is changed in memory before the band is contacted, so a failed save still
        // leaves the new name and face on gateCard.
        gateCard.setName(name);
        // The bound check covers an empty face list, where getCurrentItem is 0 and index 0 would
        // be out of range. Only a face that carries a physical type overwrites the card's type, so
        // virtual cards keep theirs.
        int index = cardViewPager.getCurrentItem();
        if (index < cardFaces.size()) {
            CardFace cardFace = cardFaces.get(index);
            if (cardFace != null && cardFace.getPhysicalType() != null) {
                gateCard.setPhysicalType(cardFace.getPhysicalType());
            }
        }

        Logger.logInfo(logTag, "GateDetailActivity.saveGateCard:" + GSON.toJson(gateCard));
        // When no device is connected the method ends here, with no message and no loading dialog.
        if (isDeviceConnected()) {
            showLoadingDialog();
            // Virtual cards go through GateManager.updateBlankCardInfo first and reach the band
            // only if that succeeds; physical cards go straight to the band.
            if (gateCard.getVirtualType() != null) {
                GateManager.getInstance().updateBlankCardInfo(gateCard, new AsyncCallback<Void, Error>() {
                    @Override
                    public void onSuccess(Void v) {
                        getBleService().saveGateCard(gateCard, new AsyncCallback<Void, Error>() {
                            @Override
                            public void onSuccess(Void ignored) {
                                Logger.logInfo(GateDetailActivity.this.logTag, "GateDetailActivity.saveGateCard onSuccess");
                                dismissLoadingDialogOnUi();
                                Intent intent = new Intent();
                                // RESULT_OK tells the caller the card changed; onBackPressed then
                                // finishes, possibly after reopening GateActivity.
                                setResult(RESULT_OK, intent);
                                onBackPressed();
                            }

                            @Override
                            public void onFailure(Error error) {
                                Logger.logError(GateDetailActivity.this.logTag, "GateDetailActivity.saveGateCard onFailure:" + error);
                                showSaveToast();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Error error) {
                        Logger.logError(GateDetailActivity.this.logTag, "GateDetailActivity.saveGateCard GateManager.updateBlankCardInfo onFailure:" + error);
                        showSaveToast();
                    }
                });
            } else {
                getBleService().saveGateCard(gateCard, new AsyncCallback<Void, Error>() {
                    @Override
                    public void onSuccess(Void ignored) {
                        Logger.logError(GateDetailActivity.this.logTag, "GateDetailActivity.saveGateCard onSuccess");
                        dismissLoadingDialogOnUi();
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        onBackPressed();
                    }

                    @Override
                    public void onFailure(Error error) {
                        Logger.logError(GateDetailActivity.this.logTag, "GateDetailActivity.saveGateCard onFailure:" + error);
                        showSaveToast();
                    }
                });
            }

        }
    }


    @Override
    public void onBackPressed() {
        // Either flag starts a new GateActivity with "issued" set to true before this screen
        // closes; otherwise the screen just finishes and the caller sees whatever result was set.
        if (isFromIssueGate || isGateIssued) {
            Intent intent = new Intent(context, GateActivity.class);
            intent.putExtra("issued", true);
            startActivity(intent);
        }
        finish();
    }

    public final void showSaveToast() {
        // Hides the loading dialog first, because each save failure reaches this while that dialog
        // is showing.
        dismissLoadingDialogOnUi();
        ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.gate_save_failed));
    }

    /**
     * Deletion starts only from the dialog's confirm button.
     */
    public final void confirmDelete() {
        ConfirmDialog confirmDialog = new ConfirmDialog.Builder()
                .setContent(getString(R.string.gate_delete_confirm))
                .setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteGateCard2();
                    }
                }).build();
        confirmDialog.show(getSupportFragmentManager(), null);
    }

    public final void deleteGateCard2() {
        // As with saving, nothing is sent without a connected device.
        if (isDeviceConnected()) {
            showLoadingDialog();
            Device device = getCurrentDevice();
            if (gateCard == null) {
                return;
            }
            Logger.logInfo(GateDetailActivity.this.logTag, "GateDetailActivity.deleteGateCard:" + GSON.toJson(gateCard));
            // Physical card: asks the TSM server to delete the card by device id and AID; the
            // result carries a session id and APDUs that run later, after the band has removed the
            // card.
            if (gateCard.getPhysicalType() != null) {
                TsmApi.deleteGateCard(device.getDid(), gateCard.getAid(), new AsyncCallback<RestResult<GateCardResult>, Error>() {
                    @Override
                    public void onFailure(Error error) {
                        Logger.logError(GateDetailActivity.this.logTag, "GateDetailActivity.deleteGateCard TsmApi.startDeleteGateCard onFailure:" + error);
                        showDeleteToast();
                    }

                    @Override
                    public void onSuccess(RestResult<GateCardResult> restResult) {
                        GateCardResult gateCardResult = restResult.getResult();
                        // Opens the secure element before touching the card; each later failure
                        // closes it again, while a failure to open skips the close.
                        getBleService().startSeOpen(new AsyncCallback<Void, Error>() {
                            @Override
                            public void onSuccess(Void unused) {
                                BleService bleService = getBleService();
                                bleService.deleteGateCard(gateCard, new AsyncCallback<Void, Error>() {
                                    @Override
                                    public void onSuccess(Void ignored) {
                                        // Sends the server's APDUs through TsmPolicy under the
                                        // returned session id using RC4; whether they succeed
                                        // decides the ack code sent to the band, 0 on success and
                                        // -1 on failure.
                                        TsmPolicy.startProcessApdus(device.getDid(), gateCardResult.getSessionId(), gateCardResult.getApdu(), Crypto.CRYPTO.RC4, new AsyncCallback<Void, Error>() {
                                            @Override
                                            public void onSuccess(Void unused) {
                                                dismissLoadingDialogOnUi();
                                                // The ack and the close get null callbacks, so the
                                                // screen leaves without waiting for them.
                                                getBleService().deleteGateCardAck(gateCard, 0, null);
                                                getBleService().startSeClose(null);
                                                // A physical deletion returns RESULT_OK and leaves
                                                // isGateIssued as it was.
                                                setResult(RESULT_OK);
                                                onBackPressed();
                                            }

                                            @Override
                                            public void onFailure(Error error) {
                                                Logger.logError(GateDetailActivity.this.logTag, "GateDetailActivity.deleteGateCard TsmPolicy.startProcessApdus onFailure:" + error);
                                                getBleService().deleteGateCardAck(gateCard, -1, null);
                                                getBleService().startSeClose(null);
                                                showDeleteToast();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(Error error) {
                                        Logger.logError(GateDetailActivity.this.logTag, "GateDetailActivity.deleteGateCard BleService.deleteGateCard onFailure:" + error);
                                        getBleService().startSeClose(null);
                                        showDeleteToast();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Error error) {
                                Logger.logError(GateDetailActivity.this.logTag, "GateDetailActivity.deleteGateCard startSeOpen onFailure:" + error);
                                showDeleteToast();
                            }
                        });
                    }
                });
            } else if (gateCard.getVirtualType() != null) {
                // Virtual card: there is no server step; after the secure element opens and the
                // band deletes the card, GateManager.deleteBlankCard runs, and its outcome sets
                // the ack code.
                BleService bleService = getBleService();
                bleService.startSeOpen(new AsyncCallback<Void, Error>() {
                    @Override
                    public void onSuccess(Void unused) {
                        getBleService().deleteGateCard(gateCard, new AsyncCallback<Void, Error>() {
                            @Override
                            public void onSuccess(Void ignored) {
                                GateManager.getInstance().deleteBlankCard(gateCard, new AsyncCallback<Void, Error>() {
                                    @Override
                                    public void onSuccess(Void v) {
                                        dismissLoadingDialogOnUi();
                                        getBleService().deleteGateCardAck(gateCard, 0, null);
                                        getBleService().startSeClose(null);
                                        // Instead of a result code, a virtual deletion sets
                                        // isGateIssued so onBackPressed opens GateActivity with
                                        // "issued".
                                        isGateIssued = true;
                                        onBackPressed();
                                    }

                                    @Override
                                    public void onFailure(Error error) {
                                        Logger.logError(GateDetailActivity.this.logTag, "GateDetailActivity.deleteGateCard GateManager.deleteBlankCard onFailure:" + error);
                                        getBleService().deleteGateCardAck(gateCard, -1, null);
                                        getBleService().startSeClose(null);
                                        showDeleteToast();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Error error) {
                                Logger.logError(GateDetailActivity.this.logTag, "GateDetailActivity.deleteGateCard BleService.deleteGateCard onFailure:" + error);
                                getBleService().startSeClose(null);
                                showDeleteToast();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Error error) {
                        Logger.logError(GateDetailActivity.this.logTag, "GateDetailActivity.deleteGateCard BleService.startSeOpen onFailure:" + error);
                        showDeleteToast();
                    }
                });
            }
        }
    }

    public final void showDeleteToast() {
        // Shared end of each failed delete step: hides the loading dialog shown by
        // deleteGateCard2, then shows the failure message.
        dismissLoadingDialogOnUi();
        ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.gate_delete_failed));
    }

    @Override
    public void onClick(View v) {
        // Each quick tag copies its own text into the name field and passes it to
        // applyNameToCards; the save and delete buttons are also dispatched by view id here.
        if (v.getId() == R.id.tv_quick_name_1) {
            String name = quickTag1.getText().toString();
            nameEdit.setText(name);
            applyNameToCards(name);
        } else if (v.getId() == R.id.tv_quick_name_2) {
            String name = quickTag2.getText().toString();
            nameEdit.setText(name);
            applyNameToCards(name);
        } else if (v.getId() == R.id.tv_quick_name_3) {
            String name = quickTag3.getText().toString();
            nameEdit.setText(quickTag3.getText());
            nameEdit.setText(name);
            applyNameToCards(name);
        } else if (v.getId() == R.id.tv_quick_name_4) {
            String name = quickTag4.getText().toString();
            nameEdit.setText(quickTag4.getText());
            nameEdit.setText(name);
            applyNameToCards(name);
        } else if (v.getId() == R.id.tv_save) {
            saveGateCard();
        } else if (v.getId() == R.id.tv_delete) {
            confirmDelete();
        }
    }


    /**
     * Passes the name to every face, then redraws the pager.
     */
    public final void applyNameToCards(String name) {
        for (CardFace cardFace : cardFaces) {
            cardFace.onNameChanged(name);
        }
        cardFaceAdapter.notifyDataSetChanged();
    }

    /**
     * One selectable look: a drawable plus, for physical cards, the type saved when this face is
     * chosen; virtual faces carry null.
     */
    public class CardFace {
        public int iconRes;
        public GateCard.PhysicalType physicalType;

        public CardFace(int iconRes, GateCard.PhysicalType physicalType) {
            this.iconRes = iconRes;
            this.physicalType = physicalType;
        }

        public int getIconRes() {
            return iconRes;
        }

        public GateCard.PhysicalType getPhysicalType() {
            return physicalType;
        }

        public void onNameChanged(String name) {
        }
    }

    /**
     * Adapter over the shared cardFaces list that inflates item_gate_card_face for each page.
     */
    public class CardFaceAdapter extends BaseQuickAdapter<CardFace, BaseViewHolder> {

        public CardFaceAdapter(List<CardFace> data) {
            super(R.layout.item_gate_card_face, data);
        }

        @Override
        public void convert(BaseViewHolder helper, CardFace item) {
            // Only the image is bound, so a page shows the same thing whatever name is typed.
            helper.setImageResource(R.id.iv_card_face, item.getIconRes());
        }
    }

}
