/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.accountsdk.account.exception;

public class InvalidUserNameException extends Exception {
    public InvalidUserNameException() {
    }

    public InvalidUserNameException(String message) {
        super(message);
    }
}
