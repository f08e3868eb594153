/*
 * Shows the user's running totals and a paged list of past runs, and reloads both on
 * pull-to-refresh or when the parent sends a status signal. requestSportSummary stores the summary
 * in sportSummary and passes it to updateSummaryViews. requestSportHistory appends each fetched
 * page to dataList and puts month title rows between records. The adapter's load-more callback
 * advances pageIndex until the server's total page count is reached. The history callback uses
 * dataList, adapter and refreshLayout, so initView must have run before a response arrives. The
 * summary header joins the list only when AppRuntime.isTestMode is set.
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
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.common.util.TimeFormat;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.sport.adapters.RunSportAdapter;
import com.ralvalia.groot.sport.base.BaseSportFragment;
import com.ralvalia.groot.sport.model.SportLevelManager;
import com.ralvalia.groot.sport.model.api.SportApi;
import com.ralvalia.groot.sport.model.entity.SportHistory;
import com.ralvalia.groot.sport.model.entity.SportLevel;
import com.ralvalia.groot.sport.ui.R;
import com.ralvalia.groot.sport.ui.RunDetailActivity;
import com.ralvalia.groot.sport.ui.RunLevelActivity;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class RunFragment extends BaseSportFragment implements View.OnClickListener {
    public RyRecyclerView recyclerView;
    public RunSportAdapter adapter;
    public CircleProgressView progressView;
    public RyTextView distanceView;
    public RyTextView daysView;
    public RyTextView countView;
    public RyTextView calorieView;
    public RyTextView levelView;
    public RyTextView statusView;

    /**
     * Null until the first summary request succeeds; while null, updateSummaryViews shows dashes
     * and onVisibleToUser asks for the summary again.
     */
    public SportSummary sportSummary;
    /**
     * Last history page received; its page and total page decide whether load-more fetches another
     * page or ends.
     */
    public SportHistory sportHistory;
    /**
     * The same list object is handed to RunSportAdapter, so it is changed in place and shows only
     * after notifyDataSetChanged; it mixes SportMonthTitle rows with run records.
     */
    public List<SportHistory.Data> dataList;

    public SmartRefreshLayout refreshLayout;
    public MaterialHeader refreshHeader;
    public SportLevelManager levelManager;
    public View emptyLayout;
    /**
     * One-based page to request next; a successful response overwrites it with the server's page
     * and a failure puts it back to the last page received.
     */
    public int pageIndex = 1;


    @Override
    public void onSportStatusChanged(boolean reFresh) {
        if (refreshLayout != null) {
            Logger.logError(TAG, "isRefresh");
            if (!isAdded()) return;
            refreshLayout.autoRefresh();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initData() {
        // Must exist before a summary arrives, or updateSummaryViews leaves the progress ring
        // untouched.
        levelManager = new SportLevelManager();
        requestSportSummary();
        requestSportHistory();
    }

    @Override
    public void initView(View parentView, Bundle savedInstanceState) {
        refreshLayout = parentView.findViewById(R.id.r);
        refreshHeader = (MaterialHeader) refreshLayout.getRefreshHeader();
        recyclerView = parentView.findViewById(R.id.t);

        View headerView = LayoutInflater.from(context).inflate(R.layout.D, null);
        emptyLayout = LayoutInflater.from(context).inflate(R.layout.H, null);
        progressView = headerView.findViewById(R.id.c);
        distanceView = headerView.findViewById(R.id.e0);
        statusView = headerView.findViewById(R.id.f0);
        countView = headerView.findViewById(R.id.a0);
        daysView = headerView.findViewById(R.id.c0);
        calorieView = headerView.findViewById(R.id.Z);
        levelView = headerView.findViewById(R.id.H);
        levelView.setOnClickListener(this);
        dataList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RunSportAdapter(dataList);
        // Outside test mode the summary views are filled but never shown in the list.
        if (AppRuntime.isTestMode){
            adapter.addHeaderView(headerView);
        }
        recyclerView.setAdapter(adapter);
        // Only records inside dataList open a detail screen; month titles and anything past its end do nothing.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            if (position < dataList.size() && !(dataList.get(position) instanceof SportHistory.SportMonthTitle)) {
                openRunDetail(dataList.get(position));
            }
        });
        // The empty load-more view keeps the footer blank, and the threshold of 5 asks for the
        // next page a few rows before the end.
        adapter.setEnableLoadMore(true);
        adapter.setLoadMoreView(new EmptyLoadMoreView());
        adapter.setPreLoadNumber(5);
        adapter.setOnLoadMoreListener(() -> {
            // Stops paging once pageIndex reaches the server's total; loadMoreEnd keeps the
            // adapter from calling this listener again.
            if (sportHistory != null && pageIndex < sportHistory.getTotalPage()) {
                pageIndex++;
                requestSportHistory();
            } else {
                adapter.loadMoreEnd();
            }
        }, recyclerView);

        refreshHeader.setColorSchemeColors(Color.parseColor("#18D5BC"));
        refreshLayout.setEnableRefresh(true);
        // Resetting to page 1 makes the next history success clear dataList before it adds rows.
        refreshLayout.setOnRefreshListener(t -> {
            pageIndex = 1;
            requestSportSummary();
            requestSportHistory();
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.H) {
            Intent intent = new Intent(context, RunLevelActivity.class);
            // Without a loaded summary, RunLevelActivity starts with no distance extra.
            if (sportSummary != null) {
                intent.putExtra("key_parcelable", sportSummary.getDistance());
            }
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
        return inflater.inflate(R.layout.s, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSummaryViews();
    }

    @Override
    public void onVisibleToUser(boolean visible) {
        super.onVisibleToUser(visible);
        // Loads lazily: a page becoming visible fetches only the data it does not yet hold.
        if (visible) {
            if (sportSummary == null) {
                requestSportSummary();
            }
            if (sportHistory == null) {
                requestSportHistory();
            }
        }
    }

    public final void requestSportHistory() {
        SportApi.getSportHistoryList("run", pageIndex, new AsyncCallback<RestResult<SportHistory>, Error>() {
            @Override
            public void onSuccess(RestResult<SportHistory> result) {
                Logger.logInfo("groot-sport-ui", "RunFragment.getSportHistoryList onSuccess:" + GSON.toJson(result));
                // Replies that arrive after the fragment is detached are dropped before any view
                // or list is touched.
                if (!isAdded()) return;
                sportHistory = result.getResult();
                // The server's page replaces the requested one, so later load-more steps count
                // from what was actually returned.
                pageIndex = sportHistory.getPage();

                // Page 1 means a fresh list, and it also ends the pull-to-refresh spinner.
                if (pageIndex == 1) {
                    dataList.clear();
                    refreshLayout.finishRefresh();
                }
                // The title is taken from the list's last row, so a month that continues from the
                // previous page gets no second title. Example: the list ends in month M and the
                // new page holds M, M, N; it adds two records, then a title for N, then the N
                // record.
                String lastTitle = dataList.isEmpty() ? "" : TimeFormat.formatTime(dataList.get(dataList.size() - 1).getTime(), "yyyy-MM");
                // A SportMonthTitle row goes before the first record of each "yyyy-MM" not already
                // ending the list, so dataList mixes title rows and records.
                for (SportHistory.Data data : result.getResult().getData()) {
                    String yearMonth = TimeFormat.formatTime(data.getTime(), "yyyy-MM");
                    if (!TextUtils.equals(lastTitle, yearMonth)) {
                        lastTitle = yearMonth;
                        dataList.add(new SportHistory.SportMonthTitle(data.getTime()));
                    }
                    dataList.add(data);
                }
                // In test mode the empty layout becomes a footer under the header. It is removed
                // first so it is never attached twice, and it is removed again once rows exist.
                if (dataList.isEmpty()) {
                    if (AppRuntime.isTestMode){
                        adapter.removeFooterView(emptyLayout);
                        adapter.setFooterView(emptyLayout);
                    }else {
                        adapter.setEmptyView(emptyLayout);
                    }
                } else if (AppRuntime.isTestMode) {
                    adapter.removeFooterView(emptyLayout);
                }
                adapter.notifyDataSetChanged();
                // Re-arms load-more so reaching the end of the list asks for the next page.
                adapter.loadMoreComplete();
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError("groot-sport-ui", "RunFragment.getSportHistoryList onFailure:" + error);
                if (!isAdded()) return;
                // Going back to the last page received means the next load-more retries the page
                // that failed.
                if (sportHistory != null) {
                    pageIndex = sportHistory.getPage();
                }
                // Both spinners are stopped on failure, so the list does not stay stuck in a
                // loading state.
                refreshLayout.finishRefresh();
                adapter.loadMoreComplete();

            }
        });
    }

    public final void requestSportSummary() {
        SportApi.getSportSummary("run", new AsyncCallback<RestResult<SportSummary>, Error>() {
            @Override
            public void onSuccess(RestResult<SportSummary> result) {
                Logger.logInfo("groot-sport-ui", "RunFragment.getSportSummary onSuccess:" + GSON.toJson(result));
                sportSummary = result.getResult();
                // updateSummaryViews itself returns when the fragment is detached, which protects
                // this late callback.
                updateSummaryViews();
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError("groot-sport-ui", "RunFragment.getSportSummary onFailure:" + error);

            }
        });
    }

    @SuppressLint("SetTextI18n")
    public final void updateSummaryViews() {
        if (!isAdded()) return;
        // The length unit chooses both the status text and whether the distance is converted
        // below.
        int unitType = ModuleManager.getInstance().getUserService().getLengthUnit();
        if (unitType == UnitInfo.UNIT_METRIC) {
            statusView.setText(R.string.T);
        } else {
            statusView.setText(R.string.U);
        }
        if (sportSummary != null) {
            if (levelManager != null) {
                // The first level not yet reached becomes the progress target.
                SportLevel sportLevel = levelManager.getSportLevel(SportLevelManager.Type.RUN, sportSummary.getDistance());
                SportLevel.Level nextLevel = null;
                for (SportLevel.Level level : sportLevel.getLevelList()) {
                    if (!level.isReach()) {
                        nextLevel = level;
                        break;
                    }
                }
                // When every level is reached, the progress ring keeps its earlier max and
                // progress.
                if (nextLevel != null) {
                    // Mileage is scaled by 1000 to match the distance: a next level at mileage 5
                    // gives max 5000, and a distance of 3200 fills 3200 of it.
                    progressView.setMax(nextLevel.getMileage() * 1000);
                    progressView.setProgress(sportSummary.getDistance());
                }
            }
            // The same 3200 shows as 3.2 here, before any conversion for a non-metric unit.
            float kmShow = (float) (sportSummary.getDistance()) / 1000f;
            if (unitType != UnitInfo.UNIT_METRIC) {
                kmShow = SportUtil.convertDistance(kmShow);
            }
            distanceView.setText("" + SportUtil.formatDistance(kmShow));
            daysView.setText(String.format(LocaleUtil.getDefault(), "%d", sportSummary.getDays()));
            countView.setText(String.format(LocaleUtil.getDefault(), "%d", sportSummary.getCount()));
            calorieView.setText(String.format(LocaleUtil.getDefault(), "%d", sportSummary.getCalorie()));
            levelView.setText(String.format(LocaleUtil.getDefault(), getString(R.string.p), sportSummary.getLevel()));
        } else {
            // With no summary every figure shows "- -", and the level text uses its usual format
            // string with that placeholder.
            progressView.setProgress(0f);
            String dash = String.format(LocaleUtil.getDefault(), "%s", "- -");
            distanceView.setText(dash);
            daysView.setText(dash);
            countView.setText(dash);
            calorieView.setText(dash);
            levelView.setText(String.format(LocaleUtil.getDefault(), getString(R.string.p), "- -"));
        }
    }

    public final void openRunDetail(SportHistory.Data data) {
        Intent intent = new Intent(context, RunDetailActivity.class);
        // The record id travels under the same key that onClick uses for the distance; indoor is
        // true for any type SportUtil.isOutdoor rejects.
        intent.putExtra("key_parcelable", data.getRecordId());
        intent.putExtra("indoor", !SportUtil.isOutdoor(data.getType()));
        startActivity(intent);
    }

    /**
     * The title is stored in the arguments under "tag".
     */
    public static BaseSportFragment newInstance(String title) {
        RunFragment runFragment = new RunFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tag", title);
        runFragment.setArguments(bundle);
        return runFragment;
    }
}
