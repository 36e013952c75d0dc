/*
 * Exercises SettingsActivity against a FakePanel. setUp stores the panel address, a login for
 * alice and a single active service due ten days from now, and tearDown destroys the activity and
 * resets the static night-mode state. The tests open the screen with open() and read labels with
 * text(). They cover the account fields and the panel's device count, the fallbacks when the panel
 * fails or a QR login has no service, the due-date and protocol labels, the dark-mode restart, the
 * page frame and its back handling, and the rows that start other screens. Several tests depend on
 * SingletonActiveServices, which setUp refills before each test.
 */
package com.valtavo.evoguard.view.activities;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.valtavo.evoguard.FakePanel;
import com.valtavo.evoguard.R;
import com.valtavo.evoguard.misc.SingletonActiveServices;
import com.valtavo.evoguard.misc.common.AppConst;
import com.valtavo.evoguard.misc.common.SharedPref;
import com.valtavo.evoguard.model.pojo.getServicesPojo;
import com.valtavo.evoguard.view.fragments.VPNProtocolsFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.valtavo.evoguard.Screens.waitForStart;
import static com.valtavo.evoguard.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * This is the date pattern the screen expects for next_due_date; a date in any other form is
     * shown as N/A.
     */
    private static final SimpleDateFormat DUE = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final FakePanel panel = new FakePanel();
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity settings;
    private String dueDate;

    @Before
    public void setUp() throws Exception {
        // commit() rather than apply() writes synchronously, so the activity sees these values as
        // soon as it is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SERVERURL", panel.address()).commit();
        app.getSharedPreferences("loginPrefs", 0).edit().putString("username", "alice")
                .putString("password", "alice-pass").putString("bearer_token", "token-alice").commit();
        // The due date is built from today's calendar plus ten days, so the pending-days label
        // always has a positive count to check.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 10);
        dueDate = DUE.format(due.getTime());
        getServicesPojo service = service(11, dueDate);
        // A mutable ArrayList is stored because serviceRowOpensTheChooserOnlyWithSeveralServices
        // appends a second service to this same list.
        SingletonActiveServices.getInstance().setServicesList(new ArrayList<>(Arrays.asList(service)));
        SingletonActiveServices.getInstance().setActiveServiceList(service);
    }

    @After
    public void tearDown() throws Exception {
        // controller is null when a test never calls open(). The dark-mode test recreates the app
        // at Splash.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The night mode and AppConst.DARKMODE are static and outlive the activity. Resetting them
        // keeps the dark-mode test from changing how later tests render.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        AppConst.DARKMODE = false;
    }

    private static getServicesPojo service(int id, String nextDueDate) {
        // The service is built from JSON shaped like a panel response. The id also fills the
        // username and password (for example vpn11 and secret11), and every service built here has
        // status Active and product title Basic.
        return new Gson().fromJson("{\"id\":" + id + ",\"user_id\":7,\"username\":\"vpn" + id + "\",\"password\":\"secret" + id
                + "\",\"next_due_date\":\"" + nextDueDate + "\",\"status\":\"Active\",\"products\":{\"title\":\"Basic\"}}", getServicesPojo.class);
    }

    private void open() {
        // setup() runs the activity through create, start and resume, so the onResume label
        // updates have already happened.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings = controller.get();
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAccountWithDevicesFromThePanel() throws Exception {
        open();
        // The device count arrives from the panel after the screen opens, so the test polls for it
        // before reading the other fields.
        waitUntil(() -> text(R.id.tv_active_device_count).equals("2/5"));
        // The formatted due date drops the time of day. Parsing gives the start of that day, so
        // the difference is just under ten days and toDays truncates it, typically to 9, the same
        // way the label is computed.
        long days = TimeUnit.MILLISECONDS.toDays(DUE.parse(dueDate).getTime() - System.currentTimeMillis());
        assertEquals("alice", text(R.id.tv_email_id));
        assertEquals("Basic", text(R.id.tv_product_name));
        assertEquals(dueDate + " (" + days + " Days Pending)", text(R.id.tv_expires_on));
        assertEquals("3.0", text(R.id.tv_version));
        // setUp saves no protocol, so the label falls back to Automatic.
        assertEquals("Automatic", text(R.id.tv_active_protocol));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void devicesShowNotAvailableWhenThePanelFails() throws Exception {
        // With the panel down, the device request fails. The loader must still close and the count
        // must read N/A.
        panel.server.shutdown();
        open();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("N/A", text(R.id.tv_active_device_count));
    }

    @Test
    public void afterAQrLoginWithNoActiveServiceNothingIsAskedAndTheLoaderCloses() {
        // The fixed QR-login password together with no active service sends the screen down a path
        // that makes no panel request at all, which is what the request count of 0 checks.
        app.getSharedPreferences("loginPrefs", 0).edit().putString("password", "fsd@#$%qrcode3485@$#%").commit();
        SingletonActiveServices.getInstance().setServicesList(null);
        SingletonActiveServices.getInstance().setActiveServiceList(null);
        new SharedPref(app).setVPNProtocolPref(app, "vpnprotocolikeyv2", "");
        open();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, panel.server.getRequestCount());
        assertEquals("alice", text(R.id.tv_email_id));
        assertEquals("3.0", text(R.id.tv_version));
        assertEquals("IKEv2", text(R.id.tv_active_protocol));
    }

    @Test
    public void dueDateShowsNotAvailableWhenMissingOrUnreadable() {
        // An empty date cannot be parsed with the expected pattern.
        SingletonActiveServices.getInstance().setActiveServiceList(service(11, ""));
        open();
        assertEquals("N/A", text(R.id.tv_expires_on));
        // The first activity is destroyed before the second open(), because open() replaces
        // controller and settings.
        controller.pause().stop().destroy();
        // The value is a valid date in a different pattern, so the parse still fails and the label
        // stays N/A.
        SingletonActiveServices.getInstance().setActiveServiceList(service(11, "2099-03-18"));
        open();
        assertEquals("N/A", text(R.id.tv_expires_on));
    }

    @Test
    public void protocolLabelFollowsTheSavedChoiceOnReturn() {
        open();
        String[][] choices = {{"vpnprotocolopenvpn", "OpenVPN"}, {"vpnprotocolikeyv2", "IKEv2"}, {"vpnprotocolautomatic", "Automatic"}};
        for (String[] choice : choices) {
            new SharedPref(app).setVPNProtocolPref(app, choice[0], "");
            // The label is read again in onResume, so a pause/resume cycle is enough to pick up
            // the newly saved protocol without reopening the screen.
            controller.pause().resume();
            assertEquals(choice[1], text(R.id.tv_active_protocol));
        }
    }

    @Test
    public void darkModeSwitchRestartsAtSplashInNightMode() {
        open();
        // The switch toggles night mode on, stores the locked flag, finishes Settings and restarts
        // the app at SplashActivity.
        settings.findViewById(R.id.sw).performClick();
        waitForStart(SplashActivity.class);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(app.getSharedPreferences("shared_pref_light_dark_mode", 0).getBoolean("locked", false));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void pagesOpenInTheFrameAndBackClosesThem() {
        open();
        // Each entry holds the row to tap, the expected toolbar title and the expected page body.
        int[][] pages = {{R.id.ll_privacy_policy, R.string.privacy_policy_title, R.string.privacy_policy_text},
                {R.id.ll_terms_and_condition, R.string.terms_and_condition_title, R.string.terms_and_condition_text},
                {R.id.ll_network_protection, R.string.network_protection_title, R.string.network_protection_text}};
        for (int[] page : pages) {
            settings.findViewById(page[0]).performClick();
            // The click commits a fragment transaction asynchronously, so the main looper is idled
            // before the frame is inspected.
            shadowOf(settings.getMainLooper()).idle();
            assertEquals(View.VISIBLE, settings.findViewById(R.id.frame_layout).getVisibility());
            assertEquals(settings.getString(page[1]), text(R.id.toolbar_logout));
            assertEquals(settings.getString(page[2]), text(R.id.tv_page_text));

            // Back must close only the page: the frame hides, the title returns to Settings, the
            // page view is gone, and the activity keeps running.
            settings.onBackPressed();
            shadowOf(settings.getMainLooper()).idle();
            assertEquals(View.GONE, settings.findViewById(R.id.frame_layout).getVisibility());
            assertEquals("Settings", text(R.id.toolbar_logout));
            assertNull(settings.findViewById(R.id.tv_page_text));
            assertFalse(settings.isFinishing());
        }
    }

    @Test
    public void protocolsFragmentInTheFrameSavesTheTappedProtocol() {
        open();
        VPNProtocolsFragment protocols = new VPNProtocolsFragment();
        // commitNow makes the fragment's view exist immediately, so its rows can be clicked on the
        // next line.
        settings.getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, protocols).commitNow();
        assertEquals("VPN Protocol", text(R.id.toolbar_logout));
        protocols.getView().findViewById(R.id.rl_ikev2).performClick();
        assertEquals("vpnprotocolikeyv2", new SharedPref(app).getVPNProtocolPref(app));
        assertEquals(View.VISIBLE, protocols.getView().findViewById(R.id.iv_ikev2).getVisibility());
        assertEquals(View.GONE, protocols.getView().findViewById(R.id.iv_automatic).getVisibility());
    }

    @Test
    public void serviceRowOpensTheChooserOnlyWithSeveralServices() {
        open();
        // With one service the row shows no arrow and has no click listener, so there is nothing
        // to choose.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.iv_active_service).getVisibility());
        assertFalse(settings.findViewById(R.id.ll_active_service).hasOnClickListeners());
        controller.pause().stop().destroy();

        // Adding the second service to the singleton's own list is enough; the reopened screen
        // reads the list again.
        SingletonActiveServices.getInstance().getServicesList().add(service(12, dueDate));
        open();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_active_service).getVisibility());
        settings.findViewById(R.id.ll_active_service).performClick();
        waitForStart(MultipleServicesActivity.class);
    }

    @Test
    public void protocolsAndAppListRowsOpenTheirScreens() {
        open();
        settings.findViewById(R.id.ll_vpn_protocols).performClick();
        // getNextStartedActivity consumes started intents in order, so each check sees only the
        // screen its own row opened.
        assertEquals(VPNProtocolsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.ll_allowed_disallowed).performClick();
        assertEquals(AppListActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
