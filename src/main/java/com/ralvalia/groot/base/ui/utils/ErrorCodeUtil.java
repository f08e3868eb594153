/*
 * Maps numeric error codes to localized message strings. For codes it does not list, it falls back
 * to a message the caller supplies.
 */
package com.ralvalia.groot.base.ui.utils;

import android.content.Context;

import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.lib.common.error.ErrorCode;

public class ErrorCodeUtil {
    /**
     * Resolves the fallback resource id to text first, then defers to getErrorMessage, so the
     * fallback text is used only when errCode has no entry.
     */
    public static String getErrorMessageByResId(Context context, int errCode, int result) {
        String defaultStr = context.getString(result);
        return getErrorMessage(context, errCode, defaultStr);
    }

    /**
     * Returns the mapped string for listed codes, an empty string for 101705, and the given result
     * unchanged for any other code. Example: errCode 101102 sets textRes to R.string.d2, and that
     * string then replaces result. An unlisted code leaves textRes at -1, so result comes back as
     * passed in.
     */
    public static String getErrorMessage(Context context, int errCode, String result) {
        // -1 is the no-mapping marker that is checked after the switch.
        int textRes = -1;
        switch (errCode) {
            // Both client-side network failure constants share one message.
            case ErrorCode.CLIENT_NETWORK_UNAVAILABLE:
            case ErrorCode.CLIENT_OK_HTTP_ON_FAILURE:
                textRes = R.string.m2;
                break;
            case 108303:
                textRes = R.string.i2;
                break;
            case 108302:
                textRes = R.string.l2;
                break;
            // Several codes share a string: 108301 and 101107 both use U1, and 108315, 101302 and
            // 101315 all use X1.
            case 108301:
                textRes = R.string.U1;
                break;
            case 108315:
                textRes = R.string.X1;
                break;
            case 101101:
                textRes = R.string.j2;
                break;
            case 101102:
                textRes = R.string.d2;
                break;
            case 101103:
                textRes = R.string.T1;
                break;
            case 101106:
                textRes = R.string.Z1;
                break;
            case 101107:
                textRes = R.string.U1;
                break;
            case 101201:
                textRes = R.string.M1;
                break;
            case 101202:
                textRes = R.string.R1;
                break;
            case 101203:
                textRes = R.string.b2;
                break;
            case 101301:
                textRes = R.string.h2;
                break;
            case 101302:
                textRes = R.string.X1;
                break;
            case 101303:
                textRes = R.string.c2;
                break;
            case 101305:
                textRes = R.string.S1;
                break;
            case 101306:
                textRes = R.string.L1;
                break;
            case 101307:
                textRes = R.string.e2;
                break;
            case 101308:
                textRes = R.string.Y1;
                break;
            // 101312 and 101314 fall through to the same message.
            case 101312:
            case 101314:
                textRes = R.string.W1;
                break;
            case 101315:
                textRes = R.string.X1;
                break;
            case 101316:
                textRes = R.string.t;
                break;
            case 101601:
                textRes = R.string.V1;
                break;
            case 101602:
                textRes = R.string.P1;
                break;
            case 101603:
                textRes = R.string.O1;
                break;
            case 101701:
                textRes = R.string.f2;
                break;
            case ErrorCode.API_CODE_ACCOUNT_BIND_ALREADY:
                textRes = R.string.Q1;
                break;
            case 101703:
                textRes = R.string.N1;
                break;
            // Clears the message instead of choosing a resource. textRes stays -1, so the empty
            // result is returned as it is.
            case 101705:
                result = "";
                break;
            case 100500:
                textRes = R.string.g2;
                break;
            case 100401:
                textRes = R.string.a2;
                break;
        }
        // Only a matched resource overrides result here. The 101705 case never reaches this branch
        // because it writes result directly.
        if (textRes != -1) {
            result = context.getString(textRes);
        }
        return result;
    }
}
