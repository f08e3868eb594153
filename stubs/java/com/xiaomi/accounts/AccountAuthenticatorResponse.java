/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.accounts;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** Carries an account request's answer back to the phone's AccountManager. */
public class AccountAuthenticatorResponse implements Parcelable {
    private final android.accounts.AccountAuthenticatorResponse response;

    public AccountAuthenticatorResponse(android.accounts.AccountAuthenticatorResponse response) {
        this.response = response;
    }

    public void onResult(Bundle result) {
        response.onResult(result);
    }

    public void onError(int errorCode, String errorMessage) {
        response.onError(errorCode, errorMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(response, flags);
    }

    public static final Creator<AccountAuthenticatorResponse> CREATOR = new Creator<AccountAuthenticatorResponse>() {
        @Override
        public AccountAuthenticatorResponse createFromParcel(Parcel in) {
            return new AccountAuthenticatorResponse(
                    in.readParcelable(android.accounts.AccountAuthenticatorResponse.class.getClassLoader()));
        }

        @Override
        public AccountAuthenticatorResponse[] newArray(int size) {
            return new AccountAuthenticatorResponse[size];
        }
    };
}
