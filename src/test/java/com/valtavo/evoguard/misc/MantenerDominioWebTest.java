/*
 * Checks how MantenerDominioWeb routes links inside a bare Activity: its own hosts stay in the
 * WebView, while other web and mailto links are handed out as ACTION_VIEW intents carrying the URL
 * unchanged.
 */
package com.valtavo.evoguard.misc;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MantenerDominioWebTest {

    @Test
    public void keepsItsHostsInTheWebViewAndSendsOtherLinksOut() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(page);
        MantenerDominioWeb client = new MantenerDominioWeb();
        for (String url : new String[]{"https://lfcchile.com/", "https://www.thisisanfield.com/news",
                "http://liverpoolecho.co.uk/sport", "https://shop.liverpoolfc.com/kit"}) {
            // false means the WebView loads the page itself.
            assertFalse(url, client.shouldOverrideUrlLoading(webView, url));
        }
        // Kept links start nothing.
        assertNull(shadowOf(page).getNextStartedActivity());

        for (String url : new String[]{"https://example.org/page", "mailto:fan@example.org"}) {
            assertTrue(url, client.shouldOverrideUrlLoading(webView, url));
            Intent out = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, out.getAction());
            assertEquals(url, out.getDataString());
        }

        // From here Robolectric throws when no activity can handle a started intent.
        shadowOf(page.getApplication()).checkActivities(true);
        // A scheme no app handles still counts as handled, without the failure escaping to the
        // caller.
        assertTrue(client.shouldOverrideUrlLoading(webView, "nosuchapp://page"));
    }
}
