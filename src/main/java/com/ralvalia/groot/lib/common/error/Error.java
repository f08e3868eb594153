/*
 * Carries an error as a type, a code and a detail text, and flattens them into an Android Parcel.
 * writeToParcel writes them in the order type, code, detail, and both the Parcel constructor and
 * readFromParcel read them back in that same order, so all three must change together.
 */
package com.ralvalia.groot.lib.common.error;

import android.os.Parcel;
import android.os.Parcelable;

public class Error implements Parcelable {

    public static final int DEFAULT_CODE = -1;

    /**
     * 设备错误
     */
    public static final int DEVICE_CODE = -2;

    /**
     * 服务器错误
     */
    public static final int SERVER_CODE = -3;

    /**
     * Category of the error; the one- and two-argument constructors leave it at DEFAULT_CODE,
     * while ServerError sets SERVER_CODE.
     */
    private int type = DEFAULT_CODE;

    private int code;

    private String detail;

    /**
     * Leaves both type and code at DEFAULT_CODE (-1), so only the detail text tells such errors
     * apart.
     */
    public Error(String detail) {
        this(DEFAULT_CODE, DEFAULT_CODE, detail);
    }

    public Error(int code, String detail) {
        this(DEFAULT_CODE, code, detail);
    }

    public Error(int type, int code, String detail) {
        this.type = type;
        this.code = code;
        this.detail = detail;
    }

    public final int getCode() {
        return code;
    }

    public final String getDetail() {
        return detail;
    }

    public final int getType() {
        return type;
    }

    public void readFromParcel(Parcel in) {
        type = in.readInt();
        code = in.readInt();
        detail = in.readString();
    }

    @Override
    public String toString() {
        return "Error{" +
                "type=" + type +
                ", code=" + code +
                ", detail='" + detail + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero, since no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(code);
        dest.writeString(detail);
    }

    /**
     * Always rebuilds a base Error, so a subclass that writes extra fields needs its own CREATOR,
     * as ServerError has.
     */
    public static final Creator<Error> CREATOR = new Creator<Error>() {
        @Override
        public Error createFromParcel(Parcel in) {
            return new Error(in);
        }

        @Override
        public Error[] newArray(int size) {
            return new Error[size];
        }
    };

    /**
     * Reads the same type, code, detail order that writeToParcel writes.
     */
    public Error(Parcel in) {
        type = in.readInt();
        code = in.readInt();
        detail = in.readString();
    }
}
