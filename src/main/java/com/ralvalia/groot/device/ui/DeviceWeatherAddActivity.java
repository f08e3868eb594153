/*
 * Lets the user search weather cities by typed text and pick one. Each edit of the search box
 * queries DeviceModuleApi and refills searchResults, which CityAdapter shows; tapping a row passes
 * that city to addCity. addCity rejects a city whose id is already in selectedCities. Otherwise,
 * when isWatch() is true it returns the city's name and id to the caller; when a device is
 * connected it sends the whole selectedCities list through the BLE service and closes on success.
 * loadingView and errorView are toggled by the search callbacks and the retry button.
 */
package com.ralvalia.groot.device.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyEditText;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.model.api.DeviceModuleApi;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.model.entity.WeatherCityInfo;
import com.ralvalia.groot.global.model.entity.WeatherCityInfoList;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.NetworkUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加城市页面
 */
public class DeviceWeatherAddActivity extends BaseDeviceActivity implements View.OnClickListener {


    /**
     * loadingView and errorView are switched as a pair: no network or a failed search hides
     * loading and shows error, while retry shows loading and hides error before searching again.
     */
    public View loadingView;
    public View retryButton;
    public View errorView;

    public RyEditText searchEditText;
    public RyImageView clearButton;
    public RyTextView cancelButton;
    public RyRecyclerView cityRecyclerView;
    public CityAdapter cityAdapter;

