/*
 * Defines the contract a watch or band implementation fulfils, where almost every operation is an
 * asynchronous request answered through an AsyncCallback. Only init, buildDevice and getDeviceType
 * must be implemented. Every other instance method has a default body that forwards to a public
 * static helper of matching name. Most helpers call back into the same service's notSupportApi,
 * which fails the callback with code -200, so a device class overrides just the features it has
 * and the rest fail through the callback instead of throwing. Exceptions are getCurrentSportTime,
 * which queries the server, and a few synchronous getters defaulting to null or -1.
 */
package com.ralvalia.groot.global.device;

import com.ralvalia.groot.global.device.listener.OnCurrentDeviceListener;
import com.ralvalia.groot.global.device.model.AlarmClockInfo;
import com.ralvalia.groot.global.device.model.AppNotification;
import com.ralvalia.groot.global.device.model.BoardInfo;
import com.ralvalia.groot.global.device.model.DefaultCardSetting;
import com.ralvalia.groot.global.device.model.DeviceDial;
import com.ralvalia.groot.global.device.model.DeviceEvent;
import com.ralvalia.groot.global.device.model.DeviceInfo;
import com.ralvalia.groot.global.device.model.DeviceLanguage;
import com.ralvalia.groot.global.device.model.DeviceRawResult;
import com.ralvalia.groot.global.device.model.DeviceStatus;
import com.ralvalia.groot.global.device.model.DeviceType;
import com.ralvalia.groot.global.device.model.DeviceUnits;
import com.ralvalia.groot.global.device.model.DoNotDisturbSetting;
import com.ralvalia.groot.global.device.model.DrinkWaterRemindSetting;
import com.ralvalia.groot.global.device.model.GateCard;
import com.ralvalia.groot.global.device.model.HeartRateSetting;
import com.ralvalia.groot.global.device.model.MusicInfo;
import com.ralvalia.groot.global.device.model.RaiseToWakeSetting;
import com.ralvalia.groot.global.device.model.RemindSettings;
import com.ralvalia.groot.global.device.model.RtkWatchFaceBg;
import com.ralvalia.groot.global.device.model.SitAlertSettingInfo;
import com.ralvalia.groot.global.device.model.SwitchSetting;
import com.ralvalia.groot.global.device.model.TransitCard;
import com.ralvalia.groot.global.device.model.WstWatchFace;
import com.ralvalia.groot.global.model.api.GlobalApi;
import com.ralvalia.groot.global.model.entity.DeviceDialInfo;
import com.ralvalia.groot.global.model.entity.DeviceRunState;
import com.ralvalia.groot.global.model.entity.DeviceUserConfig;
import com.ralvalia.groot.global.model.entity.FirmwareUpdateInfo;
import com.ralvalia.groot.global.model.entity.HealthSleepResult;
import com.ralvalia.groot.global.model.entity.PeoPleEntity;
import com.ralvalia.groot.global.model.entity.PersonProfile;
import com.ralvalia.groot.global.model.entity.RepairFileInfo;
import com.ralvalia.groot.global.model.entity.SportSummary;
import com.ralvalia.groot.global.model.entity.WatchWeatherInfo;
import com.ralvalia.groot.global.model.entity.WeatherCityInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.network.entity.RestResult;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 设备实现的方法接口类
 */
public interface BleService<T> {

    /**
     * Required, with no default, so every implementation must supply it. The listener is typed by
     * the interface's T, and this is the only member that uses T, so T only fixes which listener
     * type an implementation accepts.
     */
    void init(OnCurrentDeviceListener<T> onCurrentDeviceListener);

    /**
     * Required with no default: takes a Device and returns a Device. What is copied or filled in
     * is left entirely to the implementation.
     */
    Device buildDevice(Device device);


    default void startBindMi(AsyncCallback<Void, Error> callback) {
        // Defaults pass this, not a new object, to the static helper. The helper's call to
        // notSupportApi therefore reaches an override in the implementing class if one exists.
        rejectStartBindMi(this, callback);
    }

    default void startTransitCreateAck(int protocolId, AsyncCallback<Void, Error> callback) {
        // protocolId is handed to the helper but the default never reads it, so any value,
        // including zero or negative, gets the same -200 failure.
        rejectStartTransitCreateAck(this, protocolId, callback);
    }

    default void startTransitRechargeAck(int protocolId, AsyncCallback<Void, Error> callback) {
        // Same shape as the create acknowledgement: the default discards protocolId and only fails
        // the callback.
        rejectStartTransitRechargeAck(this, protocolId, callback);
    }

    //白卡
    default void startWhiteCardCreate(GateCard gateCard, AsyncCallback<Void, Error> callback) {
        // The GateCard is not read by the default, so even a null card produces the -200 failure
        // rather than an exception.
        rejectStartWhiteCardCreate(this, gateCard, callback);
    }

    default void startWhiteCardCreateAck(int protocolId, AsyncCallback<Void, Error> callback) {
        // Each step of a card flow has its own default. Overriding startWhiteCardCreate alone
        // leaves this acknowledgement failing with -200.
        rejectStartWhiteCardCreateAck(this, protocolId, callback);
    }

    default void saveGateCard(GateCard gateCard, AsyncCallback<Void, Error> callback) {
        // Saving and deleting a gate card default to separate helpers with identical behaviour.
        // Supporting one does not make the other work.
        rejectSaveGateCard(this, gateCard, callback);
    }

    default void deleteGateCard(GateCard gateCard, AsyncCallback<Void, Error> callback) {
        // The card argument is ignored by the default, so deleting a card that was never saved
        // fails the same way as any other call.
        rejectDeleteGateCard(this, gateCard, callback);
    }

