/*
 * Bridges the app's generic BleService calls to a connected watch. Most methods first call
 * checkCurrentDevice, which reloads device and currentDevice from the listener passed to init and
 * confirms that the watch is logged in. They then convert the app's model objects into the BLE
 * library's types and issue one asynchronous WatchDevice request. The reply, or a BleError
 * converted by ErrorUtil, goes back onto the caller's AsyncCallback. Several reads first replay a
 * JSON copy from CacheManager through onCache and store the fresh value when the watch answers.
 * The watch-face list lives on currentDevice's DeviceDial: installs and list changes force
 * refreshSurfaceList to reload it, and deletions prune it in place.
 */
package com.ralvalia.device.watch;

import android.os.Bundle;
import android.text.TextUtils;

import com.ralvalia.ble.common.model.entity.DeviceActivities;
import com.ralvalia.ble.common.model.entity.DeviceProperty;
import com.ralvalia.ble.common.model.entity.Height;
import com.ralvalia.ble.common.model.entity.MultiRemindSetting;
import com.ralvalia.ble.common.model.entity.SitRemindSetting;
import com.ralvalia.ble.common.model.entity.SleepResult;
import com.ralvalia.ble.common.model.entity.UserConfig;
import com.ralvalia.ble.common.model.entity.WearType;
import com.ralvalia.ble.common.model.entity.WeatherInfo;
import com.ralvalia.ble.common.model.entity.Weight;
import com.ralvalia.ble.connector.BleEngine;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogCallback;
import com.ralvalia.device.watch.utils.DialTarAssemblyUtil;
import com.ralvalia.device.watch.utils.ErrorUtil;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.addressbook.ContactUtilsKt;
import com.ralvalia.groot.global.device.BleService;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.listener.OnCurrentDeviceListener;
import com.ralvalia.groot.global.device.model.AlarmClockInfo;
import com.ralvalia.groot.global.device.model.AppNotification;
import com.ralvalia.groot.global.device.model.BoardInfo;
import com.ralvalia.groot.global.device.model.DefaultCardSetting;
import com.ralvalia.groot.global.device.model.DeviceDial;
import com.ralvalia.groot.global.device.model.DeviceEvent;
import com.ralvalia.groot.global.device.model.DeviceInfo;
import com.ralvalia.groot.global.device.model.DeviceLanguage;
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
import com.ralvalia.groot.global.model.api.SportSummaryCallback;
import com.ralvalia.groot.global.model.entity.AccountInfo;
import com.ralvalia.groot.global.model.entity.DeviceDialCloudInfo;
import com.ralvalia.groot.global.model.entity.DeviceDialCustomInfo;
import com.ralvalia.groot.global.model.entity.DeviceDialInfo;
import com.ralvalia.groot.global.model.entity.DeviceDialModuleInfo;
import com.ralvalia.groot.global.model.entity.DevicePropValue;
import com.ralvalia.groot.global.model.entity.DeviceRunState;
import com.ralvalia.groot.global.model.entity.DeviceUserConfig;
import com.ralvalia.groot.global.model.entity.FirmwareUpdateInfo;
import com.ralvalia.groot.global.model.entity.HealthSleepResult;
import com.ralvalia.groot.global.model.entity.PeoPleEntity;
import com.ralvalia.groot.global.model.entity.PersonProfile;
import com.ralvalia.groot.global.model.entity.RepairFileInfo;
import com.ralvalia.groot.global.model.entity.SportListItem;
import com.ralvalia.groot.global.model.entity.SportRemoteSummary;
import com.ralvalia.groot.global.model.entity.WatchWeatherInfo;
import com.ralvalia.groot.global.model.entity.WeatherCityInfo;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.module.UserService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.util.DateUtil;
import com.ralvalia.groot.lib.common.util.TimeFormat;
import com.ralvalia.groot.lib.component.cache.CacheManager;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.GrootDiskFormatStrategy;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.watch.adapter.device.WatchDevice;
import com.ralvalia.watch.adapter.model.entity.Contact;
import com.ralvalia.watch.adapter.model.entity.DeviceCertInfo;
import com.ralvalia.watch.adapter.model.entity.DeviceSurfaceInfo;
import com.ralvalia.watch.adapter.model.entity.Units;
import com.ralvalia.watch.protocol.pb.entity.PBProperty.LanguageParamPropVal.LANG_TYPE;
import com.ralvalia.watch.protocol.pb.entity.PBSport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WatchDeviceServiceImpl implements BleService<WatchBaileysDevice> {
    public final String TAG = getClass().getSimpleName();
    /**
     * 是否已经执行过初始化，防止init重复初始化
     */
    public boolean initialized;
    /**
     * Handle that every watch request goes through. checkCurrentDevice and release reassign it
     * only when the listener yields a wrapper. Methods read it only after the check has passed, so
     * they can call it without a separate null test.
     */
    public WatchDevice device;
    /**
     * App-side wrapper for the current watch, reloaded from deviceListener on each
     * checkCurrentDevice call. It holds the DeviceDial face cache that refreshSurfaceList fills
     * and deleteDeviceSurface prunes. It also holds the properties map that receives battery level
     * and switch settings. It can be null when the listener has no device.
     */
    public WatchBaileysDevice currentDevice;
    /**
     * Supplies the current device and is set only by the first init call. checkCurrentDevice and
     * release query it on each call, so switching watches needs no new init, and a null listener
     * leaves device unchanged.
     */
    public OnCurrentDeviceListener<WatchBaileysDevice> deviceListener;

    /**
     * Guard that most methods run first: it returns true only when a WatchDevice is known and
     * reports isLogin. On either failure it sends an Error through sendFailureMessage when a
     * callback is given, then returns false, and the caller just returns. getUserConfig passes
     * null to get the bare boolean without any error delivery.
     */
    public boolean checkCurrentDevice(AsyncCallback<?, Error> callback) {
        // currentDevice takes whatever the listener returns, null included, while device changes
        // only when that wrapper is non-null.
        if (null != deviceListener) {
            currentDevice = deviceListener.getDevice();
            if (null != currentDevice) {
                device = currentDevice.getDevice();
            }
        }

        // No watch has ever been resolved, either because init never ran or because the listener
        // has produced no wrapper so far.
        if (null == device) {
            if (null != callback) {
                callback.sendFailureMessage(
                        new Error("WearBleService.checkCurrentDevice currentDevice is null"));
            }
            return false;
        }

        // A watch that is known but not logged in fails with its own message, so the two failure
        // causes produce different error text.
        if (!device.isLogin()) {
            if (null != callback) {
                callback.sendFailureMessage(new Error(
                        "WearBleService.checkCurrentDevice currentDevice is not login"));
            }
            return false;
        }

        return true;
    }

    /**
     * Runs once. The flag is raised before any setup, so a second call returns at once and keeps
     * the first listener even when a different one is passed. It then starts BleEngine with the
     * application context and a log bridge that routes each of the engine's five levels to the
     * matching Logger method; warn goes to logWarning.
     */
    @Override
    public void init(final OnCurrentDeviceListener<WatchBaileysDevice> deviceListener) {
        if (initialized) {
            return;
        }
        initialized = true;
        Logger.logInfo(TAG, "WatchDeviceService.init");
        // Storing the listener here is what lets checkCurrentDevice find a watch; before init,
        // every guarded method fails with the null-device message.
        this.deviceListener = deviceListener;

        BleEngine.init(AppRuntime.application, new BleLogCallback() {
            @Override
            public void verbose(String tag, String msg) {
                Logger.logVerbose(tag, msg);
            }

            @Override
            public void debug(String tag, String msg) {
                Logger.logDebug(tag, msg);
            }

            @Override
            public void info(String tag, String msg) {
                Logger.logInfo(tag, msg);
            }

            @Override
            public void warn(String tag, String msg) {
                Logger.logWarning(tag, msg);
            }

            @Override
            public void error(String tag, String msg) {
                Logger.logError(tag, msg);
            }
        });
    }

    /**
     * Turns the sleep assistant off on the last known watch through setSleepAssistant(false,
     * false). It reloads device from the listener like checkCurrentDevice but skips the isLogin
     * test, so it also reaches a watch that is known but not logged in.
     */
    @Override
    public void release(AsyncCallback<Void, Error> callback) {
        // A null callback ends the method before the device is looked up, so without a callback
        // the sleep assistant is left as it was.
        if (null == callback) {
            return;
        }
        if (null != deviceListener) {
            WatchBaileysDevice listenerDevice = deviceListener.getDevice();
            if (null != listenerDevice) {
                device = listenerDevice.getDevice();
            }
        }
        // With no known watch, the failure reuses the checkCurrentDevice wording for the
        // null-device case.
        if (null == device) {
            callback.sendFailureMessage(
                    new Error("WearBleService.checkCurrentDevice currentDevice is null"));
            return;
        }

        device.setSleepAssistant(false, false);
    }

    /**
     * Asks the watch to write its log into the directory given by GrootDiskFormatStrategy,
     * forwarding transfer progress as it arrives. The string the watch returns on success is
     * dropped and the callback receives null, so the file has to be found by looking in that
     * directory.
     */
    @Override
    public void getDeviceLogFile(final AsyncCallback<Integer, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        String savePath = GrootDiskFormatStrategy.getLogDirPath(AppRuntime.application);
        device.getDeviceLogFile(savePath, new AsyncBleCallback<String, BleError>() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }

            @Override
            public void onProgress(float progress) {
                if (callback != null) {
                    callback.onProgress(progress);
                }
            }
        });
    }

    /**
     * Installs a watch face in three stages. It validates on the caller's thread, assembles the
     * dial resource on a GlobalHandler pool thread, then sends it with installSurface and reloads
     * the face list. The callback sees transfer progress and then success once that reload ends
     * either way. It fails on a null dialInfo, a failed custom assembly, a missing resource or
     * name, or a BLE error from the install.
     */
    @Override
    public void installDeviceSurface(
            final DeviceDialInfo dialInfo, final AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        if (dialInfo == null) {
            if (null != callback) {
                callback.onFailure(new Error("dialInfo is null"));
            }
            return;
        }

        // A current device with product id 26 gets setJieLi(true) on dialInfo before assembly; the
        // flag is written on the caller's own object.
        if (currentDevice != null && currentDevice.getPid() == 26) {
            dialInfo.setJieLi(true);
        }

        Logger.logInfo(TAG, "installDeviceSurface dialInfo=" + GSON.toJson(dialInfo));

        // From here on the work runs on a pool thread, so the failure callbacks below are invoked
        // from that thread rather than from the caller's.
        GlobalHandler.getGlobalThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                // Each dial subtype is assembled by its own DialTarAssemblyUtil call, and the code
                // then reads the resource back from dialInfo. Only the custom path's boolean is
                // checked. The module and cloud paths are judged solely by the resource checks
                // below, and any other subtype skips assembly, so it must already carry a
                // resource.
                if (dialInfo instanceof DeviceDialCustomInfo) {
                    final boolean dialRes = DialTarAssemblyUtil.pushCustomDialPlate(
                            (DeviceDialCustomInfo) dialInfo);
                    if (!dialRes) {
                        if (null != callback) {
                            callback.onFailure(new Error("generateCustomDialResource error"));
                        }
                        return;
                    }
                } else if (dialInfo instanceof DeviceDialModuleInfo) {
                    DialTarAssemblyUtil.pushModuleDialPlate((DeviceDialModuleInfo) dialInfo);
                } else if (dialInfo instanceof DeviceDialCloudInfo) {
                    DialTarAssemblyUtil.generateCloudDialResource((DeviceDialCloudInfo) dialInfo);
                }

                // These two checks guard the fields copied into the Resource below. A null
                // resource or an empty name stops the install before anything is sent to the
                // watch.
                if (dialInfo.getResource() == null) {
                    if (null != callback) {
                        callback.onFailure(new Error("dial resource is null"));
                    }
                    return;
                }

                if (TextUtils.isEmpty(dialInfo.getResource().getName())) {
                    if (null != callback) {
                        callback.onFailure(new Error("dial resource name is empty"));
                    }
                    return;
                }

                // The surface sent to the watch carries the dial's own id and version 2 and is
                // marked selected. STATIC stays STATIC, and every other dial type, a null type
                // included, becomes DYNAMIC.
                DeviceSurfaceInfo.Surface surface = new DeviceSurfaceInfo.Surface();
                surface.setId(dialInfo.getId());
                surface.setVersion(2);
                surface.setSelected(true);
                if (dialInfo.getType() == DeviceDialInfo.Type.STATIC) {
                    surface.setSurfaceType(DeviceSurfaceInfo.Surface.SurfaceType.STATIC);
                } else {
                    surface.setSurfaceType(DeviceSurfaceInfo.Surface.SurfaceType.DYNAMIC);
                }

                // A single TAR resource carries the assembled bytes under the dial resource's
                // name, and the surface's resource list holds only that entry.
                DeviceSurfaceInfo.Surface.Resource resource =
                        new DeviceSurfaceInfo.Surface.Resource();
                resource.setName(dialInfo.getResource().getName());
                resource.setType(DeviceSurfaceInfo.Surface.Resource.Type.TAR);
                resource.setBytes(dialInfo.getResource().getBytes());

                List<DeviceSurfaceInfo.Surface.Resource> resources = new ArrayList<>();
                resources.add(resource);
                surface.setResources(resources);
                Logger.logInfo(TAG, "installDeviceWatchSurface " + surface);
                device.installSurface(surface, new AsyncBleCallback<Void, BleError>() {
                    @Override
                    public void onSuccess(Void result) {
                        // After a successful install the face cache is force-reloaded, so
                        // currentDevice's DeviceDial includes the new face. The caller is told
                        // success whether the reload succeeds or fails, because the install itself
                        // has already been accepted.
                        refreshSurfaceList(
                                true, new AsyncCallback<DeviceDial, Error>() {
                                    @Override
                                    public void onFailure(Error error) {
                                        if (null != callback) {
                                            callback.onSuccess(null);
                                        }
                                    }

                                    @Override
                                    public void onSuccess(DeviceDial deviceDial) {
                                        if (null != callback) {
                                            callback.onSuccess(null);
                                        }
                                    }
                                });
                    }

                    // Only a failure of installSurface itself reaches the caller as an error,
                    // converted from BleError by ErrorUtil.
                    @Override
                    public void onFailure(BleError error) {
                        if (null != callback) {
                            callback.onFailure(ErrorUtil.convertBleError(error));
                        }
                    }

                    @Override
                    public void onProgress(float progress) {
                        if (null != callback) {
                            callback.onProgress(progress);
                        }
                    }
                });
            }
        });
    }

    /**
     * Deletes a face by id on the watch, then drops the matching entry from currentDevice's cached
     * list once the watch confirms. A later refreshSurfaceList call without force therefore does
     * not return the deleted face. On failure the cache is left untouched.
     */
    @Override
    public void deleteDeviceSurface(
            final int surfaceId, final AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        Logger.logInfo(TAG, "deleteDeviceSurface surfaceId=" + surfaceId);
        device.deleteSurface(surfaceId, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void result) {
                if (currentDevice != null) {
                    // Removal goes through the iterator so the list can change during the loop
                    // without a ConcurrentModificationException. The loop stops at the first
                    // match. Example: cached ids 4, 9 and 12 with surfaceId 9 leave 4 and 12.
                    for (Iterator<DeviceDial.SurfaceInfo> iterator =
                            currentDevice.getDeviceDial().getSurfaceInfos().iterator();
                            iterator.hasNext(); ) {
                        DeviceDial.SurfaceInfo item = iterator.next();
                        if (item.getId() == surfaceId) {
                            Logger.logInfo(TAG, "deleteDeviceSurface "
                                            + "remove "
                                            + surfaceId
                                            + " from "
                                            + "device.getSurfaceList()");
                            iterator.remove();
                            break;
                        }
                    }
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Sends findDevice(true) to the watch and hands the outcome straight to the callback, with
     * BleError converted by ErrorUtil.
     */
    @Override
    public void findBand(final AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        device.findDevice(true, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (null != callback) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Asks the watch to reboot and forwards the library's result or converted error unchanged.
     */
    @Override
    public void reboot(final AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        device.rebootDevice(new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onFailure(BleError error) {
                if (null != callback) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }

            @Override
            public void onSuccess(Void result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    @Override
    public void setDeviceSurface(final int svnVersion, AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
    }

    /**
     * Reads the contacts stored on the watch and turns each into a PeoPleEntity with name, number
     * and an index letter. The letter comes from the pinyin of the name's first character. A
     * pinyin starting with an ASCII letter gives that letter upper-cased, and any other start
     * gives "#".
     */
    @Override
    public void getContactList(final AsyncCallback<List<PeoPleEntity>, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        device.getContactList(new AsyncBleCallback<List<Contact>, BleError>() {
            @Override
            public void onSuccess(List<Contact> contactList) {
                if (callback != null) {
                    List<PeoPleEntity> peoPleEntityList = new ArrayList<>();
                    for (Contact temp : contactList) {
                        if (temp == null) {
                            return;
                        }
                        String tempName = temp.getName();
                        String tempPhone = temp.getNumber();
                        // The entity is built from the raw name and number. The code below
                        // replaces its letter only for a non-empty name whose pinyin is non-empty;
                        // otherwise the constructed values stand.
                        PeoPleEntity peoPleEntity =
                                new PeoPleEntity(tempName, tempPhone, null, "#", null, true, true);
                        if (!TextUtils.isEmpty(temp.getName()) && temp.getName().length() != 0) {
                            // Only the first character of the name is converted. Example: a pinyin
                            // of "wang" gives "W", while a pinyin starting with a digit or a
                            // symbol gives "#".
                            String pinyins = ContactUtilsKt.toPinyin(
                                    temp.getName().substring(0, 1));
                            if (!TextUtils.isEmpty(pinyins) && pinyins.length() != 0) {
                                String substring = pinyins.substring(0, 1);
                                String str = "[a-zA-Z]";
                                Pattern p = Pattern.compile(str);
                                Matcher m = p.matcher(substring);
                                // The pattern matches exactly one ASCII letter, so accented or
                                // other non-ASCII first characters of the pinyin fall to "#".
                                if (m.matches()) {
                                    peoPleEntity.setLetter(substring.toUpperCase(Locale.ROOT));
                                } else {
                                    peoPleEntity.setLetter("#");
                                }
                            }
                        }
                        peoPleEntityList.add(peoPleEntity);
                    }
                    callback.onSuccess(peoPleEntityList);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Answers with a fixed 1 once the device check passes, without asking the watch.
     */
    @Override
    public void getCouldInstallIsDialog(final AsyncCallback<Integer, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        if (callback != null) {
            callback.sendSuccessMessage(1);
        }
    }

    /**
     * Gets the overall sport summary through GlobalApi rather than from the watch; the device
     * check only decides whether the request is made. When the summary's list has entries, their
     * activity values become the result array in list order. Otherwise the summary's own actives
     * array is returned.
     */
    @Override
    public void getCurrentSportTime(final AsyncCallback<int[], Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        GlobalApi.requestSportSummary("overall", new SportSummaryCallback() {
            @Override
            public void onGetSportSummary(Error error, SportRemoteSummary sportRemoteSummary) {
                if (null != callback) {
                    if (null != sportRemoteSummary) {
                        List<SportListItem> list = sportRemoteSummary.getList();
                        if (list != null && !list.isEmpty()) {
                            // Example: items with activities 3, 1 and 8 produce the array {3, 1,
                            // 8}. The values pass through a boxed list that is then copied element
                            // by element into an int array.
                            ArrayList<Integer> sportRelationList = new ArrayList();
                            for (SportListItem item : list) {
                                sportRelationList.add(item.getActivity());
                            }
                            int[] currentSportTime = new int[sportRelationList.size()];
                            for (int i = 0; i < sportRelationList.size(); i++) {
                                currentSportTime[i] = sportRelationList.get(i);
                            }
                            callback.onSuccess(currentSportTime);
                        } else {
                            callback.onSuccess(sportRemoteSummary.getActives());
                        }
                    } else if (null != error) {
                        callback.onFailure(error);
                    } else {
                        callback.onFailure(new Error("no data"));
                    }
                }
            }
        });
    }

    /**
     * Refreshes today's numbers in the shared AppRuntime.devicePropValue with two chained
     * requests. The first is an activity snapshot: steps, calories, distance, last heart rate,
     * last blood oxygen and, when present, power. The second is a property read that overwrites
     * power and the update time. The callback succeeds only after the second request; if that one
     * fails, the callback gets the failure even though the snapshot values have already been
     * written.
     */
    @Override
    public void getDeviceActivities(final AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        device.getDeviceActivities(new AsyncBleCallback<DeviceActivities, BleError>() {
            @Override
            public void onSuccess(DeviceActivities activities) {
                // The raw snapshot is logged as JSON before any field is copied out of it.
                String json = GSON.toJson(activities);
                Logger.logInfo(TAG, "toJSONString = " + json);
                AppRuntime.devicePropValue.setStep(activities.getStep());
                AppRuntime.devicePropValue.setCalories(activities.getCalories());
                AppRuntime.devicePropValue.setDistance(activities.getDistance());

                // Heart rate and blood oxygen are copied into fresh app objects that replace the
                // previous ones on devicePropValue, rather than updating them field by field.
                DeviceActivities.HeartRate lastHeartRate = activities.getLastHeartRate();
                DevicePropValue.HealthHeartRate healthHeartRate = new DevicePropValue.HealthHeartRate();
                healthHeartRate.setLastHeartRate(lastHeartRate.getRate());
                healthHeartRate.setTime(lastHeartRate.getTime());
                healthHeartRate.setMax(lastHeartRate.getMax());
                healthHeartRate.setMin(lastHeartRate.getMin());
                AppRuntime.devicePropValue.setLastHeartRate(healthHeartRate);

                DeviceActivities.BloodOxygen lastBloodOxygen = activities.getLastBloodOxygen();
                DevicePropValue.HealthBloodOxygen healthBloodOxygen = new DevicePropValue.HealthBloodOxygen();
                healthBloodOxygen.setValue(lastBloodOxygen.getValue());
                healthBloodOxygen.setTime(lastBloodOxygen.getTime());
                healthBloodOxygen.setMax(lastBloodOxygen.getMax());
                healthBloodOxygen.setMin(lastBloodOxygen.getMin());
                AppRuntime.devicePropValue.setLastBloodOxygen(healthBloodOxygen);

                // Power is copied from the snapshot only when it carries a property block; the
                // property read below sets it again in any case once it succeeds.
                DeviceProperty deviceProperty = activities.getDeviceProperty();
                if (deviceProperty != null) {
                    AppRuntime.devicePropValue.setPower(deviceProperty.getPower());
                }
                // The update time is stamped here and again after the property read, so readers of
                // devicePropValue see the time of the latest write.
                AppRuntime.devicePropValue.setUpdateTime(System.currentTimeMillis());
                Logger.logInfo(TAG, "fetchTodayActivities devicePropValue="
                        + GSON.toJson(AppRuntime.devicePropValue));

                // The second request starts only after the first has succeeded, so a failed
                // snapshot never triggers the property read.
                device.getDeviceProperty(new AsyncBleCallback<DeviceProperty, BleError>() {
                    @Override
                    public void onSuccess(DeviceProperty property) {
                        AppRuntime.devicePropValue.setPower(property.getPower());
                        AppRuntime.devicePropValue.setUpdateTime(System.currentTimeMillis());
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFailure(BleError error) {
                        if (callback != null) {
                            callback.onFailure(ErrorUtil.convertBleError(error));
                        }
                    }
                });
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Asks the watch to stop a firmware update in progress and forwards the outcome as it is.
     */
    @Override
    public void cancelFirmware(final AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        device.cancelUpdateFirmware(new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onFailure(BleError error) {
                if (null != callback) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }

            @Override
            public void onSuccess(Void result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Converts the app's update description into the BLE library's FirmwareUpdateInfo and starts
     * the transfer. The force flag, the full-resource flag, the version and each URL item (id,
     * length, local path, MD5, URL) are copied, and the items keep the order of getUrlList. Events
     * go back through the send…Message variants, including start and update events, which no other
     * method here forwards.
     */
    @Override
    public void updateFirmware(FirmwareUpdateInfo updateInfo, final AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        // The library class shares its simple name with the imported app FirmwareUpdateInfo, so it
        // has to be written fully qualified; the same holds for the other library types spelled
        // out in full below.
        com.ralvalia.ble.common.model.entity.FirmwareUpdateInfo firmwareUpdateInfo = new com.ralvalia.ble.common.model.entity.FirmwareUpdateInfo();
        firmwareUpdateInfo.setForce(updateInfo.isForce());
        // The app's isAll flag becomes the library's resFull flag.
        firmwareUpdateInfo.setResFull(updateInfo.isAll());
        List<FirmwareUpdateInfo.UrlItem> urlList = updateInfo.getUrlList();
        List<com.ralvalia.ble.common.model.entity.FirmwareUpdateInfo.UpdateItem> updateItems =
                new LinkedList<>();
        for (FirmwareUpdateInfo.UrlItem urlItem : urlList) {
            com.ralvalia.ble.common.model.entity.FirmwareUpdateInfo.UpdateItem updateItem = new com.ralvalia.ble.common.model.entity.FirmwareUpdateInfo.UpdateItem();
            updateItem.setId(urlItem.getId());
            updateItem.setLength(urlItem.getLen());
            updateItem.setLocalPath(urlItem.getLocalPath());
            updateItem.setMd5(urlItem.getMd5());
            updateItem.setUrl(urlItem.getUrl());
            updateItems.add(updateItem);
        }
        firmwareUpdateInfo.setUrlList(updateItems);
        firmwareUpdateInfo.setVersion(updateInfo.getNewVersion());
        device.updateFirmware(firmwareUpdateInfo, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.sendFailureMessage(ErrorUtil.convertBleError(error));
                }
            }

            @Override
            public void onProgress(float progress) {
                if (callback != null) {
                    callback.sendProgressMessage(progress);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.sendStartMessage();
                }
            }

            // The library's bundle keys key_length and key_speed are renamed to totalLength and
            // speed in a fresh Bundle. A missing key reads as 0.0f, which is the default of
            // Bundle.getFloat.
            @Override
            public void onUpdate(Bundle bundle) {
                Bundle updateBundle = new Bundle();
                updateBundle.putFloat("totalLength", bundle.getFloat("key_length"));
                updateBundle.putFloat("speed", bundle.getFloat("key_speed"));
                if (callback != null) {
                    callback.sendUpdateMessage(updateBundle);
                }
            }

            @Override
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.sendSuccessMessage(result);
                }
            }
        });
    }

    /**
     * Reports the wrapper's repair flag as 1 for needed and 0 for not needed, without contacting
     * the watch.
     */
    @Override
    public void getCheckStatus(final AsyncCallback<Integer, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        WatchBaileysDevice baileysDevice = deviceListener.getDevice();
        if (null != baileysDevice) {
            int needRepair = baileysDevice.isNeedRepair() ? 1 : 0;
            if (null != callback) {
                callback.onSuccess(needRepair);
            }
        }
    }

    @Override
    public void saveDeviceAlarmClock(AlarmClockInfo model, AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
    }

    @Override
    public void deleteDeviceAlarmClock(int alarmId, AsyncCallback<Void, Error> callback) {
        checkCurrentDevice(callback);
    }

    /**
     * Reads identity data from the watch and copies did, version (as fwVer), MAC, model and uid
     * into the app's DeviceInfo.
     */
    @Override
    public void getDeviceInfo(final AsyncCallback<DeviceInfo, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        device.getDeviceInfo(new AsyncBleCallback<com.ralvalia.ble.common.model.entity.DeviceInfo, BleError>() {
            @Override
            public void onSuccess(com.ralvalia.ble.common.model.entity.DeviceInfo result) {
                DeviceInfo info = new DeviceInfo();
                info.setDid(result.getDid());
                info.setFwVer(result.getVersion());
                info.setMac(result.getMac());
                info.setModel(result.getModel());
                info.setUid(result.getUid());
                callback.onSuccess(info);
            }

            @Override
            public void onFailure(BleError error) {
                callback.onFailure(ErrorUtil.convertBleError(error));
            }
        });
    }

    /**
     * Reads the battery level from the device properties and reports it. When a wrapper is known,
     * it also stores the level under REMAIN_POWER in currentDevice's properties map.
     */
    @Override
    public void getDeviceRemainingPower(final AsyncCallback<Integer, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        device.getDeviceProperty(new AsyncBleCallback<DeviceProperty, BleError>() {
            @Override
            public void onSuccess(DeviceProperty property) {
                callback.onSuccess(property.getPower());
                if (currentDevice != null) {
                    currentDevice.getProperties().put("REMAIN_POWER",
                            property.getPower());
                }
            }

            @Override
            public void onFailure(BleError error) {
                callback.onFailure(ErrorUtil.convertBleError(error));
            }
        });
    }

    /**
     * Copies the watch's main state, sport id and track from the library's run state into the
     * app's DeviceRunState.
     */
    @Override
    public void getDeviceRunState(final AsyncCallback<DeviceRunState, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        device.getDeviceRunState(
                new AsyncBleCallback<com.ralvalia.ble.common.model.entity.DeviceRunState, BleError>() {
            @Override
            public void onSuccess(com.ralvalia.ble.common.model.entity.DeviceRunState result) {
                DeviceRunState deviceRunState = new DeviceRunState();
                deviceRunState.setMainState(result.getMainState());
                deviceRunState.setSportId(result.getSportId());
                deviceRunState.setTrack(result.getTrack());
                callback.onSuccess(deviceRunState);
            }

            @Override
            public void onFailure(BleError error) {
                callback.onFailure(ErrorUtil.convertBleError(error));
            }
        });
    }

    @Override
    public void getDeviceStatus(AsyncCallback<DeviceStatus, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
    }

    @Override
    public void getDeviceAlarmClockList(
            final AsyncCallback<List<AlarmClockInfo>, Error> callback) {}

    /**
     * Once the device check passes it always fails: watch faces for this device are read through
     * getDeviceWatchSurfaceList, as the error text says.
     */
    @Override
    public void getDeviceSurfaceList(
            final AsyncCallback<List<BoardInfo>, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        if (callback != null) {
            callback.onFailure(new Error("watch should call getDeviceWatchSurfaceList"));
        }
    }

    /**
     * Marks this service as the one handling WEAR devices.
     */
    @Override
    public DeviceType getDeviceType() {
        return DeviceType.WEAR;
    }

    /**
     * Sends the list of app ids to hide on the watch exactly as given and forwards the result.
     */
    @Override
    public void setAppListInvisible(
            List<Integer> invisibleAppIDList, final AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        device.setAppListInvisible(invisibleAppIDList, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void model) {
                if (callback != null) {
                    callback.onSuccess(model);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Writes the app's contacts to the watch. Each PeoPleEntity becomes a Contact built from its
     * phone first and its name second. Letters and the other entity fields are not sent.
     */
    @Override
    public void setContactList(
            List<PeoPleEntity> peoPleEntityList, final AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        if (peoPleEntityList == null) {
            return;
        }

        List<Contact> contactList = new ArrayList<>();
        for (PeoPleEntity temp : peoPleEntityList) {
            contactList.add(new Contact(temp.getPhone(), temp.getName()));
        }

        device.setContactList(contactList, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Reads the watch's app id list and passes it through unchanged.
     */
    @Override
    public void getDeviceAppList(final AsyncCallback<List<Integer>, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        device.getDeviceAppList(new AsyncBleCallback<List<Integer>, BleError>() {
            @Override
            public void onSuccess(List<Integer> result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Sends the given app id list unchanged and forwards the result.
     */
    @Override
    public void setDeviceAppList(List<Integer> list, final AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        device.setDeviceAppList(list, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Turns each key and value of infoMap into a DeviceCertInfo and sends the list in the map's
     * key iteration order; an empty map sends an empty list.
     */
    @Override
    public void setDeviceCertificationInfo(Map<String, String> infoMap,
                                           final AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        List<DeviceCertInfo> infoList = new ArrayList<>();
        Set<String> keys = infoMap.keySet();
        for (String key : keys) {
            String value = infoMap.get(key);
            DeviceCertInfo certInfo = new DeviceCertInfo();
            certInfo.setKey(key);
            certInfo.setValue(value);
            infoList.add(certInfo);
        }

        device.setDeviceCertInfo(infoList, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Maps the locale's language code onto the watch's LANG_TYPE, also using the country for
     * Chinese and Portuguese, then sends it. Any language not listed falls back to ENGLISH.
     * Examples: zh with country CN or with no country gives CHINESE, pt_PT gives PORTUGUESE, fr_CA
     * gives FRENCH and fi gives ENGLISH.
     */
    @Override
    public void setDeviceLanguage(Locale locale, final AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        LANG_TYPE language;
        // Chinese becomes traditional whenever a country is present and differs from
        // SIMPLIFIED_CHINESE's country, so TW, HK and MO all select CHINESE_TRADITIONAL.
        if (TextUtils.equals(locale.getLanguage(), Locale.CHINESE.getLanguage())) {
            if (!TextUtils.isEmpty(locale.getCountry())
                    && !TextUtils.equals(locale.getCountry(), Locale.SIMPLIFIED_CHINESE.getCountry())) {
                language = LANG_TYPE.CHINESE_TRADITIONAL;
            } else {
                language = LANG_TYPE.CHINESE;
            }
        } else if (TextUtils.equals(locale.getLanguage(), Locale.FRENCH.getLanguage())) {
            language = LANG_TYPE.FRENCH;
        } else if (TextUtils.equals(locale.getLanguage(), Locale.GERMAN.getLanguage())) {
            language = LANG_TYPE.GERMAN;
        } else if (TextUtils.equals(locale.getLanguage(), Locale.ITALIAN.getLanguage())) {
            language = LANG_TYPE.ITALIAN;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("es").getLanguage())) {
            language = LANG_TYPE.SPANISH;
        } else if (TextUtils.equals(locale.getLanguage(), Locale.JAPANESE.getLanguage())) {
            language = LANG_TYPE.JAPANESE;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("pl").getLanguage())) {
            language = LANG_TYPE.POLISH;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("cs").getLanguage())) {
            language = LANG_TYPE.CZECH;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("ro").getLanguage())) {
            language = LANG_TYPE.ROMANIAN;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("lt").getLanguage())) {
            language = LANG_TYPE.LITHUANIAN;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("nl").getLanguage())) {
            language = LANG_TYPE.DUTCH;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("sl").getLanguage())) {
            language = LANG_TYPE.SLOVENIAN;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("hu").getLanguage())) {
            language = LANG_TYPE.HUNGARIAN;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("ru").getLanguage())) {
            language = LANG_TYPE.RUSSIAN;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("uk").getLanguage())) {
            language = LANG_TYPE.UKRAINIAN;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("sk").getLanguage())) {
            language = LANG_TYPE.SLOVAK;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("da").getLanguage())) {
            language = LANG_TYPE.DANISH;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("hr").getLanguage())) {
            language = LANG_TYPE.CROATIAN;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("in").getLanguage())) {
            language = LANG_TYPE.INDONESIAN;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("ko").getLanguage())) {
            language = LANG_TYPE.KOREAN;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("hi").getLanguage())) {
            language = LANG_TYPE.HINDI;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("tr").getLanguage())) {
            language = LANG_TYPE.TURKISH;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("th").getLanguage())) {
            language = LANG_TYPE.THAI;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("vi").getLanguage())) {
            language = LANG_TYPE.VIETNAMESE;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("my").getLanguage())) {
            language = LANG_TYPE.BURMESE;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("tl").getLanguage())) {
            language = LANG_TYPE.FILIPINO;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("ar").getLanguage())) {
            language = LANG_TYPE.ARABIC;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("ms").getLanguage())) {
            language = LANG_TYPE.MALAY;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("iw").getLanguage())) {
            language = LANG_TYPE.HEBREW;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("ur").getLanguage())) {
            language = LANG_TYPE.URDU;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("km").getLanguage())) {
            language = LANG_TYPE.KHMER;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("ne").getLanguage())) {
            language = LANG_TYPE.NEPALI;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("bn").getLanguage())) {
            language = LANG_TYPE.BENGALI;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("sr").getLanguage())) {
            language = LANG_TYPE.SERBIAN;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("bg").getLanguage())) {
            language = LANG_TYPE.BULGARIAN;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("el").getLanguage())) {
            language = LANG_TYPE.GREEK;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("sq").getLanguage())) {
            language = LANG_TYPE.ALBANIAN;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("me").getLanguage())) {
            language = LANG_TYPE.MONTENEGRIN;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("mk").getLanguage())) {
            language = LANG_TYPE.MACEDONIAN;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("bs").getLanguage())) {
            language = LANG_TYPE.BOSNIA;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("pt").getLanguage())) {
            // Portuguese splits on the country alone: BR in any letter case gives
            // PORTUGUESE_BRASIL, and any other or empty country gives PORTUGUESE.
            if (locale.getCountry().equalsIgnoreCase("BR")) {
                language = LANG_TYPE.PORTUGUESE_BRASIL;
            } else {
                language = LANG_TYPE.PORTUGUESE;
            }
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("sv").getLanguage())) {
            language = LANG_TYPE.SWEDISH;
        } else {
            language = LANG_TYPE.ENGLISH;
        }
        // The chosen LANG_TYPE is logged before sending, which makes it possible to see the result
        // of the locale mapping for a given phone.
        Logger.logInfo(TAG, "setDeviceLanguage language=" + language);
        device.setDeviceLanguage(language, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(BleError error) {
                callback.onFailure(ErrorUtil.convertBleError(error));
            }
        });
    }

    @Override
    public void getDeviceLanguage(AsyncCallback<DeviceLanguage, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
    }

    /**
     * Reads the device properties and returns only their lastTime value; power and the other
     * fields are not used here.
     */
    @Override
    public void lastChargingTime(final AsyncCallback<Long, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        device.getDeviceProperty(new AsyncBleCallback<DeviceProperty, BleError>() {
            @Override
            public void onSuccess(DeviceProperty property) {
                if (callback != null) {
                    callback.onSuccess(property.getLastTime());
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Reads the watch's do-not-disturb settings and copies them into the app's model. That covers
     * each duration's start and end hour and minute and its tag, the home-vibrate and lunch-mode
     * values, raise-to-wake and the mode.
     */
    @Override
    public void getDeviceSettingDoNotDisturb(
            final AsyncCallback<DoNotDisturbSetting, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        device.getDeviceDoNotDisturb(new AsyncBleCallback<com.ralvalia.ble.common.model.entity.DoNotDisturbSetting, BleError>() {
            @Override
            public void onSuccess(com.ralvalia.ble.common.model.entity.DoNotDisturbSetting donotDisturbSet) {
                DoNotDisturbSetting doSet = new DoNotDisturbSetting();

                // The app's duration list keeps the order in which the library returns the
                // durations.
                List<DoNotDisturbSetting.DndDuration> durations = new LinkedList<>();
                List<com.ralvalia.ble.common.model.entity.DoNotDisturbSetting.DndDuration> dndDurationList =
                        donotDisturbSet.getDurations();
                for (com.ralvalia.ble.common.model.entity.DoNotDisturbSetting.DndDuration dndDuration :
                        dndDurationList) {
                    DoNotDisturbSetting.DndDuration dnd = new DoNotDisturbSetting.DndDuration();
                    dnd.setEndTimeHour(dndDuration.getEndTimeHour());
                    dnd.setEndTimeMinute(dndDuration.getEndTimeMinute());
                    dnd.setStartTimeHour(dndDuration.getStartTimeHour());
                    dnd.setStartTimeMinute(dndDuration.getStartTimeMinute());
                    dnd.setTag(dndDuration.getTag());
                    durations.add(dnd);
                }
                doSet.setDurations(durations);
                doSet.setHomeVibrate(donotDisturbSet.getHomeVibrate());
                doSet.setLunchModeEnable(donotDisturbSet.getLunchModeEnable());
                DoNotDisturbSetting.DndMode dndMode;
                // SMART, TIMING and DISABLE map one to one, and any other library mode appears to
                // the app as SMART.
                switch (donotDisturbSet.getMode()) {
                    case SMART:
                        dndMode = DoNotDisturbSetting.DndMode.SMART;
                        break;
                    case TIMING:
                        dndMode = DoNotDisturbSetting.DndMode.TIMING;
                        break;
                    case DISABLE:
                        dndMode = DoNotDisturbSetting.DndMode.DISABLE;
                        break;
                    default:
                        dndMode = DoNotDisturbSetting.DndMode.SMART;
                        break;
                }
                doSet.setMode(dndMode);
                doSet.setRaiseToWake(donotDisturbSet.getRaiseToWake());
                if (callback != null) {
                    callback.onSuccess(doSet);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Builds the library's do-not-disturb object from the app's model, mirroring the read path
     * field by field, and sends it to the watch.
     */
    @Override
    public void setDeviceSettingDoNotDisturb(
            DoNotDisturbSetting doNotDisturbSetting, final AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        com.ralvalia.ble.common.model.entity.DoNotDisturbSetting donotDisturbSet = new com.ralvalia.ble.common.model.entity.DoNotDisturbSetting();

        List<DoNotDisturbSetting.DndDuration> dndDurations = doNotDisturbSetting.getDurations();
        List<com.ralvalia.ble.common.model.entity.DoNotDisturbSetting.DndDuration> durations =
                new LinkedList<>();
        for (DoNotDisturbSetting.DndDuration dndDuration : dndDurations) {
            com.ralvalia.ble.common.model.entity.DoNotDisturbSetting.DndDuration dnd = new com.ralvalia.ble.common.model.entity.DoNotDisturbSetting.DndDuration();
            dnd.setEndTimeHour(dndDuration.getEndTimeHour());
            dnd.setEndTimeMinute(dndDuration.getEndTimeMinute());
            dnd.setStartTimeHour(dndDuration.getStartTimeHour());
            dnd.setStartTimeMinute(dndDuration.getStartTimeMinute());
            dnd.setTag(dndDuration.getTag());
            durations.add(dnd);
        }
        donotDisturbSet.setDurations(durations);
        donotDisturbSet.setHomeVibrate(doNotDisturbSetting.getHomeVibrate());
        donotDisturbSet.setLunchModeEnable(doNotDisturbSetting.getLunchModeEnable());
        // mode starts as SMART, so an app mode outside the three cases sends SMART, the same
        // fallback the read path uses.
        com.ralvalia.ble.common.model.entity.DoNotDisturbSetting.DndMode mode = com.ralvalia.ble.common.model.entity.DoNotDisturbSetting.DndMode.SMART;
        switch (doNotDisturbSetting.getMode()) {
            case SMART:
                mode = com.ralvalia.ble.common.model.entity.DoNotDisturbSetting.DndMode.SMART;
                break;
            case TIMING:
                mode = com.ralvalia.ble.common.model.entity.DoNotDisturbSetting.DndMode.TIMING;
                break;
            case DISABLE:
                mode = com.ralvalia.ble.common.model.entity.DoNotDisturbSetting.DndMode.DISABLE;
                break;
            default:
                break;
        }
        donotDisturbSet.setMode(mode);
        donotDisturbSet.setRaiseToWake(doNotDisturbSetting.getRaiseToWake());
        device.setDeviceDoNotDisturb(donotDisturbSet, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void model) {
                if (callback != null) {
                    callback.onSuccess(model);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Copies the enable flag and the start and end hour and minute of the raise-to-wake window
     * from the library object.
     */
    @Override
    public void getDeviceSettingRaiseToWake(
            final AsyncCallback<RaiseToWakeSetting, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        device.getDeviceRaiseToWake(new AsyncBleCallback<com.ralvalia.ble.common.model.entity.RaiseToWakeSetting, BleError>() {
            @Override
            public void onSuccess(com.ralvalia.ble.common.model.entity.RaiseToWakeSetting setting) {
                RaiseToWakeSetting raiseToWakeSetting = new RaiseToWakeSetting();
                raiseToWakeSetting.setEnable(setting.isEnable());
                raiseToWakeSetting.setEndTimeHour(setting.getEndTimeHour());
                raiseToWakeSetting.setEndTimeMinute(setting.getEndTimeMinute());
                raiseToWakeSetting.setStartTimeHour(setting.getStartTimeHour());
                raiseToWakeSetting.setStartTimeMinute(setting.getStartTimeMinute());

                if (callback != null) {
                    callback.onSuccess(raiseToWakeSetting);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Builds the library's raise-to-wake object from the same five fields and sends it.
     */
    @Override
    public void setDeviceSettingRaiseToWake(
            RaiseToWakeSetting raiseToWakeSetting, final AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        com.ralvalia.ble.common.model.entity.RaiseToWakeSetting raiseToWakeSettings = new com.ralvalia.ble.common.model.entity.RaiseToWakeSetting();
        raiseToWakeSettings.setEnable(raiseToWakeSetting.isEnable());
        raiseToWakeSettings.setEndTimeHour(raiseToWakeSetting.getEndTimeHour());
        raiseToWakeSettings.setEndTimeMinute(raiseToWakeSetting.getEndTimeMinute());
        raiseToWakeSettings.setStartTimeHour(raiseToWakeSetting.getStartTimeHour());
        raiseToWakeSettings.setStartTimeMinute(raiseToWakeSetting.getStartTimeMinute());
        device.setDeviceRaiseToWake(raiseToWakeSettings, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void model) {
                if (callback != null) {
                    callback.onSuccess(model);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * 获取佩戴习惯
     */
    @Override
    public void getDeviceSettingWearHabit(final AsyncCallback<Integer, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        // The watch answers with a WearType, which is turned into the app's integer code below.
        device.getWearType(new AsyncBleCallback<WearType, BleError>() {
            @Override
            public void onSuccess(WearType type) {
                int ttype;
                // The app's code is 1 for LEFT, 2 for RIGHT and 3 for AUTO, and any other WearType
                // reads as 1.
                switch (type) {
                    case LEFT:
                        ttype = 1;
                        break;
                    case RIGHT:
                        ttype = 2;
                        break;
                    case AUTO:
                        ttype = 3;
                        break;
                    default:
                        ttype = 1;
                        break;
                }
                if (callback != null) {
                    callback.onSuccess(ttype);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * 设置佩戴习惯
     */
    @Override
    public void setDeviceSettingWearHabit(
            int wearHabit, final AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        WearType wearType;
        // Reverse of the read mapping: 1, 2 and 3 pick LEFT, RIGHT and AUTO, and any other number,
        // such as 0 or 4, falls back to LEFT.
        if (wearHabit == 1) {
            wearType = WearType.LEFT;
        } else if (wearHabit == 2) {
            wearType = WearType.RIGHT;
        } else if (wearHabit == 3) {
            wearType = WearType.AUTO;
        } else {
            wearType = WearType.LEFT;
        }

        device.setWearType(wearType, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * This override and the other BleService.super delegations below only call BleService's
     * default implementations, so these features behave exactly as those defaults do.
     */
    @Override
    public void setDeviceSettingSurfaceBattery(
            boolean setting, AsyncCallback callback) {
        BleService.super.setDeviceSettingSurfaceBattery(setting, callback);
    }

    @Override
    public void getDeviceSettingSurfaceBattery(AsyncCallback callback) {
        BleService.super.getDeviceSettingSurfaceBattery(callback);
    }

    @Override
    public void getDeviceBleCfgSetting(AsyncCallback callback) {
        BleService.super.getDeviceBleCfgSetting(callback);
    }

    @Override
    public void setDeviceBleCfgSetting(
            boolean setting,
            int bleCfgFlag,
            AsyncCallback callback) {
        BleService.super.setDeviceBleCfgSetting(setting, bleCfgFlag, callback);
    }

    /**
     * Answers twice when a cached copy exists. onCache first delivers the JSON stored under
     * getHearRateDetectionInfo, then onSuccess delivers a fresh read of the watch's heart-rate
     * detection settings: enable, interval, max and min. The fresh value replaces the cached JSON
     * just before onSuccess.
     */
    @Override
    public void getHearRateDetectionInfo(final AsyncCallback<HeartRateSetting, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        // The cache key is the method's own name. getHealthSettingHeartRateAuto reads the same
        // device setting under a separate key, so the two cached copies can differ until each
        // getter has run again.
        CacheManager cacheManager = CacheManager.getInstance();
        String json = cacheManager.getString("getHearRateDetectionInfo");
        if (!TextUtils.isEmpty(json)) {
            callback.onCache(GSON.fromJson(json, HeartRateSetting.class));
        }
        device.getHeartRateDetect(
                new AsyncBleCallback<com.ralvalia.ble.common.model.entity.HeartRateSetting, BleError>() {
            @Override
            public void onSuccess(com.ralvalia.ble.common.model.entity.HeartRateSetting setting) {
                HeartRateSetting heartRateSetting = new HeartRateSetting();
                heartRateSetting.setEnable(setting.isEnable());
                heartRateSetting.setInterval(setting.getInterval());
                heartRateSetting.setMax(setting.getMax());
                heartRateSetting.setMin(setting.getMin());
                if (callback != null) {
                    // The cache write sits inside the callback null check, so a call without a
                    // callback leaves the cached copy as it was.
                    cacheManager.putString("getHearRateDetectionInfo",
                            GSON.toJson(heartRateSetting));
                    callback.onSuccess(heartRateSetting);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Sends the four heart-rate detection fields to the watch. No cache is written, so the next
     * read may first replay the older cached copy through onCache before the fresh value arrives.
     */
    @Override
    public void setHearRateDetectionInfo(
            HeartRateSetting heartRate, final AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        com.ralvalia.ble.common.model.entity.HeartRateSetting heartRateSetting = new com.ralvalia.ble.common.model.entity.HeartRateSetting();
        heartRateSetting.setEnable(heartRate.isEnable());
        heartRateSetting.setInterval(heartRate.getInterval());
        heartRateSetting.setMax(heartRate.getMax());
        heartRateSetting.setMin(heartRate.getMin());
        device.setHeartRateDetect(heartRateSetting, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    @Override
    public void getHomeVibrateSetting(AsyncCallback callback) {
        BleService.super.getHomeVibrateSetting(callback);
    }

    @Override
    public void setHomeVibrateSetting(int minute, AsyncCallback callback) {
        BleService.super.setHomeVibrateSetting(minute, callback);
    }

    @Override
    public void getDeviceWeatherList(final AsyncCallback<List<WeatherCityInfo>, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
    }

    @Override
    public void setDeviceWeatherList(
            List cityInfos, AsyncCallback callback) {
        BleService.super.setDeviceWeatherList(cityInfos, callback);
    }

    /**
     * 获取未读消息标记
     */
    @Override
    public void getNotificationSettingMsgRedPoint(AsyncCallback callback) {
        BleService.super.getNotificationSettingMsgRedPoint(callback);
    }

    /**
     * 设置未读消息标记
     */
    @Override
    public void setNotificationSettingMsgRedPoint(
            int redPoint, AsyncCallback callback) {
        BleService.super.setNotificationSettingMsgRedPoint(redPoint, callback);
    }

    @Override
    public void setRtkWatchFaceBackground(
            RtkWatchFaceBg rtkWatchFaceBg, AsyncCallback callback) {
        BleService.super.setRtkWatchFaceBackground(rtkWatchFaceBg, callback);
    }

    @Override
    public void deleteGateCard(GateCard info, AsyncCallback callback) {
        BleService.super.deleteGateCard(info, callback);
    }

    @Override
    public void notSupportApi(AsyncCallback callback) {
        BleService.super.notSupportApi(callback);
    }

    /**
     * Reads the watch's sport list as raw type numbers and passes it through unchanged.
     */
    @Override
    public void getSportList(final AsyncCallback<List<Integer>, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        device.getSportList(new AsyncBleCallback<List<Integer>, BleError>() {
            @Override
            public void onSuccess(List<Integer> result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (null != callback) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Sends the given sport type numbers unchanged and forwards the result.
     */
    @Override
    public void setSportList(List<Integer> sportTypes, AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        device.setSportList(sportTypes, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (null != callback) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Answers from the protocol enum alone, with no device check and no watch request. It lists
     * the number of every PBSport.Type except INDOOR_SWIM and except those whose number lies
     * between HIIT's and BURPEES's, both ends included. Example: if HIIT were 40 and BURPEES 45, a
     * type numbered 45 would be left out and one numbered 46 kept.
     */
    @Override
    public void getSupportSportList(AsyncCallback<List<Integer>, Error> callback) {
        List<Integer> types = new ArrayList<>();
        for (PBSport.Type type : PBSport.Type.values()) {
            if (type != PBSport.Type.INDOOR_SWIM && (type.getNumber() < PBSport.Type.HIIT.getNumber()
                    || type.getNumber() > PBSport.Type.BURPEES.getNumber())) {
                types.add(type.getNumber());
            }
        }
        if (callback != null) {
            callback.onSuccess(types);
        }
    }

    /**
     * Reads whether the goal reminder is on and passes the Boolean through.
     */
    @Override
    public void getGoalRemindSetting(final AsyncCallback<Boolean, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        device.getGoalRemindSetting(new AsyncBleCallback<Boolean, BleError>() {
            @Override
            public void onFailure(BleError error) {
                callback.onFailure(ErrorUtil.convertBleError(error));
            }

            @Override
            public void onSuccess(Boolean state) {
                callback.onSuccess(state);
            }
        });
    }

    /**
     * Sends the goal reminder switch and forwards the result.
     */
    @Override
    public void setGoalRemindSetting(boolean open, AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        device.setGoalRemindSetting(open, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onFailure(BleError error) {
                callback.onFailure(ErrorUtil.convertBleError(error));
            }

            @Override
            public void onSuccess(Void state) {
                callback.onSuccess(state);
            }
        });
    }

    /**
     * Copies the sit reminder's enable flag, its active window and its forbidden window from the
     * library object into SitAlertSettingInfo. forbidEnable is not copied on this path, whereas
     * getDeviceRemindSettings copies it.
     */
    @Override
    public void getSitRemindSetting(final AsyncCallback<SitAlertSettingInfo, Error> callback) {

        if (!checkCurrentDevice(callback)) {
            return;
        }

        device.getSitRemindSetting(new AsyncBleCallback<SitRemindSetting, BleError>() {
            @Override
            public void onSuccess(SitRemindSetting result) {
                SitAlertSettingInfo settingInfo = new SitAlertSettingInfo();
                settingInfo.setEnable(result.isEnable());
                settingInfo.setEndTimeHour(result.getEndTimeHour());
                settingInfo.setEndTimeMinute(result.getEndTimeMinute());

                settingInfo.setForbidEndTimeHour(result.getForbidEndTimeHour());
                settingInfo.setForbidEndTimeMinute(result.getForbidEndTimeMinute());
                settingInfo.setForbidStartTimeHour(result.getForbidStartTimeHour());
                settingInfo.setForbidStartTimeMinute(result.getForbidStartTimeMinute());

                settingInfo.setStartTimeHour(result.getStartTimeHour());
                settingInfo.setStartTimeMinute(result.getStartTimeMinute());
                callback.onSuccess(settingInfo);
            }

            @Override
            public void onFailure(BleError error) {
                callback.onFailure(ErrorUtil.convertBleError(error));
            }
        });
    }

    /**
     * Builds the library's sit reminder from the app's enable flag and both time windows, then
     * sends it.
     */
    @Override
    public void setSitRemindSetting(
            SitAlertSettingInfo info, final AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        SitRemindSetting sitRemindSetting = new SitRemindSetting();
        sitRemindSetting.setEnable(info.isEnable());
        sitRemindSetting.setEndTimeHour(info.getEndTimeHour());
        sitRemindSetting.setEndTimeMinute(info.getEndTimeMinute());
        // Two values are fixed here whatever the caller set: forbidEnable always goes out as false
        // and the time threshold as 10.
        sitRemindSetting.setForbidEnable(false);
        sitRemindSetting.setForbidEndTimeHour(info.getForbidEndTimeHour());
        sitRemindSetting.setForbidEndTimeMinute(info.getForbidEndTimeMinute());
        sitRemindSetting.setForbidStartTimeHour(info.getForbidStartTimeHour());
        sitRemindSetting.setForbidStartTimeMinute(info.getForbidStartTimeMinute());
        sitRemindSetting.setStartTimeHour(info.getStartTimeHour());
        sitRemindSetting.setStartTimeMinute(info.getStartTimeMinute());
        sitRemindSetting.setTimeThreshold(10);

        device.setSitRemindSetting(sitRemindSetting, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onFailure(BleError error) {
                callback.onFailure(ErrorUtil.convertBleError(error));
            }

            @Override
            public void onSuccess(Void model) {
                callback.onSuccess(model);
            }
        });
    }

    /**
     * Reads the sit reminder and the reach-goal flag in one request and returns them as
     * RemindSettings, after first replaying any cached copy through onCache. The sit part is
     * copied field by field, forbidEnable included, and the result is cached under
     * getDeviceRemindSettings before onSuccess.
     */
    @Override
    public void getDeviceRemindSettings(final AsyncCallback<RemindSettings, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        CacheManager cacheManager = CacheManager.getInstance();
        String json = cacheManager.getString("getDeviceRemindSettings");
        if (!TextUtils.isEmpty(json)) {
            RemindSettings remindSettings = GSON.fromJson(json, RemindSettings.class);
            callback.onCache(remindSettings);
        }

        device.getRemindSettings(new AsyncBleCallback<MultiRemindSetting, BleError>() {
            @Override
            public void onSuccess(MultiRemindSetting bleSetting) {
                RemindSettings setting = new RemindSettings();
                SitRemindSetting sitRemindSetting = bleSetting.getSitRemindSetting();
                SitAlertSettingInfo sitAlertSettingInfo = new SitAlertSettingInfo();
                sitAlertSettingInfo.setEnable(sitRemindSetting.isEnable());
                sitAlertSettingInfo.setEndTimeHour(sitRemindSetting.getEndTimeHour());
                sitAlertSettingInfo.setEndTimeMinute(sitRemindSetting.getEndTimeMinute());

                sitAlertSettingInfo.setForbidEnable(sitRemindSetting.isForbidEnable());
                sitAlertSettingInfo.setForbidEndTimeHour(sitRemindSetting.getForbidEndTimeHour());
                sitAlertSettingInfo.setForbidEndTimeMinute(
                        sitRemindSetting.getForbidEndTimeMinute());
                sitAlertSettingInfo.setForbidStartTimeHour(
                                sitRemindSetting.getForbidStartTimeHour());
                sitAlertSettingInfo.setForbidStartTimeMinute(
                                sitRemindSetting.getForbidStartTimeMinute());

                sitAlertSettingInfo.setStartTimeHour(sitRemindSetting.getStartTimeHour());
                sitAlertSettingInfo.setStartTimeMinute(sitRemindSetting.getStartTimeMinute());
                setting.setSitAlertSettingInfo(sitAlertSettingInfo);

                setting.setReachGoal(bleSetting.isReachGoal());
                cacheManager.putString("getDeviceRemindSettings",
                        GSON.toJson(setting));
                callback.onSuccess(setting);
            }

            @Override
            public void onFailure(BleError error) {
                callback.onFailure(ErrorUtil.convertBleError(error));
            }
        });
    }

    /**
     * Uses the same cache-then-device pattern for the drink-water reminder: enable flag, active
     * window, forbidden window with its own enable flag, and interval.
     */
    @Override
    public void getDrinkWaterRemindSetting(
            final AsyncCallback<DrinkWaterRemindSetting, Error> callback) {

        if (!checkCurrentDevice(callback)) {
            return;
        }
        CacheManager cacheManager = CacheManager.getInstance();
        String json = cacheManager.getString("getDrinkWaterRemindSetting");
        if (!TextUtils.isEmpty(json)) {
            DrinkWaterRemindSetting drinkWaterRemindSetting =
                    GSON.fromJson(json, DrinkWaterRemindSetting.class);
            callback.onCache(drinkWaterRemindSetting);
        }
        device.getDrinkWaterRemindSetting(new AsyncBleCallback<com.ralvalia.watch.adapter.model.entity.DrinkWaterRemindSetting, BleError>() {
            @Override
            public void onSuccess(com.ralvalia.watch.adapter.model.entity.DrinkWaterRemindSetting result) {
                DrinkWaterRemindSetting drinkWaterRemindSetting = new DrinkWaterRemindSetting();
                drinkWaterRemindSetting.setEnable(result.isEnable());
                drinkWaterRemindSetting.setStartTimeHour(result.getStartTimeHour());
                drinkWaterRemindSetting.setStartTimeMinute(result.getStartTimeMinute());
                drinkWaterRemindSetting.setEndTimeHour(result.getEndTimeHour());
                drinkWaterRemindSetting.setEndTimeMinute(result.getEndTimeMinute());

                drinkWaterRemindSetting.setForbidEnable(result.isForbidEnable());
                drinkWaterRemindSetting.setForbidStartTimeHour(result.getForbidStartTimeHour());
                drinkWaterRemindSetting.setForbidStartTimeMinute(result.getForbidStartTimeMinute());
                drinkWaterRemindSetting.setForbidEndTimeHour(result.getForbidEndTimeHour());
                drinkWaterRemindSetting.setForbidEndTimeMinute(result.getForbidEndTimeMinute());

                drinkWaterRemindSetting.setInterval(result.getInterval());

                // As with the heart-rate read, the cache is refreshed only when a callback was
                // given.
                if (callback != null) {
                    cacheManager.putString("getDrinkWaterRemindSetting",
                                    GSON.toJson(drinkWaterRemindSetting));
                    callback.onSuccess(drinkWaterRemindSetting);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Copies the app model's public fields directly into the adapter model and sends it; no cache
     * is written.
     */
    @Override
    public void setDrinkWaterRemindSetting(
            DrinkWaterRemindSetting drinkWaterRemindSetting,
            final AsyncCallback<Void, Error> callback) {

        if (!checkCurrentDevice(callback)) {
            return;
        }
        com.ralvalia.watch.adapter.model.entity.DrinkWaterRemindSetting remindSetting = new com.ralvalia.watch.adapter.model.entity.DrinkWaterRemindSetting();
        remindSetting.setEnable(drinkWaterRemindSetting.enable);
        remindSetting.setStartTimeHour(drinkWaterRemindSetting.startTimeHour);
        remindSetting.setStartTimeMinute(drinkWaterRemindSetting.startTimeMinute);
        remindSetting.setEndTimeHour(drinkWaterRemindSetting.endTimeHour);
        remindSetting.setEndTimeMinute(drinkWaterRemindSetting.endTimeMinute);

        remindSetting.setForbidEnable(drinkWaterRemindSetting.forbidEnable);
        remindSetting.setForbidStartTimeHour(drinkWaterRemindSetting.forbidStartTimeHour);
        remindSetting.setForbidStartTimeMinute(drinkWaterRemindSetting.forbidStartTimeMinute);
        remindSetting.setForbidEndTimeHour(drinkWaterRemindSetting.forbidEndTimeHour);
        remindSetting.setForbidEndTimeMinute(drinkWaterRemindSetting.forbidEndTimeMinute);

        remindSetting.setInterval(drinkWaterRemindSetting.interval);
        device.setDrinkWaterRemindSetting(remindSetting, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void model) {
                if (callback != null) {
                    callback.onSuccess(model);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Uses the cached face list when it is non-empty; see refreshSurfaceList.
     */
    @Override
    public void getDeviceWatchSurfaceList(final AsyncCallback<DeviceDial, Error> callback) {
        refreshSurfaceList(false, callback);
    }

    /**
     * Lets the caller force a fresh read from the watch instead of using the cache.
     */
    @Override
    public void getDeviceWatchSurfaceList(
            boolean forceRefresh, final AsyncCallback<DeviceDial, Error> callback) {
        refreshSurfaceList(forceRefresh, callback);
    }

    /**
     * Tells the watch whether the app is in the foreground, passing the flag as given.
     */
    @Override
    public void appForeground(boolean foreground, AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        device.setAppForeground(foreground, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onFailure(BleError error) {
                if (null != callback) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }

            @Override
            public void onSuccess(Void result) {
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Returns the face list kept on currentDevice's DeviceDial. It reads the list from the watch
     * when forced, when no wrapper is known or when the cached list is empty. A fresh read
     * replaces the list and the four support and installed counts, then reports that same
     * DeviceDial object, so every caller shares the cached instance.
     */
    public final void refreshSurfaceList(
            boolean forceRefresh, final AsyncCallback<DeviceDial, Error> callback) {
        Logger.logInfo(TAG, "fetchSurfaceList force=" + forceRefresh);
        if (!checkCurrentDevice(callback)) {
            return;
        }
        // The cache branch is reached only with a non-null currentDevice and a non-empty list. An
        // empty list always triggers a read, so a watch with no faces is queried again on every
        // call.
        if (forceRefresh
                || null == currentDevice
                || currentDevice.getDeviceDial().getSurfaceInfos().isEmpty()) {
            device.getSurfaceList(new AsyncBleCallback<DeviceSurfaceInfo, BleError>() {
                @Override
                public void onSuccess(DeviceSurfaceInfo result) {
                    List<DeviceSurfaceInfo.Surface> surfaceList = result.getSurfaceList();
                    Logger.logInfo(TAG, "getSurfaceList surfaceList=" + surfaceList.size());

                    List<DeviceDial.SurfaceInfo> surfaceInfoList = new ArrayList<>();
                    for (DeviceSurfaceInfo.Surface surface : surfaceList) {
                        DeviceDial.SurfaceInfo surfaceInfo = new DeviceDial.SurfaceInfo();
                        surfaceInfo.setId(surface.getId());
                        surfaceInfo.setSelected(surface.isSelected());
                        // Surface types are stored as numbers: DYNAMIC becomes 2 and any other
                        // type becomes 1. Example: a selected static face with id 5 becomes
                        // SurfaceInfo id 5, selected, type 1.
                        if (DeviceSurfaceInfo.Surface.SurfaceType.DYNAMIC == surface.getSurfaceType()) {
                            surfaceInfo.setType(2);
                        } else {
                            surfaceInfo.setType(1);
                        }
                        surfaceInfoList.add(surfaceInfo);
                    }

                    if (null != currentDevice) {
                        currentDevice
                                .getDeviceDial()
                                .setDynamicSupportCount(result.getDynamicSupportCount());
                        currentDevice
                                .getDeviceDial()
                                .setDynamicInstalledCount(result.getDynamicInstalledCount());
                        currentDevice
                                .getDeviceDial()
                                .setStaticSupportCount(result.getStaticSupportCount());
                        currentDevice
                                .getDeviceDial()
                                .setStaticInstalledCount(result.getStaticInstalledCount());
                        // The new list replaces the cached one as a whole, including any entries
                        // that deleteDeviceSurface pruned.
                        currentDevice.getDeviceDial().setSurfaceInfos(surfaceInfoList);
                        if (null != callback) {
                            callback.onSuccess(currentDevice.getDeviceDial());
                        }
                    }
                }

                @Override
                public void onFailure(BleError error) {
                    if (null != callback) {
                        callback.onFailure(ErrorUtil.convertBleError(error));
                    }
                }
            });
        } else {
            // Cache hit: nothing is sent to the watch, and the same DeviceDial instance that the
            // fresh path fills is returned.
            Logger.logInfo(TAG, "fetchSurfaceList cache getSurfaceList=" + GSON.toJson(currentDevice.getDeviceDial()));
            if (null != callback) {
                callback.onSuccess(currentDevice.getDeviceDial());
            }
        }
    }

    /**
     * Cache-then-device read of the target sport duration. The number is cached as its decimal
     * string, so 30 is stored as "30" and parsed back to 30 for the next call's onCache.
     */
    @Override
    public void getTargetSportTime(final AsyncCallback<Integer, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        CacheManager cacheManager = CacheManager.getInstance();
        String stringJson = cacheManager.getString("getTargetSportTime");
        if (!TextUtils.isEmpty(stringJson)) {
            callback.onCache(Integer.parseInt(stringJson));
        }

        device.getTargetSportDuration(new AsyncBleCallback<Integer, BleError>() {

            @Override
            public void onSuccess(Integer result) {
                if (callback != null) {
                    cacheManager.putString("getTargetSportTime",
                                    String.valueOf(result));
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Sends the duration to the watch; the cached value stays as it was until the next read.
     */
    @Override
    public void setTargetSportTime(int duration, final AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        device.setTargetSportDuration(duration, new AsyncBleCallback<Void, BleError>() {

            @Override
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Same pattern as getTargetSportTime, under the key getTargetCalories.
     */
    @Override
    public void getTargetCalories(final AsyncCallback<Integer, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        CacheManager cacheManager = CacheManager.getInstance();
        String stringJson = cacheManager.getString("getTargetCalories");
        if (!TextUtils.isEmpty(stringJson)) {
            callback.onCache(Integer.parseInt(stringJson));
        }

        device.getTargetCalorie(new AsyncBleCallback<Integer, BleError>() {
            @Override
            public void onSuccess(Integer result) {
                if (callback != null) {
                    cacheManager.putString("getTargetCalories",
                                    String.valueOf(result));
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Sends the calorie target unchanged and forwards the result.
     */
    @Override
    public void setTargetCalories(int calories, final AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        device.setTargetCalorie(calories, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Same pattern again, under the key getTargetStep.
     */
    @Override
    public void getTargetStep(final AsyncCallback<Integer, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        CacheManager cacheManager = CacheManager.getInstance();
        String stringJson = cacheManager.getString("getTargetStep");
        if (!TextUtils.isEmpty(stringJson)) {
            // Integer.valueOf here and Integer.parseInt in the two sibling getters yield the same
            // number once unboxed.
            callback.onCache(Integer.valueOf(stringJson));
        }

        device.getTargetStep(new AsyncBleCallback<Integer, BleError>() {
            @Override
            public void onSuccess(Integer result) {
                if (callback != null) {
                    cacheManager.putString("getTargetStep",
                                    String.valueOf(result));
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Sends the step target unchanged and forwards the result.
     */
    @Override
    public void setTargetStep(int step, final AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        device.setTargetStep(step, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Reads the watch's units and encodes them as numbers for the app. Length is 1 for KM and 2
     * for anything else, weight is 1 for KG and 2 otherwise, and temperature is 0 for C and 1
     * otherwise. Example: KM, LB and C give length 1, weight 2 and weather unit 0.
     */
    @Override
    public void getUnitSetting(final AsyncCallback<DeviceUnits, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        device.getUnitSetting(new AsyncBleCallback<Units, BleError>() {
            @Override
            public void onSuccess(Units unit) {
                Logger.logInfo("sky", "units = " + GSON.toJson(unit));
                if (unit != null) {
                    DeviceUnits deviceUnits = new DeviceUnits();
                    if (unit.getDistance() == Units.DistanceType.KM) {
                        deviceUnits.setLengthUnit(1); //公制
                    } else {
                        deviceUnits.setLengthUnit(2); //英制
                    }
                    if (unit.getWeight() == Units.WeightType.KG) {
                        deviceUnits.setWeightUnit(1); //公制
                    } else {
                        deviceUnits.setWeightUnit(2); //英制
                    }
                    if (unit.getTemperature() == Units.TemperatureType.C) {
                        deviceUnits.setWeatherUnit(0); //公制
                    } else {
                        deviceUnits.setWeatherUnit(1); //英制
                    }

                    if (callback != null) {
                        callback.onSuccess(deviceUnits);
                    }
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Builds Units from three codes in which 0 sets nothing for that quantity, 1 picks KM, KG or
     * C, and any other value picks MILE, LB or F. Example: distance 1, weight 0 and temperature 2
     * set KM, leave weight unset and set F. Temperature on this path uses 1 for C, while
     * getUnitSetting reports C as 0.
     */
    @Override
    public void setUnitSetting(
            int distance,
            int weight,
            int temperature,
            final AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        Units units = new Units();
        if (distance == 0) {
        } else if (distance == 1) {
            units.setDistance(Units.DistanceType.KM);
        } else {
            units.setDistance(Units.DistanceType.MILE);
        }
        if (weight == 0) {
        } else if (weight == 1) {
            units.setWeight(Units.WeightType.KG);
        } else {
            units.setWeight(Units.WeightType.LB);
        }
        if (temperature == 0) {
        } else if (temperature == 1) {
            units.setTemperature(Units.TemperatureType.C);
        } else {
            units.setTemperature(Units.TemperatureType.F);
        }
        device.setUnitSetting(units, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Runs synchronously. It returns null when the device check fails; otherwise it converts the
     * watch's stored UserConfig into DeviceUserConfig. The timezone and weather parts are copied
     * only when present, and an absent temperature type stays unset.
     */
    @Override
    public DeviceUserConfig getUserConfig() {
        // Passing null makes a failed check return null quietly, with no error delivered anywhere.
        if (!checkCurrentDevice(null)) {
            return null;
        }
        UserConfig userConfig = device.getUserConfig();
        DeviceUserConfig deviceUserConfig = new DeviceUserConfig();
        UserConfig.TimezoneConfig timezoneConfig = userConfig.getTimezoneConfig();
        if (timezoneConfig != null) {
            DeviceUserConfig.TimezoneConfig deviceTimezoneConfig = new DeviceUserConfig.TimezoneConfig();
            deviceTimezoneConfig.setAuto(timezoneConfig.isAuto());
            deviceTimezoneConfig.setCity(timezoneConfig.getCity());
            deviceTimezoneConfig.setOffset(timezoneConfig.getOffset());
            deviceUserConfig.setTimezoneConfig(deviceTimezoneConfig);
        }
        UserConfig.WeatherConfig weatherConfig = userConfig.getWeatherConfig();
        if (weatherConfig != null) {
            DeviceUserConfig.WeatherConfig deviceWeatherConfig = new DeviceUserConfig.WeatherConfig();
            deviceWeatherConfig.setAuto(weatherConfig.isAuto());
            deviceWeatherConfig.setCity(weatherConfig.getCity());
            deviceWeatherConfig.setId(weatherConfig.getId());
            deviceUserConfig.setWeatherConfig(deviceWeatherConfig);
        }
        UserConfig.TemperatureType temperatureType = userConfig.getTemperatureType();
        if (temperatureType != null) {
            // Only C maps to C; the conditional sends every other library value to F.
            deviceUserConfig.setTemperatureType(temperatureType == UserConfig.TemperatureType.C
                    ? DeviceUserConfig.TemperatureType.C : DeviceUserConfig.TemperatureType.F);
        }
        return deviceUserConfig;
    }

    /**
     * Does the reverse of getUserConfig and sends the result asynchronously; parts that are null
     * on the app side stay unset on the new UserConfig.
     */
    @Override
    public void setUserConfig(DeviceUserConfig deviceUserConfig, final AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        UserConfig userConfig = new UserConfig();
        DeviceUserConfig.TimezoneConfig deviceTimezoneConfig = deviceUserConfig.getTimezoneConfig();
        if (deviceTimezoneConfig != null) {
            UserConfig.TimezoneConfig timezoneConfig = new UserConfig.TimezoneConfig();
            timezoneConfig.setAuto(deviceTimezoneConfig.isAuto());
            timezoneConfig.setCity(deviceTimezoneConfig.getCity());
            timezoneConfig.setOffset(deviceTimezoneConfig.getOffset());
            userConfig.setTimezoneConfig(timezoneConfig);
        }
        DeviceUserConfig.WeatherConfig deviceWeatherConfig = deviceUserConfig.getWeatherConfig();
        if (deviceWeatherConfig != null) {
            UserConfig.WeatherConfig weatherConfig = new UserConfig.WeatherConfig();
            weatherConfig.setAuto(deviceWeatherConfig.isAuto());
            weatherConfig.setCity(deviceWeatherConfig.getCity());
            weatherConfig.setId(deviceWeatherConfig.getId());
            userConfig.setWeatherConfig(weatherConfig);
        }
        DeviceUserConfig.TemperatureType temperatureType = deviceUserConfig.getTemperatureType();
        if (temperatureType != null) {
            userConfig.setTemperatureType(temperatureType == DeviceUserConfig.TemperatureType.C
                    ? UserConfig.TemperatureType.C : UserConfig.TemperatureType.F);
        }
        device.setUserConfig(userConfig, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }

            @Override
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * The card, gate, voice, raw-data and audio overrides in this stretch call the BleService
     * defaults and nothing more.
     */
    @Override
    public void getBlankCardHistoryInfo(AsyncCallback callback) {
        BleService.super.getBlankCardHistoryInfo(callback);
    }

    @Override
    public void syncBlankCardAid(List apdus, AsyncCallback callback) {
        BleService.super.syncBlankCardAid(apdus, callback);
    }

    @Override
    public void saveGateCard(GateCard cardInfo, AsyncCallback callback) {
        BleService.super.saveGateCard(cardInfo, callback);
    }

    @Override
    public void getGateCardList(AsyncCallback callback) {
        BleService.super.getGateCardList(callback);
    }

    @Override
    public void startWhiteCardCreate(GateCard gateCard, AsyncCallback callback) {
        BleService.super.startWhiteCardCreate(gateCard, callback);
    }

    @Override
    public void startWhiteCardCreateAck(
            int createAck, AsyncCallback callback) {
        BleService.super.startWhiteCardCreateAck(createAck, callback);
    }

    @Override
    public void getCardDefault(AsyncCallback callback) {
        BleService.super.getCardDefault(callback);
    }

    @Override
    public void setCardDefault(
            DefaultCardSetting defaultCard, AsyncCallback callback) {
        BleService.super.setCardDefault(defaultCard, callback);
    }

    @Override
    public void getCardSwipingSetting(AsyncCallback callback) {
        BleService.super.getCardSwipingSetting(callback);
    }

    @Override
    public void setCardSwipingSetting(boolean enable, AsyncCallback callback) {
        BleService.super.setCardSwipingSetting(enable, callback);
    }

    @Override
    public void getUnlockType(AsyncCallback callback) {
        BleService.super.getUnlockType(callback);
    }

    @Override
    public void setUnlockType(int unlockType, AsyncCallback callback) {
        BleService.super.setUnlockType(unlockType, callback);
    }

    @Override
    public void startVoiceRawOnline(AsyncCallback callback) {
        BleService.super.startVoiceRawOnline(callback);
    }

    @Override
    public void stopVoiceRawOnline(AsyncCallback callback) {
        BleService.super.stopVoiceRawOnline(callback);
    }

    /**
     * Pushes the profile to the watch as up to four independent requests for gender, birthday,
     * height and weight. Each request is sent only when its part is present. Their outcomes are
     * only logged: the callback gets success right after the requests are issued, before any
     * reply, so a rejected field is not reported to the caller.
     */
    @Override
    public void setUserInfo(PersonProfile.Profile person, AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        // The profile is logged before the null check, so a null person logs as null and then
        // fails.
        Logger.logInfo(TAG, "setUserInfo:" + GSON.toJson(person));
        if (null == person) {
            if (null != callback) {
                callback.sendFailureMessage(new Error("person is null"));
            }
            return;
        }

        if (null != person.getGender()) {
            // Gender is matched ignoring case: "female" gives 0, "male" gives 1 and any other
            // text, such as "other", gives -1.
            int sex = -1;
            if (person.getGender().equalsIgnoreCase("female")) {
                sex = 0;
            } else if (person.getGender().equalsIgnoreCase("male")) {
                sex = 1;
            }
            device.setUserGender(sex, new AsyncBleCallback<Void, BleError>() {
                @Override
                public void onFailure(BleError error) {
                    Logger.logError(TAG, "setUserInfo setUserGender onFailure:" + error);
                }

                @Override
                public void onSuccess(Void result) {
                    Logger.logInfo(TAG, "setUserInfo setUserGender onSuccess");
                }
            });
        }

        if ((null != person.getBirthday()) && (null != person.getBirthday())) {
            // The birthday goes out as a three-element array in year, month, day order.
            int[] birthday = new int[]{person.getBirthday().getYear(), person.getBirthday().getMonth(),
                    person.getBirthday().getDay()};
            device.setUserBirthday(birthday, new AsyncBleCallback<Void, BleError>() {
                @Override
                public void onFailure(BleError error) {
                    Logger.logError(TAG, "setUserInfo setUserBirthday onFailure:" + error);
                }

                @Override
                public void onSuccess(Void result) {
                    Logger.logInfo(TAG, "setUserInfo setUserBirthday onSuccess");
                }
            });
        }

        PersonProfile.Profile.Height height = person.getHeight();
        if (height != null) {
            // Height goes out labelled CM with getVal passed through unconverted, so the profile
            // value must already be in centimetres.
            Height userHeight = new Height();
            userHeight.setHeight(height.getVal());
            userHeight.setUnit(Height.Unit.CM);
            device.setUserHeight(userHeight, new AsyncBleCallback<Void, BleError>() {
                @Override
                public void onFailure(BleError error) {
                    Logger.logError(TAG, "setUserInfo setUserHeight onFailure:" + error);
                }

                @Override
                public void onSuccess(Void result) {
                    Logger.logInfo(TAG, "setUserInfo setUserHeight onSuccess");
                }
            });
        }

        // Weight is handled the same way, labelled KG with no conversion of getVal.
        PersonProfile.Profile.Weight weight = person.getWeight();
        if (null != weight) {
            Weight deviceWeight = new Weight();
            deviceWeight.setWeight(weight.getVal());
            deviceWeight.setUnit(Weight.Unit.KG);
            device.setUserWeight(deviceWeight, new AsyncBleCallback<Void, BleError>() {
                @Override
                public void onFailure(BleError error) {
                    Logger.logError(TAG, "setUserInfo setUserWeight onFailure:" + error);
                }

                @Override
                public void onSuccess(Void result) {
                    Logger.logInfo(TAG, "setUserInfo setUserWeight onSuccess");
                }
            });
        }

        if (null != callback) {
            callback.sendSuccessMessage(null);
        }
    }

    @Override
    public void startGetRawDataOnline(AsyncCallback callback) {
        BleService.super.startGetRawDataOnline(callback);
    }

    @Override
    public void stopGetRawDataOnline(AsyncCallback callback) {
        BleService.super.stopGetRawDataOnline(callback);
    }

    @Override
    public void startActivateSeStart(AsyncCallback callback) {
        BleService.super.startActivateSeStart(callback);
    }

    @Override
    public void startActivateSeResult(int aint, AsyncCallback callback) {
        BleService.super.startActivateSeResult(aint, callback);
    }

    /**
     * Sends the ordered list of face ids, using each id both as id and as RyId, and marks only the
     * one at selectedIndex as selected. An index outside the list, such as -1, marks none.
     * Example: ids 7, 3 and 9 with selectedIndex 1 select face 3. After the watch accepts, the
     * cache is force-reloaded and the caller is told success whatever the reload's outcome.
     */
    @Override
    public void setDeviceWatchSurfaceList(
            List<Integer> ids, int selectedIndex, final AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        List<DeviceSurfaceInfo.Surface> surfaceList = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            Integer id = ids.get(i);
            DeviceSurfaceInfo.Surface surface = new DeviceSurfaceInfo.Surface();
            surface.setId(id);
            surface.setRyId(id);
            if (selectedIndex == i) {
                surface.setSelected(true);
            }
            surfaceList.add(surface);
        }
        device.setSurfaceList(surfaceList, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(final Void result) {
                refreshSurfaceList(true, new AsyncCallback<DeviceDial, Error>() {
                    @Override
                    public void onFailure(Error error) {
                        Logger.logError(TAG, "setSurfaceList getDeviceWatchSurfaceList onFailure:" + error);
                        if (null != callback) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onSuccess(DeviceDial model) {
                        if (null != callback) {
                            callback.onSuccess(result);
                        }
                    }
                });
            }

            @Override
            public void onFailure(BleError error) {
                if (null != callback) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    @Override
    public void getBlankCardList(AsyncCallback callback) {
        BleService.super.getBlankCardList(callback);
    }

    /**
     * Creates the watch-specific wrapper for a device record, always typed WATCH. Name, did, MAC,
     * pid, firmware version, model, MTU, token and the bind flag are copied when a template is
     * given. The uid comes from the signed-in account instead, and stays unset when there is no
     * user service or no account.
     */
    @Override
    public Device buildDevice(Device device) {
        WatchBaileysDevice watchBleDevice = new WatchBaileysDevice();
        watchBleDevice.setType(Device.Type.WATCH);
        if (null != device) {
            watchBleDevice.setName(device.getName());
            watchBleDevice.setDid(device.getDid());
            watchBleDevice.setMac(device.getMac());
            watchBleDevice.setPid(device.getPid());
            watchBleDevice.setFwVer(device.getFwVer());
            watchBleDevice.setModel(device.getModel());
            watchBleDevice.setMtu(device.getMtu());
            watchBleDevice.setToken(device.getToken());
            watchBleDevice.setDeviceBindMi(device.isDeviceBindMi());
        }
        UserService userService = ModuleManager.getInstance().getUserService();
        if (null != userService) {
            AccountInfo accountInfo = userService.getAccountInfo();
            if (null != accountInfo) {
                watchBleDevice.setUid(accountInfo.getUid());
            }
        }
        Logger.logInfo(TAG, "buildDevice watchBleDevice=" + watchBleDevice.toString());
        return watchBleDevice;
    }

    /**
     * Sends now-playing data to the watch, with the app's volume going into currentVolume
     * alongside album, artist, duration, maximum volume and title.
     */
    @Override
    public void pushMusicInfo(final MusicInfo mo, final AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        com.ralvalia.watch.adapter.model.entity.MusicInfo musicInfo = new com.ralvalia.watch.adapter.model.entity.MusicInfo();
        musicInfo.setAlbum(mo.getAlbum());
        musicInfo.setArtist(mo.getArtist());
        musicInfo.setCurrentVolume(mo.getVolume());
        musicInfo.setDuration(mo.getDuration());
        musicInfo.setMaxVolume(mo.getMaxVolume());
        com.ralvalia.watch.adapter.model.entity.MusicInfo.PlayState playState;
        // PLAYING maps to PLAY, PAUSED to PAUSE, and any other player state to STOP.
        switch (mo.getState()) {
            case PLAYING:
                playState = com.ralvalia.watch.adapter.model.entity.MusicInfo.PlayState.PLAY;
                break;
            case PAUSED:
                playState = com.ralvalia.watch.adapter.model.entity.MusicInfo.PlayState.PAUSE;
                break;
            default:
                playState = com.ralvalia.watch.adapter.model.entity.MusicInfo.PlayState.STOP;
        }
        musicInfo.setPlayState(playState);
        // Play time is always sent as 1, whatever the app's player reports.
        musicInfo.setPlayTime(1);
        musicInfo.setTitle(mo.getTitle());
        device.pushMusicInfo(musicInfo, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }

            @Override
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Returns the fixed model number 12, whatever watch is connected.
     */
    @Override
    public int getDeviceModel() {
        return 12;
    }

    @Override
    public void setWatchFaceLayout(WstWatchFace watchFace, AsyncCallback callback) {
        BleService.super.setWatchFaceLayout(watchFace, callback);
    }

    @Override
    public void startGateCreate(String value, AsyncCallback callback) {
        BleService.super.startGateCreate(value, callback);
    }

    @Override
    public void startGateCreateAck(int value, AsyncCallback callback) {
        BleService.super.startGateCreateAck(value, callback);
    }

    @Override
    public void startTransitGetList(AsyncCallback callback) {
        BleService.super.startTransitGetList(callback);
    }

    @Override
    public void startTransitSetUseCity(
            TransitCard cardInfo, AsyncCallback callback) {
        BleService.super.startTransitSetUseCity(cardInfo, callback);
    }

    @Override
    public void startTransitCreateStart(String value, String value1, String value2, AsyncCallback callback) {
        BleService.super.startTransitCreateStart(value, value1, value2, callback);
    }

    @Override
    public void startTransitCreateAck(int value, AsyncCallback callback) {
        BleService.super.startTransitCreateAck(value, callback);
    }

    @Override
    public void startTransitRechargeStart(String value, AsyncCallback callback) {
        BleService.super.startTransitRechargeStart(value, callback);
    }

    @Override
    public void startTransitRechargeAck(int value, AsyncCallback callback) {
        BleService.super.startTransitRechargeAck(value, callback);
    }

    @Override
    public byte[] startSeExecuteApduOpen(byte[] value) {
        return BleService.super.startSeExecuteApduOpen(value);
    }

    @Override
    public byte[] startSeExecuteApdu(byte[] value) {
        return BleService.super.startSeExecuteApdu(value);
    }

    @Override
    public void startAudioOnline(AsyncCallback callback) {
        BleService.super.startAudioOnline(callback);
    }

    @Override
    public void stopAudioOnline(AsyncCallback callback) {
        BleService.super.stopAudioOnline(callback);
    }

    @Override
    public void startSeOpen(AsyncCallback callback) {
        BleService.super.startSeOpen(callback);
    }

    @Override
    public void startSeClose(AsyncCallback callback) {
        BleService.super.startSeClose(callback);
    }

    @Override
    public void startGateCheck(AsyncCallback callback) {
        BleService.super.startGateCheck(callback);
    }

    @Override
    public void getTodayReport(AsyncCallback<List<SwitchSetting>, Error> callback) {
        BleService.super.getTodayReport(callback);
    }

    @Override
    public void setTodayReport(List<SwitchSetting> value, AsyncCallback<Void, Error> callback) {
        BleService.super.setTodayReport(value, callback);
    }

    @Override
    public void startSurfaceAddStart(int id, int totalSize, int widgetNum, int widgetUsedSize, int fileType, AsyncCallback<Void, Error> callback) {}

    @Override
    public void startSurfaceAddData(byte[] data, AsyncCallback<Void, Error> callback) {}

    @Override
    public void startBindMi(AsyncCallback callback) {
        BleService.super.startBindMi(callback);
    }

    @Override
    public void deleteGateCardAck(
            GateCard unionCardInfo, int value, AsyncCallback callback) {
        BleService.super.deleteGateCardAck(unionCardInfo, value, callback);
    }

    @Override
    public void repairResource(RepairFileInfo repairFileInfo, AsyncCallback<Void, Error> callback) {
        checkCurrentDevice(callback);
    }

    /**
     * Event sending and several other features are left to BleService's defaults, unlike
     * notifications just below, which go to the watch.
     */
    @Override
    public void sendEvent(DeviceEvent event, AsyncCallback<Void, Error> callback) {
        BleService.super.sendEvent(event, callback);
    }

    /**
     * Converts an app notification by enum name and fills only the payload that matches its type:
     * call, SMS or app message. Each type name must exist in both enums, or valueOf throws
     * IllegalArgumentException. A type outside the three cases is sent with no payload.
     */
    @Override
    public void sendNotification(AppNotification notification, AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        com.ralvalia.ble.common.model.entity.AppNotification notificationClone = new com.ralvalia.ble.common.model.entity.AppNotification();
        notificationClone.setType(com.ralvalia.ble.common.model.entity.AppNotification.Type.valueOf(notification.getType().name()));
        switch (notificationClone.getType()) {
            case TELEPHONY:
                com.ralvalia.ble.common.model.entity.AppNotification.Telephony telephony = new com.ralvalia.ble.common.model.entity.AppNotification.Telephony();
                telephony.setContact(notification.getTelephony().getContact());
                telephony.setNumber(notification.getTelephony().getNumber());
                // The call status also converts by name, so both Status enums need the same
                // constant names.
                telephony.setStatus(com.ralvalia.ble.common.model.entity.AppNotification.Telephony.Status.valueOf(notification.getTelephony().getStatus().name()));
                notificationClone.setTelephony(telephony);
                break;
            case SMS:
                com.ralvalia.ble.common.model.entity.AppNotification.Sms sms = new com.ralvalia.ble.common.model.entity.AppNotification.Sms();
                sms.setContact(notification.getSms().getContact());
                sms.setContent(notification.getSms().getContent());
                sms.setSender(notification.getSms().getSender());
                notificationClone.setSms(sms);
                break;
            case APP_MESSAGE:
                com.ralvalia.ble.common.model.entity.AppNotification.AppMessage appMessage = new com.ralvalia.ble.common.model.entity.AppNotification.AppMessage();
                // Both appId and packageName are filled from getAppId.
                appMessage.setAppId(notification.getAppMessage().getAppId());
                appMessage.setPackageName(notification.getAppMessage().getAppId());
                appMessage.setSubText(notification.getAppMessage().getSubText());
                appMessage.setText(notification.getAppMessage().getText());
                appMessage.setTitle(notification.getAppMessage().getTitle());
                notificationClone.setAppMessage(appMessage);
                break;
        }

        device.sendNotification(notificationClone, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }

            @Override
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Reads the watch's feature switches and converts each type by enum name. Every switch is
     * mirrored into currentDevice's properties under its type name. Example: an enabled switch
     * whose type is named X stores X=true.
     */
    @Override
    public void getSwitchSetting(final AsyncCallback<List<SwitchSetting>, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        device.getSwitchSetting(new AsyncBleCallback<List<com.ralvalia.watch.adapter.model.entity.SwitchSetting>, BleError>() {
            @Override
            public void onSuccess(List<com.ralvalia.watch.adapter.model.entity.SwitchSetting> result) {
                List<SwitchSetting> switchSettings = new ArrayList<>();
                for (com.ralvalia.watch.adapter.model.entity.SwitchSetting setting : result) {
                    SwitchSetting switchSetting = new SwitchSetting();
                    switchSetting.enable = setting.isEnable();
                    switchSetting.type = SwitchSetting.Type.valueOf(setting.getType().name());
                    switchSettings.add(switchSetting);
                    currentDevice.getProperties().put(switchSetting.type.name(), switchSetting.enable);
                }
                if (callback != null) {
                    callback.onSuccess(switchSettings);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Converts each switch by name and sends the list. The properties map is updated from the
     * caller's list only after the watch accepts, so a failed write leaves the mirrored values
     * unchanged.
     */
    @Override
    public void setSwitchSetting(List<SwitchSetting> switchSettingList, AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        List<com.ralvalia.watch.adapter.model.entity.SwitchSetting> switchSettings = new ArrayList<>();
        for (SwitchSetting setting : switchSettingList) {
            com.ralvalia.watch.adapter.model.entity.SwitchSetting switchSetting = new com.ralvalia.watch.adapter.model.entity.SwitchSetting();
            switchSetting.setEnable(setting.enable);
            switchSetting.setType(com.ralvalia.watch.adapter.model.entity.SwitchSetting.Type.valueOf(setting.type.name()));
            switchSettings.add(switchSetting);
        }

        device.setSwitchSetting(switchSettings, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void result) {
                for (SwitchSetting setting : switchSettingList) {
                    currentDevice.getProperties().put(setting.type.name(), setting.enable);
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Same device read as getHearRateDetectionInfo, but cached under its own key,
     * getHealthSettingHeartRateAuto.
     */
    @Override
    public void getHealthSettingHeartRateAuto(final AsyncCallback<HeartRateSetting, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        CacheManager cacheManager = CacheManager.getInstance();
        String json = cacheManager.getString("getHealthSettingHeartRateAuto");
        if (!TextUtils.isEmpty(json)) {
            callback.onCache(GSON.fromJson(json, HeartRateSetting.class));
        }
        device.getHeartRateDetect(
                new AsyncBleCallback<com.ralvalia.ble.common.model.entity.HeartRateSetting, BleError>() {
            @Override
            public void onSuccess(com.ralvalia.ble.common.model.entity.HeartRateSetting setting) {
                HeartRateSetting heartRateSetting = new HeartRateSetting();
                heartRateSetting.setEnable(setting.isEnable());
                heartRateSetting.setInterval(setting.getInterval());
                heartRateSetting.setMax(setting.getMax());
                heartRateSetting.setMin(setting.getMin());
                if (callback != null) {
                    cacheManager.putString("getHealthSettingHeartRateAuto",
                            GSON.toJson(heartRateSetting));
                    callback.onSuccess(heartRateSetting);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Writes through the same setHeartRateDetect call as setHearRateDetectionInfo, so either
     * setter changes what both getters read from the watch.
     */
    @Override
    public void setHealthSettingHeartRateAuto(
            HeartRateSetting healthSettingHeartRate, final AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        com.ralvalia.ble.common.model.entity.HeartRateSetting heartRateSetting = new com.ralvalia.ble.common.model.entity.HeartRateSetting();
        heartRateSetting.setEnable(healthSettingHeartRate.isEnable());
        heartRateSetting.setInterval(healthSettingHeartRate.getInterval());
        heartRateSetting.setMax(healthSettingHeartRate.getMax());
        heartRateSetting.setMin(healthSettingHeartRate.getMin());
        device.setHeartRateDetect(heartRateSetting, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Reads the latest sleep result and converts it to HealthSleepResult: start, end, total, deep,
     * light, wake and eye durations, a sleep date, a timezone and the per-segment items.
     */
    @Override
    public void getSleepChart(AsyncCallback<HealthSleepResult, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        device.getSleepChart(new AsyncBleCallback<SleepResult, BleError>() {
            @Override
            public void onSuccess(SleepResult result) {
                // A total duration of zero or less becomes a "no sleep data" failure rather than
                // an empty result.
                if (result.getTotalDuration() <= 0) {
                    if (callback != null) {
                        callback.onFailure(new Error("no sleep data"));
                    }
                    return;
                }
                HealthSleepResult healthSleepResult = new HealthSleepResult();
                healthSleepResult.setStartTime(result.getStartTime());
                healthSleepResult.setEndTime(result.getEndTime());
                healthSleepResult.setTotalDuration(result.getTotalDuration());

                healthSleepResult.setDeepDuration(result.getDeepDuration());
                healthSleepResult.setLightDuration(result.getLightDuration());
                healthSleepResult.setWakeDuration(result.getWakeDuration());
                healthSleepResult.setEyeDuration(result.getEyeDuration());
                long sleepDataDate;
                // startTimer 每天18点
                sleepDataDate = DateUtil.belongSleepDate(result.getStartTime(), 18);
                // The timezone is the phone's default zone id at the moment of conversion, not a
                // value reported by the watch.
                healthSleepResult.setDate(sleepDataDate);
                healthSleepResult.setTimezone(TimeZone.getDefault().getID());

                List<HealthSleepResult.SleepItem> sleepItems = new ArrayList();
                List<SleepResult.SleepItem> sleepItemList = result.getSleepItems();
                // Each segment keeps its start, end and duration, and the library's state becomes
                // status.
                for (SleepResult.SleepItem item : sleepItemList) {
                    HealthSleepResult.SleepItem sleepItem = new HealthSleepResult.SleepItem();
                    sleepItem.setDuration(item.getDuration());
                    sleepItem.setStart(item.getStart());
                    sleepItem.setEnd(item.getEnd());
                    sleepItem.setStatus(item.getState());
                    sleepItems.add(sleepItem);
                }

                healthSleepResult.setSleepItems(sleepItems);

                if (callback != null) {
                    callback.onSuccess(healthSleepResult);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.convertBleError(error));
                }
            }
        });
    }

    /**
     * Converts app weather data into the watch format: one daily item per entry in days, and one
     * hourly section item per entry in hours. All of the conversion runs inside the try block. Any
     * exception, such as NumberFormatException from a value like "12.5", is printed and reported
     * to the callback as a failure, and nothing is sent. A null weatherInfo ends without calling
     * the callback.
     */
    @Override
    public void updateWeatherInfo(WatchWeatherInfo weatherInfo, final AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        if (weatherInfo != null) {
            try {
                WeatherInfo info = new WeatherInfo();
                WeatherInfo.WeatherDetail detail = new WeatherInfo.WeatherDetail();
                WeatherInfo.WeatherDetail.SectionWeather sectionWeather =
                        new WeatherInfo.WeatherDetail.SectionWeather();
                // sectionItems and dailyItems are the lists held by the new weather objects. Items
                // are appended to them and then set back explicitly before sending.
                List<WeatherInfo.WeatherDetail.SectionWeather.SectionItem> sectionItems =
                        sectionWeather.getItems();
                WeatherInfo.WeatherDetail.DailyWeather dailyWeather =
                        new WeatherInfo.WeatherDetail.DailyWeather();
                List<WeatherInfo.WeatherDetail.DailyWeather.DailyItem> dailyItems =
                        dailyWeather.getItems();
                info.setCityName(weatherInfo.getName());
                dailyWeather.setCityName(weatherInfo.getName());
                List<WatchWeatherInfo.DayBean> days = weatherInfo.getDay();
                List<WatchWeatherInfo.HourBean> hours = weatherInfo.getHour();
                // 当天和次日的日出日落时间
                String todaySunrise = "";
                String todaySunset = "";
                String tomorrowSunrise = "";
                String tomorrowSunset = "";
                // Days 0 and 1 supply today's and tomorrow's sunrise and sunset strings for the
                // hourly items below; later days add only daily items.
                if (days != null) {
                    for (int i = 0; i < days.size(); i++) {
                        WatchWeatherInfo.DayBean dayBean = days.get(i);
                        String fxDate = dayBean.getFxDate();
                        String tempMax = dayBean.getTempMax();
                        String tempMin = dayBean.getTempMin();
                        // Dates go to the watch in seconds. Example: a parsed time of 86,400,000
                        // ms becomes 86,400.
                        int date = (int) (TimeFormat.getStringToLong(fxDate) / 1000L);
                        if (i == 0) {
                            todaySunrise = dayBean.getSunrise();
                            todaySunset = dayBean.getSunset();
                        } else if (i == 1) {
                            tomorrowSunrise = dayBean.getSunrise();
                            tomorrowSunset = dayBean.getSunset();
                        }
                        WeatherInfo.WeatherDetail.DailyWeather.DailyItem dailyItem =
                                new WeatherInfo.WeatherDetail.DailyWeather.DailyItem();
                        // An empty string becomes 0 for each numeric field, so only non-empty
                        // values reach parseInt.
                        dailyItem.setMaxTemperature(TextUtils.isEmpty(tempMax) ? 0 : Integer.parseInt(tempMax));
                        dailyItem.setMinTemperature(TextUtils.isEmpty(tempMin) ? 0 : Integer.parseInt(tempMin));
                        dailyItem.setDate(date);
                        dailyItem.setType(TextUtils.isEmpty(dayBean.getTextType()) ? 0
                                : Integer.parseInt(dayBean.getTextType()));
                        dailyItem.setAqi(TextUtils.isEmpty(dayBean.getAqi()) ? 0
                                : Integer.parseInt(dayBean.getAqi()));
                        dailyItems.add(dailyItem);
                    }
                }
                if (hours != null) {
                    for (int i = 0; i < hours.size(); i++) {
                        WatchWeatherInfo.HourBean hourBean = hours.get(i);
                        // The interval is set on every pass, so it is 3600 whenever hours has at
                        // least one entry; a null or empty list leaves the SectionWeather default.
                        sectionWeather.setInterval(3600);
                        WeatherInfo.WeatherDetail.SectionWeather.SectionItem sectionItem =
                                new WeatherInfo.WeatherDetail.SectionWeather.SectionItem();
                        sectionItem.setTemperature(TextUtils.isEmpty(hourBean.getTemp()) ? 0
                                : Integer.parseInt(hourBean.getTemp()));
                        sectionItem.setUv(TextUtils.isEmpty(hourBean.getUvIndex()) ? 0
                                : Integer.parseInt(hourBean.getUvIndex()));
                        sectionItem.setHumidity(TextUtils.isEmpty(hourBean.getHumidity()) ? 0
                                : Integer.parseInt(hourBean.getHumidity()));
                        sectionItem.setWindSpeed(TextUtils.isEmpty(hourBean.getWindSpeed()) ? 0
                                : Integer.parseInt(hourBean.getWindSpeed()));
                        sectionItem.setType(TextUtils.isEmpty(hourBean.getTextType()) ? 0
                                : Integer.parseInt(hourBean.getTextType()));
                        long fxTime = TimeFormat.getStringToLong(hourBean.getFxTime());
                        // Hours that fall on today get today's sunrise and sunset, converted from
                        // milliseconds to seconds. Every other hour gets tomorrow's pair, so an
                        // hour two days ahead still carries tomorrow's times. An empty string
                        // gives 0.
                        boolean today = DateUtil.isToday(fxTime);
                        long sunsetTime = 0L;
                        if (today) {
                            long sunriseTime;
                            if (TextUtils.isEmpty(todaySunrise)) {
                                sunriseTime = 0L;
                            } else {
                                sunriseTime = TimeFormat.getStringToLong(todaySunrise) / 1000L;
                            }
                            sectionItem.setSunriseTime(sunriseTime);
                            if (!TextUtils.isEmpty(todaySunset)) {
                                sunsetTime = TimeFormat.getStringToLong(todaySunset) / 1000L;
                            }
                            sectionItem.setSunsetTime(sunsetTime);
                        } else {
                            sectionItem.setSunriseTime(TextUtils.isEmpty(tomorrowSunrise) ? 0L
                                    : TimeFormat.getStringToLong(tomorrowSunrise) / 1000L);
                            if (!TextUtils.isEmpty(tomorrowSunset)) {
                                sunsetTime = TimeFormat.getStringToLong(tomorrowSunset) / 1000L;
                            }
                            sectionItem.setSunsetTime(sunsetTime);
                        }
                        if (i == 0) {
                            // Only the first hour sets the section's start time, converted to
                            // seconds.
                            sectionWeather.setStartTime((int) (fxTime / 1000L));
                        }
                        sectionItems.add(sectionItem);
                    }
                }
                // The deviation and the daylight flag are both derived from today's sunrise
                // string, with the offset divided by 1000 like the other times.
                detail.setDeviation((int) (DateUtil.calculateTimeZoneOffset(todaySunrise) / 1000L));
                if (DateUtil.isDaylightTime(todaySunrise)) {
                    detail.setDaylight(1);
                } else {
                    detail.setDaylight(0);
                }
                dailyWeather.setItems(dailyItems);
                sectionWeather.setItems(sectionItems);
                detail.setDailyWeather(dailyWeather);
                detail.setSectionWeather(sectionWeather);
                info.setWeatherDetail(detail);
                // The callback receives null on success. A send failure arrives later through the
                // BLE callback, outside the try block, so it is converted by ErrorUtil rather than
                // caught below.
                device.updateWeatherInfo(info, new AsyncBleCallback<Void, BleError>() {
                    @Override
                    public void onFailure(BleError error) {
                        if (callback != null) {
                            callback.onFailure(ErrorUtil.convertBleError(error));
                        }
                    }

                    @Override
                    public void onSuccess(Void result) {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onFailure(new Error("updateWeatherInfo error: " + e.getMessage()));
                }
            }
        }
    }
}
