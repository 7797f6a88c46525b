/*
 * Defines a binder interface with five calls: a session start carrying an sc payload, a session
 * removal, an int state change, a key/value metadata write and a connection-state read. It comes
 * with the Proxy that sends these calls and the Stub that receives them. Stub.asInterface picks
 * between the in-process object and a Proxy, and the Stub constructor registers itself under the
 * descriptor so that the in-process lookup can find it. Arguments go into the parcel after the
 * token in a fixed order, and onTransact reads them back in that same order. Changing a method's
 * parameters therefore means changing both sides together. Transaction codes 1 to 5 form the wire
 * contract, independent of declaration order.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CastConnectionController extends IInterface {
    void onSessionStarted(String sessionId, sc payload) throws RemoteException;

    void onSessionRemoved(String sessionId) throws RemoteException;

    void onStateChanged(int state) throws RemoteException;

    void setMetadata(String key, String value) throws RemoteException;

    int getConnectionState() throws RemoteException;

    public static abstract class Stub extends Binder implements CastConnectionController {
        static class Proxy implements CastConnectionController {
            /**
             * Every call goes through this binder, which is fixed at construction.
             */
            private IBinder binder;

            Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public void setMetadata(String key, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.cast.framework.ICastConnectionController");
                    // setMetadata uses code 1 although it is declared fourth. A null key or value
                    // is written as a null string and read back as null.
                    data.writeString(key);
                    data.writeString(value);
                    this.binder.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSessionStarted(String sessionId, sc payload) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.cast.framework.ICastConnectionController");
                    data.writeString(sessionId);
                    // A leading int flags presence: 1 is followed by the payload's own fields, and
                    // 0 stands alone for null. The stub reads this int before deciding whether to
                    // call sc.CREATOR, so the marker must stay in front of the payload.
                    if (payload != null) {
                        data.writeInt(1);
                        payload.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.binder.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSessionRemoved(String sessionId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.cast.framework.ICastConnectionController");
                    data.writeString(sessionId);
                    // Removal sends only the session id, with code 3.
                    this.binder.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStateChanged(int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.cast.framework.ICastConnectionController");
                    // The state int is passed through unchanged, and neither side checks its
                    // range.
                    data.writeInt(state);
                    this.binder.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getConnectionState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.cast.framework.ICastConnectionController");
                    // Code 5 carries no arguments, and its reply is an exception status followed
                    // by one int.
                    this.binder.transact(5, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Registers this object as the local interface for the descriptor. queryLocalInterface in
         * asInterface then returns it, so callers in the same process skip the Proxy and the
         * parcels.
         */
        public Stub() {
            attachInterface(this, "com.google.android.gms.cast.framework.ICastConnectionController");
        }

        /**
         * A null binder gives null. A binder whose local interface is absent or of another type
         * gets a fresh Proxy on every call.
         */
        public static CastConnectionController asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.cast.framework.ICastConnectionController");
            return (localInterface == null || !(localInterface instanceof CastConnectionController)) ? new Proxy(binder) : (CastConnectionController) localInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.google.android.gms.cast.framework.ICastConnectionController");
                    // Java evaluates arguments left to right, so the first readString yields the
                    // key and the second the value, matching the Proxy's write order.
                    setMetadata(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.google.android.gms.cast.framework.ICastConnectionController");
                    // Reads the session id and then the presence int. Only a nonzero int makes
                    // sc.CREATOR read the payload; otherwise the method receives null.
                    onSessionStarted(data.readString(), data.readInt() != 0 ? sc.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.google.android.gms.cast.framework.ICastConnectionController");
                    onSessionRemoved(data.readString());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.google.android.gms.cast.framework.ICastConnectionController");
                    onStateChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.google.android.gms.cast.framework.ICastConnectionController");
                    // The state is held until the no-exception marker is written, because the
                    // Proxy expects that marker before the int.
                    int connectionState = getConnectionState();
                    reply.writeNoException();
                    reply.writeInt(connectionState);
                    return true;
                // Lets the framework ask for the descriptor, which matches the Proxy's token
                // string.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.google.android.gms.cast.framework.ICastConnectionController");
                    return true;
                default:
                    // Codes outside 1 to 5 fall through to Binder.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
