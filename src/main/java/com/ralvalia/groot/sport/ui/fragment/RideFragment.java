/*
 * Shows cycling ("ride") statistics as a summary header above a paged history list that groups
 * records under month titles. initView builds the views, the adapter and the refresh and load-more
 * listeners, and initData then starts loadSummary and loadHistory and registers for unit changes.
 * loadSummary stores the summary and calls updateViews to fill the header. loadHistory fetches the
 * page held in page and either replaces or extends dataList. page, history, summary and dataList
 * are shared by these callbacks, which also use refreshLayout and adapter, both created in
 * initView.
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
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.common.util.TimeFormat;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.sport.adapters.RideSportAdapter;
import com.ralvalia.groot.sport.base.BaseSportFragment;
import com.ralvalia.groot.sport.model.SportLevelManager;
import com.ralvalia.groot.sport.model.api.SportApi;
import com.ralvalia.groot.sport.model.entity.SportHistory;
import com.ralvalia.groot.sport.model.entity.SportLevel;
import com.ralvalia.groot.sport.ui.R;
import com.ralvalia.groot.sport.ui.RideDetailActivity;
import com.ralvalia.groot.sport.ui.RideLevelActivity;
import com.ralvalia.groot.sport.ui.TrainingDetailActivity;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class RideFragment extends BaseSportFragment implements View.OnClickListener, UnitChangeObserver {

    /**
     * Ignores isResume and triggers the pull-to-refresh animation, which runs the
     * OnRefreshListener set in initView and reloads both summary and history from page 1.
     */
    @Override
    public void onSportStatusChanged(boolean isResume) {
        if (refreshLayout != null) {
            Logger.logError(TAG, "isRefresh");
            if (isAdded())
                refreshLayout.autoRefresh();
        }
    }

    /**
     * Redraws list rows so their distances show in the new unit; the header's unit label is only
     * rewritten by updateViews, for example on onResume.
     */
    @Override
    public void onUnitChanged() {
        if (isAdded() && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws the rows on both visibility changes, not only when becoming visible.
     */
    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onVisibilityChanged(boolean isVisibility) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the given tag in the arguments under "tag".
     */
    public static BaseSportFragment newInstance(String tag) {
        RideFragment fragment = new RideFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null until the first successful summary load; updateViews shows placeholders and onClick
     * omits the distance extra while it is null.
     */
    public SportSummary summary;

    public CircleProgressView circleProgress;

    public RyTextView distanceText;

    public RyTextView unitText;

    public RyTextView countText;

    public RyTextView daysText;

    public RyTextView calorieText;

    public RyTextView levelText;

    public SmartRefreshLayout refreshLayout;

    public MaterialHeader refreshHeader;

    public RyRecyclerView recyclerView;

    public View emptyView;

    public RideSportAdapter adapter;

    /**
     * Holds both SportHistory.Data records and SportMonthTitle rows, which are added to this list;
     * the same instance is handed to the adapter, so changes appear after notifyDataSetChanged.
     */
    public List<SportHistory.Data> dataList;

    public SportLevelManager levelManager;

    /**
     * Last successful history response; its page and total page count drive load-more and the page
     * rollback on failure, and null means no page has loaded yet.
     */
    public SportHistory history;

    /**
     * 1-based page number sent by the next loadHistory; load-more raises it before the request,
     * refresh resets it, and responses overwrite it with the server's page.
     */
    public int page = 1;

    @Override
    public void initData() {
        // Created before the loads start so updateViews can compute the next level once the
        // summary arrives; updateViews skips the ring while it is null.
        levelManager = new SportLevelManager();
        loadSummary();
        loadHistory();
        // Paired with removeObserver in onDestroy.
        UnitHelper.addObserver(this);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshHeader = (MaterialHeader) refreshLayout.getRefreshHeader();
        recyclerView = view.findViewById(R.id.recycler_view);
        View headerView = LayoutInflater.from(context).inflate(R.layout.layout_ride_header, null);
        emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty, null);
        circleProgress = headerView.findViewById(R.id.circle_progress);
        distanceText = headerView.findViewById(R.id.distance_text);
        unitText = headerView.findViewById(R.id.unit_text);
        countText = headerView.findViewById(R.id.count_text);
        daysText = headerView.findViewById(R.id.days_text);
        calorieText = headerView.findViewById(R.id.calorie_text);
        levelText = headerView.findViewById(R.id.level_text);
        levelText.setOnClickListener(this);

        dataList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RideSportAdapter(dataList);
        // Outside test mode the header is still filled by updateViews but is not added to the
        // list.
        if (AppRuntime.isTestMode)
            adapter.addHeaderView(headerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Ignores month titles and positions that fall outside dataList.
                if (position < dataList.size() && !(dataList.get(position) instanceof SportHistory.SportMonthTitle)) {
                    RideFragment.this.startDetailActivity(dataList.get(position));
                }
            }
        });
        adapter.setEnableLoadMore(true);
        adapter.setLoadMoreView(new EmptyLoadMoreView());
        // Asks the adapter to request the next page while about five items remain below the
        // visible ones, so scrolling rarely reaches the end before data arrives.
        adapter.setPreLoadNumber(5);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: with a total of 3 pages, page 2 moves to 3 and loads; at page 3 the
                // test fails and load-more ends. A null history, as before the first page loads,
                // also ends it.
                if (history != null && page < history.getTotalPage()) {
                    page++;
                    loadHistory();
                } else {
                    adapter.loadMoreEnd();
                }
            }
        }, recyclerView);
        refreshHeader.setColorSchemeColors(Color.parseColor("#FF9720"));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to 1 makes onSuccess take the branch that clears the list and stops
                // the refresh animation.
                page = 1;
                loadSummary();
                loadHistory();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.level_text) {
            Intent intent = new Intent(context, RideLevelActivity.class);
            // The ride distance is passed under "key_parcelable"; without a summary the activity
            // gets no extra.
            if (summary != null)
                intent.putExtra("key_parcelable", summary.getDistance());
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ride, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UnitHelper.removeObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the length unit and redraws the header each time the fragment resumes.
        updateViews();
    }

    @Override
    public void onVisibleToUser(boolean isVisibleToUser) {
        super.onVisibleToUser(isVisibleToUser);
        // Loads only what has never loaded; data already present is not refreshed here.
        if (isVisibleToUser) {
            if (summary == null)
                loadSummary();
            if (history == null)
                loadHistory();
        }
    }

    /**
     * Requests the "ride" history page in page and merges it into dataList on success.
     */
    public final void loadHistory() {
        SportApi.getSportHistoryList("ride", page, new AsyncCallback<RestResult<SportHistory>, Error>() {
            @Override
            public void onFailure(Error error) {
                Logger.logError("groot-sport-ui", "RideFragment.getSportHistoryList onFailure:" + error);
                // Skips any view work once the fragment is no longer added, since the response can
                // arrive after detaching.
                if (!isAdded()) return;
                refreshLayout.finishRefresh();
                // Rolls page back to the last page that loaded: if load-more moved page from 2 to
                // 3 and the request failed, page returns to 2 so the next load-more retries page
                // 3.
                if (history != null)
                    page = history.getPage();
                // Lets the adapter ask for more again after a failed load.
                adapter.loadMoreComplete();
            }

            @Override
            public void onSuccess(RestResult<SportHistory> data) {
                Logger.logInfo("groot-sport-ui", "RideFragment.getSportHistoryList onSuccess:" + GSON.toJson(data));
                if (!isAdded()) return;
                history = data.getResult();
                // Takes the page number from the response rather than from the request.
                page = history.getPage();
                // Page 1 replaces the list, later pages append; the refresh animation is only
                // stopped here on a page-1 success or in onFailure.
                if (page == 1) {
                    dataList.clear();
                    refreshLayout.finishRefresh();
                }

                // Insert a month title before the first record of each month
                String lastTime = dataList.isEmpty() ? "" : TimeFormat.formatTime(dataList.get(dataList.size() - 1).getTime(), "yyyy-MM");
                // lastTime starts from the last record already in the list, so a month carried
                // over from the previous page gets no second title.
                for (SportHistory.Data item : data.getResult().getData()) {
                    // Example: if the list ends with a record from month A and the new page holds
                    // two records from A and then one from B, only one title is added, placed
                    // before the B record.
                    String curTime = TimeFormat.formatTime(item.getTime(), "yyyy-MM");
                    if (!TextUtils.equals(lastTime, curTime)) {
                        dataList.add(new SportHistory.SportMonthTitle(item.getTime()));
                        lastTime = curTime;
                    }
                    dataList.add(item);
                }
                // In test mode the empty view is a footer below the header, removed first so it is
                // never added twice; otherwise the adapter's own empty view is used. Non-empty
                // data removes the test-mode footer.
                if(dataList.isEmpty()){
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
                // Ends the load-more state so further pages can be requested.
                adapter.loadMoreComplete();
            }
        });
    }

    /**
     * Requests the ride summary; on failure it only logs, so any earlier summary stays shown.
     */
    public final void loadSummary() {
        SportApi.getSportSummary("ride", new AsyncCallback<RestResult<SportSummary>, Error>() {
            @Override
            public void onFailure(Error error) {
                Logger.logError("groot-sport-ui", "RideFragment.getSportSummary onFailure:" + error);
            }

            @Override
            public void onSuccess(RestResult<SportSummary> data) {
                Logger.logInfo("groot-sport-ui", "RideFragment.getSportSummary onSuccess:" + GSON.toJson(data));
                summary = data.getResult();
                // No isAdded check is needed here because updateViews returns early when the
                // fragment is not added.
                updateViews();

            }
        });
    }

    /**
     * Fills the header from summary in the user's length unit, or with "- -" placeholders while no
     * summary exists.
     */
    public final void updateViews() {
        if (!isAdded()) return;
        int unitStyle = this.userService.getLengthUnit();
        if (unitStyle == UnitInfo.UNIT_METRIC)
            unitText.setText(R.string.unit_km);
        else
            unitText.setText(R.string.unit_mile);
        if(summary!=null) {
            if (levelManager != null) {
                // Levels for the current distance; the first level with isReach false is taken as
                // the next goal.
                SportLevel sportLevel = levelManager.getSportLevel(SportLevelManager.Type.RIDE, summary.getDistance());
                // The first level not yet reached is the next goal
                SportLevel.Level nextLevel = null;
                for(SportLevel.Level level : sportLevel.getLevelList()){
                    if(!level.isReach()){
                        nextLevel = level;
                        break;
                    }
                }
                // If every level is reached, nextLevel stays null and the ring keeps its previous
                // values.
                if (nextLevel != null) {
                    // Mileage is scaled by 1000 to match the raw distance: mileage 100 and
                    // distance 45000 fill 45% of the ring.
                    circleProgress.setMax(nextLevel.getMileage() * 1000);
                    circleProgress.setProgress(summary.getDistance());
                }
            }
            // Example: distance 12345 gives 12.345 in kilometres, converted to miles before
            // formatting when the unit is not metric.
            float distance = summary.getDistance() / 1000f;
            if (unitStyle != UnitInfo.UNIT_METRIC)
                distance = SportUtil.kmToMile(distance);
            distanceText.setText(SportUtil.formatDistance(distance) + "");
            daysText.setText(String.format(LocaleUtil.getDefault(), "%d", summary.getDays()));
            countText.setText(String.format(LocaleUtil.getDefault(), "%d", summary.getCount()));
            calorieText.setText(String.format(LocaleUtil.getDefault(), "%d", summary.getCalorie()));

            levelText.setText(String.format(LocaleUtil.getDefault(), getString(R.string.ride_level_format), summary.getLevel()));
        }else{
            // Same "- -" text fills every field, including the level label's format argument.
            circleProgress.setProgress(0.0F);
            String emptyText = String.format(LocaleUtil.getDefault(), "%s", "- -");
            distanceText.setText(emptyText);
            daysText.setText(emptyText);
            countText.setText(emptyText);
            calorieText.setText(emptyText);
            levelText.setText(String.format(LocaleUtil.getDefault(), getString(R.string.ride_level_format), emptyText));
        }

    }

    /**
     * Only type "outdoor_ride" opens RideDetailActivity, with the record id and an "indoor" flag
     * that is the negation of SportUtil.isOutdoor for the type; every other type opens
     * TrainingDetailActivity with the record id alone.
     */
    public final void startDetailActivity(SportHistory.Data data){
        if(TextUtils.equals(data.getType(), "outdoor_ride")){
            Intent intent = new Intent(context, RideDetailActivity.class);
            intent.putExtra("key_parcelable", data.getRecordId());
            if (SportUtil.isOutdoor(data.getType())) {
                intent.putExtra("indoor", false);
            }else{
                intent.putExtra("indoor", true);
            }
            startActivity(intent);
        }else {
            Intent intent = new Intent(context, TrainingDetailActivity.class);
            intent.putExtra("key_parcelable", data.getRecordId());
            startActivity(intent);
        }
    }
}
