/*
 * Checks how the three server list adapters turn a server's latency into a latency text and a
 * coloured signal-bar drawable. The first test binds the same five servers into both the flat list
 * adapter and the subgroup adapter and expects identical rows, so the two adapters must keep the
 * same bands. The second test checks that a group row shows the lowest latency among its servers
 * and counts them, and that a group holding one server is named as group and server together. Rows
 * are created and bound by hand, with no RecyclerView laying them out.
 */
package com.valtavo.evoguard.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valtavo.evoguard.R;
import com.valtavo.evoguard.model.ServerListModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServersAdaptersLatencyTest {
    /**
     * Rows are inflated against the app theme, so any theme attributes in the row layouts resolve
     * as they do in the app.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    /**
     * Only passed to onCreateViewHolder as the parent; the rows are never attached to it.
     */
    private final FrameLayout parent = new FrameLayout(context);

    /**
     * Every test server is online, sits in group Germany and has an empty flag URL, so only the
     * name and the latency differ between rows unless a test changes them afterwards.
     */
    private static ServerListModel server(String name, float latency) {
        ServerListModel server = new ServerListModel();
        server.setServerName(name);
        server.setGroupName("Germany");
        server.setServerIP("127.0.0.2");
        server.setFlagURL("");
        server.setStatus("Online");
        server.setLatency(latency);
        return server;
    }

    /**
     * getCreatedFromResId is Robolectric's record of the resource a drawable was loaded from. The
     * text colour is checked only for rows that have a bar, because the test makes no claim about
     * the colour of "N/A" rows.
     */
    private void assertRow(TextView latencyTV, ImageView bar, String text, Integer barRes) {
        assertEquals(text, latencyTV.getText().toString());
        Drawable drawable = bar.getDrawable();
        if (barRes == null) {
            assertNull(drawable);
        } else {
            assertEquals(barRes.intValue(), shadowOf(drawable).getCreatedFromResId());
            assertEquals(ContextCompat.getColor(context, R.color.colorBlackLightNew), latencyTV.getCurrentTextColor());
        }
    }

    @Test
    public void serverAndSubgroupRowsShowLatencyBands() {
        // Worked bands: 50 gives green, 150.7 gives "150ms" in yellow (the fraction is dropped,
        // not rounded), and 500 gives red. Both 2500 and 0 give "N/A" with no bar. The exact band
        // edges are not fixed by these points.
        float[] latencies = {50f, 150.7f, 500f, 2500f, 0f};
        String[] texts = {"50ms", "150ms", "500ms", "N/A", "N/A"};
        Integer[] bars = {R.drawable.ic_green_networkbar, R.drawable.ic_yellow_networkbar, R.drawable.ic_red_networkbar, null, null};
        ArrayList<ServerListModel> servers = new ArrayList<>();
        for (float latency : latencies) {
            servers.add(server("Frankfurt", latency));
        }
        // The click callbacks do nothing because taps are not under test here.
        ServersListAdapter list = new ServersListAdapter(context, servers, (holder, obj, pos) -> { });
        ServersSubGroupListAdapter subgroup = new ServersSubGroupListAdapter(context, servers, (holder, obj, pos) -> { });
        // A fresh holder per position means no drawable is left over from an earlier bind, which
        // could otherwise hide a row that fails to clear its bar.
        for (int i = 0; i < latencies.length; i++) {
            ServersListAdapter.ViewHolder row = list.onCreateViewHolder(parent, 0);
            list.onBindViewHolder(row, i);
            assertRow(row.latencyTV, row.iv_networkbar, texts[i], bars[i]);
            ServersSubGroupListAdapter.ViewHolder subRow = subgroup.onCreateViewHolder(parent, 0);
            subgroup.onBindViewHolder(subRow, i);
            assertRow(subRow.latencyTV, subRow.iv_networkbar, texts[i], bars[i]);
        }
    }

    @Test
    public void groupRowShowsItsLowestLatencyAndLocationCount() {
        ArrayList<Object> groups = new ArrayList<>();
        // Germany's servers are in the order 120, 45 and 300, so "45ms" proves the row takes the
        // minimum (Berlin) rather than the first server; three servers give "3 Locations".
        groups.add(new ArrayList<>(Arrays.asList(server("Frankfurt", 120f), server("Berlin", 45f), server("Munich", 300f))));
        ServerListModel amsterdam = server("Amsterdam", 250f);
        amsterdam.setGroupName("Netherlands");
        // A one-server group shows "Netherlands - Amsterdam". At 250 it is red, so the red band
        // starts somewhere between 150.7 and 250.
        groups.add(new ArrayList<>(Arrays.asList(amsterdam)));
        ServersGroupListAdapter adapter = new ServersGroupListAdapter(context, groups, (holder, item, id, count) -> { });

        ServersGroupListAdapter.ViewHolder germany = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(germany, 0);
        assertEquals("Germany", germany.serverNameTV.getText().toString());
        assertEquals("3 Locations", germany.tv_servercount.getText().toString());
        assertRow(germany.latencyTV, germany.iv_networkbar, "45ms", R.drawable.ic_green_networkbar);

        ServersGroupListAdapter.ViewHolder netherlands = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(netherlands, 1);
        assertEquals("Netherlands - Amsterdam", netherlands.serverNameTV.getText().toString());
        assertRow(netherlands.latencyTV, netherlands.iv_networkbar, "250ms", R.drawable.ic_red_networkbar);
    }
}
