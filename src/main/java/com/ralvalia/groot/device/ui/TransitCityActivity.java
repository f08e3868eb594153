/*
 * Lets the user search cities for one transit card and switch that card's use city on the band.
 * The card arrives as a parcelable extra in initData. Each edit of the search field sends the
 * trimmed text, together with the device id and the card's AID, to DeviceModuleApi, and the
 * results refill cities. Tapping a city sends the new city settings through the BLE service; on
 * success the updated card is returned to the caller as "result_setting" with RESULT_OK and the
 * screen finishes.
 */
package com.ralvalia.groot.device.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.miui.tsmclient.entity.PayableCardInfo;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyEditText;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.model.api.DeviceModuleApi;
import com.ralvalia.groot.device.model.entity.TransitCityList;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.TransitCard;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class TransitCityActivity extends BaseDeviceActivity implements View.OnClickListener {
    public RyEditText searchInput;

    public CityAdapter adapter;

    /**
     * Search results shown by the adapter; cleared and refilled in place, never replaced.
     */
    public List<TransitCityList.CityInfo> cities;
    public RyImageView clearButton;

    /**
     * The card being configured; both searchCity and changeCity read its AID.
     */
    public TransitCard<PayableCardInfo> card;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_city);
    }

    @Override
    public void initData() {
        // Without this extra, card stays null.
        if (getIntent().hasExtra("key_parcelable")) {
            card = getIntent().getParcelableExtra("key_parcelable");
        }
    }

    @Override
    public void initView() {
        FeatureTitleBar titleBar = findViewById(R.id.city_title_bar);
        titleBar.setTitle(this.getString(R.string.transit_city_title));
        searchInput = findViewById(R.id.et_search);
        clearButton = findViewById(R.id.iv_clear);
        RyTextView cancelLink = findViewById(R.id.tv_cancel);

        RyRecyclerView recyclerView = findViewById(R.id.rv_cities);

        clearButton.setOnClickListener(this);
        cancelLink.setOnClickListener(this);
        //输入框改变时搜索
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is shown on every edit, including the one caused by clearing
                // the field.
                ViewUtils.setVisibleAll(clearButton);
                //搜索
                searchCity(editable.toString().trim());
            }
        });

        cities = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        HorizontalDividerItemDecoration.Builder decoration = new HorizontalDividerItemDecoration.Builder(TransitCityActivity.this.context)
                .color(ResourceLoader.getColorFromAttr(context, R.attr.dividerColor))
                .sizeResId(R.dimen.divider_height)
                .marginResId(R.dimen.divider_margin_start, R.dimen.spacing_normal);

        recyclerView.addItemDecoration(decoration.build());
        adapter = new CityAdapter(cities);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions at or past the end of cities are ignored.
                if (position < cities.size()) {
                    //更换城市
                    changeCity(cities.get(position));
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public class CityAdapter extends BaseQuickAdapter<TransitCityList.CityInfo, BaseViewHolder> {
        public CityAdapter(List<TransitCityList.CityInfo> datas) {
            super(R.layout.item_transit_city, datas);
        }

        @Override
        public void convert(BaseViewHolder helper, TransitCityList.CityInfo item) {
            helper.setText(R.id.tv_city_name, item.getCityName());
        }
    }

    /**
     * 更换城市
     */
    public final void changeCity(TransitCityList.CityInfo city) {
        // A separate request card is built, so the held card is changed only after the band
        // confirms.
        TransitCard<PayableCardInfo> requestCard = new TransitCard<>();
        //设置id
        requestCard.setAid(card.getAid());
        requestCard.setUseCityId(city.getCityId());
        requestCard.setUseCityName(city.getCityName());
        requestCard.setNfcSetting(city.getNfcSetting());

        // With no connected device, a tap does nothing.
        if (isDeviceConnected()) {
            showLoadingDialog();
            getBleService().startTransitSetUseCity(requestCard, new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void result) {
                    Logger.logInfo(logTag, "TransitCityActivity.changeCity onSuccess");
                    dismissLoadingDialogOnUi();

                    Intent intent = new Intent();
                    // The held card takes the new settings before being returned, so the caller
                    // gets the AID along with the updated city id, city name and NFC setting.
                    card.setUseCityId(requestCard.getUseCityId());
                    card.setUseCityName(requestCard.getUseCityName());
                    card.setNfcSetting(requestCard.getNfcSetting());
                    intent.putExtra("result_setting", card);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "TransitCityActivity.changeCity onFailure:" + error);

                    // On failure the dialog closes and the screen stays open, with the card
                    // unchanged.
                    dismissLoadingDialogOnUi();
                }
            });
        }
    }

    @Override
    public void onDeviceStateChange(Device.State state) {

    }

    public final void searchCity(String key) {
        // An empty key clears the list without a network request.
        if (TextUtils.isEmpty(key)) {
            cities.clear();
            adapter.notifyDataSetChanged();
        } else {
            // With no current device or an empty card AID, no query is sent and the list keeps its
            // previous results.
            if (getCurrentDevice() != null) {
                if (!TextUtils.isEmpty(card.getAid())) {
                    DeviceModuleApi.getTransitCityList(getCurrentDevice().getDid(), card.getAid(), key, new AsyncCallback<RestResult<TransitCityList>, Error>() {
                        @Override
                        public void onSuccess(RestResult<TransitCityList> result) {
                            Logger.logInfo(logTag, "searchCity onSuccess:" + GSON.toJson(result));
                            // Only a response for the key still in the field replaces the whole list.
                            if (!key.equals(searchInput.getText().toString().trim())) {
                                return;
                            }
                            cities.clear();
                            cities.addAll(result.getResult().getCityList());
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(Error error) {
                            // Failures are only logged; the list keeps whatever it showed before.
                            Logger.logError(logTag, "searchCity onFailure:" + error);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_clear) {
            searchInput.setText("");
            // Setting empty text fires afterTextChanged, which shows the button and clears the
            // list, so the button is hidden after that call for it to stay hidden.
            ViewUtils.setInvisibleAll(clearButton);
        } else if (view.getId() == R.id.tv_cancel) {
            onBackPressed();
        }
    }
}
