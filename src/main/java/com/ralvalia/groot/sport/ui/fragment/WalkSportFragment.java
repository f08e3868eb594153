/*
 * Shows walking totals and a paged list of walk records, grouped under month titles, inside a
 * pull-to-refresh list that loads more as it scrolls. initData, pull-to-refresh and first
 * visibility call the two requests. History replies fill dataList, which the adapter shows.
 * Summary replies are stored in summary and written to the header views by updateSummaryViews. The
 * shared page field drives paging: load-more raises it before a request, refresh sets it to 1, and
 * each reply or failure resets it from the server's page. The header is attached to the list only
 * in test mode.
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
import com.ralvalia.groot.base.ui.utils.SportUtil;
import com.ralvalia.groot.base.ui.widgets.CircleProgressView;
import com.ralvalia.groot.base.ui.widgets.EmptyLoadMoreView;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.entity.SportSummary;
import com.ralvalia.groot.global.model.entity.UnitInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.util.TimeFormat;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.sport.adapters.WalkSportAdapter;
import com.ralvalia.groot.sport.base.BaseSportFragment;
import com.ralvalia.groot.sport.model.SportLevelManager;
import com.ralvalia.groot.sport.model.api.SportApi;
import com.ralvalia.groot.sport.model.entity.SportHistory;
import com.ralvalia.groot.sport.model.entity.SportLevel;
import com.ralvalia.groot.sport.ui.R;
import com.ralvalia.groot.sport.ui.RunDetailActivity;
import com.ralvalia.groot.sport.ui.WalkLevelActivity;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WalkSportFragment extends BaseSportFragment implements View.OnClickListener {
    public CircleProgressView progressView;
    public RyTextView distanceText;
    public RyTextView unitText;
    public RyTextView countText;
    public RyTextView daysText;
    public RyTextView calorieText;
    public RyTextView levelText;
    public SmartRefreshLayout refreshLayout;
    public MaterialHeader refreshHeader;
    public RyRecyclerView recyclerView;
    public WalkSportAdapter adapter;
    public View emptyView;
    /**
     * Holds both SportHistory.Data records and SportMonthTitle entries in display order; the
     * adapter is built on this same list object, so edits show once notifyDataSetChanged is
     * called.
     */
    public List<SportHistory.Data> dataList;
    public SportHistory history;
    /**
     * Page of history to request next, starting at 1; requests read it, and replies overwrite it
     * with the page the server reports.
     */
    public int page = 1;
    public SportSummary summary;
    public SportLevelManager levelManager;


    /**
     * The title goes into the fragment arguments under the key "title".
     */
    public static WalkSportFragment newInstance(String title) {
        WalkSportFragment fragment = new WalkSportFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSportStatusChanged(boolean isAdded) {
        // Refreshing needs the views from initView and an attached fragment; autoRefresh starts
        // the refresh animation and runs the listener set in initView, which reloads both summary
        // and history.
        if (refreshLayout != null) {
            Logger.logError(TAG, "isRefresh");
            if (isAdded()) {
                refreshLayout.autoRefresh();
            }
        }
    }

    /**
     * 刷新适配器数据
     */
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onVisibilityChanged(boolean visible) {
        // The adapter is null until initView has run, so a visibility change before then does
        // nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initData() {
        levelManager = new SportLevelManager();
        requestSportSummary();
        requestSportHistory();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshHeader = (MaterialHeader) refreshLayout.getRefreshHeader();
        recyclerView = view.findViewById(R.id.recycler_view);
        // Both views are inflated without a parent; the header is added to the list only in test
        // mode, and emptyView is later used either as a footer or as the adapter's empty view.
        View headView = LayoutInflater.from(context).inflate(R.layout.layout_walk_sport_header, null);
        emptyView = LayoutInflater.from(context).inflate(R.layout.layout_sport_empty, null);

        progressView = headView.findViewById(R.id.circle_progress);
        distanceText = headView.findViewById(R.id.tv_distance);
        unitText = headView.findViewById(R.id.tv_distance_unit);
        countText = headView.findViewById(R.id.tv_count);
        daysText = headView.findViewById(R.id.tv_days);
        calorieText = headView.findViewById(R.id.tv_calorie);
        levelText = headView.findViewById(R.id.tv_level);
        levelText.setOnClickListener(this);

        dataList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new WalkSportAdapter(dataList);
        if (AppRuntime.isTestMode) {
            adapter.addHeaderView(headView);
        }

        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Month titles and positions outside dataList are ignored, so get never goes out of range.
                if (position < dataList.size() && !(dataList.get(position) instanceof SportHistory.SportMonthTitle)) {
                    jumpToDetail(dataList.get(position));
                }
            }
        });
        // With a preload number of 5, the load-more listener fires when the list scrolls to within
        // 5 items of its end.
        adapter.setEnableLoadMore(true);
        adapter.setLoadMoreView(new EmptyLoadMoreView());
        adapter.setPreLoadNumber(5);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // A next page is requested only after a first reply and while more pages remain.
                // For example, at page 2 of 3 it asks for page 3; at page 3 of 3, or with no reply
                // yet, loadMoreEnd stops further loading.
                if (history != null) {
                    if (page < history.getTotalPage()) {
                        page++;
                        requestSportHistory();
                        return;
                    }
                }
                adapter.loadMoreEnd();
            }
        }, recyclerView);

        refreshHeader.setColorSchemeColors(Color.parseColor("#18D5BC"));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Going back to page 1 makes the history reply clear dataList before adding rows,
                // so refresh replaces the list instead of appending to it.
                page = 1;
                requestSportSummary();
                requestSportHistory();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The walk distance is passed under "key_parcelable" only once a summary has loaded;
        // otherwise the level screen opens without it.
        if (view.getId() == R.id.tv_level) {
            Intent intent = new Intent(context, WalkLevelActivity.class);
            if (summary != null) {
                intent.putExtra("key_parcelable", summary.getDistance());
            }
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_walk_sport, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing on resume picks up a length unit that may have changed while the fragment was
        // hidden.
        updateSummaryViews();
    }

    @Override
    public void onVisibleToUser(boolean visible) {
        super.onVisibleToUser(visible);
        // Only data not yet loaded is fetched, so switching back to this fragment does not repeat
        // requests that already succeeded.
        if (visible) {
            if (summary == null) {
                requestSportSummary();
            }
            if (history == null) {
                requestSportHistory();
            }
        }
    }

    /**
     * 获取步行记录列表
     */
    public final void requestSportHistory() {
        // Asks for page `page` of the "walk" history; the callback either merges the reply into
        // dataList or restores paging state on failure.
        SportApi.getSportHistoryList("walk", page, new AsyncCallback<RestResult<SportHistory>, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onSuccess(RestResult<SportHistory> result) {
                Logger.logInfo("groot-sport-ui", "RunFragment.getSportHistoryList onSuccess:" + GSON.toJson(result));
                // Replies that arrive after the fragment is detached are dropped, since its views
                // and adapter can no longer be updated.
                if (!isAdded()) {
                    return;
                }
                history = result.getResult();
                // The page comes from the reply, so load-more goes on from the page the server
                // actually returned.
                page = history.getPage();
                if (page == 1) {
                    dataList.clear();
                    refreshLayout.finishRefresh();
                }
                // The grouping starts from the month of the list's last entry, or from no month
                // when the list is empty.
                String month = dataList.isEmpty() ? "" : TimeFormat.formatTime(dataList.get(dataList.size() - 1).getTime(), "yyyy-MM");
                // Each record is preceded by a month title whenever its "yyyy-MM" differs from the
                // record before it in the list. For example, records in months A, A, B become:
                // title A, record, record, title B, record. A reply that goes on with the list's
                // last month adds no second title.
                for (SportHistory.Data data : result.getResult().getData()) {
                    String time = TimeFormat.formatTime(data.getTime(), "yyyy-MM");
                    if (!TextUtils.equals(month, time)) {
                        SportHistory.SportMonthTitle title = new SportHistory.SportMonthTitle(data.getTime());
                        dataList.add(title);
                        month = time;
                    }
                    dataList.add(data);
                }

                // An empty result shows emptyView. In test mode it becomes a footer, removed first
                // so it is never added twice, because the header row keeps the list non-empty.
                // Otherwise it is set as the adapter's empty view. Once records exist, test mode
                // removes the footer again.
                if (dataList.isEmpty()) {
                    if (AppRuntime.isTestMode) {
                        adapter.removeFooterView(emptyView);
                        adapter.setFooterView(emptyView);
                    } else {
                        //无数据时显示空布局
                        adapter.setEmptyView(emptyView);
                    }
                } else if (AppRuntime.isTestMode) {
                    adapter.removeFooterView(emptyView);
                }
                adapter.notifyDataSetChanged();
                // Ends the load-more state so the adapter can ask for the next page again.
                adapter.loadMoreComplete();
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                Logger.logError("groot-sport-ui", "RunFragment.getSportHistoryList onFailure:" + error);
                if (!isAdded()) {
                    return;
                }
                // Restores page to the last page that loaded, undoing the load-more increment. For
                // example, page 2 loaded, load-more sets 3, the call fails, page goes back to 2,
                // and the next load-more retries page 3.
                if (history != null) {
                    page = history.getPage();
                }
                // Both the refresh animation and the load-more state are ended, so the user can
                // retry either one.
                refreshLayout.finishRefresh();
                adapter.loadMoreComplete();
            }
        });
    }

    /**
     * 获取步行汇总数据
     */
    public final void requestSportSummary() {
        SportApi.getSportSummary("walk", new AsyncCallback<RestResult<SportSummary>, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onSuccess(RestResult<SportSummary> result) {
                Logger.logInfo("groot-sport-ui", "RunFragment.getSportSummary onSuccess:" + GSON.toJson(result));
                // The reply is stored even when the fragment is detached; updateSummaryViews
                // checks isAdded before touching views, and onResume redraws from the stored
                // summary.
                summary = result.getResult();
                updateSummaryViews();
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                Logger.logError("groot-sport-ui", "RunFragment.getSportSummary onFailure:" + error);
            }
        });
    }

    /**
     * 更新汇总数据
     */
    @SuppressLint("SetTextI18n")
    public final void updateSummaryViews() {
        // Views are written only while the fragment is attached; onResume calls this again so the
        // header catches up.
        if (!isAdded()) {
            return;
        }
        // The unit label and the distance conversion below both follow the user's length unit
        // setting.
        int unit = userService.getLengthUnit();
        if (unit == UnitInfo.UNIT_METRIC) {
            unitText.setText(R.string.unit_km);
        } else {
            unitText.setText(R.string.unit_mile);
        }
        if (summary != null) {
            if (levelManager != null) {
                // The walk level list is built from the total distance; each level reports whether
                // that distance reaches it.
                SportLevel sportLevel = levelManager.getSportLevel(SportLevelManager.Type.WALK, summary.getDistance());
                // The next level is the first one not yet reached. If every level is reached,
                // the progress view keeps its previous max and progress.
                SportLevel.Level nextLevel = null;
                for (SportLevel.Level level : sportLevel.getLevelList()) {
                    if (!level.isReach()) {
                        nextLevel = level;
                        break;
                    }
                }
                if (nextLevel != null) {
                    // Level mileage is scaled by 1000 to match the distance units. For example, a
                    // next level of 5 and a distance of 3200 give max 5000 and progress 3200.
                    progressView.setMax(nextLevel.getMileage() * 1000);
                    progressView.setProgress(summary.getDistance());
                }
            }

            // Dividing by 1000 turns 3200 into 3.2, which is converted to miles when the unit is
            // not metric and then formatted.
            float total = summary.getDistance() / 1000.0F;
            if (unit != UnitInfo.UNIT_METRIC) {
                total = SportUtil.kmToMile(total);
            }
            distanceText.setText(SportUtil.formatDistance(total) + "");

            daysText.setText(String.format(Locale.getDefault(), "%d", summary.getDays()));
            countText.setText(String.format(Locale.getDefault(), "%d", summary.getCount()));
            calorieText.setText(String.format(Locale.getDefault(), "%d", summary.getCalorie()));
            levelText.setText(String.format(Locale.getDefault(), getString(R.string.sport_level_format), summary.getLevel()));
        } else {
            // Without a summary, the ring is reset and every number shows a "- -" placeholder,
            // including inside the level text format.
            progressView.setProgress(0.0F);
            String content = String.format(Locale.getDefault(), "%s", "- -");
            distanceText.setText(content);
            daysText.setText(content);
            countText.setText(content);
            calorieText.setText(content);
            levelText.setText(String.format(Locale.getDefault(), getString(R.string.sport_level_format), "- -"));
        }
    }

    /**
     * Opens the record detail with the record id under "key_parcelable" and "indoor" set to true
     * for any record type SportUtil does not count as outdoor.
     */
    public final void jumpToDetail(SportHistory.Data data) {
        Intent intent = new Intent(context, RunDetailActivity.class);
        intent.putExtra("key_parcelable", data.getRecordId());
        intent.putExtra("indoor", !SportUtil.isOutdoor(data.getType()));
        startActivity(intent);
    }

}
