/*
 * Lifecycle order matters here. onCreate reads cardInfo from the arguments. initView then creates
 * the empty orders list and binds the adapter to it, and initData fills that same list from
 * TransitManager and refreshes the adapter. Because the adapter holds the list object, it is
 * cleared and refilled in place, never replaced. A tap on a failed order starts
 * TransitRechargeFailureActivity for a result, and an OK result sets needsRefresh and loads the
 * orders again.
 */
package com.ralvalia.groot.device.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.miui.tsmclient.entity.PayableCardInfo;
import com.miui.tsmclient.entity.RechargeOrderInfo;
import com.ralvalia.groot.base.ui.abs.BaseFragment;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.device.band.manager.TransitManager;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.device.ui.TransitRechargeFailureActivity;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.log.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The recharge orders of a transit card, next to ConsumeFragment's rides. An order whose amount
 * didn't reach the card opens TransitRechargeFailureActivity (retry or refund); when that changes
 * the order, the list is read again and isNeedsRefresh tells the caller the card changed.
 */
public class RechargeFragment extends BaseFragment {

    /**
     * Stays null without arguments, and initData then loads nothing.
     */
    public PayableCardInfo cardInfo;
    /**
     * Created in initView and handed to the adapter, which shows this very list; it must not be
     * swapped for another instance.
     */
    public List<RechargeOrderInfo> orders;
    public RechargeAdapter adapter;
    /**
     * Set only on an OK result from the failure screen and never cleared, so once true it stays
     * true for this fragment.
     */
    public boolean needsRefresh;

    /**
     * The "cardInfo" key must match the one read back in onCreate.
     */
    public static BaseFragment newInstance(PayableCardInfo cardInfo) {
        // Passed through the arguments so the card is still there when the system recreates the
        // fragment.
        RechargeFragment fragment = new RechargeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("cardInfo", cardInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    public boolean isNeedsRefresh() {
        return needsRefresh;
    }

    @Override
    public void initData() {
        // Without a card there is nothing to ask for, and the list stays empty.
        if (cardInfo == null) {
            return;
        }
        // The reply comes back in a callback, and the list is only changed there.
        TransitManager.getInstance().getRechargeOrderInfoList(cardInfo, new AsyncCallback<List<RechargeOrderInfo>, Error>() {
            @Override
            public void onSuccess(List<RechargeOrderInfo> result) {
                // initView must have run first, since orders and adapter are created there; on
                // failure the rows already shown stay.
                orders.clear();
                orders.addAll(result);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(TAG, "RechargeFragment.getRechargeOrderInfoList onFailure:" + error);
            }
        });
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        RyRecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        orders = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter = new RechargeAdapter(orders));
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Successful orders open nothing, and the size check skips a position outside the
                // current list.
                if (position < orders.size() && !orders.get(position).mSuccess) {
                    RechargeOrderInfo order = orders.get(position);
                    Intent intent = new Intent(context, TransitRechargeFailureActivity.class);
                    intent.putExtra("aid", cardInfo.mAid);
                    intent.putExtra("orderId", order.mOrderId);
                    intent.putExtra("isSuccess", order.mSuccess);
                    intent.putExtra("isRetriable", order.mRetriable);
                    intent.putExtra("isRefundable", order.mRefundable);
                    // The request code 100 is matched again in onActivityResult.
                    startActivityForResult(intent, 100);
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            cardInfo = getArguments().getParcelable("cardInfo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses fragment_consume, which holds the recyclerView looked up in initView.
        return inflater.inflate(R.layout.fragment_consume, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A retried or refunded order changed the card, so the orders are read again.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // The caller reads this through isNeedsRefresh, and the reload below doesn't reset it.
            needsRefresh = true;
            initData();
        }
    }

    /**
     * An inner class, so convert can call the fragment's getString.
     */
    public class RechargeAdapter extends BaseQuickAdapter<RechargeOrderInfo, BaseViewHolder> {
        public RechargeAdapter(List<RechargeOrderInfo> data) {
            super(R.layout.item_consume, data);
        }

        @Override
        public void convert(BaseViewHolder helper, RechargeOrderInfo order) {
            // mTime goes straight into Date, so it is read as milliseconds since the epoch.
            Date time = new Date(order.mTime);
            helper.setText(R.id.recharge, getString(order.mSuccess ? R.string.m5 : R.string.S4));
            // The same instant is split in two: the date pattern goes to recharge_time and the
            // time of day to recharge_date.
            helper.setText(R.id.recharge_time, new SimpleDateFormat("yyyy-MM-dd", LocaleUtil.getDefault()).format(time));
            helper.setText(R.id.recharge_date, new SimpleDateFormat("HH:mm:ss", LocaleUtil.getDefault()).format(time));
            // The amount is in fen: 5000 shows "+ ¥ 50.00".
            helper.setText(R.id.cost, String.format(LocaleUtil.getDefault(), "+ ¥ %1$.2f", order.mRechargeFee / 100f));
        }
    }
}
