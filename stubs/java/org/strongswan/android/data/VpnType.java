/*
 * Stand-in for strongSwan's VPN types (org.strongswan.android.data.VpnType), which no registry
 * serves: the type that the app uses.
 */
package org.strongswan.android.data;

public enum VpnType {
    IKEV2_EAP
}
