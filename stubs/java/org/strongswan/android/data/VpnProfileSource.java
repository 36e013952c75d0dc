/*
 * Stand-in for strongSwan's profile store (org.strongswan.android.data.VpnProfileSource), which no
 * registry serves. The real one keeps profiles in SQLite; this one keeps them in memory for the
 * life of the process, shared by every instance.
 */
package org.strongswan.android.data;

import android.content.Context;

import java.util.HashMap;
import java.util.UUID;

public class VpnProfileSource implements VpnProfileDataSource {
    private static final HashMap<UUID, VpnProfile> profiles = new HashMap<>();

    public VpnProfileSource(Context context) {
    }

    @Override
    public VpnProfileDataSource open() {
        return this;
    }

    @Override
    public void close() {
    }

    @Override
    public VpnProfile insertProfile(VpnProfile profile) {
        synchronized (profiles) {
            profiles.put(profile.getUUID(), profile);
        }
        return profile;
    }

    @Override
    public VpnProfile getVpnProfile(UUID uuid) {
        synchronized (profiles) {
            return profiles.get(uuid);
        }
    }
}
