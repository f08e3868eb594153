/*
 * Adapts a watch connector object to the app's generic Device contract. A single WatchDevice is
 * held in the device field and set up once, when the instance is built. Its listeners turn
 * connection events into Device states and answer watch-initiated requests such as find phone,
 * music, sport sessions, location and unbind, mostly by passing them on through sendDeviceMessage;
 * they also acknowledge sleep-assist uploads. The overridden Device methods hand bind, login,
 * logout, data sync, time sync and unbind to that object and convert BleError into the app Error
 * type on the way back. Setters write each value both to the superclass and to the watch object,
 * and getters read from the watch object. After login succeeds, remaining power and settings
 * switches are read into the shared properties map.
 */
package com.ralvalia.device.watch

import android.os.Bundle
import com.google.protobuf.InvalidProtocolBufferException
import com.ralvalia.ble.common.device.DeviceConnectListener
import com.ralvalia.ble.common.device.IResultCallback
import com.ralvalia.ble.common.device.OnBindListener
import com.ralvalia.ble.common.device.OnSleepAssistDataUploadListener
import com.ralvalia.ble.common.device.OnUnbindListener
import com.ralvalia.ble.common.model.entity.DeviceHeartbeatData
import com.ralvalia.ble.common.model.entity.DeviceRunState
import com.ralvalia.ble.common.model.entity.FindPhoneAlert
import com.ralvalia.ble.common.model.entity.RalvaliaDeviceBindInfo
import com.ralvalia.ble.common.model.entity.SleepAssistData
import com.ralvalia.ble.common.model.entity.UserConfig
import com.ralvalia.ble.common.model.entity.WeatherInfo
import com.ralvalia.ble.connector.callback.AsyncBleCallback
import com.ralvalia.ble.connector.error.BleError
import com.ralvalia.ble.connector.error.ServerError
import com.ralvalia.ble.connector.log.BleLogger
import com.ralvalia.ble.connector.utils.ExceptionUtils
import com.ralvalia.device.watch.manager.SyncPolicy
import com.ralvalia.device.watch.utils.ErrorUtil
import com.ralvalia.groot.global.AppRuntime
import com.ralvalia.groot.global.FindPhoneManager
import com.ralvalia.groot.global.device.Device
import com.ralvalia.groot.global.device.DeviceCmd
import com.ralvalia.groot.global.device.DeviceOperations
import com.ralvalia.groot.global.device.listener.OnBindSyncListener
import com.ralvalia.groot.global.device.listener.OnDeviceBindListener
import com.ralvalia.groot.global.device.listener.OnDeviceDataFetchListener
import com.ralvalia.groot.global.device.model.BindInfo
import com.ralvalia.groot.global.device.model.DeviceCapacity
import com.ralvalia.groot.global.service.ModuleManager
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
import com.ralvalia.groot.lib.common.error.Error
import com.ralvalia.groot.lib.common.util.BleUtil
import com.ralvalia.groot.lib.common.util.LocationUtil
import com.ralvalia.groot.lib.component.json.GSON
import com.ralvalia.groot.lib.log.Logger
import com.ralvalia.watch.adapter.device.IWatchDeviceRequestListener
import com.ralvalia.watch.adapter.device.WatchDevice
import com.ralvalia.watch.adapter.model.entity.DeviceDataSet
import com.ralvalia.watch.adapter.model.entity.IotControl
import com.ralvalia.watch.adapter.model.entity.MusicControl
import com.ralvalia.watch.adapter.model.entity.PhoneLocation
import com.ralvalia.watch.adapter.model.entity.Sport
import com.ralvalia.watch.protocol.listener.OnBindStateSyncListener
import com.ralvalia.watch.protocol.pb.entity.PBDevice
import com.ralvalia.watch.protocol.pb.entity.PBProperty

open class WatchBaileysDevice : Device() {

