/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

/** The server's answer on who, if anyone, holds a phone number. */
public class RegisterUserInfo implements Parcelable {
    public enum RegisterStatus {
        STATUS_NOT_REGISTERED, STATUS_REGISTERED_NOT_RECYCLED, STATUS_USED_POSSIBLY_RECYCLED
    }

    public final RegisterStatus status;
    public final String userId;
    public final String userName;
    public final String maskedUserId;
    public final String avatarAddress;
    public final String ticketToken;
    public final String phone;

    public RegisterUserInfo(RegisterStatus status, String userId, String userName, String maskedUserId,
            String avatarAddress, String ticketToken, String phone) {
        this.status = status;
        this.userId = userId;
        this.userName = userName;
        this.maskedUserId = maskedUserId;
        this.avatarAddress = avatarAddress;
        this.ticketToken = ticketToken;
        this.phone = phone;
    }

    public String getUserId() {
        return userId;
    }

    public String getAvartarAddress() {
        return avatarAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status.ordinal());
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(maskedUserId);
        dest.writeString(avatarAddress);
        dest.writeString(ticketToken);
        dest.writeString(phone);
    }

    public static final Creator<RegisterUserInfo> CREATOR = new Creator<RegisterUserInfo>() {
        @Override
        public RegisterUserInfo createFromParcel(Parcel in) {
            return new RegisterUserInfo(RegisterStatus.values()[in.readInt()], in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public RegisterUserInfo[] newArray(int size) {
            return new RegisterUserInfo[size];
        }
    };
}
