/*
 * Immutable carrier for the four values that are sent when an authorization code is exchanged for
 * an access token: code, sid, callback and appid. A value is made either through the nested
 * Builder or by rebuilding it from a Parcel, which lets it travel in intents and bundles.
 * writeToParcel and the Parcel constructor read and write the four strings in the same fixed
 * order, and the parcel format depends on that order.
 */
package com.xiaomi.passport.sns;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @see {@link SNSManager}
 */
public class GetSNSAccessTokenParams implements Parcelable {
    public final String code;
    public final String sid;
    public final String callback;
    public final String appid;


    /**
     * Android uses this creator to rebuild instances from a Parcel. It hands the Parcel to the
     * private constructor, which reads the fields in write order.
     */
    public static final Parcelable.Creator<GetSNSAccessTokenParams> CREATOR = new Parcelable.Creator<GetSNSAccessTokenParams>() {
        @Override
        public GetSNSAccessTokenParams createFromParcel(Parcel source) {
            return new GetSNSAccessTokenParams(source);
        }

        @Override
        public GetSNSAccessTokenParams[] newArray(int size) {
            return new GetSNSAccessTokenParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // The order here must match the Parcel constructor exactly; if one changes and the other
        // does not, values land in the wrong fields, for example sid would be read as code.
        dest.writeString(code);
        dest.writeString(sid);
        dest.writeString(callback);
        dest.writeString(appid);
    }

    private GetSNSAccessTokenParams(Builder builder) {
        this.code = builder.code;
        this.sid = builder.sid;
        this.callback = builder.callback;
        this.appid = builder.appid;

    }

    /**
     * Reads code, sid, callback and appid in the order writeToParcel wrote them; any field written
     * as null comes back as null.
     */
    private GetSNSAccessTokenParams(Parcel in) {
        this.code = in.readString();
        this.sid = in.readString();
        this.callback = in.readString();
        this.appid = in.readString();

    }

    /**
     * Any field that is never set stays null, and build does no checking. SNSManager.snsLogin
     * later rejects an empty code, appid or sid, but callback may be null and is sent as an empty
     * string.
     */
    public static class Builder {
        private String code;
        private String sid;
        private String callback;
        private String appid;

        public Builder code(String code) {
            this.code = code;
            return this;
        }

        public Builder sid(String sid) {
            this.sid = sid;
            return this;
        }

        public Builder callback(String callback) {
            this.callback = callback;
            return this;
        }

        public Builder appid(String appid) {
            this.appid = appid;
            return this;
        }


        public GetSNSAccessTokenParams build() {
            return new GetSNSAccessTokenParams(this);
        }
    }
}
