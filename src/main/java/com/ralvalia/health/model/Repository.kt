/*
 * Fetches health metrics from a remote API and from the connected BLE device, and saves cards,
 * health records and sports to the local HealthDatabase. Each fetch wraps a callback API in
 * suspendCancellableCoroutine, so a caller just awaits a value. On no network, a missing device
 * service or a failure callback, it resumes with a placeholder instead of throwing: an empty
 * HealthData carrying the requested range, a default DeviceHealthSleep, 0, or (0, 30). The update
 * methods follow one upsert pattern: count rows by a key, then update if any exist or insert if
 * not, blocking the calling thread until done.
 */
package com.ralvalia.health.model

import com.ralvalia.groot.global.AppRuntime
import com.ralvalia.groot.global.common.resumeIfActive
import com.ralvalia.groot.global.model.api.GlobalApi
import com.ralvalia.groot.global.model.entity.BloodOxygenDomain
import com.ralvalia.groot.global.model.entity.CalorieDomain
import com.ralvalia.groot.global.model.entity.DeviceHealthSleep
import com.ralvalia.groot.global.model.entity.DistanceDomain
import com.ralvalia.groot.global.model.entity.HealthData
import com.ralvalia.groot.global.model.entity.HealthSleepResult
import com.ralvalia.groot.global.model.entity.HeartRateDomain
import com.ralvalia.groot.global.model.entity.StepDomain
import com.ralvalia.groot.global.service.ModuleManager
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.common.error.Error
import com.ralvalia.groot.lib.common.util.NetworkUtil
import com.ralvalia.groot.lib.common.util.TimeFormat
import com.ralvalia.groot.lib.component.json.GSON
import com.ralvalia.groot.lib.component.network.entity.RestResult
import com.ralvalia.groot.lib.log.Logger
import com.ralvalia.health.model.db.HealthDatabase
import com.ralvalia.health.model.entity.Card
import com.ralvalia.health.model.entity.Health
import com.ralvalia.health.model.entity.Sport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Its only state is tag, so calls share nothing between them except the database and services they
 * reach through their own accessors.
 */
object Repository {
    /**
     * Used as the log tag for every message written by this object.
     */
    val tag: String = Repository::class.java.simpleName

    /**
     * Resolves with the server's blood oxygen data for [start, end]. start and end are passed to
     * the API unchanged, so the caller must supply the format the server expects.
     */
    suspend fun getBloodOxygens(start: String, end: String): HealthData<BloodOxygenDomain> {
        // The block only starts the work and returns. The coroutine stays suspended until one of
        // the callbacks below resumes it.
        return suspendCancellableCoroutine { continuation ->
            if (!NetworkUtil.isNetworkAvailable(AppRuntime.application)) {
                // Offline calls are logged and answered here without sending a request.
                Logger.logError(tag, "getBloodOxygens[$start,$end] network error!")
                continuation.resumeIfActive(HealthData(start, end))
                // Without this return, the request would still be sent after the placeholder was
                // delivered, and its callback would try to resume a second time.
                return@suspendCancellableCoroutine
            }

            // The string key selects which metric the server returns. The callback's type
            // parameter decides how the payload is typed for this method.
            GlobalApi.requestHealths("BLOOD_OXYGEN_RESULT_DATA", start, end, object : AsyncCallback<RestResult<HealthData<BloodOxygenDomain>>, Error>() {
                override fun onSuccess(result: RestResult<HealthData<BloodOxygenDomain>>) {
                    // Logs the whole payload as JSON, so large ranges produce long log lines.
                    Logger.logInfo(tag, "getBloodOxygens onSuccess:${"BLOOD_OXYGEN_RESULT_DATA"}[$start,$end]-->${GSON.toJson(result.result)}")
                    // Overwrites the response's range with the requested values, so the result
                    // carries the same start and end on success as on the fallback paths. This
                    // lets a caller match a result to its request.
                    result.result.start = start
                    result.result.end = end
                    continuation.resumeIfActive(result.result)
                }

                override fun onFailure(error: Error) {
                    Logger.logError(tag, "getBloodOxygens onFailure:${"BLOOD_OXYGEN_RESULT_DATA"}[$start,$end]-->$error")
                    // A failure yields the same empty HealthData as the offline path. Apart from
                    // the log, a caller cannot tell it from a range with no data.
                    continuation.resumeIfActive(HealthData(start, end))
                }
            })
        }
    }

