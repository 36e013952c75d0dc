/*
 * Stand-in for the ics-openvpn engine's connection levels (de.blinkt.openvpn.core.ConnectionStatus),
 * which no registry serves: the levels that the stand-in engine reports.
 */
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_NOTCONNECTED
}
