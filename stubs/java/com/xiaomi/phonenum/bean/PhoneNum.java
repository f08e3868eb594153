/*
 * Plain stand-in of the phone-number SDK (com.xiaomi.phonenum), which is not rebuilt: only the
 * members the app's copied SDK files call. Network calls go to the app's server setting.
 */
package com.xiaomi.phonenum.bean;

public class PhoneNum {
    public final int errorCode;
    public final String errorMsg;
    public final String number;
    public final String numberHash;
    public final String iccid;
    public final String token;
    public final String copywriter;
    public final String operatorLink;
    public final boolean isVerified;

    private PhoneNum(Builder b) {
        errorCode = b.errorCode;
        errorMsg = b.errorMsg;
        number = b.number;
        numberHash = b.numberHash;
        iccid = b.iccid;
        token = b.token;
        copywriter = b.copywriter;
        operatorLink = b.operatorLink;
        isVerified = b.isVerified;
    }

    @Override
    public String toString() {
        return "PhoneNum{errorCode=" + errorCode + ", errorMsg=" + errorMsg + ", iccid=" + iccid
                + ", isVerified=" + isVerified + "}";
    }

    public static class Builder {
        private int errorCode;
        private String errorMsg;
        private String number;
        private String numberHash;
        private String iccid;
        private String token;
        private String copywriter;
        private String operatorLink;
        private boolean isVerified;

        public Builder errorCode(int v) { errorCode = v; return this; }
        public Builder errorMsg(String v) { errorMsg = v; return this; }
        public Builder number(String v) { number = v; return this; }
        public Builder numberHash(String v) { numberHash = v; return this; }
        public Builder iccid(String v) { iccid = v; return this; }
        public Builder token(String v) { token = v; return this; }
        public Builder copywriter(String v) { copywriter = v; return this; }
        public Builder operatorLink(String v) { operatorLink = v; return this; }
        public Builder isVerified(boolean v) { isVerified = v; return this; }

        public PhoneNum build() {
            return new PhoneNum(this);
        }
    }
}
