/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.accountsdk.account.stat;

import android.content.Context;

import com.xiaomi.accountsdk.utils.AccountLog;

/** Usage statistics of the SDK: logged only. */
public class AccountStatInterface {
    private static final AccountStatInterface INSTANCE = new AccountStatInterface();

    public static AccountStatInterface getInstance() {
        return INSTANCE;
    }

    public void statPageStart(Context context, String pageName) {
        AccountLog.d("AccountStat", "page start " + pageName);
    }

    public void statPageEnd() {
        AccountLog.d("AccountStat", "page end");
    }

    public void statCountEvent(String category, String key) {
        AccountLog.d("AccountStat", category + " " + key);
    }
}
