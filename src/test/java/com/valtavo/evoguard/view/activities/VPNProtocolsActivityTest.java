/*
 * Checks the VPN protocol screen while no VPN is connected. setUp binds the VPN engines, saves
 * IKEv2 as the chosen protocol and opens the screen. Each tap on a protocol row saves the
 * protocol, shows the check mark for that row alone, and empties the recent-servers table when the
 * choice changes. addRecent seeds that table before each tap. The menu's settings item closes the
 * screen.
 */
package com.valtavo.evoguard.view.activities;

import android.app.Application;
import android.view.View;

import com.valtavo.evoguard.R;
import com.valtavo.evoguard.Screens;
import com.valtavo.evoguard.misc.common.SharedPref;
import com.valtavo.evoguard.model.ServerListModel;
import com.valtavo.evoguard.model.database.VPNProfileDatabase;


import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VPNProtocolsActivityTest {
    /**
     * The check marks of the three protocol rows. assertTick requires exactly one of them visible
     * and the other two GONE.
     */
    private static final int[] TICKS = {R.id.iv_automatic, R.id.iv_open_vpn, R.id.iv_ikev2};
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<VPNProtocolsActivity> controller;
    private VPNProtocolsActivity protocols;
    private VPNProfileDatabase database;

    @Before
    public void setUp() {
        // Binds the VPN engines, which the screen relies on when it opens.
        Screens.bindEngines();
        database = new VPNProfileDatabase(app);
        new SharedPref(app).setVPNProtocolPref(app, "vpnprotocolikeyv2", "");
        controller = Robolectric.buildActivity(VPNProtocolsActivity.class).setup();
        protocols = controller.get();
        // Idling the main looper lets the screen finish showing the saved choice before the first
        // assertion.
        shadowOf(protocols.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private void addRecent() {
        ServerListModel recent = new ServerListModel();
        recent.setServerName("Frankfurt");
        ArrayList<ServerListModel> list = new ArrayList<>();
        list.add(recent);
        database.addVPNRecent(list);
    }

    private void assertTick(int visible) {
        for (int tick : TICKS) {
            assertEquals(tick == visible ? View.VISIBLE : View.GONE, protocols.findViewById(tick).getVisibility());
        }
    }

    @Test
    public void eachRowSavesItsProtocolMovesTheTickAndEmptiesRecent() {
        assertTick(R.id.iv_ikev2);
        addRecent();
        // Tapping the protocol that is already chosen changes nothing, so the recent entry stays.
        protocols.findViewById(R.id.rl_ikev2).performClick();
        assertEquals(1, database.getAllVPNRecent().size());

        // The order makes every tap a change: IKEv2 to OpenVPN, then Automatic, then back to
        // IKEv2. Each tap therefore saves, moves the tick and empties the recent list.
        int[][] rows = {{R.id.rl_open_vpn, R.id.iv_open_vpn}, {R.id.rl_automatic, R.id.iv_automatic}, {R.id.rl_ikev2, R.id.iv_ikev2}};
        String[] saved = {"vpnprotocolopenvpn", "vpnprotocolautomatic", "vpnprotocolikeyv2"};
        for (int i = 0; i < rows.length; i++) {
            // A recent entry is added before each tap so an empty table proves that this tap
            // cleared it.
            addRecent();
            protocols.findViewById(rows[i][0]).performClick();
            assertEquals(saved[i], new SharedPref(app).getVPNProtocolPref(app));
            assertTick(rows[i][1]);
            assertTrue(database.getAllVPNRecent().isEmpty());
        }
    }

    @Test
    public void menuSettingsActsAsBack() {
        // menu_settings only finishes the screen, returning to whatever opened it.
        shadowOf(protocols).clickMenuItem(R.id.menu_settings);
        assertTrue(protocols.isFinishing());
    }
}
