/*
 * Follows SplashActivity's routing after the login check. A missing login, or the check refusing,
 * leads to Login. Panel user alice leads to the main screen, bob to the service chooser unless a
 * service id is saved, and carol to Login with a toast. storeLogin writes the panel address and
 * credentials. startBehindTheCheck builds Splash and calls the presenter's validateLoginPanel
 * directly, so the panel exchange and the routing run without the integrity check. The last test
 * swaps in a server list and checks which servers survive filtering and in what order.
 */
package com.valtavo.evoguard.view.activities;

import android.app.Application;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.valtavo.evoguard.FakePanel;
import com.valtavo.evoguard.misc.SingletonActiveServices;
import com.valtavo.evoguard.misc.SingletonData;
import com.valtavo.evoguard.model.ServerListModel;

import de.blinkt.openvpn.LaunchVPN_IKEV2;

import java.util.List;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.valtavo.evoguard.Screens.waitForStart;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final FakePanel panel = new FakePanel();

    private void storeLogin(String user, String serviceId) {
        // The panel address goes into the default preferences and the credentials into loginPrefs,
        // the two stores the app reads at start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SERVERURL", panel.address()).apply();
        app.getSharedPreferences("loginPrefs", 0).edit().putString("username", user)
                .putString("password", user + "-pass").putString("service_id", serviceId).apply();
    }

    /** Starts at Splash with the stored login, going on where a passing integrity check would. */
    private void startBehindTheCheck(String user) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.isStarted = false;
        splash.loginPresenter.validateLoginPanel(user, user + "-pass");
    }

    @Test
    public void startOpensLoginWithoutStoredLoginOrWhileTheCheckRefuses() {
        // No login is stored yet, so Splash goes straight to Login.
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitForStart(LoginActivity.class);
        // A stored login alone does not get past the check under Robolectric, so Login opens again
        // and the panel is never contacted.
        storeLogin("alice", "");
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitForStart(LoginActivity.class);
        assertEquals(0, panel.server.getRequestCount());
    }

    @Test
    public void storedLoginReachesMainScreen() {
        storeLogin("alice", "");
        startBehindTheCheck("alice");
        waitForStart(LaunchVPN_IKEV2.class);
        // The bearer token saved after the exchange is the one the panel issues for alice.
        assertEquals("token-alice", app.getSharedPreferences("loginPrefs", 0).getString("bearer_token", ""));
        assertEquals(3, SingletonData.getInstance().getServerList().size());
    }

    @Test
    public void severalActiveServicesOpenTheChooserUnlessOneIsSaved() {
        storeLogin("bob", "");
        startBehindTheCheck("bob");
        waitForStart(MultipleServicesActivity.class);
        // Both of bob's active services are kept in the singleton for the chooser to list.
        assertEquals(2, SingletonActiveServices.getInstance().getServicesList().size());

        // With service id 22 saved, the same two-service login skips the chooser and makes service
        // 22 the active one.
        storeLogin("bob", "22");
        startBehindTheCheck("bob");
        waitForStart(LaunchVPN_IKEV2.class);
        assertEquals(22, (int) SingletonActiveServices.getInstance().getActiveServiceList().getId());
    }

    @Test
    public void noActiveServiceOpensLoginSayingNoServiceFound() {
        storeLogin("carol", "");
        startBehindTheCheck("carol");
        Intent next = waitForStart(LoginActivity.class);
        // LoginActivity shows the toast from the intent Splash sent, so it is built with that
        // intent.
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        assertEquals("No Service Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverListKeepsEnabledOnlineServersFastestFirst() {
        // Munich is dropped as Disabled and Rotterdam as Offline. Amsterdam and Bonn are both
        // online and enabled, and Amsterdam comes first because Bonn's ping fails.
        String list = "{\"success\":\"true\",\"servers\":{\"server\":{"
                + "\"Germany\":[" + server("Bonn", "[", "Online", "Enabled") + "," + server("Munich", "127.0.0.4", "Online", "Disabled") + "],"
                + "\"Netherlands\":[" + server("Rotterdam", "127.0.0.6", "Offline", "Enabled") + "," + server("Amsterdam", "127.0.0.5", "Online", "Enabled") + "]}}}";
        panel.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the server-list request gets the custom body; every other path falls back
                // to the panel's normal answers so the login still succeeds.
                return request.getPath().startsWith("/serverlist") ? new MockResponse().setBody(list) : panel.dispatch(request);
            }
        });
        storeLogin("alice", "");
        startBehindTheCheck("alice");
        waitForStart(LaunchVPN_IKEV2.class);
        // "[" is no address: its ping fails and it counts as slower than any server that answers.
        List<String> names = SingletonData.getInstance().getServerList().stream()
                .map(ServerListModel::getServerName).collect(Collectors.toList());
        assertEquals(List.of("Amsterdam", "Bonn"), names);
    }

    private static String server(String name, String ip, String status, String serverStatus) {
        // Builds one server entry with a fixed port, category and empty flag and ovpn fields, so
        // that only the name, IP and the two status fields vary between servers.
        return "{\"server_name\":\"" + name + "\",\"flag\":\"\",\"server_ip\":\"" + ip + "\",\"server_port\":\"1194\","
                + "\"server_category\":\"free\",\"ovpn\":\"\",\"status\":\"" + status + "\",\"server_status\":\"" + serverStatus + "\"}";
    }
}
