/*
 * Stand-in for the smart-card SDK's trade record read from a transit card: date (yyyyMMdd), time
 * (HHmmss), type (1 consumption, 2 recharge) and amount in fen.
 */
package com.dalmedor.smartcard.model;

public class TradeLog {
    private final String tradeDate;
    private final String tradeTime;
    private final int tradeType;
    private final int auAmount;

    public TradeLog(String tradeDate, String tradeTime, int tradeType, int auAmount) {
        this.tradeDate = tradeDate;
        this.tradeTime = tradeTime;
        this.tradeType = tradeType;
        this.auAmount = auAmount;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public int getTradeType() {
        return tradeType;
    }

    public int getAuAmount() {
        return auAmount;
    }
}