    /**
     * Same flow as getBloodOxygens, with the calorie key and CalorieDomain entries.
     */
    suspend fun getHealthCalorie(start: String, end: String): HealthData<CalorieDomain> {
        return suspendCancellableCoroutine { continuation ->
            if (!NetworkUtil.isNetworkAvailable(AppRuntime.application)) {
                Logger.logError(tag, "getHealthCalorie[$start,$end] network error!")
                continuation.resumeIfActive(HealthData(start, end))
                return@suspendCancellableCoroutine
            }

            GlobalApi.requestHealths("CALORIE_RESULT_DATA", start, end, object : AsyncCallback<RestResult<HealthData<CalorieDomain>>, Error>() {
                override fun onSuccess(result: RestResult<HealthData<CalorieDomain>>) {
                    Logger.logInfo(tag, "getHealthCalorie onSuccess:${"CALORIE_RESULT_DATA"}[$start,$end]-->${GSON.toJson(result.result)}")
                    result.result.start = start
                    result.result.end = end
                    continuation.resumeIfActive(result.result)
                }

                override fun onFailure(error: Error) {
                    Logger.logError(tag, "getHealthCalorie onFailure:${"CALORIE_RESULT_DATA"}[$start,$end]-->$error")
                    continuation.resumeIfActive(HealthData(start, end))
                }
            })
        }
    }

    /**
     * Same flow as getBloodOxygens, with the distance key and DistanceDomain entries.
     */
    suspend fun getHealthDistance(start: String, end: String): HealthData<DistanceDomain> {
        return suspendCancellableCoroutine { continuation ->
            if (!NetworkUtil.isNetworkAvailable(AppRuntime.application)) {
                Logger.logError(tag, "getHealthDistance[$start,$end] network error!")
                continuation.resumeIfActive(HealthData(start, end))
                return@suspendCancellableCoroutine
            }

            GlobalApi.requestHealths("DISTANCE_RESULT_DATA", start, end, object : AsyncCallback<RestResult<HealthData<DistanceDomain>>, Error>() {
                override fun onSuccess(result: RestResult<HealthData<DistanceDomain>>) {
                    Logger.logInfo(tag, "getHealthDistance onSuccess:${"DISTANCE_RESULT_DATA"}[$start,$end]-->${GSON.toJson(result.result)}")
                    result.result.start = start
                    result.result.end = end
                    continuation.resumeIfActive(result.result)
                }

                override fun onFailure(error: Error) {
                    Logger.logError(tag, "getHealthDistance onFailure:${"DISTANCE_RESULT_DATA"}[$start,$end]-->$error")
                    continuation.resumeIfActive(HealthData(start, end))
                }
            })
        }
    }

    /**
     * Same flow as getBloodOxygens, with the heart rate key and HeartRateDomain entries.
     */
    suspend fun getHealthHeartRate(start: String, end: String): HealthData<HeartRateDomain> {
        return suspendCancellableCoroutine { continuation ->
            if (!NetworkUtil.isNetworkAvailable(AppRuntime.application)) {
                Logger.logError(tag, "getHealthHeartRate[$start,$end] network error!")
                continuation.resumeIfActive(HealthData(start, end))
                return@suspendCancellableCoroutine
            }

            GlobalApi.requestHealths("HEART_RATE_RESULT_DATA", start, end, object : AsyncCallback<RestResult<HealthData<HeartRateDomain>>, Error>() {
                override fun onSuccess(result: RestResult<HealthData<HeartRateDomain>>) {
                    Logger.logInfo(tag, "getHealthHeartRate onSuccess:${"HEART_RATE_RESULT_DATA"}[$start,$end]-->${GSON.toJson(result.result)}")
                    result.result.start = start
                    result.result.end = end
                    continuation.resumeIfActive(result.result)
                }

                override fun onFailure(error: Error) {
                    Logger.logError(tag, "getHealthHeartRate onFailure:${"HEART_RATE_RESULT_DATA"}[$start,$end]-->$error")
                    continuation.resumeIfActive(HealthData(start, end))
                }
            })
        }
    }

