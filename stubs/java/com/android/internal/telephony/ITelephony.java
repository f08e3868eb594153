/*
 * Stand-in for the hidden telephony binder interface that the app ships its own copy of (it is
 * not public API): the two calls the app makes on the phone service, ending and answering the
 * ringing call, and the Stub that wraps the service binder.
 */
package com.android.internal.telephony;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITelephony extends IInterface {

    boolean endCall() throws RemoteException;

    void answerRingingCall() throws RemoteException;

    abstract class Stub extends android.os.Binder implements ITelephony {
        private static final String DESCRIPTOR = "com.android.internal.telephony.ITelephony";

        /** The interface behind the binder: its local implementation, or none for a remote one. */
        public static ITelephony asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ITelephony ? (ITelephony) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
