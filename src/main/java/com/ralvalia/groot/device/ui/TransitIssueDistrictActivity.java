/*
 * Shows the transit cards the device supports, grouped under two section titles, and opens the
 * issuing screen for a card that can still be issued. initData asks TransitManager for the
 * supported cards. On success it splits them by mGroupType, puts a title row before each non-empty
 * group, and appends everything to the shared districts list that the adapter displays. onSuccess
 * uses districts, adapter and footerView, which initView creates, so initView must have run before
 * the callback arrives. convert picks each card row's status text and registers clicks only on
 * issuable rows; the item-child click handler checks the same conditions again before starting
 * TransitIssueActivity.
 */
package com.ralvalia.groot.device.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.miui.tsmclient.entity.CardInfo;
import com.miui.tsmclient.entity.PayableCardInfo;
import com.ralvalia.groot.base.ui.webview.WebViewActivity;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.band.manager.TransitManager;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.model.entity.TransitIssueDistrict;
import com.ralvalia.groot.device.utils.TransitUtil;
import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class TransitIssueDistrictActivity extends BaseDeviceActivity {

    /**
     * Created in initView over the districts list; onSuccess refreshes it and keeps the FAQ footer
     * at the end.
     */
    public TransitIssueDistrictAdapter adapter;
    /**
     * Rows in display order, title rows mixed with card rows. The adapter is built on this same
     * list, and the click handler reads rows from it by adapter position.
     */
    public List<TransitIssueDistrict> districts;
    /**
     * FAQ footer, inflated once in initView and re-attached after each successful load.
     */
    public View footerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_issue_district);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDeviceStateChange(Device.State state) {

    }

    @Override
    public void initData() {
        // Results arrive only through this callback; onSuccess appends to districts rather than
        // replacing it.
        TransitManager.getInstance().getSupportedCardInfoList(new AsyncCallback<List<PayableCardInfo>, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onSuccess(List<PayableCardInfo> data) {
                List<TransitIssueDistrict> first = new ArrayList<>();
                List<TransitIssueDistrict> second = new ArrayList<>();
                // Only group types 1 and 2 are kept. A card with mGroupType 0 or 3 gets no row at
                // all.
                for (PayableCardInfo payableCardInfo : data) {
                    if (payableCardInfo.mGroupType == 1) {
                        TransitIssueDistrict transitIssueDistrict = new TransitIssueDistrict(TransitIssueDistrict.ITEM_TYPE_DISTRICT);
                        transitIssueDistrict.setPayableCardInfo(payableCardInfo);
                        first.add(transitIssueDistrict);
                    } else if (payableCardInfo.mGroupType == 2) {
                        TransitIssueDistrict transitIssueDistrict = new TransitIssueDistrict(TransitIssueDistrict.ITEM_TYPE_DISTRICT);
                        transitIssueDistrict.setPayableCardInfo(payableCardInfo);
                        second.add(transitIssueDistrict);
                    }
                }
                // A group's title row is added only when the group has at least one card, so an
                // empty group leaves no orphan header.
                if (!first.isEmpty()) {
                    TransitIssueDistrict header = new TransitIssueDistrict(TransitIssueDistrict.ITEM_TYPE_TITLE);
                    header.setTitle(getString(R.string.transit_group_one_title));
                    districts.add(header);
                    districts.addAll(first);
                }
                if (!second.isEmpty()) {
                    // Stops at the first issued card of group two; a single issued card is enough
                    // to trigger the marking below.
                    boolean hasIssue = false;
                    for (TransitIssueDistrict transitIssueDistrict : second) {
                        if (transitIssueDistrict.getPayableCardInfo().mHasIssue) {
                            hasIssue = true;
                            break;
                        }
                    }
                    // Once one card of this group is issued, the other cards of the group become unavailable
                    if (hasIssue) {
                        // Issued cards keep their own state. Only the not-yet-issued cards of
                        // group two are flagged unavailable. Group one is never flagged.
                        for (TransitIssueDistrict transitIssueDistrict : second) {
                            if (!transitIssueDistrict.getPayableCardInfo().mHasIssue) {
                                transitIssueDistrict.setUnavailable(true);
                            }
                        }
                    }
                    TransitIssueDistrict header = new TransitIssueDistrict(TransitIssueDistrict.ITEM_TYPE_TITLE);
                    header.setTitle(getString(R.string.transit_group_two_title));
                    districts.add(header);
                    districts.addAll(second);
                }
                // Rows were added straight into the adapter's list, so a full refresh is needed
                // for them to show.
                adapter.notifyDataSetChanged();
                // Removing before adding keeps a single footer, placed after the newest rows, even
                // if this callback runs more than once.
                adapter.removeFooterView(footerView);
                adapter.addFooterView(footerView);
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                // A failure is only logged: the list keeps whatever it held, and no footer is
                // added by this path.
                Logger.logError(logTag, "TransitIssueDistrictActivity.getSupportedCardInfoList onFailure:" + error);
            }
        });
    }

    @Override
    public void initView() {
        FeatureTitleBar titleBar = (FeatureTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.transit_issue_district_title));
        // Inflated without a parent; the adapter attaches it as a footer later in onSuccess.
        footerView = getLayoutInflater().inflate(R.layout.footer_transit_issue_district, null);
        RyTextView tvQuestion = (RyTextView) footerView.findViewById(R.id.tv_question);
        tvQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                // The FAQ address is the environment's base URL, then the pages' path segment, then the
                // travel FAQ path.
                intent.putExtra("url", Api.getWebBaseUrl(isWatch()) + AppRuntime.webPagePath + "faq#/question/travel/all");
                startActivity(intent);
            }
        });
        // Must exist before the adapter is built on it and before initData's callback appends to
        // it.
        districts = new ArrayList<>();
        RyRecyclerView recyclerView = (RyRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new TransitIssueDistrictAdapter(districts);
        recyclerView.setAdapter(adapter);
        // convert registers child clicks only for issuable card rows, so title rows and greyed
        // cards normally never reach this handler.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.item_card) {
                    // Guards against positions past the data rows, such as the footer, which sits
                    // after the last row.
                    if (position < districts.size()) {
                        TransitIssueDistrict transitIssueDistrict = districts.get(position);
                        if (transitIssueDistrict != null) {
                            PayableCardInfo cardInfo = transitIssueDistrict.getPayableCardInfo();
                            // Title rows have no card info. Issued, unreadable, out-of-service or
                            // unavailable cards never open issuing, matching the rows convert
                            // shows as issuable.
                            if (cardInfo != null && !cardInfo.mHasIssue && cardInfo.mIsReadSECorrectly
                                    && cardInfo.isServiceAvailable()
                                    && (cardInfo.mGroupType != 2 || !transitIssueDistrict.isUnavailable())) {
                                Intent intent = new Intent(context, TransitIssueActivity.class);
                                intent.putExtra("key_parcelable", cardInfo);
                                // Passes the selected card info to the issuing screen under
                                // request code 100.
                                startActivityForResult(intent, 100);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Multi-type adapter that renders title rows and card rows from the same list. The item type
     * set on each TransitIssueDistrict picks the layout.
     */
    public class TransitIssueDistrictAdapter extends BaseMultiItemQuickAdapter<TransitIssueDistrict, BaseViewHolder> {

        public TransitIssueDistrictAdapter(List<TransitIssueDistrict> data) {
            super(data);
            // Each item type must be registered here, or rows of that type have no layout to
            // inflate.
            addItemType(TransitIssueDistrict.ITEM_TYPE_TITLE, R.layout.item_transit_issue_district_header);
            addItemType(TransitIssueDistrict.ITEM_TYPE_DISTRICT, R.layout.item_transit_issue_district_card);
        }

        @Override
        public void convert(BaseViewHolder helper, TransitIssueDistrict item) {
            // Title rows show only their text and register no click.
            if (helper.getItemViewType() == TransitIssueDistrict.ITEM_TYPE_TITLE) {
                helper.setText(R.id.tv_title, item.getTitle());
            } else if (helper.getItemViewType() == TransitIssueDistrict.ITEM_TYPE_DISTRICT) {
                PayableCardInfo payableCardInfo = item.getPayableCardInfo();
                // Card rows without card info are left as inflated, with no title, icon or status.
                if (payableCardInfo != null) {
                    FeatureItemView itemView = (FeatureItemView) helper.getView(R.id.item_card);
                    itemView.setTitle(TransitUtil.getCardName(payableCardInfo.mAid)).setIcon(TransitUtil.getCardIcon(payableCardInfo.mAid, null));
                    // Status checks run in a fixed order: issued, then SE read failure, then
                    // issuable, otherwise unavailable. For example, an issued card that also
                    // failed the SE read shows "issued".
                    if (payableCardInfo.mHasIssue) {
                        itemView.setValue(getString(R.string.transit_status_issued)).setValueGrayed(true);
                    } else if (!payableCardInfo.mIsReadSECorrectly) {
                        itemView.setValue(getString(R.string.transit_status_read_se_failed)).setValueGrayed(true);
                    } else if (payableCardInfo.isServiceAvailable() && (payableCardInfo.mGroupType != 2 || !item.isUnavailable())) {
                        // Both issuable cases are clickable; a pending issue order only changes
                        // the label shown.
                        if (payableCardInfo.hasIssueOrder()) {
                            itemView.setValue(getString(R.string.transit_status_issue_order)).setValueGrayed(false);
                            helper.addOnClickListener(R.id.item_card);
                        } else {
                            itemView.setValue(getString(R.string.transit_status_issue)).setValueGrayed(false);
                            helper.addOnClickListener(R.id.item_card);
                        }
                    } else {
                        itemView.setValue(getString(R.string.transit_status_unavailable)).setValueGrayed(true);
                    }
                    // The description is set only when UI info exists.
                    if (payableCardInfo.mCardUIInfo != null) {
                        itemView.setDescription(payableCardInfo.mCardUIInfo.mCardDetailDesc);
                    }
                }
            }
        }
    }
}
