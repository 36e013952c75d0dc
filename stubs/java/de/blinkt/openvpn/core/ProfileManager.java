/*
 * Stand-in for the ics-openvpn engine's profile store (de.blinkt.openvpn.core.ProfileManager), which
 * no registry serves: keeps the temporary and the connected profile in memory.
 */
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {
    private static VpnProfile tmpprofile;
    private static VpnProfile mLastConnectedVpn;

    public static void setTemporaryProfile(Context c, VpnProfile tmp) {
        tmpprofile = tmp;
    }

    public static void setConnectedVpnProfile(Context c, VpnProfile connectedProfile) {
        mLastConnectedVpn = connectedProfile;
    }

    /** The profile last started, with its server, user and bypassing apps; null once disconnected. */
    public static VpnProfile getLastConnectedVpn() {
        return mLastConnectedVpn;
    }

    public static void setConntectedVpnProfileDisconnected(Context c) {
        mLastConnectedVpn = null;
    }
}