    /**
     * The field is transient, so serializers that honor that flag leave the connector out. The
     * listeners below are registered exactly once, in apply at construction, and they reach this
     * Device through setDeviceState, sendDeviceMessage, runState and onUnbindFromDevice.
     */
    @Transient
    val device = WatchDevice().apply {
            //设置连接状态监听
            addDeviceConnectListener(object : DeviceConnectListener {

                override fun onConnecting() {
                    BleLogger.i(TAG, "DeviceConnectListener.onConnecting")
                    // Only the state changes on a connecting event; no error goes with it.
                    setDeviceState(
                        Device.State.CONNECTING,
                        null
                    )
                }


                override fun onDisconnected(bleError: BleError) {
                    BleLogger.i(TAG, "DeviceConnectListener.onDisconnected:$bleError")
                    // The connector's code and message are wrapped once, so the same Error goes
                    // out with DISCONNECTED and, for code 46, with UNBIND as well.
                    val error = Error(bleError.code, bleError.message)
                    setDeviceState(
                        Device.State.DISCONNECTED,
                        error
                    )
                    // Only code 46 takes the unbind path. removeDeviceConnectListener() runs
                    // first, then onUnbindFromDevice removes the bond and resets mac, and then
                    // UNBIND is set. Observers therefore get DISCONNECTED followed by UNBIND,
                    // carrying the same error.
                    if (bleError.code == 46) {
                        removeDeviceConnectListener()
                        onUnbindFromDevice()
                        setDeviceState(
                            Device.State.UNBIND,
                            error
                        )
                    }
                }

                override fun onFailure(bleError: BleError) {
                    BleLogger.i(TAG, "DeviceConnectListener.onFailure:$bleError")
                    val error = Error(bleError.code, bleError.message)
                    setDeviceState(
                        Device.State.FAILURE,
                        error
                    )
                    // This is the same code-46 path as in onDisconnected, except that FAILURE is
                    // reported before UNBIND instead of DISCONNECTED.
                    if (bleError.code == 46) {
                        removeDeviceConnectListener()
                        onUnbindFromDevice()
                        setDeviceState(
                            Device.State.UNBIND,
                            error
                        )
                    }
                }

                override fun onLoginSuccess() {
                    BleLogger.i(TAG, "DeviceConnectListener.onLoginSuccess")

                    // The property request is asynchronous and is only started before CONNECTED is
                    // set. When observers first see CONNECTED, the properties map may still hold
                    // the previous session's values.
                    fetchDeviceProperties()
                    // The cached watch-face list is emptied before the BLE service is asked to
                    // reload it, so entries from an earlier session do not linger. If
                    // deviceService or bleService is null, the reload is skipped silently but the
                    // list stays cleared.
                    deviceDial.surfaceInfos.clear()
                    ModuleManager.getInstance().deviceService?.bleService?.getDeviceWatchSurfaceList(null)
                    setDeviceState(
                        Device.State.CONNECTED,
                        null
                    )
                }
            })

            setOnBindStateSyncListener(object : OnBindStateSyncListener {

                override fun onSync(
                    deviceStatus: PBDevice.DeviceStatus,
                    callback: AsyncBleCallback<PBDevice.DeviceStatus, BleError>
                ) {
                    // The watch's bind status goes to SyncPolicy along with this Device. Its
                    // outcome is relayed to the connector, and an app Error becomes a BleError
                    // with the same code and its detail as the message.
                    SyncPolicy.startSync(this@WatchBaileysDevice, deviceStatus, object : AsyncCallback<PBDevice.DeviceStatus?, Error>() {
                        override fun onFailure(error: Error) {
                            callback?.sendFailureMessage(BleError(error.code, error.detail))
                        }

                        override fun onSuccess(status: PBDevice.DeviceStatus?) {
                            callback?.sendSuccessMessage(status)
                        }
                    })
                }
            })

            setDeviceRequestListener(object : IWatchDeviceRequestListener {

                override fun onCheckPhoneLocation(callback: AsyncBleCallback<PhoneLocation, BleError>) {
                    // Only isGpsOpen is filled in, from the system GPS setting; every other
                    // PhoneLocation field stays as the constructor made it.
                    val phoneLocation = PhoneLocation()
                    phoneLocation.isGpsOpen = LocationUtil.isGpsEnable(AppRuntime.application)
                    callback.sendSuccessMessage(phoneLocation)
                }

                override fun onDataUploadReady() {
                    Logger.logInfo(TAG, "onDataUploadReady")
                    // The watch's ready signal becomes a CMD_SYNC_DATA message with no payload and
                    // no callback, so nothing is reported back to the watch.
                    sendDeviceMessage(DeviceCmd.CMD_SYNC_DATA, null, null)
                }

                override fun onFinePhone(findPhoneAlert: FindPhoneAlert) {
                    Logger.logInfo(
                            TAG, "onFinePhone --version: ${findPhoneAlert.version}" +
                            "timeout: ${findPhoneAlert.timeout}" +
                            "alertType: ${findPhoneAlert.alertType}"
                    )
                    val alert = FindPhoneManager.FindPhoneAlert()
                    // The app enum constant is looked up by the watch constant's name. valueOf
                    // throws IllegalArgumentException when the names do not match, and in that
                    // case startFindPhone is never reached.
                    alert.alertType = FindPhoneManager.FindPhoneAlert.AlertType.valueOf(findPhoneAlert.alertType.name)
                    alert.timeout = findPhoneAlert.timeout
                    alert.version = findPhoneAlert.version
                    FindPhoneManager.getInstance().startFindPhone(alert)
                    Logger.logInfo(TAG, "onFinePhone Exit")
                }

                override fun onHeartbeat(heartbeatData: DeviceHeartbeatData) {

                }

                override fun onIotControl(iotControl: IotControl) {

                }

                override fun onMuteCall(number: String) {

                }

                override fun onMusicControl(musicControl: MusicControl) {
                    Logger.logInfo(TAG, "onMusicControl: ${musicControl.cmd}")
                    val control = com.ralvalia.groot.global.device.model.MusicControl()
                    // Each listed command maps to the app command of the same name. For any other
                    // value, control.cmd keeps whatever a new MusicControl holds, while volume is
                    // copied in every case.
                    when (musicControl.cmd) {
                        MusicControl.Cmd.PREVIOUS -> control.cmd = com.ralvalia.groot.global.device.model.MusicControl.Cmd.PREVIOUS
                        MusicControl.Cmd.PAUSE -> control.cmd = com.ralvalia.groot.global.device.model.MusicControl.Cmd.PAUSE
                        MusicControl.Cmd.PLAY -> control.cmd = com.ralvalia.groot.global.device.model.MusicControl.Cmd.PLAY
                        MusicControl.Cmd.NEXT -> control.cmd = com.ralvalia.groot.global.device.model.MusicControl.Cmd.NEXT
                        MusicControl.Cmd.VOLUME -> control.cmd = com.ralvalia.groot.global.device.model.MusicControl.Cmd.VOLUME
                        else -> {}
                    }
                    control.volume = musicControl.volume
                    sendDeviceMessage(DeviceCmd.MUSIC_CONTROL, control, null)
                }

                override fun onUserConfig(userConfig: UserConfig) {

                }

                override fun onShortcutActive(id: String) {

                }

                override fun onPushRunState(deviceRunState: DeviceRunState) {
                    BleLogger.i(TAG, "onPushRunState state=" + deviceRunState.mainState)
                    // The main state is stored in runState and is also sent on as a
                    // CMD_DEVICE_LOADING_TYPE message.
                    runState = deviceRunState.mainState
                    sendDeviceMessage(DeviceCmd.CMD_DEVICE_LOADING_TYPE, deviceRunState.mainState, null)
                }

                override fun onRejectCall() {
                    sendDeviceMessage(DeviceCmd.APP_NOTIFICATION_REJECT_CALL, null, null)
                }

                // Pause, resume, start and stop all follow one shape. Each copies sessionId and
                // type into the app's Sport model, sends the matching APP_SPORT command, and
                // relays the result to the watch, turning an Error into a BleError with its code
                // and detail.
                override fun onSportPause(pause: Sport.Pause, callback: AsyncBleCallback<Void, BleError>) {
                    val sport = com.ralvalia.groot.global.device.model.Sport.Pause()
                    sport.sessionId = pause.sessionId
                    sport.type = pause.type
                    sendDeviceMessage(DeviceCmd.APP_SPORT_PAUSE, sport, object : AsyncCallback<Void?, Error>() {

                        override fun onSuccess(v: Void?) {
                            callback.sendSuccessMessage(v)
                        }

                        override fun onFailure(error: Error) {
                            callback.sendFailureMessage(BleError(error.code, error.detail))
                        }
                    })
                }

                override fun onSportResume(resume: Sport.Resume, callback: AsyncBleCallback<Void, BleError>) {
                    val sport = com.ralvalia.groot.global.device.model.Sport.Resume()
                    sport.sessionId = resume.sessionId
                    sport.type = resume.type
                    sendDeviceMessage(DeviceCmd.APP_SPORT_RESUME, sport, object : AsyncCallback<Void?, Error>() {

                        override fun onSuccess(v: Void?) {
                            callback.sendSuccessMessage(v)
                        }

                        override fun onFailure(error: Error) {
                            callback.sendFailureMessage(BleError(error.code, error.detail))
                        }
                    })
                }

                override fun onSportStart(start: Sport.Start, callback: AsyncBleCallback<Void, BleError>) {
                    val sport = com.ralvalia.groot.global.device.model.Sport.Start()
                    sport.sessionId = start.sessionId
                    sport.type = start.type
                    sendDeviceMessage(DeviceCmd.APP_SPORT_START, sport, object : AsyncCallback<Void?, Error>() {

                        override fun onSuccess(v: Void?) {
                            callback.sendSuccessMessage(v)
                        }

                        override fun onFailure(error: Error) {
                            callback.sendFailureMessage(BleError(error.code, error.detail))
                        }
                    })
                }

                override fun onSportStop(stop: Sport.Stop, callback: AsyncBleCallback<Void, BleError>) {
                    val sport = com.ralvalia.groot.global.device.model.Sport.Stop()
                    sport.sessionId = stop.sessionId
                    sport.type = stop.type
                    sendDeviceMessage(DeviceCmd.APP_SPORT_STOP, sport, object : AsyncCallback<Void?, Error>() {

                        override fun onSuccess(v: Void?) {
                            callback.sendSuccessMessage(v)
                        }

                        override fun onFailure(error: Error) {
                            callback.sendFailureMessage(BleError(error.code, error.detail))
                        }
                    })
                }

                override fun onSportUpdate(update: Sport.Update, callback: AsyncBleCallback<Sport.UpdateResult, BleError>) {
                    val sport = com.ralvalia.groot.global.device.model.Sport.Update()
                    sport.sessionId = update.sessionId
                    sport.type = update.type
                    // Unlike the other sport handlers, the reply here is a Bundle. Bundle getters
                    // return 0, 0f or false for a missing key, so an absent sessionId, distance or
                    // gpsStatus reaches the watch as that default.
                    sendDeviceMessage(DeviceCmd.APP_SPORT_UPDATE, sport, object : AsyncCallback<Bundle, Error>() {

                        override fun onSuccess(bundle: Bundle) {
                            val result = Sport.UpdateResult()
                            result.sessionId = bundle.getInt("sessionId")
                            result.distance = bundle.getFloat("distance")
                            result.isGpsOpen = bundle.getBoolean("gpsStatus")
                            callback.sendSuccessMessage(result)
                        }

                        override fun onFailure(error: Error) {
                            callback.sendFailureMessage(BleError(error.code, error.detail))
                        }
                    })
                }

                override fun onSportUseLocalData() {
                    sendDeviceMessage(DeviceCmd.APP_SPORT_USE_LOCAL_DATA, null, null)
                }

                override fun onUnbind() {
                    // Local cleanup runs before APP_UNBIND is sent, so by the time that message is
                    // handled, the bond removal has been attempted and mac has been reset.
                    onUnbindFromDevice()
                    sendDeviceMessage(DeviceCmd.APP_UNBIND, null, null)
                }

                override fun onWeatherRefresh(cityIds: List<String>, responseCallback: AsyncBleCallback<WeatherInfo, BleError>) {
                    Logger.logInfo(TAG, "onWeatherRefresh")
                }
            })

            //开启睡眠辅助功能
            setSleepAssistant(true, true)

            // Uploads are only logged and acknowledged with true; the data is neither stored nor
            // passed on. Wake-up changes are likewise only logged.
            setSleepAssistDataUploadListener(object : OnSleepAssistDataUploadListener {
                override fun onUpload(
                    data: SleepAssistData,
                    callback: AsyncBleCallback<Boolean, BleError>
                ) {
                    Logger.logInfo(TAG, "SleepAssist onUpload setSleepAssist:$data")
                    callback.sendSuccessMessage(true)
                }

                override fun onWakeupChange(time: Long) {
                    Logger.logInfo(TAG, "SleepAssist onWakeupChange:$time")
                }

            })
    }


