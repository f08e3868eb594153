/*
 * Defines a binder callback channel through which a remote side reports a Bundle result, an error
 * code with a description, a progress value, and a string id it is asked for. On the calling side,
 * asInterface wraps a remote IBinder in Proxy, which writes the interface token and the arguments
 * into a Parcel and sends a numbered transaction. On the receiving side, Stub.onTransact checks
 * the token, reads the arguments in the same order and calls the implementing method. Both ends
 * must agree on DESCRIPTOR, on the transaction numbers and on the order of arguments in each
 * parcel.
 */
package com.miui.tsmclient.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServiceResponse extends IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IServiceResponse {
        /**
         * Written first into every request parcel and checked by enforceInterface on arrival;
         * asInterface also uses it to find a same-process implementation, so both ends must hold
         * an identical string.
         */
        private static final String DESCRIPTOR = "com.miui.tsmclient.service.IServiceResponse";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registering under DESCRIPTOR makes queryLocalInterface return this object, so
            // asInterface hands same-process callers the object itself instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IServiceResponse interface, generating a
         * proxy if needed.
         */
        public static IServiceResponse asInterface(IBinder obj) {
            // A null binder gives null; a local implementation is returned as is, so its calls
            // skip parcelling; anything else, such as a binder from another process, is wrapped in
            // a new Proxy.
            if ((obj==null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IServiceResponse))) {
                return ((IServiceResponse)iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                // Answers a descriptor query with the token alone, with no enforceInterface check.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onResult:
                {
                    // enforceInterface throws SecurityException when the parcel's leading token is
                    // not DESCRIPTOR, so a parcel built for another interface is never read as
                    // arguments.
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0;
                    // The leading int is the null marker written by Proxy.onResult: 0 means a null
                    // Bundle, any other value means a Bundle follows in the parcel.
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onResult(_arg0);
                    // Writes the no-exception header that Proxy's readException consumes before
                    // the call returns normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // Reads errorCode before errorDesc, mirroring the write order in
                    // Proxy.onError; reading them in another order would misparse the parcel.
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    this.onError(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onProgress:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.onProgress(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getId:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _result = this.getId();
                    reply.writeNoException();
                    // The string follows the no-exception header because Proxy.getId reads that
                    // header first and the string second.
                    reply.writeString(_result);
                    return true;
                }
            }
            // Codes not listed above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IServiceResponse
        {
            /**
             * The other side's binder; every call is sent as a transaction on it.
             */
            private IBinder mRemote;

            public Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public void onResult(Bundle bundle) throws RemoteException
            {
                // Request and reply parcels come from the pool and are recycled in the finally
                // block, even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((bundle!=null)) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes the call synchronous, so the caller blocks until the remote
                    // onResult returns.
                    mRemote.transact(Stub.TRANSACTION_onResult, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply, instead of the
                    // call returning silently.
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public void onError(int errorCode, String errorDesc) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written in the order Stub reads them: the int code first, then the
                    // description string.
                    _data.writeInt(errorCode);
                    _data.writeString(errorDesc);
                    mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public void onProgress(int progress) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(progress);
                    mRemote.transact(Stub.TRANSACTION_onProgress, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override public String getId() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getId, _data, _reply, 0);
                    _reply.readException();
                    // The string is read only after readException succeeds, because the reply
                    // carries the exception header first.
                    _result = _reply.readString();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * The codes are numbered from FIRST_CALL_TRANSACTION in declaration order, and both ends
         * must use the same numbers; reordering or inserting entries would route calls to the
         * wrong method on an unchanged peer.
         */
        public static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_onProgress = (IBinder.FIRST_CALL_TRANSACTION + 2);
        public static final int TRANSACTION_getId = (IBinder.FIRST_CALL_TRANSACTION + 3);
    }

    void onResult(Bundle bundle) throws RemoteException;
    void onError(int errorCode,String errorDesc) throws RemoteException;
    void onProgress(int progress)  throws RemoteException;
    String getId()  throws RemoteException;
}
