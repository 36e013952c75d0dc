/*
 * Drives the sign-up screen inside a bare FragmentActivity, advancing Robolectric's paused main
 * looper by hand. This checks the fields' entrance animations, the proceed row appearing, and the
 * sign-up button shrinking to a spinner and then growing back. The last step tears the host down
 * while work queued by a click is still pending.
 */
package com.valtavo.evoguard.view.fragments;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.valtavo.evoguard.R;
import com.valtavo.evoguard.misc.MyBounceInterpolator;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignUpFragmentTest {

    @Test
    public void fieldsBounceInAndTheButtonTurnsIntoASpinnerAndBack() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        SignUpFragment signUp = new SignUpFragment();
        // commitNow makes the fragment's view exist before getView is called on the next line.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, signUp).commitNow();
        View root = signUp.getView();
        // Right after the view is created, each field must already carry an animation with the
        // bounce interpolator.
        for (int field : new int[]{R.id.et_email, R.id.et_password, R.id.et_retype_password}) {
            assertTrue(root.findViewById(field).getAnimation().getInterpolator() instanceof MyBounceInterpolator);
        }
        assertEquals(View.INVISIBLE, root.findViewById(R.id.ll_proceed_with_signup).getVisibility());
        signUp.fieldsAnimation();
        // Without advancing the clock, nothing fieldsAnimation posted would run; 500 ms is enough
        // for the proceed row to be shown.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_proceed_with_signup).getVisibility());

        FrameLayout button = root.findViewById(R.id.button);
        // Widths are set in pixels, so 50 and 300 dp are converted with the density and truncated
        // with (int), as the code under test is expected to do.
        float density = root.getResources().getDisplayMetrics().density;
        button.performClick();
        // The button is disabled at once, so a second tap cannot restart the sequence while the
        // spinner shows.
        assertFalse(button.isEnabled());
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, root.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(0f, root.findViewById(R.id.text).getAlpha(), 0f);
        assertEquals((int) (50 * density), button.getLayoutParams().width);

        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(1f, root.findViewById(R.id.text).getAlpha(), 0f);
        assertEquals((int) (300 * density), button.getLayoutParams().width);
        assertTrue(button.isEnabled());

        // Leaving within the two seconds: nothing runs on the gone screen.
        button.performClick();
        host.pause().stop().destroy();
        // Any callback still queued from the last click runs here; if one throws against the
        // destroyed fragment, the test fails.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
    }
}
