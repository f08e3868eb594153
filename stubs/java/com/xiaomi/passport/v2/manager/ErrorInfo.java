/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.v2.manager;

import com.xiaomi.passport.R;
import com.xiaomi.passport.uicontroller.PhoneLoginController;

/** The message each failure of the phone sign-in shows. */
public class ErrorInfo {
    public static final ErrorInfo ERROR_SERVER = new ErrorInfo(R.string.passport_error_server);
    public static final ErrorInfo ERROR_AUTH_FAIL = new ErrorInfo(R.string.passport_bad_authentication);
    public static final ErrorInfo ERROR_INVALID_PHONE_NUM = new ErrorInfo(R.string.passport_error_invalid_phone_num);
    public static final ErrorInfo ERROR_PHONE_TICKET = new ErrorInfo(R.string.passport_wrong_vcode);
    public static final ErrorInfo ERROR_SEND_PHONE_VCODE_REACH_LIMIT = new ErrorInfo(R.string.passport_send_too_many_code);
    public static final ErrorInfo ERROR_PHONE_REG_RESTRICTED = new ErrorInfo(R.string.passport_register_restricted);

    public final int errorMessageId;

    private ErrorInfo(int errorMessageId) {
        this.errorMessageId = errorMessageId;
    }

    public static int getMsgIdGivenErrorCode(PhoneLoginController.ErrorCode errorCode) {
        switch (errorCode) {
            case ERROR_NETWORK:
                return R.string.passport_error_network;
            case ERROR_ACCESS_DENIED:
                return R.string.passport_access_denied;
            case ERROR_AUTH_FAIL:
                return ERROR_AUTH_FAIL.errorMessageId;
            case ERROR_SERVER:
                return ERROR_SERVER.errorMessageId;
            default:
                return R.string.passport_error_unknown;
        }
    }
}
