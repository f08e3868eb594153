/*
 * Connects the phone to a wearable over BLE and sends it a few one-shot requests. startConnect
 * first runs checkBleStatus on the MAC, network and Bluetooth. It then asks
 * DeviceHeyApi.checkPhoneType whether this phone model is listed, uses the answer to set the
 * device's MTU flag, and calls connect, which forwards to connectReal. connectReal runs a chain in
 * which each step starts only from the previous step's success callback: connect, enable two
 * notifications, read the device status, apply it to the device and to the static PbApi.pbMax,
 * then start sync. A failure at any step ends the chain and is passed to the caller. The remaining
 * methods each wrap one BleApi request on the device's BLE manager.
 */
package com.ralvalia.groot.device.band.manager.policy;

import android.text.TextUtils;

import com.ralvalia.groot.device.band.ble.stack.app.BleApi;
import com.ralvalia.groot.device.band.ble.stack.pb.PbApi;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDevice;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBPhoneApp;
import com.ralvalia.groot.device.band.device.WearDevice;
import com.ralvalia.groot.device.band.model.api.DeviceHeyApi;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.compat.Compat;
import com.ralvalia.groot.global.model.GlobalSharedPrefs;
import com.ralvalia.groot.lib.ble.Ble;
import com.ralvalia.groot.lib.ble.BleSetting;
import com.ralvalia.groot.lib.ble.requestresult.DescriptorWriteResult;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.BleUtil;
import com.ralvalia.groot.lib.common.util.NetworkUtil;
import com.ralvalia.groot.lib.common.util.SystemUtil;
import com.ralvalia.groot.lib.log.Logger;

public class CommonPolicy {
	/**
	 * Skips the checks and MTU decision that startConnect makes and passes the raw callback
	 * straight to connectReal.
	 */
	public static void connect(WearDevice device, AsyncCallback callback) {
		connectReal(device, callback);
	}

	/**
	 * The checks run in a fixed order, and the first one that fails sends its error and returns
	 * false. For example, a device with an empty MAC and Bluetooth off gets only the MAC error.
	 * With a null callback, only the returned boolean reports the outcome. TextUtils.isEmpty
	 * treats both null and "" as empty.
	 */
	public static <T> boolean checkBleStatus(WearDevice device, AsyncCallback<T, Error> callback) {
		if (TextUtils.isEmpty(device.getMac())) {
			if (callback != null) {
				callback.sendFailureMessage(new Error(48, "device mac is null"));
			}
			return false;
		}

		boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(Ble.getContext());
		if (!isNetworkAvailable) {
			if (callback != null) {
				callback.sendFailureMessage(new Error(48, "network is unavailable"));
			}
			return false;
		}

		boolean isBleEnabled = BleUtil.isBleEnabled();
		if (!isBleEnabled) {
			if (callback != null) {
				callback.sendFailureMessage(new Error(47, "system bluetooth is closed"));
			}
			return false;
		}

		return true;
	}

