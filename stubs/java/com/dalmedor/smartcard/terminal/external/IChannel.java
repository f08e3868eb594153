/*
 * Stand-in for the smart-card SDK's external channel to a secure element, which the host app
 * implements (part of the card-service SDK, not served).
 */
package com.dalmedor.smartcard.terminal.external;

import java.io.IOException;

public interface IChannel {
    void open();

    byte[] transceive(byte[] command) throws IOException;

    void close();
}
