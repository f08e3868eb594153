/*
 * Reads the first signing certificate of installed packages through the package manager held in
 * GlobalSetting, and caches this app's own certificate. It also turns a package's certificate into
 * an upper-case MD5 and SHA-1 pair after checking the certificate's validity dates.
 * AppWhiteListManager uses the byte comparison with its own signature as a shortcut to allow, and
 * matches the hash pair against white-list entries. Every method returns null or false rather than
 * throwing when the global context is unset or the package is not installed.
 */
package com.xiaomi.passport.appwhitelist;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.xiaomi.accountsdk.utils.CloudCoder;
import com.xiaomi.accountsdk.utils.IOUtils;
import com.xiaomi.passport.appwhitelist.pojo.AppSignatureHash;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public class AppSignatureUtil {


    /**
     * Shared by all instances and stays null until a lookup succeeds, so a missing context or
     * package makes the next call try again.
     */
    private static volatile Signature selfSignature = null;

    public Signature getSelfSignature() {
        if (selfSignature != null) {
            return selfSignature;
        }
        if (GlobalSetting.getGlobalContext() == null) {
            return null;
        }
        selfSignature = getSignature(GlobalSetting.getGlobalContext().getPackageName());
        return selfSignature;
    }

    public Signature getSignature(String packageName) {
        if (GlobalSetting.getGlobalContext() == null) {
            return null;
        }
        try {
            // Only the first entry of the signatures array is used, so for packages with several
            // signers the others are ignored.
            return GlobalSetting.getGlobalContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0];
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public AppSignatureHash getValidSignatureHash(String packageName) {
        InputStream inputStream = null;
        try {
            Signature signature = getSignature(packageName);
            if (signature != null) {
                byte[] signatureBytes = signature.toByteArray();
                inputStream = new ByteArrayInputStream(signatureBytes);
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(inputStream);

                // check validity and throw CertificateException if invalid
                x509Certificate.checkValidity();

                // Both digests cover the raw certificate bytes from toByteArray, not the parsed
                // certificate, and are upper-cased before going into the hash object.
                String signatureDigestMD5 = CloudCoder.getDataMd5Digest(signatureBytes).toUpperCase();
                String signatureDigestSHA1 = CloudCoder.getDataSha1Digest(signatureBytes).toUpperCase();

                return new AppSignatureHash.Builder()
                        .sha1(signatureDigestSHA1)
                        .md5(signatureDigestMD5)
                        .build();
            }
        } catch (CertificateException e) {
            // Reached when the certificate cannot be parsed or lies outside its validity dates;
            // the finally block still closes the stream.
            return null;
        } finally {
            IOUtils.closeQuietly(inputStream);
        }

        // Reached when no signature could be read for the package.
        return null;
    }


    public boolean sameSignatureWithMe(String packageName) {
        Signature selfSignature = getSelfSignature();
        Signature otherSignature = getSignature(packageName);
        if (selfSignature != null && otherSignature != null) {
            // Compares the full certificate bytes, not their hashes, and gives false whenever
            // either side cannot be read.
            return Arrays.equals(selfSignature.toByteArray(), otherSignature.toByteArray());
        }
        return false;
    }
}