    /**
     * selectedCities holds the cities passed in by the caller plus the one being added.
     * searchResults is the list cityAdapter is built on, so it is changed in place and followed by
     * notifyDataSetChanged rather than reassigned.
     */
    public List<WeatherCityInfo> selectedCities;
    public List<WeatherCityInfo> searchResults;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_weather_add);
    }

    @Override
    public void initData() {
        //获取其他页面传递过来的数据
        if (getIntent().hasExtra("key_parcelable")) {
            // Reads the cities already chosen elsewhere under "key_parcelable"; a missing extra or
            // a null list leaves selectedCities as it is.
            ArrayList<WeatherCityInfo> weatherCityInfos = getIntent().getParcelableArrayListExtra("key_parcelable");
            if (weatherCityInfos != null) {
                selectedCities.addAll(weatherCityInfos);
            }
        }
    }

    @Override
    public void initView() {
        FeatureTitleBar featureTitleBar = (FeatureTitleBar) findViewById(R.id.title_bar);
        featureTitleBar.setTitle(getString(R.string.weather_add_city_title));
        loadingView = findViewById(R.id.loading_view);
        errorView = findViewById(R.id.error_view);
        retryButton = errorView.findViewById(R.id.retry_button); //选择重试
        searchEditText = (RyEditText) findViewById(R.id.search_edit_text); //搜索输入框
        clearButton = (RyImageView) findViewById(R.id.clear_button);    //清除按钮
        cancelButton = (RyTextView) findViewById(R.id.cancel_button);
        cityRecyclerView = (RyRecyclerView) findViewById(R.id.city_recycler_view);

        retryButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        //设置城市输入框
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so each keystroke starts a search; text that trims to empty
                // only clears the list, without a network call.
                ViewUtils.setVisibleAll(clearButton);
                searchCity(s.toString().trim());
            }
        });

        selectedCities = new ArrayList<>();
        searchResults = new ArrayList<>();

        //城市列表初始化
        cityRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // 添加默认的分隔线
        cityRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .color(ResourceLoader.resolveAttr(context, R.attr.dividerColor))
                .sizeResId(R.dimen.dividerSize)
                .marginResId(R.dimen.dividerMarginLeft, R.dimen.dividerMarginRight)
                .build());
        cityAdapter = new CityAdapter(searchResults);
        cityAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only indexes searchResults when the position is within its current size.
                if (position < searchResults.size()) {
                    addCity(searchResults.get(position));
                }
            }
        });
        cityRecyclerView.setAdapter(cityAdapter);

    }


    @Override
    public void onDeviceStateChange(Device.State state) {

    }

    /**
     * 添加城市
     * 如果是手表，需要返回到上一个界面
     */
    public final void addCity(WeatherCityInfo cityInfo) {
        //如果城市已经存在，则直接返回
        if (!selectedCities.isEmpty()) {
            for (WeatherCityInfo city : selectedCities) {
                // Ids compare case-insensitively: with "abc" already selected, tapping a result
                // whose id is "ABC" shows the exists toast and adds nothing.
                if (city.getCityId().equalsIgnoreCase(cityInfo.getCityId())) {
                    ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.weather_city_exists));
                    return;
                }
            }
        }
        // Added before sending so the device receives the full list including the new city; each
        // failure path below removes it again, leaving the list as it was.
        selectedCities.add(cityInfo);
        if (isWatch()) {//如果是手表
            //1.返回城市名称和id
            Intent intent = new Intent();
            // The watch path sends nothing to the device; the caller gets the chosen city through
            // these two result extras.
            intent.putExtra("weather_city_name", cityInfo.getCityName());
            intent.putExtra("weather_city_id", cityInfo.getCityId());
            setResult(RESULT_OK, intent);
            onBackPressed();
        } else if (isDeviceConnected()) {
            //设置天气城市列表到设备
            showLoadingDialog();
            // Sends the whole list, not just the new city; success sets RESULT_OK with no data and
            // leaves the page.
            getBleService().setDeviceWeatherList(selectedCities, new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void result) {
                    Logger.logInfo(logTag, "DeviceWeatherAddActivity.addCity onSuccess");
                    dismissLoadingDialogOnUi();
                    setResult(RESULT_OK);
                    onBackPressed();
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "DeviceWeatherAddActivity.addCity onFailure:" + error);
                    dismissLoadingDialogOnUi();
                    selectedCities.remove(cityInfo);
                }
            });
        } else {
            // Neither a watch nor connected, so nothing is sent; the city is dropped again and the
            // page stays open.
            selectedCities.remove(cityInfo);
        }
    }

    /**
     * 城市搜索
     */
    public final void searchCity(String searchKey) {
        //空的话，则不搜索
        if (TextUtils.isEmpty(searchKey)) {
            // An empty key empties the shown list immediately and makes no request.
            searchResults.clear();
            cityAdapter.notifyDataSetChanged();
            return;
        }
        //判断是否有网络
        if (!NetworkUtil.isNetworkAvailable(context)) {
            // Without a network the error view is shown and the current results stay on screen.
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        //搜索城市
        DeviceModuleApi.searchWeatherCity(searchKey, new AsyncCallback<RestResult<WeatherCityInfoList>, Error>() {
            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "searchCity onFailure:" + error);
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(RestResult<WeatherCityInfoList> result) {
                Logger.logInfo(logTag, "searchCity onSuccess:" + GSON.toJson(result));
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                //刷新界面
                searchResults.clear();
                // Replaces the previous results rather than appending, so the list always matches
                // the latest successful search; an empty result then shows the empty layout.
                searchResults.addAll(result.getResult().getCityList());
                cityAdapter.notifyDataSetChanged();
                if (searchResults.isEmpty()) {
                    cityAdapter.setEmptyView(R.layout.layout_empty_view, cityRecyclerView);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clear_button) { //清除按钮
            searchEditText.setText("");
            // setText("") fires afterTextChanged, which makes the clear button visible and empties
            // the results, so hiding the button has to come after it.
            ViewUtils.setInvisibleAll(clearButton);
        } else if (v.getId() == R.id.cancel_button) { //取消按钮
            onBackPressed();
        } else if (v.getId() == R.id.retry_button) { //重试按钮
            //继续搜索城市
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            // Retry reruns the search with the trimmed text currently in the box; if that is
            // empty, searchCity just clears the list.
            searchCity(searchEditText.getText().toString().trim());
        }
    }


    /**
     * 城市列表适配器
     */
    public class CityAdapter extends BaseQuickAdapter<WeatherCityInfo, BaseViewHolder> {

        public CityAdapter(List<WeatherCityInfo> data) {
            super(R.layout.item_weather_city, data);
        }

        @Override
        public void convert(BaseViewHolder helper, WeatherCityInfo item) {
            // Each row shows only the city name; the id is used when the row is tapped.
            helper.setText(R.id.city_name, item.getCityName());
        }
    }
}
