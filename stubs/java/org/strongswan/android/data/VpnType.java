/*
 * Stand-in for strongSwan's VPN types (org.strongswan.android.data.VpnType), which no registry
 * serves: the type names of the real enum.
 */
package org.strongswan.android.data;

public enum VpnType {
    IKEV2_EAP,
    IKEV2_CERT,
    IKEV2_CERT_EAP,
    IKEV2_EAP_TLS,
    IKEV2_BYOD_EAP
}