    /**
     * Like login, logout and unbind, this method is synchronized on the instance, so two of these
     * calls cannot enter the connector at the same moment. The lock covers only the call itself;
     * callbacks delivered after it returns run without the lock.
     */
    @Synchronized
    override fun bind(deviceBindListener: OnDeviceBindListener) {
            device.bind(object : OnBindListener {

                override fun onSuccess() {
                    deviceBindListener.onSuccess()
                }

                override fun onFailure(e: BleError) {
                    // A connector ServerError becomes the app ServerError carrying its detailCode.
                    // Any other BleError becomes a plain Error with its code and message.
                    deviceBindListener.onFailure(
                        if (e is ServerError) com.ralvalia.groot.lib.common.error.ServerError(e.detailCode, e.message) else Error(
                            e.code,
                            e.message
                        )
                    )
                }

                override fun onConfirming() {
                    deviceBindListener.onConfirm()
                }

                override fun onConnecting() {
                    deviceBindListener.onConnect()
                }

                override fun onBinding() {

                }

                override fun onServerBind(
                    ralvaliaDeviceBindInfo: RalvaliaDeviceBindInfo,
                    asyncBleCallback: AsyncBleCallback<Void, ServerError>
                ) {
                    // The app listener performs the server bind. BindInfo takes did, sn, model,
                    // sign, signVersion and nonce from the watch's bind info, but token, mac and
                    // pid come from this Device's getters. Those three are therefore whatever the
                    // setters or the connector last wrote.
                    deviceBindListener.onBindServer(BindInfo().apply {
                        did = ralvaliaDeviceBindInfo.did
                        sn = ralvaliaDeviceBindInfo.sn
                        token = this@WatchBaileysDevice.token
                        mac = this@WatchBaileysDevice.mac
                        pid = this@WatchBaileysDevice.pid
                        model = ralvaliaDeviceBindInfo.model
                        sign = ralvaliaDeviceBindInfo.sign
                        signVersion = ralvaliaDeviceBindInfo.signVersion
                        nonce = ralvaliaDeviceBindInfo.nonce
                    }, object : AsyncCallback<Void?, com.ralvalia.groot.lib.common.error.ServerError>() {
                        override fun onSuccess(v: Void?) {
                            asyncBleCallback?.sendSuccessMessage(null)
                        }

                        override fun onFailure(error: com.ralvalia.groot.lib.common.error.ServerError) {
                            // The server result is sent back to the connector: the app
                            // ServerError's code and detail become the connector ServerError.
                            asyncBleCallback?.sendFailureMessage(
                                    ServerError(
                                        error.code,
                                        error.detail))
                        }
                    })
                }


            })
    }