    /**
     * Same flow as getBloodOxygens, with the step key and StepDomain entries.
     */
    suspend fun getHealthStep(start: String, end: String): HealthData<StepDomain> {
        return suspendCancellableCoroutine { continuation ->
            if (!NetworkUtil.isNetworkAvailable(AppRuntime.application)) {
                Logger.logError(tag, "getHealthStep[$start,$end] network error!")
                continuation.resumeIfActive(HealthData(start, end))
                return@suspendCancellableCoroutine
            }

            GlobalApi.requestHealths("STEP_RESULT_DATA", start, end, object : AsyncCallback<RestResult<HealthData<StepDomain>>, Error>() {
                override fun onSuccess(result: RestResult<HealthData<StepDomain>>) {
                    Logger.logInfo(tag, "getHealthStep onSuccess:${"STEP_RESULT_DATA"}[$start,$end]-->${GSON.toJson(result.result)}")
                    result.result.start = start
                    result.result.end = end
                    continuation.resumeIfActive(result.result)
                }

                override fun onFailure(error: Error) {
                    Logger.logError(tag, "getHealthStep onFailure:${"STEP_RESULT_DATA"}[$start,$end]-->$error")
                    continuation.resumeIfActive(HealthData(start, end))
                }
            })
        }
    }

    /**
     * Fetches sleep results for [start, end] from the server. Unlike the metric getters, the
     * offline path here writes no log, and the returned object is not stamped with the range.
     */
    suspend fun getSleepFromCloud(start: String, end: String): DeviceHealthSleep {
        return suspendCancellableCoroutine { continuation ->
            if (!NetworkUtil.isNetworkAvailable(AppRuntime.application)) {
                continuation.resumeIfActive(DeviceHealthSleep())
                return@suspendCancellableCoroutine
            }

            GlobalApi.requestSleepResult(start, end, object : AsyncCallback<RestResult<DeviceHealthSleep>, Error>() {
                override fun onSuccess(result: RestResult<DeviceHealthSleep>) {
                    Logger.logInfo(tag, "getSleepResult onSuccess：${GSON.toJson(result.result)}")
                    // The elvis operator turns a null payload into a default DeviceHealthSleep.
                    // The metric getters above use result.result directly.
                    continuation.resumeIfActive(result.result ?: DeviceHealthSleep())
                }

                override fun onFailure(error: Error) {
                    Logger.logError(tag, "StatusFragment.getTodaySleep onFailure:$error")
                    continuation.resumeIfActive(DeviceHealthSleep())
                }
            })
        }
    }

    /**
     * Asks the device for its current sport time and returns the first two array entries as a
     * pair. Without a BLE service, or on failure, it resumes with (0, 30).
     */
    suspend fun getSportDuration(): Pair<Int, Int> {
        return suspendCancellableCoroutine { continuation ->
            Logger.logInfo(tag, "getSportDuration")
            // The safe call yields null when either the device service or its bleService is
            // absent, and both cases take the else branch.
            val bleService = ModuleManager.getInstance().getDeviceService()?.bleService
            if (bleService != null) {
                bleService.getCurrentSportTime(object : AsyncCallback<IntArray, Error>() {
                    override fun onSuccess(result: IntArray) {
                        Logger.logInfo(tag, "bleService.getCurrentSportTime onSuccess:${GSON.toJson(result)}")
                        // Only indices 0 and 1 are read. For example, [12, 45] becomes Pair(12,
                        // 45), and any further entries are ignored.
                        continuation.resumeIfActive(Pair(result[0], result[1]))
                    }

                    override fun onFailure(error: Error) {
                        Logger.logError(tag, "bleService.getCurrentSportTime onFailure:$error")
                        continuation.resumeIfActive(Pair(0, 30))
                    }
                })
            } else {
                continuation.resumeIfActive(Pair(0, 30))
            }
        }
    }

