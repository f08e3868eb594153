/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.utils;

import com.xiaomi.accountsdk.account.stat.AccountStatInterface;

/** Usage statistics of the SDK screens, handed to the (logging) stat stand-in. */
public class PassportStatHelper {
    private static void stat(String category, String event, boolean onSetupGuide, String caller) {
        AccountStatInterface.getInstance().statCountEvent(category,
                event + (onSetupGuide ? "_provision" : "") + "@" + caller);
    }

    public static void statAddAccountCountEvent(String action, boolean onSetupGuide, String caller) {
        stat("add_account", action, onSetupGuide, caller);
    }

    public static void statEmailRegisterCountEvent(String action, boolean onSetupGuide, String caller) {
        stat("email_register", action, onSetupGuide, caller);
    }

    public static void statPasswordLoginCountEvent(String action, boolean onSetupGuide, String caller) {
        stat("password_login", action, onSetupGuide, caller);
    }

    public static void statPhoneTicketCountEvent(String action, boolean onSetupGuide, String caller) {
        stat("phone_ticket", action, onSetupGuide, caller);
    }

    public static void statPhoneRegisterCountEvent(String action, boolean failureWithException,
            boolean onSetupGuide, String caller) {
        stat("phone_register", action + (failureWithException ? "_exception" : ""), onSetupGuide, caller);
    }

    public static void statActivatorPhoneCountEvent(String action, int loginType, int vcodeType,
            String activatorPhone, boolean onSetupGuide, String caller) {
        stat("activator_phone", action + "_" + loginType + "_" + vcodeType, onSetupGuide, caller);
    }

    public static void statVerifyPhoneFailureReasonCountEvent(String reason) {
        AccountStatInterface.getInstance().statCountEvent("verify_phone_failure", reason);
    }
}