    override fun cancelBind(callback: AsyncCallback<Any?, Error?>?) {
        // Failures pass through ErrorUtil.convertBleError, as they do in login, logout,
        // startSyncData, syncTime and unbind. A null callback is allowed, and the result is then
        // dropped.
        device.cancelBind(object : AsyncBleCallback<Void?, BleError?>() {
            override fun onSuccess(v: Void?) {
                callback?.sendSuccessMessage(null)
            }

            override fun onFailure(e: BleError?) {
                callback?.sendFailureMessage(ErrorUtil.convertBleError(e))
            }
        })
    }

    /**
     * Starts from the superclass capacity and overrides the flags for this watch. cardSort sets
     * five result-data card keys in a fixed order.
     */
    override fun getDeviceCapacity(): DeviceCapacity {
        val deviceCapacity = super.getDeviceCapacity()
        deviceCapacity.isPair = true
        deviceCapacity.isAlarm = false
        deviceCapacity.isNotDisturb = false
        deviceCapacity.isRaiseBright = false
        deviceCapacity.cardSort = arrayOf("SLEEP_RESULT_DATA", "HEART_RATE_RESULT_DATA", "BLOOD_OXYGEN_RESULT_DATA", "STEP_RESULT_DATA", "CALORIE_RESULT_DATA")
        deviceCapacity.isResultData = true
        deviceCapacity.isSupportBtCall = false
        return deviceCapacity
    }