    default void deleteGateCardAck(GateCard gateCard, int protocolId, AsyncCallback<Void, Error> callback) {
        // Takes both the card and a protocolId, and the default uses neither before failing.
        rejectDeleteGateCardAck(this, gateCard, protocolId, callback);
    }

    default void startGateCreate(String currentNfcId, AsyncCallback<Void, Error> callback) {
        // currentNfcId goes to a helper that never reads it, so null or empty IDs are not checked
        // at this level.
        rejectStartGateCreate(this, currentNfcId, callback);
    }

    default void startGateCreateAck(int protocolId, AsyncCallback<Void, Error> callback) {
        // Acknowledgement for the gate creation started above. By default it fails whether or not
        // a creation was begun.
        rejectStartGateCreateAck(this, protocolId, callback);
    }

    default void startTransitCreateStart(String mBd16, String mEid, String bindCardStr, AsyncCallback<Void, Error> callback) {
        // None of the three strings is read by the default helper. Any format checking is up to an
        // overriding implementation.
        rejectStartTransitCreateStart(this, mBd16, mEid, bindCardStr, callback);
    }

    default void startTransitRechargeStart(String mTransitId, AsyncCallback<Boolean, Error> callback) {
        // Unlike most transit calls, success here would carry a Boolean. The default never
        // supplies one and only reports failure.
        rejectStartTransitRechargeStart(this, mTransitId, callback);
    }

    default void startTransitSetUseCity(TransitCard transitCard, AsyncCallback<Void, Error> callback) {
        // The TransitCard is passed through unread, and the callback receives the -200 error.
        rejectStartTransitSetUseCity(this, transitCard, callback);
    }

    /**
     * 获取设备已绑定的卡片
     */
    default void getGateCardList(AsyncCallback<List<GateCard>, Error> callback) {
        // Success would deliver a List<GateCard>. The helper takes a raw AsyncCallback, which lets
        // one failure path serve callbacks of any result type.
        rejectGetGateCardList(this, callback);
    }

    /**
     * 同步本地卡片id到手表
     */
    default void syncBlankCardAid(List<GateCard> gateCardsClone, AsyncCallback<Void, Error> callback) {
        // The list reaches the helper untouched. The default neither reads nor changes it, so a
        // null or empty list behaves the same.
        rejectSyncBlankCardAid(this, gateCardsClone, callback);
    }

    /**
     * 获取本卡片列表
     */
    default void getBlankCardList(AsyncCallback<List<GateCard>, Error> callback) {
        // Result type matches getGateCardList, but the two have separate defaults and can be
        // supported independently.
        rejectGetBlankCardList(this, callback);
    }

    /**
     * nfc 去检测
     */
    default void startGateCheck(AsyncCallback<Void, Error> callback) {
        // Void callback: an override signals success with no payload. The default signals -200.
        rejectStartGateCheck(this, callback);
    }

    /**
     * 获取nfc状态
     */
    default void getCheckStatus(AsyncCallback<Integer, Error> callback) {
        // An Integer status would arrive on success. By default the callback only ever sees the
        // error.
        rejectGetCheckStatus(this, callback);
    }

    default void getBlankCardHistoryInfo(AsyncCallback<Boolean, Error> callback) {
        // Success would carry a Boolean. Not overridden, it fails like the other card queries.
        rejectGetBlankCardHistoryInfo(this, callback);
    }

    /**
     * 获取公共交通列表
     */
    default void startTransitGetList(AsyncCallback<List<TransitCard>, Error> callback) {
        // Success would carry a List<TransitCard>. The default delivers only the -200 failure.
        rejectStartTransitGetList(this, callback);
    }

    /**
     * 激活se
     */
    default void startSeOpen(AsyncCallback<Void, Error> callback) {
        // startSeOpen, startActivateSeStart, startActivateSeResult and startSeClose each fail on
        // their own by default. A device that overrides only some of them leaves the rest
        // reporting -200.
        rejectStartSeOpen(this, callback);
    }

    default void startActivateSeStart(AsyncCallback<Void, Error> callback) {
        // Rejected by default with no payload, independent of whether startSeOpen was overridden.
        rejectStartActivateSeStart(this, callback);
    }

    default void startActivateSeResult(int appType, AsyncCallback<Void, Error> callback) {
        // appType is forwarded but not read by the default.
        rejectStartActivateSeResult(this, appType, callback);
    }

    default byte[] startSeExecuteApduOpen(byte[] installApdu) {
        // Synchronous, unlike the callback methods. The default returns null instead of reporting
        // -200, so a caller that uses the array without a null check fails on devices that do not
        // override this.
        return defaultSeExecuteApduOpen(this, installApdu);
    }

    default void startSeClose(AsyncCallback<Void, Error> callback) {
        // Closing is rejected separately from opening, so an implementation that supports opening
        // must override this as well to report success.
        rejectStartSeClose(this, callback);
    }

    default void getCurrentSportTime(AsyncCallback<int[], Error> callback) {
        // One of the few defaults that does real work. Instead of rejecting, it asks the server
        // through fetchCurrentSportTime, so devices without their own version still deliver a
        // two-element array.
        fetchCurrentSportTime(this, callback);
    }

    default void lastChargingTime(AsyncCallback<Long, Error> callback) {
        // Success would carry a Long. The default reports only the -200 failure.
        rejectLastChargingTime(this, callback);
    }


    /**
     * 适配异步到同步
     */
    default byte[] startSeExecuteApdu(byte[] installApdu) {
        // The default does no waiting and returns null at once. Any blocking bridge over an
        // asynchronous exchange has to live in the override.
        return defaultSeExecuteApdu(this, installApdu);
    }


    default void getDeviceInfo(AsyncCallback<DeviceInfo, Error> callback) {
        // Even basic device info is not provided by default. Callers must handle the error path
        // for implementations that do not override it.
        rejectGetDeviceInfo(this, callback);
    }

