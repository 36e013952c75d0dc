/*
 * Drives AppListActivity over three fake installed packages, finding its RecyclerView rows by
 * label and checking each tick against the disallowed-app list in VPNProfileDatabase. setUp
 * installs the packages with their icons before building the activity, and open waits until every
 * item has a view; helpers then search by typing into the box and advance the main looper so
 * filtering lands before assertions. Rebuilding the activity mid-test checks that ticks and the
 * select-all box come back from storage.
 */
package com.valtavo.evoguard.view.activities;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtavo.evoguard.R;
import com.valtavo.evoguard.model.database.VPNProfileDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static com.valtavo.evoguard.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by label, so rows can be checked for the very icon instance installed.
     */
    private final Map<String, Drawable> icons = new HashMap<>();
    private ActivityController<AppListActivity> controller;
    private AppListActivity appList;
    private RecyclerView rows;
    private VPNProfileDatabase database;

    @Before
    public void setUp() {
        install("com.example.maps", "Maps");
        install("com.example.mail", "Gmail");
        install("com.example.notes", "Notes");
        // A second helper on the same application, reading what the activity stored.
        database = new VPNProfileDatabase(app);
        open();
    }

    @After
    public void tearDown() {
        // Tears down the latest controller; tests that rebuild destroy the earlier one themselves.
        controller.pause().stop().destroy();
    }

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The colour comes from label length, so two five-letter labels share a colour; icon
        // checks compare instances, so that does not matter.
        Drawable icon = new ColorDrawable(label.length());
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, icon);
        icons.put(label, icon);
    }

    private void open() {
        build();
        // childCount equals itemCount only once every item has a view, which names and row need
        // since they read children, not the adapter.
        waitUntil(() -> appList.adapter != null && rows.getChildCount() == rows.getAdapter().getItemCount());
    }

    private void build() {
        controller = Robolectric.buildActivity(AppListActivity.class).setup();
        appList = controller.get();
        // Fetched again on each build, since the old views belong to the destroyed activity.
        rows = appList.findViewById(R.id.recycler_view);
    }

    private View row(String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_app_name)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_app_name)).getText().toString());
        }
        return names;
    }

    private void search(String text) {
        // The search field is found as any EditText inside ll_email, whatever its own id.
        LinearLayout box = appList.findViewById(R.id.ll_email);
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof EditText) {
                ((EditText) box.getChildAt(i)).setText(text);
            }
        }
        settle();
    }

    private static void settle() {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private boolean ticked(String name) {
        return ((CheckBox) row(name).findViewById(R.id.ch_selected)).isChecked();
    }

    @Test
    public void listsInstalledAppsButThisOneWithNamesAndIcons() {
        assertEquals(new HashSet<>(Arrays.asList("Maps", "Gmail", "Notes")), new HashSet<>(names()));
        for (String name : names()) {
            // assertSame: the row must show the installed Drawable object itself.
            assertSame(icons.get(name), ((ImageView) row(name).findViewById(R.id.iv_app_icon)).getDrawable());
            assertFalse(ticked(name));
        }
    }

    @Test
    public void searchByNameShowsMatchesOrNoRecord() {
        // Case is ignored: MA matches the two labels containing ma, leaving Notes out.
        search("MA");
        assertEquals(new HashSet<>(Arrays.asList("Maps", "Gmail")), new HashSet<>(names()));
        search("zzz");
        // No label contains zzz, so the list hides and the no-record text shows.
        assertEquals(View.VISIBLE, appList.findViewById(R.id.no_serever_found_tv).getVisibility());
        assertEquals(View.GONE, rows.getVisibility());
        // The close icon clears the search, hiding the message and listing all three again.
        appList.findViewById(R.id.iv_close).performClick();
        settle();
        assertEquals(View.GONE, appList.findViewById(R.id.no_serever_found_tv).getVisibility());
        assertEquals(3, names().size());

        // Typed while the apps are still loading: applied once they are.
        controller.pause().stop().destroy();
        // Background AsyncTask work now waits in this executor until runAll, so the search below
        // is typed before any app is loaded.
        PausedExecutorService loading = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loading);
        // build, not open: open would wait for rows that cannot load yet.
        build();
        search("MA");
        loading.runAll();
        waitUntil(() -> new HashSet<>(Arrays.asList("Maps", "Gmail")).equals(new HashSet<>(names())));
    }

    @Test
    public void tickingARowOrItsBoxStoresItAsBypassing() {
        // A click on the row container ticks it and stores the package at once, with no looper
        // advance.
        row("Maps").findViewById(R.id.rl_insatlled_app).performClick();
        assertTrue(database.checkPkgExists("com.example.maps"));
        // Filtering on a rebinds the rows and leaves Notes out; the tick must survive the
        // rebinding.
        search("a");
        assertTrue(ticked("Maps"));
        // A second click unticks and deletes the stored package.
        row("Maps").findViewById(R.id.rl_insatlled_app).performClick();
        assertFalse(database.checkPkgExists("com.example.maps"));
        // Clearing the search lists all three again, needed before Notes can be found.
        search("");
        assertFalse(ticked("Maps"));

        // The box itself toggles too; two clicks leave nothing stored.
        row("Notes").findViewById(R.id.ch_selected).performClick();
        assertTrue(database.checkPkgExists("com.example.notes"));
        row("Notes").findViewById(R.id.ch_selected).performClick();
        assertTrue(database.getDisallowedApps().isEmpty());
    }

    @Test
    public void selectAllAndNone() {
        CheckBox all = appList.findViewById(R.id.selectAll);
        all.performClick();
        settle();
        assertEquals(3, database.getDisallowedApps().size());
        for (String name : names()) {
            assertTrue(ticked(name));
        }
        // The activity is destroyed and rebuilt, so the checked box and ticks below must come from
        // storage.
        controller.pause().stop().destroy();
        open();
        all = appList.findViewById(R.id.selectAll);
        assertTrue(all.isChecked());
        assertTrue(ticked("Notes"));

        all.performClick();
        settle();
        assertTrue(database.getDisallowedApps().isEmpty());
        for (String name : names()) {
            assertFalse(ticked(name));
        }
    }
}