    /**
     * The identity getters read only from the connector, never from superclass fields, so each
     * reflects what its setter or the connector itself last wrote.
     */
    override fun getFwVer(): String? {
        return device.version
    }

    override fun getDid(): String? {
        return device.did
    }

    override fun getMac(): String? {
        return device.mac
    }

    override fun getMiPid(): Int {
        return device.encryptPid
    }

    override fun getModel(): String {
        return device.model
    }

    override fun getPid(): Int {
        return device.pid
    }

    override fun getToken(): String? {
        return device.token
    }

    override fun getUid(): String {
        return device.uid
    }



    /**
     * Connected means the connector's isLogin flag, not a plain link state.
     */
    override fun isConnected(): Boolean {
        return device.isLogin
    }

    override fun isConnecting(): Boolean {
        return device.isConnecting
    }

    /**
     * Returns true only when checkStatus equals 1; any other value means no repair is needed.
     */
    override fun isNeedRepair(): Boolean {
        return device.checkStatus == 1
    }

    @Synchronized
    override fun login(callback: AsyncCallback<Any?, Error?>?) {
        // login and syncTime call onSuccess and onFailure directly, while the other wrappers use
        // sendSuccessMessage and sendFailureMessage.
        device.login(object : AsyncBleCallback<Void, BleError>() {
            override fun onSuccess(v: Void?) {
                callback?.onSuccess(v)
            }

            override fun onFailure(e: BleError?) {
                callback?.onFailure(ErrorUtil.convertBleError(e))
            }
        })
    }

