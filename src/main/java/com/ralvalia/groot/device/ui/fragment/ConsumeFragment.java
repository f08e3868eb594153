/*
 * Lists the consumption entries of a payable card. newInstance stores the card in the arguments,
 * onCreate reads it back, initView creates the list and its adapter, and initData filters the
 * card's trade logs into that list and notifies the adapter. ConsumeAdapter formats each entry's
 * date, time and amount into an item_consume row.
 */
package com.ralvalia.groot.device.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.miui.tsmclient.entity.PayableCardInfo;
import com.miui.dalmedor.util.StringUtils;
import com.ralvalia.groot.base.ui.abs.BaseFragment;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;
import com.dalmedor.smartcard.model.TradeLog;

import java.util.ArrayList;
import java.util.List;

public class ConsumeFragment extends BaseFragment {

    public PayableCardInfo cardInfo;
    public List<TradeLog> tradeLogs;
    public ConsumeAdapter adapter;

    public static BaseFragment newInstance(PayableCardInfo cardInfo) {
        ConsumeFragment fragment = new ConsumeFragment();
        Bundle bundle = new Bundle();
        // The "cardInfo" key must match the one onCreate reads.
        bundle.putParcelable("cardInfo", cardInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initData() {
        // Clearing first keeps repeated calls from duplicating rows; tradeLogs and adapter are
        // created in initView, so this relies on initView having run.
        tradeLogs.clear();
        //过滤出消费记录
        if (cardInfo != null && cardInfo.mTradeLogs != null) {
            for (TradeLog tradeLog : cardInfo.mTradeLogs) {
                // Only trade type 1 is kept as a consumption entry; every other type is left out
                // of the list.
                if (tradeLog.getTradeType()==1) {
                    tradeLogs.add(tradeLog);
                }
                else{
                    tradeLog.getTradeType();
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        RyRecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        tradeLogs = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter wraps the same list object, so rows added in initData appear once
        // notifyDataSetChanged runs.
        recyclerView.setAdapter(adapter = new ConsumeAdapter(tradeLogs));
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
        return inflater.inflate(R.layout.fragment_consume, null);
    }

    public class ConsumeAdapter extends BaseQuickAdapter<TradeLog, BaseViewHolder> {
        public ConsumeAdapter(List<TradeLog> data) {
            super(R.layout.item_consume, data);
        }

        @Override
        public void convert(BaseViewHolder helper, TradeLog tradeLog) {
            Logger.logInfo(TAG, "TradeLog:" + GSON.toJson(tradeLog));
            //消费
            helper.setText(R.id.recharge, getString(R.string.consume));

            if (tradeLog.getTradeDate() != null) {
                // Strings longer than four characters are parsed as yyyyMMdd and four-character
                // ones as MMdd; shorter strings leave recharge_time unset.
                if (tradeLog.getTradeDate().length() > 4) {
                    helper.setText(R.id.recharge_time, StringUtils.formatDateFromString(tradeLog.getTradeDate(),
                            "yyyyMMdd", "yyyy-MM-dd"));
                } else if (tradeLog.getTradeDate().length() == 4) {
                    helper.setText(R.id.recharge_time, StringUtils.formatDateFromString(tradeLog.getTradeDate(),
                            "MMdd", "MM-dd"));
                }
            }

            // The recharge_date view gets the time of day, e.g. 143005 becomes 14:30:05.
            helper.setText(R.id.recharge_date, StringUtils.formatDateFromString(tradeLog.getTradeTime(),
                    "HHmmss", "HH:mm:ss"));

            // The float cast keeps the fraction: an amount of 1234 shows as - ¥ 12.34, where
            // integer division would give 12.
            helper.setText(R.id.cost, String.format(LocaleUtil.getDefault(), "- ¥ %1$.2f", (float) tradeLog.getAuAmount() / 100));
        }
    }
}
