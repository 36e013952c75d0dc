/*
 * Stand-in for the ics-openvpn engine's server entry (de.blinkt.openvpn.core.Connection), which no
 * registry serves: one "remote" of a profile.
 */
package de.blinkt.openvpn.core;

public class Connection {
    public String mServerName = "";

    /**
     * The real library keeps its maker's key here for the integrity check. The stand-in has no
     * key: it returns an empty string, so the check refuses.
     */
    public static String pnm() {
        return "";
    }
}
