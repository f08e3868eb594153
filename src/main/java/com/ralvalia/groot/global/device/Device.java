/*
 * Holds one device's identity and settings, such as pids, addresses, names, firmware version, mtu
 * and token. It also holds state that is never parcelled: a connection State, listener lists, a
 * property map, a dial and a capacity object. Operations such as bind, sync and login are
 * forwarded, with this instance, to DeviceOperations. setDeviceState posts to the global UI
 * handler, which stores the new state and notifies state listeners; sendDeviceMessage calls every
 * command listener directly on the caller's thread. Parcelling writes 17 fields in a fixed order
 * that both readers must follow.
 */
package com.ralvalia.groot.global.device;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralvalia.groot.global.device.listener.OnBindSyncListener;
import com.ralvalia.groot.global.device.listener.OnDeviceBindListener;
import com.ralvalia.groot.global.device.listener.OnDeviceCommandListener;
import com.ralvalia.groot.global.device.listener.OnDeviceDataFetchListener;
import com.ralvalia.groot.global.device.model.DeviceCapacity;
import com.ralvalia.groot.global.device.model.DeviceDial;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Device implements IDevice, Parcelable {

    //调整图片相关
    public transient final float cropFactor = 3.33f;
    //取表盘相关
    public transient final float watchBoxFactor = 1.4f;
    public transient final float chooserBgFactor = 1.1f;

    /**
     * Runtime class name, used as the log tag.
     */
    public transient final String TAG = this.getClass().getSimpleName();

    private int miPid;
    private int pid;
    private String did;
    private String mac;
    private String model;
    private Type type;
    private String fwVer;
    private String name;
    private String nameBT;
    private String macBT;
    private String uid;
    private int mtu;
    private boolean isOpenMtu;
    private boolean isEnablePhy;
    private String token;
    //是否是小米端创建的Device
    private boolean isDeviceBindMi;

    /**
     * transient keeps these out of Java serialization, and none are written to a Parcel. A Device
     * rebuilt by the Parcel constructor therefore starts with an empty map, a new DeviceDial,
     * state DISCONNECTED and no listeners.
     */
    private transient final Map<String, Object> properties = new HashMap<>();
    private transient DeviceDial deviceDial = new DeviceDial();
    public transient State state = State.DISCONNECTED;
    /**
     * Copy-on-write lists let a listener add or remove listeners while a notification loop runs.
     * Each loop walks the snapshot taken when it started, so changes made during the loop take
     * effect from the next event.
     */
    public transient List<Device.OnDeviceStateListener> deviceStateListeners = new CopyOnWriteArrayList<>();
    public transient List<OnDeviceCommandListener> deviceCommandListeners = new CopyOnWriteArrayList<>();
    public transient OnBindSyncListener onBindSyncListener;

    /**
     * Created with each instance and, being final, never replaced. It is not parcelled, so a
     * rebuilt Device gets a fresh one.
     */
    private final DeviceCapacity deviceCapacity = new DeviceCapacity();

    private int runState;


    @Override
    public DeviceCapacity getDeviceCapacity() {
        return deviceCapacity;
    }

    public int getPid() {
        return pid;
    }

    public int getMiPid() {
        return miPid;
    }

    /**
     * Most string getters return an empty string for null, so callers can compare or concatenate
     * without null checks. getUid does not and may return null.
     */
    public String getDid() {
        return did == null ? "" : did;
    }

    public String getMac() {
        return mac == null ? "" : mac;
    }

    public String getModel() {
        return model == null ? "" : model;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public boolean isNeedRepair() {
        return false;
    }

    public String getFwVer() {
        return fwVer == null ? "" : fwVer;
    }

    public String getName() {
        return name==null ? "" : name;
    }

    public String getNameBT() {
        return nameBT == null ? "" : nameBT;
    }

    public String getMacBT() {
        return macBT == null ? "" : macBT;
    }

    public String getUid() {
        return uid;
    }

    public int getMtu() {
        return mtu;
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    public boolean isOpenMtu() {
        return isOpenMtu;
    }

    public boolean isEnablePhy() {
        return isEnablePhy;
    }

    public String getToken() {
        return token == null ? "" : token;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public DeviceDial getDeviceDial() {
        return deviceDial;
    }

    public boolean isDeviceBindMi() {
        return isDeviceBindMi;
    }

    public boolean isConnectFail() {
        return false;
    }

    public int getRunState() {
        return runState;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setName(String name) {
        // A null or empty name is ignored and the previous name is kept, so a blank value cannot
        // clear a stored name.
        if(TextUtils.isEmpty(name)) {
            return;
        }
        this.name = name;
    }

    public void setNameBT(String nameBT) {
        this.nameBT = nameBT;
    }

    public void setMacBT(String macBT) {
        this.macBT = macBT;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setRunState(int runState) {
        this.runState = runState;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMiPid(int miPid) {
        this.miPid = miPid;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setFwVer(String fwVer) {
        this.fwVer = fwVer;
    }

    public void setOpenMtu(boolean openMtu) {
        isOpenMtu = openMtu;
    }

    public void setEnablePhy(boolean enablePhy) {
        isEnablePhy = enablePhy;
    }

    /**
     * Stores the state without notifying anyone; setDeviceState also calls the listeners.
     */
    public void setState(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public void setDeviceBindMi(boolean deviceBindMi) {
        isDeviceBindMi = deviceBindMi;
    }

    public void setOnBindSyncListener(OnBindSyncListener onBindSyncListener) {
        this.onBindSyncListener = onBindSyncListener;
    }

    public OnBindSyncListener getOnBindSyncListener() {
        return onBindSyncListener;
    }

    @Override
    public void startSyncData(OnDeviceDataFetchListener listener) {
        // Bind, sync, login and the other interface operations all delegate to DeviceOperations
        // with this device as the first argument; none of their logic lives in this class.
        DeviceOperations.startSyncData(this,listener);
    }

    @Override
    public void syncTime(AsyncCallback callback) {
        DeviceOperations.syncTime(this,callback);
    }

    @Override
    public void bind(OnDeviceBindListener bindListener) {
        DeviceOperations.bind(this,bindListener);
    }

    @Override
    public void cancelBind(AsyncCallback callback) {
        DeviceOperations.cancelBind(this,callback);
    }

    @Override
    public void unbind(AsyncCallback callback) {
        DeviceOperations.unbind(this,callback);
    }

    @Override
    public void onUnbindFromDevice() {
        DeviceOperations.onUnbindFromDevice(this);
    }

    @Override
    public void login(AsyncCallback callback) {
        DeviceOperations.login(this,callback);
    }

    @Override
    public void logout(AsyncCallback callback) {
        DeviceOperations.logout(this,callback);
    }

    @Override
    public void getRepairResDeviceLostFileNames(AsyncCallback callback){
        DeviceOperations.getRepairResDeviceLostFileNames(this,callback);
    }

    public boolean isConnected() {
        return false;
    }

    public boolean isConnecting() {
        return false;
    }

    public interface OnDeviceStateListener {

        void onConnecting();

        void onConnected();

        void onDisconnected(Error error);

        void onUnbind();

        void onFailure(Error error);
    }

    public void addDeviceStateListener(OnDeviceStateListener listener) {
        // A listener already present by equals is not added again, so registering it twice still
        // gives one callback per event.
        if(!deviceStateListeners.contains(listener)){
            deviceStateListeners.add(listener);
        }
    }

    public void addDeviceCommandListener(OnDeviceCommandListener listener) {
        if(!deviceCommandListeners.contains(listener)) {
            deviceCommandListeners.add(listener);
        }
    }

    /**
     * Delivers the command synchronously on the calling thread to every registered command
     * listener, in registration order. Each listener gets the same args and callback, and null
     * entries are skipped. With no listeners, the command is only logged.
     */
    public void sendDeviceMessage(DeviceCmd cmd, Object args, AsyncCallback<?, Error> callback) {
        Logger.logInfo(TAG, "sendDeviceMessage cmd=" + cmd);
        for (OnDeviceCommandListener deviceCommandListener : deviceCommandListeners) {
            if (deviceCommandListener != null) {
                deviceCommandListener.onReceive(cmd,args,callback);
            }
        }
    }

    public enum Type {
        /**
         * value is the lower-case text form of each type; parcels store the ordinal instead.
         */
        BAND("band"),WATCH("watch");

        public String value;

        Type(String value) {
            this.value = value;
        }
    }

    /**
     * In setDeviceState only CONNECTING, CONNECTED, DISCONNECTED, UNBIND and FAILURE trigger
     * listener callbacks. BIND, OPEN, CLOSE and EMPTY are stored silently.
     */
    public enum State {
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        BIND,
        UNBIND,
        OPEN,
        CLOSE,
        EMPTY,
        FAILURE
    }

    /**
     * The state change and callbacks run later on the UI thread through the global handler, not
     * before this method returns, so getState called right after may still return the old value.
     * error reaches only onDisconnected and onFailure.
     */
    public void setDeviceState(State state, Error error) {
        Logger.logInfo(TAG, "setDeviceState state=" + state + " error=" + error);
        GlobalHandler.getGlobalUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // State is stored before listeners run, so a listener that calls getState sees the
                // new value.
                setState(state);
                if (State.CONNECTING == state) {
                    for (Device.OnDeviceStateListener deviceStateListener : deviceStateListeners) {
                        deviceStateListener.onConnecting();
                    }
                } else if (State.CONNECTED == state) {
                    for (Device.OnDeviceStateListener deviceStateListener : deviceStateListeners) {
                        deviceStateListener.onConnected();
                    }
                } else if (State.DISCONNECTED == state) {
                    for (Device.OnDeviceStateListener deviceStateListener : deviceStateListeners) {
                        deviceStateListener.onDisconnected(error);
                    }
                } else if (State.UNBIND == state) {
                    for (Device.OnDeviceStateListener deviceStateListener : deviceStateListeners) {
                        deviceStateListener.onUnbind();
                    }
                } else if (State.FAILURE == state) {
                    for (Device.OnDeviceStateListener deviceStateListener : deviceStateListeners) {
                        deviceStateListener.onFailure(error);
                    }
                }
            }
        });


    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format. readFromParcel and the Parcel constructor read the
        // same 17 values in the same sequence, and any added field must go in the same place in
        // all three. macBT follows mac, and nameBT is last.
        dest.writeInt(this.miPid);
        dest.writeInt(this.pid);
        dest.writeString(this.did);
        dest.writeString(this.mac);
        dest.writeString(this.macBT);
        dest.writeString(this.model);
        // Type is written as its ordinal, or -1 for null, so reordering or inserting Type
        // constants changes how existing parcels decode. Example: WATCH writes 1 and reads back as
        // Type.values()[1].
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.fwVer);
        dest.writeString(this.name);
        dest.writeString(this.uid);
        dest.writeInt(this.mtu);
        // Booleans travel as one byte each, 1 or 0, and read back as byte != 0.
        dest.writeByte(this.isOpenMtu ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isEnablePhy ? (byte) 1 : (byte) 0);
        dest.writeString(this.token);
        dest.writeByte(this.isDeviceBindMi ? (byte) 1 : (byte) 0);
        dest.writeInt(this.runState);
        dest.writeString(this.nameBT);
    }

    /**
     * Refills this existing instance in place. Unlike the constructor, it leaves listeners,
     * properties, dial, capacity and state as they were.
     */
    public void readFromParcel(Parcel source) {
        this.miPid = source.readInt();
        this.pid = source.readInt();
        this.did = source.readString();
        this.mac = source.readString();
        this.macBT = source.readString();
        this.model = source.readString();
        int tmpType = source.readInt();
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
        this.fwVer = source.readString();
        this.name = source.readString();
        this.uid = source.readString();
        this.mtu = source.readInt();
        this.isOpenMtu = source.readByte() != 0;
        this.isEnablePhy = source.readByte() != 0;
        this.token = source.readString();
        this.isDeviceBindMi = source.readByte() != 0;
        this.runState = source.readInt();
        this.nameBT = source.readString();
    }

    public Device() {
    }

    /**
     * Used by CREATOR. Field initializers run before this body, so the non-parcelled fields
     * already hold their defaults when these reads start.
     */
    public Device(Parcel in) {
        this.miPid = in.readInt();
        this.pid = in.readInt();
        this.did = in.readString();
        this.mac = in.readString();
        this.macBT = in.readString();
        this.model = in.readString();
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
        this.fwVer = in.readString();
        this.name = in.readString();
        this.uid = in.readString();
        this.mtu = in.readInt();
        this.isOpenMtu = in.readByte() != 0;
        this.isEnablePhy = in.readByte() != 0;
        this.token = in.readString();
        this.isDeviceBindMi = in.readByte() != 0;
        this.runState = in.readInt();
        this.nameBT = in.readString();
    }

    /**
     * Android's Parcelable mechanism uses this static CREATOR to rebuild single Devices and typed
     * arrays of them.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel source) {
            return new Device(source);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    @Override
    public String toString() {
        // Built from the getters, so null strings print as '' except uid, which prints null.
        // properties is included, but listeners and state are not.
        return "Device{" +
                "miPid=" + getMiPid() +
                ", pid=" + getPid() +
                ", did='" + getDid() + '\'' +
                ", mac='" + getMac() + '\'' +
                ", model='" + getModel() + '\'' +
                ", type=" + getType() +
                ", fwVer='" + getFwVer() + '\'' +
                ", name='" + getName() + '\'' +
                ", nameBT='" + getNameBT() + '\'' +
                ", macBT='" + getMacBT() + '\'' +
                ", uid='" + getUid() + '\'' +
                ", mtu=" + getMtu() +
                ", isOpenMtu=" + isOpenMtu() +
                ", isEnablePhy=" + isEnablePhy() +
                ", token='" + getToken() + '\'' +
                ", isDeviceBindMi=" + isDeviceBindMi() +
                ", properties=" + getProperties() +
                '}';
    }
}
