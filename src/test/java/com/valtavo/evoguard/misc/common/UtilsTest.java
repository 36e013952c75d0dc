/*
 * Pins down four Utils helpers: md5's text form, getRandomNumber's range, getMacAddr's fallback
 * and isEmpty's handling of blanks.
 */
package com.valtavo.evoguard.misc.common;

import java.net.NetworkInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void md5IsLowerCaseHexWithLeadingZerosKept() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utils.md5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.md5("abc"));
        // This digest begins with eight zeros, so the check fails if leading zero digits are
        // dropped when formatting hex.
        assertEquals("0000000018e6137ac2caab16074784a6", Utils.md5("jk8ssl"));
    }

    @Test
    public void randomNumberStaysInItsRange() {
        for (int i = 0; i < 2000; i++) {
            int n = Integer.parseInt(Utils.getRandomNumber());
            // Both bounds are inclusive; 2000 draws make an out-of-range value likely to show.
            assertTrue(String.valueOf(n), n >= 10000 && n <= 8388599);
        }
    }

    @Test
    public void macAddressFallsBackWithoutWlan0() throws Exception {
        String mac = Utils.getMacAddr();
        // The result depends on the host: without wlan0 a fixed fallback, otherwise upper-case
        // colon-separated pairs or an empty string.
        if (NetworkInterface.getByName("wlan0") == null) {
            assertEquals("02:00:00:00:00:00", mac);
        } else {
            assertTrue(mac, mac.isEmpty() || mac.matches("([0-9A-F]{2}:)*[0-9A-F]{2}"));
        }
    }

    @Test
    public void isEmptyCountsNullAndBlankAsEmpty() {
        assertTrue(Utils.isEmpty(null));
        assertTrue(Utils.isEmpty(""));
        assertTrue(Utils.isEmpty(" \t "));
        assertFalse(Utils.isEmpty(" a "));
    }
}
