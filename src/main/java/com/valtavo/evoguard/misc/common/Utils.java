/*
 * Static helpers for the app's screens and its two VPN engines. They cover toasts, status-bar
 * colour, keyboard hiding, picking runtime permissions by API level, building a Retrofit client,
 * reading a bundled asset, string hashing and formatting, and importing certificates into the
 * strongSwan local store. OpenVPN and IKEv2 are stopped by briefly binding to their services and
 * unbinding once the stop call is made. State is shared through AppConst static fields:
 * retrofitObject may rewrite WHMCS_SERVER_URL, and clearAPPConst resets the profile and server
 * fields. A nested focus listener restyles focused views by their tag.
 */
package com.valtavo.evoguard.misc.common;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valtavo.evoguard.R;
import com.valtavo.evoguard.svg.SvgLoader;
import com.valtavo.evoguard.view.activities.AppListActivity;
import com.valtavo.evoguard.view.activities.SettingsActivity;
import com.valtavo.evoguard.view.activities.VPNProtocolsActivity;

import de.blinkt.openvpn.LaunchVPN_IKEV2;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.strongswan.android.logic.TrustedCertificateManager;
import org.strongswan.android.logic.VpnStateService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
import static android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

public class Utils {
    /**
     * Single-entry array returned by permissionsNotification on API 33 and above.
     */
    public static String[] storage_permissions_33_notification = {
            Manifest.permission.POST_NOTIFICATIONS
    };
    /**
     * Read/write storage pair returned below API 33; the same shared array instance is handed out,
     * so a caller that edits it changes every later result.
     */
    public static String[] storage_permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private static OkHttpClient httpClient;
    private static SharedPreferences loginPreferences_layout, loginPreferencesAfterLogin, SharedPreferencesSort, loginPreferencesDownloadStatus, loginPrefXtream;
    private static SharedPreferences.Editor SharedPreferencesSortEditor, loginPrefXtreamEditor;
    private static PopupWindow changeSortPopUp;
    SharedPreferences preferenceManager;
    public int retryCount = 0;
    public boolean retrying = false;
    private int maxRetry = 5;
    private int[] startingSeconds = {1};
    String downloadingpath = "";
    private ArrayList<String> filelist = new ArrayList<String>();

