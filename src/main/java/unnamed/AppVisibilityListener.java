/*
 * Defines a binder interface with four calls (fetch a session wrapper, signal background, signal
 * foreground, read a count) together with both ends of its transport. A caller turns an IBinder
 * into an AppVisibilityListener with Stub.asInterface. That returns the local object when the
 * binder carries one, and a Proxy otherwise. Each Proxy method writes the descriptor token into a
 * parcel, sends a fixed transaction code and unpacks the reply. Stub.onTransact checks that token,
 * dispatches on the same code to the concrete implementation and writes the result. Codes 1 to 4
 * must match on both sides, and they don't follow the order the methods are declared in.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface AppVisibilityListener extends IInterface {
    IObjectWrapper getCurrentSession() throws RemoteException;

    void onAppBackground() throws RemoteException;

    void onAppForeground() throws RemoteException;

    int getVisibleCount() throws RemoteException;

    /**
     * Subclassed by the implementing side: it is the Binder that receives transactions, while
     * Proxy wraps a binder living elsewhere.
     */
    public static abstract class Stub extends Binder implements AppVisibilityListener {
        static class Proxy implements AppVisibilityListener {
            /**
             * Every call is sent through this binder, which is set once in the constructor.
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
            public IObjectWrapper getCurrentSession() throws RemoteException {
                // Both parcels come from the platform pool and are recycled in the finally block,
                // so they are returned even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.cast.framework.IAppVisibilityListener");
                    // Code 1 selects the session case in onTransact, and flag 0 makes the call
                    // wait for the reply.
                    this.binder.transact(1, data, reply, 0);
                    // Rethrows an exception that the remote side wrote in place of a result, so it
                    // must come before any reply data is read.
                    reply.readException();
                    // The reply holds one strong binder, which is wrapped back into an
                    // IObjectWrapper.
                    return IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onAppBackground() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.cast.framework.IAppVisibilityListener");
                    // Background uses code 3 and foreground uses code 2, the reverse of their
                    // declaration order, and the stub's switch uses the same mapping.
                    this.binder.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onAppForeground() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.cast.framework.IAppVisibilityListener");
                    this.binder.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getVisibleCount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.cast.framework.IAppVisibilityListener");
                    this.binder.transact(4, data, reply, 0);
                    reply.readException();
                    // The int is read only after readException has confirmed there was no remote
                    // error.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Returns null for a null binder. A local AppVisibilityListener registered under the
         * descriptor is used directly, with no marshalling. Any other binder, including one whose
         * local interface has another type, gets a new Proxy.
         */
        public static AppVisibilityListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.cast.framework.IAppVisibilityListener");
            return (localInterface == null || !(localInterface instanceof AppVisibilityListener)) ? new Proxy(binder) : (AppVisibilityListener) localInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Stays null when the implementation returns no session, so a null binder is written
            // and the caller reads back no session.
            IBinder sessionBinder = null;
            int visibleCount;
            switch (code) {
                case 1:
                    // Each case first checks the token the Proxy wrote, so a parcel carrying
                    // another descriptor is rejected before any method runs.
                    data.enforceInterface("com.google.android.gms.cast.framework.IAppVisibilityListener");
                    IObjectWrapper currentSession = getCurrentSession();
                    // The no-exception marker must precede the payload, because the Proxy calls
                    // readException before it reads results.
                    reply.writeNoException();
                    if (currentSession != null) {
                        sessionBinder = currentSession.asBinder();
                    }
                    reply.writeStrongBinder(sessionBinder);
                    return true;
                case 2:
                    data.enforceInterface("com.google.android.gms.cast.framework.IAppVisibilityListener");
                    onAppForeground();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.google.android.gms.cast.framework.IAppVisibilityListener");
                    onAppBackground();
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.google.android.gms.cast.framework.IAppVisibilityListener");
                    visibleCount = getVisibleCount();
                    reply.writeNoException();
                    reply.writeInt(visibleCount);
                    return true;
                // Answers the framework's descriptor query with the same string the Proxy writes
                // as its token.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.google.android.gms.cast.framework.IAppVisibilityListener");
                    return true;
                default:
                    // Codes this interface doesn't define are left to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
