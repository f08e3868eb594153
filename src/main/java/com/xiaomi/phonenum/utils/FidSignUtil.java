/*
 * Holds one process-wide IFidSigner that callers install with setFidSigner and read with
 * getFidSigner. The signer is kept in a volatile field, so a newly set signer is visible to other
 * threads. getFidSigner returns null until a signer is set, and null cannot be set.
 */
package com.xiaomi.phonenum.utils;

public class FidSignUtil {
    public static IFidSigner getFidSigner() {
        return FidSignerHolder.sInstance;
    }

    public static void setFidSigner(IFidSigner signer) {
        if (signer == null) {
            throw new IllegalArgumentException("signer == null");
        }
        FidSignerHolder.sInstance = signer;
    }

    public interface IFidSigner {
        boolean canSign() throws FidSignException;

        byte[] sign(byte[] unsignedContent) throws FidSignException;
    }

    public static class FidSignerHolder {
        private static volatile IFidSigner sInstance;

        private FidSignerHolder() {
        }
    }

    public static class FidSignException extends Exception {
        public FidSignException(Throwable cause) {
            super(cause);
        }
    }
}
