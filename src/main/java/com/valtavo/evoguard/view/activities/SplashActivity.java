/*
 * Decides at launch whether a stored panel login can be reused to reach the VPN screen, or whether
 * the user must log in again. onCreate loads saved credentials and keys through init, then either
 * revalidates the stored username and password with LoginPresenter or, for one fixed password
 * value, loads servers at once. A successful validation saves the token and asks ServicesPresenter
 * for the user's services, which in turn leads to getServerList. The server JSON arrives in
 * onResponse, is parsed and pinged on a background thread, filtered and sorted into SingletonData,
 * and then LaunchVPN_IKEV2 opens; most failure paths end in LoginActivity.
 */
package com.valtavo.evoguard.view.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.stealthcopter.networktools.Ping;
import com.valtavo.evoguard.R;
import com.valtavo.evoguard.misc.SingletonActiveServices;
import com.valtavo.evoguard.misc.SingletonData;
import com.valtavo.evoguard.misc.VPNBillingApplIcation;
import com.valtavo.evoguard.misc.common.AppConst;
import com.valtavo.evoguard.misc.common.JsonParser;
import com.valtavo.evoguard.misc.common.SharedPref;
import com.valtavo.evoguard.misc.common.Utils;
import com.valtavo.evoguard.model.ServerListModel;
import com.valtavo.evoguard.model.callbacks.GetMaxConnectionCallback;
import com.valtavo.evoguard.model.callbacks.getServicesPanelCallback;
import com.valtavo.evoguard.model.callbacks.validateLoginPanelCallback;
import com.valtavo.evoguard.model.pojo.getServicesPojo;
import com.valtavo.evoguard.presenter.LoginPresenter;
import com.valtavo.evoguard.presenter.ServicesPresenter;
import com.valtavo.evoguard.view.interfaces.ServerListener;
import com.valtavo.evoguard.view.interfaces.ServicesInterface;
import com.valtavo.evoguard.view.interfaces.ValidateUserInterface;

import de.blinkt.openvpn.LaunchVPN_IKEV2;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.Connection;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.strongswan.android.security.TrustedCertificateEntry;

public class SplashActivity extends BaseActivity implements ServerListener, ValidateUserInterface, ServicesInterface {

