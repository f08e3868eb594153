/*
 * Backs the main data tab: it works out which health cards are shown and which are left in an add
 * list, then asks for the data behind them. updateCardList reads the saved card order for the
 * current device, or the device's own card order when nothing is saved, and builds entities for
 * both groups. It then calls refreshCardListData, which makes one combined activity request for
 * step, calorie, heart-rate and blood-oxygen cards and a separate request for each remaining card.
 * Results go to the UI through LiveData, and activity values live in the shared
 * AppRuntime.devicePropValue object. Bluetooth scan start and its timeout, plus several one-shot
 * UI events, are kept here as well.
 */
package com.ralvalia.groot.main.ui.viewmodel

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralvalia.groot.base.ui.utils.BleHelper
import com.ralvalia.groot.global.AppRuntime
import com.ralvalia.groot.global.model.entity.DeviceHealthSleep
import com.ralvalia.groot.global.model.entity.DevicePropValue
import com.ralvalia.groot.global.service.ModuleManager
import com.ralvalia.groot.lib.common.handler.GlobalHandler
import com.ralvalia.groot.lib.common.util.DateUtil
import com.ralvalia.groot.lib.component.json.GSON
import com.ralvalia.groot.lib.log.Logger
import com.ralvalia.groot.main.model.entity.BloodOxygenEntity
import com.ralvalia.groot.main.model.entity.CalorieEntity
import com.ralvalia.groot.main.model.entity.DataEntity
import com.ralvalia.groot.main.model.entity.EnergyEntity
import com.ralvalia.groot.main.model.entity.HeadEntity
import com.ralvalia.groot.main.model.entity.HeartRateEntity
import com.ralvalia.groot.main.model.entity.PressureEntity
import com.ralvalia.groot.main.model.entity.SleepEntity
import com.ralvalia.groot.main.model.entity.StepEntity
import com.ralvalia.health.model.Repository
import com.ralvalia.health.model.entity.Card
import com.ralvalia.lib.common.Event
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class DataViewModel : ViewModel() {

    val tag = DataViewModel::class.java.simpleName

    // Every card the main tab can show, in the order a device's own card order falls back to.
    private val defaultCardList = listOf("SLEEP_RESULT_DATA", "HEART_RATE_RESULT_DATA", "BLOOD_OXYGEN_RESULT_DATA", "STEP_RESULT_DATA", "CALORIE_RESULT_DATA")

    val cardList: LiveData<List<DataEntity>> get() = _cardList

    private val _cardList = MutableLiveData<List<DataEntity>>()

    val mergeList: LiveData<List<DataEntity>> get() = _mergeList

    private val _mergeList = MutableLiveData<List<DataEntity>>(mutableListOf())

    val boundEvent: LiveData<Event<Boolean>> get() = _boundEvent

    /**
     * Starts with an Event holding false, so observers see a value before postBoundEvent is ever
     * called.
     */
    private val _boundEvent = MutableLiveData(Event(false))

    val scanEvent: LiveData<Event<Boolean>> get() = _scanEvent

    private val _scanEvent = MutableLiveData<Event<Boolean>>()

    val devicePropValue: LiveData<DevicePropValue> get() = _devicePropValue

    private val _devicePropValue = MutableLiveData<DevicePropValue>()

    val healthSleep: LiveData<DeviceHealthSleep> get() = _healthSleep

    private val _healthSleep = MutableLiveData<DeviceHealthSleep>()

    val headEntity: LiveData<HeadEntity> get() = _headEntity

    private val _headEntity = MutableLiveData<HeadEntity>(HeadEntity())

    val bleHelper: LiveData<BleHelper> get() = _bleHelper

    /**
     * One BleHelper instance is created with the view model and exposed read-only; nothing in this
     * class replaces it.
     */
    private val _bleHelper = MutableLiveData(BleHelper())

    val startBtPair: LiveData<Boolean> get() = _startBtPair

    private val _startBtPair = MutableLiveData<Boolean>(false)

    val finishEvent: LiveData<Event<Boolean>> get() = _finishEvent

    private val _finishEvent = MutableLiveData<Event<Boolean>>()

    val longValue: LiveData<Long> get() = _longValue

    /**
     * Starts at 0 and changes only through postLongValue, which ignores null.
     */
    private val _longValue = MutableLiveData<Long>(0L)

    @SuppressLint("MissingPermission")
    val timeoutRunnable = Runnable {
        Logger.logError(tag, "openBleBound timeout 30s")
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery()
    }

    /**
     * 开启蓝牙扫描并设置30s超时，超时后取消扫描。
     */
    @SuppressLint("MissingPermission")
    fun startBleScan() {
        // runCatching drops any exception from the adapter or handler calls without logging it, so
        // a failed start leaves no trace beyond the missing info log.
        runCatching {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            // Removing the pending timeout before posting a new one makes a repeated call restart
            // the 30 s window instead of stacking timeouts, which would cancel a later scan early.
            GlobalHandler.getGlobalUiHandler().removeCallbacks(timeoutRunnable)
            GlobalHandler.getGlobalUiHandler().postDelayed(timeoutRunnable, 30 * 1000L)
            bluetoothAdapter.startDiscovery()
            Logger.logInfo(tag, "openBleBound start scan and set 30s timeout")
        }
    }

    /**
     * Appends one entity to container for each type in target, keeping target's order. Without
     * forceUpdate, the entity already in _cardList with that type is reused with its current data.
     * A fresh, empty entity is used when forceUpdate is set, when there is no device, or when no
     * current entity matches. Types missing from the when are skipped silently. The casts assume
     * an entity's type string always matches its class.
     */
    private fun collectEntities(
        forceUpdate: Boolean,
        target: List<String>,
        container: MutableList<DataEntity>
    ) {
        val device = ModuleManager.instance.deviceService.device
        target.forEach { type ->
            val (_, entity) = if (forceUpdate) {
                Pair(-1, null)
            } else {
                findEntityByType(type)
            }
            when (type) {
                "STAMINA_RESULT_DATA" -> {
                    if (device == null || entity == null) {
                        container.add(EnergyEntity())
                    } else {
                        container.add(entity as EnergyEntity)
                    }
                }

                "BLOOD_OXYGEN_RESULT_DATA" -> {
                    if (device == null || entity == null) {
                        container.add(BloodOxygenEntity())
                    } else {
                        container.add(entity as BloodOxygenEntity)
                    }
                }

                "SLEEP_RESULT_DATA" -> {
                    if (device == null || entity == null) {
                        container.add(SleepEntity())
                    } else {
                        container.add(entity as SleepEntity)
                    }
                }

                "CALORIE_RESULT_DATA" -> {
                    if (device == null || entity == null) {
                        container.add(CalorieEntity())
                    } else {
                        container.add(entity as CalorieEntity)
                    }
                }

                "HEART_RATE_RESULT_DATA" -> {
                    if (device == null || entity == null) {
                        container.add(HeartRateEntity())
                    } else {
                        container.add(entity as HeartRateEntity)
                    }
                }

                "PRESSURE_RESULT_DATA" -> {
                    if (device == null || entity == null) {
                        container.add(PressureEntity())
                    } else {
                        container.add(entity as PressureEntity)
                    }
                }

                "STEP_RESULT_DATA" -> {
                    if (device == null || entity == null) {
                        container.add(StepEntity())
                    } else {
                        container.add(entity as StepEntity)
                    }
                }
            }
        }
    }

    /**
     * Returns early only when a device exists but is disconnected; with no device at all, the
     * refresh still goes ahead. A null target means refresh every card in the current list, and
     * nothing happens if that list is null too.
     */
    fun refreshCardListData(target: List<DataEntity>?) {
        viewModelScope.launch(Dispatchers.Default) {
            val device = ModuleManager.instance.deviceService.device
            if (device != null && !device.isConnected) {
                Logger.logError(tag, "refreshAllCardData not connect and return")
                return@launch
            }

            val targetList = target ?: _cardList.value ?: return@launch
            Logger.logInfo(tag, "refreshAllCardData target=$targetList")

            // 筛出由今日活动统一请求数据的实体
            val mergeList = mutableListOf<DataEntity>()
            targetList.forEach {
                if (it is StepEntity || it is CalorieEntity || it is HeartRateEntity || it is BloodOxygenEntity) {
                    mergeList.add(it)
                }
            }
            Logger.logInfo(tag, "refreshAllCardData mergeList=$mergeList")
            // One fetchTodayActivities call covers all four merged card types, so a target holding
            // both a step card and a calorie card still makes a single request.
            if (mergeList.isNotEmpty()) {
                fetchTodayActivities()
            }
            //筛出其余类型的实体并分别请求各自数据
            val refreshList = arrayListOf<DataEntity>()
            targetList.forEach {
                // contains uses the entities' equality, so an entity that equals a merged one is
                // left out of the separate requests.
                if (!mergeList.contains(it)) {
                    refreshList.add(it)
                }
            }
            Logger.logInfo(tag, "refreshAllCardData refreshList=$refreshList")
            // Only sleep, pressure and energy entities start a request here; any other entity left
            // in refreshList is ignored. Each matching entity starts its own coroutine, so two
            // sleep entities would make two requests.
            refreshList.forEach { entity ->
                when (entity) {
                    is SleepEntity -> {
                        fetchTodaySleep()
                    }

                    is PressureEntity -> {
                        fetchTodayPressure()
                    }

                    is EnergyEntity -> {
                        fetchTodayEnergy()
                    }
                }
            }
        }
    }

    /**
     * Divides by 1000, rounds half up to scale decimals, then drops the fraction with toInt. With
     * scale 0, 1499 gives 1 and 1500 gives 2. With scale 1, 1550 gives 1.6 and then 1.
     */
    fun divideByThousand(value: Int, scale: Int) = value.toBigDecimal()
        .divide(BigDecimal.valueOf(1000), scale, BigDecimal.ROUND_HALF_UP)
        .toInt()

    /**
     * Saves the chosen card types as JSON, under the device's did or in a Card without a did when
     * there is no device. It then rebuilds the lists without forceUpdate, so entities already
     * shown keep their data. A null list does nothing.
     */
    fun setAddedList(list: List<String>?) {
        viewModelScope.launch(Dispatchers.Default) {
            if (list != null) {
                val device = ModuleManager.instance.deviceService.device
                val card = if (device == null) {
                    Card(list = GSON.toJson(list))
                } else {
                    Card(device.did, GSON.toJson(list))
                }
                Repository.updateCard(card)
                updateCardList(false)
            }
        }
    }

    /**
     * These post methods use setValue, so LiveData requires them to be called on the main thread.
     */
    fun postBoundEvent(value: Boolean) {
        _boundEvent.value = Event(value)
    }

    fun postFinishEvent() {
        _finishEvent.value = Event(true)
    }

    fun postStartBtPair(value: Boolean) {
        _startBtPair.value = value
    }

    fun postLongValue(value: Long?) {
        if (value != null) {
            _longValue.value = value
        }
    }

    /**
     * The device is read once before the coroutine starts, and that same device is used for the
     * database key, the card filters and the unsupported-card check.
     */
    fun updateCardList(forceUpdate: Boolean) {
        val device = ModuleManager.instance.deviceService.device
        Logger.logInfo(
            tag,
            "updateCardList force=$forceUpdate  did=${device?.did}  pid=${device?.pid}"
        )
        viewModelScope.launch(Dispatchers.Default) {
            val addedEntities = mutableListOf<DataEntity>()
            val notAddedEntities = mutableListOf<DataEntity>()
            // Saved card choices are stored under the device did, or under "default_set" when
            // there is no device. Only the first value the repository flow emits is used.
            val card = Repository.getCards(device?.did ?: "default_set").firstOrNull()
            Logger.logInfo(tag, "updateCardList card from db:$card")

            val addList = mutableListOf<String>()
            val notAddList = mutableListOf<String>()
            //不存在记录
            if (card == null) {
                //无设备则添加全部默认卡片，否则按设备支持的卡片添加
                if (device == null) {
                    // Example: with no saved record and a device whose cardSort is HEART_RATE,
                    // STEP, PRESSURE, addList becomes HEART_RATE, STEP in the device's order,
                    // because PRESSURE is not a default card. notAddList becomes SLEEP,
                    // BLOOD_OXYGEN, CALORIE in default order.
                    addList.addAll(defaultCardList)
                } else {
                    //取设备对应的卡片组合
                    addList.addAll(device.deviceCapacity.cardSort.asList().filter {
                        defaultCardList.contains(it)
                    })
                    notAddList.addAll(defaultCardList.filter {
                        !addList.contains(it)
                    })
                }
            } else {
                //存在记录，则按记录区分已添加和未添加的卡片
                val addSorted =
                    GSON.fromJsonList(card.list, String::class.java).filter {
                        defaultCardList.contains(it)
                    }
                addList.addAll(addSorted)
                notAddList.addAll(defaultCardList.filter {
                    !addList.contains(it)
                })
            }
            Logger.logInfo(tag, "updateCardList addList=$addList")
            Logger.logInfo(tag, "updateCardList notAddList=$notAddList")

            //取出已添加和未添加的卡片数据
            collectEntities(forceUpdate, addList, addedEntities)
            collectEntities(forceUpdate, notAddList, notAddedEntities)

            // Marks added cards the device's cardSort does not list. This can happen when the
            // saved record was made for another device or before a capability change. These cards
            // get the no-support view type. With no device, nothing is marked.
            val notSupportList = device?.let { d ->
                addList.filter { item -> !(d.deviceCapacity.cardSort.asList().contains(item)) }
            }
            Logger.logInfo(tag, "updateCardList notSupportList=$notSupportList")
            if (notSupportList != null) {
                notSupportList.forEach { item ->
                    addedEntities.find { it.type == item }?.hasData = DataEntity.VIEW_TYPE_FOR_NO_SUPPORT
                }
            }

            //对比当前数据与新数据之间的差异
            _cardList.value?.let {
                val diff = addedEntities.filter { e ->
                    !it.contains(e)
                }
                Logger.logInfo(tag, "updateCardList diff=$diff")
                if (diff.isNotEmpty()) {
                    refreshCardListData(diff)
                } else {
                    refreshCardListData(null)
                }
            }
            // refreshCardListData works in its own coroutine, so its requests may run before or
            // after these posts reach observers.
            _cardList.postValue(addedEntities)
            _mergeList.postValue(notAddedEntities)
        }
    }

    fun postScanEvent() {
        _scanEvent.value = Event(true)
    }

    /**
     * 同时请求今日活动、目标步数、目标卡路里及运动时长，更新设备属性值。
     */
    private fun fetchTodayActivities() {
        viewModelScope.launch(Dispatchers.Default) {
            Logger.logInfo(tag, "fetchTodayActivities")
            val device =
                ModuleManager.instance.deviceService.device ?: return@launch
            if (!device.isConnected) {
                return@launch
            }

            val todayOffset = DateUtil.getTodayOffset(0)
            // All four requests start at once. The result of getTodayActivitiesFromDevice is not
            // used, and waiting on it only makes sure the cloud max/min values below are written
            // after the device request has finished.
            val deferredStep = async {
                Repository.getTodayActivitiesFromDevice()
            }
            val deferredStepTarget = async {
                Repository.getTargetStep()
            }
            val deferredCalorieTarget = async {
                Repository.getTargetCalorie()
            }
            val deferredSportDuration = async {
                Repository.getSportDuration()
            }

            deferredStep.await()
            //设备不支持最大最小值时从云端补齐心率和血氧的最大最小值
            if (!device.deviceCapacity.isSupportMaxMin) {
                val deferredHeartRate = async {
                    Repository.getHealthHeartRate(todayOffset, todayOffset)
                }
                val deferredBloodOxygen = async {
                    Repository.getBloodOxygens(todayOffset, todayOffset)
                }
                val healthHeartRate = deferredHeartRate.await()
                if (healthHeartRate.days.isNotEmpty()) {
                    val oldHeartRate = AppRuntime.devicePropValue.lastHeartRate
                    if (oldHeartRate != null) {
                        oldHeartRate.max = healthHeartRate.days[0].max
                        oldHeartRate.min = healthHeartRate.days[0].min
                    }
                }
                val healthBloodOxygen = deferredBloodOxygen.await()
                if (healthBloodOxygen.days.isNotEmpty()) {
                    val oldBloodOxygen = AppRuntime.devicePropValue.lastBloodOxygen
                    if (oldBloodOxygen != null) {
                        oldBloodOxygen.max = healthBloodOxygen.days[0].max
                        oldBloodOxygen.min = healthBloodOxygen.days[0].min
                    }
                }
            }

            val step = deferredStepTarget.await()
            // A target of zero or less keeps the previous targetStep or targetCalorie instead of
            // overwriting it.
            if (step > 0) {
                AppRuntime.devicePropValue.targetStep = step
            }
            val calorie = deferredCalorieTarget.await()
            if (calorie > 0) {
                AppRuntime.devicePropValue.targetCalorie = calorie
            }
            // The sport duration and its target are always overwritten, with no positivity check.
            val (duration, target) = deferredSportDuration.await()
            AppRuntime.devicePropValue.sportDuration = duration
            AppRuntime.devicePropValue.targetSportDuration = target

            Logger.logInfo(
                tag,
                "fetchTodayActivities devicePropValue=${GSON.toJson(AppRuntime.devicePropValue)}"
            )
            // The shared AppRuntime.devicePropValue object itself is posted, so observers get the
            // same instance that later fetches change in place.
            _devicePropValue.postValue(AppRuntime.devicePropValue)
        }
    }

    private fun fetchTodayEnergy() {
        viewModelScope.launch(Dispatchers.Default) {
            Logger.logInfo(tag, "fetchTodayEnergy")
            ModuleManager.instance.deviceService.device
        }
    }

    private fun fetchTodayPressure() {
        viewModelScope.launch(Dispatchers.Default) {
            Logger.logInfo(tag, "fetchTodayPressure")
            ModuleManager.instance.deviceService.device
        }
    }

    fun fetchTodaySleep() {
        viewModelScope.launch(Dispatchers.Default) {
            Logger.logInfo(tag, "fetchTodaySleep")
            val device = ModuleManager.instance.deviceService.device
            // With no device, observers get an empty DeviceHealthSleep, so the sleep card is reset
            // rather than left with old data.
            if (device == null) {
                _healthSleep.postValue(DeviceHealthSleep())
                return@launch
            }
            when {
                // Devices without result-data capability get today's sleep from the cloud for a
                // single-day range. Other devices are asked directly.
                !device.deviceCapacity.isResultData -> {
                    val todayOffset = DateUtil.getTodayOffset(0)
                    val healthSleep = Repository.getSleepFromCloud(todayOffset, todayOffset)
                    _healthSleep.postValue(healthSleep)
                }

                else -> {
                    val healthSleep = Repository.getTodaySleepFromDevice()
                    _healthSleep.postValue(healthSleep)
                }
            }
        }
    }

    /**
     * Returns the index and entity of the first card in the current list whose type matches. It
     * returns -1 and null when nothing matches or the list has not been set yet.
     */
    fun findEntityByType(type: String): Pair<Int, DataEntity?> {
        _cardList.value?.forEachIndexed { index, it ->
            if (it.type == type) {
                return Pair(index, it)
            }
        }
        return Pair(-1, null)
    }
}