    @Synchronized
    override fun logout(callback: AsyncCallback<Any?, Error?>?) {
        device.logout(null, object : AsyncBleCallback<Void?, BleError?>() {
            override fun onSuccess(v: Void?) {
                callback?.sendSuccessMessage(v)
            }

            override fun onFailure(e: BleError?) {
                callback?.sendFailureMessage(ErrorUtil.convertBleError(e))
            }
        })
    }

    /**
     * Each setter below writes to the superclass first and then to the connector, keeping both
     * copies in step, since the getters above read only the connector copy.
     */
    override fun setEnablePhy(enablePhy: Boolean) {
        super.setEnablePhy(enablePhy)
        device.setEnablePhy2M(enablePhy)
    }

    override fun setFwVer(fwVer: String?) {
        super.setFwVer(fwVer)
        device.version = fwVer
    }


    override fun setMac(mac: String?) {
        super.setMac(mac)
        device.mac = mac
    }

    override fun setMiPid(miPid: Int) {
        // ignored: getMiPid() reads the encrypted pid from the device
    }

    override fun setModel(model: String?) {
        super.setModel(model)
        device.model = model
    }

    override fun setDid(did: String?) {
        super.setDid(did)
        device.did = did
    }

    /**
     * The listener is only stored on this instance; the connector is not given it.
     */
    override fun setOnBindSyncListener(onBindSyncListener: OnBindSyncListener) {
        this.onBindSyncListener = onBindSyncListener
    }

    override fun setPid(pid: Int) {
        super.setPid(pid)
        device.pid = pid
    }

    override fun setToken(token: String?) {
        super.setToken(token)
        device.token = token
    }

    override fun setUid(uid: String?) {
        super.setUid(uid)
        device.uid = uid
    }

    override fun startSyncData(listener: OnDeviceDataFetchListener<Any?, Error?>?) {
        // AppRuntime.isForeground is read once, when the fetch starts, and is passed to the
        // connector as it stands at that moment.
        device.fetchDeviceData(AppRuntime.isForeground, object : com.ralvalia.watch.adapter.device.OnDeviceDataFetchListener {

            override fun onStart(dataSize: Int) {
                listener?.onStart(dataSize)
            }

            override fun onSuccess(
                data: List<ByteArray>,
                list: List<DeviceDataSet>,
                callback: IResultCallback
            ) {
                // Only the raw byte arrays reach the app listener; the parsed DeviceDataSet list
                // is dropped. The app listener's result is handed back to the connector through
                // callback.onResult.
                listener?.onSuccess(data) { callback.onResult(it) }
            }

            override fun onFailure(error: BleError) {
                listener?.onFailure(ErrorUtil.convertBleError(error))
            }

            override fun onProgress(progress: Float, current: Int, total: Int) {
                // Only the fractional progress is forwarded; the current and total counts are not.
                listener?.onProgress(progress)
            }

        })
    }

    override fun syncTime(callback: AsyncCallback<Any?, Error?>?) {
        Logger.logInfo(TAG, "syncTime")
        device.syncTime(false, object : AsyncBleCallback<Void?, BleError?>() {
            
            override fun onSuccess(v: Void?) {
                Logger.logInfo(TAG, "syncTime onSuccess")
                callback?.onSuccess(v)
            }

            override fun onFailure(e: BleError?) {
                Logger.logInfo(TAG, "syncTime onFailure")
                callback?.onFailure(ErrorUtil.convertBleError(e))
            }
        })
    }

