package com.ralvalia.groot.device.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvalia.groot.lib.ble.beacon.RalvaliaManuFacturerPacket;

/**
 * A device seen by BleScanner: its advertised name, MAC, RSSI and raw scan record, plus what the
 * scan filters read from the record (the Mi product id and the maker's manufacturer packet). It is
 * handed to DeviceBindActivity as a Parcelable; of the manufacturer packet only the product id
 * travels with it.
 */
public class ScannedDevice implements Parcelable {

    private String name;

    private String mac;

    private int rssi;

    private byte[] scanRecord;

    private int productId;

    private RalvaliaManuFacturerPacket ralvaliaManuFacturerPacket;

    public ScannedDevice() {
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    /** The Mi product id from the Miot packet, 0 when the record has none. */
    public int getProductId() {
        return productId;
    }

    public RalvaliaManuFacturerPacket getRalvaliaManuFacturerPacket() {
        return ralvaliaManuFacturerPacket;
    }

    /** The maker's product id from the manufacturer packet, 0 when the record has none. */
    public int getRalvaliaProductId() {
        return ralvaliaManuFacturerPacket == null ? 0 : ralvaliaManuFacturerPacket.productId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setRalvaliaManuFacturerPacket(RalvaliaManuFacturerPacket ralvaliaManuFacturerPacket) {
        this.ralvaliaManuFacturerPacket = ralvaliaManuFacturerPacket;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(mac);
        dest.writeInt(rssi);
        dest.writeByteArray(scanRecord);
        dest.writeInt(productId);
        dest.writeInt(ralvaliaManuFacturerPacket == null ? -1 : ralvaliaManuFacturerPacket.productId);
    }

    protected ScannedDevice(Parcel in) {
        name = in.readString();
        mac = in.readString();
        rssi = in.readInt();
        scanRecord = in.createByteArray();
        productId = in.readInt();
        int ralvaliaProductId = in.readInt();
        if (ralvaliaProductId >= 0) {
            ralvaliaManuFacturerPacket = new RalvaliaManuFacturerPacket();
            ralvaliaManuFacturerPacket.productId = ralvaliaProductId;
        }
    }

    public static final Creator<ScannedDevice> CREATOR = new Creator<ScannedDevice>() {
        @Override
        public ScannedDevice createFromParcel(Parcel in) {
            return new ScannedDevice(in);
        }

        @Override
        public ScannedDevice[] newArray(int size) {
            return new ScannedDevice[size];
        }
    };
}
