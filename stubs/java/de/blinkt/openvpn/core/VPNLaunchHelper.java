/*
 * Stand-in for the ics-openvpn engine's launcher (de.blinkt.openvpn.core.VPNLaunchHelper), which no
 * registry serves. The real one starts OpenVPNService with the profile; this one opens no tunnel: it
 * keeps the profile as the connected one and moves VpnStatus to connecting at once, then to
 * connected on the main Looper (unless it was stopped or another profile was started meanwhile).
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {

    public static void startOpenVpn(final VpnProfile startprofile, Context context) {
        ProfileManager.setConnectedVpnProfile(context, startprofile);
        VpnStatus.setConnectedVPNProfile(startprofile.getUUIDString());
        VpnStatus.updateStateString("CONNECTING", "", 0, ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ProfileManager.getLastConnectedVpn() == startprofile && VpnStatus.isVPNActive())
                    VpnStatus.updateStateString("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);
            }
        });
    }
}
