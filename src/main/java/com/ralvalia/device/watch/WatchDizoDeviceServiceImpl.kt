/*
 * Service for the Dizo watch variant. It builds WatchDizoDevice objects instead of the parent's
 * device class and reports its own model number. It narrows the supported sport list to every
 * PBSport type except indoor swimming and dragon boat.
 */
package com.ralvalia.device.watch

import com.ralvalia.groot.global.device.Device
import com.ralvalia.groot.global.service.ModuleManager
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.common.error.Error
import com.ralvalia.groot.lib.log.Logger
import com.ralvalia.watch.protocol.pb.entity.PBSport

internal class WatchDizoDeviceServiceImpl : WatchMJTDeviceServiceImpl() {

    override fun buildDevice(rawDevice: Device?): Device {
        val watchBleDevice = WatchDizoDevice().apply {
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
            // Falls back to an empty uid when the user service, its account info or the uid is
            // null.
            uid = ModuleManager.getInstance().getUserService()?.accountInfo?.uid ?: ""
        }
        Logger.logInfo(TAG, "buildDevice watchBleDevice=$watchBleDevice")
        return watchBleDevice
    }

    override fun getDeviceModel(): Int {
        return 26
    }

    /**
     * 获取支持的运动项
     */
    override fun getSupportSportList(callback: AsyncCallback<List<Int>, Error>?) {
        val list = ArrayList<Int>()
        PBSport.Type.values().forEach {
            // Each remaining type is reported by its protobuf number, in enum declaration order.
            if(it != PBSport.Type.INDOOR_SWIM && it != PBSport.Type.DRAGON_BOAT){
                list.add(it.number)
            }

        }
        callback?.onSuccess(list)
    }
}
