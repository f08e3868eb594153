/*
 * Fetches health metrics for a start and end range on the IO dispatcher and exposes the results
 * through read-only LiveData views of private MutableLiveData holders. Each fetch launches a
 * coroutine in viewModelScope, so it is cancelled when the ViewModel is cleared. The coroutine
 * calls Repository, logs the response as JSON and publishes it with postValue, because it runs off
 * the main thread. Step results are combined with distance and calorie totals summed over days
 * before being posted.
 */
package com.ralvalia.health.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralvalia.groot.global.model.entity.BloodOxygenDomain
import com.ralvalia.groot.global.model.entity.DeviceHealthSleep
import com.ralvalia.groot.global.model.entity.HealthData
import com.ralvalia.groot.global.model.entity.HeartRateDomain
import com.ralvalia.groot.global.model.entity.StepDomain
import com.ralvalia.groot.lib.component.json.GSON
import com.ralvalia.groot.lib.log.Logger
import com.ralvalia.health.model.Repository
import com.ralvalia.health.model.entity.Health
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class HealthDataViewModel : ViewModel() {
    val className = this::class.java.simpleName

    /**
     * The Triple holds the step data, the distance summed over all days as a Float and the
     * calories summed as an Int.
     */
    private val stepResults = MutableLiveData<Triple<HealthData<StepDomain>, Float, Int>>()
    val stepResultsLive: LiveData<Triple<HealthData<StepDomain>, Float, Int>> = stepResults

    /**
     * This value is only updated when the cloud returns a non-null sleep record.
     */
    private val sleepData = MutableLiveData<DeviceHealthSleep>()
    val sleepDataLive: LiveData<DeviceHealthSleep> = sleepData

    private val heartRateData = MutableLiveData<HealthData<HeartRateDomain>>()
    val heartRateDataLive: LiveData<HealthData<HeartRateDomain>> = heartRateData

    private val bloodOxygenData = MutableLiveData<HealthData<BloodOxygenDomain>>()
    val bloodOxygenDataLive: LiveData<HealthData<BloodOxygenDomain>> = bloodOxygenData

    fun fetchBloodOxygens(start: String, end: String) {

        viewModelScope.launch(Dispatchers.IO) {
            Logger.logDebug(className, "fetchBloodOxygens")
            // The deferred is awaited straight away, so this behaves like a direct sequential
            // call.
            val bloodOxygenCloudDeferred = async { Repository.getBloodOxygens(start, end) }
            val bloodOxygenCloud = bloodOxygenCloudDeferred.await()
            Logger.logDebug(className, "fetchBloodOxygens sleepCloud${GSON.toJson(bloodOxygenCloud)}")
            bloodOxygenData.postValue(bloodOxygenCloud)
        }
    }

    fun fetchHeartRates(start: String, end: String) {

        viewModelScope.launch(Dispatchers.IO) {
            Logger.logDebug(className, "fetchHeartRates")
            val heartRateCloudDeferred = async { Repository.getHealthHeartRate(start, end) }
            val cloud = heartRateCloudDeferred.await()
            Logger.logDebug(className, "fetchHeartRates:${GSON.toJson(cloud)}")
            heartRateData.postValue(cloud)
        }
    }

    fun fetchSleeps(start: String, end: String) {

        viewModelScope.launch(Dispatchers.IO) {
            Logger.logDebug(className, "fetchSleeps")
            // A null result is dropped, so observers keep the previous sleep value and get no
            // signal that nothing was found.
            val sleepCloud = Repository.getSleepFromCloud(start, end)
            sleepCloud?.let {
                sleepData.postValue(it)
            }
        }
    }

    fun fetchSteps(start: String, end: String) {

        viewModelScope.launch(Dispatchers.IO) {
            Logger.logDebug(className, "fetchSteps type=STEP_RESULT_DATA start=$start end=$end")

            // The three requests run concurrently as children of the launched coroutine. If one of
            // them throws, the others are cancelled and nothing is posted.
            val stepCloudDeferred = async { Repository.getHealthStep(start, end) }
            val distanceCloudDeferred = async { Repository.getHealthDistance(start, end) }
            val calorieCloudDeferred = async { Repository.getHealthCalorie(start, end) }

            val fromCloud = stepCloudDeferred.await()
            val distanceCloud = distanceCloudDeferred.await()
            val calorieCloud = calorieCloudDeferred.await()

            Logger.logDebug(className, "fetchSteps fromCloud=${GSON.toJson(fromCloud)}")
            Logger.logDebug(className, "fetchSteps distanceCloud=${GSON.toJson(distanceCloud)}")
            Logger.logDebug(className, "fetchSteps calorieCloud=${GSON.toJson(calorieCloud)}")

            //  计算距离
            var distanceTotal = 0f
            // For example, day totals of 1.2 and 0.8 give 2.0, and an empty list leaves the total
            // at 0.
            if (distanceCloud.days.isNotEmpty()) {
                for (day in distanceCloud.days) {
                    distanceTotal += day.total
                }
            }
            // 计算热量
            var calorieTotal = 0
            if (calorieCloud.days.isNotEmpty()) {
                for (day in calorieCloud.days) {
                    // For example, day totals of 300 and 450 give 750.
                    calorieTotal += day.total
                }
            }
            // The result is posted once, after all three requests have finished, so observers
            // never see steps without their matching totals.
            stepResults.postValue(Triple(fromCloud, distanceTotal, calorieTotal))
        }
    }

    /**
     * The update is fire-and-forget: no result or failure is posted to any LiveData.
     */
    private fun updateHealthRecord(health: Health) {
        viewModelScope.launch(Dispatchers.IO) {
            Logger.logDebug(className, "updateHealthRecord")
            Repository.updateHealth(health)
        }
    }
}
