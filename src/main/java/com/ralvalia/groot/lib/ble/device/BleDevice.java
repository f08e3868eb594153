/*
 * Represents one BLE peripheral identified by its MAC address: it holds identity and session data
 * (ids, model, firmware, token, MTU options) and wraps a private BleManager that does the GATT
 * work. Connection and I/O methods delegate to that manager and relay results through
 * AsyncCallback, while configuration setters both store a value and push it into the manager. The
 * manager's disconnect and characteristic-change events reach the app through OnBleDeviceListener,
 * and a disconnect clears the login flag. The class is Parcelable and writes a subset of its
 * fields in a fixed order that the Parcel constructor reads back.
 */
package com.ralvalia.groot.lib.ble.device;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralvalia.groot.lib.ble.BleManager;
import com.ralvalia.groot.lib.ble.requestresult.DescriptorWriteResult;
import com.ralvalia.groot.lib.ble.requestresult.ReadResult;
import com.ralvalia.groot.lib.ble.requestresult.WriteResult;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.crypto.Base64Coder;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.BleUtil;
import com.ralvalia.groot.lib.log.Logger;

import java.util.Objects;
import java.util.UUID;

public class BleDevice implements Parcelable {
    /**
     * Created for each device in the constructor, and every connection, I/O, MTU, PHY and token
     * call is delegated to it. It is transient and not written to the Parcel, so a restored device
     * gets a fresh manager.
     */
    private transient BleManager mBleManager;

    /**
     * The miPid and pid defaults stay in place until a setter or the Parcel constructor overwrites
     * them.
     */
    private int miPid = 911;
    private int pid = 1;
    private String did;
    private String mac;
    private String model;
    private String fwVer;
    private String uid;
    private int mtu;
    private boolean isOpenMtu;
    /**
     * Not written to the Parcel, unlike isOpenMtu, so it reads false on a restored device.
     */
    private boolean isEnablePhy;
    private String token;
    /**
     * isLogin and isNeedRepair are not written to the Parcel either, so both read false after
     * restoring.
     */
    private transient boolean isLogin;
    private transient boolean isNeedRepair;
    private boolean isDeviceBindMi;
    private transient OnBleDeviceListener onBleDeviceListener;

    /** Creates the device with its own BleManager and forwards the manager's events to the listener. */
    public BleDevice() {
        mBleManager = new BleManager();
        mBleManager.setManagerListener(
                new BleManager.ManagerListener() {
                    @Override
                    public void onDisconnected(
                            BleManager.ManagerDisconnectedCause disconnectedCause) {
                        // Login state is cleared before the listener runs, so a listener that
                        // calls isLogin already sees false.
                        BleDevice.this.setLogin(false);
                        if (onBleDeviceListener != null) {
                            onBleDeviceListener.onDisconnected();
                        }
                    }

                    @Override
                    public void onCharacteristicChanged(
                            UUID serviceUuid, UUID characterUuid, byte[] value) {
                        // The listener's boolean return value is ignored here.
                        if (onBleDeviceListener != null)
                            onBleDeviceListener.onCharacteristicChanged(
                                    serviceUuid, characterUuid, value);
                    }
                });
    }

