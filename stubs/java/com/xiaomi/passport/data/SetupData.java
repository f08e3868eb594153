/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.data;

import com.xiaomi.accountsdk.account.data.AccountInfo;

/** The account just registered during the phone's first-run setup. */
public class SetupData {
    private static AccountInfo regAccount;

    public static void setRegAccount(AccountInfo account) {
        regAccount = account;
    }
}
