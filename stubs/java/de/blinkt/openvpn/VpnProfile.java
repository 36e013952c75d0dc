/*
 * Stand-in for the ics-openvpn engine's profile (de.blinkt.openvpn.VpnProfile), which no registry
 * serves: holds what a profile needs to be started and read back; it cannot open a tunnel.
 */
package de.blinkt.openvpn;

import java.util.HashSet;
import java.util.UUID;

import de.blinkt.openvpn.core.Connection;

public class VpnProfile {
    public String mName;
    public String mUsername;
    public String mPassword;
    public Connection[] mConnections = new Connection[]{new Connection()};
    /** Package names of the apps that the tunnel leaves out (when mAllowedAppsVpnAreDisallowed). */
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();
    public boolean mAllowedAppsVpnAreDisallowed = true;
    private final UUID mUuid = UUID.randomUUID();

    public VpnProfile(String name) {
        mName = name;
    }

    public String getUUIDString() {
        return mUuid.toString();
    }

    /**
     * The real library keeps its maker's key here for the integrity check. The stand-in has no
     * key: it returns an empty string, so the check refuses.
     */
    public static String apn() {
        return "";
    }
}