    default void reboot(AsyncCallback<Void, Error> callback) {
        // Void callback; the default fails with -200 and nothing is sent to the device.
        rejectReboot(this, callback);
    }


    default void release(AsyncCallback<Void, Error> callback) {
        // Release is rejected too, so tearing down a device that does not override it yields an
        // error callback rather than a silent success.
        rejectRelease(this, callback);
    }

    default void getDeviceStatus(AsyncCallback<DeviceStatus, Error> callback) {
        // Success would carry a DeviceStatus. The default reports the unsupported error instead.
        rejectGetDeviceStatus(this, callback);
    }

    /**
     * Required with no default. Unlike most members it returns its value directly rather than
     * through a callback.
     */
    DeviceType getDeviceType();


    default void sendEvent(DeviceEvent deviceEvent, AsyncCallback<Void, Error> callback) {
        // The DeviceEvent is not inspected by the default; any event, including null, fails the
        // same way.
        rejectSendEvent(this, deviceEvent, callback);
    }

    /**
     * 发送消息
     */
    default void sendNotification(AppNotification appNotification, AsyncCallback<Void, Error> callback) {
        // The notification object is passed along unread, and the callback gets -200.
        rejectSendNotification(this, appNotification, callback);
    }

    /**
     * 健康开关
     */
    default void setSwitchSetting(List<SwitchSetting> list, AsyncCallback<Void, Error> callback) {
        // The switch list goes to a helper that ignores it. Its getter below has its own default,
        // so read and write can be supported separately.
        rejectSetSwitchSetting(this, list, callback);
    }

    default void setTargetStep(int step, AsyncCallback<Void, Error> callback) {
        // step is discarded by the default, so no range check happens here.
        rejectSetTargetStep(this, step, callback);
    }

    default void getSwitchSetting(AsyncCallback<List<SwitchSetting>, Error> callback) {
        // Success would carry a List<SwitchSetting>. The default returns none.
        rejectGetSwitchSetting(this, callback);
    }

    default void setUnitSetting(int lang, int time, int weight, AsyncCallback<Void, Error> callback) {
        // All three ints are passed as they are to a helper that reads none of them, so no range
        // checking happens here.
        rejectSetUnitSetting(this, lang, time, weight, callback);
    }

    default void getUnitSetting(AsyncCallback<DeviceUnits, Error> callback) {
        // Success would carry DeviceUnits. The default only fails.
        rejectGetUnitSetting(this, callback);
    }

    default void setTodayReport(List<SwitchSetting> list, AsyncCallback<Void, Error> callback) {
        // Shares the List<SwitchSetting> shape with setSwitchSetting but routes through a separate
        // helper.
        rejectSetTodayReport(this, list, callback);
    }

    default void getTodayReport(AsyncCallback<List<SwitchSetting>, Error> callback) {
        // Default rejects; an override would answer with the list of SwitchSetting.
        rejectGetTodayReport(this, callback);
    }

    default void getTargetStep(AsyncCallback<Integer, Error> callback) {
        // Integer result on success. The default never produces one.
        rejectGetTargetStep(this, callback);
    }

    default void getDeviceRemainingPower(AsyncCallback<Integer, Error> callback) {
        // Integer result on success; the default reports -200 instead of a placeholder value.
        rejectGetDeviceRemainingPower(this, callback);
    }

    default void setUserConfig(DeviceUserConfig config, AsyncCallback<Void, Error> callback) {
        // The DeviceUserConfig is sent to a helper that ignores it. This setter does not feed the
        // synchronous getUserConfig below.
        rejectSetUserConfig(this, config, callback);
    }

    default void setUnlockType(int unlockType, AsyncCallback<Void, Error> callback) {
        // unlockType is not read by the default.
        rejectSetUnlockType(this, unlockType, callback);
    }

    default void getUnlockType(AsyncCallback<Integer, Error> callback) {
        // Integer on success; the default only signals failure.
        rejectGetUnlockType(this, callback);
    }

    default DeviceUserConfig getUserConfig() {
        // Synchronous read that returns null when not overridden, so callers need a null check.
        return defaultUserConfig(this);
    }

    default void getDeviceAlarmClockList(AsyncCallback<List<AlarmClockInfo>, Error> callback) {
        // Success would carry a List<AlarmClockInfo>. The default delivers only the error.
        rejectGetDeviceAlarmClockList(this, callback);
    }

    default void saveDeviceAlarmClock(AlarmClockInfo alarmClockInfo, AsyncCallback<Void, Error> callback) {
        // The AlarmClockInfo is passed through unread.
        rejectSaveDeviceAlarmClock(this, alarmClockInfo, callback);
    }

    default void deleteDeviceAlarmClock(int alarmClockNumber, AsyncCallback<Void, Error> callback) {
        // Deletion is by alarm number alone. The default ignores the number and fails.
        rejectDeleteDeviceAlarmClock(this, alarmClockNumber, callback);
    }

    default void findBand(AsyncCallback<Void, Error> callback) {
        // Void callback: an override reports success with no payload, the default reports -200.
        rejectFindBand(this, callback);
    }

    default void setDeviceLanguage(Locale deviceLanguage, AsyncCallback<Void, Error> callback) {
        // Takes a java.util.Locale, while the getter below answers with a DeviceLanguage; both
        // reject by default.
        rejectSetDeviceLanguage(this, deviceLanguage, callback);
    }

    default void getDeviceLanguage(AsyncCallback<DeviceLanguage, Error> callback) {
        // Success would carry a DeviceLanguage object.
        rejectGetDeviceLanguage(this, callback);
    }

