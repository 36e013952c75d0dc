/*
 * Checks Utils.fetchSvg against a local MockWebServer: a small SVG must end up in the ImageView as
 * a bitmap, and a 404 must leave the no_flag resource instead. The drawable arrives
 * asynchronously, so each test polls with waitUntil.
 */
package com.valtavo.evoguard.svg;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.valtavo.evoguard.R;
import com.valtavo.evoguard.misc.common.Utils;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.valtavo.evoguard.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SvgLoaderTest {
    /**
     * A new server and view per test; setUp starts the server and tearDown shuts it.
     */
    private final MockWebServer server = new MockWebServer();
    private final ImageView flag = new ImageView(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void flagIsDrawnFromItsSvg() {
        // The viewBox is 3 by 2, yet the test expects a 200 by 200 bitmap, so the output size does
        // not follow the SVG's proportions.
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/svg+xml")
                .setBody("<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 3 2\"><rect width=\"3\" height=\"2\" fill=\"#0055a4\"/></svg>"));
        // Queued replies are served in order whatever the path, so the URL's path only needs to be
        // well formed.
        Utils.fetchSvg(RuntimeEnvironment.getApplication(), server.url("/flags/fr.svg").toString(), flag);
        waitUntil(() -> flag.getDrawable() instanceof BitmapDrawable);
        assertEquals(200, ((BitmapDrawable) flag.getDrawable()).getBitmap().getWidth());
        assertEquals(200, ((BitmapDrawable) flag.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void missingFlagFallsBackToNoFlag() {
        server.enqueue(new MockResponse().setResponseCode(404));
        Utils.fetchSvg(RuntimeEnvironment.getApplication(), server.url("/flags/xx.svg").toString(), flag);
        waitUntil(() -> flag.getDrawable() != null);
        // getCreatedFromResId tells which resource the drawable came from.
        assertEquals(R.drawable.no_flag, shadowOf(flag.getDrawable()).getCreatedFromResId());
    }
}
