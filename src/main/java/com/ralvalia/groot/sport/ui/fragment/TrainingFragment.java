/*
 * Shows free-training statistics: a summary block and a paged list of past sessions, both fetched
 * from SportApi under the "free" type. Pull-to-refresh and load-more both lead to loadSummary and
 * loadHistory. Their callbacks keep the replies in summary and history and update the header views
 * and the adapter. page, records and the adapter are shared by these listeners and callbacks. The
 * history callback uses refreshLayout, adapter and records, which initView creates, so initView
 * must have run before a reply is handled.
 */
package com.ralvalia.groot.sport.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.widgets.CircleProgressView;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.entity.SportSummary;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.common.util.TimeFormat;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.sport.base.BaseSportFragment;
import com.ralvalia.groot.sport.model.api.SportApi;
import com.ralvalia.groot.sport.model.entity.SportHistory;
import com.ralvalia.groot.sport.ui.R;
import com.ralvalia.groot.sport.ui.TrainingDetailActivity;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class TrainingFragment extends BaseSportFragment {


    private SmartRefreshLayout refreshLayout;
    private MaterialHeader refreshHeader;
    private RyRecyclerView recyclerView;
    private SportAdapter adapter;
    private RyTextView daysView;
    private RyTextView durationView;
    private RyTextView countView;
    private RyTextView calorieView;
    private View emptyView;

    /**
     * Null until the summary reply arrives; while it is null, updateSummaryViews shows placeholder
     * text.
     */
    private SportSummary summary;
    /**
     * Most recent successful history reply. Load-more compares its page with its total page count,
     * and null means nothing has loaded yet.
     */
    private SportHistory history;
    /**
     * The same list object the adapter renders, so the history callback mutates it in place and
     * then notifies the adapter.
     */
    private List<SportHistory.Data> records;
    /**
     * 1-based page for the next history request. It is reset by refresh, increased by load-more
     * and replaced by the server's page on each reply.
     */
    private int page = 1;


    /**
     * Stores the given tag in the argument bundle under the key "tag".
     */
    public static BaseSportFragment newInstance(String tag) {
        TrainingFragment fragment = new TrainingFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onSportStatusChanged(boolean isSporting) {
        if (refreshLayout != null) {
            Logger.logError(TAG, "isRefresh");
            if (isAdded()) {
                refreshLayout.autoRefresh();
            }
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onVisibilityChanged(boolean isSporting) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.u, null);
    }

    @Override
    public void initData() {

        loadSummary();
        loadHistory();
        updateSummaryViews();
    }

    @Override
    public void initView(View view, @Nullable Bundle savedInstanceState) {
        refreshLayout = view.findViewById(R.id.r);
        refreshHeader = (MaterialHeader) refreshLayout.getRefreshHeader();
        recyclerView = view.findViewById(R.id.t);

        View headerView = LayoutInflater.from(context).inflate(R.layout.M, null);
        emptyView = LayoutInflater.from(context).inflate(R.layout.H, null);
        CircleProgressView progressView = headerView.findViewById(R.id.b);
        durationView = headerView.findViewById(R.id.d0);
        countView = headerView.findViewById(R.id.a0);
        daysView = headerView.findViewById(R.id.c0);
        calorieView = headerView.findViewById(R.id.Z);
        records = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SportAdapter(records);
        // The summary header appears in the list only in test mode; otherwise its views are filled
        // but not shown.
        if (AppRuntime.isTestMode) {
            adapter.addHeaderView(headerView);
        }
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Keeps the lookup within records, so a position past the last record opens
                // nothing.
                if (position < records.size()) {
                    openDetail(records.get(position));
                }
            }
        });


        adapter.setEnableLoadMore(true);
        // Load-more fires when five items remain below the visible end of the list.
        adapter.setPreLoadNumber(5);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Pages are requested only while the reply reports more pages. For example, with a
                // total of 4 pages, page 4 calls loadMoreEnd instead of requesting page 5.
                if (history != null && page < history.getTotalPage()) {
                    page++;
                    loadHistory();
                } else {
                    adapter.loadMoreEnd();
                }
            }
        }, recyclerView);

        refreshHeader.setColorSchemeColors(Color.parseColor("#FF8164"));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting to page 1 makes the next history reply clear the list and finish the
                // refresh.
                page = 1;
                loadSummary();
                loadHistory();
            }
        });
    }

    @Override
    public void onVisibleToUser(boolean visible) {
        super.onVisibleToUser(visible);
        if (visible) {
            if (summary == null) {
                loadSummary();
            }
            if (history == null) {
                loadHistory();
            }
        }
    }


    private void loadHistory() {
        // Requests the page held in page; the reply's own page number decides between replacing
        // and appending.
        SportApi.getSportHistoryList("free", page, new AsyncCallback<RestResult<SportHistory>, Error>() {
            @Override
            public void onSuccess(RestResult<SportHistory> result) {
                Logger.logInfo("groot-sport-ui", "TrainingFragment.getSportHistoryList onSuccess:" + GSON.toJson(result));
                if (!isAdded()) {
                    return;
                }
                history = result.getResult();
                // page follows the page the server returned, not the page that was requested.
                page = history.getPage();
                // Page 1 replaces the current records and ends the pull-to-refresh; other pages
                // are appended.
                if (page == 1) {
                    records.clear();
                    refreshLayout.finishRefresh();
                }
                records.addAll(result.getResult().getData());
                // The empty footer is detached and reattached only while records is still empty,
                // which keeps a single copy in the adapter.
                adapter.removeFooterView(emptyView);
                if (records.isEmpty()) {
                    adapter.addFooterView(emptyView);
                }
                adapter.notifyDataSetChanged();
                adapter.loadMoreComplete();

            }

            @Override
            public void onFailure(Error error) {
                Logger.logError("groot-sport-ui", "TrainingFragment.getSportHistoryList onFailure:" + error);
                // The page counter goes back to the last page that was actually loaded.
                if (history != null) {
                    page = history.getPage();
                }
                // The page reset above runs even when the fragment is detached; only the view
                // updates below need it attached.
                if (!isAdded()) {
                    return;
                }
                // Stops both loading indicators so the user can retry by pulling down or
                // scrolling.
                refreshLayout.finishRefresh();
                adapter.loadMoreComplete();
            }
        });
    }

    private void loadSummary() {
        // A successful reply is stored and drawn. A failure is only logged, and any earlier
        // summary stays on screen.
        SportApi.getSportSummary("free", new AsyncCallback<RestResult<SportSummary>, Error>() {
            @Override
            public void onSuccess(RestResult<SportSummary> result) {
                Logger.logInfo("groot-sport-ui", "TrainingFragment.getSportSummary onSuccess:" + GSON.toJson(result));
                summary = result.getResult();
                updateSummaryViews();
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError("groot-sport-ui", "TrainingFragment.getSportSummary onFailure:" + error);
            }
        });
    }


    private void updateSummaryViews() {
        if (!isAdded()) {
            return;
        }
        if (summary != null) {
            // The raw duration is divided by 3600 and shown with one decimal; for example, 5400
            // gives 1.5.
            durationView.setText(String.format(LocaleUtil.getDefault(), "%.1f", summary.getDuration() * 1.0f / (60 * 60)));
            daysView.setText(String.format(LocaleUtil.getDefault(), "%d", summary.getDays()));
            countView.setText(String.format(LocaleUtil.getDefault(), "%d", summary.getCount()));
            calorieView.setText(String.format(LocaleUtil.getDefault(), "%d", summary.getCalorie()));
        } else {
            // Without a summary, all four fields show the same placeholder.
            String content = String.format(LocaleUtil.getDefault(), "%s", "- -");
            durationView.setText(content);
            daysView.setText(content);
            countView.setText(content);
            calorieView.setText(content);
        }
    }


    /**
     * Turns each history record into one row, formatting every field directly from the item.
     */
    public class SportAdapter extends BaseQuickAdapter<SportHistory.Data, BaseViewHolder> {

        public SportAdapter(List<SportHistory.Data> data) {
            super(R.layout.N, data);
        }

        @Override
        public void convert(BaseViewHolder helper, SportHistory.Data item) {
            // The heart-rate text uses a string resource as its format pattern, with the item's
            // heart rate as the argument.
            helper
                    .setText(R.id.g0, getString(R.string.P))
                    .setText(R.id.F, TimeFormat.formatDuration(item.getTotalTime()))
                    .setText(R.id.X, TimeFormat.formatTime(item.getTime(), getString(R.string.L)))
                    .setText(R.id.S, String.format(LocaleUtil.getDefault(), getString(R.string.Q), item.getTotalHeartRate()))
                    .setText(R.id.D, String.format(LocaleUtil.getDefault(), "%d", item.getTotalCalorie()));
        }
    }

    private void openDetail(SportHistory.Data data) {
        // Only the record id is passed to the detail screen, under the key "key_parcelable".
        Intent intent = new Intent(context, TrainingDetailActivity.class);
        intent.putExtra("key_parcelable", data.getRecordId());
        startActivity(intent);
    }
}
