/*
 * Shows the overall sport summary (count, duration, distance, calories, level and progress to the
 * next level) and a paged history list with pull-to-refresh and load-more. loadSummary and
 * loadHistoryPage call SportApi with "overall". Their callbacks store summary and history, and the
 * views are then drawn from those by refreshSummaryViews and the adapter. The page field is
 * shared: a refresh resets it to 1, load-more increments it, and each response sets it from the
 * returned page. historyItems mixes month title rows with records, and a tap on a record opens the
 * ride, run or training detail screen. The fragment registers as a unit observer in initData and
 * unregisters in onDestroy.
 */
package com.ralvalia.groot.sport.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralvalia.groot.base.ui.unit.UnitChangeObserver;
import com.ralvalia.groot.base.ui.unit.UnitHelper;
import com.ralvalia.groot.base.ui.utils.SportUtil;
import com.ralvalia.groot.base.ui.widgets.CircleProgressView;
import com.ralvalia.groot.base.ui.widgets.EmptyLoadMoreView;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.entity.SportSummary;
import com.ralvalia.groot.global.model.entity.UnitInfo;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.TimeFormat;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.sport.adapters.AllSportAdapter;
import com.ralvalia.groot.sport.base.BaseSportFragment;
import com.ralvalia.groot.sport.model.SportLevelManager;
import com.ralvalia.groot.sport.model.api.SportApi;
import com.ralvalia.groot.sport.model.entity.SportHistory;
import com.ralvalia.groot.sport.model.entity.SportLevel;
import com.ralvalia.groot.sport.ui.AllLevelActivity;
import com.ralvalia.groot.sport.ui.R;
import com.ralvalia.groot.sport.ui.RideDetailActivity;
import com.ralvalia.groot.sport.ui.RunDetailActivity;
import com.ralvalia.groot.sport.ui.TrainingDetailActivity;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 全部运动列表页面
 **/
public class AllSportFragment extends BaseSportFragment implements View.OnClickListener, UnitChangeObserver {

    public SmartRefreshLayout refreshLayout;
    public RyRecyclerView recyclerView;
    public CircleProgressView progressView;
    public RyTextView countText;
    public RyTextView durationText;
    public RyTextView distanceText;
    public RyTextView calorieText;
    public RyTextView levelText;
    public AllSportAdapter adapter;
    public MaterialHeader refreshHeader;
    /**
     * Backing list handed to the adapter; holds SportMonthTitle rows interleaved with the records
     * they head.
     */
    public List<SportHistory.Data> historyItems;
    public View emptyView;
    public SportLevelManager levelManager;
    public RyTextView sportTypeText;
    /**
     * Null until a summary request succeeds; refreshSummaryViews shows placeholders while it is
     * null.
     */
    public SportSummary summary;
    /**
     * Last successfully received page, or null before the first success; supplies the total page
     * count and the page to fall back to after a failure.
     */
    public SportHistory history;
    /**
     * One-based page number sent with the next history request.
     */
    public int page = 1;

