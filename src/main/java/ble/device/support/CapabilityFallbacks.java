/*
 * Supplies static fallback bodies for device capability calls that a device cannot serve. Every
 * method named unsupported drops its data arguments and passes only the callback to the
 * capability's own notSupportApi, so the reply a caller sees is decided by that interface method.
 * The static notSupportApi here builds the refusal itself. It reports a BleError with code -200
 * that names a method taken from the current call stack, and it sends nothing when the callback is
 * null. The three methods at the end have empty bodies and return without touching their arguments
 * or callback.
 */
package ble.device.support;

import com.ralvalia.ble.common.device.IDeviceCapability;
import com.ralvalia.ble.common.model.entity.AppNotification;
import com.ralvalia.ble.common.model.entity.DeviceBrightness;
import com.ralvalia.ble.common.model.entity.DeviceVoiceStatus;
import com.ralvalia.ble.common.model.entity.DoNotDisturbSetting;
import com.ralvalia.ble.common.model.entity.FirmwareUpdateInfo;
import com.ralvalia.ble.common.model.entity.HealthSleepDay;
import com.ralvalia.ble.common.model.entity.HeartRateSetting;
import com.ralvalia.ble.common.model.entity.Height;
import com.ralvalia.ble.common.model.entity.RaiseToWakeSetting;
import com.ralvalia.ble.common.model.entity.SitRemindSetting;
import com.ralvalia.ble.common.model.entity.SleepAssist;
import com.ralvalia.ble.common.model.entity.UserConfig;
import com.ralvalia.ble.common.model.entity.WearType;
import com.ralvalia.ble.common.model.entity.WeatherInfo;
import com.ralvalia.ble.common.model.entity.Weight;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;

import java.util.ArrayList;
import java.util.List;

/**
 * Static-only holder: each method takes the capability as its first argument in place of a
 * receiver, so no instance state exists and calls can come in any order.
 */
