// Stand-in for a Play-services binder interface (obfuscated name xx), the session that
// AppVisibilityListener.getCurrentSession passes across a binder. It declares no calls of its own.
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface xx extends IInterface {

    abstract class a extends Binder implements xx {
        private static final String DESCRIPTOR = "unnamed.xx";

        public a() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for null, the local object when the binder is in this process, else a proxy. */
        public static xx a(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface instanceof xx) {
                return (xx) localInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements xx {
            private final IBinder binder;

            Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }
        }
    }
}
