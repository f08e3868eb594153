/*
 * Drives the health data tab: a list of cards built from step, calorie, heart rate, blood oxygen
 * and sleep entities, shown under a header child fragment, with a footer button that opens card
 * editing. The fragment shares an activity-scoped DataViewModel. It observes that model's
 * LiveData, rewrites header totals and card entities in place, and forwards card taps to detail
 * screens. After each device data sync it refreshes the cards and checks the privacy agreement
 * version. For some device models it then starts system Bluetooth pairing, either by bonding
 * directly or by a discovery scan. initData relies on the binding, view model, adapter and footer
 * created by onCreateView and initView, so those must run first.
 */
package com.ralvalia.groot.main.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.dialog.UpdatePersonalPrivacyProtectionDialog;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.unit.UnitChangeObserver;
import com.ralvalia.groot.base.ui.unit.UnitHelper;
import com.ralvalia.groot.base.ui.utils.SportUtil;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.constants.DeviceModel;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.DeviceCmd;
import com.ralvalia.groot.global.device.listener.OnDeviceCommandListener;
import com.ralvalia.groot.global.model.GlobalSharedPrefs;
import com.ralvalia.groot.global.model.entity.DeviceHealthSleep;
import com.ralvalia.groot.global.model.entity.DevicePropValue;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.util.livedatabus.LiveEventBus;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.util.BleUtil;
import com.ralvalia.groot.lib.common.util.DigitFormater;
import com.ralvalia.groot.lib.common.util.ExceptionUtils;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.common.util.TimeFormat;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.main.base.BaseMainFragment;
import com.ralvalia.groot.main.model.entity.BloodOxygenEntity;
import com.ralvalia.groot.main.model.entity.CalorieEntity;
import com.ralvalia.groot.main.model.entity.DataEntity;
import com.ralvalia.groot.main.model.entity.HeadEntity;
import com.ralvalia.groot.main.model.entity.HeartRateEntity;
import com.ralvalia.groot.main.model.entity.SleepEntity;
import com.ralvalia.groot.main.model.entity.StepEntity;
import com.ralvalia.groot.main.ui.BloodOxygenActivity;
import com.ralvalia.groot.main.ui.EditCardActivity;
import com.ralvalia.groot.main.ui.HealthExpendActivity;
import com.ralvalia.groot.main.ui.HealthHeartRateActivity;
import com.ralvalia.groot.main.ui.HealthSleepActivity;
import com.ralvalia.groot.main.ui.HealthStepActivity;
import com.ralvalia.groot.main.ui.R;
import com.ralvalia.groot.main.ui.adapter.DataFragmentAdapter;
import com.ralvalia.groot.main.ui.databinding.MainFraDataBinding;
import com.ralvalia.groot.main.ui.viewmodel.DataViewModel;
import com.ralvalia.groot.main.widgets.StageBar;
import com.ralvalia.health.model.api.DataUploadApi;
import com.ralvalia.health.model.entity.AgreementVersionEntity;
import com.ralvalia.lib.common.EventObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;
import kotlin.Unit;

/**
 * Implements UnitChangeObserver and registers itself with UnitHelper in initData, so onUnitChanged
 * can reformat the step card's distance when the user switches length units.
 */
public class DataFragment extends BaseMainFragment implements UnitChangeObserver {

    /**
     * Takes no arguments; all of its state is built later in onCreateView, initView and initData.
     */
    public static BaseMainFragment newInstance() {
        return new DataFragment();
    }

    /**
     * Passed to startActivityForResult in openEditCard and matched again in onActivityResult, so
     * both sides must see the same value.
     */
    public static int REQUEST_CODE_EDIT_CARD = 10;

    /**
     * Intent extra key for the type strings of the cards currently in the view model's card list,
     * sent to EditCardActivity in their current order.
     */
    public static String KEY_SORT_CARD = "request_for_sort_card";

    /**
     * Intent extra key for the type strings of the view model's merge list, sent alongside
     * KEY_SORT_CARD.
     */
    public static String KEY_SORT_NOT_ADD = "request_for_sort_not_add";

    public DataViewModel viewModel;
    public MainFraDataBinding binding;
    public View footerView;
    /**
     * Child fragment added to container R.id.q by initView. It stays null if its class cannot be
     * instantiated, and doAfterSyncData forwards each sync completion to it.
     */
    public BaseMainFragment dataHeaderFragment;

    /**
     * Starts as an empty instance in initData and is replaced by each sleep value observed in
     * bindObservers, but only when a sleep card is present in the list.
     */
    public DeviceHealthSleep healthSleep;
    /**
     * Backing list handed to the adapter when initView constructs it.
     */
    public final List<DataEntity> data = new ArrayList<>();
    public DataFragmentAdapter adapter;

    /**
     * Set true only on BIND for a device that supports Bluetooth calls, right after the Bluetooth
     * broadcast receiver is registered. It gates unregistering in UNBIND and onDestroy, and gates
     * the pid 26 scan in startPairIfNeeded.
     */
    public boolean isFirstBind;


