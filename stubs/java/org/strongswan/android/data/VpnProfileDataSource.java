/*
 * Stand-in for strongSwan's profile store interface (org.strongswan.android.data.VpnProfileDataSource),
 * which no registry serves: the calls and the bundle key that the app uses.
 */
package org.strongswan.android.data;

import java.util.UUID;

public interface VpnProfileDataSource {
    String KEY_UUID = "_uuid";

    VpnProfileDataSource open();

    void close();

    VpnProfile insertProfile(VpnProfile profile);

    VpnProfile getVpnProfile(UUID uuid);
}
