/*
 * Stand-in for strongSwan's CA certificate cache (org.strongswan.android.logic.TrustedCertificateManager),
 * which no registry serves: it holds no certificates, so reset() has nothing to reload.
 */
package org.strongswan.android.logic;

public class TrustedCertificateManager {
    private static final TrustedCertificateManager INSTANCE = new TrustedCertificateManager();

    public static TrustedCertificateManager getInstance() {
        return INSTANCE;
    }

    public void reset() {
    }
}
