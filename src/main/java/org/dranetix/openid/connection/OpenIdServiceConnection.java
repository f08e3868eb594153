/*
 * Binding callbacks that store the open ID service in a shared holder and wake the thread waiting
 * on the holder's lock.
 */
package org.dranetix.openid.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.dranetix.openid.OpenIdService;

public class OpenIdServiceConnection implements ServiceConnection {
    public final OpenIdServiceHolder connection;

    public OpenIdServiceConnection(OpenIdServiceHolder connection) {
        this.connection = connection;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The service is set before notify, so the woken thread finds it already stored.
        connection.openIdService = OpenIdService.Stub.asInterface(service);
        // Wake up the thread waiting for the binding to complete.
        synchronized (connection.lock) {
            connection.lock.notify();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only clears the service; no waiting thread is woken.
        connection.openIdService = null;
    }
}