public final class CapabilityFallbacks {
    /**
     * The capability object decides the reply; this method adds no error code or message of its
     * own.
     */
    public static void unsupportedMp3ListEntries(IDeviceCapability iDeviceCapability,
                                                 AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * Location collection is refused the same way; no location work starts before the callback is
     * handed on.
     */
    public static void unsupportedCollectLocation(IDeviceCapability iDeviceCapability,
                                                  AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * Read requests like this one yield no value; the only outcome is whatever the capability's
     * refusal sends to the callback.
     */
    public static void unsupportedGetDeviceConfig(IDeviceCapability iDeviceCapability,
                                                  AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * The incoming BleError is neither examined nor passed on, so its code and message do not
     * reach the callback; only the unsupported-API refusal does.
     */
    public static void unsupportedHandleError(IDeviceCapability iDeviceCapability,
                                              BleError bleError,
                                              AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * Builds the refusal directly rather than delegating, and never reads the iDeviceCapability
     * argument. With a null callback the method does nothing at all.
     */
    public static void notSupportApi(IDeviceCapability iDeviceCapability,
                                     AsyncBleCallback asyncBleCallback) {
        // Checking for null first also skips the stack capture, so callers that pass no callback
        // pay no cost for it.
        if (asyncBleCallback != null) {
            // The reported name comes from a fixed depth of this thread's stack, so adding or
            // removing a wrapper between the capability call and here changes which name appears.
            // For example, if that frame's method is getBattery, the callback fails with code -200
            // and the text "current device not support-->getBattery".
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // Frame 3 is the capability method that was called on the device
            asyncBleCallback.sendFailureMessage(new BleError(-200,
                    "current device not support-->" + stackTrace[3].getMethodName()));
        }
    }

    /**
     * Flag queries get no flags back; the callback's refusal is the whole answer.
     */
    public static void unsupportedGetSupportedFlags(IDeviceCapability iDeviceCapability,
                                                    AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * The countdown list is dropped unread, so a null, empty or full list all behave the same.
     */
    public static void unsupportedSetCountdownList(IDeviceCapability iDeviceCapability,
                                                   List list,
                                                   AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * The command string is never parsed or sent to the device.
     */
    public static void unsupportedSetDeviceCommand(IDeviceCapability iDeviceCapability,
                                                   String str,
                                                   AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * The notification payload is discarded and nothing is delivered to the device.
     */
    public static void unsupportedSendAppNotification(IDeviceCapability iDeviceCapability,
                                                      AppNotification appNotification,
                                                      AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * Voice status is not applied; only the callback is passed on.
     */
    public static void unsupportedSetVoiceStatus(IDeviceCapability iDeviceCapability,
                                                 DeviceVoiceStatus deviceVoiceStatus,
                                                 AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * The flag is ignored, so binding requests with true and false end the same way.
     */
    public static void unsupportedBindDevice(IDeviceCapability iDeviceCapability, boolean enabled,
                                             AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * Special contacts are discarded whatever their count.
     */
    public static void unsupportedSetSpecialContacts(IDeviceCapability iDeviceCapability,
                                                     List list,
                                                     AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * Brightness values are never range-checked because they are never read.
     */
    public static void unsupportedSetBrightness(IDeviceCapability iDeviceCapability,
                                                DeviceBrightness deviceBrightness,
                                                AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * Do-not-disturb settings are dropped, and no device state changes here.
     */
    public static void unsupportedSetDoNotDisturb(IDeviceCapability iDeviceCapability,
                                                  DoNotDisturbSetting doNotDisturbSetting,
                                                  AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    public static void unsupportedSetRaiseToWake(IDeviceCapability iDeviceCapability,
                                                 RaiseToWakeSetting raiseToWakeSetting,
                                                 AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * The relocation flag is ignored for both of its values.
     */
    public static void unsupportedSetRelocation(IDeviceCapability iDeviceCapability,
                                                boolean enabled,
                                                AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * Heart-rate settings are not validated or stored; the callback alone is forwarded.
     */
    public static void unsupportedSetHeartRateSetting(IDeviceCapability iDeviceCapability,
                                                      HeartRateSetting heartRateSetting,
                                                      AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    public static void unsupportedSetContactResult(IDeviceCapability iDeviceCapability,
                                                   boolean enabled,
                                                   AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * This takes an ArrayList rather than a List, so callers must pass that concrete type even
     * though the contents go unread.
     */
    public static void unsupportedSetFeatureLanguage(IDeviceCapability iDeviceCapability,
                                                     ArrayList list,
                                                     AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    public static void unsupportedSetSitRemind(IDeviceCapability iDeviceCapability,
                                               SitRemindSetting sitRemindSetting,
                                               AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * The sleep-assist settings object is not read, so a null one reaches the same refusal.
     */
    public static void unsupportedSetSleepAssist(IDeviceCapability iDeviceCapability,
                                                 SleepAssist sleepAssist,
                                                 AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * The sleep day record is not uploaded; the callback gets the refusal in its place.
     */
    public static void unsupportedUploadSleepDay(IDeviceCapability iDeviceCapability,
                                                 HealthSleepDay healthSleepDay,
                                                 AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * The int argument is ignored, so no value is out of range here; the same holds for the other
     * int setters in this class.
     */
    public static void unsupportedSetFm(IDeviceCapability iDeviceCapability, int value,
                                        AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    public static void unsupportedGetBond(IDeviceCapability iDeviceCapability,
                                          AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    public static void unsupportedSetMaxHealthIntervalCount(IDeviceCapability iDeviceCapability,
                                                            int value,
                                                            AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * Produces no data of its own; the callback is the only thing forwarded.
     */
    public static void unsupportedGetBin(IDeviceCapability iDeviceCapability,
                                         AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    public static void unsupportedSetCurrentLanguage(IDeviceCapability iDeviceCapability,
                                                     int value, AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    public static void unsupportedSetCurrentFeatureLanguage(IDeviceCapability iDeviceCapability,
                                                            int value,
                                                            AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    public static void unsupportedSetSpiritImage(IDeviceCapability iDeviceCapability,
                                                 int value, AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * The saved flag has no effect on either value.
     */
    public static void unsupportedSetHeightWeightSaved(IDeviceCapability iDeviceCapability,
                                                       boolean enabled,
                                                       AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * A null or empty int array is accepted because it is never dereferenced.
     */
    public static void unsupportedSetCutImgList(IDeviceCapability iDeviceCapability,
                                                int[] values,
                                                AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    public static void unsupportedGetFirmware(IDeviceCapability iDeviceCapability,
                                              AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * User config is dropped; none of its fields reach the device through this path.
     */
    public static void unsupportedSetUserConfig(IDeviceCapability iDeviceCapability,
                                                UserConfig userConfig,
                                                AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * No pairing answer is computed here; the callback goes to the capability's refusal instead of
     * receiving a boolean.
     */
    public static void unsupportedNeedPair(IDeviceCapability iDeviceCapability,
                                           AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    public static void unsupportedSetSleepMode(IDeviceCapability iDeviceCapability, int value,
                                               AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * No battery level is read or produced here.
     */
    public static void unsupportedGetBattery(IDeviceCapability iDeviceCapability,
                                             AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * The Height object is not validated, so a null one takes the same path.
     */
    public static void unsupportedSetHeight(IDeviceCapability iDeviceCapability,
                                            Height height,
                                            AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    public static void unsupportedGetDeviceInfo(IDeviceCapability iDeviceCapability,
                                                AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * The Weight object is likewise ignored, null or not.
     */
    public static void unsupportedSetWeight(IDeviceCapability iDeviceCapability,
                                            Weight weight,
                                            AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * Neither the phone clock nor the device clock is read.
     */
    public static void unsupportedGetDeviceTime(IDeviceCapability iDeviceCapability,
                                                AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    public static void unsupportedSetWearType(IDeviceCapability iDeviceCapability,
                                              WearType wearType,
                                              AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * No time is written to the device; only the refusal path runs.
     */
    public static void unsupportedSyncTime(IDeviceCapability iDeviceCapability,
                                           AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    public static void unsupportedSetAppAlive(IDeviceCapability iDeviceCapability, boolean enabled,
                                              AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * The new name is not validated or stored, so an empty or null string makes no difference.
     */
    public static void unsupportedSetDeviceName(IDeviceCapability iDeviceCapability, String str,
                                                AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    public static void unsupportedSetNightMode(IDeviceCapability iDeviceCapability,
                                               boolean enabled,
                                               AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * No reboot command is issued.
     */
    public static void unsupportedReboot(IDeviceCapability iDeviceCapability,
                                         AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * Firmware update info is dropped, so no transfer starts and no progress reaches the callback
     * from here.
     */
    public static void unsupportedUpdateFirmware(IDeviceCapability iDeviceCapability,
                                                 FirmwareUpdateInfo firmwareUpdateInfo,
                                                 AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * No unbind command is sent; only the refusal path runs.
     */
    public static void unsupportedUnbind(IDeviceCapability iDeviceCapability,
                                         AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * Weather data is discarded without being read.
     */
    public static void unsupportedSetWeather(IDeviceCapability iDeviceCapability,
                                             WeatherInfo weatherInfo,
                                             AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * The getters from here to the end of the refusal group take only the callback and produce no
     * value of their own.
     */
    public static void unsupportedGetAlarms(IDeviceCapability iDeviceCapability,
                                            AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    public static void unsupportedGetDoNotDisturb(IDeviceCapability iDeviceCapability,
                                                  AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    public static void unsupportedGetRaiseToWake(IDeviceCapability iDeviceCapability,
                                                 AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    public static void unsupportedGetSitRemind(IDeviceCapability iDeviceCapability,
                                               AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    public static void unsupportedGetHeartRateSetting(IDeviceCapability iDeviceCapability,
                                                      AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    public static void unsupportedGetBrightness(IDeviceCapability iDeviceCapability,
                                                AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    public static void unsupportedGetWearType(IDeviceCapability iDeviceCapability,
                                              AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    public static void unsupportedGetVoiceStatus(IDeviceCapability iDeviceCapability,
                                                 AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    public static void unsupportedGetSleepAssist(IDeviceCapability iDeviceCapability,
                                                 AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    public static void unsupportedGetUserConfig(IDeviceCapability iDeviceCapability,
                                                AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    public static void unsupportedGetHeight(IDeviceCapability iDeviceCapability,
                                            AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    public static void unsupportedGetWeight(IDeviceCapability iDeviceCapability,
                                            AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * Last of the refusal methods; the methods after it do not forward to the capability at all.
     */
    public static void unsupportedGetWeather(IDeviceCapability iDeviceCapability,
                                             AsyncBleCallback asyncBleCallback) {
        iDeviceCapability.notSupportApi(asyncBleCallback);
    }

    /**
     * Unlike the refusal methods, this body is empty: the event name, flag, value and callback are
     * all ignored, and the callback is never completed here.
     */
    public static void handleDeviceEvent(IDeviceCapability iDeviceCapability, String str,
                                         boolean enabled, int value,
                                         AsyncBleCallback asyncBleCallback) {
    }

    /**
     * Empty body: the requested value is not looked up, and the callback is neither completed nor
     * failed.
     */
    public static void requestData(IDeviceCapability iDeviceCapability, int value,
                                   AsyncBleCallback asyncBleCallback) {
    }

    /**
     * Empty body with no callback parameter, so a change in bind state has no effect through this
     * method.
     */
    public static void onBindStateChanged(IDeviceCapability iDeviceCapability, boolean first,
                                          boolean second) {
    }
}
