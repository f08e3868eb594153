/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

/** A SIM's number as the phone-number SDK obtained it. */
public class ActivatorPhoneInfo implements Parcelable {
    public final String phone;
    public final String phoneHash;
    public final String activatorToken;
    public final int slotId;
    public final String copyWriter;
    public final String operatorLink;

    public ActivatorPhoneInfo(String phone, String phoneHash, String activatorToken, int slotId,
            String copyWriter, String operatorLink) {
        this.phone = phone;
        this.phoneHash = phoneHash;
        this.activatorToken = activatorToken;
        this.slotId = slotId;
        this.copyWriter = copyWriter;
        this.operatorLink = operatorLink;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phone);
        dest.writeString(phoneHash);
        dest.writeString(activatorToken);
        dest.writeInt(slotId);
        dest.writeString(copyWriter);
        dest.writeString(operatorLink);
    }

    public static final Creator<ActivatorPhoneInfo> CREATOR = new Creator<ActivatorPhoneInfo>() {
        @Override
        public ActivatorPhoneInfo createFromParcel(Parcel in) {
            return new ActivatorPhoneInfo(in.readString(), in.readString(), in.readString(), in.readInt(),
                    in.readString(), in.readString());
        }

        @Override
        public ActivatorPhoneInfo[] newArray(int size) {
            return new ActivatorPhoneInfo[size];
        }
    };
}