    default void startSurfaceAddStart(int id, int totalSize, int widgetNum, int widgetUsedSize, int fileType, AsyncCallback<Void, Error> callback) {
        // Five ints describe the upload, and the default discards all of them. A later
        // startSurfaceAddData call fails independently on the same device.
        rejectStartSurfaceAddStart(this, id, totalSize, widgetNum, widgetUsedSize, fileType, callback);
    }

    default void startSurfaceAddData(byte[] content, AsyncCallback<Void, Error> callback) {
        // The default does not inspect the byte array, so null or empty content yields the same
        // -200 failure.
        rejectStartSurfaceAddData(this, content, callback);
    }

    default void getDeviceSurfaceList(AsyncCallback<List<BoardInfo>, Error> callback) {
        // Success would carry a List<BoardInfo>.
        rejectGetDeviceSurfaceList(this, callback);
    }

    default void installDeviceSurface(DeviceDialInfo deviceDialInfo, AsyncCallback<Void, Error> callback) {
        // The DeviceDialInfo goes to a helper that does not read it.
        rejectInstallDeviceSurface(this, deviceDialInfo, callback);
    }

    default void getCouldInstallIsDialog(AsyncCallback<Integer, Error> callback) {
        // Integer result on success; the default only fails.
        rejectGetCouldInstallIsDialog(this, callback);
    }

    default void setDeviceWatchSurfaceList(List<Integer> list, int surfaceId, AsyncCallback<Void, Error> callback) {
        // Both the id list and surfaceId are ignored by the default helper.
        rejectSetDeviceWatchSurfaceList(this, list, surfaceId, callback);
    }

    default void getDeviceWatchSurfaceList(AsyncCallback<DeviceDial, Error> callback) {
        // One of two overloads. Each has its own helper, so overriding this one leaves the boolean
        // variant rejecting.
        rejectGetDeviceWatchSurfaceList(this, callback);
    }

    default void getDeviceWatchSurfaceList(boolean repairResource, AsyncCallback<DeviceDial, Error> callback) {
        // The repairResource flag selects this overload. Its default ignores the flag and fails
        // like the no-argument one.
        rejectGetDeviceWatchSurfaceList(this, repairResource, callback);
    }

    default void repairResource(RepairFileInfo repairFileInfo, AsyncCallback<Void, Error> callback) {
        // The RepairFileInfo is passed along unread.
        rejectRepairResource(this, repairFileInfo, callback);
    }

    default void setDeviceSurface(int viewId, AsyncCallback<Void, Error> callback) {
        // viewId is discarded by the default, so invalid ids are not detected here.
        rejectSetDeviceSurface(this, viewId, callback);
    }

    default void deleteDeviceSurface(int viewId, AsyncCallback<Void, Error> callback) {
        // Same as setDeviceSurface: viewId is not read before the failure is sent.
        rejectDeleteDeviceSurface(this, viewId, callback);
    }

    default void startGetRawDataOnline(AsyncCallback<Void, Error> callback) {
        // Start and stop of raw-data streaming are rejected separately. Overriding only the start
        // leaves stop failing.
        rejectStartGetRawDataOnline(this, callback);
    }

    default void stopGetRawDataOnline(AsyncCallback<Void, Error> callback) {
        // Default fails whether or not streaming was started.
        rejectStopGetRawDataOnline(this, callback);
    }

    default void appForeground(boolean active, AsyncCallback<Void, Error> callback) {
        // The active flag is not read by the default.
        rejectAppForeground(this, active, callback);
    }

    default void getDeviceActivities(final AsyncCallback<Void, Error> callback) {
        // Void callback: the default reports failure and success carries no payload.
        rejectGetDeviceActivities(this, callback);
    }

    default void getSleepChart(AsyncCallback<HealthSleepResult, Error> callback) {
        // Success would carry a HealthSleepResult.
        rejectGetSleepChart(this, callback);
    }


    default void getSportList(AsyncCallback<List<Integer>, Error> callback) {
        // getSportList and getSupportSportList both answer with List<Integer> but route through
        // different helpers.
        rejectGetSportList(this, callback);
    }

    default void getSupportSportList(AsyncCallback<List<Integer>, Error> callback) {
        // Rejected independently of getSportList.
        rejectGetSupportSportList(this, callback);
    }

    default void getTargetCalories(AsyncCallback<Integer, Error> callback) {
        // Integer result on success. Its setter, setTargetCalories, is rejected separately.
        rejectGetTargetCalories(this, callback);
    }

    default void setDeviceAppList(List<Integer> appList, AsyncCallback<Void, Error> callback) {
        // The app id list is ignored by the default.
        rejectSetDeviceAppList(this, appList, callback);
    }

    default void getDeviceAppList(AsyncCallback<List<Integer>, Error> callback) {
        // Success would carry a List<Integer>.
        rejectGetDeviceAppList(this, callback);
    }

    default void setAppListInvisible(List<Integer> appList, AsyncCallback<Void, Error> callback) {
        // Separate from setDeviceAppList; the list is not read before failing.
        rejectSetAppListInvisible(this, appList, callback);
    }

    default void setContactList(List<PeoPleEntity> contactList, AsyncCallback<Void, Error> callback) {
        // Contacts go to a helper that ignores them. A null list fails the same way.
        rejectSetContactList(this, contactList, callback);
    }

    default void getContactList(AsyncCallback<List<PeoPleEntity>, Error> callback) {
        // Success would carry a List<PeoPleEntity>.
        rejectGetContactList(this, callback);
    }

    default void pushMusicInfo(MusicInfo musicInfo, AsyncCallback<Void, Error> callback) {
        // MusicInfo is passed through unread.
        rejectPushMusicInfo(this, musicInfo, callback);
    }

    default void setSportList(List<Integer> sportList, AsyncCallback<Void, Error> callback) {
        // The sport id list is not read by the default.
        rejectSetSportList(this, sportList, callback);
    }

