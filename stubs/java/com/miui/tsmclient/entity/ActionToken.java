/*
 * Stand-in for the card-service (TSM) SDK's action token: what a paid order entitles (an issue or
 * a recharge of a card).
 */
package com.miui.tsmclient.entity;

public class ActionToken {

    public enum TokenType {
        issue, recharge
    }

    public TokenType mType;
    public String mToken;

    public ActionToken(TokenType type, String token) {
        mType = type;
        mToken = token;
    }
}
