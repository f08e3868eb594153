/*
 * Binder interface for fetching an open ID from another process. asInterface turns the bound
 * IBinder into an OpenIdService, and Proxy sends each getOpenId call as one transaction and reads
 * back a string.
 */
package org.dranetix.openid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OpenIdService extends IInterface {
    abstract class Stub extends Binder implements OpenIdService {
        public static OpenIdService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder in the same process returns its local object for this descriptor, so calls
            // skip parceling; a remote binder returns null and is wrapped in a Proxy.
            IInterface queryLocalInterface = obj.queryLocalInterface("com.heytap.openid.IOpenID");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof OpenIdService)) {
                return new OpenIdService.Stub.Proxy(obj);
            }
            return (OpenIdService) queryLocalInterface;
        }

        public static class Proxy implements OpenIdService {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            public String getOpenId(String s, String s1, String s2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must match the descriptor the remote side enforces, and the three
                    // strings go in the order it reads them.
                    data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    data.writeString(s);
                    data.writeString(s1);
                    data.writeString(s2);
                    remote.transact(1, data, reply, 0);
                    // Rethrows any exception the remote method reported before the result is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
