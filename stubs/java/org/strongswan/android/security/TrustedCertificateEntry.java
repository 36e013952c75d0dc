/*
 * Stand-in for strongSwan's certificate entry (org.strongswan.android.security.TrustedCertificateEntry),
 * which no registry serves: the app only declares a field of it.
 */
package org.strongswan.android.security;

public class TrustedCertificateEntry {
}