    /***
     * 获取设备目前的运行业务线状态，比如是否升级了，否同步中
     * **/
    default void getDeviceRunState(AsyncCallback<DeviceRunState, Error> callback) {
        // Default fails with -200 rather than giving a neutral state, so callers can tell an
        // unsupported device apart from other failures only by that code.
        rejectGetDeviceRunState(this, callback);
    }

    default void setCardDefault(DefaultCardSetting defaultCardSetting, AsyncCallback<Void, Error> callback) {
        // The DefaultCardSetting is ignored by the default.
        rejectSetCardDefault(this, defaultCardSetting, callback);
    }

    default void getCardDefault(AsyncCallback<DefaultCardSetting, Error> callback) {
        // Success would carry a DefaultCardSetting.
        rejectGetCardDefault(this, callback);
    }

    default void setCardSwipingSetting(boolean arrived, AsyncCallback<Void, Error> callback) {
        // The arrived flag is not read; the getter below answers with a Boolean.
        rejectSetCardSwipingSetting(this, arrived, callback);
    }

    default void getCardSwipingSetting(AsyncCallback<Boolean, Error> callback) {
        // Boolean result on success; the default only fails.
        rejectGetCardSwipingSetting(this, callback);
    }

    default void setNotificationSettingMsgRedPoint(int setting, AsyncCallback<Void, Error> callback) {
        // The int setting goes unread to the helper.
        rejectSetNotificationSettingMsgRedPoint(this, setting, callback);
    }


    default void getNotificationSettingMsgRedPoint(AsyncCallback<Integer, Error> callback) {
        // Integer result on success; the default reports -200.
        rejectGetNotificationSettingMsgRedPoint(this, callback);
    }

    default void setSitRemindSetting(SitAlertSettingInfo settingInfo, AsyncCallback<Void, Error> callback) {
        // SitAlertSettingInfo is passed along unread.
        rejectSetSitRemindSetting(this, settingInfo, callback);
    }

    default void getSitRemindSetting(AsyncCallback<SitAlertSettingInfo, Error> callback) {
        // Success would carry a SitAlertSettingInfo.
        rejectGetSitRemindSetting(this, callback);
    }

    default void setHomeVibrateSetting(int isArriveVibrate, AsyncCallback<Void, Error> callback) {
        // The int flag is ignored by the default.
        rejectSetHomeVibrateSetting(this, isArriveVibrate, callback);
    }

    default void getHomeVibrateSetting(AsyncCallback<Integer, Error> callback) {
        // Integer result on success.
        rejectGetHomeVibrateSetting(this, callback);
    }

    default void setTargetSportTime(int targetSportTime, AsyncCallback<Void, Error> callback) {
        // targetSportTime is not range-checked here because the default never reads it.
        rejectSetTargetSportTime(this, targetSportTime, callback);
    }

    default void getTargetSportTime(AsyncCallback<Integer, Error> callback) {
        // Integer on success. This getter is not tied to getCurrentSportTime, which has a working
        // default.
        rejectGetTargetSportTime(this, callback);
    }

    default void setTargetCalories(int targetCalories, AsyncCallback<Void, Error> callback) {
        // targetCalories is ignored by the default helper.
        rejectSetTargetCalories(this, targetCalories, callback);
    }

    /**
     * 设置心率自动监测
     */
    default void setHealthSettingHeartRateAuto(HeartRateSetting healthSettingHeartRateAuto, AsyncCallback<Void, Error> callback) {
        // Uses the same HeartRateSetting type as setHearRateDetectionInfo but has its own helper,
        // so the two can be supported independently.
        rejectSetHealthSettingHeartRateAuto(this, healthSettingHeartRateAuto, callback);
    }

    default void setHearRateDetectionInfo(HeartRateSetting healthSettingHeartRateAuto, AsyncCallback<Void, Error> callback) {
        // Separate from the automatic heart-rate setter; the argument is unread by the default.
        rejectSetHearRateDetectionInfo(this, healthSettingHeartRateAuto, callback);
    }

    default void getHearRateDetectionInfo(AsyncCallback<HeartRateSetting, Error> callback) {
        // Success would carry a HeartRateSetting.
        rejectGetHearRateDetectionInfo(this, callback);
    }

    default void getHealthSettingHeartRateAuto(AsyncCallback<HeartRateSetting, Error> callback) {
        // Counterpart getter for the automatic heart-rate setting; rejected on its own.
        rejectGetHealthSettingHeartRateAuto(this, callback);
    }

    default void setDeviceSettingDoNotDisturb(DoNotDisturbSetting doNotDisturbSetting, AsyncCallback<Void, Error> callback) {
        // The DoNotDisturbSetting goes to a helper that ignores it.
        rejectSetDeviceSettingDoNotDisturb(this, doNotDisturbSetting, callback);
    }

    default void getDeviceSettingDoNotDisturb(AsyncCallback<DoNotDisturbSetting, Error> callback) {
        // Success would carry a DoNotDisturbSetting.
        rejectGetDeviceSettingDoNotDisturb(this, callback);
    }

    default void setDeviceSettingRaiseToWake(RaiseToWakeSetting settingInfo, AsyncCallback<Void, Error> callback) {
        // The RaiseToWakeSetting is passed through unread.
        rejectSetDeviceSettingRaiseToWake(this, settingInfo, callback);
    }

    default void getDeviceSettingRaiseToWake(AsyncCallback<RaiseToWakeSetting, Error> callback) {
        // Success would carry a RaiseToWakeSetting.
        rejectGetDeviceSettingRaiseToWake(this, callback);
    }