	public static void connectReal(WearDevice device, AsyncCallback<PBDevice.DeviceStatus, Error> callback) {
		// When already connected this reports success at once with no status, since no new
		// status is read.
		if (device.isConnected()) {
			Logger.logInfo("groot-wear", "CommonPolicy.connectReal device is connected already");
			if (callback != null) {
				callback.sendSuccessMessage(null);
			}
			return;
		}
		Logger.logInfo("groot-wear", "CommonPolicy.connectReal");
		// The stored PHY preference is set before device.connect, so it is in place when this
		// connection attempt starts.
		device.setEnablePhy(GlobalSharedPrefs.isPhy());

		device.connect(new AsyncCallback<Void, Error>() {
			@Override
			public void onSuccess(Void data) {
				Logger.logInfo("groot-ble", "CommonPolicy.connectReal device.connect onSuccess");
				// The second notify starts only in the first one's success callback, so the two
				// descriptor writes never overlap. If either one fails, the status is never read.
				device.notify(BleSetting.SERVICE_UUID, BleSetting.OPEN_CHARACTERISTIC_UUID, new AsyncCallback<DescriptorWriteResult, Error>() {
					@Override
					public void onSuccess(DescriptorWriteResult data) {
						Logger.logInfo("groot-ble", "CommonPolicy.connectReal device.notify(ACME_OPEN) onSuccess");
						device.notify(BleSetting.SERVICE_UUID, BleSetting.RC4_CHARACTERISTIC_UUID, new AsyncCallback<DescriptorWriteResult, Error>() {
							@Override
							public void onSuccess(DescriptorWriteResult data) {
								Logger.logInfo("groot-ble", "CommonPolicy.connectReal device.notify(ACME_RC4) onSuccess BleManager4:" + device.getBleManager().toString());
								BleApi.getDeviceStatus(device.getBleManager(), new AsyncCallback<PBDevice.DeviceStatus, Error>() {
									@Override
									public void onSuccess(PBDevice.DeviceStatus data) {
										Logger.logInfo("groot-ble", "CommonPolicy.connectReal BleApi.getDeviceStatus onSuccess");
										// The device's reported maximum is raised to at least
										// PbApi.pbMin. For example, if pbMin were 100 and the
										// device reported 60, pbMax becomes 100. pbMax is static,
										// so the device that connected most recently sets it for
										// all callers.
										int maxPbLength = data.getPbMax();
										if (maxPbLength < PbApi.pbMin) {
											maxPbLength = PbApi.pbMin;
										}
										PbApi.pbMax = maxPbLength;

										// The MTU changes only when startConnect enabled it for
										// this device, the status carries an MTU field, and that
										// value is positive. Otherwise the device keeps its
										// current MTU.
										if (device.isOpenMtu() && data.hasDeviceMtu() && data.getDeviceMtu() > 0) {
											device.setMtu(data.getDeviceMtu());
										}
										device.setDid(data.getDid());
										device.setFwVer(data.getFwVer());
										// Only a present checkStatus equal to 1 sets the flag. A
										// missing field or any other value clears a flag left over
										// from an earlier connection.
										boolean needRepair = data.hasCheckStatus() && data.getCheckStatus() == 1;
										device.setNeedRepair(needRepair);
										// The caller receives whatever status SyncPolicy reports,
										// which may differ from the status read above.
										SyncPolicy.startSync(device, data, new AsyncCallback<PBDevice.DeviceStatus, Error>() {
											@Override
											public void onSuccess(PBDevice.DeviceStatus data) {
												Logger.logInfo("groot-ble", "CommonPolicy.connectReal SyncPolicy.startSync onSuccess");
												if (callback != null) {
													callback.sendSuccessMessage(data);
												}
											}

											@Override
											public void onFailure(Error error) {
												Logger.logError("groot-ble", "CommonPolicy.connectReal SyncPolicy.startSync onFailure:" + error);
												if (callback != null) {
													callback.sendFailureMessage(error);
												}
											}
										});
									}

									@Override
									public void onFailure(Error error) {
										Logger.logError("groot-ble", "CommonPolicy.connectReal BleApi.getDeviceStatus onFailure:" + error);
										if (callback != null) {
											callback.sendFailureMessage(error);
										}
									}
								});
							}

							@Override
							public void onFailure(Error error) {
								Logger.logError("groot-ble", "CommonPolicy.connectReal device.notify(ACME_RC4) onFailure:" + error);
								if (callback != null) {
									callback.sendFailureMessage(error);
								}
							}
						});
					}

					@Override
					public void onFailure(Error error) {
						Logger.logError("groot-ble", "CommonPolicy.connectReal device.notify(ACME_OPEN) onFailure:" + error);
						if (callback != null) {
							callback.sendFailureMessage(error);
						}
					}
				});
			}

			@Override
			public void onFailure(Error error) {
				Logger.logInfo("groot-ble", "CommonPolicy.connectReal device.connect onFailure" + error);
				if (callback != null) {
					callback.sendFailureMessage(error);
				}
			}
		});
	}

