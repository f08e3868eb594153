/*
 * Holds the response of a password login: it is read from JSON through Gson's @SerializedName keys
 * and passed between Android components as a Parcelable. The top-level object carries the account
 * id, a new-user flag and three tokens with their expiry times. It also carries nested Region,
 * Country, Extend (wrapping UserDetail) and ThirdTokens (wrapping Mi) objects, and each of these
 * parcels itself. Each class writes its fields in one fixed order in writeToParcel and reads them
 * back in that same order in both its Parcel constructor and readFromParcel, so those three must
 * be edited together. String getters turn null into an empty string, and getThirdTokens and getMi
 * create an empty object on first use.
 */
package com.ralvalia.groot.user.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Gson and the Parcel readers fill the fields directly, not through the setters. A key missing
 * from the JSON therefore leaves a string field null and a number at 0, and only the getters apply
 * the null-to-empty handling.
 */
public class LoginByPasswordResult implements Parcelable {
    private String uid;
    @SerializedName("is_new")
    private int isNew;
    @SerializedName("auth_token")
    private String authToken;
    @SerializedName("service_token")
    private String serviceToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("service_expire")
    private long serviceExpire;
    @SerializedName("refresh_expire")
    private long refreshExpire;

    private Region region;
    private Country country;
    private Extend extend;
    @SerializedName("third_tokens")
    private ThirdTokens thirdTokens;
    @SerializedName("third_icon")
    private String thirdIcon;
    @SerializedName("third_name")
    private String thirdName;

    /**
     * Parcels name and then endpoint as two strings. Its JSON keys are the plain field names,
     * since neither field is annotated.
     */
    public static class Region implements Parcelable {
        private String name;
        private String endpoint;

        public Region() {

        }

        /**
         * CREATOR uses this constructor to build a fresh Region, while readFromParcel below
         * refills an existing instance; both read in the order writeToParcel writes.
         */
        public Region(Parcel in) {
            name = in.readString();
            endpoint = in.readString();
        }

        /**
         * Overwrites both fields from the current parcel position, so the parcel must be
         * positioned at data that this class's writeToParcel produced.
         */
        public void readFromParcel(Parcel src) {
            name = src.readString();
            endpoint = src.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(endpoint);
        }

        @Override
        public int describeContents() {
            // Zero declares that no file descriptors are among the parceled contents; every class
            // in this file returns 0 because it parcels only strings, numbers and nested
            // parcelables.
            return 0;
        }

        /**
         * The Parcelable contract requires this public static CREATOR; readParcelable in the
         * enclosing class locates it through the Region class to rebuild an instance.
         */
        public static final Creator<Region> CREATOR = new Creator<Region>() {
            @Override
            public Region createFromParcel(Parcel in) {
                return new Region(in);
            }

            @Override
            public Region[] newArray(int size) {
                return new Region[size];
            }
        };

        public String getEndpoint() {
            // Returns "" instead of null, so callers can compare or concatenate without a null
            // check; the field itself can still be null after parsing or unparceling.
            return endpoint == null ? "" : endpoint;
        }

        public String getName() {
            return name == null ? "" : name;
        }

        public void setEndpoint(String endpoint) {
            this.endpoint = endpoint;
        }

        public void setName(String name) {
            this.name = name;
        }
    }


    /**
     * Parcels exactly one string, code; its JSON key is the field name.
     */
    public static class Country implements Parcelable {
        private String code;

        public Country() {

        }

        public Country(Parcel in) {
            code = in.readString();
        }

        public void readFromParcel(Parcel src) {
            code = src.readString();
        }