    /**
     * Routes a card tap by adapter view type. Types 2 and 4 open the heart rate and blood oxygen
     * screens with AppRuntime.devicePropValue under the key_parcelable extra. Types 5, 6 and 7
     * open the step, expenditure and sleep screens with no extras. Any other type starts nothing.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        int type = adapter.getItemViewType(position);
        Intent intent = null;
        switch (type) {
            case 2:
                intent = new Intent(context, HealthHeartRateActivity.class);
                intent.putExtra("key_parcelable", AppRuntime.devicePropValue);
                break;
            case 4:
                intent = new Intent(context, BloodOxygenActivity.class);
                intent.putExtra("key_parcelable", AppRuntime.devicePropValue);
                break;
            case 5:
                intent = new Intent(context, HealthStepActivity.class);
                break;
            case 6:
                intent = new Intent(context, HealthExpendActivity.class);
                break;
            case 7:
                intent = new Intent(context, HealthSleepActivity.class);
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Child-view taps act only for view type 4, which shows a ToastDialog message on the
     * activity's fragment manager; every other type is ignored.
     */
    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int type = adapter.getItemViewType(position);
        switch (type) {
            case 4:
                ToastDialog.showMessage(requireActivity().getSupportFragmentManager(), "血氧去测量");
                break;
        }
    }

    /**
     * Collects the type strings of getCardList and getMergeList into two lists. A list whose
     * LiveData holds null is sent as an empty list rather than omitted. The result comes back in
     * onActivityResult under REQUEST_CODE_EDIT_CARD.
     */
    private void openEditCard(View v) {
        Intent intent = new Intent(requireActivity(), EditCardActivity.class);
        ArrayList<String> dataList = new ArrayList<>();
        if (viewModel.getCardList().getValue() != null) {
            for (DataEntity entity : viewModel.getCardList().getValue()) {
                dataList.add(entity.getType());
            }
        }
        intent.putExtra(KEY_SORT_CARD, dataList);

        ArrayList<String> notAddList = new ArrayList<>();

        if (viewModel.getMergeList().getValue() != null) {
            for (DataEntity entity : viewModel.getMergeList().getValue()) {
                notAddList.add(entity.getType());
            }
        }
        intent.putExtra(KEY_SORT_NOT_ADD, notAddList);
        startActivityForResult(intent, REQUEST_CODE_EDIT_CARD);
    }

    /**
     * Dereferences adapter, so it can only run after initView has created it.
     */
    public final void setupListeners() {
        adapter.setOnItemClickListener(this::onItemClick);
        adapter.setOnItemChildClickListener(this::onItemChildClick);
    }


    /**
     * The LiveData subscriptions here are tied to the view lifecycle owner and stop when the view
     * is destroyed. The UnitHelper registration and the device command listener are not tied to
     * it. When deviceService is null, neither the command listener nor the connection-state
     * observer is attached, and onLiveDeviceChanged never fires.
     */
    @Override
    public void initData() {

        healthSleep = new DeviceHealthSleep();
        UnitHelper.addObserver(this);

        // footerView is created in initView; if initData ran first this lookup would dereference
        // null.
        footerView.findViewById(R.id.i).setOnClickListener(this::openEditCard);

        // The flag carried by time_change_listening is ignored; any post triggers a sleep refetch
        // in onTimeChange.
        LiveEventBus.get().with("time_change_listening", Boolean.class).observe(getViewLifecycleOwner(), this::onTimeChange);

        LiveEventBus.get().with("sport_target_duration", Integer.class).observe(getViewLifecycleOwner(), this::onSportTargetChanged);

        if (deviceService != null) {
            Logger.logInfo(TAG, "hasLiveDevice observe");
            deviceService.addCommandListener(deviceCommandListener);
            deviceService.getConnectionState().observe(getViewLifecycleOwner(), this::onLiveDeviceChanged);
        }

        // Observers are bound last. bindObservers dereferences the view model's BleHelper value,
        // so that value must already be set.
        setupListeners();
        bindObservers();
    }

    /**
     * Creates the header child fragment, the adapter over data and the footer row, then attaches
     * the adapter to binding.recyclerView; binding must already exist from onCreateView.
     */
    @Override
    public void initView(View view, Bundle savedInstanceState) {
        Class dataHeaderCls = null;
        try {
            // The header class is looked up by name from the flavor, falling back to
            // DataHeader. Any class found must extend BaseMainFragment and have a public
            // no-argument constructor for newInstance to work.
            dataHeaderCls = Class.forName("com.ralvalia.groot.main.ui.fragment." + AppRuntime.flavor + "DataHeader");
        } catch (Exception e) {
            Logger.logError(TAG, "Nof found DataHeader:" + AppRuntime.flavor);
            dataHeaderCls = DataHeader.class;
        }

        // A failure to instantiate or add the header is only logged, so the card list still works
        // without a header.
        try {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            dataHeaderFragment = (BaseMainFragment) dataHeaderCls.newInstance();
            transaction.add(R.id.q, dataHeaderFragment);
            transaction.commit();
        } catch (Exception e) {
            Logger.logError(TAG, "add DataHeader:" + ExceptionUtils.getStackMessage(e));
        }

        adapter = new DataFragmentAdapter(data);

        // Inflated without a parent so that the adapter can own it as the footer row beneath the
        // cards.
        footerView = View.inflate(requireActivity(), R.layout.v, null);

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        // The footer is added before setAdapter, so the first layout of the list already includes
        // it.
        adapter.addFooterView(footerView);
        binding.recyclerView.setAdapter(adapter);


    }

    /**
     * Acts only on RESULT_OK for the edit-card request. The result_to_data list is passed to
     * setAddedList, and the result_to_not_add_data list is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_EDIT_CARD) {
            // An OK result that arrives without an intent is ignored.
            if (data == null) {
                return;
            }

            ArrayList<String> addedList = (ArrayList<String>) data.getExtras().get("result_to_data");
            ArrayList<String> notAddedList = (ArrayList<String>) data.getExtras().get("result_to_not_add_data");
            Logger.logInfo(TAG, "onActivityResult notAddList: " + notAddedList);
            viewModel.setAddedList(addedList);

            Logger.logInfo(TAG, "onActivityResult dataList: " + addedList);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // DataViewModel comes from the activity's ViewModelProvider. The same instance is
        // therefore shared with anything else using that activity's store and outlives this
        // fragment's view.
        binding = DataBindingUtil.inflate(inflater, R.layout.k, container, false);
        viewModel = new ViewModelProvider(requireActivity()).get(DataViewModel.class);

        binding.bindViewModel(viewModel);
        // Setting a lifecycle owner lets LiveData referenced by the layout update views.
        // executePendingBindings applies the first values before the root is returned.
        binding.setLifecycleOwner(this);
        binding.executePendingBindings();
        return binding.getRoot();
    }

    /**
     * Clears the binding and unregisters the Bluetooth receiver only when isFirstBind says it was
     * registered. It also removes any pending pairing timeout from the global UI handler so that
     * callback no longer fires for this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        binding = null;

        if (isFirstBind) {
            try {
                // Any exception from unregisterReceiver, such as one for a receiver that is not
                // currently registered, is logged rather than thrown.
                requireActivity().unregisterReceiver(viewModel.getBleHelper().getValue().getBtActionReceiver());
            } catch (Exception e) {
                Logger.logError(TAG, "unregisterReceiver getBtActionReceiver:" + ExceptionUtils.getStackMessage(e));
            }
        }

        GlobalHandler.getGlobalUiHandler().removeCallbacks(viewModel.getTimeoutRunnable());

    }

    private void onTimeChange(Boolean bool) {
        //获取今日睡眠
        viewModel.fetchTodaySleep();
    }

    /**
     * Updates the header's sport target in place from the sport_target_duration bus event; nothing
     * happens if the head entity has not been set yet.
     */
    private void onSportTargetChanged(Integer value) {
        Logger.logInfo(TAG, "SPORT_TARGET_DURATION result=" + value);
        HeadEntity headEntity = viewModel.getHeadEntity().getValue();
        if (headEntity != null) {
            headEntity.setTargetSport(value);
        }
    }


    /**
     * The posted block does its steps in order. It refreshes cards with a null argument and tells
     * deviceService the sync finished. It then starts the agreement version check and posts
     * sport_ui_refresh. It calls mainService.startSyncGoogleFit and only then reports success to
     * syncCallback, which may be null.
     */
    @Override
    public void doAfterSyncData(boolean isSyncLastData, AsyncCallback<Void, Error> syncCallback) {
        // The card refresh, sync end, agreement check, sport refresh and syncCallback wait 3000
        // ms after a sync of the last data and run at once otherwise. The header fragment below is
        // told immediately, without that delay.
        GlobalHandler.getGlobalUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null argument to refreshCardListData is passed here and in onNetworkChange; no
                // caller shown passes anything else.
                viewModel.refreshCardListData(null);

                if (deviceService != null) {
                    deviceService.syncDataFinished();
                }

                // An empty saved version means none was stored yet, so the server version is saved
                // and pairing proceeds. Otherwise the saved string is parsed, and a strictly
                // higher server version goes to postLongValue, which opens the dialog in
                // onAgreementVersionChanged. An equal, lower or absent server version goes
                // straight to startPairIfNeeded. For example, saved 3 with server 4 shows the
                // dialog, while saved 4 with server 4 pairs.
                DataUploadApi.fetchPrivacyAgreementVersion(new AsyncCallback<RestResult<AgreementVersionEntity>, Error>() {
                    @Override
                    public void onFailure(Error error) {
                        // A failed request is only logged, so this sync triggers neither the
                        // agreement dialog nor pairing.
                        Logger.logError(TAG, "error: " + error.toString());
                    }

                    @Override
                    public void onSuccess(RestResult<AgreementVersionEntity> result) {
                        Logger.logInfo(TAG, "UpdateTheAgreement onSuccess:" + GSON.toJson(result.getResult()));
                        String savedVersion = GlobalSharedPrefs.getPersonalPrivacyUpdateVision();
                        //savedVersion为空的时候 要把这一次的版本号存下
                        if (TextUtils.isEmpty(savedVersion)) {
                            if (result.getResult() != null) {
                                GlobalSharedPrefs.setPersonalPrivacyUpdateVision(String.valueOf(result.getResult().getVersion()));
                            }
                            startPairIfNeeded();
                        } else {
                            //上次更新的版本号
                            int savedVersionNumber = Integer.parseInt(savedVersion);
                            if (result.getResult() != null && result.getResult().getVersion() > savedVersionNumber) {
                                viewModel.postLongValue(result.getResult().getVersion());
                            } else {
                                startPairIfNeeded();
                            }
                        }
                    }
                });

                // Other screens listening on sport_ui_refresh are told to reload once the card
                // refresh has been requested.
                LiveEventBus.get().with("sport_ui_refresh", Boolean.class).post(true);

                mainService.startSyncGoogleFit();
                if (syncCallback != null) {
                    syncCallback.sendSuccessMessage(null);
                }
            }
        }, isSyncLastData ? 3000L : 0L);

        // The try/catch covers a null dataHeaderFragment or an exception thrown inside the
        // header's own handler; either is printed and otherwise ignored.
        try {
            dataHeaderFragment.doAfterSyncData(isSyncLastData, new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void result) {
                    Logger.logInfo(TAG, "MainFragment.afterSyncData " + dataHeaderFragment.getClass().getSimpleName() + " finished");
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(TAG, "MainFragment.afterSyncData " + dataHeaderFragment.getClass().getSimpleName() + " onFailure:" + error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doBeforeSyncData(final AsyncCallback<Void, Error> callback) {
        super.doBeforeSyncData(callback);
    }

    /**
     * Posts the bound flag and reacts to the state. On BIND, for a device supporting Bluetooth
     * calls, it registers the view model's BleHelper receiver for discovery start and finish,
     * device found and bond state changes. That is the same BleHelper whose callbacks
     * bindObservers sets.
     */
    @Override
    public void onDeviceChange(Device.State state) {
        super.onDeviceChange(state);
        // Only EMPTY and UNBIND count as having no device; BIND and CONNECTED post true.
        boolean deviceIsNull = state == Device.State.EMPTY || state == Device.State.UNBIND;
        viewModel.postBoundEvent(!deviceIsNull);

        switch (state) {
            case BIND:
                // getCurrentDevice is dereferenced without a null check here, so a BIND state must
                // come with a current device.
                Device device = getCurrentDevice();

                if (device.getDeviceCapacity().isSupportBtCall()) {
                    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                    filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                    try {
                        requireActivity().registerReceiver(viewModel.getBleHelper().getValue().getBtActionReceiver(), filter);
                    } catch (Exception e) {
                        Logger.logError(TAG, "registerReceiver getBtActionReceiver:" + ExceptionUtils.getStackMessage(e));
                    }

                    //设置首次绑定成功
                    isFirstBind = true;
                }
                break;
            // Unregisters only when isFirstBind is set; a failure, such as the receiver no longer
            // being registered, is logged.
            case UNBIND:
                if (isFirstBind) {
                    try {
                        requireActivity().unregisterReceiver(viewModel.getBleHelper().getValue().getBtActionReceiver());
                    } catch (Exception e) {
                        Logger.logError(TAG, "unregisterReceiver getBtActionReceiver:" + ExceptionUtils.getStackMessage(e));
                    }
                }

                break;
            case CONNECTED:
                Logger.logInfo(TAG, " onConnected");
                break;
            case EMPTY:
                break;
        }
    }

    /**
     * Only a reconnect triggers a card refresh; losing the network changes nothing here.
     */
    @Override
    public void onNetworkChange(boolean connect) {
        super.onNetworkChange(connect);
        if (connect) {
            viewModel.refreshCardListData(null);
        }
    }

    @Override
    public void onVisibleToUser(boolean isVisibleToUser) {
        super.onVisibleToUser(isVisibleToUser);
    }

    /**
     * Registered with deviceService in initData when that service is present.
     */
    public final OnDeviceCommandListener deviceCommandListener = new OnDeviceCommandListener() {

        @Override
        public void onReceive(DeviceCmd deviceCmd, Object o, AsyncCallback<?, Error> asyncCallback) {
            switch (deviceCmd) {
            }
        }
    };


    /**
     * 监听事件
     */
    @SuppressLint("MissingPermission")
    public final void bindObservers() {
        //是否绑定设备事件
        viewModel.getBoundEvent().observe(getViewLifecycleOwner(), new EventObserver<>(b -> {
            return null;
        }));

        //卡片数据变化
        viewModel.getCardList().observe(getViewLifecycleOwner(), this::onCardListChanged);

        //扫描重定向
        viewModel.getScanEvent().observe(getViewLifecycleOwner(), new EventObserver<>(this::onBindDeviceSupport));

        //获取今日运动各项具体数据
        viewModel.getDevicePropValue().observe(getViewLifecycleOwner(), new Observer<DevicePropValue>() {
            // Copies today's totals into the header entity and into the step, calorie, heart rate
            // and blood oxygen cards. Each card is changed in place, only when findEntityByType
            // returns an index of at least 0 and the entity has the expected class. A null value
            // changes nothing.
            @Override
            public void onChanged(DevicePropValue devicePropValue) {
                Logger.logInfo(TAG, "getTodayActivities onChanged:" + GSON.toJson(devicePropValue));
                if (devicePropValue != null) {
                    HeadEntity headEntity = viewModel.getHeadEntity().getValue();
                    if (headEntity != null) {

                        //计算步数占比
                        // The header layout shows targetStep as the day's steps and totalStep as the goal.
                        headEntity.setTargetStep(devicePropValue.getStep());
                        headEntity.setTotalStep(devicePropValue.getTargetStep());
                        // Step progress is steps over target, passed to DigitFormater with 2
                        // digits; 6500 of 10000 gives 0.65. A zero target leaves the previous
                        // progress unchanged, and a negative result is stored as 0.
                        if (devicePropValue.getTargetStep() > 0) {
                            float progress = DigitFormater.formatDigit(devicePropValue.getStep() * 1.f / devicePropValue.getTargetStep(), 2);
                            headEntity.setProgressStep(progress >= 0 ? progress : 0);
                        }

                        //计算卡路里占比
                        headEntity.setTotalExpend(devicePropValue.getCalories());
                        headEntity.setTargetExpend(devicePropValue.getTargetCalorie());
                        // Calorie progress divides calories by the target times 1000; 150000
                        // against a target of 300 gives 150000 / 300000 = 0.5.
                        if (devicePropValue.getTargetCalorie() > 0) {
                            float progress = DigitFormater.formatDigit(devicePropValue.getCalories() / (devicePropValue.getTargetCalorie() * 1000f), 2);
                            headEntity.setProgressExpend(progress >= 0 ? progress : 0);
                        }

                        //计算运动占比
                        headEntity.setTargetSport(devicePropValue.getTargetSportDuration());
                        headEntity.setTotalSport(devicePropValue.getSportDuration());
                        // Sport progress divides the duration by the target times 60; 1800 against
                        // a target of 30 gives 1800 / 1800 = 1.0.
                        if (devicePropValue.getTargetSportDuration() > 0) {
                            float progress = DigitFormater.formatDigit(devicePropValue.getSportDuration() / (devicePropValue.getTargetSportDuration() * 60f), 2);
                            headEntity.setProgressSport(progress >= 0 ? progress : 0);
                        }
                        Logger.logInfo(TAG, "getTodayActivities headEntity:" + GSON.toJson(headEntity));
                    }

                    Pair<Integer, DataEntity> stepPair = viewModel.findEntityByType("STEP_RESULT_DATA");
                    if (stepPair.getFirst() >= 0 && stepPair.getSecond() instanceof StepEntity) {
                        StepEntity entity = (StepEntity) stepPair.getSecond();
                        entity.setStep(devicePropValue.getStep());

                        // Distance is divided by 1000 and printed with two decimals, so 2345
                        // becomes 2.35. Length unit 1 appends R.string.l1. Any other unit first
                        // passes the value through SportUtil.convertDistance and appends
                        // R.string.V0. onUnitChanged repeats this formatting.
                        int accountType = userService.getLengthUnit();
                        float distance = devicePropValue.getDistance() / 1000F;
                        if (accountType == 1) {
                            entity.setDistance(String.format(Locale.getDefault(), "%.2f" + getString(R.string.l1), distance));
                        } else {
                            entity.setDistance(String.format(Locale.getDefault(), "%.2f" + getString(R.string.V0), SportUtil.convertDistance(distance)));
                        }
                        entity.setTarget(devicePropValue.getTargetStep());
                        Logger.logInfo(TAG, "getTodayActivities StepEntity:" + GSON.toJson(entity));
                    }

                    Pair<Integer, DataEntity> caloriePair = viewModel.findEntityByType("CALORIE_RESULT_DATA");
                    if (caloriePair.getFirst() >= 0 && caloriePair.getSecond() instanceof CalorieEntity) {
                        CalorieEntity entity = (CalorieEntity) caloriePair.getSecond();
                        entity.setValue(devicePropValue.getCalories());
                        entity.setTarget(devicePropValue.getTargetCalorie());
                        Logger.logInfo(TAG, "getTodayActivities CalorieEntity:" + GSON.toJson(entity));
                    }

                    Pair<Integer, DataEntity> heartRatePair = viewModel.findEntityByType("HEART_RATE_RESULT_DATA");
                    if (heartRatePair.getFirst() >= 0 && heartRatePair.getSecond() instanceof HeartRateEntity) {
                        HeartRateEntity entity = (HeartRateEntity) heartRatePair.getSecond();
                        DevicePropValue.HealthHeartRate lastHealthHeartRate = devicePropValue.getLastHeartRate();
                        // Without a last reading, the heart rate card is reset to zeros rather
                        // than keeping earlier values.
                        if (lastHealthHeartRate == null) {
                            entity.setRateTime(0L);
                            entity.setMaxValue(0);
                            entity.setMinValue(0);
                            entity.setRateValue(0);
                        } else {
                            entity.setRateTime(lastHealthHeartRate.getTime());
                            entity.setRateValue(lastHealthHeartRate.getLastHeartRate());
                            entity.setMaxValue(lastHealthHeartRate.getMax());
                            entity.setMinValue(lastHealthHeartRate.getMin());
                        }
                        Logger.logInfo(TAG, "getTodayActivities HeartRateEntity:" + GSON.toJson(entity));
                    }

                    Pair<Integer, DataEntity> bloodOxygenPair = viewModel.findEntityByType("BLOOD_OXYGEN_RESULT_DATA");
                    if (bloodOxygenPair.getFirst() >= 0 && bloodOxygenPair.getSecond() instanceof BloodOxygenEntity) {
                        BloodOxygenEntity entity = (BloodOxygenEntity) bloodOxygenPair.getSecond();
                        DevicePropValue.HealthBloodOxygen lastHealthBloodOxygen = devicePropValue.getLastBloodOxygen();
                        // As with heart rate, a missing last reading zeroes the blood oxygen
                        // percentage, range and time.
                        if (lastHealthBloodOxygen == null) {
                            entity.setPercentage(0);
                            entity.setMaxValue(0);
                            entity.setMinValue(0);
                            entity.setTime(0L);
                        } else {
                            entity.setTime(lastHealthBloodOxygen.getTime());
                            entity.setPercentage(lastHealthBloodOxygen.getValue());
                            entity.setMaxValue(lastHealthBloodOxygen.getMax());
                            entity.setMinValue(lastHealthBloodOxygen.getMin());
                        }
                        Logger.logInfo(TAG, "getTodayActivities BloodOxygenEntity:" + GSON.toJson(entity));
                    }
                }
            }
        });

        //获取今日睡眠信息
        viewModel.getHealthSleep().observe(getViewLifecycleOwner(), new Observer<DeviceHealthSleep>() {
            // Builds the sleep card from the first sleep record only. Null data, an empty list, a
            // null first record or a non-positive total duration mark the card as having no data.
            // Otherwise it sets hours, minutes, the total text, start and end times and a stage
            // bar, then marks the card as having data.
            @Override
            public void onChanged(DeviceHealthSleep deviceHealthSleep) {
                Logger.logInfo(TAG, "getTodaySleep onChanged:" + GSON.toJson(deviceHealthSleep));
                Pair<Integer, DataEntity> sleepPair = viewModel.findEntityByType("SLEEP_RESULT_DATA");
                if (sleepPair.getFirst() >= 0 && sleepPair.getSecond() instanceof SleepEntity) {
                    SleepEntity entity = (SleepEntity) sleepPair.getSecond();
                    healthSleep = deviceHealthSleep;
                    if (healthSleep == null) {
                        entity.setHasData(DataEntity.VIEW_TYPE_FOR_NO_DATA);
                    } else {
                        // getSleeps is used without a null check, so a non-null DeviceHealthSleep
                        // must carry a list.
                        List<DeviceHealthSleep.SleepsBean> sleeps = healthSleep.getSleeps();
                        int start = 0;
                        int end = 0;
                        //只取第一次睡眠数据
                        if (sleeps.isEmpty()) {
                            entity.setHasData(DataEntity.VIEW_TYPE_FOR_NO_DATA);
                        } else {
                            DeviceHealthSleep.SleepsBean sleepsBean = sleeps.get(0);
                            if (sleepsBean == null || sleepsBean.getTotalDuration() <= 0) {
                                entity.setHasData(DataEntity.VIEW_TYPE_FOR_NO_DATA);
                            } else {
                                int sleepMinutes;
                                // Adding 30 before dividing by 60 rounds half up to the nearest
                                // multiple of 60. A total of 27029 gives 27059 / 60 = 450, and 89
                                // gives 119 / 60 = 1.
                                sleepMinutes = sleepsBean.getTotalDuration() + 30;
                                sleepMinutes /= 60;

                                int deep = sleepsBean.getDeepDuration() + 30;
                                deep /= 60;

                                int wake = sleepsBean.getWakeDuration() + 30;
                                wake /= 60;

                                // The deep term cancels, so the value shown is the rounded total
                                // minus the rounded wake time. A total of 450 with wake 20 leaves
                                // 430, split into hour 7 and minute 10.
                                sleepMinutes = sleepMinutes - deep - wake + deep;

                                int hour = sleepMinutes / 60;

                                entity.setHour(String.valueOf(hour));
                                int minute = sleepMinutes % 60;

                                entity.setMinute(String.valueOf(minute));


                                // The total text is the hour, the R.string.k1 suffix, the minute
                                // padded to two digits and the R.string.m1 suffix; %02d turns
                                // minute 5 into 05.
                                entity.setTotal(String.format(LocaleUtil.getDefault(), "%d" + getString(R.string.k1) + "%02d" + getString(R.string.m1), hour, minute));

                                StageBar.StageData stageData = new StageBar.StageData();
                                stageData.setEndPadding(ResourceLoader.getDimension(context, R.dimen.f));
                                List<StageBar.Range> ranges = new ArrayList<>();
                                List<DeviceHealthSleep.SleepsBean.SleepItemsBean> itemsBeans = sleepsBean.getSleepItems();
                                // Stage ranges are offsets from the first item's start, and the
                                // bar total is the last item's end minus that start. Items
                                // 1000-2000 and 2000-2600 give ranges 0-1000 and 1000-1600 with
                                // total 1600. With null or empty items, start and end stay 0 and
                                // both times are formatted from 0.
                                if (itemsBeans != null) {
                                    for (int i = 0; i < itemsBeans.size(); i++) {
                                        if (i == 0) {
                                            start = itemsBeans.get(i).getStart();
                                        }
                                        if (i == (itemsBeans.size() - 1)) {
                                            end = itemsBeans.get(i).getEnd();
                                            stageData.setTotal(end - start);
                                        }
                                        StageBar.Range range = new StageBar.Range();
                                        range.setStart(itemsBeans.get(i).getStart() - start);

                                        range.setEnd(itemsBeans.get(i).getEnd() - start);
                                        range.setShadowHeight((int) ResourceLoader.getDimension(context, R.dimen.m));

                                        // Status 0, status 1 and statuses 2 or 3 each choose a bar
                                        // height dimension and a two-color gradient; for any other
                                        // status this switch sets neither.
                                        switch (itemsBeans.get(i).getStatus()) {
                                            case 0:
                                                range.setBarHeight((int) ResourceLoader.getDimension(context, R.dimen.d));
                                                range.setColors(new int[]{Color.parseColor("#6500FF"), Color.parseColor("#9532FF")});
                                                break;
                                            case 2:
                                            case 3:
                                                range.setBarHeight((int) ResourceLoader.getDimension(context, R.dimen.g));
                                                range.setColors(new int[]{Color.parseColor("#FFDE50"), Color.parseColor("#FFC050")});
                                                break;
                                            case 1:
                                                range.setBarHeight((int) ResourceLoader.getDimension(context, R.dimen.e));
                                                range.setColors(new int[]{Color.parseColor("#00B5FF"), Color.parseColor("#0079fF")});
                                                break;
                                        }
                                        ranges.add(range);
                                    }
                                }
                                stageData.setRanges(ranges);
                                entity.setStartTime(TimeFormat.formatTime(start, "HH:mm"));
                                entity.setEndTime(TimeFormat.formatTime(end, "HH:mm"));
                                entity.setStageData(stageData);
                                entity.setHasData(DataEntity.VIEW_TYPE_FOR_DATA);
                            }
                        }

                        Logger.logInfo(TAG, "getTodaySleep onChanged entity:" + GSON.toJson(entity));
                    }
                }
            }
        });

        //是否进行蓝牙配对
        viewModel.getFinishEvent().observe(getViewLifecycleOwner(), new EventObserver<>(this::onBlePair));

        // The start flag and the finish event are the two pairing paths posted by
        // startPairIfNeeded: the flag begins a discovery scan, and the finish event bonds directly
        // in onBlePair.
        viewModel.getStartBtPair().observe(getViewLifecycleOwner(), this::onStartBtPair);

        // A positive long posted by the version check in doAfterSyncData opens the agreement
        // dialog.
        viewModel.getLongValue().observe(getViewLifecycleOwner(), this::onAgreementVersionChanged);

        //检测是否进入蓝牙可扫描界面
        viewModel.getBleHelper().getValue().setOnDeviceFound(this::onBtDeviceFound);
        //检测是否绑定
        viewModel.getBleHelper().getValue().setOnBondStateChanged(this::onBtBondStateChanged);

    }

    /**
     * Only a true value starts the view model's BLE scan; false is ignored.
     */
    private void onStartBtPair(Boolean start) {
        if (start) {
            Logger.logInfo(TAG, "start btPair:" + start);
            viewModel.startBleScan();
        }
    }

    //is update user agreement
    private void onAgreementVersionChanged(Long version) {
        // Non-positive versions are ignored. Cancel notifies modules of exit, finishes the
        // activity and kills the process. Confirm stores the version, so the next version check no
        // longer finds it newer, then continues to pairing.
        if (version <= 0) {
            return;
        }
        Logger.logInfo(TAG, "start updateAgreement version:" + GlobalSharedPrefs.getPersonalPrivacyUpdateVision() + "-->" + version);
        UpdatePersonalPrivacyProtectionDialog updatePersonalPrivacyProtectionDialog = new UpdatePersonalPrivacyProtectionDialog();
        updatePersonalPrivacyProtectionDialog.setConfirmListener(new UpdatePersonalPrivacyProtectionDialog.OnConfirmListener() {
            @Override
            public void onCancel() {
                try {
                    ModuleManager.getInstance().notifyAppExit();
                    requireActivity().finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConfirm() {
                GlobalSharedPrefs.setPersonalPrivacyUpdateVision(String.valueOf(version));
                startPairIfNeeded();
            }
        });
        updatePersonalPrivacyProtectionDialog.show(requireActivity().getSupportFragmentManager(), null);
    }

    /**
     * Each connection-state update from deviceService republishes the bound flag and asks the view
     * model to update the card list with true.
     */
    private void onLiveDeviceChanged(Boolean isBound) {
        Logger.logInfo(TAG, "hasLiveDevice onChanged:" + isBound);
        viewModel.postBoundEvent(isBound);
        viewModel.updateCardList(true);
    }

    /**
     * Clears the adapter's list, refills it with the new cards and redraws every row, then makes
     * the recycler view visible.
     */
    private void onCardListChanged(List list) {

        Logger.logInfo(TAG, "getCardSortList list to changed : " + list);

        adapter.getData().clear();
        adapter.getData().addAll(list);
        adapter.notifyDataSetChanged();
        ViewUtils.setVisibleAll(new RyRecyclerView[]{binding.recyclerView});


    }

    /**
     * When AppRuntime.bindOpensScanner is set, it opens the /device/scanWatch route; otherwise it
     * opens /app/shell with key_fragment 2. It returns null because EventObserver takes a Kotlin
     * function returning Unit.
     */
    private Unit onBindDeviceSupport(Boolean go) {
        Logger.logInfo(TAG, "observe BindDevice support to scanner page:" + AppRuntime.bindOpensScanner);

        if (AppRuntime.bindOpensScanner) {
            gotoActivity("/device/scanWatch", null, null);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("key_fragment", 2);
            gotoActivity("/app/shell", bundle, null);
        }
        return null;
    }

    /**
     * Bonds by the device's BLE mac, only when the device needs pairing and is not already bonded.
     * Pid 26 is left to the startBtPair path in startPairIfNeeded.
     */
    private Unit onBlePair(Boolean isPair) {
        Logger.logInfo(TAG, "start blePair:" + isPair);
        Device device = getCurrentDevice();
        if (device != null
                && device.getDeviceCapacity().isPair()
                && device.getPid() != 26
                && !BleUtil.hasBond(device.getMac())
        ) {
            Logger.logInfo(TAG, "createBound mac=" + device.getMac());
            // A failure to start bonding is only logged; no loading dialog is dismissed on this
            // path.
            try {
                BleUtil.createBound(device.getMac());
            } catch (Exception e) {
                Logger.logError(TAG, "createBound Exception:" + ExceptionUtils.getStackMessage(e));
            }
        }

        return null;
    }


    /**
     * Acts only on broadcasts for the current device's getMacBT address. For any bond state it
     * stops discovery and removes the pairing timeout. It dismisses the loading dialog on
     * BOND_NONE or BOND_BONDED and leaves it up during BOND_BONDING.
     */
    private Unit onBtBondStateChanged(BluetoothDevice dev, Integer bondState) {
        if (dev != null) {
            Logger.logInfo(TAG, "btActionReceiver ACTION_BOND_STATE_CHANGED  name=" + dev.getName() + "address=" + dev.getAddress() + "state=" + dev.getBondState());
            Device device = getCurrentDevice();
            if (device == null)
                return null;
            String address = dev.getAddress();
            if (TextUtils.equals(address, device.getMacBT())) {
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                GlobalHandler.getGlobalUiHandler().removeCallbacks(viewModel.getTimeoutRunnable());
                switch (bondState) {
                    case BluetoothDevice.BOND_NONE:
                    case BluetoothDevice.BOND_BONDED:
                        dismissLoadingDialog();
                        break;
                }
            }
        }

        return null;
    }


    /**
     * When discovery finds the current device's getMacBT address, it starts bonding. If
     * createBound reports it could not begin, the loading dialog is dismissed at once. Otherwise
     * the dialog stays until a matching bond state change reaches onBtBondStateChanged.
     */
    private Unit onBtDeviceFound(BluetoothDevice dev) {
        if (dev != null) {
            Logger.logInfo(TAG, "btActionReceiver ACTION_FOUND:" + dev.getName() + "${it.address}" + dev.getAddress());
            Device device = getCurrentDevice();
            if (device == null)
                return null;
            String address = dev.getAddress();
            if (TextUtils.equals(address, device.getMacBT())) {
                Logger.logInfo(TAG, "btActionReceiver createBound mac=" + device.getMacBT());
                try {
                    boolean beginBound = BleUtil.createBound(device.getMacBT());
                    Logger.logInfo(TAG, "btActionReceiver beginBound=$beginBound" + beginBound);

                    if (!beginBound) {
                        dismissLoadingDialog();
                    }
                } catch (Exception e) {
                    Logger.logError(TAG, "btActionReceiver createBound Exception:" + ExceptionUtils.getStackMessage(e));
                }
            }
        }
        return null;
    }


    /**
     * 开始系统配对
     */
    public final void startPairIfNeeded() {
        // Only special models pair, and nothing happens without a current device. Pid 26 posts the
        // start flag that begins a scan, and only when isFirstBind is set. Every other special
        // model posts the finish event that onBlePair handles.
        Device device = getCurrentDevice();
        if (device != null) {
            Logger.logInfo(TAG, "MainFragment.startPair pid=" + device.getPid() + " isFirstBind=" + isFirstBind);
            if (DeviceModel.isSpecialModel(device.getPid())) {
                if (device.getPid() == 26) {
                    if (isFirstBind) {
                        viewModel.postStartBtPair(true);
                    }
                } else {
                    viewModel.postFinishEvent();
                }
            }
        }
    }

    @Override
    public void onUnitChanged() {
        // isAdded keeps a callback arriving while the fragment is detached from calling getString.
        // Only the step card's distance is reformatted, read from AppRuntime.devicePropValue,
        // which must therefore be set.
        if (isAdded()) {
            Pair<Integer, DataEntity> stepPair = viewModel.findEntityByType("STEP_RESULT_DATA");
            if (stepPair.getFirst() >= 0 && stepPair.getSecond() instanceof StepEntity) {
                StepEntity entity = (StepEntity) stepPair.getSecond();
                int accountType = userService.getLengthUnit();
                float distance = AppRuntime.devicePropValue.getDistance() / 1000F;
                if (accountType == 1) {
                    entity.setDistance(String.format(Locale.getDefault(), "%.2f" + getString(R.string.l1), distance));
                } else {
                    entity.setDistance(String.format(Locale.getDefault(), "%.2f" + getString(R.string.V0), SportUtil.convertDistance(distance)));
                }
                Logger.logInfo(TAG, "getTodayActivities StepEntity:" + GSON.toJson(entity));
            }
        }

    }

}
