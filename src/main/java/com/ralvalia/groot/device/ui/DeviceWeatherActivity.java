/*
 * Shows the list of weather cities stored on the connected device and lets the user reorder,
 * delete and add entries. loadCityList reads the list over getBleService into cityList, which is
 * the adapter's own list, and refreshContent switches between the list and the empty view. Before
 * a drag or a delete changes cityList, a copy is saved in originalCityList. saveCityList then
 * writes the list to the device and restores that copy if the write fails. The title bar's right
 * icon opens DeviceWeatherAddActivity with request code 100, and a RESULT_OK return reloads the
 * list from the device.
 */
package com.ralvalia.groot.device.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.theme.ThemeHelper;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.EmptyView;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.LinearGradientView;
import com.ralvalia.groot.base.ui.widgets.RyNestedScrollView;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.model.entity.WeatherCityInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class DeviceWeatherActivity extends BaseDeviceActivity {

    public FeatureTitleBar titleBar;
    /**
     * Shared with WeatherAdapter, so loads, drags, deletes and rollbacks all change this same list
     * in place.
     */
    public ArrayList<WeatherCityInfo> cityList;
    /**
     * Copy of cityList taken before a drag or delete. It is used to tell whether a drag changed
     * the order and to roll back a failed save.
     */
    public List<WeatherCityInfo> originalCityList;

    public LinearGradientView backgroundGradient;
    public RyNestedScrollView scrollView;
    public RyRecyclerView recyclerView;
    public EmptyView emptyView;
    public WeatherAdapter adapter;

    @Override
    public void onDeviceStateChange(Device.State state) {
        // A change in connection updates the title bar and reloads. loadCityList does nothing
        // while disconnected, so the last shown list stays on screen.
        titleBar.setConnected(isDeviceConnected());
        loadCityList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.activity_device_weather, false, true);
    }

    @Override
    public void initData() {
        // Uses titleBar, which is only assigned in initView, so that view setup must have run
        // first.
        titleBar.setConnected(isDeviceConnected());
        loadCityList();
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        if (ThemeHelper.isDarkTheme()) {
            titleBar.setRightIcon(R.drawable.title_icon_dark);
        } else {
            titleBar.setRightIcon(R.drawable.title_icon_light);
        }
        titleBar.setTitle(getString(R.string.device_weather)).setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At most five cities are allowed: with four the add page opens, with five only
                // the limit toast appears.
                if (cityList != null && cityList.size() < 5) {
                    openAddCityPage();
                } else {
                    ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.weather_city_limit));
                }
            }
        });
        backgroundGradient = findViewById(R.id.gradient);
        emptyView = findViewById(R.id.layoutEmpty);
        scrollView = findViewById(R.id.scrollViewWeather);
        recyclerView = findViewById(R.id.recyclerViewWeather);
        emptyView.setImage(R.drawable.ic_empty_weather).setText(getString(R.string.weather_city_empty));
        originalCityList = new ArrayList<>();
        cityList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .color(ResourceLoader.resolveAttr(context, R.attr.dividerColor))
                .sizeResId(R.dimen.divider_height)
                .marginResId(R.dimen.divider_margin, R.dimen.divider_margin)
                .build());
        adapter = new WeatherAdapter(cityList);
        ItemDragAndSwipeCallback callback = new ItemDragAndSwipeCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Drag is started from each row's cardBackground view and driven by the ItemTouchHelper
        // attached just above.
        adapter.enableDragItem(itemTouchHelper, R.id.cardBackground, true);
        adapter.setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                // The copy is taken when the drag starts, before the adapter moves any items in
                // cityList.
                originalCityList.clear();
                originalCityList.addAll(cityList);
                for (WeatherCityInfo city : cityList) {
                    Logger.logInfo(logTag, "before：" + city.getCityName());
                }
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                for (WeatherCityInfo city : cityList) {
                    Logger.logInfo(logTag, "after：" + city.getCityId());
                }
                // Save only when the drag changed the order
                if (!compareCityLists(originalCityList, cityList)) {
                    saveCityList();
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.buttonDelete) {
                    // This ignores child clicks for rows already gone from the list, and any
                    // delete while disconnected, since saveCityList could not save it.
                    if (position < cityList.size() && isDeviceConnected()) {
                        originalCityList.clear();
                        originalCityList.addAll(cityList);
                        cityList.remove(position);
                        saveCityList();
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fetches only while connected. Both onCache and onSuccess replace the whole list, so cached
     * data can appear first and then be replaced by the device's answer.
     */
    public final void loadCityList() {
        if (isDeviceConnected()) {
            getBleService().getDeviceWeatherList(new AsyncCallback<List<WeatherCityInfo>, Error>() {
                @Override
                public void onCache(List<WeatherCityInfo> data) {
                    Logger.logInfo(logTag, "DeviceWeatherActivity.getWeatherList onCache:" + GSON.toJson(data));
                    cityList.clear();
                    cityList.addAll(data);
                    refreshContent();
                }

                @Override
                public void onSuccess(List<WeatherCityInfo> data) {
                    Logger.logInfo(logTag, "DeviceWeatherActivity.getWeatherList onSuccess:" + GSON.toJson(data));
                    cityList.clear();
                    cityList.addAll(data);
                    refreshContent();
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "DeviceWeatherActivity.getWeatherList onFailure:" + error);
                }
            });
        }
    }


    /**
     * Treats two lists as equal only if their ids match position by position, ignoring case. Two
     * nulls are equal, and one null is not. For example, [A,B] against [B,A] fails at index 0 and
     * returns false, which makes the drag end trigger a save.
     */
    public final boolean compareCityLists(List<WeatherCityInfo> list1, List<WeatherCityInfo> list2) {
        if (list1 == null || list2 == null) {
            return list1 == list2;
        }
        if (list1.size() != list2.size()) {
            return false;
        }
        for (int i = 0; i < list1.size(); i++) {
            if (!list1.get(i).getCityId().equalsIgnoreCase(list2.get(i).getCityId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the gradient, scroll view and list only when cityList has items, and the empty view
     * otherwise. The title bar style depends on that too: an empty list on the dark theme gets
     * style -1 with the dark icon. Every other case gets style 1 with the light icon.
     */
    public final void refreshContent() {

        ViewUtils.setVisibleIf(!cityList.isEmpty(), backgroundGradient, scrollView, recyclerView);
        ViewUtils.setVisibleIf(cityList.isEmpty(), emptyView);
        if (cityList.isEmpty()) {
            if (ThemeHelper.isDarkTheme()) {
                titleBar.setStyle(-1).setRightIcon(R.drawable.title_icon_dark);
            } else {
                titleBar.setStyle(1).setRightIcon(R.drawable.title_icon_light);
            }
        } else {
            titleBar.setStyle(1).setRightIcon(R.drawable.title_icon_light);
        }
        adapter.notifyDataSetChanged();
    }

    public final void openAddCityPage() {
        Intent intent = new Intent(context, DeviceWeatherAddActivity.class);
        // Sends the current list to the add page under "key_parcelable".
        intent.putExtra("key_parcelable", cityList);
        // Request code 100 is the value onActivityResult checks before reloading.
        startActivityForResult(intent, 100);
    }

    public final void saveCityList() {
        // Shows the loading dialog only when a write is actually sent; both callbacks dismiss it.
        if (isDeviceConnected()) {
            showLoadingDialog();
            getBleService().setDeviceWeatherList(cityList, new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void data) {
                    Logger.logInfo(logTag, "DeviceWeatherActivity.saveCityList onSuccess");
                    // Refreshes after a successful write so a delete that empties the list
                    // switches to the empty view.
                    refreshContent();
                    dismissLoadingDialogOnUi();
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "DeviceWeatherActivity.saveCityList onFailure:" + error);
                    // Restores the order from before the drag or delete, so the screen again
                    // matches what the device still holds.
                    cityList.clear();
                    cityList.addAll(originalCityList);
                    adapter.notifyDataSetChanged();
                    dismissLoadingDialogOnUi();
                    ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.save_failed));
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful add, the list is reloaded from the device rather than built from the
        // returned intent.
        if (resultCode == RESULT_OK && requestCode == 100) {
            loadCityList();
        }
    }

    public class WeatherAdapter extends BaseItemDraggableAdapter<WeatherCityInfo, BaseViewHolder> {

        public WeatherAdapter(List<WeatherCityInfo> data) {
            super(R.layout.item_device_weather, data);
        }

        @Override
        public void convert(BaseViewHolder helper, WeatherCityInfo cityInfo) {
            // Each row starts with its delete button hidden. addOnClickListener routes taps on
            // that button to onItemChildClick, where the row is removed.
            helper.setText(R.id.textCity, cityInfo.getCityName()).setGone(R.id.buttonDelete, false).addOnClickListener(R.id.buttonDelete);
            helper.getView(R.id.textCity).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the city name hides the delete button again.
                    ViewUtils.setGoneAll(helper.getView(R.id.buttonDelete));
                }
            });
            helper.getView(R.id.textCity).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ViewUtils.setVisibleAll(helper.getView(R.id.buttonDelete));
                    // Returning true marks the long press as handled once it has shown the delete
                    // button.
                    return true;
                }
            });
        }
    }
}
