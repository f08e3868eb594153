/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.accountsdk.account.data;

public class PhoneTokenRegisterParams implements android.os.Parcelable {
    public final String phone;
    public final String ticketToken;
    public final ActivatorPhoneInfo activatorPhoneInfo;
    public final String password;
    public final String region;

    private PhoneTokenRegisterParams(Builder b) {
        phone = b.phone;
        ticketToken = b.ticketToken;
        activatorPhoneInfo = b.activatorPhoneInfo;
        password = b.password;
        region = b.region;
    }

    public static Builder copyFrom(PhoneTokenRegisterParams p) {
        Builder b = new Builder();
        b.phone = p.phone;
        b.ticketToken = p.ticketToken;
        b.activatorPhoneInfo = p.activatorPhoneInfo;
        b.password = p.password;
        b.region = p.region;
        return b;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(phone);
        dest.writeString(ticketToken);
        dest.writeParcelable(activatorPhoneInfo, flags);
        dest.writeString(password);
        dest.writeString(region);
    }

    public static final Creator<PhoneTokenRegisterParams> CREATOR = new Creator<PhoneTokenRegisterParams>() {
        @Override
        public PhoneTokenRegisterParams createFromParcel(android.os.Parcel in) {
            Builder b = new Builder().phoneTicketToken(in.readString(), in.readString());
            b.activatorPhoneInfo = in.readParcelable(ActivatorPhoneInfo.class.getClassLoader());
            return b.password(in.readString()).region(in.readString()).build();
        }

        @Override
        public PhoneTokenRegisterParams[] newArray(int size) {
            return new PhoneTokenRegisterParams[size];
        }
    };

    public static class Builder {
        private String phone;
        private String ticketToken;
        private ActivatorPhoneInfo activatorPhoneInfo;
        private String password;
        private String region;

        public Builder phoneTicketToken(String phone, String ticketToken) {
            this.phone = phone;
            this.ticketToken = ticketToken;
            return this;
        }

        public Builder phoneHashActivatorToken(ActivatorPhoneInfo activatorPhoneInfo) {
            this.activatorPhoneInfo = activatorPhoneInfo;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder region(String region) {
            this.region = region;
            return this;
        }

        public PhoneTokenRegisterParams build() {
            return new PhoneTokenRegisterParams(this);
        }
    }
}