    /**
     * Returns the device's calorie target. A missing service, a failure or a null success value
     * all give 0, so 0 stands for both "unknown" and "none".
     */
    suspend fun getTargetCalorie(): Int {
        return suspendCancellableCoroutine { continuation ->
            val bleService = ModuleManager.getInstance().getDeviceService()?.bleService
            if (bleService != null) {
                bleService.getTargetCalories(object : AsyncCallback<Int, Error>() {
                    override fun onFailure(e: Error?) {
                        Logger.logError(tag, "bleService.getTargetCalorie onFailure:$e")
                        continuation.resumeIfActive(0)
                    }

                    // The parameter is nullable, which is why the elvis fallback below is needed.
                    override fun onSuccess(integer: Int?) {
                        Logger.logInfo(tag, "bleService.getTargetCalorie onSuccess")
                        continuation.resumeIfActive(integer ?: 0)
                    }
                })
            } else {
                continuation.resumeIfActive(0)
            }
        }
    }

    /**
     * Same flow as getTargetCalorie, using the device's step target.
     */
    suspend fun getTargetStep(): Int {
        return suspendCancellableCoroutine { continuation ->
            val bleService = ModuleManager.getInstance().getDeviceService()?.bleService
            if (bleService != null) {
                bleService.getTargetStep(object : AsyncCallback<Int, Error>() {
                    override fun onFailure(e: Error?) {
                        Logger.logError(tag, "bleService.getTargetStep onFailure:$e")
                        continuation.resumeIfActive(0)
                    }

                    override fun onSuccess(integer: Int?) {
                        Logger.logInfo(tag, "bleService.getTargetStep onSuccess")
                        continuation.resumeIfActive(integer ?: 0)
                    }
                })
            } else {
                continuation.resumeIfActive(0)
            }
        }
    }

    /**
     * Asks the device to deliver its activities and resumes with Unit whatever the outcome. It
     * returns no data, so a caller can use it only to wait until the device call has finished.
     */
    suspend fun getTodayActivitiesFromDevice() {
        return suspendCancellableCoroutine { continuation ->
            val bleService = ModuleManager.getInstance().getDeviceService()?.bleService
            if (bleService != null) {
                bleService.getDeviceActivities(object : AsyncCallback<Void, Error>() {
                    override fun onFailure(e: Error?) {
                        Logger.logError(tag, "bleService.getDeviceActivities onFailure:$e")
                        continuation.resumeIfActive(Unit)
                    }

                    override fun onSuccess(value: Void?) {
                        Logger.logInfo(tag, "bleService.getDeviceActivities onSuccess")
                        continuation.resumeIfActive(Unit)
                    }
                })
            } else {
                continuation.resumeIfActive(Unit)
            }
        }
    }

