/*
 * Stand-in for the ics-openvpn engine's service interface (de.blinkt.openvpn.core.IOpenVPNServiceInternal,
 * an AIDL interface), which no registry serves: the one call the app makes, in the AIDL shape.
 * Only an in-process binder is understood (the service runs in the app's process).
 */
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOpenVPNServiceInternal extends IInterface {

    boolean stopVPN(boolean replaceConnection) throws RemoteException;

    abstract class Stub extends Binder implements IOpenVPNServiceInternal {
        private static final String DESCRIPTOR = "de.blinkt.openvpn.core.IOpenVPNServiceInternal";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOpenVPNServiceInternal asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IOpenVPNServiceInternal ? (IOpenVPNServiceInternal) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
