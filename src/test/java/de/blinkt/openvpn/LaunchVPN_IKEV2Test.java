/*
 * Runs the server picker and connect screen end to end under Robolectric, with the VPN engines
 * bound through Screens.bindEngines. Each test starts from cleared app constants, a fixed list of
 * four servers and one active service account. It then taps rows and the connect button, polling
 * with waitUntil until the screen shows the expected state. A connection is checked through what
 * each engine was handed: ProfileManager's last profile for OpenVPN, and the IKEv2 state service's
 * profile for IKEv2.
 */
package de.blinkt.openvpn;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.valtavo.evoguard.R;
import com.valtavo.evoguard.misc.SingletonActiveServices;
import com.valtavo.evoguard.misc.SingletonData;
import com.valtavo.evoguard.misc.common.AppConst;
import com.valtavo.evoguard.misc.common.SharedPref;
import com.valtavo.evoguard.misc.common.Utils;
import com.valtavo.evoguard.model.AppsListModel;
import com.valtavo.evoguard.model.ServerListModel;
import com.valtavo.evoguard.model.database.VPNProfileDatabase;
import com.valtavo.evoguard.model.pojo.getServicesPojo;
import com.valtavo.evoguard.view.activities.SettingsActivity;

import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.strongswan.android.logic.VpnStateService;

