/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.appwhitelist.pojo;

import android.text.TextUtils;

public class AppSignatureHash {
    public String sha1;
    public String md5;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppSignatureHash)) {
            return false;
        }
        AppSignatureHash other = (AppSignatureHash) o;
        return TextUtils.equals(sha1, other.sha1) && TextUtils.equals(md5, other.md5);
    }

    @Override
    public int hashCode() {
        return (sha1 == null ? 0 : sha1.hashCode()) * 31 + (md5 == null ? 0 : md5.hashCode());
    }

    public static class Builder {
        private final AppSignatureHash hash = new AppSignatureHash();

        public Builder sha1(String sha1) {
            hash.sha1 = sha1;
            return this;
        }

        public Builder md5(String md5) {
            hash.md5 = md5;
            return this;
        }

        public AppSignatureHash build() {
            return hash;
        }
    }
}
