/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountInfo implements Parcelable {
    private final String userId;
    private final String passToken;
    private final String serviceToken;
    private final String security;
    private final String autoLoginUrl;
    private final boolean hasPwd;

    private AccountInfo(Builder b) {
        userId = b.userId;
        passToken = b.passToken;
        serviceToken = b.serviceToken;
        security = b.security;
        autoLoginUrl = b.autoLoginUrl;
        hasPwd = b.hasPwd;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassToken() {
        return passToken;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public String getSecurity() {
        return security;
    }

    public String getAutoLoginUrl() {
        return autoLoginUrl;
    }

    public boolean hasPwd() {
        return hasPwd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(passToken);
        dest.writeString(serviceToken);
        dest.writeString(security);
        dest.writeString(autoLoginUrl);
        dest.writeInt(hasPwd ? 1 : 0);
    }

    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return new Builder().userId(in.readString()).passToken(in.readString()).serviceToken(in.readString())
                    .security(in.readString()).autoLoginUrl(in.readString()).hasPwd(in.readInt() == 1).build();
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };

    public static class Builder {
        private String userId;
        private String passToken;
        private String serviceToken;
        private String security;
        private String autoLoginUrl;
        private boolean hasPwd;

        public Builder userId(String v) { userId = v; return this; }
        public Builder passToken(String v) { passToken = v; return this; }
        public Builder serviceToken(String v) { serviceToken = v; return this; }
        public Builder security(String v) { security = v; return this; }
        public Builder autoLoginUrl(String v) { autoLoginUrl = v; return this; }
        public Builder hasPwd(boolean v) { hasPwd = v; return this; }

        public AccountInfo build() {
            return new AccountInfo(this);
        }
    }
}
