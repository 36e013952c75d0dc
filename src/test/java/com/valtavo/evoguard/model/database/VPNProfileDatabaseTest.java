/*
 * Round-trips VPNProfileDatabase's three record kinds, VPN profiles, disallowed apps and recent
 * servers, through the Robolectric application's storage, checking that every field comes back as
 * written and that removing one app or emptying a table takes effect.
 */
package com.valtavo.evoguard.model.database;

import com.valtavo.evoguard.model.AppsListModel;
import com.valtavo.evoguard.model.ServerListModel;
import com.valtavo.evoguard.model.VPNProfileModelClasss;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VPNProfileDatabaseTest {
    /**
     * JUnit builds a new instance, and so a new helper, for each test; the get(0) reads assume the
     * written row is the only one.
     */
    private final VPNProfileDatabase database = new VPNProfileDatabase(RuntimeEnvironment.getApplication());

    @Test
    public void profilesKeepTheirFields() {
        VPNProfileModelClasss profile = new VPNProfileModelClasss();
        profile.setFilename("frankfurt.ovpn");
        profile.setProfilename("Frankfurt");
        profile.setFilepath("/data/frankfurt.ovpn");
        profile.setUsername("vpn11");
        profile.setPassword("secret11");
        database.addVpnProfile(profile);

        // Read back from storage rather than from the object written.
        VPNProfileModelClasss stored = database.getAllVPNProfile().get(0);
        assertEquals("frankfurt.ovpn", stored.getFilename());
        assertEquals("Frankfurt", stored.getProfilename());
        assertEquals("/data/frankfurt.ovpn", stored.getFilepath());
        assertEquals("vpn11", stored.getUsername());
        assertEquals("secret11", stored.getPassword());
    }

    @Test
    public void bypassingAppsAreStoredCheckedAndRemoved() {
        // Both overloads are used, a list of two and a single app, for three rows in all.
        database.addDisallowedApps(new ArrayList<>(Arrays.asList(app("com.example.maps"), app("com.example.mail"))));
        database.addDisallowedApps(app("com.example.notes"));
        assertEquals(3, database.getDisallowedApps().size());
        assertTrue(database.checkPkgExists("com.example.mail"));

        // The model passed in has only its package name set, so removal matches by package.
        database.removeFromDisallowedList(app("com.example.mail"));
        assertFalse(database.checkPkgExists("com.example.mail"));
        // Maps, added first, is still first after the middle row goes.
        assertEquals("com.example.maps", database.getDisallowedApps().get(0).getPkgName());
        database.emptyAppListTable();
        assertTrue(database.getDisallowedApps().isEmpty());
    }

    @Test
    public void recentServersKeepTheirFieldsUntilEmptied() {
        ServerListModel server = new ServerListModel();
        server.setServerName("Frankfurt");
        server.setFlagURL("//flags/de.svg");
        server.setServerIP("127.0.0.2");
        server.setServerPort_OpenVPN("1194");
        server.setServerPort_IKEV2("500");
        server.setType("free");
        server.setOVPN("client");
        server.setPem("pem");
        server.setGroupName("Germany");
        server.setServerFilePath("/data/frankfurt.ovpn");
        database.addVPNRecent(new ArrayList<>(Arrays.asList(server)));

        ServerListModel recent = database.getAllVPNRecent().get(0);
        // All ten fields are compared as one list, so a failure shows every mismatched field at
        // once.
        assertEquals(Arrays.asList("Frankfurt", "//flags/de.svg", "127.0.0.2", "1194", "500", "free", "client", "pem", "Germany", "/data/frankfurt.ovpn"),
                Arrays.asList(recent.getServerName(), recent.getFlagURL(), recent.getServerIP(), recent.getServerPort_OpenVPN(),
                        recent.getServerPort_IKEV2(), recent.getType(), recent.getOVPN(), recent.getPem(), recent.getGroupName(),
                        recent.getServerFilePath()));
        database.emptyVPNRecentTable();
        assertTrue(database.getAllVPNRecent().isEmpty());
    }

    /**
     * Builds a model with only the package name, which is all the disallowed-app calls here need.
     */
    private static AppsListModel app(String pkg) {
        AppsListModel app = new AppsListModel();
        app.setPkgName(pkg);
        return app;
    }
}
