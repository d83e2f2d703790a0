/*
 * Binder IPC contract with two calls: one returns a progress int, the other sends one value of
 * each basic type. Stub is the receiving side: onTransact reads the transaction code, checks the
 * interface token, unpacks the arguments and calls the implementation, then writes the reply.
 * Proxy is the calling side: it packs arguments into a Parcel and calls transact on the remote
 * binder. asInterface picks between the two. The order of writes in Proxy must match the order of
 * reads in onTransact exactly, or the values will be misread.
 */
package com.autonavi.dvr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadProgressInterface extends IInterface {

    /**
     * The value comes from the int that onTransact writes after writeNoException; the shown code
     * enforces no range on it.
     */
    int getDownloadProgress() throws RemoteException;


    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat,
                    double aDouble, String aString) throws RemoteException;

    public static abstract class Stub extends Binder implements IDownloadProgressInterface {

        /**
         * Must be identical on both sides: Proxy writes it as the interface token, Stub checks it
         * with enforceInterface and returns it for INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.autonavi.dvr.IDownloadProgressInterface";

        /**
         * Cast an IBinder object into an IDownloadProgressInterface
         * interface, generating a proxy if needed.
         */
        public static IDownloadProgressInterface asInterface(IBinder obj) {
            // A null binder gives a null interface, not a proxy.
            if ((obj == null)) {
                return null;
            }
            // Finds the object registered by attachInterface, which happens when caller and stub
            // share a process, so calls skip Parcel marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDownloadProgressInterface))) {
                return (IDownloadProgressInterface) iin;
            }
            return new Proxy(obj);
        }

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR so asInterface can later return it directly.
            this.attachInterface(this, DESCRIPTOR);
        }


        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {

                // Answers a descriptor query without checking a token, because this transaction
                // carries none.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_basicTypes: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    long _arg1;
                    _arg1 = data.readLong();
                    boolean _arg2;
                    // Booleans travel as ints: Proxy writes 1 or 0, and any nonzero value reads as
                    // true.
                    _arg2 = (0 != data.readInt());
                    float _arg3;
                    _arg3 = data.readFloat();
                    double _arg4;
                    _arg4 = data.readDouble();
                    String _arg5;
                    _arg5 = data.readString();
                    this.basicTypes(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    // Must come before any result, because Proxy calls readException before it
                    // reads a value.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getDownloadProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.getDownloadProgress();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements IDownloadProgressInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void basicTypes(int anInt, long aLong, boolean aBoolean,
                                   float aFloat, double aDouble, String aString)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token goes first because enforceInterface reads it before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(anInt);
                    _data.writeLong(aLong);
                    _data.writeInt(((aBoolean) ? (1) : (0)));
                    _data.writeFloat(aFloat);
                    _data.writeDouble(aDouble);
                    _data.writeString(aString);
                    // Flags 0 makes this a blocking call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_basicTypes, _data, _reply, 0);
                    // Rethrows locally any exception that the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // The finally block returns both Parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getDownloadProgress() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDownloadProgress, _data, _reply, 0);
                    _reply.readException();
                    // The result is read inside try, before finally recycles the reply Parcel.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Both sides must use the same offsets from FIRST_CALL_TRANSACTION; renumbering breaks
         * peers built with the old values.
         */
        static final int TRANSACTION_basicTypes = (IBinder.FIRST_CALL_TRANSACTION + 0);


        static final int TRANSACTION_getDownloadProgress = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }
}
