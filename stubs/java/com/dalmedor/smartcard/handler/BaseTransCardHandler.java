/*
 * Stand-in for the smart-card SDK's transit card reader base (part of the card-service SDK, not
 * served). Commands go to the secure element through the SDK's terminal channel; no channel is
 * open in this stand-in, so transceive fails.
 */
package com.dalmedor.smartcard.handler;

import com.dalmedor.smartcard.exception.UnProcessableCardException;

import java.io.IOException;
import java.util.Map;

public abstract class BaseTransCardHandler {

    public abstract int getBalance() throws UnProcessableCardException, IOException;

    public abstract Map<String, String> getCardNumAndValidDate() throws UnProcessableCardException, IOException;

    public abstract String getCardType();

    public abstract void selectVerify() throws UnProcessableCardException, IOException;

    protected byte[] transceive(byte[] command) throws IOException {
        throw new IOException("no terminal channel open");
    }

    /** A response must end in status word 90 00. */
    protected void assertResponse(byte[] response, String message) throws UnProcessableCardException {
        int n = response == null ? 0 : response.length;
        if (n < 2 || response[n - 2] != (byte) 0x90 || response[n - 1] != 0x00) {
            throw new UnProcessableCardException(message);
        }
    }
}
