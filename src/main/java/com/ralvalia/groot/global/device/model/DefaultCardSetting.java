/*
 * Default card choice: card type, card aid, and a mode that picks either the last-used card or a
 * specific one.
 */
package com.ralvalia.groot.global.device.model;

public class DefaultCardSetting {
    public enum CardType {
        TRANSIT_CARD,
        GATE_CARD,
        WHITE_CARD
    }

    /**
     * Each mode carries an int code from getValue: LAST_USE is 0 and SPECIFIC is 1. There is no
     * lookup from code back to Mode.
     */
    public enum Mode {
        LAST_USE(0),
        SPECIFIC(1);

        private int value;

        Mode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private String aid;
    private CardType cardType;
    private Mode mode;

    /**
     * Null aid is returned as "".
     */
    public String getAid() {
        return aid == null ? "" : aid;
    }

    public CardType getCardType() {
        return cardType;
    }

    public Mode getMode() {
        return mode;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }
}
