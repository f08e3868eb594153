/*
 * Stand-in for the smart-card SDK's "card can't be read" failure (part of the card-service SDK).
 */
package com.dalmedor.smartcard.exception;

public class UnProcessableCardException extends Exception {
    public UnProcessableCardException(String message) {
        super(message);
    }
}
