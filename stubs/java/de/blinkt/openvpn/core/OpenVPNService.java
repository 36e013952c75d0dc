/*
 * Stand-in for the ics-openvpn engine's service (de.blinkt.openvpn.core.OpenVPNService), which no
 * registry serves: hands out the IOpenVPNServiceInternal binder and stops the stand-in connection
 * (VpnStatus goes to LEVEL_NOTCONNECTED); it opens no tunnel.
 */
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;

public class OpenVPNService extends VpnService {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";

    private final IBinder mBinder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            return OpenVPNService.this.stopVPN(replaceConnection);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && START_SERVICE.equals(intent.getAction()))
            return mBinder;
        return super.onBind(intent);
    }

    /** Returns whether a connection was running. */
    public boolean stopVPN(boolean replaceConnection) {
        boolean wasActive = VpnStatus.isVPNActive();
        VpnStatus.updateStateString("NOPROCESS", "No process running.", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        return wasActive;
    }
}
