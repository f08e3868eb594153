/*
 * Stand-in for the card-service (TSM) SDK's card factory: the card entity for a card type.
 */
package com.miui.tsmclient.entity;

import org.json.JSONObject;

public class CardInfoFactory {
    public static CardInfo makeCardInfo(String cardType, JSONObject json) {
        CardInfo info = new PayableCardInfo(cardType);
        return json == null ? info : info.parse(json);
    }
}
