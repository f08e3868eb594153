/*
 * Lets the user reorder the apps shown for the current device by dragging rows, then writes the
 * new order back through the BLE service. initData creates the scroll handler and requests the app
 * id list, and buildAppList turns those ids into rows in appList plus a snapshot in
 * originalAppList. The two lists are compared to enable the save button and to decide whether
 * leaving needs confirmation. While a row is dragged near an edge, self-reposting handler messages
 * scroll the outer scroll view, and the scroll listener, drag end or the up-drag check end them.
 * Saving sends ids in list order; success refreshes the snapshot and failure restores the list
 * from it.
 */
package com.ralvalia.groot.device.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyNestedScrollView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.model.entity.DeviceAppInfo;
import com.ralvalia.groot.device.utils.DeviceAppUtil;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.stat.StatManager;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.WeakHandler;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAppSortActivity extends BaseDeviceActivity implements View.OnClickListener {

    public RyNestedScrollView scrollView;
    public RecyclerView recyclerView;
    /**
     * Order as last loaded or saved; the save button, back prompt and failure rollback all compare
     * against or copy from it.
     */
    public List<DeviceAppInfo> originalAppList;
    /**
     * Backing data handed to the adapter, read after each drag as the current order and sent as-is
     * on save.
     */
    public List<DeviceAppInfo> appList;
    public AppAdapter adapter;
    public RyTextView saveButton;
    public MyHandler scrollHandler;
    /**
     * Height of the first visible child, taken as the height of every row when estimating how far
     * the drag target sits.
     */
    public float itemHeight;
    /**
     * Refreshed on every global layout so the scroll and drag checks use the current viewport
     * height.
     */
    public float scrollViewHeight;
    /**
     * Direction of the latest drag move; the scroll listener uses it to pick which edge ends auto
     * scrolling.
     */
    public boolean draggingDown;
    public int scrollY;
    /**
     * Filled by getDrawingRect, so top and bottom are in the recycler's own coordinates rather
     * than the scroll view's.
     */
    public final Rect visibleRect = new Rect();
    /**
     * Read by the handler before each step; setting it true ends the repost chain even if a
     * message is already queued.
     */
    public boolean scrollStopped;
    public float autoScrollDistance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_app_sort);
    }

    @Override
    public void initData() {
        // The handler must exist before any drag, since the drag and scroll listeners post to and
        // clear it.
        scrollHandler = new MyHandler(this);
        // loadAppList reads appList and adapter, which initView creates, so initView has to have
        // run before this call.
        loadAppList();
    }

    @Override
    public void initView() {
        RyImageView backButton = findViewById(R.id.iv_back);
        RyTextView titleView = findViewById(R.id.tv_title);
        saveButton = findViewById(R.id.tv_save);
        scrollView = findViewById(R.id.scroll_view);
        recyclerView = findViewById(R.id.recycler_view);

        titleView.setText(getString(R.string.device_app_sort_title));
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        saveButton.setText(getString(R.string.save));

        ViewUtils.setVisibleAll(saveButton);
        // Save stays disabled until a drag leaves the order different from the snapshot.
        ViewUtils.setEnabledAll(false, saveButton);

        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollViewHeight = scrollView.getHeight();
            }
        });

        // Stops the auto scroll once the list edge in the drag direction is reached
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int y, int oldScrollX, int oldY) {
                scrollY = y;
                if (draggingDown) {
                    float scrollBottom = y + scrollViewHeight;
                    // Example: viewport 800 and y 500 give a bottom of 1300; if the recycler
                    // bottom is 1200, the list end is passed and scrolling stops.
                    if (scrollBottom > visibleRect.bottom) {
                        scrollStopped = true;
                        scrollHandler.removeMessages(0);
                    }
                } else {
                    if (y <= 0) {
                        scrollStopped = true;
                        scrollHandler.removeMessages(0);
                    }
                }
            }
        });

        appList = new ArrayList<>();
        originalAppList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Scrolling is left to the outer scroll view, which is why auto scroll drives scrollView
        // instead of the recycler.
        recyclerView.setNestedScrollingEnabled(false);
        RecyclerView.ItemDecoration itemDecoration = new HorizontalDividerItemDecoration.Builder(context)
                .color(ResourceLoader.getThemeColor(context, R.attr.dividerColor))
                .sizeResId(R.dimen.divider_height)
                .marginResId(R.dimen.divider_margin_start, R.dimen.divider_margin_end)
                .build();
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new AppAdapter(appList);
        ItemDragAndSwipeCallback callback = new ItemDragAndSwipeCallback(adapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
        adapter.enableDragItem(helper, R.id.iv_drag_handle, true);
        OnItemDragListener itemDragListener = new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                List<DeviceAppInfo> beforeList = appList;
                // Logs the order before the drag so it can be compared with the "after" log at
                // drag end.
                for (DeviceAppInfo info : beforeList) {
                    Logger.logInfo(logTag, "before：" + info.getName());
                }
            }

            // Starts auto scrolling when the dragged item moves beyond the visible part of the scroll view
            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
                Logger.logDebug(logTag, "onItemDragMoving from" + from + " to=" + to);
                recyclerView.getDrawingRect(visibleRect);
                // getChildAt(0) assumes at least one row is laid out, which holds while a row is
                // being dragged.
                itemHeight = recyclerView.getChildAt(0).getHeight();
                draggingDown = to > from;
                if (draggingDown) {
                    if (visibleRect.bottom > scrollY + scrollViewHeight) {
                        // Estimates the target's lower edge as two rows past its position.
                        // Example: rows of 100, to 9, top 0, scrollY 200 give 1100 - 200 = 900,
                        // which exceeds a viewport of 800, so scrolling starts; with to 7 the
                        // result is 700 and nothing happens.
                        autoScrollDistance = itemHeight * (to + 2);
                        if (autoScrollDistance + visibleRect.top - scrollY > scrollViewHeight) {
                            scrollStopped = false;
                            // arg1 1 means scroll down and arg2 5 is the delay in milliseconds
                            // between steps; clearing queued messages first keeps a single chain
                            // running.
                            Message msg = scrollHandler.obtainMessage(0, 1, 5);
                            scrollHandler.removeMessages(0);
                            scrollHandler.sendMessage(msg);
                        }
                    }
                } else {
                    if (scrollY > visibleRect.top) {
                        // Example: rows of 100, scrollY 300, top 0; to 1 gives 100 < 300 so
                        // scrolling up starts, while to 4 gives 400 and stops any running scroll.
                        autoScrollDistance = itemHeight * to;
                        if (autoScrollDistance < scrollY - visibleRect.top) {
                            scrollStopped = false;
                            Message msg = scrollHandler.obtainMessage(0, -1, 5);
                            scrollHandler.removeMessages(0);
                            scrollHandler.sendMessage(msg);
                        } else {
                            scrollStopped = true;
                            scrollHandler.removeMessages(0);
                        }
                    }
                }
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                // Dropping the row always ends auto scrolling.
                scrollStopped = true;
                scrollHandler.removeMessages(0);
                // Comparison by app id position, so dragging a row away and back re-disables save.
                ViewUtils.setEnabledAll(!isSameAppList(originalAppList, appList), saveButton);
                List<DeviceAppInfo> afterList = appList;
                for (DeviceAppInfo info : afterList) {
                    Logger.logInfo(logTag, "after：" + info.getName());
                }
            }
        };
        adapter.setOnItemDragListener(itemDragListener);

        recyclerView.setAdapter(adapter);
    }

    /**
     * Compares app ids position by position; two null lists count as equal, one null list does
     * not, and differing sizes are unequal.
     */
    public final boolean isSameAppList(List<DeviceAppInfo> list1, List<DeviceAppInfo> list2) {
        if (list1 != null && list2 != null) {
            if (list1.size() != list2.size()) return false;
            for (int i = 0; i < list1.size(); i++) {
                if (list1.get(i).getAppId() != list2.get(i).getAppId()) {
                    return false;
                }
            }
        } else if (list1 != null || list2 != null) {
            return false;
        }
        return true;
    }

    public final void loadAppList() {
        // Loads only while the list is empty, so a reconnect does not overwrite an order the user
        // has already dragged.
        if (appList.isEmpty() && isDeviceConnected()) {
            getBleService().getDeviceAppList(new AsyncCallback<List<Integer>, Error>() {
                @Override
                public void onCache(List<Integer> result) {
                    // A cached result shows rows at once; a later onSuccess rebuilds both lists
                    // again from the fresh ids.
                    buildAppList(result);
                }

                @Override
                public void onSuccess(List<Integer> result) {
                    Logger.logInfo(logTag, "result = " + GSON.toJson(result));
                    buildAppList(result);
                }

                @Override
                public void onFailure(Error error) {
                    // The list stays empty on failure, so the next CONNECTED state retries the
                    // load.
                    Logger.logError(logTag, "DeviceDetailFragment BleApi.startAppGetList onFailure:" + error);
                }
            });
        }
    }

    public final void buildAppList(List<Integer> appIdList) {
        appList.clear();
        for (int appId : appIdList) {
            DeviceAppInfo appInfo = new DeviceAppInfo();
            appInfo.setAppId(appId);
            // Watches take icons and names from the device tables, other devices from the app
            // tables.
            if (isWatch()) {
                appInfo.setImg(DeviceAppUtil.getDeviceIconRes(appId));
                appInfo.setName(DeviceAppUtil.getDeviceName(context, appId));
            } else {
                appInfo.setImg(DeviceAppUtil.getAppIconRes(appId));
                appInfo.setName(DeviceAppUtil.getAppName(context, appId));
            }
            appList.add(appInfo);
        }
        originalAppList.clear();
        // The snapshot is taken after the rows are built, so both lists start equal and save stays
        // disabled.
        originalAppList.addAll(appList);
        adapter.notifyDataSetChanged();
        // The recycler is only shown once there is at least one app.
        if (!appList.isEmpty()) {
            ViewUtils.setVisibleAll(recyclerView);
        }
    }

    @Override
    public void onDeviceStateChange(Device.State state) {
        switch (state) {
            case CONNECTED:
                // Other states are ignored; loadAppList itself skips when rows already exist or
                // the device is not connected.
                loadAppList();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves immediately when nothing changed; otherwise finishing happens only from the
        // dialog's confirm action, discarding the new order.
        if (isSameAppList(originalAppList, appList)) {
            super.onBackPressed();
        } else {
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder();
            builder.setContent(getString(R.string.discard_changes_confirm));
            builder.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            builder.build().show(getSupportFragmentManager(), null);
        }
    }

    public final void saveAppList() {
        if (isDeviceConnected()) {
            // Disabled while the request is in flight to block a second submission; neither
            // outcome re-enables it, since both leave the order equal to the snapshot.
            ViewUtils.setEnabledAll(false, saveButton);
            showLoadingDialog();
            List<Integer> appIds = new ArrayList<>();
            for (DeviceAppInfo info : appList) {
                appIds.add(info.getAppId());
            }
            getBleService().setDeviceAppList(appIds, new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void result) {
                    Logger.logInfo(logTag, "DeviceAppSortActivity.saveDeviceAppSort onSuccess");
                    dismissLoadingDialogOnUi();
                    // Updating the snapshot makes the saved order the new baseline for the back
                    // prompt and later rollbacks.
                    originalAppList.clear();
                    originalAppList.addAll(appList);
                    JSONObject params = new JSONObject();
                    try {
                        // The stat event carries the device id and ids in saved order; a
                        // JSONException is ignored and the event is still recorded with whatever
                        // was added.
                        params.put("did", getCurrentDevice().getDid());
                        JSONArray array = new JSONArray();
                        for (DeviceAppInfo info : appList) {
                            array.put(info.getAppId());
                        }
                        params.put("app_list", array);
                    } catch (JSONException ignored) {
                    }
                    StatManager.getInstance().recordEventWithJson("device_setting_app_list", params);
                }

                @Override
                public void onFailure(Error error) {
                    dismissLoadingDialogOnUi();
                    Logger.logError(logTag, "DeviceAppSortActivity.saveDeviceAppSort onFailure:" + error);
                    // Rolls the visible order back to the snapshot so the screen matches what the
                    // device still holds.
                    appList.clear();
                    appList.addAll(originalAppList);
                    adapter.notifyDataSetChanged();
                    ToastDialog.showMessage(getSupportFragmentManager(), getText(R.string.operation_failed));
                }
            });
        } else {
            // Without a connection nothing is sent and only the failure toast is shown.
            ToastDialog.showMessage(getSupportFragmentManager(), getText(R.string.operation_failed));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            // The back icon goes through the same change check as the system back key.
            onBackPressed();
        } else if (v.getId() == R.id.tv_save) {
            saveAppList();
        }
    }

    public class AppAdapter extends BaseItemDraggableAdapter<DeviceAppInfo, BaseViewHolder> {
        public AppAdapter(List<DeviceAppInfo> data) {
            super(R.layout.item_device_app_sort, data);
        }

        @Override
        public void convert(BaseViewHolder helper, DeviceAppInfo item) {
            // Each row shows the icon resource and name built in buildAppList.
            helper.setImageResource(R.id.iv_app_icon, item.getImg())
                    .setText(R.id.tv_app_name, item.getName());
        }

    }

    // Scrolls the scroll view step by step until auto scrolling is stopped
    public class MyHandler extends WeakHandler<DeviceAppSortActivity> {
        public MyHandler(DeviceAppSortActivity object) {
            super(object);
        }

        @Override
        public void handleMessage(DeviceAppSortActivity object, Message msg) {
            // The flag is checked on every step, so a queued message after a stop does nothing and
            // ends the chain.
            if (object.scrollStopped) return;
            // Only the sign of arg1 matters; each step moves exactly 5 pixels.
            scrollView.scrollBy(0, msg.arg1 > 0 ? 5 : -5);
            Message nextMsg = obtainMessage(msg.what, msg.arg1, msg.arg2);
            // Reposts itself with arg2 as the delay, repeating until scrollStopped is set or the
            // queued message is removed.
            sendMessageDelayed(nextMsg, nextMsg.arg2);
        }
    }
}
