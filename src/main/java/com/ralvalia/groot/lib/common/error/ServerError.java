/*
 * Specialises Error for server failures: its string constructors fix the type to SERVER_CODE and
 * it adds an optional Bundle of extra data. The bundle is written after the three base fields and
 * read back after them with this class's class loader.
 */
package com.ralvalia.groot.lib.common.error;

import android.os.Bundle;
import android.os.Parcel;

/**
 * @desc 服务器错误
 */
public class ServerError extends Error {

    public ServerError(String detail) {
        super(SERVER_CODE, DEFAULT_CODE, detail);
    }

    public ServerError(int code, String detail) {
        super(SERVER_CODE, code, detail);
    }


    /**
     * Starts null and is set only through setBundle or by reading a parcel.
     */
    private Bundle bundle;

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * The type comes from the parcel here, not from SERVER_CODE, and the input must follow
     * writeToParcel's layout with the base fields first.
     */
    public ServerError(Parcel in) {
        super(in);
        bundle = in.readBundle(ServerError.class.getClassLoader());
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        bundle = in.readBundle(ServerError.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeBundle(bundle);
    }

    /**
     * Needed so that unparcelling yields a ServerError with its bundle instead of a plain Error.
     */
    public static final Creator<ServerError> CREATOR = new Creator<ServerError>() {
        @Override
        public ServerError createFromParcel(Parcel in) {
            return new ServerError(in);
        }

        @Override
        public ServerError[] newArray(int size) {
            return new ServerError[size];
        }
    };
}
