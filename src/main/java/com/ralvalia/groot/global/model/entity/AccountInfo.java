/*
 * Holds a user's account fields, parsed from JSON and passed between components as a Parcelable.
 * Two snake_case JSON names are mapped through SerializedName. Most string getters return ""
 * instead of null, so the binding checks treat null and empty the same way. Third-party bindings
 * are tested and cleared per ThirdAccountType through the matching field. Fields cross a Parcel in
 * a fixed order that differs from the declaration order, and both readers must mirror
 * writeToParcel.
 */
package com.ralvalia.groot.global.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class AccountInfo implements Parcelable {
    /**
     * Both factory methods delegate to the Parcel constructor, which reads fields in writeToParcel
     * order.
     */
    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel source) {
            return new AccountInfo(source);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };
    private String uid;
    private String email;
    private int sex;
    private String name;
    private String phone;
    private boolean password;
    private String mi;
    private String wx;
    private String qq;
    private String facebook;
    private String google;
    private String icon;
    /**
     * Only the value 1 counts as verified in isEmailVerified.
     */
    @SerializedName("email_verified")
    private int emailVerified;
    @SerializedName("phone_verified")
    private int phoneVerified;
    private PersonProfile profile;

    public AccountInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: uid, name, phone, email,
     * password, the five third-party ids, icon, the two verification ints, sex and profile.
     * Reordering either side corrupts every field after the change.
     */
    public AccountInfo(Parcel in) {
        this.uid = in.readString();
        this.name = in.readString();
        this.phone = in.readString();
        this.email = in.readString();
        // The password flag travels as one byte: 1 for true, 0 for false. Any nonzero byte reads
        // back as true.
        this.password = in.readByte() != 0;
        this.mi = in.readString();
        this.wx = in.readString();
        this.qq = in.readString();
        this.facebook = in.readString();
        this.google = in.readString();
        this.icon = in.readString();
        this.emailVerified = in.readInt();
        this.phoneVerified = in.readInt();
        this.sex = in.readInt();
        // The PersonProfile class loader is passed so the nested Parcelable can be instantiated.
        this.profile = in.readParcelable(PersonProfile.class.getClassLoader());
    }

    public String getEmail() {
        return email == null ? "" : email;
    }

    public int getEmailVerified() {
        return emailVerified;
    }

    public String getFacebook() {
        return facebook == null ? "" : facebook;
    }

    public String getGoogle() {
        return google == null ? "" : google;
    }

    public String getIcon() {
        return icon == null ? "" : icon;
    }

    public String getMi() {
        return mi == null ? "" : mi;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getPhone() {
        return phone == null ? "" : phone;
    }

    public int getPhoneVerified() {
        return phoneVerified;
    }

    public PersonProfile getProfile() {
        return profile;
    }

    /**
     * getQQ and getQq read the same qq field, so either spelling returns the same value.
     */
    public String getQQ() {
        return qq == null ? "" : qq;
    }

    public String getQq() {
        return qq == null ? "" : qq;
    }

    public int getSex() {
        return sex;
    }

    public String getUid() {
        // This getter returns the raw field, which may be null, unlike the other string getters.
        return uid;
    }

    public String getWx() {
        return wx == null ? "" : wx;
    }

    /**
     * Goes through the getters, so a null id counts as not bound. A null or unlisted account type
     * returns false.
     */
    public boolean isBindThird(ThirdAccountType accountType) {
        if (accountType == ThirdAccountType.MI) {
            return !TextUtils.isEmpty(getMi());
        } else if (accountType == ThirdAccountType.WX) {
            return !TextUtils.isEmpty(getWx());
        } else if (accountType == ThirdAccountType.QQ) {
            return !TextUtils.isEmpty(getQQ());
        } else if (accountType == ThirdAccountType.FACEBOOK) {
            return !TextUtils.isEmpty(getFacebook());
        } else if (accountType == ThirdAccountType.GOOGLE) {
            return !TextUtils.isEmpty(getGoogle());
        }
        return false;
    }

    /**
     * Reads the raw field, so null and empty both report as not bound.
     */
    public synchronized boolean isEmailBind() {
        return !TextUtils.isEmpty(email);
    }

    public boolean isEmailVerified() {
        // An account with no email counts as verified. Example: email "" with emailVerified 0
        // returns true, while a set email with emailVerified 0 returns false.
        return TextUtils.isEmpty(getEmail()) || getEmailVerified() == 1;
    }

    public boolean isPassword() {
        return password;
    }

    public synchronized boolean isPhoneBind() {
        return !TextUtils.isEmpty(phone);
    }

    /**
     * Same field order as the Parcel constructor, but it overwrites this existing instance instead
     * of creating a new one.
     */
    public void readFromParcel(Parcel source) {
        this.uid = source.readString();
        this.name = source.readString();
        this.phone = source.readString();
        this.email = source.readString();
        this.password = source.readByte() != 0;
        this.mi = source.readString();
        this.wx = source.readString();
        this.qq = source.readString();
        this.facebook = source.readString();
        this.google = source.readString();
        this.icon = source.readString();
        this.emailVerified = source.readInt();
        this.phoneVerified = source.readInt();
        this.sex = source.readInt();
        this.profile = source.readParcelable(PersonProfile.class.getClassLoader());
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailVerified(int emailVerified) {
        this.emailVerified = emailVerified;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setGoogle(String google) {
        this.google = google;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setMi(String mi) {
        this.mi = mi;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoneVerified(int phoneVerified) {
        this.phoneVerified = phoneVerified;
    }

    public void setProfile(PersonProfile profile) {
        this.profile = profile;
    }

    /**
     * setQQ and setQq write the same qq field.
     */
    public void setQQ(String qq) {
        this.qq = qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Blanks the id with "" rather than null, so isBindThird then returns false and the getter
     * returns "". A null or unlisted type leaves everything unchanged.
     */
    public void setUnbindThird(ThirdAccountType accountType) {
        if (accountType == ThirdAccountType.MI) {
            setMi("");
        } else if (accountType == ThirdAccountType.WX) {
            setWx("");
        } else if (accountType == ThirdAccountType.QQ) {
            setQq("");
        } else if (accountType == ThirdAccountType.FACEBOOK) {
            setFacebook("");
        } else if (accountType == ThirdAccountType.GOOGLE) {
            setGoogle("");
        }
    }

    public void setWx(String wx) {
        this.wx = wx;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract for the constructor and readFromParcel. Any new field
        // must be added at the same position on all three sides.
        dest.writeString(this.uid);
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        dest.writeByte(this.password ? (byte) 1 : (byte) 0);
        dest.writeString(this.mi);
        dest.writeString(this.wx);
        dest.writeString(this.qq);
        dest.writeString(this.facebook);
        dest.writeString(this.google);
        dest.writeString(this.icon);
        dest.writeInt(this.emailVerified);
        dest.writeInt(this.phoneVerified);
        dest.writeInt(this.sex);
        dest.writeParcelable(this.profile, flags);
    }
}
