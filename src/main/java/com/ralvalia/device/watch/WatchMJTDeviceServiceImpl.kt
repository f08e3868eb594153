/*
 * Device service for the MJT watch variant: it builds WatchMJTDevice objects and maps app requests
 * onto the BLE device. Each request first passes checkCurrentDevice, then calls the device
 * asynchronously. Any BleError is converted through ErrorUtil before it reaches the caller's
 * AsyncCallback. Switch settings are translated between the app's SwitchSetting and the protocol's
 * SwitchSetting by matching enum constant names.
 */
package com.ralvalia.device.watch

import android.util.Pair
import com.ralvalia.ble.connector.callback.AsyncBleCallback
import com.ralvalia.ble.connector.error.BleError
import com.ralvalia.device.watch.utils.ErrorUtil
import com.ralvalia.groot.global.device.Device
import com.ralvalia.groot.global.device.model.DeviceEvent
import com.ralvalia.groot.global.device.model.SwitchSetting
import com.ralvalia.groot.global.service.ModuleManager
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.common.error.Error
import com.ralvalia.groot.lib.log.Logger
import com.ralvalia.watch.protocol.pb.entity.PBEventTrigger

internal open class WatchMJTDeviceServiceImpl : WatchDeviceServiceImpl() {

    /**
     * Copies the identity and connection fields when rawDevice is given; with null, only type and
     * uid are set.
     */
    override fun buildDevice(rawDevice: Device?): Device {
        val watchBleDevice = WatchMJTDevice().apply {
            type = Device.Type.WATCH
            if (rawDevice != null) {
                name = rawDevice.name
                did = rawDevice.did
                mac = rawDevice.mac
                pid = rawDevice.pid
                fwVer = rawDevice.fwVer
                model = rawDevice.model
                mtu = rawDevice.mtu
                token = rawDevice.token
                isDeviceBindMi = rawDevice.isDeviceBindMi
            }
            uid = ModuleManager.getInstance().getUserService()?.accountInfo?.uid ?: ""
        }
        Logger.logInfo(TAG, "buildDevice watchBleDevice=$watchBleDevice")
        return watchBleDevice
    }


    /**
     * WatchDizoDeviceServiceImpl overrides this with its own value.
     */
    override fun getDeviceModel(): Int {
        return 23
    }

    override fun getTodayReport(callback: AsyncCallback<List<SwitchSetting>, Error>?) {
        // When checkCurrentDevice fails, no BLE call is made and this method returns without
        // calling callback itself.
        if (!checkCurrentDevice(callback)) return
        device.getSwitchSetting(object : AsyncBleCallback<List<com.ralvalia.watch.adapter.model.entity.SwitchSetting>, BleError>() {
            override fun onSuccess(settings: List<com.ralvalia.watch.adapter.model.entity.SwitchSetting>?) {
                val settingArr = ArrayList<SwitchSetting>()
                // A null settings list yields an empty result list rather than a failure.
                settings?.forEach {
                    val setting = SwitchSetting()
                    setting.setEnable(it.isEnable)
                    // valueOf matches by constant name, so every protocol type must exist under
                    // the same name in the app enum. Otherwise IllegalArgumentException is thrown
                    // inside this callback.
                    setting.type = SwitchSetting.Type.valueOf(it.type.name)
                    settingArr.add(setting)
                }
                callback?.onSuccess(settingArr)
            }

            override fun onFailure(error: BleError?) {
                callback?.onFailure(ErrorUtil.convertBleError(error))
            }
        })
    }

    override fun setTodayReport(settings: List<SwitchSetting>, callback: AsyncCallback<Void, Error>?) {
        if (!checkCurrentDevice(callback)) return
        val settingArr = ArrayList<com.ralvalia.watch.adapter.model.entity.SwitchSetting>()
        settings.forEach {
            val setting = com.ralvalia.watch.adapter.model.entity.SwitchSetting()
            setting.isEnable = it.enable
            // The same name matching runs in the other direction; an app type missing from the
            // protocol enum throws before anything is sent.
            setting.type = com.ralvalia.watch.adapter.model.entity.SwitchSetting.Type.valueOf(it.type.name)
            settingArr.add(setting)
        }
        device.setSwitchSetting(settingArr.toList(), object : AsyncBleCallback<Void, BleError>() {
            override fun onSuccess(settings: Void?) {
                callback?.onSuccess(settings)
            }

            override fun onFailure(error: BleError?) {
                callback?.onFailure(ErrorUtil.convertBleError(error))
            }
        })
    }

    override fun sendEvent(event: DeviceEvent?, callback: AsyncCallback<Void, Error>?) {
        if (!checkCurrentDevice(callback)) {
            return
        }
        val eventBuilder = PBEventTrigger.Event.newBuilder()
        // Only WAKE_BT is mapped. A null event or any other type sends an Event whose type was
        // never set on the builder.
        if (event !== null) {
            if (event.type == DeviceEvent.Type.WAKE_BT) {
                eventBuilder.setType(PBEventTrigger.Event.Type.WAKE_BT)
            }
        }
        device.sendEvent(eventBuilder.build(), object : AsyncBleCallback<Void, BleError>() {
            override fun onFailure(error: BleError?) {
                callback?.sendFailureMessage(ErrorUtil.convertBleError(error))
            }

            override fun onSuccess(result: Void?) {
                callback?.sendSuccessMessage(result)
            }
        })
    }

    override fun getCurrentSportTime(callback: AsyncCallback<IntArray, Error>?) {
        if (!checkCurrentDevice(callback)) {
            return
        }

        device.getSportDuration(object :
            AsyncBleCallback<Pair<Int, Int>, BleError>() {
            override fun onSuccess(pair: Pair<Int, Int>) {
                Logger.logInfo(TAG, "getSportDuration $pair")
                // The pair is passed on as a two-element array, first then second; for example,
                // Pair(120, 30) becomes [120, 30].
                callback?.sendSuccessMessage(intArrayOf(pair.first, pair.second))
            }

            override fun onFailure(error: BleError?) {
                callback?.sendFailureMessage(ErrorUtil.convertBleError(error))
            }
        })
    }

}