    /** connect device */
    public synchronized void connect(final AsyncCallback<Void, Error> callback) {
        // getMac turns null into an empty string, so a missing MAC and an empty MAC both fail here
        // with the same Error, and nothing reaches the manager.
        if (TextUtils.isEmpty(getMac())) {
            if (callback != null) {
                callback.sendFailureMessage(new Error("mac is null"));
            }
            return;
        }

        // The manager is pointed at the current MAC and pid on each connect, so setter changes
        // made before connecting take effect here.
        mBleManager.setDevice(getMac(), getPid());
        // The stored token is Base64 text and the manager receives the decoded bytes; an empty
        // token leaves the manager's token untouched.
        if (!TextUtils.isEmpty(getToken())) {
            mBleManager.setToken(Base64Coder.decode(getToken()));
        }
        Logger.logInfo("groot-ble", "BleDevice.connect mac:" + getMac());
        // Any system-bonded device whose address matches this MAC, compared case-insensitively, is
        // unpaired before connecting.
        for (BluetoothDevice bondedDevice : BleUtil.getSystemBondedDevices()) {
            if (bondedDevice.getAddress().equalsIgnoreCase(getMac())) {
                BleUtil.unPairDevice(bondedDevice);
                Logger.logInfo(
                        "groot-ble", "(from Device)BleUtil.unPairDevice " + getMac());
            }
        }
        // Pushed again here because the Parcel constructor sets isOpenMtu directly without calling
        // setOpenMtu.
        mBleManager.setOpenMtu(isOpenMtu());
        // The wrapper callback only logs and relays the outcome, and success is reported with null
        // data.
        mBleManager.connect(
                new AsyncCallback<Void, Error>() {
                    @Override
                    public void onSuccess(Void data) {
                        Logger.logInfo("groot-ble", "Device.connect success");

                        if (callback != null) {
                            callback.sendSuccessMessage(null);
                        }
                    }

                    @Override
                    public void onFailure(Error error) {
                        Logger.logInfo("groot-ble", "Device.connect failure:" + error);

                        if (callback != null) {
                            callback.sendFailureMessage(error);
                        }
                    }
                });
    }

    /** disconnect device */
    public synchronized void disconnect(final AsyncCallback<Void, Error> callback) {
        Logger.logInfo("groot-ble", "BleDevice.disconnect mac:" + getMac());
        mBleManager.disconnect(
                new AsyncCallback<Void, Error>() {
                    @Override
                    public void onSuccess(Void data) {
                        // Login is cleared only when the manager reports a successful disconnect;
                        // on failure the flag keeps its value.
                        BleDevice.this.setLogin(false);
                        if (callback != null) {
                            callback.sendSuccessMessage(data);
                        }
                    }

                    @Override
                    public void onFailure(Error error) {
                        if (callback != null) {
                            callback.sendFailureMessage(error);
                        }
                    }
                });
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        BleDevice device = (BleDevice) obj;
        // Equality is by MAC through getMac, so a null MAC and an empty one compare equal;
        // hashCode hashes the same value to stay consistent.
        return this.getMac().equals(device.getMac());
    }

    public BleManager getBleManager() {
        return mBleManager;
    }

    public String getDid() {
        // Null string fields read back as empty strings; getUid below is the exception and can
        // return null.
        return did == null ? "" : did;
    }

    public String getFwVer() {
        return fwVer == null ? "" : fwVer;
    }

    public String getMac() {
        return mac == null ? "" : mac;
    }

    public int getMiPid() {
        return miPid;
    }

    public String getModel() {
        return model == null ? "" : model;
    }

    /** mtu value taken from the BleManager */
    public int getMtu() {
        return mBleManager.getMtu();
    }

    /** ble phy value */
    public int[] getPhys() {
        return mBleManager.getPhys();
    }

    public int getPid() {
        return pid;
    }

