/*
 * Stand-in for strongSwan's profile (org.strongswan.android.data.VpnProfile), which no registry
 * serves: holds what a profile needs to be connected and read back; it cannot open a tunnel.
 */
package org.strongswan.android.data;

import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

public class VpnProfile {
    private String mName, mGateway, mUsername, mPassword;
    private VpnType mVpnType;
    private SortedSet<String> mSelectedApps = new TreeSet<>();
    private SelectedAppsHandling mSelectedAppsHandling = SelectedAppsHandling.SELECTED_APPS_DISABLE;
    private UUID mUUID = UUID.randomUUID();

    public enum SelectedAppsHandling {
        SELECTED_APPS_DISABLE,
        SELECTED_APPS_EXCLUDE
    }

    public UUID getUUID() {
        return mUUID;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getGateway() {
        return mGateway;
    }

    public void setGateway(String gateway) {
        this.mGateway = gateway;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public void setVpnType(VpnType type) {
        this.mVpnType = type;
    }

    public SortedSet<String> getSelectedAppsSet() {
        return mSelectedApps;
    }

    public void setSelectedApps(SortedSet<String> selectedApps) {
        this.mSelectedApps = selectedApps;
    }

    public SelectedAppsHandling getSelectedAppsHandling() {
        return mSelectedAppsHandling;
    }

    public void setSelectedAppsHandling(SelectedAppsHandling selectedAppsHandling) {
        this.mSelectedAppsHandling = selectedAppsHandling;
    }
}
