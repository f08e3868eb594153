/*
 * Shows a device's sport list in two RecyclerViews inside one scroll view: the sports on the
 * device (reorderable by drag, removable while editing) and the supported sports not yet on it.
 * Sport ids come in asynchronously from the BleService: getSupportSportList fills
 * supportedSportIds and getSportList fills addedSports. applySportList rebuilds both display lists
 * and snapshots originalSports, which back navigation and saving compare against. The Edit button
 * switches into edit mode, and pressing it again sends the ids to the device with setSportList.
 * While an item is dragged near the viewport edge, MyHandler keeps re-posting itself to scroll the
 * outer view.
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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.SportUtil;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyNestedScrollView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.model.entity.DeviceSportInfo;
import com.ralvalia.groot.global.device.BleService;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.WeakHandler;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Manage device sport list.
 */

public class DeviceSportsActivity extends BaseDeviceActivity implements View.OnClickListener {
    private RyNestedScrollView scrollView;
    private SportAdapter sportAdapter;
    private SportNotAddAdapter notAddAdapter;
    /**
     * Also the data list of sportAdapter; saveSportList sends the ids in this list's order.
     */
    private List<DeviceSportInfo> addedSports; //已添加的运动列表
    private List<Integer> remainingSportIds; //可使用的运动列表
    private List<Integer> supportedSportIds; //设备支持的所有运动列表
    private List<DeviceSportInfo> unaddedSports; //未添加到表中，可显示在列表中
    /**
     * Snapshot of addedSports taken after each load or successful save; only ids are compared, so
     * sharing the same objects does not matter.
     */
    private List<DeviceSportInfo> originalSports; //原始列表
    private RyTextView editButton;
    /**
     * Read by both adapters' convert methods, so every change is followed by updateEditUi to
     * rebind the rows.
     */
    private boolean editing;
    /**
     * Height of the first visible row, used as the height of every row when working out where a
     * dragged item lies.
     */
    private float itemHeight;
    /**
     * Visible height of the scroll view, refreshed on every global layout.
     */
    private float viewportHeight;
    /**
     * Filled by getDrawingRect of the added-sports RecyclerView, so it is in that view's own
     * coordinates and is compared with the scroll view's offset.
     */
    private final Rect visibleRect = new Rect();
    private boolean autoScrollStopped; // control scroll end.
    private ItemTouchHelper itemTouchHelper;
    private float dragOffset;
    /**
     * True when the last drag move went to a higher position; onScrollChange uses it to decide
     * which edge ends auto-scrolling.
     */
    private boolean dragDown;
    private MyHandler scrollHandler;

    /**
     * Runs the auto-scroll loop. arg1 gives the direction (positive scrolls down) and arg2 the
     * delay in milliseconds; only message what 0 is used, so removeMessages(0) cancels a running
     * loop.
     */
    public class MyHandler extends WeakHandler<DeviceSportsActivity> {
        public MyHandler(DeviceSportsActivity reference) {
            super(reference);
        }

        @Override
        public void handleMessage(DeviceSportsActivity reference, Message msg) {
            // Checked on every tick, so setting the flag ends the loop even if a message is
            // already queued.
            if (reference.autoScrollStopped) return;

            // keep scrolling by a few pixels and re-post after arg2 milliseconds
            DeviceSportsActivity.this.scrollView.scrollBy(0, msg.arg1 > 0 ? 5 : -5);
            // A fresh message is obtained because the one being handled is recycled once it has
            // been dispatched.
            Message message = obtainMessage(msg.what, msg.arg1, msg.arg2);
            sendMessageDelayed(message, message.arg2);
        }
    }

