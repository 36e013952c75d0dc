/*
 * Covers the QR login screen in three tests. The first checks that the camera permission is
 * requested and that a decoded login code carries the user to the main screen with a filled server
 * list. The second checks that the scanner's camera thread is stopped and restarted as the
 * activity pauses and resumes. The third checks that malformed or forged codes produce a toast,
 * close the loader and re-arm scanning without saving a login. Codes are built by code() and
 * passed straight to handleResult, so no camera frame is involved.
 */
package com.valtavo.evoguard.view.activities;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.valtavo.evoguard.FakePanel;
import com.valtavo.evoguard.R;
import com.valtavo.evoguard.misc.SingletonData;
import com.valtavo.evoguard.misc.common.Utils;

import de.blinkt.openvpn.LaunchVPN_IKEV2;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.valtavo.evoguard.Screens.waitForStart;
import static com.valtavo.evoguard.Screens.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QrCodeScannerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final FakePanel panel = new FakePanel();

    /** The text that zxing decodes from a login code: 11 characters, the Base64 payload, 7 characters. */
    private static Result code(String email, String sc) {
        // The payload fields are sc (the signature), e (the email), r (a value the signature also
        // covers) and u. The tests sign with r = 4711.
        String json = "{\"sc\":\"" + sc + "\",\"e\":\"" + email + "\",\"r\":\"4711\",\"u\":7}";
        String text = "0123456789A" + Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)) + "ZYXWVUT";
        return new Result(text, null, null, BarcodeFormat.QR_CODE);
    }

    @Test
    public void asksForCameraThenScannedCodeReachesMainScreen() {
        // The camera permission has not been granted yet, so setup must trigger a request for
        // exactly that one permission.
        QrCodeScannerActivity scanner = Robolectric.buildActivity(QrCodeScannerActivity.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(scanner).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        // The signature is Utils.md5 of the email, a fixed salt, the r value 4711 and a dash,
        // concatenated in that order, so this code is well formed and correctly signed.
        scanner.handleResult(code("alice", Utils.md5("alice" + "YOUR_QR_LOGIN_SALT" + "4711" + "-")));
        LaunchVPN_IKEV2 main = Robolectric.buildActivity(LaunchVPN_IKEV2.class, waitForStart(LaunchVPN_IKEV2.class)).setup().get();
        SharedPreferences prefs = app.getSharedPreferences("loginPrefs", 0);
        assertEquals("alice", prefs.getString("username", ""));
        // A QR login stores this fixed password rather than one taken from the code. The Settings
        // tests reuse the same value to stand for a QR login.
        assertEquals("fsd@#$%qrcode3485@$#%", prefs.getString("password", ""));
        assertEquals("Frankfurt", SingletonData.getInstance().getServerList().get(0).getServerName());
        RecyclerView groups = main.findViewById(R.id.rv_server_group);
        // The server-group adapter fills after the activity is set up, so the test polls until the
        // single group row exists.
        waitUntil(() -> groups.getChildCount() == 1);
        // The row label joins the group name and the server name with " - ".
        assertEquals("Germany - Frankfurt", ((TextView) groups.getChildAt(0).findViewById(R.id.tv_server_name)).getText().toString());
    }

    @Test
    public void cameraStopsInTheBackgroundAndStartsOnReturn() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<QrCodeScannerActivity> controller = Robolectric.buildActivity(QrCodeScannerActivity.class).setup();
        ZXingScannerView view = controller.get().findViewById(R.id.zx_view);
        // mCameraHandlerThread is a private field of ZXingScannerView, read by reflection. It is
        // non-null only while the camera is running.
        assertNotNull(ReflectionHelpers.getField(view, "mCameraHandlerThread"));
        controller.pause();
        assertNull(ReflectionHelpers.getField(view, "mCameraHandlerThread"));
        controller.resume();
        assertNotNull(ReflectionHelpers.getField(view, "mCameraHandlerThread"));
        // The scanner is shut down fully so the camera thread does not outlive the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void badCodesSaySomethingWentWrong() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        QrCodeScannerActivity scanner = Robolectric.buildActivity(QrCodeScannerActivity.class).setup().get();
        String message = scanner.getString(R.string.something_went_wrong);
        ZXingScannerView view = scanner.findViewById(R.id.zx_view);
        // The three bad inputs each stress something different. The first is plain text of 16
        // characters, shorter than the 11 + 7 characters of framing. The second is well framed but
        // signed with md5 of an unrelated string. The third is exactly 18 characters, so removing
        // the framing leaves an empty payload.
        for (Result bad : new Result[]{new Result("not a login code", null, null, BarcodeFormat.QR_CODE),
                code("alice", Utils.md5("forged")), new Result("EVOGUARDQR::END-QR", null, null, BarcodeFormat.QR_CODE)}) {
            ShadowToast.reset();
            // Clearing the handler first means the assertion below can only pass if the activity
            // re-registered itself after the failure, that is, if scanning resumed.
            view.setResultHandler(null);
            scanner.handleResult(bad);
            assertEquals(message, ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertSame(scanner, ReflectionHelpers.getField(view, "mResultHandler"));
        }
        // None of the rejected codes may leave a username behind.
        assertEquals("", app.getSharedPreferences("loginPrefs", 0).getString("username", ""));
    }
}
