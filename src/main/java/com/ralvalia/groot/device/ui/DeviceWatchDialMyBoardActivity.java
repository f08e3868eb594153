/*
 * Shows the dials stored on the connected watch as a reorderable list, lets the user pick the
 * active dial, drag to reorder or delete rows, and writes the result back over the device service.
 * loadSurfaceList first asks the device for its dial ids and selected index, then fetches the full
 * dial records from the server into selectedSurfaces and snapshots them into savedSurfaces. Each
 * drag end or delete compares the two lists through updateSaveState to enable or disable the title
 * bar's save action, and startSave sends the ids in display order plus the selected index.
 * MyBoardAdapter keeps the selected row as an index that the drag and delete handlers shift so it
 * keeps pointing at the same dial. A network broadcast receiver and updateNetworkViews swap
 * between the online list and an offline panel.
 */
package com.ralvalia.groot.device.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.image.ImageLoader;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.base.ui.widgets.StrokeImageView;
import com.ralvalia.groot.device.DeviceConstants;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.model.api.DeviceModuleApi;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.DeviceDial;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.util.FileUtil;
import com.ralvalia.groot.lib.common.util.NetworkUtil;
import com.ralvalia.groot.lib.common.util.ZipUtil;
import com.ralvalia.groot.lib.component.download.OkDownloadClient;
import com.ralvalia.groot.lib.component.download.OnDownloadListener;
import com.ralvalia.groot.lib.component.download.model.DownloadInfo;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import groot.download.DownloadListenerHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Views are looked up in initView; initData and the device callbacks reach titleBar and
 * boardAdapter, so they rely on initView having built them.
 */
