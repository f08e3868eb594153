/*
 * Shows the dial market: a banner carousel in a list header above a paged list of dial groups.
 * initData and the retry button both call loadBanners and loadDialList(false); scrolling near the
 * end calls loadDialList(true). The field pageIndex is shared between these calls: a fresh load
 * resets it to 1, and each successful page sets it from the server's paging data. Each group in
 * the response is wrapped and appended to wrapperList, the list the adapter was built on, and the
 * adapter is notified of each insert.
 */
package com.ralvalia.groot.device.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.EmptyLoadMoreView;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.model.api.DeviceModuleApi;
import com.ralvalia.groot.device.model.entity.DeviceDialMarketBannerItem;
import com.ralvalia.groot.device.model.entity.DeviceDialMarketResWrapper;
import com.ralvalia.groot.device.model.entity.DeviceDialMarketResult;
import com.ralvalia.groot.device.ui.adapter.DialMarketBannerAdapter;
import com.ralvalia.groot.device.ui.adapter.DialServerBoardTypeAdapter;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.NetworkUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.youth.banner.Banner;
import com.youth.banner.indicator.RectangleIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 表盘市场列表
 */
public class DeviceWatchDialMarketActivity extends BaseDeviceActivity implements View.OnClickListener {
    public RyRecyclerView recyclerView;
    public DialServerBoardTypeAdapter dialAdapter;
    /**
     * 1-based page to request next; only loadDialList reads or writes it.
     */
    public int pageIndex = 1;
    /**
     * The adapter is built on this list, so entries are only appended or cleared in place and the
     * adapter is notified of each change.
     */
    public final List<DeviceDialMarketResWrapper> wrapperList = new ArrayList<>();
    public Banner bannerView;
    /**
     * Network error view with a retry button, toggled against the list by updateEmptyState.
     */
    public View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityDeviceWatchDialMarket);
    }

    @Override
    public void onDeviceStateChange(Device.State state) {
        switch (state) {
            case CONNECTED:
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        FeatureTitleBar titleBar = (FeatureTitleBar) findViewById(R.id.featureTitleBar);
        titleBar.setTitle(getString(R.string.dialMarketTitle));
        emptyView = findViewById(R.id.networkErrorView);
        TextView emptyReload = (TextView) emptyView.findViewById(R.id.retryButton);
        // The banner lives in an inflated header, so it scrolls with the list and moves every data
        // row down by getHeaderLayoutCount().
        View headerView = LayoutInflater.from(context).inflate(R.layout.dialMarketHeader, null);
        bannerView = (Banner) headerView.findViewById(R.id.banner);
        bannerView.setIndicator(new RectangleIndicator(this));
        recyclerView = (RyRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        dialAdapter = new DialServerBoardTypeAdapter(wrapperList);
        dialAdapter.addHeaderView(headerView);
        dialAdapter.setEnableLoadMore(true);
        dialAdapter.setLoadMoreView(new EmptyLoadMoreView());
        // With BaseQuickAdapter this asks for the next page when the user scrolls within 3 items
        // of the end.
        dialAdapter.setPreLoadNumber(3);
        Device device = getCurrentDevice();
        if (device != null) {
            dialAdapter.setDevice(device);
        }
        dialAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Passing true keeps pageIndex and skips the loading dialog, so the next page is
                // appended.
                loadDialList(true);
            }
        }, recyclerView);
        recyclerView.setAdapter(dialAdapter);
        emptyReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry starts both requests again as a fresh load from page 1.
                loadBanners();
                loadDialList(false);
            }
        });
    }

    /**
     * Decides only from current network availability, not from whether any data arrived: with no
     * network the error view replaces the list.
     */
    public final void updateEmptyState() {
        if (NetworkUtil.isNetworkAvailable(context)) {
            ViewUtils.setVisibleAll(recyclerView);
            ViewUtils.setGoneAll(emptyView);
        } else {
            ViewUtils.setVisibleAll(emptyView);
            ViewUtils.setGoneAll(recyclerView);
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void initData() {
        loadBanners();
        loadDialList(false);
    }

    public final void loadBanners() {
        DeviceModuleApi.getDialBanner(getCurrentDevice().getPid(), new AsyncCallback<RestResult<List<DeviceDialMarketBannerItem>>, Error>() {
            @Override
            public void onFailure(Error error) {
                // Runs on both failure and success, so the error view appears whenever the network
                // is down when a banner reply comes back.
                updateEmptyState();
                Logger.logInfo(logTag, "getDialMarketList onFailure = " + error);
                bannerView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(RestResult<List<DeviceDialMarketBannerItem>> response) {
                updateEmptyState();
                Logger.logInfo(logTag, "getDialMarketBannerList onSuccess = " + GSON.toJson(response.getResult()));
                if (response.getResult() != null) {
                    // An empty banner list hides the banner; a null result leaves its visibility
                    // as it was.
                    if (response.getResult().size() > 0) {
                        bannerView.setVisibility(View.VISIBLE);
                        bannerView.setAdapter(new DialMarketBannerAdapter(context, response.getResult()));
                    } else {
                        bannerView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public final void loadDialList(boolean isLoadMore) {
        // Only a fresh load resets paging and shows the loading dialog; load-more requests use the
        // pageIndex stored by the last success.
        if (!isLoadMore) {
            pageIndex = 1;
            showLoadingDialog(getString(R.string.loading));
        }
        // The request carries the device's pid, the page number and the firmware version.
        DeviceModuleApi.getDialMarket(getCurrentDevice().getPid(), pageIndex, getCurrentDevice().getFwVer(), new AsyncCallback<RestResult<DeviceDialMarketResult>, Error>() {
            @Override
            public void onFailure(Error error) {
                Logger.logInfo(logTag, "getDialMarketList onFailure = " + error);
                dismissLoadingDialogOnUi();
                // A fresh-load failure hides the whole list; a later-page failure marks load-more failed.
                if (isLoadMore) {
                    dialAdapter.loadMoreFail();
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(RestResult<DeviceDialMarketResult> response) {
                dismissLoadingDialogOnUi();
                // A null response or result dismisses the dialog and changes nothing else,
                // including the load-more state.
                if (response != null && response.getResult() != null) {
                    Logger.logInfo(logTag, "getDialMarketList onSuccess = " + GSON.toJson(response.getResult()));
                    List<DeviceDialMarketResult.Res> list = response.getResult().getRes();
                    if (!isLoadMore) {
                        // Clearing and notifying before the inserts makes the insert positions
                        // below start right after the header.
                        wrapperList.clear();
                        dialAdapter.notifyDataSetChanged();
                    }
                    if (!list.isEmpty()) {
                        for (DeviceDialMarketResult.Res res : list) {
                            DeviceDialMarketResWrapper item = new DeviceDialMarketResWrapper(res);
                            wrapperList.add(item);
                            // Adapter positions count the header, so for example with one header
                            // and the first group just added, size 1 − 1 + 1 gives position 1.
                            dialAdapter.notifyItemInserted(wrapperList.size() - 1 + dialAdapter.getHeaderLayoutCount());
                        }
                    }
                    // Visibility is decided from the whole accumulated list, so an empty later
                    // page does not hide rows already shown.
                    if (!wrapperList.isEmpty()) {
                        ViewUtils.setVisibleAll(recyclerView);
                    } else {
                        ViewUtils.setGoneAll(recyclerView);
                    }
                    // For example, page 3 of 3 ends load-more and hides its footer (gone = true),
                    // while page 1 of 3 sets pageIndex to 2 for the next request.
                    if (response.getResult().getPaginate().getPage() >= response.getResult().getPaginate().getPages()) {
                        dialAdapter.loadMoreEnd(true);
                    } else {
                        pageIndex = response.getResult().getPaginate().getPage() + 1;
                    }
                    dialAdapter.loadMoreComplete();
                }
            }
        });
    }
}
