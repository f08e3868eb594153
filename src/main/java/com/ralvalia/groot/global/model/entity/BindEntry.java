/*
 * Holds one device-binding entry as parsed by Gson and passes it between Android components as a
 * Parcelable; the @SerializedName keys map snake_case JSON fields onto these fields. A BindEntry
 * carries a display config (BindConfig) and a list of Product models, and isSupportScanCode and
 * isWatch look only at the first Product in that list. Each of the three classes writes its fields
 * in a fixed order in writeToParcel and reads them back in the same order in readFromParcel. Its
 * Parcel constructor calls readFromParcel, and its CREATOR calls that constructor. Null strings,
 * lists and arrays are replaced with empty values in the getters, not in the fields.
 */
package com.ralvalia.groot.global.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BindEntry implements Parcelable {

    @SerializedName("bind_config")
    private BindConfig bindConfig;

    /**
     * Has no annotation, so Gson matches it to the JSON key "device" by its field name.
     */
    private List<Product> device;

    private int id;

    public BindEntry() {}

    public BindConfig getBindConfig() {
        return bindConfig;
    }

    /**
     * While the field is null, each call returns a new empty list that is not stored, so items
     * added to it are lost; use setDevice to attach products.
     */
    public List<Product> getDevice() {
        return device == null ? new ArrayList<>() : device;
    }

    public int getId() {
        return id;
    }

    /**
     * True only when the first Product lists Product.SCAN_QR (1) among its scan types; the int is
     * boxed to Integer, so contains matches by equals. An empty device list gives false, as does a
     * first product with scan_type [2]; later products are never checked.
     */
    public boolean isSupportScanCode() {
        return !getDevice().isEmpty() && getDevice().get(0).getScanType().contains(Product.SCAN_QR);
    }

    /**
     * True only when the first Product's deviceType equals Product.DEVICE_WATCH (4); an empty list
     * gives false, as does a first product with type 5.
     */
    public boolean isWatch() {
        return !getDevice().isEmpty() && getDevice().get(0).getDeviceType() == Product.DEVICE_WATCH;
    }

    public void setBindConfig(BindConfig bindConfig) {
        this.bindConfig = bindConfig;
    }

    public void setDevice(List<Product> device) {
        this.device = device;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Display data for the entry: a Chinese name, an English name and an icon string. Any of them
     * may be null, because the getters do no substitution.
     */
    public static class BindConfig implements Parcelable {
        private String zh;
        private String en;
        private String icon;

        public BindConfig() {}

        public String getEn() {
            return en;
        }

        public String getIcon() {
            return icon;
        }

        public String getZh() {
            return zh;
        }

        public void setEn(String en) {
            this.en = en;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setZh(String zh) {
            this.zh = zh;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(zh);
            parcel.writeString(en);
            parcel.writeString(icon);
        }

        public void readFromParcel(Parcel parcel) {
            zh = parcel.readString();
            en = parcel.readString();
            icon = parcel.readString();
        }

        /**
         * Delegates to readFromParcel so that Parcel data is read in only one place.
         */
        public BindConfig(Parcel parcel) {
            readFromParcel(parcel);
        }

        /**
         * The Parcelable mechanism looks up this static CREATOR field to rebuild instances; both
         * of its methods only delegate.
         */
        public static final Creator<BindConfig> CREATOR = new Creator<BindConfig>() {
            @Override
            public BindConfig createFromParcel(Parcel parcel) {
                return new BindConfig(parcel);
            }

            @Override
            public BindConfig[] newArray(int i) {
                return new BindConfig[i];
            }
        };
    }

    /**
     * Per-device model: identity (pid, type, names, Bluetooth name), scan types, the per-platform
     * strings android and ios, and dial and preview geometry held as ints and int arrays.
     */
    public static class Product implements Parcelable {

        /**
         * Values that may appear in scanType; only SCAN_QR is tested here, by
         * BindEntry.isSupportScanCode.
         */
        public static final int SCAN_QR = 1;
        public static final int SCAN_DISCOVERY = 2;

        /**
         * Values of deviceType; DEVICE_WATCH is the one BindEntry.isWatch compares against.
         */
        public static final int DEVICE_WATCH = 4;
        public static final int DEVICE_BAND = 5;


        private int pid;

        @SerializedName("device_type")
        private int deviceType;

        @SerializedName("scan_type")
        private List<Integer> scanType;

        private String android;
        private String ios;

        @SerializedName("album_dial_number")
        private int albumDialNumber;

        @SerializedName("device_preview")
        private int[] devicePreview;
        @SerializedName("preview_width")
        private int previewWidth;

        @SerializedName("dial_size")
        private int[] dialSize;
        @SerializedName("dial_style")
        private int dialStyle;
        private int radius;
        @SerializedName("table_frame")
        private int[] tableFrame;
        @SerializedName("frame_img")
        private String frameImg;
        @SerializedName("real_img")
        private String realImg;

        @SerializedName("name_zh")
        private String nameZh;

        @SerializedName("name_en")
        private String nameEn;


        @SerializedName("bluetooth_name")
        private String bluetoothName;

        public Product() {
        }

        public int getAlbumDialNumber() {
            return albumDialNumber;
        }

        public String getAndroid() {
            return android == null ? "" : android;
        }

        public String getBluetoothName() {
            return bluetoothName == null ? "" : bluetoothName;
        }

        /**
         * Each int[] getter returns a new two-element zero array when its field is null, so
         * callers can index [0] and [1] without a null check. A non-null array from JSON is
         * returned as is, whatever its length.
         */
        public int[] getDevicePreview() {
            return devicePreview == null ? new int[2] : devicePreview;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public int[] getDialSize() {
            return dialSize == null ? new int[2] : dialSize;
        }

        public int getDialStyle() {
            return dialStyle;
        }

        public String getFrameImg() {
            return frameImg == null ? "" : frameImg;
        }

        public String getIos() {
            return ios == null ? "" : ios;
        }

        public String getNameEn() {
            return nameEn == null ? "" : nameEn;
        }

        public String getNameZh() {
            return nameZh == null ? "" : nameZh;
        }

        public int getPid() {
            return pid;
        }

        public int getPreviewWidth() {
            return previewWidth;
        }

        public int getRadius() {
            return radius;
        }

        public String getRealImg() {
            return realImg == null ? "" : realImg;
        }

        /**
         * As with getDevice, a null field yields a fresh empty list that is not kept.
         */
        public List<Integer> getScanType() {
            return scanType == null ? new ArrayList<>() : scanType;
        }

        public int[] getTableFrame() {
            return tableFrame == null ? new int[2] : tableFrame;
        }

        public void setAlbumDialNumber(int albumDialNumber) {
            this.albumDialNumber = albumDialNumber;
        }

        public void setAndroid(String android) {
            this.android = android;
        }

        public void setBluetoothName(String bluetoothName) {
            this.bluetoothName = bluetoothName;
        }

        public void setDevicePreview(int[] devicePreview) {
            this.devicePreview = devicePreview;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public void setDialSize(int[] dialSize) {
            this.dialSize = dialSize;
        }

        public void setDialStyle(int dialStyle) {
            this.dialStyle = dialStyle;
        }

        public void setFrameImg(String frameImg) {
            this.frameImg = frameImg;
        }

        public void setIos(String ios) {
            this.ios = ios;
        }

        public void setNameEn(String nameEn) {
            this.nameEn = nameEn;
        }

        public void setNameZh(String nameZh) {
            this.nameZh = nameZh;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public void setPreviewWidth(int previewWidth) {
            this.previewWidth = previewWidth;
        }

        public void setRadius(int radius) {
            this.radius = radius;
        }

        public void setRealImg(String realImg) {
            this.realImg = realImg;
        }

        public void setScanType(List<Integer> scanType) {
            this.scanType = scanType;
        }

        public void setTableFrame(int[] tableFrame) {
            this.tableFrame = tableFrame;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // This field order is the wire format: readFromParcel mirrors it line for line, and
            // any mismatch shifts every later read onto the wrong field.
            parcel.writeInt(pid);
            parcel.writeInt(deviceType);
            // writeList writes each Integer as a tagged value, which readList reads back using the
            // supplied class loader.
            parcel.writeList(scanType);

            parcel.writeString(android);
            parcel.writeString(ios);
            parcel.writeInt(albumDialNumber);
            parcel.writeIntArray(devicePreview);
            parcel.writeInt(previewWidth);
            parcel.writeIntArray(dialSize);
            parcel.writeInt(dialStyle);
            parcel.writeInt(radius);
            parcel.writeIntArray(tableFrame);
            parcel.writeString(frameImg);
            parcel.writeString(realImg);
            parcel.writeString(nameZh);
            parcel.writeString(nameEn);
            parcel.writeString(bluetoothName);
        }

        public void readFromParcel(Parcel parcel) {
            pid = parcel.readInt();
            deviceType = parcel.readInt();
            // The list is created before readList fills it, so scanType is non-null after
            // unparceling.
            scanType = new ArrayList<>();
            parcel.readList(scanType, Integer.class.getClassLoader());
            android = parcel.readString();
            ios = parcel.readString();
            albumDialNumber = parcel.readInt();
            // createIntArray gives null when a null array was written, and the getters then turn
            // that into a two-element zero array.
            devicePreview = parcel.createIntArray();
            previewWidth = parcel.readInt();
            dialSize = parcel.createIntArray();
            dialStyle = parcel.readInt();
            radius = parcel.readInt();
            tableFrame = parcel.createIntArray();
            frameImg = parcel.readString();
            realImg = parcel.readString();
            nameZh = parcel.readString();
            nameEn = parcel.readString();
            bluetoothName = parcel.readString();
        }

        public Product(Parcel parcel) {
            readFromParcel(parcel);
        }

        public static final Creator<Product> CREATOR = new Creator<Product>() {
            @Override
            public Product createFromParcel(Parcel parcel) {
                return new Product(parcel);
            }

            @Override
            public Product[] newArray(int i) {
                return new Product[i];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeParcelable writes the class name before the object, so a null bindConfig is
        // restored as null by readParcelable.
        parcel.writeParcelable(bindConfig, i);
        // Each Product goes through writeList; readFromParcel reads the list back with Product's
        // class loader so the Parcelable class can be resolved.
        parcel.writeList(device);
        parcel.writeInt(id);
    }

    public void readFromParcel(Parcel parcel) {
        bindConfig = parcel.readParcelable(BindConfig.class.getClassLoader());
        // A fresh list is filled here, so device is non-null after unparceling.
        device = new ArrayList<>();
        parcel.readList(device, Product.class.getClassLoader());
        id = parcel.readInt();
    }

    public BindEntry(Parcel parcel) {
        readFromParcel(parcel);
    }

    public static final Creator<BindEntry> CREATOR = new Creator<BindEntry>() {
        @Override
        public BindEntry createFromParcel(Parcel parcel) {
            return new BindEntry(parcel);
        }

        @Override
        public BindEntry[] newArray(int i) {
            return new BindEntry[i];
        }
    };
}