    /**
     * Latest vertical offset of the scroll view, written by the scroll listener and read by the
     * drag logic.
     */
    private int scrollY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_sports);
    }

    /**
     * updateEditUi and the callbacks use the views, lists and adapters that initView creates, so
     * initView must have run first. With editing still false, updateEditUi shows the Edit label
     * and turns dragging off.
     */
    @Override
    public void initData() {
        scrollHandler = new MyHandler(this);
        loadSupportedSportIds();
        updateEditUi();
        requestSportList();
    }

    @Override
    public void initView() {
        RyImageView backIv = findViewById(R.id.iv_back);
        RyTextView titleTv = findViewById(R.id.tv_title);
        editButton = findViewById(R.id.tv_edit);
        RecyclerView addedSportRecyclerView = findViewById(R.id.rv_added_sports);
        final RecyclerView notAddSportRecyclerView = findViewById(R.id.rv_not_added_sports);
        scrollView = findViewById(R.id.scroll_view);

        titleTv.setText(getString(R.string.device_sports_title));
        backIv.setOnClickListener(this);
        editButton.setOnClickListener(this);
        ViewUtils.setVisibleAll(editButton);
        ViewUtils.setEnabledAll(true, editButton);

        supportedSportIds = new ArrayList<>();
        remainingSportIds = new ArrayList<>();
        addedSports = new ArrayList<>();
        unaddedSports = new ArrayList<>();
        originalSports = new ArrayList<>();

        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewportHeight = scrollView.getHeight();
            }
        });
        // Ends auto-scrolling when it reaches its limit: scrolling down stops once the viewport
        // bottom passes the list's bottom, and scrolling up stops at offset 0.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                DeviceSportsActivity.this.scrollY = scrollY;
                if (dragDown) {
                    if (DeviceSportsActivity.this.scrollY + viewportHeight > visibleRect.bottom) {
                        autoScrollStopped = true;
                        scrollHandler.removeMessages(0);
                    }
                } else {
                    if (DeviceSportsActivity.this.scrollY <= 0) {
                        autoScrollStopped = true;
                        scrollHandler.removeMessages(0);
                    }
                }
            }
        });

        addedSportRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        addedSportRecyclerView.setNestedScrollingEnabled(false);
        addedSportRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .color(ResourceLoader.getThemeColor(context, R.attr.divider_color))
                .sizeResId(R.dimen.divider_height)
                .marginResId(R.dimen.divider_margin_start, R.dimen.divider_margin_end)
                .build());
        sportAdapter = new SportAdapter(addedSports);
        // The drag callback is built on the adapter, so moves act on the adapter's data, which is
        // addedSports.
        itemTouchHelper = new ItemTouchHelper(new ItemDragAndSwipeCallback(sportAdapter));
        itemTouchHelper.attachToRecyclerView(addedSportRecyclerView);
        sportAdapter.setOnItemDragListener(new OnItemDragListener() {

            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                for (DeviceSportInfo s : addedSports) {
                    Logger.logInfo(logTag, "before：" + s.getName());
                }
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
                Logger.logDebug(logTag, "onItemDragMoving from" + from + " to=" + to);
                addedSportRecyclerView.getDrawingRect(visibleRect);
                // Only the first child's height is used, so all rows are taken to be the same
                // height.
                itemHeight = addedSportRecyclerView.getChildAt(0).getHeight();
                dragDown = to > from;
                if (dragDown) {
                    if (visibleRect.bottom > scrollY + viewportHeight) {
                        // to + 2 counts the target row and one more row below it, so scrolling
                        // starts just before the target reaches the viewport bottom.
                        dragOffset = itemHeight * (to + 2);
                        if (visibleRect.top + dragOffset - scrollY > viewportHeight) {
                            autoScrollStopped = false;
                            // Any earlier loop is cleared before a new one starts; without this,
                            // each move event would add another chain and the speed would
                            // multiply.
                            scrollHandler.removeMessages(0);
                            Message message = scrollHandler.obtainMessage(0, 1, 5);
                            scrollHandler.sendMessage(message);
                        }
                    }
                } else {
                    if (scrollY > visibleRect.top) {
                        // Moving up, with itemHeight 100, top 0 and scrollY 350: to 3 gives 300,
                        // below 350, so the view scrolls up; to 4 gives 400, so scrolling stops.
                        dragOffset = itemHeight * to;
                        if (dragOffset < scrollY - visibleRect.top) {
                            autoScrollStopped = false;
                            scrollHandler.removeMessages(0);
                            Message message = scrollHandler.obtainMessage(0, -1, 5);
                            scrollHandler.sendMessage(message);
                        } else {
                            autoScrollStopped = true;
                            scrollHandler.removeMessages(0);
                        }
                    }
                }
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                autoScrollStopped = true;
                scrollHandler.removeMessages(0);
                for (DeviceSportInfo s : addedSports) {
                    Logger.logInfo(logTag, "after：" + s.getName());
                }
            }
        });
        sportAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.iv_remove) {
                    // The position is checked against the list before use, because it may no
                    // longer be valid after the list changed.
                    if (position < addedSports.size()) {
                        DeviceSportInfo sportInfo = addedSports.get(position);
                        // The removed sport goes to the end of the unadded list; that list is
                        // sorted by id again only after a successful save.
                        unaddedSports.add(sportInfo);
                        addedSports.remove(sportInfo);
                        sportAdapter.notifyDataSetChanged();
                        notAddAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        addedSportRecyclerView.setAdapter(sportAdapter);

        notAddSportRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        notAddSportRecyclerView.setNestedScrollingEnabled(false);
        notAddSportRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .color(ResourceLoader.getThemeColor(context, R.attr.divider_color))
                .sizeResId(R.dimen.divider_height)
                .marginResId(R.dimen.divider_margin_start, R.dimen.divider_margin_end)
                .build());
        notAddSportRecyclerView.setAdapter(notAddAdapter = new SportNotAddAdapter(unaddedSports));
        notAddAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.iv_add) {
                    // The device list is capped at 10 entries; trying to add more shows a toast
                    // and changes nothing.
                    if (addedSports.size() >= 10) {
                        ToastDialog.showMessage(getSupportFragmentManager(), ResourceLoader.getString(context, R.string.sport_list_full));
                        return;
                    }
                    if (position < unaddedSports.size()) {
                        DeviceSportInfo sportInfo = unaddedSports.get(position);
                        addedSports.add(sportInfo);
                        unaddedSports.remove(sportInfo);
                        sportAdapter.notifyDataSetChanged();
                        notAddAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onDeviceStateChange(Device.State state) {
        switch (state) {
            case CONNECTED:
                requestSportList();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (isSameSportList(originalSports, addedSports)) {
            super.onBackPressed();
            return;
        }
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

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.tv_edit) { //编辑
            if (editing) {
                saveSportList();
            } else {
                editing = true;
                updateEditUi();
            }
        }

    }

    /**
     * If there is no BLE service, supportedSportIds stays empty and only the sports from the
     * device list are shown.
     */
    private void loadSupportedSportIds() {
        BleService<Device> iBle = getBleService();
        if (iBle != null) {
            iBle.getSupportSportList(new AsyncCallback<List<Integer>, Error>() {

                @Override
                public void onSuccess(List<Integer> value) {
                    Logger.logInfo(logTag, "initAllSportList onSuccess:" + GSON.toJson(value));
                    // This arrives asynchronously. applySportList reads supportedSportIds as it is
                    // at that moment, so the unadded list is rebuilt here as well.
                    supportedSportIds.addAll(value);
                    unaddedSports.clear();
                    // A supported id goes to the unadded list only if no added sport has it, so
                    // the two lists stay disjoint.
                    for (int id : supportedSportIds) {
                        boolean added = false;
                        for (DeviceSportInfo s : addedSports) {
                            if (s.getId() == id) added = true;
                        }
                        if (!added) {
                            DeviceSportInfo sportInfo = new DeviceSportInfo();
                            sportInfo.setId(id);
                            sportInfo.setImg(SportUtil.getSportIconResId(id));
                            sportInfo.setName(SportUtil.getSportName(DeviceSportsActivity.this, id));
                            unaddedSports.add(sportInfo);
                        }
                    }
                    notAddAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "initAllSportList onFailure:" + error);
                }
            });
        }
    }

    /**
     * Two null lists count as the same. Otherwise the lists must have the same size and the same
     * id at each index, so [1,4,7] and [1,7,4] differ.
     */
    private boolean isSameSportList(List<DeviceSportInfo> list1, List<DeviceSportInfo> list2) {
        if (list1 == null) {
            return list2 == null;
        }
        if (list2 == null) {
            return false;
        }
        if (list1.size() != list2.size()) {
            return false;
        }
        for (int i = 0; i < list1.size(); i++) {
            if (list1.get(i).getId() == list2.get(i).getId()) continue;
            return false;
        }
        return true;
    }

    /**
     * Adapter for the sports not yet added to the device.
     */
    public class SportNotAddAdapter extends BaseQuickAdapter<DeviceSportInfo, BaseViewHolder> {

        public SportNotAddAdapter(List<DeviceSportInfo> data) {
            super(R.layout.item_device_sport_not_add, data);
        }

        /**
         * The add button is shown only in edit mode (setGone with true shows it). Its clicks reach
         * the child-click listener set in initView.
         */
        @Override
        public void convert(BaseViewHolder holder, DeviceSportInfo item) {
            holder.setImageResource(R.id.iv_sport_icon, item.getImg())
                    .setText(R.id.tv_sport_name, item.getName())
                    .setGone(R.id.iv_add, editing)
                    .addOnClickListener(R.id.iv_add);
        }
    }

    /**
     * Rows of sports already on the device, with a drag handle and a remove button.
     */
    public class SportAdapter extends BaseItemDraggableAdapter<DeviceSportInfo, BaseViewHolder> {

        public SportAdapter(List<DeviceSportInfo> data) {
            super(R.layout.item_device_sport, data);
        }

        @Override
        public void convert(BaseViewHolder holder, DeviceSportInfo item) {
            holder.setImageResource(R.id.iv_sport_icon, item.getImg())
                    .setText(R.id.tv_sport_name, item.getName())
                    .setGone(R.id.iv_drag, editing)
                    .addOnClickListener(R.id.iv_remove);
            // In edit mode a sport that cannot be removed keeps its space with an invisible remove
            // button; outside edit mode the button is removed from the layout.
            if (editing) {
                holder.setVisible(R.id.iv_remove, item.isCanRemove());
            } else {
                holder.setGone(R.id.iv_remove, false);
            }
        }

    }

    private void requestSportList() {
        // Loads only while the list is empty and the device is connected, so a list that is
        // already shown or edited is never overwritten.
        if (addedSports.isEmpty() && isDeviceConnected()) {
            showLoadingDialog();
            getBleService().getSportList(new AsyncCallback<List<Integer>, Error>() {

                // A cached list is shown first and replaced when onSuccess brings the device's
                // answer; the loading dialog is closed only by success or failure.
                @Override
                public void onCache(List<Integer> value) {
                    applySportList(value);
                }

                @Override
                public void onSuccess(List<Integer> value) {
                    Logger.logInfo(logTag, "result = " + GSON.toJson(value));
                    applySportList(value);
                    dismissLoadingDialogOnUi();
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "DeviceDetailFragment BleApi.startAppGetList onFailure:" + error);
                    dismissLoadingDialogOnUi();
                }
            });
        }
    }

    /**
     * Rebuilds both lists from the device's ids. With supported [1,2,3,4,5] and result [4,1],
     * added becomes [4,1], both locked, and unadded becomes [2,3,5] in supported order.
     */
    private void applySportList(List<Integer> result) {
        addedSports.clear();
        unaddedSports.clear();
        remainingSportIds.clear();
        remainingSportIds.addAll(supportedSportIds);
        for (int id : result) {
            DeviceSportInfo sportInfo = new DeviceSportInfo();
            sportInfo.setId(id);
            sportInfo.setImg(SportUtil.getSportIconResId(id));
            sportInfo.setName(SportUtil.getSportName(this, id));
            // Ids 1 and 4 are marked not removable, so their rows get no usable remove button in
            // edit mode.
            if(id==1||id==4) {
                sportInfo.setCanRemove(false);
            }
            addedSports.add(sportInfo);
            // Integer.valueOf makes this remove the value; remove(int) would remove by index
            // instead.
            remainingSportIds.remove(Integer.valueOf(id));
        }

        for (int id : remainingSportIds) {
            DeviceSportInfo sportInfo = new DeviceSportInfo();
            sportInfo.setId(id);
            sportInfo.setImg(SportUtil.getSportIconResId(id));
            sportInfo.setName(SportUtil.getSportName(this, id));
            unaddedSports.add(sportInfo);
        }

        // The snapshot is taken here, so anything changed after loading counts as an unsaved
        // change.
        originalSports.clear();
        originalSports.addAll(addedSports);
        sportAdapter.notifyDataSetChanged();
        notAddAdapter.notifyDataSetChanged();
        // The scroll view is made visible only once the device list has at least one sport.
        if (!addedSports.isEmpty()) {
            ViewUtils.setVisibleAll(scrollView);
        }
    }

    private void updateEditUi() {
        if (editing) {
            editButton.setText(R.string.save);
            sportAdapter.enableDragItem(itemTouchHelper, R.id.iv_drag, true);
        } else {
            editButton.setText(R.string.edit);
            sportAdapter.disableDragItem();
        }
        // Both adapters are refreshed because their rows depend on editing.
        sportAdapter.notifyDataSetChanged();
        notAddAdapter.notifyDataSetChanged();
    }

    /**
     * An unchanged list just ends edit mode without talking to the device. A disconnected device
     * shows a failure toast and stays in edit mode.
     */
    private void saveSportList() {
        if (isSameSportList(originalSports, addedSports)) {
            Logger.logInfo(logTag, "saveDeviceSportList sport list is same");
            editing = false;
            updateEditUi();
            return;
        }
        if (!isDeviceConnected()) {
            ToastDialog.showMessage(getSupportFragmentManager(), getText(R.string.save_failed));
            return;
        }
        showLoadingDialog();
        List<Integer> sportIds = new ArrayList<>();
        for (DeviceSportInfo s : addedSports) {
            sportIds.add(s.getId());
        }
        // Ids are sent in the on-screen order, so the order set by dragging is what the device
        // receives.
        getBleService().setSportList(sportIds, new AsyncCallback<Void, Error>() {

            @Override
            public void onSuccess(Void value) {
                Logger.logInfo(logTag, "setSportList onSuccess");
                dismissLoadingDialogOnUi();
                originalSports.clear();
                originalSports.addAll(addedSports);
                // Sorts the unadded sports by ascending id, putting sports removed during editing
                // back in id order.
                Collections.sort(unaddedSports, new Comparator<DeviceSportInfo>() {
                    @Override
                    public int compare(DeviceSportInfo o1, DeviceSportInfo o2) {
                        return o1.getId() - o2.getId();
                    }
                });
                editing = false;
                updateEditUi();
            }

            // On failure edit mode stays on and the snapshot is unchanged, so the user can try
            // again or discard the changes with back.
            @Override
            public void onFailure(Error error) {
                dismissLoadingDialogOnUi();
                Logger.logError(logTag, "setSportList onFailure:" + error);
                ToastDialog.showMessage(getSupportFragmentManager(), getText(R.string.save_failed));
            }
        });

    }
}
