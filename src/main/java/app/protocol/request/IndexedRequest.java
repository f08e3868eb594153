/*
 * Adds a public integer index to ProtocolRequest; nothing here sets it.
 */
package app.protocol.request;

import com.ralvalia.ble.connector.error.BleError;

public class IndexedRequest<T, E extends BleError> extends ProtocolRequest<T, E> {
    public int index;
}
