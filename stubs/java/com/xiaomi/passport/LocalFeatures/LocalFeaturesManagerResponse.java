/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.LocalFeatures;

import android.accounts.AccountAuthenticatorResponse;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** Hands the "get STS URL" answer back to whoever asked, through the phone's account response. */
public class LocalFeaturesManagerResponse implements Parcelable {
    private final AccountAuthenticatorResponse response;

    public LocalFeaturesManagerResponse(AccountAuthenticatorResponse response) {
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

    public static final Creator<LocalFeaturesManagerResponse> CREATOR = new Creator<LocalFeaturesManagerResponse>() {
        @Override
        public LocalFeaturesManagerResponse createFromParcel(Parcel in) {
            return new LocalFeaturesManagerResponse(in.readParcelable(AccountAuthenticatorResponse.class.getClassLoader()));
        }

        @Override
        public LocalFeaturesManagerResponse[] newArray(int size) {
            return new LocalFeaturesManagerResponse[size];
        }
    };
}
