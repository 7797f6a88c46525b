/*
 * Defines a binder interface with four calls: start a notification, stop it, and forward
 * onStartCommand and onBind requests that each carry an optional Intent. It comes with a Proxy and
 * a Stub. Stub.asInterface gives the local implementation when the binder holds one under the
 * descriptor, and a Proxy otherwise. The Proxy writes the token and arguments, sends a code and
 * reads back an int or a binder. onTransact checks the token, rebuilds the arguments in the same
 * order, calls the implementation and writes the reply. The codes are the wire contract:
 * stopNotification is 1 and startNotification is 4.
 */
package unnamed;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MediaNotificationService extends IInterface {
    void startNotification() throws RemoteException;

    void stopNotification() throws RemoteException;

    int onStartCommand(Intent intent, int flags, int startId) throws RemoteException;

    IBinder onBind(Intent intent) throws RemoteException;

    public static abstract class Stub extends Binder implements MediaNotificationService {
        static class Proxy implements MediaNotificationService {
            /**
             * Transactions are sent on this binder, which is fixed at construction.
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
            public void startNotification() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.cast.framework.media.IMediaNotificationService");
                    // startNotification uses code 4 and stopNotification uses code 1, matching the
                    // stub's switch rather than the declaration order.
                    this.binder.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopNotification() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.cast.framework.media.IMediaNotificationService");
                    this.binder.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int onStartCommand(Intent intent, int flags, int startId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.cast.framework.media.IMediaNotificationService");
                    // A null Intent is sent as a lone 0, and a present one as 1 followed by the
                    // Intent's fields. The stub reads this int first, so flags and startId must
                    // stay after the Intent.
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(flags);
                    // Written after flags, and onTransact reads the two ints in that same order.
                    data.writeInt(startId);
                    this.binder.transact(2, data, reply, 0);
                    reply.readException();
                    // The int result is read only once readException has confirmed there was no
                    // remote error.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder onBind(Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.cast.framework.media.IMediaNotificationService");
                    // Uses the same presence marker as onStartCommand, here sent with code 3.
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.binder.transact(3, data, reply, 0);
                    reply.readException();
                    // May be null, since the stub writes whatever binder onBind returned.
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * A null binder gives null. A local MediaNotificationService registered under the
         * descriptor is returned as is, and any other binder is wrapped in a Proxy.
         */
        public static MediaNotificationService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.cast.framework.media.IMediaNotificationService");
            return (localInterface == null || !(localInterface instanceof MediaNotificationService)) ? new Proxy(binder) : (MediaNotificationService) localInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Holds the onStartCommand result until after the no-exception marker has been
            // written.
            int result;
            switch (code) {
                case 1:
                    data.enforceInterface("com.google.android.gms.cast.framework.media.IMediaNotificationService");
                    stopNotification();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.google.android.gms.cast.framework.media.IMediaNotificationService");
                    // Left-to-right evaluation reads the presence int, then the Intent if it is
                    // present, then flags, then startId, exactly as the Proxy wrote them. For
                    // example, a null Intent with flags 0 and startId 7 leaves 0, 0, 7 after the
                    // token.
                    result = onStartCommand(data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null, data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 3:
                    data.enforceInterface("com.google.android.gms.cast.framework.media.IMediaNotificationService");
                    // A null result goes out as a null binder, which the Proxy reads back as null.
                    IBinder boundBinder = onBind(data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    reply.writeStrongBinder(boundBinder);
                    return true;
                case 4:
                    data.enforceInterface("com.google.android.gms.cast.framework.media.IMediaNotificationService");
                    startNotification();
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query with the Proxy's token string.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.google.android.gms.cast.framework.media.IMediaNotificationService");
                    return true;
                default:
                    // Codes other than 1 to 4 are handed to Binder.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