    /**
     * The title goes into the arguments under "title".
     */
    public static AllSportFragment newInstance(String title) {
        AllSportFragment fragment = new AllSportFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_sport, container, false);
    }

    @Override
    public void initData() {
        levelManager = new SportLevelManager();
        loadSummary();
        loadHistoryPage();
        // Renders whatever summary holds at this point, placeholders when it is still null; the
        // callbacks render again once data arrives.
        refreshSummaryViews();
        UnitHelper.addObserver(this);
    }

    @Override
    public void initView(View v, Bundle savedInstanceState) {
        refreshLayout = v.findViewById(R.id.refresh_layout);
        refreshHeader = (MaterialHeader) refreshLayout.getRefreshHeader();
        recyclerView = v.findViewById(R.id.rv_sport_history);

        // Header and empty view are inflated without a parent and attached to the adapter later,
        // as needed.
        View headView = LayoutInflater.from(context).inflate(R.layout.header_all_sport, null);
        emptyView = LayoutInflater.from(context).inflate(R.layout.view_sport_history_empty, null);

        progressView = headView.findViewById(R.id.progress_view);
        countText = headView.findViewById(R.id.tv_count);
        distanceText = headView.findViewById(R.id.tv_distance);
        durationText = headView.findViewById(R.id.tv_duration);
        calorieText = headView.findViewById(R.id.tv_calorie);
        levelText = headView.findViewById(R.id.tv_level);
        sportTypeText = headView.findViewById(R.id.tv_distance_unit);
        levelText.setOnClickListener(this);

        historyItems = new ArrayList<>();

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new AllSportAdapter(historyItems);

        // The summary header is only attached in test mode; otherwise its views are still filled
        // but never appear in the list.
        if (AppRuntime.isTestMode) {
            adapter.addHeaderView(headView);
        }

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Ignores month titles and positions beyond the loaded list.
                if (position < historyItems.size() && !(historyItems.get(position) instanceof SportHistory.SportMonthTitle)) {
                    openSportDetail(historyItems.get(position));
                }
            }
        });

        adapter.setEnableLoadMore(true);
        // Asks for the next page when the list scrolls to within five items of its end.
        adapter.setPreLoadNumber(5);
        adapter.setLoadMoreView(new EmptyLoadMoreView());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Without a received page, or once page reaches the total page count, loadMoreEnd
                // stops further requests. Example: with a total of 3 pages and page at 3, no
                // request is sent.
                if (history != null && page < history.getTotalPage()) {
                    page++;
                    loadHistoryPage();
                } else {
                    adapter.loadMoreEnd();
                }
            }
        }, recyclerView);

        refreshHeader.setColorSchemeColors(Color.parseColor("#18D5BC"));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to 1 makes the success callback clear the list and end the refresh
                // animation.
                page = 1;
                loadSummary();
                loadHistoryPage();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_level) {
            Intent intent = new Intent(context, AllLevelActivity.class);
            // The summary count goes to AllLevelActivity only when a summary has loaded; otherwise
            // the intent carries no extra.
            if (summary != null) {
                intent.putExtra("key_parcelable", summary.getCount());
            }
            startActivity(intent);
        }
    }

    @Override
    public void onSportStatusChanged(boolean isRefresh) {
        // Auto-refresh is only triggered once the views exist and the fragment is attached.
        if (refreshLayout != null) {
            Logger.logError(TAG, "isRefresh=" + isRefresh);
            if (isAdded()) {
                refreshLayout.autoRefresh();
            }
        }
    }

    @Override
    public void onUnitChanged() {
        // The rows are redrawn so their distances follow the new unit.
        if (!isAdded()) {
            return;
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UnitHelper.removeObserver(this);
    }

    @Override
    public void onResume() {
        // Redraws the header and rows from cached data without sending new requests; skipped until
        // a summary exists, so the adapter is assumed to be set up by then.
        if (summary != null) {
            refreshSummaryViews();
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onVisibleToUser(boolean visible) {
        super.onVisibleToUser(visible);
        if (visible) {
            // On becoming visible, only data that has not yet arrived is requested.
            if (summary == null) {
                loadSummary();
            }
            if (history == null) {
                loadHistoryPage();
            }
        }
    }

    public final void loadHistoryPage() {
        SportApi.getSportHistoryList("overall", page, new AsyncCallback<RestResult<SportHistory>, Error>() {
            @Override
            public void onSuccess(RestResult<SportHistory> restResult) {
                Logger.logInfo("groot-sport-ui", "RunFragment.getSportHistoryList onSuccess:" + GSON.toJson(restResult));
                // Responses arriving after the fragment is detached are dropped, since the views
                // would no longer be usable.
                if (!isAdded()) {
                    return;
                }
                history = restResult.getResult();
                // The local counter follows the page the server returned.
                page = history.getPage();
                // Page 1 replaces the list and ends the refresh indicator; later pages append.
                if (page == 1) {
                    historyItems.clear();
                    refreshLayout.finishRefresh();
                }

                // An empty list starts from "", so the first record always gets a title row;
                // otherwise the comparison starts from the last item already shown. Example: if
                // the previous page ended in month M and the new one holds records from M and then
                // N, only a title for N is added.
                String lastMonth = historyItems.isEmpty() ? "" : TimeFormat.formatTime(historyItems.get(historyItems.size() - 1).getTime(), "yyyy-MM");
                // A month title row is inserted before the first record of each new year-month,
                // counting on from the last record already in the list.
                for (SportHistory.Data data : restResult.getResult().getData()) {
                    String dateStr = TimeFormat.formatTime(data.getTime(), "yyyy-MM");
                    if (!TextUtils.equals(lastMonth, dateStr)) {
                        lastMonth = dateStr;
                        historyItems.add(new SportHistory.SportMonthTitle(data.getTime()));
                    }
                    historyItems.add(data);
                }
                // In test mode the empty view is used as a footer below the header, removed first
                // so it is never attached twice, and removed again once records exist. Otherwise
                // the adapter's own empty view is used.
                if (historyItems.isEmpty()) {
                    if (AppRuntime.isTestMode) {
                        adapter.removeFooterView(emptyView);
                        adapter.setFooterView(emptyView);
                    } else {
                        adapter.setEmptyView(emptyView);
                    }
                } else if (AppRuntime.isTestMode) {
                    adapter.removeFooterView(emptyView);
                }
                adapter.notifyDataSetChanged();
                // Marks the current load as finished so load-more can fire again.
                adapter.loadMoreComplete();
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError("groot-sport-ui", "RunFragment.getSportHistoryList onFailure:" + error);
                if (!isAdded()) {
                    return;
                }
                // The page goes back to the last one received, so a failed page is requested again.
                if (history != null) {
                    page = history.getPage();
                }
                // Both indicators are stopped on failure too, so neither spinner stays visible.
                refreshLayout.finishRefresh();
                adapter.loadMoreComplete();
            }
        });
    }


    public final void loadSummary() {

        SportApi.getSportSummary("overall", new AsyncCallback<RestResult<SportSummary>, Error>() {
            @Override
            public void onSuccess(RestResult<SportSummary> restResult) {
                Logger.logInfo("groot-sport-ui", "RunFragment.getSportSummary onSuccess:" + GSON.toJson(restResult));
                // No attachment check here; refreshSummaryViews returns early itself when the
                // fragment is not added.
                summary = restResult.getResult();
                refreshSummaryViews();
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError("groot-sport-ui", "RunFragment.getSportSummary onFailure:" + error);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    public final void refreshSummaryViews() {
        if (!isAdded()) {
            return;
        }

        // The unit is read fresh each time, so a later call reflects a changed setting.
        int unitType = ModuleManager.getInstance().getUserService().getLengthUnit();
        sportTypeText.setText(unitType == UnitInfo.UNIT_METRIC ? R.string.distance_unit_metric : R.string.distance_unit_imperial);
        if (summary == null) {
            progressView.setProgress(0.0F);
            String placeholder = String.format(Locale.getDefault(), "%s", "- -");
            countText.setText(placeholder);
            durationText.setText(placeholder);
            distanceText.setText(placeholder);
            calorieText.setText(placeholder);
            levelText.setText(String.format(Locale.getDefault(), getString(R.string.sport_level_format), "- -"));
            return;
        }
        // update progress
        if (levelManager != null) {
            // The progress ring targets the first level not yet reached: its getMileage() becomes
            // the maximum and the sport count the progress. Example: a count of 7 with the next
            // level at 10 shows 7 of 10. When every level is reached, the ring keeps its previous
            // values.
            SportLevel sportLevel = levelManager.getSportLevel(SportLevelManager.Type.ALL, summary.getCount());
            SportLevel.Level nextLevel = null;
            for (SportLevel.Level level : sportLevel.getLevelList()) {
                if (!level.isReach()) {
                    nextLevel = level;
                    break;
                }
            }
            if (nextLevel != null) {
                progressView.setMax(nextLevel.getMileage());
                progressView.setProgress(summary.getCount());
            }

        }
        countText.setText(String.format(Locale.getDefault(), "%d", summary.getCount()));
        // The duration is divided by 3600 for the hours figure, so 5400 shows as "1.5".
        float hours = summary.getDuration() / 60f / 60f;
        durationText.setText(String.format(Locale.getDefault(), "%.1f", hours));
        // The distance is divided by 1000, so 12345 becomes 12.345 km, then converted to miles for
        // non-metric users and rounded to two decimals.
        float distanceInKilometers = summary.getDistance() / 1000f;
        float distance = unitType != UnitInfo.UNIT_METRIC ? SportUtil.kilometersToMiles(distanceInKilometers) : distanceInKilometers;
        distanceText.setText("" + SportUtil.roundToTwoDecimals(distance));
        calorieText.setText(String.format(Locale.getDefault(), "%d", summary.getCalorie()));
        levelText.setText(String.format(Locale.getDefault(), getString(R.string.sport_level_format), summary.getLevel()));
    }

    public final void openSportDetail(SportHistory.Data data) {
        // Outdoor rides open the ride detail screen; the "indoor" flag is the inverse of
        // SportUtil.isOutdoorSport for the record type.
        if (TextUtils.equals(data.getType(), "outdoor_ride")) {
            Intent intent = new Intent(context, RideDetailActivity.class);
            intent.putExtra("key_parcelable", data.getRecordId());
            intent.putExtra("indoor", !SportUtil.isOutdoorSport(data.getType()));
            startActivity(intent);
            return;
        }
        // Other records with item type 0 open the run detail screen; every remaining type opens
        // the training detail screen with only the record id.
        if (data.getItemType() == 0) {
            Intent intent = new Intent(context, RunDetailActivity.class);
            intent.putExtra("key_parcelable", data.getRecordId());
            intent.putExtra("indoor", !SportUtil.isOutdoorSport(data.getType()));
            startActivity(intent);
            return;
        }

        Intent intent = new Intent(context, TrainingDetailActivity.class);
        intent.putExtra("key_parcelable", data.getRecordId());
        startActivity(intent);
    }
}
