/*
 * Shows swimming statistics: a summary block and a paged list of past sessions, both fetched from
 * SportApi under the "swim" type. initView wires a pull-to-refresh layout and a load-more adapter,
 * and both lead to loadSummary and loadHistory. Their callbacks store the replies in summary and
 * history and push them into the views. The page counter, the records list and the adapter are
 * shared by the refresh listener, the load-more listener and the network callbacks. After each
 * history reply, page is set from that reply's page number. The callbacks use refreshLayout,
 * adapter and records, which initView creates, so initView has to have run before a reply arrives.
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
import com.ralvalia.groot.sport.model.SportLevelManager;
import com.ralvalia.groot.sport.model.api.SportApi;
import com.ralvalia.groot.sport.model.entity.SportHistory;
import com.ralvalia.groot.sport.ui.R;
import com.ralvalia.groot.sport.ui.SwimmingDetailActivity;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class SwimmingFragment extends BaseSportFragment implements View.OnClickListener {


    private SmartRefreshLayout refreshLayout;
    private MaterialHeader refreshHeader;
    private RyRecyclerView recyclerView;
    private SportAdapter adapter;
    private RyTextView daysView;
    private RyTextView distanceView;
    private RyTextView countView;
    private RyTextView calorieView;
    private View emptyView;

    /**
     * Null until the first summary reply arrives; while it is null, updateSummaryViews shows
     * placeholders.
     */
    private SportSummary summary;
    /**
     * Last successful history reply. Its page and total page count drive load-more, and null means
     * no page has arrived yet.
     */
    private SportHistory history;
    /**
     * Backing list handed to the adapter. The history callback clears and appends to this same
     * object and then notifies the adapter, so the field must not be reassigned after initView.
     */
    private List<SportHistory.Data> records;
    /**
     * 1-based page number for the history request. A refresh resets it to 1, load-more increases
     * it, and each reply overwrites it with the page the server reports.
     */
    private int page = 1;


    /**
     * Stores the given tag in the argument bundle under the key "tag".
     */
    public static BaseSportFragment newInstance(String tag) {
        SwimmingFragment fragment = new SwimmingFragment();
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
        return inflater.inflate(R.layout.t, null);
    }

    @Override
    public void initData() {
        new SportLevelManager();
        loadSummary();
        loadHistory();
        updateSummaryViews();
    }

    @Override
    public void initView(View view, @Nullable Bundle savedInstanceState) {
        refreshLayout = view.findViewById(R.id.r);
        refreshHeader = (MaterialHeader) refreshLayout.getRefreshHeader();
        recyclerView = view.findViewById(R.id.t);

        View headerView = LayoutInflater.from(context).inflate(R.layout.J, null);
        emptyView = LayoutInflater.from(context).inflate(R.layout.H, null);
        distanceView = headerView.findViewById(R.id.e0);
        countView = headerView.findViewById(R.id.a0);
        daysView = headerView.findViewById(R.id.c0);
        calorieView = headerView.findViewById(R.id.Z);
        records = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SportAdapter(records);
        // The summary header is added to the list only in test mode. Otherwise its text views are
        // still filled but never displayed.
        if (AppRuntime.isTestMode) {
            adapter.addHeaderView(headerView);
        }
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Keeps the lookup inside records, so a position beyond the last record opens
                // nothing.
                if (position < records.size()) {
                    openDetail(records.get(position));
                }
            }
        });


        adapter.setEnableLoadMore(true);
        // Requests the next page when five items remain before the end of the list.
        adapter.setPreLoadNumber(5);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Another page is requested only while the last reply reports pages beyond the
                // current one. For example, page 2 of 3 moves on to 3, while at page 3 of 3
                // loadMoreEnd marks the list as finished.
                if (history != null && page < history.getTotalPage()) {
                    page++;
                    loadHistory();
                } else {
                    adapter.loadMoreEnd();
                }
            }
        }, recyclerView);

        refreshHeader.setColorSchemeColors(Color.parseColor("#05CBFF"));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Going back to page 1 makes the history reply clear the list and stop the refresh
                // animation.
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
        // Fetches the page currently held in page. The reply then decides whether the list is
        // replaced or extended.
        SportApi.getSportHistoryList("swim", page, new AsyncCallback<RestResult<SportHistory>, Error>() {
            @Override
            public void onSuccess(RestResult<SportHistory> result) {
                Logger.logInfo("groot-sport-ui", "SwimmingFragment.getSportHistoryList onSuccess:" + GSON.toJson(result));
                if (!isAdded()) {
                    return;
                }
                history = result.getResult();
                // Takes the page number from the reply, so page matches what was actually loaded.
                page = history.getPage();
                // A first page replaces the list and ends a pull-to-refresh; later pages are
                // appended.
                if (page == 1) {
                    records.clear();
                    refreshLayout.finishRefresh();
                }
                records.addAll(result.getResult().getData());
                // The empty footer is removed first and re-added only while the list is still
                // empty, so it is not attached twice.
                adapter.removeFooterView(emptyView);
                if (records.isEmpty()) {
                    adapter.addFooterView(emptyView);
                }
                adapter.notifyDataSetChanged();
                adapter.loadMoreComplete();

            }

            @Override
            public void onFailure(Error error) {
                Logger.logError("groot-sport-ui", "SwimmingFragment.getSportHistoryList onFailure:" + error);
                if (!isAdded()) {
                    return;
                }
                // After a failed load-more, page drops back to the last loaded page, so the next
                // attempt asks for the same page again.
                if (history != null) {
                    page = history.getPage();
                }
                // Both indicators are stopped so the user can pull down or scroll to try again.
                refreshLayout.finishRefresh();
                adapter.loadMoreComplete();
            }
        });
    }

    private void loadSummary() {
        // A successful reply is stored and drawn. A failure is only logged and leaves any earlier
        // summary in place.
        SportApi.getSportSummary("swim", new AsyncCallback<RestResult<SportSummary>, Error>() {
            @Override
            public void onSuccess(RestResult<SportSummary> result) {
                Logger.logInfo("groot-sport-ui", "SwimmingFragment.getSportSummary onSuccess:" + GSON.toJson(result));
                summary = result.getResult();
                updateSummaryViews();
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError("groot-sport-ui", "SwimmingFragment.getSportSummary onFailure:" + error);
            }
        });
    }


    private void updateSummaryViews() {
        if (!isAdded()) {
            return;
        }
        if (summary != null) {
            // The raw distance is divided by 1000 and shown with two decimals; for example, 2500
            // becomes 2.50.
            distanceView.setText(String.format(LocaleUtil.getDefault(), "%.2f", summary.getDistance() * 1.0f / 1000));
            daysView.setText(String.format(LocaleUtil.getDefault(), "%d", summary.getDays()));
            countView.setText(String.format(LocaleUtil.getDefault(), "%d", summary.getCount()));
            calorieView.setText(String.format(LocaleUtil.getDefault(), "%d", summary.getCalorie()));
        } else {
            // Without a summary, every field shows the same placeholder.
            String content = String.format(LocaleUtil.getDefault(), "%s", "- -");
            distanceView.setText(content);
            daysView.setText(content);
            countView.setText(content);
            calorieView.setText(content);
        }
    }


    /**
     * Binds each history record to one row, reading every field directly from the item.
     */
    public class SportAdapter extends BaseQuickAdapter<SportHistory.Data, BaseViewHolder> {

        public SportAdapter(List<SportHistory.Data> data) {
            super(R.layout.K, data);
        }

        @Override
        public void convert(BaseViewHolder helper, SportHistory.Data item) {
            // Distance uses the same divide-by-1000, two-decimal form as the summary. Pace is
            // split into minutes and seconds: for example, 385 gives 6 and 25 and is shown as
            // 06'25''.
            helper
                    .setText(R.id.g0, getString(R.string.D))
                    .setText(R.id.K, String.format(LocaleUtil.getDefault(), "%.2f", item.getTotalDistance() * 1.0f / 1000))
                    .setText(R.id.X, TimeFormat.formatTime(item.getTime(), getString(R.string.L)))
                    .setText(R.id.F, TimeFormat.formatDuration(item.getTotalTime()))
                    .setText(R.id.T, String.format(
                            LocaleUtil.getDefault(),
                            "%02d%s%02d%s", item.getTotalPace() / 60, "'",
                            item.getTotalPace() % 60, "''"
                    ))
                    .setText(R.id.D, String.format(LocaleUtil.getDefault(), "%d", item.getTotalCalorie()));
        }
    }

    private void openDetail(SportHistory.Data data) {
        // Only the record id is passed to the detail screen, under the key "key_parcelable".
        Intent intent = new Intent(context, SwimmingDetailActivity.class);
        intent.putExtra("key_parcelable", data.getRecordId());
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {

    }
}
