/*
 * Drives a login for the panel user bob, whose two active services make the app open the service
 * chooser instead of the main screen. The test then reads the rendered rows of the chooser's
 * RecyclerView, taps the first one, and checks three things: the main screen starts, the tapped
 * service's id replaces the stored one, and the server list is loaded. The FakePanel rule supplies
 * the panel that both the login and the later server-list fetch talk to.
 */
package com.valtavo.evoguard.view.activities;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtavo.evoguard.FakePanel;
import com.valtavo.evoguard.R;
import com.valtavo.evoguard.misc.SingletonData;

import de.blinkt.openvpn.LaunchVPN_IKEV2;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.valtavo.evoguard.Screens.waitForStart;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MultipleServicesActivityTest {
    @Rule
    public final FakePanel panel = new FakePanel();

    @Test
    public void twoActiveServicesOpenTheChooserAndATapReachesMainScreen() throws Exception {
        LoginActivity login = LoginActivityTest.openLogin();
        // A service id is saved before logging in. The chooser must still appear after a fresh
        // login through LoginActivity, and the later assertion proves the tap overwrote this value
        // with 21.
        login.getSharedPreferences("loginPrefs", 0).edit().putString("service_id", "22").apply();
        LoginActivityTest.submit(login, panel.address(), "bob", "bob-pass");
        // waitForStart hands back the Intent that LoginActivity fired, so the chooser is built
        // with the same extras the app passed.
        Intent chooser = waitForStart(MultipleServicesActivity.class);

        RecyclerView list = Robolectric.buildActivity(MultipleServicesActivity.class, chooser).setup().get()
                .findViewById(R.id.recycler_view);
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("Family", ((TextView) first.findViewById(R.id.tv_service_name)).getText().toString());
        assertEquals("Due on March 18, 2099", ((TextView) first.findViewById(R.id.tv_due_date)).getText().toString());
        // The two rows use different colors for their status label, so each row's color is
        // compared against its own expected value.
        assertEquals(Color.parseColor("#FF7421"), ((TextView) first.findViewById(R.id.textview_active)).getCurrentTextColor());
        assertEquals(Color.parseColor("#04a515"), ((TextView) list.getChildAt(1).findViewById(R.id.textview_active)).getCurrentTextColor());

        // The click goes to the row's container view rather than the row root, because that view
        // carries the listener.
        first.findViewById(R.id.rl_main_service_box).performClick();
        waitForStart(LaunchVPN_IKEV2.class);
        assertEquals("21", login.getSharedPreferences("loginPrefs", 0).getString("service_id", ""));
        // The panel's server list is fetched only after a service is chosen, so three entries here
        // show the tap went on to load servers.
        assertEquals(3, SingletonData.getInstance().getServerList().size());
    }
}