    public static X509Certificate certificateImported;
    /**
     * Both statics are filled in init, from the application context and from Utils.getAppName, and
     * compared with the decoded keys in onCreate.
     */
    private static String packageName;
    private static String userKey;
    Animation animation;
    LoginPresenter loginPresenter;
    SharedPref sharedPref;
    /**
     * Delay in milliseconds before startLoginActivity opens LoginActivity.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1000;
    TextView show;
    JsonParser jsonParser = null;
    /**
     * These four start empty and are overwritten in init from the loginPrefs file; an empty
     * username or password means there is no saved login to reuse.
     */
    String whmcsUsername = "";
    String whmcsPassword = "";
    String activeServiceID = "";
    String serverurl = "";
    private Context context;
    private SharedPreferences loginPreferencesAfterLogin, loginPreferencesRemember;
    private SharedPreferences.Editor loginPreferencesAfterLoginEditor, loginPreferencesRememberEditor;
    /**
     * Starts true and only the key comparison in onCreate can clear it; if either decoded key is
     * null the comparison is skipped and it stays true.
     */
    private Boolean canProceed = true;
    private String apnKey, pnmKey;
    private ServicesPresenter servicesPresenter;
    String lastSavedProtocol;
    String username = "";
    String password = "";
    private TrustedCertificateEntry mCertEntry;
    /**
     * One-shot guard: several startLoginActivity calls, such as onFailed followed by onFinish,
     * still open LoginActivity only once.
     */
    boolean isStarted = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = this;
        Log.e("SplashTrace", "started");
        try {
            overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only SCREENLAYOUT_SIZE_LARGE gets landscape; small, normal, xlarge and undefined sizes
        // all fall to portrait.
        final int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (size == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Utils.setStatusColorDash(SplashActivity.this);

        show = findViewById(R.id.show);

        // Must run before the checks below, because it fills apnKey, pnmKey, userKey, packageName
        // and the saved credentials they read.
        init();

        // Compare the embedded keys with the app's own; a mismatch sends the user to login
        if (apnKey != null && pnmKey != null) {
            // userKey must equal apnKey, and only then is packageName checked against pnmKey; a
            // mismatch in either step clears canProceed.
            if (userKey.equals(apnKey)) {
                if (apnKey != null && pnmKey != null) {
                    if (!packageName.equals(pnmKey)) {
                        canProceed = false;
                    }
                }
            } else {
                canProceed = false;
            }
        }

        if (canProceed) {
            show.setVisibility(View.VISIBLE);
            if (!whmcsUsername.isEmpty() && !whmcsPassword.isEmpty()) {
                // A normal saved password is sent to the panel again, and the answer comes back in
                // validateUserPanel.
                if (!whmcsPassword.equals("fsd@#$%qrcode3485@$#%")) {
                    loginRequest(whmcsUsername, whmcsPassword);
                } else {
                    // Sentinel password: skip panel login and load the servers directly
                    switch (lastSavedProtocol) {
                        // All three known protocol values lead to the same getServerList call; any
                        // other value matches no case, so nothing further starts from here.
                        case "vpnprotocolopenvpn":
                            getServerList();
                            break;
                        case "vpnprotocolikeyv2":
                            getServerList();
                            break;
                        case "vpnprotocolautomatic":
                            getServerList();
                            break;
                    }
                }
            } else {
                show.setVisibility(View.GONE);
                startLoginActivity();
            }
        } else {
            show.setVisibility(View.GONE);
            startLoginActivity();
        }
    }

    private void init() {
        // Both keys are Base64-decoded from values the VPN library classes return; pnmKey is read
        // the same way further down.
        apnKey = Utils.decodeBase64(VpnProfile.apn());

        // Each presenter gets this activity both as context and as the callback target for its
        // results.
        loginPresenter = new LoginPresenter(this, this);
        servicesPresenter = new ServicesPresenter(this, this);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // A non-empty SERVERURL in the default preferences replaces the global
        // AppConst.WHMCS_SERVER_URL for every later panel request; an empty value keeps the
        // current one.
        String savedServerUrl = pref.getString("SERVERURL", "");

        if (!savedServerUrl.equalsIgnoreCase("")) {
            AppConst.WHMCS_SERVER_URL = savedServerUrl;

        }

        loginPreferencesAfterLogin = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        loginPreferencesRemember = getSharedPreferences("sharedprefremberme", MODE_PRIVATE);
        packageName = context.getApplicationContext().getPackageName();
        // The URL typed at login, as LoginActivity stored it.
        serverurl = loginPreferencesAfterLogin.getString("serverurl", "");
        whmcsUsername = loginPreferencesAfterLogin.getString("username", "");
        whmcsPassword = loginPreferencesAfterLogin.getString("password", "");
        activeServiceID = loginPreferencesAfterLogin.getString("service_id", "");
        userKey = Utils.getAppName(context);
        // Kept as a field so validateUserPanel and getUserServicesPanel write through the same
        // editor.
        loginPreferencesAfterLoginEditor = loginPreferencesAfterLogin.edit();

        pnmKey = Utils.decodeBase64(Connection.pnm());
        sharedPref = new SharedPref(context);
        // Chooses the branch of the protocol switch in onCreate.
        lastSavedProtocol = sharedPref.getVPNProtocolPref(context);
        // setAnimation has to come first, because loadAnimation does nothing while animation is
        // still null.
        setAnimation();
        loadAnimation();

    }

    private void startLoginActivity() {

        // new Handler() binds to the looper of the calling thread; the calls from addServer are
        // first posted to the main thread, so those delays run on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isStarted) {
                    isStarted = false;
                    Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(loginIntent);
                    // finish removes the splash screen, so Back from login does not return here.
                    finish();
                }
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected int getLayoutResourceId() {
        // Returns 0 because onCreate sets the layout itself with setContentView.
        return 0;
    }

    @Override
    public void atStart() {

    }

    private void loginRequest(String username, String password) {
        loginPresenter.validateLoginPanel(username, password);
    }

    /**
     * A fresh JsonParser is made for each call; it reports back through this activity's listener
     * methods, with the list arriving in onResponse.
     */
    private void getServerList() {
        jsonParser = new JsonParser(SplashActivity.this);
        jsonParser.setServerListener(SplashActivity.this);
        jsonParser.start();
    }


    private void loadAnimation() {

        ImageView splashImage = findViewById(R.id.iv_logo);

        if (animation != null) {
            splashImage.startAnimation(animation);
        }
    }

    private void setAnimation() {
        if (context != null) {
            // The bounce animation replays forever with a linear interpolator, each cycle lasting
            // 200 ms.
            animation = AnimationUtils.loadAnimation(context, R.anim.bounce);
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(Animation.INFINITE);
            animation.setDuration(200);
        }
    }

    /**
     * Depth-first: children are deleted before their directory, so the directory is empty by the
     * time delete is called on it.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
    }

    @Override
    public void onProgressChanged(boolean inProgress) {
    }

    @Override
    public void onResponse(String json) {
        // The whole files directory, the directory itself included, is deleted before the new
        // server list is parsed.
        deleteRecursive(getFilesDir());
        addServer(json);
    }

    private void addServer(final String json) {
        // Parsing and pinging happen on a new background thread, because each ping can block for
        // up to AppConst.latencyTimeOut. The thread quits once the posted work is done.
        HandlerThread handlerThread = new HandlerThread("ServerParsingThread");
        // The thread must be started before getLooper is called, or no looper exists to post to.
        handlerThread.start();

        Handler handler = new Handler(handlerThread.getLooper());
        // Navigation must happen on the UI thread, so every result of the background work is
        // posted through this handler.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(json);

                    String success = jsonObject.getString("success");

                    // Only a "success" string equal to "true", ignoring case, continues; any other
                    // value goes to login.
                    if (success != null && !success.isEmpty() && success.equalsIgnoreCase("true")) {

                        if (jsonObject.getJSONObject("servers") != null) {
                            JSONObject serversObject = jsonObject.getJSONObject("servers");
                            // The expected shape is servers.server as an object whose keys are
                            // group names, each mapping to an array of server entries; the key
                            // becomes the group name of each entry.
                            JSONObject server = serversObject.getJSONObject("server");

                            ArrayList<ServerListModel> serverList = new ArrayList<>();
                            Iterator<String> keys = server.keys();

                            while (keys.hasNext()) {
                                String key = keys.next();
                                JSONArray categoryArray = server.getJSONArray(key);

                                if (categoryArray != null && categoryArray.length() != 0) {
                                    for (int i = 0; i < categoryArray.length(); i++) {
                                        ServerListModel serverListModel = new ServerListModel();
                                        // If a field is missing, this catch drops the error and
                                        // the partly filled model is still added with whatever was
                                        // set before the failure.
                                        try {
                                            serverListModel.setServerName(categoryArray.getJSONObject(i).get("server_name").toString());
                                            serverListModel.setFlagURL(categoryArray.getJSONObject(i).get("flag").toString());
                                            serverListModel.setServerIP(categoryArray.getJSONObject(i).get("server_ip").toString());
                                            serverListModel.setServerPort_OpenVPN(categoryArray.getJSONObject(i).get("server_port").toString());
                                            serverListModel.setType(categoryArray.getJSONObject(i).get("server_category").toString());
                                            serverListModel.setOVPN(categoryArray.getJSONObject(i).get("ovpn").toString());
                                            serverListModel.setStatus(categoryArray.getJSONObject(i).get("status").toString());
                                            serverListModel.setGroupName(key);
                                            serverListModel.setServerEnabledOrDisabled(categoryArray.getJSONObject(i).get("server_status").toString());

                                            try {
                                                // Ping blocks this thread for up to
                                                // AppConst.latencyTimeOut milliseconds per server,
                                                // so the total time grows with the number of
                                                // servers.
                                                float latency = Ping.onAddress(categoryArray.getJSONObject(i).get("server_ip").toString()).setTimeOutMillis(AppConst.latencyTimeOut).doPing().getTimeTaken();
                                                serverListModel.setLatency(latency);

                                            } catch (Exception e) {
                                                // A failed ping is given the timeout plus 1000 ms;
                                                // with a 2000 ms timeout that is 3000, which sorts
                                                // it after any server measured below that.
                                                serverListModel.setLatency((float) (AppConst.latencyTimeOut + 1000));
                                            }
                                        } catch (Exception e) {

                                        }
                                        serverList.add(serverListModel);
                                    }
                                }
                            }
                            ArrayList<ServerListModel> finalServerList = new ArrayList<>();
                            for (ServerListModel serverListModel : serverList) {
                                // Only entries whose server_status is "Enabled" and whose status
                                // is "Online", both ignoring case, are kept for use.
                                if ("Enabled".equalsIgnoreCase(serverListModel.getServerEnabledOrDisabled()) && "Online".equalsIgnoreCase(serverListModel.getStatus())) {
                                    finalServerList.add(serverListModel);
                                }
                            }
                            // Sorts by ascending latency, so latencies of 3000, 45 and 120 end up
                            // ordered 45, 120, 3000 with the fastest server first.
                            Collections.sort(finalServerList, new Comparator<ServerListModel>() {
                                @Override
                                public int compare(ServerListModel o1, ServerListModel o2) {
                                    return o1.getLatency().compareTo(o2.getLatency());
                                }
                            });
                            // The list is stored before LaunchVPN_IKEV2 starts, so it is already
                            // in place when that screen opens.
                            SingletonData.getInstance().setServerList(finalServerList);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(SplashActivity.this, LaunchVPN_IKEV2.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        } else {
                            mainHandler.post(() -> startLoginActivity());
                        }
                    } else {
                        mainHandler.post(() -> startLoginActivity());
                    }
                } catch (Exception e) {
                    // Any parse error, such as a missing "success" or "servers" key or a non-JSON
                    // body, ends here and falls back to login.
                    mainHandler.post(() -> startLoginActivity());
                }
            }
        });
        handlerThread.quitSafely();
    }

    /**
     * Reads the stream in 4096-character chunks; with a positive maxLength it throws FileTooLarge
     * as soon as the text exceeds that many characters, while zero or a negative value means no
     * limit. For maxLength 5000 and full chunks, the second chunk brings 8192 characters and
     * throws. The stream is closed in finally whether reading succeeds or fails.
     */
    public static String readStream(InputStream is, long maxLength, String source)
            throws IOException {
        try {
            Reader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder builder = new StringBuilder();
            {
                final char[] buffer = new char[4096];
                int read;
                while ((read = reader.read(buffer, 0, buffer.length)) > 0) {
                    builder.append(buffer, 0, read);
                    if (maxLength > 0 && builder.length() > maxLength) {
                        throw new FileTooLarge(source, maxLength);
                    }
                }
            }
            return builder.toString();
        } finally {
            is.close();
        }
    }

    @Override
    public void getMaxConnection(GetMaxConnectionCallback maxConnectionCallback) {

    }

    @Override
    public void onFailed(String msg) {
        // A failed panel request and a finished one both send the user to login through the same
        // guarded delay.
        startLoginActivity();
    }

    @Override
    public void onFinish(String msg) {
        startLoginActivity();
    }

    @Override
    public void validateUserPanel(validateLoginPanelCallback loginPanelCallback) {

        // Success must be Boolean true and the access token non-empty; anything else, including a
        // null callback, goes to login.
        if (loginPanelCallback != null && loginPanelCallback.getSuccess() != null && loginPanelCallback.getSuccess().equals(true)) {

            if (loginPanelCallback.getAccessToken() != null && !loginPanelCallback.getAccessToken().isEmpty()) {

                // The credentials are written again with the new bearer_token; apply saves to disk
                // in the background, but later reads of the same SharedPreferences object see the
                // values at once.
                loginPreferencesAfterLoginEditor.putString("username", whmcsUsername);
                loginPreferencesAfterLoginEditor.putString("password", whmcsPassword);
                loginPreferencesAfterLoginEditor.putString("bearer_token", loginPanelCallback.getAccessToken());

                loginPreferencesAfterLoginEditor.apply();

                getVPNCredentials();
            } else {
                startLoginActivity();
            }
        } else {
            startLoginActivity();
        }
    }

    private void getVPNCredentials() {
       if(servicesPresenter!=null){
           try {
               servicesPresenter.getUserServicesPanel();
           } catch (IOException e) {
               e.printStackTrace();
           }
       }
    }

    @Override
    public void getUserServicesPanel(getServicesPanelCallback servicesPanelCallback) {
        // Only services whose status is "active", ignoring case, are kept; a failed or empty
        // response leaves the list empty and ends in redirectToLogin.
        ArrayList<getServicesPojo> services = new ArrayList<>();

        if (servicesPanelCallback.getSuccess() != null && servicesPanelCallback.getSuccess().equals(true)) {
            if (servicesPanelCallback.getServices() != null && servicesPanelCallback.getServices().size() > 0) {

                for (int i = 0; i < servicesPanelCallback.getServices().size(); i++) {

                    if (servicesPanelCallback.getServices().get(i).getStatus().equalsIgnoreCase("active")) {

                        services.add(servicesPanelCallback.getServices().get(i));
                    }
                }

            }
        }

        // The filtered list is stored even when it is empty.
        SingletonActiveServices.getInstance().setServicesList(services);

        // With exactly one service it becomes the active one; if its id differs from the saved
        // service_id, the new service and user ids are saved before the server list loads.
        if (services.size() == 1) {
            SingletonActiveServices.getInstance().setActiveServiceList(services.get(0));
            if (activeServiceID.equals(services.get(0).getId().toString())) {
                getServerList();
            } else {
                if (loginPreferencesAfterLoginEditor != null) {
                    loginPreferencesAfterLoginEditor.putString("service_id", services.get(0).getId().toString());
                    loginPreferencesAfterLoginEditor.putString("active_user_id", services.get(0).getUserId().toString());
                    loginPreferencesAfterLoginEditor.apply();
                }
                getServerList();
            }
        } else if (services.size() > 1) {
            // With several services the saved id is reused when one matches; for example, saved
            // "12" with services 7 and 12 selects 12. With no match, or no saved id, the user
            // chooses in MultipleServicesActivity.
            if (!activeServiceID.isEmpty()) {
                for (int i = 0; i < services.size(); i++) {
                    if (activeServiceID.equals(services.get(i).getId().toString())) {
                        SingletonActiveServices.getInstance().setActiveServiceList(services.get(i));
                        getServerList();
                        return;
                    }
                }
            }
            startActivity(new Intent(getApplicationContext(), MultipleServicesActivity.class));
            finish();
        } else {
            redirectToLogin();
        }
    }

    /**
     * Unlike startLoginActivity, this opens login at once, with no delay and no isStarted check,
     * and marks the intent with the action "error".
     */
    private void redirectToLogin() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.setAction("error");
        startActivity(intent);
        finish();
    }

    /**
     * The message comes from the file_too_large string resource, formatted with the source name
     * and the size limit.
     */
    public static class FileTooLarge extends IOException {
        public FileTooLarge(String file, long maxSize) {
            super(String.format(VPNBillingApplIcation.resString(R.string.file_too_large), file, maxSize));
        }
    }


}
