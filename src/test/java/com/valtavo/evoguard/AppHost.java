/*
 * Launches the app headlessly in three stages: main hands this class to JUnit, start builds the
 * launcher screen and then keeps advancing the main looper and switching to each explicitly named
 * screen the app starts, and printTexts walks the last screen's window depth-first, writing one
 * indented line per visible non-empty text.
 */
package com.valtavo.evoguard;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavo.evoguard.view.activities.SplashActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would, in Robolectric (the Android host here): opens SplashActivity,
 * the manifest's launcher, follows each screen that it starts, and prints the screen it reaches,
 * its activity and visible texts. The README's start command runs it; it is not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static void main(String[] args) {
        // Going through JUnitCore instead of calling start directly is what applies @RunWith, so
        // Robolectric has built the Android environment before start runs.
        Result result = new JUnitCore().run(AppHost.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // Exit status is 0 only when the run had no failures, so a caller can tell a crash from
        // success.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        // Twenty rounds of 500 ms give the app up to 10 s of main-looper time; each round follows
        // at most one started screen.
        for (int step = 0; step < 20; step++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(app).getNextStartedActivity();
            // Implicit intents carry no component, so there is no class to build and they are
            // passed over.
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // The previous screen is not finished here; only the latest one is printed.
                activity = Robolectric.buildActivity(screen, next).setup().get();
            }
        }
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A view that is INVISIBLE or GONE ends the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field falls back to its hint, so input boxes still show what they ask for.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
