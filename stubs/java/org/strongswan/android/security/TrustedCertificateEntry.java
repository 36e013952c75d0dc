/*
 * Stand-in for strongSwan's certificate entry (org.strongswan.android.security.TrustedCertificateEntry),
 * which no registry serves: an alias with its certificate (the app only declares a field of it).
 */
package org.strongswan.android.security;

import java.security.cert.X509Certificate;

public class TrustedCertificateEntry {
    private final String mAlias;
    private final X509Certificate mCert;

    public TrustedCertificateEntry(String alias, X509Certificate cert) {
        mAlias = alias;
        mCert = cert;
    }
}
