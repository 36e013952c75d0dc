/*
 * Tests the disconnects started from Settings and from the VPN protocol screen. setUp clears
 * AppConst, binds the engines, installs one server and opens the main screen, then waits until
 * that screen has published the IKEv2 service in SingletonData. connectWith saves a protocol, taps
 * connect and waits for the connection to name the server. The logout tests first use
 * bothEnginesUpIn to run OpenVPN and IKEv2 together, then use confirmLogout to tap yes and check
 * that both engines stop and the stored login is cleared.
 */
package com.valtavo.evoguard.view.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.valtavo.evoguard.R;
import com.valtavo.evoguard.misc.SingletonData;
import com.valtavo.evoguard.misc.common.AppConst;
import com.valtavo.evoguard.misc.common.SharedPref;
import com.valtavo.evoguard.misc.common.Utils;
import com.valtavo.evoguard.model.ServerListModel;
import com.valtavo.evoguard.model.database.VPNProfileDatabase;

import de.blinkt.openvpn.LaunchVPN_IKEV2;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.strongswan.android.logic.VpnStateService;

import static com.valtavo.evoguard.Screens.bindEngines;
import static com.valtavo.evoguard.Screens.waitForStart;
import static com.valtavo.evoguard.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The disconnects of Settings and VPN protocols: a protocol change while connected, and logout. */
@RunWith(RobolectricTestRunner.class)
public class VPNProtocolsDisconnectTest {
    private ActivityController<LaunchVPN_IKEV2> main;
    private VpnStateService ikev2;

    @Before
    public void setUp() {
        // AppConst holds static connection state such as Profilename, so it is reset before each
        // test.
        Utils.clearAPPConst();
        bindEngines();
        ServerListModel frankfurt = new ServerListModel();
        frankfurt.setGroupName("Germany");
        frankfurt.setServerName("Frankfurt");
        frankfurt.setServerIP("127.0.0.2");
        frankfurt.setStatus("Online");
        frankfurt.setOVPN("remote 127.0.0.2 1194");
        SingletonData.getInstance().setServerList(new ArrayList<>(Collections.singletonList(frankfurt)));
        // The IKEv2 service is cleared so the wait below only succeeds once the new main screen
        // has bound it.
        SingletonData.getInstance().setIKEV2Service(null);
        main = Robolectric.buildActivity(LaunchVPN_IKEV2.class).setup();
        waitUntil(() -> SingletonData.getInstance().getIKEV2Service() != null);
        ikev2 = SingletonData.getInstance().getIKEV2Service();
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
    }

    private void connectWith(String protocol) {
        new SharedPref(main.get()).setVPNProtocolPref(main.get(), protocol, "");
        main.get().findViewById(R.id.btn_connect).performClick();
        // AppConst.Profilename is set to the server's name once a connection starts.
        waitUntil(() -> AppConst.Profilename.equals("Frankfurt"));
    }

    @Test
    public void choosingAnotherProtocolWhileConnectedAsksFirstThenDisconnects() {
        connectWith("vpnprotocolopenvpn");
        // The protocol screen is opened while OpenVPN is connected, so choosing another protocol
        // has to ask first.
        VPNProtocolsActivity protocols = Robolectric.buildActivity(VPNProtocolsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        protocols.findViewById(R.id.rl_ikev2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the dialog is open the connection is still up; nothing stops until the user
        // confirms.
        assertTrue(VpnStatus.isVPNActive());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The disconnect is posted to the main looper, so the looper is idled before the VPN state
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VpnStatus.isVPNActive());
        assertEquals("vpnprotocolikeyv2", new SharedPref(protocols).getVPNProtocolPref(protocols));
        assertTrue(new VPNProfileDatabase(protocols).getAllVPNRecent().isEmpty());
    }

    /** Logs in, brings both engines up and opens the screen; logout then has both to stop. */
    private <T extends Activity> T bothEnginesUpIn(Class<T> screen) {
        main.get().getSharedPreferences("loginPrefs", 0).edit().putString("username", "alice")
                .putString("bearer_token", "token-alice").commit();
        connectWith("vpnprotocolikeyv2");
        // A second profile is started directly through OpenVPN while IKEv2 is connected, so both
        // engines run and logout has two to stop.
        VPNLaunchHelper.startOpenVpn(new VpnProfile("other"), main.get());
        T activity = Robolectric.buildActivity(screen).setup().get();
        assertTrue(VpnStatus.isVPNActive() && ikev2.getState() != VpnStateService.State.DISABLED);
        return activity;
    }

    private void confirmLogout(Activity screen) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The logout dialog uses its own layout, so the yes button is found by id rather than
        // through an AlertDialog button.
        dialog.findViewById(R.id.yes).performClick();
        waitForStart(LoginActivity.class);
        // The engines stop asynchronously, so the test polls until OpenVPN is inactive and IKEv2
        // reports DISABLED.
        waitUntil(() -> !VpnStatus.isVPNActive() && ikev2.getState() == VpnStateService.State.DISABLED);
        assertTrue(screen.getSharedPreferences("loginPrefs", 0).getAll().isEmpty());
    }

    @Test
    public void settingsLogoutStopsBothEnginesAndClearsTheLogin() {
        SettingsActivity settings = bothEnginesUpIn(SettingsActivity.class);
        // A server address is stored so the test can check that Settings logout also removes it
        // from the default preferences.
        PreferenceManager.getDefaultSharedPreferences(settings).edit().putString("SERVERURL", "http://127.0.0.1/").commit();
        settings.findViewById(R.id.rl_logout).performClick();
        confirmLogout(settings);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).contains("SERVERURL"));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void protocolsMenuLogoutStopsBothEnginesAndClearsTheLogin() {
        VPNProtocolsActivity protocols = bothEnginesUpIn(VPNProtocolsActivity.class);
        // manu_logout is the logout item in this screen's menu; it opens the same confirmation as
        // the Settings row.
        shadowOf(protocols).clickMenuItem(R.id.manu_logout);
        confirmLogout(protocols);
    }
}