        public static final Creator<Country> CREATOR = new Creator<Country>() {
            @Override
            public Country createFromParcel(Parcel in) {
                return new Country(in);
            }

            @Override
            public Country[] newArray(int size) {
                return new Country[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(code);
        }


        public String getCode() {
            // A missing code, whether from JSON or a parcel, comes back as "".
            return code == null ? "" : code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

    /**
     * Wraps one nested Mi that is parceled with writeParcelable. That call records the class
     * before the fields so readParcelable can find Mi.CREATOR, and a null mi is written as a null
     * marker and read back as null.
     */
    public static class ThirdTokens implements Parcelable {
        private Mi mi;

        public ThirdTokens() {

        }

        /**
         * Creates and keeps an empty Mi when none is set, so this getter changes the object. A
         * ThirdTokens that would have parceled a null mi parcels an empty Mi after getMi has been
         * called once.
         */
        public Mi getMi() {
            if (mi == null)
                mi = new Mi();
            return mi;
        }

        public ThirdTokens(Parcel in) {
            // Mi's own class loader is passed so that readParcelable can resolve the app's Mi
            // class while unmarshalling.
            mi = in.readParcelable(Mi.class.getClassLoader());
        }

        public static final Creator<ThirdTokens> CREATOR = new Creator<ThirdTokens>() {
            @Override
            public ThirdTokens createFromParcel(Parcel in) {
                return new ThirdTokens(in);
            }

            @Override
            public ThirdTokens[] newArray(int size) {
                return new ThirdTokens[size];
            }
        };

        /**
         * Replaces mi in place using the same single readParcelable that the constructor uses.
         */
        public void readFromParcel(Parcel parcel) {
            mi = parcel.readParcelable(Mi.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // The flags received are handed on unchanged to the nested Mi.
            parcel.writeParcelable(mi, i);
        }

        public void setMi(Mi mi) {
            this.mi = mi;
        }

        /**
         * Mi account tokens. Parcel order is norlatixToken, norlatixExpire, miAccessToken,
         * miAccessExpire, miId; this string/long alternation must match exactly in writeToParcel,
         * the Parcel constructor and readFromParcel.
         */
        public static class Mi implements Parcelable {
            @SerializedName("norlatix_token")
            private String norlatixToken;
            @SerializedName("norlatix_expire")
            private long norlatixExpire;
            @SerializedName("mi_access_token")
            private String miAccessToken;
            @SerializedName("mi_access_expire")
            private long miAccessExpire;
            @SerializedName("mi_id")
            private String miId;


            public Mi() {

            }

            /**
             * Reads the two string/long pairs and then a string. Reading a long where a string was
             * written would misalign miAccessToken and every field after it.
             */
            public Mi(Parcel in) {
                norlatixToken = in.readString();
                norlatixExpire = in.readLong();
                miAccessToken = in.readString();
                miAccessExpire = in.readLong();
                miId = in.readString();
            }

            public static final Creator<Mi> CREATOR = new Creator<Mi>() {
                @Override
                public Mi createFromParcel(Parcel in) {
                    return new Mi(in);
                }

                @Override
                public Mi[] newArray(int size) {
                    return new Mi[size];
                }
            };

            public void readFromParcel(Parcel parcel) {
                norlatixToken = parcel.readString();
                norlatixExpire = parcel.readLong();

                miAccessToken = parcel.readString();
                miAccessExpire = parcel.readLong();

                miId = parcel.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeString(norlatixToken);
                parcel.writeLong(norlatixExpire);

                parcel.writeString(miAccessToken);
                parcel.writeLong(miAccessExpire);

                parcel.writeString(miId);
            }

            /**
             * Returns the raw long, which is 0 when the key was absent; the expiry getters do no
             * null or range handling.
             */
            public long getMiAccessExpire() {
                return miAccessExpire;
            }

            public String getMiAccessToken() {
                return miAccessToken == null ? "" : miAccessToken;
            }

            public String getMiId() {
                return miId == null ? "" : miId;
            }

            public long getNorlatixExpire() {
                return norlatixExpire;
            }

            public String getNorlatixToken() {
                return norlatixToken == null ? "" : norlatixToken;
            }

            public void setMiAccessExpire(long miAccessExpire) {
                this.miAccessExpire = miAccessExpire;
            }

            public void setMiAccessToken(String miAccessToken) {
                this.miAccessToken = miAccessToken;
            }

            public void setMiId(String miId) {
                this.miId = miId;
            }

            public void setNorlatixExpire(long norlatixExpire) {
                this.norlatixExpire = norlatixExpire;
            }

            public void setNorlatixToken(String norlatixToken) {
                this.norlatixToken = norlatixToken;
            }
        }
    }

    /**
     * Carries only user_detail. Unlike getThirdTokens, getUserDetail returns null when the key is
     * missing from the JSON or when a null was parceled.
     */
    public static class Extend implements Parcelable {

        @SerializedName("user_detail")
        private UserDetail userDetail;

        public Extend() {

        }

        public Extend(Parcel in) {
            userDetail = in.readParcelable(UserDetail.class.getClassLoader());
        }

        public void readFromParcel(Parcel src) {
            userDetail = src.readParcelable(UserDetail.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(userDetail, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Extend> CREATOR = new Creator<Extend>() {
            @Override
            public Extend createFromParcel(Parcel in) {
                return new Extend(in);
            }

            @Override
            public Extend[] newArray(int size) {
                return new Extend[size];
            }
        };

        /**
         * Parcels int, int, string, int in declaration order. The two verified flags and
         * emptyPassword are raw ints passed through without interpretation.
         */
        public static class UserDetail implements Parcelable {
            @SerializedName("email_verified")
            private int emailVerified;
            @SerializedName("phone_verified")
            private int phoneVerified;
            @SerializedName("third_ext_type")
            private String thirdExtType;
            @SerializedName("empty_password")
            private int emptyPassword;


            public UserDetail() {

            }

            public UserDetail(Parcel in) {
                emailVerified = in.readInt();
                phoneVerified = in.readInt();
                thirdExtType = in.readString();
                emptyPassword = in.readInt();
            }

            public void readFromParcel(Parcel src) {
                emailVerified = src.readInt();
                phoneVerified = src.readInt();
                thirdExtType = src.readString();
                emptyPassword = src.readInt();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(emailVerified);
                dest.writeInt(phoneVerified);
                dest.writeString(thirdExtType);
                dest.writeInt(emptyPassword);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<UserDetail> CREATOR = new Creator<UserDetail>() {
                @Override
                public UserDetail createFromParcel(Parcel in) {
                    return new UserDetail(in);
                }

                @Override
                public UserDetail[] newArray(int size) {
                    return new UserDetail[size];
                }
            };

            public int getEmailVerified() {
                return emailVerified;
            }

            public int getEmptyPassword() {
                return emptyPassword;
            }

            public int getPhoneVerified() {
                return phoneVerified;
            }

            /**
             * Unlike the other string getters in this file, this one returns the field as stored,
             * which may be null.
             */
            public String getThirdExtType() {
                return thirdExtType;
            }

            public void setEmailVerified(int emailVerified) {
                this.emailVerified = emailVerified;
            }

            public void setEmptyPassword(int emptyPassword) {
                this.emptyPassword = emptyPassword;
            }

            public void setPhoneVerified(int phoneVerified) {
                this.phoneVerified = phoneVerified;
            }

            public void setThirdExtType(String thirdExtType) {
                this.thirdExtType = thirdExtType;
            }
        }

        /**
         * May return null; check it before reading any UserDetail flag.
         */
        public UserDetail getUserDetail() {
            return userDetail;
        }

        public void setUserDetail(UserDetail userDetail) {
            this.userDetail = userDetail;
        }
    }

    public LoginByPasswordResult() {

    }

    public String getAuthToken() {
        return authToken == null ? "" : authToken;
    }

    /**
     * Returns null when the response had no country; getRegion and getExtend behave the same way,
     * unlike the lazily created getThirdTokens.
     */
    public Country getCountry() {
        return country;
    }

    public Extend getExtend() {
        return extend;
    }

    public int getIsNew() {
        return isNew;
    }

    public long getRefreshExpire() {
        return refreshExpire;
    }

    public String getRefreshToken() {
        return refreshToken == null ? "" : refreshToken;
    }

    public Region getRegion() {
        return region;
    }

    public long getServiceExpire() {
        return serviceExpire;
    }

    public String getServiceToken() {
        return serviceToken == null ? "" : serviceToken;
    }

    public String getThirdIcon() {
        return thirdIcon == null ? "" : thirdIcon;
    }

    public String getThirdName() {
        return thirdName == null ? "" : thirdName;
    }

    /**
     * Example: on a result parsed without third_tokens, getThirdTokens().getMi().getMiId() returns
     * "" and leaves both empty objects attached. A later writeToParcel then writes them where it
     * would have written a null.
     */
    public ThirdTokens getThirdTokens() {
        if (thirdTokens == null)
            thirdTokens = new ThirdTokens();
        return thirdTokens;
    }

    public String getUid() {
        return uid == null ? "" : uid;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public void setExtend(Extend extend) {
        this.extend = extend;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public void setRefreshExpire(long refreshExpire) {
        this.refreshExpire = refreshExpire;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public void setServiceExpire(long serviceExpire) {
        this.serviceExpire = serviceExpire;
    }

    public void setServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }

    public void setThirdIcon(String thirdIcon) {
        this.thirdIcon = thirdIcon;
    }

    public void setThirdName(String thirdName) {
        this.thirdName = thirdName;
    }

    public void setThirdTokens(ThirdTokens thirdTokens) {
        this.thirdTokens = thirdTokens;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Writes uid, isNew, the three tokens, the two expiries, then region, country, extend and
     * thirdTokens, then thirdIcon and thirdName. A Parcel carries no field names, so
     * readFromParcel and the Parcel constructor must match this order field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeInt(isNew);
        dest.writeString(authToken);
        dest.writeString(serviceToken);
        dest.writeString(refreshToken);
        dest.writeLong(serviceExpire);
        dest.writeLong(refreshExpire);
        // Any nested object may be null here: writeParcelable records the null, and the matching
        // readParcelable returns null.
        dest.writeParcelable(region, flags);
        dest.writeParcelable(country, flags);
        dest.writeParcelable(extend, flags);
        dest.writeParcelable(thirdTokens, flags);
        dest.writeString(thirdIcon);
        dest.writeString(thirdName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Refills this existing instance in place and replaces every field, including the nested
     * objects, with what was read.
     */
    public void readFromParcel(Parcel src) {
        uid = src.readString();
        isNew = src.readInt();
        authToken = src.readString();
        serviceToken = src.readString();
        refreshToken = src.readString();
        serviceExpire = src.readLong();
        refreshExpire = src.readLong();

        // Each nested read uses that type's class loader to find its CREATOR; the four reads must
        // stay in the order region, country, extend, thirdTokens.
        region = src.readParcelable(Region.class.getClassLoader());
        country = src.readParcelable(Country.class.getClassLoader());
        extend = src.readParcelable(Extend.class.getClassLoader());
        thirdTokens = src.readParcelable(ThirdTokens.class.getClassLoader());
        thirdIcon = src.readString();
        thirdName = src.readString();
    }

    /**
     * Performs the same reads as readFromParcel; CREATOR calls this constructor, so a change to
     * the order must be made in both places.
     */
    public LoginByPasswordResult(Parcel in) {
        uid = in.readString();
        isNew = in.readInt();
        authToken = in.readString();
        serviceToken = in.readString();
        refreshToken = in.readString();
        serviceExpire = in.readLong();
        refreshExpire = in.readLong();

        region = in.readParcelable(Region.class.getClassLoader());
        country = in.readParcelable(Country.class.getClassLoader());
        extend = in.readParcelable(Extend.class.getClassLoader());
        thirdTokens = in.readParcelable(ThirdTokens.class.getClassLoader());
        thirdIcon = in.readString();
        thirdName = in.readString();
    }

    /**
     * Rebuilds a LoginByPasswordResult through the Parcel constructor; newArray supplies typed
     * arrays for parceled arrays of results.
     */
    public static final Creator<LoginByPasswordResult> CREATOR = new Creator<LoginByPasswordResult>() {
        @Override
        public LoginByPasswordResult createFromParcel(Parcel in) {
            return new LoginByPasswordResult(in);
        }

        @Override
        public LoginByPasswordResult[] newArray(int size) {
            return new LoginByPasswordResult[size];
        }
    };
}