    @Synchronized
    override fun unbind(callback: AsyncCallback<Any?, Error?>?) {
        // The system bond for mac is removed on both success and failure, so pairing is cleared
        // even when the unbind fails. A removal error is only logged, and the callback still fires
        // afterward.
        device.unbind(object : OnUnbindListener {

            override fun onSuccess() {
                if (BleUtil.hasBond(mac)) {
                    try {
                        BleUtil.removeBond(mac)
                    } catch (e: Exception) {
                        Logger.logError(TAG, "unbind success and removeBond error:" + ExceptionUtils.getStackMessage(e))
                    }
                }
                callback?.onSuccess(null)
            }

            override fun onFailure(e: BleError) {
                if (BleUtil.hasBond(mac)) {
                    try {
                        BleUtil.removeBond(mac)
                    } catch (e: Exception) {
                        Logger.logError(TAG, "unbind success and removeBond error:" + ExceptionUtils.getStackMessage(e))
                    }
                }
                callback?.onFailure(ErrorUtil.convertBleError(e))
            }

            override fun onServerUnbind(asyncBleCallback: AsyncBleCallback<Void, BleError>) {
                // The server-side unbind is acknowledged with success at once, without any server
                // call from here.
                asyncBleCallback.sendSuccessMessage(null)
            }

        })
    }



    /**
     * Runs from the code-46 connection paths and from the watch's onUnbind request.
     * DeviceOperations does its part first, then the bond is removed while mac still holds the
     * address, and only after that is mac reset. Swapping the last two steps would make hasBond
     * and removeBond see the reset value instead of the address.
     */
    override fun onUnbindFromDevice() {
        DeviceOperations.onUnbindFromDevice(this)
        Logger.logInfo(TAG, "onUnbindFromDevice and removeBond mac=" + mac)
        if (BleUtil.hasBond(mac)) {
            try {
                BleUtil.removeBond(mac)
            } catch (e: Exception) {
                Logger.logError(TAG, "onUnbindFromDevice and removeBond error:" + ExceptionUtils.getStackMessage(e))
            }
        }
        mac = ""
    }

    private fun fetchDeviceProperties() {
        BleLogger.i(TAG, "fetchDeviceProperties")
        // Both properties are asked for in one request, and the result is read by position. Index
        // 0 is parsed as remaining power and index 1 as switches, so the order of addPropId calls
        // must match that reading.
        val propGetParam = PBProperty.PropGetParam.newBuilder()
            .addPropId(PBProperty.PROP_ID.DEVICE_REMAINING_POWER)
            .addPropId(PBProperty.PROP_ID.DEVICE_SETTING_SWITCH)
            .build()
        device.getDeviceProperties(propGetParam, object : AsyncBleCallback<PBProperty.PropGetResult, BleError>() {

            override fun onFailure(bleError: BleError) {
                Logger.logError(TAG, "fetchDeviceProperties onFailure:$bleError")
            }

            override fun onSuccess(propGetResult: PBProperty.PropGetResult) {
                // The map is cleared only on success, so a failed fetch keeps the old values. A
                // result with no values leaves the map empty.
                properties.clear()
                if (propGetResult.propValCount > 0) {
                    try {
                        // A parse error stops the fill partway. For example, if index 1 fails to
                        // parse, REMAIN_POWER is kept but no switch entry is written, and the
                        // exception is only printed.
                        var remainingPowerVal = PBProperty.DeviceRemainingPowerPropVal.parseFrom(propGetResult.getPropVal(0))
                        properties["REMAIN_POWER"] = remainingPowerVal.power

                        if (propGetResult.propValCount > 1) {
                            val switchPropVal = PBProperty.SwitchPropVal.parseFrom(propGetResult.getPropVal(1))
                            // Only the MUSIC_CONTROL and CAMERA_CONTROL switches are stored, and
                            // other types are ignored. If a type appears twice, its last enable
                            // value wins.
                            for (switchT in switchPropVal.switchValList) {
                                if (switchT.type == PBProperty.SwitchPropVal.Switch_t.Type.MUSIC_CONTROL) {
                                    properties["MUSIC_CONTROL"] = switchT.enable
                                } else if (switchT.type == PBProperty.SwitchPropVal.Switch_t.Type.CAMERA_CONTROL) {
                                    properties["CAMERA_CONTROL"] = switchT.enable
                                }
                            }
                        }
                        Logger.logInfo(TAG, "fetchDeviceProperties onSuccess:" + GSON.toJson(properties))
                    } catch (e: InvalidProtocolBufferException) {
                        e.printStackTrace()
                    }
                }
            }

        })
    }
}
