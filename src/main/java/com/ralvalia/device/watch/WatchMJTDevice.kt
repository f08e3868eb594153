/*
 * Adds classic Bluetooth (BT) pairing handling to the watch device on top of its BLE link. When
 * the state turns CONNECTED, it asks the watch asynchronously for its BT name and MAC and stores
 * them. Both unbind paths later use that MAC to remove the system bond. macBT is the shared state:
 * the getBTProperty callback sets it, unbind and onUnbindFromDevice read it, and
 * onUnbindFromDevice clears it.
 */
package com.ralvalia.device.watch

import android.text.TextUtils
import com.ralvalia.ble.common.utils.BleMacUtil
import com.ralvalia.ble.connector.callback.AsyncBleCallback
import com.ralvalia.ble.connector.error.BleError
import com.ralvalia.ble.connector.utils.ExceptionUtils
import com.ralvalia.groot.global.device.Device
import com.ralvalia.groot.global.device.model.DeviceCapacity
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.common.error.Error
import com.ralvalia.groot.lib.common.util.BleUtil
import com.ralvalia.groot.lib.component.json.GSON
import com.ralvalia.groot.lib.log.Logger
import com.ralvalia.watch.adapter.model.entity.BTProperty

internal open class WatchMJTDevice : WatchBaileysDevice() {

    override fun getDeviceCapacity(): DeviceCapacity {
        val deviceCapacity = super.getDeviceCapacity()
        deviceCapacity.isSupportBtCall = true
        deviceCapacity.isShowTodayReport = true
        deviceCapacity.isSupportMaxMin = true
        deviceCapacity.isShowPhoneManger = false
        return deviceCapacity
    }

    /**
     * Runs the parent's unbind handling first, then drops any existing system BT bond, and finally
     * clears macBT so a later unbind does not retry the same MAC.
     */
    override fun onUnbindFromDevice() {
        super.onUnbindFromDevice()
        Logger.logInfo(TAG, "onUnbindFromDevice and removeBondBT mac=$macBT")
        if (BleUtil.hasBond(macBT)) {
            try {
                BleUtil.removeBond(macBT)
            } catch (e: Exception) {
                Logger.logError(TAG, "onUnbindFromDevice and removeBondBT error:${ExceptionUtils.getStackMessage(e)}")
            }
        }

        macBT = ""
    }

    override fun setDeviceState(state: Device.State, e: Error?) {
        if (state == Device.State.CONNECTED) {
            // The request is issued before super.setDeviceState, but its result arrives
            // asynchronously. Right after the state change, macBT may therefore still be empty or
            // hold the previous value. On failure the old values are kept.
            device.getBTProperty(object : AsyncBleCallback<BTProperty, BleError>() {
                override fun onSuccess(property: BTProperty?) {
                    Logger.logInfo(TAG, "getBTProperty onSuccess=" + GSON.toJson(property))
                    property?.let {
                        nameBT = it.name
                        // The value is stored after BleMacUtil.reverseMac, and this reversed form
                        // is what hasBond and removeBond receive later.
                        macBT = BleMacUtil.reverseMac(it.mac)
                        Logger.logInfo(TAG, "getBTProperty macBT=$macBT")
                    }
                }

                override fun onFailure(error: BleError?) {
                    Logger.logError(TAG, "getBTProperty onFailure=$error")
                }
            })
        }
        super.setDeviceState(state, e)
    }

    override fun unbind(callback: AsyncCallback<Any?, Error?>?) {
        // The empty check skips bond removal when no BT property was ever received. Removal errors
        // are only logged, and the parent unbind still runs.
        if (!TextUtils.isEmpty(macBT) && BleUtil.hasBond(macBT)) {
            //删除系统绑定
            try {
                BleUtil.removeBond(macBT)
            } catch (e: Exception) {
                Logger.logError(TAG, "unbind removeBond error:${com.ralvalia.groot.lib.common.util.ExceptionUtils.getStackMessage(e)}")
            }
        }
        super.unbind(callback)
    }
}