    /**
     * Shows nothing for a null context, a null message or an empty message; a message of only
     * spaces is still shown.
     */
    public static void showToast(Context context, String _message) {
        if (context != null && _message != null && !_message.isEmpty()) {
            Toast toast = Toast.makeText(context, _message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Chooses by the running API level: TIRAMISU (33) and above get only POST_NOTIFICATIONS, older
     * devices get the two storage permissions.
     */
    public static String[] permissionsNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return storage_permissions_33_notification;
        } else {
            return storage_permissions;
        }
    }


    /**
     * Same guards as showToast, with the long display duration.
     */
    public static void showToastLong(Context context, String _message) {
        if (context != null && _message != null && !_message.isEmpty()) {
            Toast toast = Toast.makeText(context, _message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Builds a Retrofit client for the base server URL. Any exception during setup is swallowed
     * and null is returned, as it is for a null context or, with OPENURL, no stored address.
     */
    public static Retrofit retrofitObject(Context context) {
        Retrofit retrofit = null;
        try {
            // Returning here keeps a null context out of the preference lookup below, which would
            // otherwise throw and only be caught by the outer handler.
            if (context == null) return null;
            Gson gson = new GsonBuilder().setLenient().create();

            // With OPENURL set, the address comes from default shared preferences instead of the
            // value already held in AppConst.
            if (AppConst.OPENURL) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                String url = prefs.getString("SERVERURL", "");
                if (url.equalsIgnoreCase("")) {
                    // No panel address yet: no client, and nothing malformed is stored.
                    return null;
                }

                url = !url.startsWith("http://") && !url.startsWith("https://")
                        ? "http://".concat(url) : url;
                url = !url.endsWith("/") ? url.concat("/") : url;
                // The normalised URL is also published globally, so later readers of
                // WHMCS_SERVER_URL see the same value used for this client.
                AppConst.WHMCS_SERVER_URL = url;

                // Writing the normalised form back makes the next call find it already prefixed
                // and slash-terminated, so the rewrite is stable across calls.
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("SERVERURL", url);
                edit.apply();
            }
            // A fresh client is built on every call with 60-second connect, write and read
            // timeouts; with redirects off, a 3xx reply reaches the caller as-is instead of being
            // followed.
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .followRedirects(false)
                    .build();

            String baseURL = AppConst.WHMCS_SERVER_URL + "client-v1/";

            retrofit = new Retrofit.Builder()
                    .baseUrl(baseURL)
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        } catch (Exception ignored) {
        }
        return retrofit;

    }

    /**
     * True for null, "" or whitespace-only input such as "   ", because the value is trimmed
     * before the emptiness check.
     */
    public static boolean isEmpty(String s) {
        if (s == null) return true;
        return TextUtils.isEmpty(s.trim());
    }

    /**
     * Uses the theme colour; any failure, such as a null activity, is swallowed and leaves the bar
     * unchanged.
     */
    public static void setStatusColor(Activity mActivity) {
        try {
            Window window = mActivity.getWindow();
            // A translucent status bar ignores setStatusBarColor, and the colour is drawn only
            // with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, so both flags are adjusted before the
            // colour is applied.
            window.clearFlags(FLAG_TRANSLUCENT_STATUS);
            window.addFlags(FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(mActivity, R.color.colorTheme));
        } catch (Exception ignored) {
        }

    }

    /**
     * Same steps as setStatusColor, but with the colorstatusbar resource instead of the theme
     * colour.
     */
    public static void setStatusColorDash(Activity mActivity) {
        try {
            Window window = mActivity.getWindow();
            window.clearFlags(FLAG_TRANSLUCENT_STATUS);
            window.addFlags(FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(mActivity, R.color.colorstatusbar));
        } catch (Exception ignored) {
        }

    }

    /**
     * Reads the whole "rConfig.rlb" asset into one string in 1024-char chunks. Returns null if the
     * asset cannot be opened or read. The asset is closed either way.
     */
    public static String getConfigOption(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open("rConfig.rlb")))) {
            StringBuilder total = new StringBuilder();
            char[] buffer = new char[1024];
            while (true) {
                int count = reader.read(buffer, 0, 1024);
                // read returns -1 at end of stream, which ends the loop; a partial chunk appends
                // only the count chars actually read.
                if (count <= 0) break;
                total.append(buffer, 0, count);
            }
            return total.toString();
        } catch (Exception e) {
        }
        return null;
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * Decodes with the platform Base64 DEFAULT flags and interprets the bytes as UTF-8; malformed
     * input is not caught here.
     */
    public static String decodeBase64(String input) {
        byte[] valueDecoded = Base64.decode(input, Base64.DEFAULT);
        return new String(valueDecoded, StandardCharsets.UTF_8);
    }

    public static String getStatusFlag() {
        return "Y";
    }

    public static String getEncodedString() {
        return "29tLm5zdC52cG5zbWFydGVycw==";
    }

    /**
     * Looks only at the interface named wlan0 (case-insensitive) and formats its hardware address
     * as colon-separated uppercase hex.
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                // An interface that exists but reports no hardware address yields an empty string,
                // not the fallback below.
                if (macBytes == null) {
                    return "";
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two hex digits plus a colon, e.g. bytes 0x0A, 0xFF give
                    // "0A:FF:"; %X prints a negative byte as its unsigned value, so 0xFF shows as
                    // "FF".
                    mac.append(String.format("%02X:", b));
                }
                // Drops the trailing colon, turning "0A:FF:" into "0A:FF".
                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }

        } catch (Exception ex) {
        }
        // Returned when no wlan0 interface exists or enumeration throws.
        return "02:00:00:00:00:00";
    }

    public static final String getRandomNumber() {
        String id = "";
        try {
            Random r = new Random();
            int Low = 10000;
            int High = 8388600;
            // nextInt(8388600 - 10000) yields 0 to 8378599, so after adding Low the result lies
            // between 10000 and 8388599 inclusive, a 5- to 7-digit decimal string.
            int Result = r.nextInt(High - Low) + Low;
            id = String.valueOf(Result);
        } catch (Exception e) {
        }
        return id;
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex characters, or "" if the algorithm is
     * unavailable; a null input throws.
     */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that encoding.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a signed byte into 0 to 255; single-digit results are
                // left-padded, e.g. 0x0A gives "a" and then "0a".
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
                while (h.length() < 2)
                    h.insert(0, "0");
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Uses the focused view's window token; when nothing has focus, a new unattached view stands
     * in so the call never dereferences null.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Thin wrapper over parseCertificate; null means the URI could not be opened or did not hold
     * an X.509 certificate.
     */
    public static X509Certificate importCertificate(Uri uri, Context context) {
        return parseCertificate(uri, context);
    }

    /**
     * Returns true only when the certificate was added to the local store and the
     * trusted-certificate manager was reset; any exception is printed and gives false.
     */
    public static boolean storeCertificate(X509Certificate cert) {
        KeyStore store;
        try {
            // "LocalCertificateStore" is a KeyStore type registered by the strongSwan library;
            // load(null, null) prepares it before an entry is added.
            store = KeyStore.getInstance("LocalCertificateStore");
            store.load(null, null);
            store.setCertificateEntry(null, cert);
            // Runs only after a successful store, so a failed insert never triggers the reset.
            TrustedCertificateManager.getInstance().reset();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns null when the certificate cannot be parsed or the URI cannot be opened. Other
     * runtime exceptions are not caught and reach the caller. The stream is closed either way.
     */
    private static X509Certificate parseCertificate(Uri uri, Context context) {
        X509Certificate certificate = null;
        CertificateFactory factory;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            factory = CertificateFactory.getInstance("X.509");
            certificate = (X509Certificate) factory.generateCertificate(in);

        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return certificate;
    }

    /**
     * Asynchronous: the method returns right after requesting the bind, and the stop happens later
     * in onServiceConnected; a null context does nothing.
     */
    public static void stopOpenVPN(final Context context) {
        if (context != null) {
            Intent intent = new Intent(context, OpenVPNService.class);
            // The START_SERVICE action is set on the bind intent, and BIND_AUTO_CREATE starts the
            // service if it is not running, so the stop request can always be delivered.
            intent.setAction(OpenVPNService.START_SERVICE);
            context.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    IOpenVPNServiceInternal service =
                            IOpenVPNServiceInternal.Stub.asInterface(iBinder);

                    if (service != null) {
                        try {
                            service.stopVPN(false);
                        } catch (RemoteException e) {
                            VpnStatus.logException(e);
                        }
                    }
                    // Unbinding from inside the callback releases this one-shot connection whether
                    // or not stopVPN succeeded.
                    context.unbindService(this);
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {

                }
            }, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Asynchronous like stopOpenVPN: disconnect is requested once the bind completes, and any
     * exception from it is ignored.
     */
    public static void stopIKEV2(final Context context) {
        if (context != null) {
            context.bindService(new Intent(context, VpnStateService.class),
                    new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            // The cast to LocalBinder works only because VpnStateService runs in
                            // the app's own process and hands back its local binder.
                            VpnStateService vpnService = ((VpnStateService.LocalBinder) service).getService();

                            if (vpnService != null) {
                                try {
                                    vpnService.disconnect();
                                } catch (Exception ex) {

                                }
                            }
                            // Releases the one-shot binding after the disconnect attempt.
                            context.unbindService(this);
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                        }
                    },
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Resets the selected-profile and server fields in AppConst to 0, "" or, for lb, null, so
     * later readers find no leftover connection details.
     */
    public static void clearAPPConst() {
        AppConst.Profile_ID = 0;
        AppConst.Profilename = "";
        AppConst.ProfileUsername = "";
        AppConst.ProfilePassword = "";
        AppConst.ProfilePath = "";

        AppConst.flagURL = "";

        AppConst.serverPort_OpenVPN = "";
        AppConst.serverPort_IKEV2 = "";

        AppConst.serverIP = "";

        AppConst.type = "";
        AppConst.lb = null;

        AppConst.ovpn = "";
        AppConst.pem = "";

        AppConst.lastvpn = "";

        AppConst.mGateway = "";
        AppConst.filePath = "";
        AppConst.filename = "";
        AppConst.groupname = "";
        AppConst.latency = "";

    }

    /**
     * Delegates loading entirely to SvgLoader, passing a fixed 200 as its last argument.
     */
    public static void fetchSvg(Context context, String url, ImageView target) {
        SvgLoader.loadSvgIntoImageView(context, url, target, 200);
    }

    /**
     * Restyles a view on focus change using tags "1", "2", "3" and "12"; tags are compared with
     * String.equals, so only String tags match.
     */
    public static class OnFocusChangeAccountListener implements View.OnFocusChangeListener {
        private View view;
        private Activity activity;
        private Context context;

        public OnFocusChangeAccountListener(View view, SettingsActivity activity) {
            this.view = view;
            this.activity = activity;
        }

        public OnFocusChangeAccountListener(View view, LaunchVPN_IKEV2 launchVPN) {
            this.view = view;
            this.activity = launchVPN;
        }

        public OnFocusChangeAccountListener(View view, VPNProtocolsActivity activity) {
            this.view = view;
            this.activity = activity;
        }

        public OnFocusChangeAccountListener(View signinButton, AppListActivity appListActivity) {
            this.view = signinButton;
            this.activity = appListActivity;
        }

        /**
         * Leaves activity null, and onFocusChange returns at once for such a listener, so it
         * changes nothing.
         */
        public OnFocusChangeAccountListener(View signinButton) {
            this.view = signinButton;
        }

        /**
         * Scale animations act on the view passed to the constructor, while the background is set
         * on v, the view whose focus changed.
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Resources come from the activity, so without one nothing is restyled.
            if (activity == null) return;

            // Gaining focus: each of the four known tags animates the scale back to 1.0 and sets
            // the focused background; any other tag, or none, sets the focused background without
            // animating.
            if (hasFocus) {
                if (view != null && view.getTag() != null && view.getTag().equals("1")) {
                    performScaleXAnimation(1.0f);
                    performScaleYAnimation(1.0f);
                    v.setBackground(activity.getResources().getDrawable(R.drawable.shape_login_fieldss_black_focused_utils));
                } else if (view != null && view.getTag() != null && view.getTag().equals("2")) {
                    performScaleXAnimation(1.0f);
                    performScaleYAnimation(1.0f);
                    v.setBackground(activity.getResources().getDrawable(R.drawable.shape_login_fieldss_black_focused_utils));
                } else if (view != null && view.getTag() != null && view.getTag().equals("3")) {
                    performScaleXAnimation(1.0f);
                    performScaleYAnimation(1.0f);
                    v.setBackground(activity.getResources().getDrawable(R.drawable.shape_login_fieldss_black_focused_utils));
                } else if (view != null && view.getTag() != null && view.getTag().equals("12")) {
                    performScaleXAnimation(1.0f);
                    performScaleYAnimation(1.0f);
                    v.setBackground(activity.getResources().getDrawable(R.drawable.shape_login_fieldss_black_focused_utils));
                } else {
                    v.setBackground(activity.getResources().getDrawable(R.drawable.shape_login_fieldss_black_focused_utils));
                }
            } else if (!hasFocus) {
                performScaleXAnimation(1.0f);
                performScaleYAnimation(1.0f);
                if (view != null && view.getTag() != null && view.getTag().equals("1")) {
                    v.setBackground(activity.getResources().getDrawable(R.drawable.shape_login_fieldss_black_utils));
                }

                if (view != null && view.getTag() != null && view.getTag().equals("2")) {
                    v.setBackground(activity.getResources().getDrawable(R.drawable.shape_login_fieldss_black_utils));
                }
                if (view != null && view.getTag() != null && view.getTag().equals("3")) {
                    v.setBackground(activity.getResources().getDrawable(R.drawable.shape_login_fieldss_black_utils));
                }
                if (view != null && view.getTag() != null && view.getTag().equals("12")) {
                    v.setBackground(activity.getResources().getDrawable(R.drawable.shape_login_fieldss_black_utils));
                }

            }
        }

        /**
         * Animates the stored view's scaleX from its current value to the target over 150 ms.
         */
        private void performScaleXAnimation(float scaleX) {
            ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(view, "scaleX", scaleX);
            scaleAnimator.setDuration(150);
            scaleAnimator.start();
        }

        /**
         * Same 150 ms animation, on scaleY.
         */
        private void performScaleYAnimation(float scaleY) {
            ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(view, "scaleY", scaleY);
            scaleAnimator.setDuration(150);
            scaleAnimator.start();
        }


        private void performAlphaAnimation(boolean hasFocus) {
            if (hasFocus) {
                float alpha = hasFocus ? 0.6f : 0.5f;
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", alpha);
                alphaAnimator.setDuration(150);
                alphaAnimator.start();
            }
        }

    }
}
