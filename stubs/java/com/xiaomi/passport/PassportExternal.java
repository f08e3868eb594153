/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport;

import com.xiaomi.passport.interfaces.PassportInterface;

/** The phone system's SIM interface, which only the maker's own system build hands in: none here. */
public class PassportExternal {
    public static PassportInterface getPassportInterface() {
        return null;
    }
}