    default void setDrinkWaterRemindSetting(DrinkWaterRemindSetting settingInfo, AsyncCallback<Void, Error> callback) {
        // The DrinkWaterRemindSetting is not read by the default.
        rejectSetDrinkWaterRemindSetting(this, settingInfo, callback);
    }

    default void getDrinkWaterRemindSetting(AsyncCallback<DrinkWaterRemindSetting, Error> callback) {
        // Success would carry a DrinkWaterRemindSetting.
        rejectGetDrinkWaterRemindSetting(this, callback);
    }

    default void setGoalRemindSetting(boolean isOpen, AsyncCallback<Void, Error> callback) {
        // isOpen is ignored; the matching getter answers with a Boolean.
        rejectSetGoalRemindSetting(this, isOpen, callback);
    }

    default void getDeviceLogFile(AsyncCallback<Integer, com.ralvalia.groot.lib.common.error.Error> callback) {
        // Declared with the fully qualified Error type, the same class as the imported Error. The
        // default never delivers the Integer result.
        rejectGetDeviceLogFile(this, callback);
    }


    /**
     * 设置wst表盘布局
     */
    default void setWatchFaceLayout(WstWatchFace watchFace, AsyncCallback<Void, Error> callback) {
        // The WstWatchFace is passed along unread, and the callback gets -200.
        rejectSetWatchFaceLayout(this, watchFace, callback);
    }

    default void getGoalRemindSetting(AsyncCallback<Boolean, Error> callback) {
        // Boolean result on success; the default only fails.
        rejectGetGoalRemindSetting(this, callback);
    }

    default void getDeviceSettingWearHabit(AsyncCallback<Integer, Error> callback) {
        // Integer result on success; the setter below takes it back as direction.
        rejectGetDeviceSettingWearHabit(this, callback);
    }

    default void setDeviceSettingWearHabit(int direction, AsyncCallback<Void, Error> callback) {
        // direction is not read, so no range check happens here.
        rejectSetDeviceSettingWearHabit(this, direction, callback);
    }

    default void getDeviceSettingSurfaceBattery(AsyncCallback<Boolean, Error> callback) {
        // Boolean on success; the default reports the unsupported error.
        rejectGetDeviceSettingSurfaceBattery(this, callback);
    }

    default void setDeviceSettingSurfaceBattery(boolean open, AsyncCallback<Void, Error> callback) {
        // The open flag is ignored by the default.
        rejectSetDeviceSettingSurfaceBattery(this, open, callback);
    }

    default void getDeviceRemindSettings(AsyncCallback<RemindSettings, Error> callback) {
        // Success would carry a RemindSettings object.
        rejectGetDeviceRemindSettings(this, callback);
    }

    default void setDeviceCertificationInfo(Map<String, String> content, AsyncCallback<Void, Error> callback) {
        // The map is handed over unread, so null or empty maps behave the same.
        rejectSetDeviceCertificationInfo(this, content, callback);
    }

    //切换城市
    default void setDeviceWeatherList(List<WeatherCityInfo> weatherCityInfoList, AsyncCallback<Void, Error> callback) {
        // The city list goes to a helper that ignores it.
        rejectSetDeviceWeatherList(this, weatherCityInfoList, callback);
    }

    default void updateWeatherInfo(WatchWeatherInfo watchWeatherInfo, AsyncCallback<Void, Error> callback) {
        // The WatchWeatherInfo is not read by the default.
        rejectUpdateWeatherInfo(this, watchWeatherInfo, callback);
    }

    //获取天气列表
    default void getDeviceWeatherList(AsyncCallback<List<WeatherCityInfo>, Error> callback) {
        // Success would carry a List<WeatherCityInfo>.
        rejectGetDeviceWeatherList(this, callback);
    }

    default void setDeviceBleCfgSetting(boolean open, int needReboot, AsyncCallback<Void, Error> callback) {
        // This default calls rejectSetDeviceBleCfg, whose name lacks the word Setting, unlike the
        // getter's helper. Both flags are ignored.
        rejectSetDeviceBleCfg(this, open, needReboot, callback);
    }

    default void getDeviceBleCfgSetting(AsyncCallback<Boolean, Error> callback) {
        // Boolean result on success; the default only fails.
        rejectGetDeviceBleCfgSetting(this, callback);
    }

    default void updateFirmware(FirmwareUpdateInfo firmwareInfo, AsyncCallback<Void, Error> callback) {
        // Firmware update and cancelFirmware are rejected separately. Overriding one does not
        // enable the other.
        rejectUpdateFirmware(this, firmwareInfo, callback);
    }

    default void startAudioOnline(AsyncCallback<Void, Error> callback) {
        // Audio start and stop have separate defaults, like the raw-data and voice pairs.
        rejectStartAudioOnline(this, callback);
    }

    default void stopAudioOnline(AsyncCallback<Void, Error> callback) {
        // Fails whether or not audio was started.
        rejectStopAudioOnline(this, callback);
    }

    default void startVoiceRawOnline(AsyncCallback<Void, Error> callback) {
        // Void on success; the default reports -200.
        rejectStartVoiceRawOnline(this, callback);
    }

    default void stopVoiceRawOnline(AsyncCallback<DeviceRawResult, Error> callback) {
        // Unlike its start counterpart, a successful stop would carry a DeviceRawResult.
        rejectStopVoiceRawOnline(this, callback);
    }

    default void setRtkWatchFaceBackground(RtkWatchFaceBg rtkWatchFaceBg, AsyncCallback<Void, Error> callback) {
        // The RtkWatchFaceBg is passed along unread.
        rejectSetRtkWatchFaceBackground(this, rtkWatchFaceBg, callback);
    }

    default void setUserInfo(PersonProfile.Profile profile, AsyncCallback<Void, Error> callback) {
        // Takes a PersonProfile.Profile, a different type from the DeviceUserConfig taken by
        // setUserConfig.
        rejectSetUserInfo(this, profile, callback);
    }


