/*
 * Lets the user search cities by name and hands the chosen one back to the screen that opened this
 * activity. Each edit of the search field calls searchCity with the trimmed text. An empty query
 * clears the list, a missing network shows the error layout, and otherwise
 * DeviceModuleApi.getWeatherLocationIds fills searchResults, which the adapter displays directly.
 * Tapping a row goes through addCity, which rejects an id already in savedCities and otherwise
 * returns RESULT_OK with the city's name and id, then closes. The retry button shows the loading
 * layout and reruns the current query.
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
import com.ralvalia.groot.global.model.entity.WatchWeatherCityInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.NetworkUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class DeviceWatchWeatherAddActivity extends BaseDeviceActivity implements View.OnClickListener {

    public RyImageView clearButton;
    public View loadingView;
    public View errorView;
    public View retryButton;
    public RyEditText searchInput;
    public RyTextView cancelButton;
    public RyRecyclerView recyclerView;

    /**
     * Built over searchResults itself, so results reach the screen by changing that list in place
     * and calling notifyDataSetChanged, never by reassigning it.
     */
    public CityAdapter adapter;
    /**
     * Cities chosen in this activity; addCity checks each new pick against it before returning.
     */
    public List<WatchWeatherCityInfo> savedCities;
    public List<WatchWeatherCityInfo> searchResults;

    @Override
    public void onDeviceStateChange(Device.State state) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_watch_weather_add);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        FeatureTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.add_weather_city));
        loadingView = findViewById(R.id.layoutLoading);
        errorView = findViewById(R.id.layoutError);
        retryButton = errorView.findViewById(R.id.buttonRetry);
        searchInput = findViewById(R.id.searchInput);
        clearButton = findViewById(R.id.imageClear);
        cancelButton = findViewById(R.id.textDelete);
        recyclerView = findViewById(R.id.recyclerView);
        retryButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so each keystroke starts a new search; trimming makes "
                // Paris " search for "Paris".
                ViewUtils.setVisibleAll(clearButton);
                searchCity(s.toString().trim());
            }
        });
        savedCities = new ArrayList<>();
        searchResults = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .color(ResourceLoader.resolveAttr(context, R.attr.dividerColor))
                .sizeResId(R.dimen.divider_height)
                .marginResId(R.dimen.divider_margin_start, R.dimen.divider_margin)
                .build());
        adapter = new CityAdapter(searchResults);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Skips a click whose position is past the current results, for example after a
                // newer search has cleared the list.
                if (position < searchResults.size()) {
                    addCity(searchResults.get(position));
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Scans savedCities for the same id, ignoring case, so "ab12" and "AB12" count as the same
     * city. On a match it shows a toast and stays open. Otherwise it records the city, sets the
     * result intent and leaves through onBackPressed, so the caller receives RESULT_OK.
     */
    public final void addCity(WatchWeatherCityInfo selectedCity) {
        if (!savedCities.isEmpty()) {
            for (WatchWeatherCityInfo city : savedCities) {
                if (city.getId().equalsIgnoreCase(selectedCity.getId())) {
                    ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.weather_city_exists));
                    return;
                }
            }
        }
        savedCities.add(selectedCity);
        Intent intent = new Intent();
        intent.putExtra("weather_city_name", selectedCity.getName());
        intent.putExtra("weather_city_id", selectedCity.getId());
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

    /**
     * Drives the three outcomes of a query: an empty name clears the list, no network shows the
     * error layout without calling the API, and otherwise the remote lookup fills the list
     * asynchronously.
     */
    public final void searchCity(String name) {
        if (TextUtils.isEmpty(name)) {
            searchResults.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        DeviceModuleApi.getWeatherLocationIds(name, new AsyncCallback<RestResult<List<WatchWeatherCityInfo>>, Error>() {
            @Override
            public void onSuccess(RestResult<List<WatchWeatherCityInfo>> result) {
                Logger.logInfo(logTag, "searchCity onSuccess:" + GSON.toJson(result));
                // Drops late replies. If "Par" and then "Paris" are both sent and the "Par" reply
                // arrives after the field reads "Paris", the names differ and the reply is
                // ignored. Only a reply for the text currently in the field updates the list.
                if (!name.equals(searchInput.getText().toString().trim())) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                searchResults.clear();
                // Replaces the old results instead of appending to them, so the list only ever
                // holds one query's matches.
                searchResults.addAll(result.getResult());
                adapter.notifyDataSetChanged();
                if (searchResults.isEmpty()) {
                    // The empty layout is attached only when a search returns nothing; the
                    // search-empty view replaces the list area in that case.
                    adapter.setEmptyView(R.layout.layout_search_empty, recyclerView);
                }
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "searchCity onFailure:" + error);
                loadingView.setVisibility(View.GONE);
                // Failure leaves searchResults as it was and shows the error layout, whose retry
                // button reruns the query.
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imageClear) {
            // Clearing the text fires afterTextChanged, which runs searchCity("") to empty the
            // list and also makes the clear button visible. The button is hidden on the next line,
            // after the watcher, for that reason.
            searchInput.setText("");
            ViewUtils.setInvisibleAll(clearButton);
        } else if (view.getId() == R.id.textDelete) {
            onBackPressed();
        } else if (view.getId() == R.id.buttonRetry) {
            // Only the retry path shows the loading layout. Every branch of searchCity except the
            // empty-query one hides it again.
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            searchCity(searchInput.getText().toString().trim());
        }
    }

    public class CityAdapter extends BaseQuickAdapter<WatchWeatherCityInfo, BaseViewHolder> {
        public CityAdapter(List<WatchWeatherCityInfo> data) {
            super(R.layout.item_watch_weather_city, data);
        }

        @Override
        public void convert(BaseViewHolder helper, WatchWeatherCityInfo cityInfo) {
            // Each row reads as adm1, adm2 and name joined by hyphens, for example "A-B-C".
            helper.setText(R.id.textName, cityInfo.getAdm1() + "-" + cityInfo.getAdm2() + "-" + cityInfo.getName());
        }
    }
}
