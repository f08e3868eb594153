/*
 * Holds eight profile strings for an account behind getters that never return null, since each one
 * maps a null field to "". Setters store values unchanged, so clearing a field with null reads
 * back as an empty string.
 */
package com.ralvalia.groot.user.model.entity;

public class OldAccountInfo {

    /**
     * Fields carry an m prefix that the accessor names drop, so anything that maps by field name
     * sees mEmail, not email.
     */
    private String mEmail;
    private String mIcon;
    private String mMi;
    private String mName;
    private String mPhone;
    private String mQQ;
    private String mUid;
    private String mWX;

    public String getEmail() {
        return mEmail == null ? "" : mEmail;
    }

    public String getIcon() {
        return mIcon == null ? "" : mIcon;
    }

    public String getMi() {
        return mMi == null ? "" : mMi;
    }

    public String getName() {
        return mName == null ? "" : mName;
    }

    public String getPhone() {
        return mPhone == null ? "" : mPhone;
    }

    public String getQQ() {
        return mQQ == null ? "" : mQQ;
    }

    public String getUid() {
        return mUid == null ? "" : mUid;
    }

    public String getWX() {
        return mWX == null ? "" : mWX;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public void setIcon(String mIcon) {
        this.mIcon = mIcon;
    }

    public void setMi(String mMi) {
        this.mMi = mMi;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public void setQQ(String mQQ) {
        this.mQQ = mQQ;
    }

    public void setUid(String mUid) {
        this.mUid = mUid;
    }

    public void setWX(String mWX) {
        this.mWX = mWX;
    }
}
