/*
 * Extends ProtocolRequest with a converter from a protobuf ByteString to the result type, an
 * untyped inner callback and a finished flag.
 */
package app.protocol.request;

import com.google.protobuf.ByteString;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.utils.RandomUtil;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;

public class SessionRequest<R, E extends BleError> extends ProtocolRequest<R, E> {
    public ResultConverter<R> converter;
    public AsyncProtocolCallback<Object, BleError> innerCallback;
    public boolean finished;

    public SessionRequest() {
        // Each instance draws a random session id bounded by 1,000,000. Uniqueness is not checked
        // here.
        sessionId = RandomUtil.randomInt(1000_000);
    }

    public interface ResultConverter<T> {
        T convert(ByteString data);
    }

}
