/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.accountsdk.request;

import java.io.IOException;

public class PassportSimpleRequest {
    public static class GetAsString {
        private final PassportRequestArguments arguments;

        public GetAsString(PassportRequestArguments arguments) {
            this.arguments = arguments;
        }

        public String execute() throws IOException, PassportRequestException {
            try {
                return SimpleRequest.getAsString(arguments.getUrl(), null, null).getBody();
            } catch (AccessDeniedException | AuthenticationFailureException e) {
                throw new PassportRequestException(e);
            }
        }
    }
}