import static com.valtavo.evoguard.Screens.bindEngines;
import static com.valtavo.evoguard.Screens.waitForStart;
import static com.valtavo.evoguard.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LaunchVPN_IKEV2Test {
    /**
     * Both fields are replaced by start(), so after a restart the old activity must not be used.
     */
    private ActivityController<LaunchVPN_IKEV2> controller;
    private LaunchVPN_IKEV2 main;

    @Before
    public void setUp() {
        // App constants are shared between tests, so they are cleared before the singletons are
        // refilled below.
        Utils.clearAPPConst();
        bindEngines();
        // Vienna is the only Austrian server and is offline, so Austria never appears as a group.
        ServerListModel offline = server("Austria", "Vienna", "127.0.0.7", true);
        offline.setStatus("Offline");
        // Row indices in the tests depend on this order: group 0 is Germany and group 1 is
        // Netherlands; subgroup 0 is Frankfurt (has an OpenVPN config) and subgroup 1 is Berlin
        // (has none).
        SingletonData.getInstance().setServerList(new ArrayList<>(Arrays.asList(
                server("Germany", "Frankfurt", "127.0.0.2", true), offline,
                server("Germany", "Berlin", "127.0.0.3", false),
                server("Netherlands", "Amsterdam", "127.0.0.5", true))));
        // These credentials (vpn11 / secret11) are what both engines' profiles are expected to
        // carry.
        SingletonActiveServices.getInstance().setActiveServiceList(new Gson().fromJson(
                "{\"id\":11,\"user_id\":7,\"username\":\"vpn11\",\"password\":\"secret11\"}", getServicesPojo.class));
        start();
    }

    @After
    public void tearDown() {
        // Also tears down the second activity that the restart test creates through start().
        controller.pause().stop().destroy();
    }

    private void start() {
        // Clearing the service first means the wait below succeeds only once this activity has
        // obtained its own service, not one left over from an earlier start.
        SingletonData.getInstance().setIKEV2Service(null);
        controller = Robolectric.buildActivity(LaunchVPN_IKEV2.class).setup();
        main = controller.get();
        waitUntil(() -> SingletonData.getInstance().getIKEV2Service() != null);
    }

    private static ServerListModel server(String group, String name, String ip, boolean ovpn) {
        ServerListModel server = new ServerListModel();
        server.setGroupName(group);
        server.setServerName(name);
        server.setServerIP(ip);
        server.setStatus("Online");
        server.setLatency(40f);
        server.setOVPN(ovpn ? "client\nremote " + ip + " 1194 udp\n" : "");
        return server;
    }

    private void useProtocol(String protocol) {
        new SharedPref(main).setVPNProtocolPref(main, protocol, "");
    }

    /**
     * getChildAt counts laid-out children, not adapter positions, so the wanted row must be on
     * screen; the wait covers lists that are still filling.
     */
    private View row(int list, int position) {
        RecyclerView recycler = main.findViewById(list);
        waitUntil(() -> recycler.getChildCount() > position);
        return recycler.getChildAt(position);
    }

    /**
     * Returns only the rows currently laid out, in screen order. Inside waitUntil, a list that is
     * only partly filled simply fails the check and is polled again.
     */
    private List<String> names(int list) {
        RecyclerView recycler = main.findViewById(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            names.add(((TextView) recycler.getChildAt(i).findViewById(R.id.tv_server_name)).getText().toString());
        }
        return names;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void waitForConnected() {
        waitUntil(() -> text(R.id.tv_connection_status).equals("Connected"));
    }

    @Test
    public void groupTapShowsItsServersAndBackShowsTheGroups() {
        // Vienna is offline, so Austria is absent, and Amsterdam, the only Dutch server, is shown
        // as "Netherlands - Amsterdam".
        waitUntil(() -> names(R.id.rv_server_group).equals(Arrays.asList("Germany", "Netherlands - Amsterdam")));
        row(R.id.rv_server_group, 0).performClick();
        waitUntil(() -> names(R.id.rv_server_subgroup).equals(Arrays.asList("Frankfurt", "Berlin")));
        assertEquals(View.GONE, main.findViewById(R.id.rv_server_group).getVisibility());
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rv_server_group).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rv_server_subgroup).getVisibility());
    }

    @Test
    public void searchNarrowsTheGroupsAndSaysNoRecordForNothing() {
        EditText search = main.findViewById(R.id.et_search);
        // "nether" matching "Netherlands" shows that the search ignores case and matches part of a
        // name.
        search.setText("nether");
        waitUntil(() -> names(R.id.rv_server_group).equals(Collections.singletonList("Netherlands - Amsterdam")));
        search.setText("Tokyo");
        waitUntil(() -> main.findViewById(R.id.tv_no_record_found).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rv_server_group)).getAdapter().getItemCount());
        search.setText("");
        waitUntil(() -> names(R.id.rv_server_group).equals(Arrays.asList("Germany", "Netherlands - Amsterdam")));
    }

    @Test
    public void openVPNConnectsWithTheServerCredentialsAndBypassingApps() {
        useProtocol("vpnprotocolopenvpn");
        AppsListModel mail = new AppsListModel();
        mail.setPkgName("com.example.mail");
        // The app stored in the disallowed list must reach the OpenVPN profile's mAllowedAppsVpn,
        // which the engine treats as excluded apps while mAllowedAppsVpnAreDisallowed is true (its
        // default).
        new VPNProfileDatabase(main).addDisallowedApps(mail);
        row(R.id.rv_server_group, 0).performClick();
        row(R.id.rv_server_subgroup, 0).performClick();
        waitForConnected();
        VpnProfile profile = ProfileManager.getLastConnectedVpn();
        assertEquals("127.0.0.2", profile.mConnections[0].mServerName);
        assertEquals("vpn11", profile.mUsername);
        assertEquals("secret11", profile.mPassword);
        assertEquals(Collections.singleton("com.example.mail"), profile.mAllowedAppsVpn);
        assertEquals("Frankfurt", text(R.id.tv_connected_server));
    }

    @Test
    public void ikev2ConnectsWithTheServerCredentialsAndBypassingApps() {
        useProtocol("vpnprotocolikeyv2");
        AppsListModel mail = new AppsListModel();
        mail.setPkgName("com.example.mail");
        new VPNProfileDatabase(main).addDisallowedApps(mail);
        // The Netherlands group has a single server, so tapping the group connects directly
        // without opening a subgroup.
        row(R.id.rv_server_group, 1).performClick();
        waitForConnected();
        org.strongswan.android.data.VpnProfile profile = SingletonData.getInstance().getIKEV2Service().getProfile();
        assertEquals("127.0.0.5", profile.getGateway());
        assertEquals("vpn11", profile.getUsername());
        assertEquals("secret11", profile.getPassword());
        assertEquals(Collections.singleton("com.example.mail"), profile.getSelectedAppsSet());
        assertEquals(org.strongswan.android.data.VpnProfile.SelectedAppsHandling.SELECTED_APPS_EXCLUDE,
                profile.getSelectedAppsHandling());
        // After an IKEv2 connect, the OpenVPN engine must not also report itself active.
        assertFalse(VpnStatus.isVPNActive());
        assertEquals("Amsterdam", text(R.id.tv_connected_server));
    }

    @Test
    public void automaticUsesOpenVPNWhereTheServerHasAnOvpnConfigElseIKEv2() {
        useProtocol("vpnprotocolautomatic");
        VpnStateService ikev2 = SingletonData.getInstance().getIKEV2Service();
        row(R.id.rv_server_group, 0).performClick();
        row(R.id.rv_server_subgroup, 1).performClick();
        waitForConnected();
        assertEquals("127.0.0.3", ikev2.getProfile().getGateway());
        assertFalse(VpnStatus.isVPNActive());

        row(R.id.rv_server_subgroup, 0).performClick();
        waitForConnected();
        assertEquals("127.0.0.2", ProfileManager.getLastConnectedVpn().mConnections[0].mServerName);
        assertEquals(VpnStateService.State.DISABLED, ikev2.getState());
    }

    @Test
    public void disconnectReturnsToNotConnected() {
        // Connect is tapped with no server chosen, and a connection is still expected. The second
        // tap disconnects synchronously, since the checks that follow do not wait.
        main.findViewById(R.id.btn_connect).performClick();
        waitForConnected();
        main.findViewById(R.id.btn_connect).performClick();
        assertEquals("Disconnected", text(R.id.tv_connection_status));
        assertEquals("Connect", text(R.id.btn_connect));
        assertFalse(VpnStatus.isVPNActive());
        assertNull(ProfileManager.getLastConnectedVpn());
        assertEquals("", AppConst.Profilename);
    }

    @Test
    public void recentServerComesBackOnTheNextStartAndReconnects() {
        row(R.id.rv_server_group, 1).performClick();
        waitForConnected();
        main.findViewById(R.id.btn_connect).performClick();
        controller.pause().stop().destroy();
        start();
        waitUntil(() -> names(R.id.rv_recent_server).equals(Collections.singletonList("Amsterdam")));
        main.findViewById(R.id.btn_connect).performClick();
        waitForConnected();
        assertEquals("127.0.0.5", ProfileManager.getLastConnectedVpn().mConnections[0].mServerName);
        waitUntil(() -> row(R.id.rv_recent_server, 0).findViewById(R.id.iv_checkbox).getVisibility() == View.VISIBLE);
    }

    @Test
    public void settingsButtonOpensSettings() {
        main.findViewById(R.id.btn_settings).performClick();
        waitForStart(SettingsActivity.class);
    }
}
