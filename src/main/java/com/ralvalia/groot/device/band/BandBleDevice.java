/*
 * Adapts a BLE-connected wearable band to the app's generic Device model by wrapping one
 * WearDevice and delegating to it. Identity setters write both the inherited copy and the wrapped
 * device, while getters and status checks read only from the wrapped device, so the two agree only
 * when values are set through these overrides. The constructor registers listeners that turn
 * wrapped-device connection events into base-class states and pass incoming device commands to
 * sendDeviceMessage. Data sync, time sync and lost-file queries are handed to DataFetchManager,
 * CommonPolicy and BleApi along with the wrapped device or its BLE manager.
 */
package com.ralvalia.groot.device.band;

import com.ralvalia.groot.device.band.ble.stack.app.BleApi;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDevice;
import com.ralvalia.groot.device.band.device.WearDevice;
import com.ralvalia.groot.device.band.manager.DataFetchManager;
import com.ralvalia.groot.device.band.manager.policy.CommonPolicy;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.DeviceCmd;
import com.ralvalia.groot.global.device.listener.OnBindSyncListener;
import com.ralvalia.groot.global.device.listener.OnDeviceBindListener;
import com.ralvalia.groot.global.device.listener.OnDeviceCommandListener;
import com.ralvalia.groot.global.device.listener.OnDeviceDataFetchListener;
import com.ralvalia.groot.global.device.model.DeviceCapacity;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.crypto.Base64Coder;
import com.ralvalia.groot.lib.common.error.Error;

import java.util.List;

public class BandBleDevice extends Device {

    /**
     * Marked transient so that serializing this object leaves the wrapped device and its
     * connection state out.
     */
    private final transient WearDevice device = new WearDevice();

    public BandBleDevice() {
        // Only the disconnected and unbind transitions carry an Error, with the messages
        // "disconnected" and "unbind". The connected and connecting transitions pass null.
        device.addStateListener(new WearDevice.OnDeviceStateListener() {
            @Override
            public void onConnected() {
                setDeviceState(State.CONNECTED, null);
            }

            @Override
            public void onConnecting() {
                setDeviceState(State.CONNECTING, null);
            }

            @Override
            public void onDisconnected() {
                Error error = new Error("disconnected");
                setDeviceState(State.DISCONNECTED, error);
            }

            @Override
            public void onUnbind() {
                Error error = new Error("unbind");
                setDeviceState(State.UNBIND, error);
            }
        });

        // Each command received from the band goes to the inherited sendDeviceMessage with its
        // argument and callback unchanged.
        device.addCommandListener(new OnDeviceCommandListener() {
            @Override
            public void onReceive(DeviceCmd data, final Object arg, final AsyncCallback<?, Error> callback) {
                sendDeviceMessage(data, arg, callback);
            }

            @Override
            public void onDisconnected() {

            }
        });
    }

    @Override
    public DeviceCapacity getDeviceCapacity() {
        // Starts from the base capacity and turns off drink water, heart rate and result data. It
        // then fixes the card order as sleep, heart rate, step, calorie.
        DeviceCapacity capacity = super.getDeviceCapacity();

        capacity.setDrinkWater(false);
        capacity.setHeartRate(false);
        capacity.setResultData(false);
        capacity.setCardSort(new String[]{"SLEEP_RESULT_DATA", "HEART_RATE_RESULT_DATA", "STEP_RESULT_DATA", "CALORIE_RESULT_DATA"});
        return capacity;
    }

    @Override
    public void bind(OnDeviceBindListener onBindListener) {
        device.bind(onBindListener);
    }

    @Override
    public void cancelBind(AsyncCallback callback) {
        device.confirmBind(callback);
    }

    public WearDevice getDevice() {
        return device;
    }

    @Override
    public String getDid() {
        return device.getDid();
    }

    @Override
    public String getFwVer() {
        return device.getFwVer();
    }

    @Override
    public String getMac() {
        return device.getMac();
    }

    @Override
    public int getMiPid() {
        return device.getMiPid();
    }

    @Override
    public String getModel() {
        return device.getModel();
    }

    @Override
    public int getMtu() {
        return device.getMtu();
    }

    @Override
    public int getPid() {
        return device.getPid();
    }

