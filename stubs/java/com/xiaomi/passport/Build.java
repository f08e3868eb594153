/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport;

public class Build {
    /** Read from the phone's screen size class when the SDK starts; a phone by default. */
    public static final boolean IS_TABLET = false;
}