    public String getToken() {
        return token == null ? "" : token;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getMac());
    }

    public boolean isConnected() {
        return mBleManager.isConnected();
    }

    public boolean isConnecting() {
        return mBleManager.isConnecting();
    }

    public boolean isDeviceBindMi() {
        return isDeviceBindMi;
    }

    public boolean isEnablePhy() {
        return isEnablePhy;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public boolean isNeedRepair() {
        return isNeedRepair;
    }

    public boolean isOpenMtu() {
        return isOpenMtu;
    }

    /** set characteristic Notify */
    public synchronized void notify(
            UUID serviceUuid,
            UUID characterUuid,
            final AsyncCallback<DescriptorWriteResult, Error> callback) {
        // Only notify logs its UUIDs; the read and write methods below delegate without logging.
        Logger.logInfo(
                "groot-ble",
                "BleDevice.notify mac:"
                        + getMac()
                        + " service:"
                        + serviceUuid
                        + " character:"
                        + characterUuid);
        // The caller's callback goes straight to the manager, unlike connect and disconnect, which
        // wrap it.
        mBleManager.notifyCharacter(serviceUuid, characterUuid, callback);
    }

    /** read data from google ble */
    public synchronized void readCharacter(
            UUID serviceUuid,
            UUID characterUuid,
            final AsyncCallback<ReadResult, Error> callback) {
        mBleManager.readCharacter(serviceUuid, characterUuid, callback);
    }

    public void setDeviceBindMi(boolean deviceBindMi) {
        this.isDeviceBindMi = deviceBindMi;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setEnablePhy(boolean enablePhy) {
        this.isEnablePhy = enablePhy;

        // Stored and forwarded to the manager at once.
        mBleManager.setEnablePhy(enablePhy);
    }

    public void setFwVer(String fwVer) {
        this.fwVer = fwVer;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMiPid(int miPid) {
        this.miPid = miPid;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /** The mtu value set by the application. */
    public void setMtu(int mtu) {
        this.mtu = mtu;

        // The manager is flagged as using a custom MTU before it receives the value; the mtu field
        // is kept only for the Parcel, since getMtu reads the manager.
        mBleManager.setCustomMtu(true);
        mBleManager.setMtu(mtu);
    }

    public void setNeedRepair(boolean needRepair) {
        isNeedRepair = needRepair;
    }

    public void setOnBleDeviceListener(OnBleDeviceListener onBleDeviceListener) {
        this.onBleDeviceListener = onBleDeviceListener;
    }

    public void setOpenMtu(boolean openMtu) {
        isOpenMtu = openMtu;

        mBleManager.setOpenMtu(openMtu);
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setToken(String token) {
        // Null or empty tokens are ignored, so this setter cannot clear a token that is already
        // stored.
        if (!TextUtils.isEmpty(token)) {
            this.token = token;
            mBleManager.setToken(Base64Coder.decode(token));
        }
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /** write data to google ble. */
    public synchronized void writeCharacter(
            UUID serviceUuid,
            UUID characterUuid,
            byte[] value,
            final AsyncCallback<WriteResult, Error> callback) {
        mBleManager.writeCharacter(serviceUuid, characterUuid, value, callback);
    }

    /** write data to google ble without waiting for the BLE response. */
    public synchronized void writeCharacterWithoutRsp(
            UUID serviceUuid,
            UUID characterUuid,
            byte[] value,
            final AsyncCallback<Void, Error> callback) {
        mBleManager.writeCharacterWithoutRsp(serviceUuid, characterUuid, value, callback);
    }

    /**
     * Rebuilds devices through the Parcel constructor, which also creates a new BleManager.
     */
    public static final Creator<BleDevice> CREATOR =
            new Creator<BleDevice>() {
                @Override
                public BleDevice createFromParcel(Parcel source) {
                    return new BleDevice(source);
                }

                @Override
                public BleDevice[] newArray(int size) {
                    return new BleDevice[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in BleDevice(Parcel): ints, strings, and booleans
        // as single bytes. A new field has to be added at the same position in both.
        dest.writeInt(miPid);
        dest.writeInt(pid);
        dest.writeString(did);
        dest.writeString(mac);
        dest.writeString(model);
        dest.writeString(fwVer);
        dest.writeString(uid);
        dest.writeInt(mtu);
        dest.writeByte((byte) (isOpenMtu ? 1 : 0));
        dest.writeString(token);
        dest.writeByte((byte) (isDeviceBindMi ? 1 : 0));
    }

    public BleDevice(Parcel in) {
        // Runs the no-argument constructor first so the manager and its listener exist before the
        // fields are restored.
        this();
        miPid = in.readInt();
        pid = in.readInt();
        did = in.readString();
        mac = in.readString();
        model = in.readString();
        fwVer = in.readString();
        uid = in.readString();
        mtu = in.readInt();
        isOpenMtu = in.readByte() != 0;
        // Fields are assigned directly, so the manager receives neither mtu nor token here;
        // connect later passes the decoded token and isOpenMtu to it.
        token = in.readString();
        isDeviceBindMi = in.readByte() != 0;
    }

    public interface OnBleDeviceListener {
        void onDisconnected();

        /**
         * Receives the service UUID, the characteristic UUID and the raw bytes of changes the
         * manager reports.
         */
        boolean onCharacteristicChanged(UUID serviceUuid, UUID characterUuid, byte[] value);
    }
}