    default void cancelFirmware(AsyncCallback<Void, Error> callback) {
        // Rejected independently of updateFirmware.
        rejectCancelFirmware(this, callback);
    }

    default int getDeviceModel() {
        // Synchronous; returns -1 when not overridden, so -1 is what callers see for a device that
        // does not report a model.
        return allDeviceModel(this);
    }


    /**
     * 拒绝实现方法
     */
    public static void rejectFindBand(BleService service, AsyncCallback callback) {
        // Every reject helper has this one-line body. It calls back into the given service rather
        // than failing the callback itself, so overriding notSupportApi changes how all
        // unsupported calls are reported. Example: findBand(cb) on a plain implementation runs
        // rejectFindBand(this, cb), then notSupportApi(cb), then cb.sendFailureMessage with code
        // -200.
        service.notSupportApi(callback);
    }

    public static void rejectStartTransitCreateAck(BleService service, int protocolId, AsyncCallback callback) {
        // The extra int exists only to mirror the default method's signature; the helper never
        // reads it.
        service.notSupportApi(callback);
    }

    public static void rejectStartTransitRechargeAck(BleService service, int protocolId, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectStartWhiteCardCreate(BleService service, GateCard gateCard, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectStartWhiteCardCreateAck(BleService service, int protocolId, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSaveGateCard(BleService service, GateCard gateCard, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectDeleteGateCard(BleService service, GateCard gateCard, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectDeleteGateCardAck(BleService service, GateCard gateCard, int protocolId, AsyncCallback callback) {
        // Parameters other than service and callback match the caller's signature and are not
        // used.
        service.notSupportApi(callback);
    }

    public static void rejectStartGateCreate(BleService service, String currentNfcId, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectStartGateCreateAck(BleService service, int protocolId, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectStartTransitCreateStart(BleService service, String mBd16, String mEid, String bindCardStr, AsyncCallback callback) {
        // Three string parameters, none read before rejecting.
        service.notSupportApi(callback);
    }

    public static void rejectStartTransitRechargeStart(BleService service, String mTransitId, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectStartTransitSetUseCity(BleService service, TransitCard transitCard, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetGateCardList(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSyncBlankCardAid(BleService service, List<GateCard> gateCards, AsyncCallback callback) {
        // The list is not copied or read, so the caller's list is left exactly as passed.
        service.notSupportApi(callback);
    }

    public static void rejectGetBlankCardList(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectStartGateCheck(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetCheckStatus(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetBlankCardHistoryInfo(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectStartTransitGetList(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectStartSeOpen(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectStartActivateSeStart(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectStartActivateSeResult(BleService service, int appType, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectStartSeClose(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectLastChargingTime(BleService service, AsyncCallback callback) {
        // Used by lastChargingTime; callback type is raw, so the Long the caller expects is never
        // produced.
        service.notSupportApi(callback);
    }

    public static void rejectUpdateWeatherInfo(BleService service, WatchWeatherInfo watchWeatherInfo, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetDeviceWeatherList(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetDeviceWeatherList(BleService service, List<WeatherCityInfo> weatherCityInfoList, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectPushMusicInfo(BleService service, MusicInfo musicInfo, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectStartAudioOnline(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectStopAudioOnline(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectCancelFirmware(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetSwitchSetting(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetDeviceStatus(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetDeviceInfo(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetTodayReport(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetUnitSetting(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetUnlockType(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetTargetStep(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetDeviceRemainingPower(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetDeviceAlarmClockList(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSaveDeviceAlarmClock(BleService service, AlarmClockInfo alarmClockInfo, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectDeleteDeviceAlarmClock(BleService service, int alarmClockNumber, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetDeviceLanguage(BleService service, Locale deviceLanguage, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetDeviceLanguage(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectStartSurfaceAddStart(BleService service, int id, int totalSize, int widgetNum, int widgetUsedSize, int fileType, AsyncCallback callback) {
        // Five ints mirrored from startSurfaceAddStart, all discarded.
        service.notSupportApi(callback);
    }

    public static void rejectSetDeviceWatchSurfaceList(BleService service, List<Integer> list, int surfaceId, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetDeviceWatchSurfaceList(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetDeviceWatchSurfaceList(BleService service, boolean repairResource, AsyncCallback callback) {
        // Overload chosen by the boolean parameter; behaves the same as the no-argument helper.
        service.notSupportApi(callback);
    }

    public static void rejectRepairResource(BleService service, RepairFileInfo repairFileInfo, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetDeviceSurface(BleService service, int viewId, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetDeviceSurfaceList(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetDeviceAppList(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetAppListInvisible(BleService service, List<Integer> appList, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetContactList(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetSportList(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetSupportSportList(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetSleepChart(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectInstallDeviceSurface(BleService service, DeviceDialInfo info, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetDeviceRunState(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetCouldInstallIsDialog(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetCardDefault(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetCardSwipingSetting(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetNotificationSettingMsgRedPoint(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetSitRemindSetting(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    /**
     * 从服务端获取当天运动时长
     */
    public static void fetchCurrentSportTime(BleService service, AsyncCallback callback) {
        // Requests the sport summary under the literal key "overall". The outcome depends only on
        // the server response, not on which device called it.
        GlobalApi.requestSportSummary("overall", new AsyncCallback<RestResult<SportSummary>, Error>() {
            @Override
            public void onFailure(Error error) {
                // Server or network failures are forwarded as the same Error object. A null
                // callback means the result is simply dropped.
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }

            @Override
            public void onSuccess(RestResult<SportSummary> result) {
                if (callback != null) {
                    // A response with no SportSummary yields 0 rather than a failure. For example,
                    // dayDuration 45 gives {45, 30}, and a null payload gives {0, 30}.
                    int dayDuration = result.getResult() != null ? result.getResult().getDayDuration() : 0;
                    // The second element is always the constant 30, whatever the server returns.
                    callback.sendSuccessMessage(new int[]{dayDuration, 30});
                }
            }
        });
    }

    public static void rejectGetTargetCalories(BleService service, AsyncCallback callback) {
        // Backs getTargetCalories; same single-line rejection.
        service.notSupportApi(callback);
    }

    public static void rejectGetTargetSportTime(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetHomeVibrateSetting(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetHearRateDetectionInfo(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetDeviceSettingDoNotDisturb(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetDeviceSettingRaiseToWake(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetDrinkWaterRemindSetting(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetGoalRemindSetting(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetDeviceBleCfgSetting(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetDeviceLogFile(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }


    public static void rejectGetDeviceRemindSettings(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetDeviceCertificationInfo(BleService service, Map<String, String> content, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetUnitSetting(BleService service, int lang, int time, int weight, AsyncCallback callback) {
        // The three ints from setUnitSetting arrive here and are ignored.
        service.notSupportApi(callback);
    }

    public static void rejectSetTargetStep(BleService service, int step, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetUnlockType(BleService service, int unlockType, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetUserConfig(BleService service, DeviceUserConfig config, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetSwitchSetting(BleService service, List<SwitchSetting> list, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetUserInfo(BleService service, PersonProfile.Profile profile, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetTodayReport(BleService service, List<SwitchSetting> list, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetContactList(BleService service, List<PeoPleEntity> contactList, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetDeviceAppList(BleService service, List<Integer> appList, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetSportList(BleService service, List<Integer> sportList, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetCardDefault(BleService service, DefaultCardSetting defaultCardSetting, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetCardSwipingSetting(BleService service, boolean arrived, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetNotificationSettingMsgRedPoint(BleService service, int setting, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetSitRemindSetting(BleService service, SitAlertSettingInfo settingInfo, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetHomeVibrateSetting(BleService service, int isArriveVibrate, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetTargetSportTime(BleService service, int targetSportTime, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetTargetCalories(BleService service, int targetCalories, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetHealthSettingHeartRateAuto(BleService service, HeartRateSetting healthSettingHeartRateAuto, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetHearRateDetectionInfo(BleService service, HeartRateSetting healthSettingHeartRateAuto, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetHealthSettingHeartRateAuto(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetDeviceSettingDoNotDisturb(BleService service, DoNotDisturbSetting doNotDisturbSetting, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetDeviceSettingRaiseToWake(BleService service, RaiseToWakeSetting settingInfo, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetDrinkWaterRemindSetting(BleService service, DrinkWaterRemindSetting settingInfo, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetGoalRemindSetting(BleService service, boolean isOpen, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetDeviceBleCfg(BleService service, boolean open, int needReboot, AsyncCallback callback) {
        // Reached from setDeviceBleCfgSetting despite the shorter name.
        service.notSupportApi(callback);
    }

    public static void rejectUpdateFirmware(BleService service, FirmwareUpdateInfo firmwareInfo, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetRtkWatchFaceBackground(BleService service, RtkWatchFaceBg rtkWatchFaceBg, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectStartBindMi(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetDeviceSettingWearHabit(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetDeviceSettingWearHabit(BleService service, int direction, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetDeviceSettingSurfaceBattery(BleService service, boolean open, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectGetDeviceSettingSurfaceBattery(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectDeleteDeviceSurface(BleService service, int viewId, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectStartSurfaceAddData(BleService service, byte[] content, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSendEvent(BleService service, DeviceEvent deviceEvent, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSendNotification(BleService service, AppNotification appNotification, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectAppForeground(BleService service, boolean open, AsyncCallback callback) {
        // The flag is named open here but active in appForeground; it is not read in either place.
        service.notSupportApi(callback);
    }

    public static void rejectGetDeviceActivities(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectSetWatchFaceLayout(BleService service, WstWatchFace watchFace, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectStartGetRawDataOnline(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectStopGetRawDataOnline(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectStartVoiceRawOnline(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectStopVoiceRawOnline(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectRelease(BleService service, AsyncCallback callback) {
        service.notSupportApi(callback);
    }

    public static void rejectReboot(BleService service, AsyncCallback callback) {
        // Last of the reject helpers; same path to the -200 failure.
        service.notSupportApi(callback);
    }


    public static DeviceUserConfig defaultUserConfig(BleService service) {
        // Always null: a device without an override gets no config object, and nothing is fetched.
        return null;
    }

    public static int allDeviceModel(BleService service) {
        // -1 is the fixed default returned for every implementation that does not override
        // getDeviceModel.
        return -1;
    }

    public static void sendNotSupportApiFailure(BleService service, AsyncCallback callback) {
        if (callback != null) {
            // The only place the -200 error is built; every reject helper ends here through
            // notSupportApi unless an implementation overrides that method. A null callback makes
            // the call a silent no-op, and nothing is thrown.
            callback.sendFailureMessage(new Error(-200, "current device not support api"));
        }
    }

    default void notSupportApi(AsyncCallback callback) {
        // Instance hook between the static helpers and the failure. Because it is a default
        // method, an implementation can override it, for example to report a different error, and
        // all rejected operations follow.
        sendNotSupportApiFailure(this, callback);
    }

    public static byte[] defaultSeExecuteApdu(BleService service, byte[] apdu) {
        // Returns null without touching the array; backs startSeExecuteApdu.
        return null;
    }

    public static byte[] defaultSeExecuteApduOpen(BleService service, byte[] apdu) {
        // Same null result as the non-open variant; backs startSeExecuteApduOpen.
        return null;
    }
}