    /**
     * Reads the device's sleep chart and rebuilds it as a DeviceHealthSleep holding exactly one
     * night. A missing service or a failure yields a default DeviceHealthSleep.
     */
    suspend fun getTodaySleepFromDevice(): DeviceHealthSleep {
        return suspendCancellableCoroutine { continuation ->
            val bleService = ModuleManager.getInstance().getDeviceService()?.bleService
            if (bleService != null) {
                bleService.getSleepChart(object : AsyncCallback<HealthSleepResult, Error>() {
                    override fun onFailure(e: Error?) {
                        Logger.logError(tag, "bleService.getSleepChart onFailure:$e")
                        continuation.resumeIfActive(DeviceHealthSleep())
                    }

                    override fun onSuccess(result: HealthSleepResult) {
                        Logger.logInfo(tag, "bleService.getSleepChart onSuccess:${GSON.toJson(result)}")
                        val sleep = DeviceHealthSleep()
                        // With a single night, each avg field is set to that night's own duration
                        // rather than an average over several nights.
                        sleep.avgTotalTime = result.totalDuration.toInt()
                        sleep.avgDeepTime = result.deepDuration.toInt()
                        sleep.avgLightTime = result.lightDuration.toInt()
                        sleep.avgWakeTime = result.wakeDuration.toInt()
                        sleep.avgEyeTime = result.eyeDuration.toInt()
                        // Starts from a fresh list, so sleeps ends up containing only the night
                        // built below.
                        sleep.sleeps = arrayListOf()
                        val night = DeviceHealthSleep.SleepsBean()
                        night.totalDuration = result.totalDuration.toInt()
                        night.deepDuration = result.deepDuration.toInt()
                        night.lightDuration = result.lightDuration.toInt()
                        night.wakeDuration = result.wakeDuration.toInt()
                        night.eyeDuration = result.eyeDuration.toInt()
                        // Start and end times go through toInt like the durations. date is instead
                        // turned into a yyyy-MM-dd string through TimeFormat.
                        night.startTime = result.startTime.toInt()
                        night.endTime = result.endTime.toInt()
                        night.date = TimeFormat.formatTime(result.date, "yyyy-MM-dd")
                        night.sleepItems = arrayListOf()
                        // Copies each sleep item in source order, converting start, end and
                        // duration with toInt while keeping status as is. An empty sleepItems
                        // leaves the night with an empty list.
                        result.sleepItems.forEach {
                            val sleepItem = DeviceHealthSleep.SleepsBean.SleepItemsBean()
                            sleepItem.duration = it.duration.toInt()
                            sleepItem.start = it.start.toInt()
                            sleepItem.end = it.end.toInt()
                            sleepItem.status = it.status
                            night.sleepItems.add(sleepItem)
                        }
                        sleep.sleeps.add(night)
                        continuation.resumeIfActive(sleep)
                    }
                })
            } else {
                continuation.resumeIfActive(DeviceHealthSleep())
            }
        }
    }

    /**
     * Returns the card DAO's Flow for the device id did without collecting it. When and where the
     * query runs is up to the caller's collector.
     */
    fun getCards(did: String): Flow<Card> {
        return HealthDatabase.getDatabase().cardDao().getCardFlow(did)
    }

    /**
     * Runs the delete on Dispatchers.IO and returns the DAO's Int result unchanged.
     */
    suspend fun deleteHealth(health: Health): Int {
        return withContext(Dispatchers.IO) {
            HealthDatabase.getDatabase().healthDao().deleteRecords(health)
        }
    }

    /**
     * Upserts a card keyed by did alone: a count above 0 means update, otherwise insert.
     * runBlocking holds the calling thread until both the count and the write have returned.
     */
    fun updateCard(card: Card){
        runBlocking{
            // coroutineScope does not return until all work started inside it has finished, so
            // runBlocking ends only after the write.
            coroutineScope {
                val exist = HealthDatabase.getDatabase().cardDao().countByDid(card.did)
                Logger.logDebug(tag, "updateCard exist=$exist health=$card")
                if(exist > 0){
                    HealthDatabase.getDatabase().cardDao().updateCards(card)
                }else{
                    HealthDatabase.getDatabase().cardDao().insertCards(card)
                }
            }
        }
    }

    /**
     * Upserts a health record keyed by did, date and type. For example, saving two records with
     * the same three values inserts the first and updates with the second, while a different type
     * on the same date adds a new row.
     */
    fun updateHealth(health: Health){
        runBlocking{
            coroutineScope {
                val exist = HealthDatabase.getDatabase().healthDao().countRecords(health.did, health.date, health.type)
                Logger.logDebug(tag, "updateHealth exist=$exist health=$health")
                if(exist > 0){
                    HealthDatabase.getDatabase().healthDao().updateRecords(health)
                }else{
                    HealthDatabase.getDatabase().healthDao().insertRecords(health)
                }
            }
        }
    }

    /**
     * Upserts a sport keyed by did and startTime. Two sports from one device with different start
     * times are stored as separate rows.
     */
    fun updateSport(sport: Sport){
        runBlocking{
            coroutineScope {
                val exist = HealthDatabase.getDatabase().sportDao().countSports(sport.did, sport.startTime)
                Logger.logDebug(tag, "updateSport exist=$exist health=$sport")
                if(exist > 0){
                    HealthDatabase.getDatabase().sportDao().updateSports(sport)
                }else{
                    HealthDatabase.getDatabase().sportDao().insertSports(sport)
                }
            }
        }
    }
}
