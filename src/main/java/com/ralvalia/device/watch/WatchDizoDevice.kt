/*
 * Takes the parent watch device's capacity and fixes its result-card order: step, calorie, sleep,
 * heart rate, then blood oxygen.
 */
package com.ralvalia.device.watch

import com.ralvalia.groot.global.device.model.DeviceCapacity

internal class WatchDizoDevice : WatchMJTDevice() {

    override fun getDeviceCapacity(): DeviceCapacity {
       return super.getDeviceCapacity().apply {
            cardSort = arrayOf(
                "STEP_RESULT_DATA",
                "CALORIE_RESULT_DATA",
                "SLEEP_RESULT_DATA",
                "HEART_RATE_RESULT_DATA",
                "BLOOD_OXYGEN_RESULT_DATA")
        }
    }
}
