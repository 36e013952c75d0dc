/*
 * Drives LoginActivity against the FakePanel rule: submit fills the address, email and password
 * fields and clicks the button, and each test then waits for a started screen, a toast or stored
 * preferences. openLogin builds the activity and sets its private integrityOk field by reflection;
 * both are static and package-visible, usable without an instance of this test. Failure cases wrap
 * the panel's dispatcher so one path breaks while the rest answer normally.
 */
package com.valtavo.evoguard.view.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valtavo.evoguard.FakePanel;
import com.valtavo.evoguard.R;
import com.valtavo.evoguard.misc.SingletonData;

import de.blinkt.openvpn.LaunchVPN_IKEV2;

import java.lang.reflect.Field;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.valtavo.evoguard.Screens.waitForStart;
import static com.valtavo.evoguard.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final FakePanel panel = new FakePanel();
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        login = openLogin();
    }

    /** A login screen behind the integrity check, which refuses with the engine stand-ins. */
    static LoginActivity openLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Looked up by name, so renaming the field makes every test fail with
        // NoSuchFieldException.
        Field integrity = LoginActivity.class.getDeclaredField("integrityOk");
        integrity.setAccessible(true);
        integrity.set(login, true);
        return login;
    }

    static void submit(LoginActivity login, String address, String email, String password) {
        ((EditText) login.findViewById(R.id.et_serverurl)).setText(address);
        ((EditText) login.findViewById(R.id.et_username)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.button).performClick();
    }

    private void submit(String email, String password) {
        submit(login, panel.address(), email, password);
    }

    @Test
    public void goodCredentialsReachTheMainScreen() {
        submit("alice", "alice-pass");
        waitForStart(LaunchVPN_IKEV2.class);
        SharedPreferences prefs = login.getSharedPreferences("loginPrefs", 0);
        // The fake issues token- plus the email, and 11 is the id of this account's single
        // service.
        assertEquals("token-alice", prefs.getString("bearer_token", ""));
        assertEquals("11", prefs.getString("service_id", ""));
        // Disabled and offline servers are dropped.
        assertEquals(3, SingletonData.getInstance().getServerList().size());
    }

    @Test
    public void wrongCredentialsSayInvalidDetails() {
        submit("alice", "nope");
        // A 401 from login gives invalid_detail.
        waitForToast(login.getString(R.string.invalid_detail));
        assertTrue(login.getSharedPreferences("loginPrefs", 0).getString("bearer_token", "").isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyFieldShowsItsToast() {
        // Checked without waiting, so validation toasts appear synchronously.
        submit("", "alice-pass");
        assertEquals(login.getString(R.string.enter_email), ShadowToast.getTextOfLatestToast());
        submit("alice", "");
        assertEquals(login.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast());
        // No request reached the panel, so empty fields are caught before any network call.
        assertEquals(0, panel.server.getRequestCount());
    }

    @Test
    public void rememberMeIsKeptAndCleared() throws Exception {
        login.findViewById(R.id.cb_remember_me).performClick();
        submit("alice", "alice-pass");
        waitForStart(LaunchVPN_IKEV2.class);
        // A fresh activity must fill the fields from what was remembered.
        login = openLogin();
        assertTrue(((CheckBox) login.findViewById(R.id.cb_remember_me)).isChecked());
        assertEquals("alice", ((EditText) login.findViewById(R.id.et_username)).getText().toString());
        assertEquals("alice-pass", ((EditText) login.findViewById(R.id.et_password)).getText().toString());

        // This click unticks remember me; after the next successful login the remember-me
        // preferences are empty.
        login.findViewById(R.id.cb_remember_me).performClick();
        submit("alice", "alice-pass");
        waitForStart(LaunchVPN_IKEV2.class);
        assertTrue(login.getSharedPreferences("sharedprefremberme", 0).getAll().isEmpty());
    }

    @Test
    public void eyeIconShowsAndHidesPassword() {
        EditText password = login.findViewById(R.id.et_password);
        // The first click shows the plain text, the second hides it again.
        login.findViewById(R.id.eyeicon).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.eyeicon).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void forgotPasswordAndSignUpOpenThePanelPages() {
        Intent forgot = openLinkDialog(R.id.tv_forget_password, panel.address());
        assertEquals(Intent.ACTION_VIEW, forgot.getAction());
        // The address ends in a slash, so each page path is appended straight after it.
        assertEquals(panel.address() + "auth/forgot-password", forgot.getDataString());
        Intent signUp = openLinkDialog(R.id.ll_signup_account, panel.address());
        assertEquals(Intent.ACTION_VIEW, signUp.getAction());
        assertEquals(panel.address() + "auth/signup", signUp.getDataString());
    }

    @Test
    public void signUpWithoutAddressAsksForIt() {
        // With no address nothing is started, and getNextStartedActivity returns null.
        assertNull(openLinkDialog(R.id.ll_signup_account, ""));
        assertEquals("Please enter server url", ShadowToast.getTextOfLatestToast());
    }

    private Intent openLinkDialog(int link, String address) {
        login.findViewById(link).performClick();
        // Each link opens a dialog whose field two takes the address and whose yes button
        // confirms.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.two)).setText(address);
        dialog.findViewById(R.id.yes).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void noActiveServiceSaysNoServiceFound() {
        // This account's only service is Terminated, which the login must treat as having none.
        submit("carol", "carol-pass");
        waitForToast("No Service Found");
        assertFalse(login.isFinishing());
    }

    @Test
    public void panelFailuresOtherThanWrongCredentialsSaySomethingWentWrong() {
        String message = login.getString(R.string.something_went_wrong);
        // Three failures other than a 401 on login: a 500 on login, a 401 on the service list
        // after a good login, and a dropped connection.
        failWith("/client-v1/login", new MockResponse().setResponseCode(500));
        waitForToast(message);
        failWith("/client-v1/vpnservices", new MockResponse().setResponseCode(401));
        waitForToast(message);
        failWith("/client-v1/login", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        waitForToast(message);
    }

    private void failWith(String path, MockResponse failure) {
        // The same message is expected each round, so without this reset the previous toast would
        // satisfy the wait at once.
        ShadowToast.reset();
        panel.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the chosen path fails; every other request goes to the normal fake.
                return request.getRequestUrl().encodedPath().equals(path) ? failure : panel.dispatch(request);
            }
        });
        submit("alice", "alice-pass");
    }
}