public class DeviceWatchDialMyBoardActivity extends BaseDeviceActivity
        implements View.OnClickListener {
    public FeatureTitleBar titleBar;
    public View offlineView;
    public View onlineView;
    public View loadingView;
    public View retryButton;
    public RyRecyclerView recyclerView;
    /**
     * Wraps selectedSurfaces; its selectedPosition is the index sent to the device as the active
     * dial.
     */
    public MyBoardAdapter boardAdapter;
    public TextView offlineHintText;

    /**
     * Current on-screen order. The delete handler reassigns this field to the adapter's list, so
     * later comparisons and saves follow the list after removals.
     */
    public ArrayList<DeviceDial.SurfaceInfo> selectedSurfaces = new ArrayList<>();
    /**
     * Snapshot of the order last loaded or saved; a list that differs from it by id order counts
     * as unsaved.
     */
    public List<DeviceDial.SurfaceInfo> savedSurfaces = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_activity_watch_dial_my_board);
    }

    /**
     * Runs every time the activity leaves the foreground, not only when it finishes.
     */
    @Override
    public void onStop() {
        super.onStop();
        FileUtil.deleteDirectory(DeviceConstants.getDialTempPath(context));  // 删除文件夹和文件夹里面的文件

    }

    /**
     * loadSurfaceList does nothing unless the device is connected, so the toast is the only
     * feedback offline.
     */
    @Override
    public void initData() {
        showNoNetworkToast();
        loadSurfaceList();
    }

    /**
     * The save action starts disabled with the disabled colour and is enabled later by
     * updateSaveState, onBoardItemClick or updateNetworkViews.
     */
    @Override
    public void initView() {
        titleBar = findViewById(R.id.device_layout_fragment_fl_title_bar);
        offlineView = findViewById(R.id.err_layout_fragment_no_network_lr);
        onlineView = findViewById(R.id.device_ll_add_dial);
        offlineHintText=findViewById(R.id.device_tv_my_board_tip);
        // The retry button belongs to the offline panel, so it is looked up inside offlineView
        // rather than the whole layout.
        retryButton = offlineView.findViewById(R.id.image_view_widget_retry_iv);
        retryButton.setOnClickListener(this::onRetryClick);
        titleBar.setTitle(getString(R.string.device_my_board_title))
                .setRightText(getString(R.string.common_save))
                .setRightTextColor(context.getResources().getColor(R.color.title_bar_right_disabled))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                })
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSave();
                    }
                })
                .setRightEnabled(false);
        loadingView = findViewById(R.id.loading_layout_fl_loading);

        initRecyclerView();

        // The receiver listens for connectivity, Wi-Fi state and Wi-Fi network changes; only the
        // connectivity action updates the views.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        NetworkConnectChangedReceiver receiver = new NetworkConnectChangedReceiver();
        registerReceiver(receiver, filter);
    }

    /**
     * Same steps as initData: warn when there is no network, then reload if the device is
     * connected.
     */
    private void onRetryClick(View view) {
        showNoNetworkToast();
        loadSurfaceList();
    }

    /**
     * Only shows a toast; switching the online and offline panels is left to updateNetworkViews.
     */
    public final void showNoNetworkToast() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.common_network_unavailable));
        }
    }

    /**
     * Required by View.OnClickListener; the clicks on this screen go through the listeners set in
     * initView and initRecyclerView.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Binds in onBindViewHolder instead of convert, so it can tell full binds from payload binds
     * and redraw only the selection and delete state on the latter.
     */
    public class MyBoardAdapter extends BaseItemDraggableAdapter<DeviceDial.SurfaceInfo, BaseViewHolder> {
        /**
         * Index into the adapter's data of the dial marked active; starts at 0 and is moved by
         * item clicks, drags, deletes and the list load.
         */
        public int selectedPosition = 0;

        public MyBoardAdapter(List<DeviceDial.SurfaceInfo> data) {
            super(R.layout.device_item_watch_dial_my_board, data);
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public void convert(BaseViewHolder helper, DeviceDial.SurfaceInfo item) {

        }

        /**
         * Thumbnail size and corner radius come from the current device's dial config on every
         * bind; with no device the layout's own size is kept.
         */
        @Override
        public void onBindViewHolder(BaseViewHolder holder, int positions, List<Object> payloads) {
            super.onBindViewHolder(holder, positions, payloads);
            DeviceDial.SurfaceInfo info = getData().get(positions);
            StrokeImageView thumb = (StrokeImageView) holder.getView(R.id.settings_widget_smooth_cbv_custom);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) thumb.getLayoutParams();
            Device device = getCurrentDevice();
            if (device != null) {
                params.width = device.getDeviceCapacity().getDialConfig().getActualDimensionsForUI()[0];
                params.height = device.getDeviceCapacity().getDialConfig().getActualDimensionsForUI()[1];
                thumb.setCornerRadius(device.getDeviceCapacity().getDialConfig().getRadius());
            }
            thumb.setLayoutParams(params);
            // Payload binds, as sent by onBoardItemClick and the delete handler, skip this block,
            // so the name, type text and thumbnail are not reloaded when only the selection
            // changes.
            if (payloads.isEmpty()) {
                holder.addOnClickListener(R.id.settings_widget_color_select_cbv_kit);
                holder.setText(R.id.font_family_tv_small_classic, info.getDialName());
                // Type 1 gets one label; any other type value gets the other label.
                if (1 == info.getType()) {
                    holder.setText(R.id.font_style_tv_small_classic, getString(R.string.device_dial_type_one));
                } else {
                    holder.setText(R.id.font_style_tv_small_classic, getString(R.string.device_dial_type_other));
                }


                //应用展示图
                String url = info.getAppExhibit();


                if (device != null) {
                    //应用展示图是压缩包
                    if (url.endsWith("zip")) {
                        loadThumbnail(holder, thumb, url, mContext, device.getDeviceCapacity().getDialConfig().getRadius());
                    }
                    //应用展示图不是压缩包
                    else {
                        ImageLoader.loadRoundedUrlWithoutCache(mContext, thumb, info.getAppExhibit(),
                                R.drawable.device_dial_placeholder, device.getDeviceCapacity().getDialConfig().getRadius(), true);
                    }
                }
            }

            // Compared against the layout position, so the highlight follows whatever row
            // currently sits at selectedPosition.
            if (selectedPosition == holder.getLayoutPosition()) {
                thumb.setBorderColor(Color.parseColor("#00EDB0"));
            } else {
                thumb.setBorderColor(Color.TRANSPARENT);
            }
            // With a single dial the delete icon is drawn disabled, matching the delete handler,
            // which ignores taps when one dial is left.
            if (1 == getData().size()) {
                holder.setImageResource(R.id.settings_widget_color_select_cbv_kit, R.drawable.device_ic_delete_disabled);
            } else {
                holder.setImageResource(R.id.settings_widget_color_select_cbv_kit, R.drawable.device_ic_delete);
            }
            holder.setVisible(R.id.settings_widget_color_select_cbv_kit, true);
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }
    }

    /**
     * Runs on the global worker handler. Files are keyed by the holder's layout position when the
     * row is bound. For example, position 2 downloads to clock_face_zip/StrokeThumb2.zip and shows
     * StrokeThumb2/StrokeThumb.png.
     */
    public final void loadThumbnail(BaseViewHolder holder, StrokeImageView thumb, String url, Context mContext, int radius) {
        // Read before posting so the zip and folder names match the row position at bind time, not
        // whenever the worker runs.
        int position = holder.getLayoutPosition();
        GlobalHandler.getGlobalWorkerHandler().post(() -> {
            List<DownloadInfo> mList = new ArrayList<>();
            DownloadInfo info = new DownloadInfo();
            info.setUrl(url);
            // Each position reuses one file name, so a later download for the same position writes
            // to the same path.
            info.setLocalPath(DeviceConstants.getDialRootPath(mContext) + "clock_face_zip" + File.separator + "StrokeThumb" + position+".zip");
            mList.add(info);

            // A new client and listener are created per call; onComplete does the unzip and image
            // load, and the other callbacks do nothing visible.
            OkDownloadClient downloadClient = new OkDownloadClient();
            downloadClient.addListener(new OnDownloadListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete() {
                    try {
                        // 保证下面的 IOException 捕获可以编译
                        if (false) {
                            throw (IOException) null;
                        }
                        // The path uses the position the download was started with, which the row
                        // may since have left.
                        ZipUtil.unzip(new File(DeviceConstants.getDialRootPath(mContext) + "clock_face_zip" +
                                File.separator + "StrokeThumb" + position+".zip"), true);
                        // A row scrolled away and rebound to another dial meanwhile keeps that dial's picture.
                        int now = holder.getBindingAdapterPosition();
                        if (now == RecyclerView.NO_POSITION || !url.equals(selectedSurfaces.get(now).getAppExhibit())) return;
                        ImageLoader.loadRoundedUrlWithoutCache(mContext, thumb,
                                DeviceConstants.getDialRootPath(mContext) + "clock_face_zip" +
                                        File.separator + "StrokeThumb" + position+ File.separator + "StrokeThumb.png",
                                R.drawable.device_dial_placeholder, radius,true);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.logError(logTag, "IOException: " + e.getMessage());
                    }
                }

                @Override
                public void onProgress(float f) {

                }

                @Override
                public void onCancel() {
                    DownloadListenerHelper.registerDownloadListener(this);
                }

                @Override
                public void onFailure(Error error) {

                }
            });
            downloadClient.start(mList, true);
        });
    }

    /**
     * Builds the list, its divider, drag support and the click handlers that keep selectedPosition
     * and the save state in step.
     */
    public final void initRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view_incl_dial_latest);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Nested scrolling is turned off so the list scrolls with its parent layout rather than on
        // its own.
        recyclerView.setNestedScrollingEnabled(false); // 禁止滑动
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .color(ResourceLoader.resolveAttr(context, R.attr.dividerColor))
                .sizeResId(R.dimen.divider_height)
                .marginResId(R.dimen.divider_margin_start,
                        R.dimen.divider_margin_end)
                .build());

        // The adapter is built over selectedSurfaces, so loadSurfaceList refills it in place and
        // calls notifyDataSetChanged.
        boardAdapter = new MyBoardAdapter(selectedSurfaces);
        // Reordering goes through ItemTouchHelper with the library's drag callback; a drag starts
        // from the view with R.id.common_cell_widget_cv.
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(boardAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        boardAdapter.enableDragItem(itemTouchHelper, R.id.common_cell_widget_cv, true);
        boardAdapter.setOnItemClickListener(this::onBoardItemClick);
        boardAdapter.setOnItemDragListener(new OnItemDragListener() {
                                               @Override
                                               public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int i) {
                                                   for (DeviceDial.SurfaceInfo info : selectedSurfaces) {
                                                       Logger.logInfo(logTag, "before：" + info.getId());
                                                   }
                                               }

                                               // Keeps the selection on the same dial while rows
                                               // swap. Example: selected 2, moving 2 to 3 makes it
                                               // 3; selected 3, moving 2 to 3 pushes the selected
                                               // dial to 2.
                                               @Override
                                               public void onItemDragMoving(RecyclerView.ViewHolder viewHolder, int from, RecyclerView.ViewHolder viewHolder1, int to) {
                                                   if (boardAdapter.getSelectedPosition() == from) {
                                                       boardAdapter.setSelectedPosition(to);
                                                   } else if (boardAdapter.getSelectedPosition() == to) {
                                                       boardAdapter.setSelectedPosition(from);
                                                       Logger.logError(logTag, "from == to: " + boardAdapter.getSelectedPosition());
                                                   }
                                               }

                                               // Save is only re-evaluated once the drag ends,
                                               // comparing the new order with savedSurfaces.
                                               @Override
                                               public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int i) {
                                                   updateSaveState();
                                                   for (DeviceDial.SurfaceInfo info : selectedSurfaces) {
                                                       Logger.logInfo(logTag, "after：" + info.getId());
                                                   }
                                               }
                                           }
        );

        recyclerView.setAdapter(boardAdapter);
        boardAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Ignores child clicks for positions that are no longer in the list.
                if (position < selectedSurfaces.size()) {
                    if (view.getId() == R.id.settings_widget_color_select_cbv_kit) {
                        if (selectedSurfaces.size() == 1) return;
                        // Shifts the selection so it stays on the same dial. Example with selected
                        // 3: deleting 1 makes it 2, deleting 3 resets it to 0, deleting 4 leaves
                        // it at 3.
                        int nowPos = boardAdapter.getSelectedPosition();
                        if (nowPos > position) {
                            boardAdapter.setSelectedPosition(boardAdapter.getSelectedPosition() - 1);
                        } else if (nowPos == position) {
                            boardAdapter.setSelectedPosition(0);
                        }
                        boardAdapter.getData().remove(position);
                        // Adapter positions count header rows while the data index does not, so
                        // the header count is added.
                        boardAdapter.notifyItemRemoved(position + boardAdapter.getHeaderLayoutCount());
                        selectedSurfaces = (ArrayList) boardAdapter.getData();
                        // The selected index doubles as the payload, so the row gets a partial
                        // bind that redraws only its border and delete icon.
                        boardAdapter.notifyItemChanged(boardAdapter.getSelectedPosition(),
                                boardAdapter.getSelectedPosition());
                        updateSaveState();
                    }
                }
            }
        });
    }


    @Override
    public void onDeviceStateChange(Device.State state) {
        // A reconnect reloads the list from the device; closed or failed connections only show a
        // toast, and other states are ignored.
        switch (state) {
            case CONNECTED:
                loadSurfaceList();
                break;
            case CLOSE:
            case FAILURE:
                ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.device_not_connected));
                break;
        }
    }

    /**
     * Redraws the new and old selected rows with payload binds so only their borders change.
     */
    private void onBoardItemClick(BaseQuickAdapter adapter, View view, int position) {
        int nowPosition = boardAdapter.getSelectedPosition();
        boardAdapter.setSelectedPosition(position);
        boardAdapter.notifyItemChanged(position, position);
        boardAdapter.notifyItemChanged(nowPosition, nowPosition);
        // Enables save even when the order is unchanged, since the selected dial is not part of
        // isSameSurfaceList.
        titleBar.setRightTextColor(context.getResources().getColor(R.color.title_bar_right_enabled));
        titleBar.setRightEnabled(true);
    }

    /**
     * Two-step load: device dial ids over the device service, then full records from the server;
     * the loading dialog is dismissed on every success and failure path.
     */
    public final void loadSurfaceList() {
        if (isDeviceConnected()) {            showLoadingDialog();
            getBleService().getDeviceWatchSurfaceList(true, new AsyncCallback<DeviceDial, Error>() {
                @Override
                public void onSuccess(DeviceDial deviceDial) {
                    updateNetworkViews();
                    Logger.logInfo(logTag, "getDeviceWatchSurfaceList onSuccess = " + GSON.toJson(deviceDial));
                    StringBuilder builder = new StringBuilder();
                    builder.append("[");
                    for (int i = 0; i < deviceDial.getSurfaceInfos().size(); i++) {
                        DeviceDial.SurfaceInfo surfaceInfo = deviceDial.getSurfaceInfos().get(i);
                        // If several dials are marked selected, the last one wins; if none is,
                        // selectedPosition keeps its previous value.
                        if (surfaceInfo.isSelected()) {
                            boardAdapter.setSelectedPosition(i);
                        }
                        // Builds a bracketed id list, e.g. ids 3, 7 and 12 give "[3,7,12]"; with
                        // no dials the loop is skipped and the empty check below yields "[]".
                        if (i == deviceDial.getSurfaceInfos().size() - 1) {
                            builder.append(surfaceInfo.getId() + "]");
                        } else {
                            builder.append(surfaceInfo.getId() + ",");
                        }
                    }
                    if (deviceDial.getSurfaceInfos().isEmpty()) {
                        builder.append("]");
                    }
                    String ids = builder.toString();
                    // Indices found in the device's list are used as row indices in the list the
                    // server returns.
                    int pkg = getCurrentDevice().getPid();
                    DeviceModuleApi.getDialList(ids, pkg, new AsyncCallback<RestResult<List<DeviceDial.SurfaceInfo>>, Error>() {
                        @Override
                        public void onSuccess(RestResult<List<DeviceDial.SurfaceInfo>> result) {
                            Logger.logInfo(logTag, "getDialList onSuccess = " + GSON.toJson(result));
                            dismissLoadingDialogOnUi();
                            // Loaded data replaces both lists, so the fresh list counts as saved.
                            selectedSurfaces.clear();
                            selectedSurfaces.addAll(result.getResult());

                            savedSurfaces.clear();
                            savedSurfaces.addAll(selectedSurfaces);

                            boardAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(Error e) {
                            Logger.logInfo(logTag, "getMyDialList onFailure = " + e);
                            dismissLoadingDialogOnUi();
                        }
                    });
                }

                @Override
                public void onFailure(Error e) {
                    updateNetworkViews();
                    Logger.logInfo(logTag, "getDeviceWatchSurfaceList onFailure = " + e);
                    dismissLoadingDialogOnUi();
                }
            });
        }
    }

    /**
     * Shows the online list and hint text with save enabled when a network is available; otherwise
     * shows the offline panel, disables save and toasts.
     */
    public final void updateNetworkViews() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            // 网络连接正常
            ViewUtils.setVisibleAll(onlineView);
            ViewUtils.setGoneAll(offlineView);
            titleBar.setRightEnabled(true);
            ViewUtils.setVisibleAll(offlineHintText);
        } else {
            // 网络有问题
            ViewUtils.setVisibleAll(offlineView);
            ViewUtils.setGoneAll(onlineView);
            titleBar.setRightEnabled(false);
            ViewUtils.setGoneAll(offlineHintText);
            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.common_network_unavailable));
        }
    }

    /**
     * Wi-Fi broadcasts are only logged; a connectivity broadcast with no active network or a
     * disconnected one calls updateNetworkViews, while regaining a connection only logs.
     */
    public class NetworkConnectChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // Falls back to 0 when the broadcast carries no Wi-Fi state extra.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                Log.e(logTag, "wifiState" + wifiState);
            }
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    Log.e(logTag, "isConnected" + isConnected);
                }
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null) {
                    if (info.isConnected()) {
                        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                            Log.e(logTag, "当前WiFi连接可用 ");
                        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                            Log.e(logTag, "当前移动网络连接可用 ");
                        }
                    } else {
                        // 更新视图
                        updateNetworkViews();
                        Log.e(logTag, "当前没有网络连接，请确保你已经打开网络 ");
                    }
                    Log.e(logTag, "info.getTypeName()" + info.getTypeName());
                    Log.e(logTag, "getSubtypeName()" + info.getSubtypeName());
                    Log.e(logTag, "getState()" + info.getState());
                    Log.e(logTag, "getDetailedState()" + info.getDetailedState().name());
                    Log.e(logTag, "getDetailedState()" + info.getExtraInfo());
                    Log.e(logTag, "getType()" + info.getType());
                } else {
                    // 更新视图
                    updateNetworkViews();
                    Log.e(logTag, "当前没有网络连接，请确保你已经打开网络 ");
                }
            }
        }
    }

    /**
     * Order-sensitive comparison by id: [1,2,3] against [1,3,2] is false, two null lists are
     * equal, and one null list never equals a non-null one.
     */
    public final boolean isSameSurfaceList(List<DeviceDial.SurfaceInfo> origin, List<DeviceDial.SurfaceInfo> target) {
        if (origin == null || target == null) {
            return origin == null && target == null;
        }

        if (origin.size() != target.size()) {
            return false;
        }
        for (int i = 0; i < origin.size(); i++) {
            if (origin.get(i).getId() != target.get(i).getId()) {
                return false;
            }

        }
        return true;
    }

    /**
     * Enables save only when the on-screen order differs from the last loaded or saved order.
     */
    public final void updateSaveState() {
        if (isSameSurfaceList(savedSurfaces, selectedSurfaces)) {
            titleBar.setRightTextColor(context.getResources().getColor(R.color.title_bar_right_disabled));
            titleBar.setRightEnabled(false);
        } else {
            titleBar.setRightTextColor(context.getResources().getColor(R.color.title_bar_right_enabled));
            titleBar.setRightEnabled(true);
        }
    }

    /**
     * Sends the ids in display order with the selected index; on success the snapshot is updated
     * so save disables again, on failure a dialog offers to run startSave again.
     */
    public final void startSave() {
        Logger.logInfo(logTag, "startSave");
        if (isDeviceConnected()) {
            showLoadingDialog(getString(R.string.device_dial_saving));
            List<Integer> list = new ArrayList<>();
            for (DeviceDial.SurfaceInfo info : this.selectedSurfaces) {
                list.add(info.getId());
            }
            getBleService().setDeviceWatchSurfaceList(list, boardAdapter.getSelectedPosition(), new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void param) {
                    Logger.logInfo(logTag, "setDeviceWatchSurfaceList onSuccess");
                    dismissLoadingDialogOnUi();
                    savedSurfaces.clear();
                    savedSurfaces.addAll(selectedSurfaces);
                    updateSaveState();
                }

                @Override
                public void onFailure(Error e) {
                    Logger.logInfo(logTag, "setDeviceWatchSurfaceList onFailure = " + e);
                    dismissLoadingDialogOnUi();
                    ConfirmDialog dialog = new ConfirmDialog.Builder()
                            .setContent(getString(R.string.device_dial_save_failed))
                            .setConfirm(getString(R.string.common_retry), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startSave();
                                }
                            })
                            .build();
                    dialog.show(
                            getSupportFragmentManager(), "confirmDialog"
                    );
                }
            });
        } else {
            ToastDialog.showMessage(getSupportFragmentManager(), getText(R.string.device_not_connected));
        }
    }

    /**
     * Leaves directly when nothing differs from savedSurfaces; otherwise asks first, and
     * confirming finishes without saving.
     */
    @Override
    public void onBackPressed() {
        if (isSameSurfaceList(savedSurfaces, selectedSurfaces)) {
            super.onBackPressed();
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog.Builder()
                    .setContent(getString(R.string.device_dial_discard_confirm))
                    .setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .build();
            confirmDialog.show(getSupportFragmentManager(), null);
        }
    }
}
