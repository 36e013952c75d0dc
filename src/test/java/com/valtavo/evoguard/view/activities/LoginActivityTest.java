package com.valtavo.evoguard.view.activities;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.valtavo.evoguard.FakePanel;
import com.valtavo.evoguard.R;
import com.valtavo.evoguard.misc.SingletonData;

import de.blinkt.openvpn.LaunchVPN_IKEV2;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.valtavo.evoguard.Screens.waitForStart;
import static com.valtavo.evoguard.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private FakePanel panel;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        panel = new FakePanel();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The integrity check refuses with the engine stand-ins; tests begin behind it.
        Field integrity = LoginActivity.class.getDeclaredField("integrityOk");
        integrity.setAccessible(true);
        integrity.set(login, true);
    }

    @After
    public void tearDown() throws Exception {
        panel.server.shutdown();
    }

    private void submit(String email, String password) {
        ((EditText) login.findViewById(R.id.et_serverurl)).setText(panel.address());
        ((EditText) login.findViewById(R.id.et_username)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.button).performClick();
    }

    @Test
    public void goodCredentialsReachTheMainScreen() {
        submit("alice", "alice-pass");
        waitForStart(LaunchVPN_IKEV2.class);
        SharedPreferences prefs = login.getSharedPreferences("loginPrefs", 0);
        assertEquals("token-alice", prefs.getString("bearer_token", ""));
        assertEquals("11", prefs.getString("service_id", ""));
        // Disabled and offline servers are dropped.
        assertEquals(3, SingletonData.getInstance().getServerList().size());
    }

    @Test
    public void wrongCredentialsSayInvalidDetails() {
        submit("alice", "nope");
        waitForToast(login.getString(R.string.invalid_detail));
        assertTrue(login.getSharedPreferences("loginPrefs", 0).getString("bearer_token", "").isEmpty());
        assertFalse(login.isFinishing());
    }
}