	/**
	 * If the checks fail, the callback has already received the error, and neither a connection
	 * nor a disconnect happens.
	 */
	public static void startConnect(WearDevice device, AsyncCallback<PBDevice.DeviceStatus, Error> callback) {
		Logger.logInfo("groot-wear", "CommonPolicy.startConnect mac:" + device.getMac());
		boolean checkBleStatus = checkBleStatus(device, callback);
		if (!checkBleStatus) {
			Logger.logInfo("groot-wear", "CommonPolicy.startConnect checkBleStatus:" + checkBleStatus);
			return;
		}
		// Disconnects the device when connecting fails
		final AsyncCallback<PBDevice.DeviceStatus, Error> wrappedCallback = new AsyncCallback<PBDevice.DeviceStatus, Error>() {
			@Override
			public void onSuccess(PBDevice.DeviceStatus data) {
				if (callback != null) {
					callback.sendSuccessMessage(data);
				}
			}

			@Override
			public void onFailure(Error error) {
				// Runs for a failure at any step of connectReal, including the initial connect.
				// The disconnect result is ignored.
				device.disconnect(null);
				if (callback != null) {
					callback.sendFailureMessage(error);
				}
			}
		};

		// Read once, before the server call, so a preference change made while the request is in
		// flight does not affect this attempt.
		final boolean localMtuEnabled = GlobalSharedPrefs.isMtu();
		Logger.logInfo("groot-wear", "CommonPolicy.startConnect local mtu enable:" + localMtuEnabled);
		final String deviceModel = SystemUtil.getDeviceModel();

		DeviceHeyApi.checkPhoneType(deviceModel, new AsyncCallback<Boolean, Error>() {
			@Override
			public void onSuccess(Boolean data) {
				// There are three outcomes, and every one still connects. A listed model turns MTU
				// off. An unlisted model follows the local preference. A failed lookup (below)
				// also turns MTU off.
				if (data) {
					Logger.logInfo("groot-wear", "(" + deviceModel + ") is in the blacklist");
					device.setOpenMtu(false);
					connect(device, wrappedCallback);
				} else {
					if (localMtuEnabled) {
						Logger.logInfo("groot-wear", "(" + deviceModel + ") is not in the blacklist and local mtu is open");
						device.setOpenMtu(true);
						connect(device, wrappedCallback);
					} else {
						Logger.logInfo("groot-wear", "(" + deviceModel + ") is not in the blacklist but local mtu is close");
						device.setOpenMtu(false);
						connect(device, wrappedCallback);
					}
				}
			}

			@Override
			public void onFailure(Error error) {
				// A lookup failure does not block the connection. Because checkPhoneType resets
				// its cache on failure, the next startConnect asks the server again.
				Logger.logError("groot-wear", "BandApi.checkPhoneType onFailure:" + error);
				Logger.logError("groot-wear", "(" + deviceModel + ") is not sure in the blacklist and mtu is close");
				device.setOpenMtu(false);
				connect(device, wrappedCallback);
			}
		});
	}

	public static void sendAppForeground(WearDevice device, AsyncCallback<Void, Error> callback) {
		PBPhoneApp.AppStatus.Builder builder = PBPhoneApp.AppStatus.newBuilder();
		// Sends a snapshot of AppRuntime.isForeground taken at call time.
		builder.setForeground(AppRuntime.isForeground);
		BleApi.sendAppStatus(device.getBleManager(), builder.build(), callback);
	}

	public static void requestDeviceInfo(WearDevice device, AsyncCallback<Void, Error> callback) {
		BleApi.requestDeviceInfo(device.getBleManager(), callback);
	}

	public static void requestDeviceSettings(WearDevice device, AsyncCallback<Void, Error> callback) {
		BleApi.requestDeviceSettings(device.getBleManager(), callback);
	}

	public static void syncTimeZone(WearDevice device, AsyncCallback<Void, Error> callback) {
		// Whether the time zone is included depends on Compat for the device's pid and the
		// firmware version it currently holds. connectReal updates that version from the status.
		BleApi.syncTime(device.getBleManager(), Compat.isSupported("sync_time_timezone", device.getPid(), device.getFwVer()), callback);
	}
}