    @Override
    public void getRepairResDeviceLostFileNames(AsyncCallback resultCallback) {
        // Queries the band through its BLE manager. On success the protobuf message is serialized
        // to bytes and Base64-encoded, so the caller receives a string rather than the message
        // object. A null resultCallback drops the result on both the success and failure paths.
        BleApi.getDeviceLostFileNames(device.getBleManager(), new AsyncCallback<PBDevice.DeviceLostFileNames, Error>() {
            @Override
            public void onSuccess(PBDevice.DeviceLostFileNames data) {
                if (resultCallback != null) {
                    resultCallback.sendSuccessMessage(Base64Coder.encode(data.toByteArray()));
                }
            }

            @Override
            public void onFailure(Error error) {
                if (resultCallback != null) {
                    resultCallback.sendFailureMessage(error);
                }
            }
        });
    }

    @Override
    public String getToken() {
        return device.getToken();
    }

    @Override
    public String getUid() {
        return device.getUid();
    }

    @Override
    public boolean isConnected() {
        // The band counts as connected only once the wrapped device reports that it is logged in.
        return device.isLogin();
    }

    @Override
    public boolean isConnecting() {
        return device.isConnecting();
    }

    @Override
    public boolean isDeviceBindMi() {
        return device.isDeviceBindMi();
    }

    @Override
    public boolean isEnablePhy() {
        return device.isEnablePhy();
    }

    @Override
    public boolean isNeedRepair() {
        return device.isNeedRepair();
    }

    @Override
    public boolean isOpenMtu() {
        return device.isOpenMtu();
    }

    @Override
    public void login(AsyncCallback callback) {
        device.login(callback);
    }

    @Override
    public void logout(AsyncCallback callback) {
        // Logging out disconnects the wrapped device; there is no separate logout step.
        device.disconnect(callback);
    }

    @Override
    public void setDeviceBindMi(boolean isDeviceBindMi) {
        // Each setter below follows the same order: base copy first, then the wrapped device.
        // Skipping the second write would leave the getters above, which read from the wrapped
        // device, returning the old value.
        super.setDeviceBindMi(isDeviceBindMi);
        device.setDeviceBindMi(isDeviceBindMi);
    }

    @Override
    public void setDid(String did) {
        super.setDid(did);
        device.setDid(did);
    }

    @Override
    public void setEnablePhy(boolean enablePhy) {
        super.setEnablePhy(enablePhy);
        device.setEnablePhy(enablePhy);
    }

    @Override
    public void setFwVer(String firmwareVer) {
        super.setFwVer(firmwareVer);
        device.setFwVer(firmwareVer);
    }

    @Override
    public void setMac(String mac) {
        super.setMac(mac);
        device.setMac(mac);
    }

    @Override
    public void setMiPid(int miPid) {
        super.setMiPid(miPid);
        device.setMiPid(miPid);
    }

    @Override
    public void setModel(String model) {
        super.setModel(model);
        device.setModel(model);
    }

    @Override
    public void setMtu(int mtu) {
        super.setMtu(mtu);
        device.setMtu(mtu);
    }

    @Override
    public void setOnBindSyncListener(OnBindSyncListener onBindSyncListener) {
        // Assigns the inherited field directly instead of calling super, then gives the same
        // listener to the wrapped device.
        this.onBindSyncListener = onBindSyncListener;
        device.setBindSyncListener(onBindSyncListener);
    }

    @Override
    public void setOpenMtu(boolean openMtu) {
        super.setOpenMtu(openMtu);
        device.setOpenMtu(openMtu);
    }

    @Override
    public void setPid(int pid) {
        super.setPid(pid);
        device.setPid(pid);
    }

    @Override
    public void setToken(String token) {
        super.setToken(token);
        device.setToken(token);
    }

    @Override
    public void setUid(String uid) {
        super.setUid(uid);
        device.setUid(uid);
    }

    @Override
    public void startSyncData(OnDeviceDataFetchListener listener) {
        // Sync runs through the shared DataFetchManager instance, which receives the wrapped
        // device rather than this adapter.
        DataFetchManager.getInstance().startSyncData(device, listener);
    }

    @Override
    public void syncTime(AsyncCallback callback) {
        // The time sync sends the band's time zone through CommonPolicy, with the result reported
        // to the caller's callback.
        CommonPolicy.syncTimeZone(device, callback);
    }

    @Override
    public void unbind(AsyncCallback callback) {
        device.unbind(callback);
    }
}
