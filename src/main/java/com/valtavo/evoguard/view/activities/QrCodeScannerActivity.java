/*
 * Logs a user in by scanning a QR code, then fetches and stores the VPN server list before handing
 * off to the VPN launch screen. The ZXing scanner view calls handleResult, which decodes and
 * checks the code's payload and writes the credentials to two preference files. It then starts a
 * JsonParser with this activity as its listener. onResponse wipes the app's files directory and
 * parses the server list into SingletonData. Every failure path hides the loader, shows a toast
 * and restarts the camera, so scanning can be retried without leaving the screen.
 */
package com.valtavo.evoguard.view.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;
import com.stealthcopter.networktools.Ping;
import com.valtavo.evoguard.R;
import com.valtavo.evoguard.misc.SingletonData;
import com.valtavo.evoguard.misc.common.AppConst;
import com.valtavo.evoguard.misc.common.JsonParser;
import com.valtavo.evoguard.misc.common.SharedPref;
import com.valtavo.evoguard.misc.common.Utils;
import com.valtavo.evoguard.model.ServerListModel;
import com.valtavo.evoguard.model.callbacks.GetMaxConnectionCallback;
import com.valtavo.evoguard.model.callbacks.getServicesPanelCallback;
import com.valtavo.evoguard.model.callbacks.validateLoginPanelCallback;
import com.valtavo.evoguard.presenter.LoginPresenter;
import com.valtavo.evoguard.presenter.ServicesPresenter;
import com.valtavo.evoguard.view.interfaces.ServerListener;
import com.valtavo.evoguard.view.interfaces.ServicesInterface;
import com.valtavo.evoguard.view.interfaces.ValidateUserInterface;

import de.blinkt.openvpn.LaunchVPN_IKEV2;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four callback interfaces; the login, services and progress callbacks are left empty,
 * and only onFailed and onResponse drive the flow.
 */
@SuppressWarnings("ALL")
public class QrCodeScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler, ValidateUserInterface, ServerListener, ServicesInterface {
    private static final int REQUEST_CAMERA = 1;
    private ZXingScannerView mScannerView;
    /**
     * Static, so the chosen camera persists across instances; every start and restart in this
     * class uses it.
     */
    private static int camId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private Context context;
    /**
     * Two preference files are kept: the session credentials, and a remember-me copy that is only
     * rewritten when remember-me is already on.
     */
    private SharedPreferences loginPreferencesAfterLogin;
    private SharedPreferences loginPreferencesRemember;
    private SharedPreferences.Editor loginPreferencesAfterLoginEditor;
    private SharedPreferences.Editor loginPreferencesRememberEditor;
    LoginPresenter loginPresenter;
    private ServicesPresenter servicesPresenter;
    JsonParser jsonParser = null;
    SharedPref sharedPref;
    /**
     * Read once in onCreate, so a protocol changed elsewhere while this screen is open is not seen
     * until it is recreated.
     */
    String lastSavedProtocol;
    /**
     * Holds only the most recently shown loader; hidePleaseWaitLoader dismisses that one.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        Utils.setStatusColor(QrCodeScannerActivity.this);
        context = QrCodeScannerActivity.this;
        try {
            // Any exception from the transition call is swallowed so a missing animation cannot
            // abort onCreate.
            overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        } catch (Exception e) {
        }

        setContentView(R.layout.activity_qr_code_scanner);

        mScannerView = findViewById(R.id.zx_view);

        loginPreferencesAfterLogin = context.getSharedPreferences("loginPrefs", MODE_PRIVATE);
        loginPreferencesRemember = context.getSharedPreferences("sharedprefremberme", MODE_PRIVATE);
        loginPreferencesAfterLoginEditor = loginPreferencesAfterLogin.edit();
        loginPreferencesRememberEditor = loginPreferencesRemember.edit();

        loginPresenter = new LoginPresenter(QrCodeScannerActivity.this, context);
        servicesPresenter = new ServicesPresenter(QrCodeScannerActivity.this, context);

        sharedPref = new SharedPref(context);
        lastSavedProtocol = sharedPref.getVPNProtocolPref(context);

        // The permission request is asynchronous; the camera itself is started in onResume, which
        // checks the permission again.
        if (!checkPermission()) {
            requestPermission();
        }

        // To Disable auto Rotate
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


    }

    private boolean checkPermission() {
        return (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                // An empty grantResults array, as happens when the request is interrupted, is
                // ignored without any message.
                if (grantResults.length > 0) {

                    boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (!cameraAccepted) {
                        Toast.makeText(getApplicationContext(), "Permission Denied, You cannot access and camera", Toast.LENGTH_LONG).show();
                        // The explanation dialog is shown only while the system still allows a
                        // rationale; its OK button re-requests CAMERA with the same request code,
                        // so the result returns here again.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            showMessageOKCancel("You need to allow access to both the permissions",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestPermissions(new String[]{Manifest.permission.CAMERA},
                                                    REQUEST_CAMERA);
                                        }
                                    });
                            return;
                        }
                    }
                }
                break;
        }
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(QrCodeScannerActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (checkPermission()) {
            // Fallback for when the layout has no scanner view: a new ZXingScannerView becomes the
            // whole content.
            if (mScannerView == null) {
                mScannerView = new ZXingScannerView(this);
                setContentView(mScannerView);
            }
            // The handler is set before the camera starts so the first decoded frame reaches
            // handleResult.
            mScannerView.setResultHandler(this);
            mScannerView.startCamera(camId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume starts the camera again.
        mScannerView.stopCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mScannerView.stopCamera();
        mScannerView = null;
    }

    /**
     * A new dialog is created on each call. Calling this twice without hiding leaves the first
     * dialog open, because the field then points only to the second.
     */
    public void showPleaseWaitLoader() {
        dialog = new ProgressDialog(QrCodeScannerActivity.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void hidePleaseWaitLoader() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void handleResult(Result result) {
        int position;
        try {
            showPleaseWaitLoader();
            // toString on the ZXing Result gives the decoded text.
            String rawResult = result.toString();
            // Drops the first 11 characters, then the last 7. For a 40-character text,
            // substring(11) leaves 29 characters, position becomes 22, and characters 0 to 21 are
            // kept. Text shorter than 18 characters throws and is handled by the outer catch.
            rawResult = rawResult.substring(11);
            position = rawResult.length() - 7;
            rawResult = rawResult.substring(0, position);
            rawResult = Utils.decodeBase64(rawResult);

            if (rawResult != null && !rawResult.isEmpty()) {
                try {
                    JSONObject object = new JSONObject(rawResult);
                    String sc = object.getString("sc");
                    String e = object.getString("e");
                    String r = object.getString("r");
                    // getInt throws JSONException if u is missing or not numeric, so all four
                    // fields are required.
                    int u = object.getInt("u");
                    String verificationString = e + "YOUR_QR_LOGIN_SALT" + r + "-";
                    // The hash is recomputed locally and compared with the code's sc. A null or
                    // empty hash is treated as a mismatch.
                    String verificationCode = Utils.md5(verificationString);
                    if (verificationCode != null && !verificationCode.isEmpty() && verificationCode.equals(sc)) {

                        loginPreferencesAfterLoginEditor.putString("username", e);
                        loginPreferencesAfterLoginEditor.putString("password", "fsd@#$%qrcode3485@$#%");
                        // A u of -1 means no user id is stored, and any earlier user_id_int value
                        // stays in place.
                        if (u != -1) {
                            loginPreferencesAfterLoginEditor.putInt("user_id_int", u);
                        }
                        loginPreferencesAfterLoginEditor.apply();

                        // The remember-me copy is updated only if the flag is already true, so
                        // scanning never turns remember-me on by itself.
                        Boolean rememberMe = loginPreferencesRemember.getBoolean("rememberMe", false);
                        if (rememberMe) {
                            loginPreferencesRememberEditor.putBoolean("rememberMe", true);
                            loginPreferencesRememberEditor.putString("username", e);
                            loginPreferencesRememberEditor.putString("password", "fsd@#$%qrcode3485@$#%");
                            if (u != -1) {
                                loginPreferencesRememberEditor.putInt("user_id_int", u);
                            }
                            loginPreferencesRememberEditor.apply();
                        }

                        // Every listed protocol fetches the server list. A protocol not listed
                        // leaves the loader showing, and a null protocol throws into the outer
                        // catch.
                        switch (lastSavedProtocol) {
                            case "vpnprotocolikeyv2":
                                getServerList();
                                break;
                            case "vpnprotocolopenvpn":
                            case "vpnprotocolautomatic":
                                getServerList();
                                break;
                        }
                    } else {
                        onFailed(getResources().getString(R.string.something_went_wrong));
                    }

                } catch (JSONException e) {
                    hidePleaseWaitLoader();
                    Utils.showToastLong(context, getResources().getString(R.string.something_went_wrong));
                    mScannerView.setResultHandler(this);
                    mScannerView.startCamera(camId);
                }
            } else {
                onFailed(getResources().getString(R.string.something_went_wrong));
            }

        } catch (Exception e) {
            hidePleaseWaitLoader();
            Utils.showToastLong(context, getResources().getString(R.string.something_went_wrong));
            mScannerView.setResultHandler(this);
            mScannerView.startCamera(camId);
        }
    }

    /**
     * Registers this activity as the parser's ServerListener before starting it; onResponse below
     * takes the returned response text.
     */
    private void getServerList() {
        // The stored username is read but not used.
        loginPreferencesAfterLogin.getString("username", "");

        jsonParser = new JsonParser(context);
        jsonParser.setServerListener(QrCodeScannerActivity.this);
        jsonParser.start();

    }

    /**
     * Depth-first: children are deleted before their directory, because a non-empty directory
     * cannot be deleted. requireNonNull throws if listFiles returns null for a directory.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : Objects.requireNonNull(fileOrDirectory.listFiles()))
                deleteRecursive(child);

        fileOrDirectory.delete();
    }


    @Override
    public void onFailed(String errorMsg) {
        hidePleaseWaitLoader();
        Utils.showToastLong(context, getResources().getString(R.string.something_went_wrong));
        mScannerView.setResultHandler(this);
        mScannerView.startCamera(camId);
    }

    @Override
    public void onResponse(String response) {
        // Deletes everything under the files directory, including the directory itself, before
        // parsing. Files from an earlier session do not survive a new server list.
        context = QrCodeScannerActivity.this;
        File filesDir = context.getFilesDir();
        deleteRecursive(filesDir);

        addServer(response);
    }

    private void addServer(String response) {

        try {

            // getString and getJSONObject throw on missing keys, so an absent result, sc, data or
            // Servers ends in the catch at the bottom rather than in showMessage.
            JSONObject mainObject = new JSONObject(response);
            String result = mainObject.getString("result");
            // The result value is compared case-insensitively, so "SUCCESS" is also accepted.
            if(result != null && !result.isEmpty() && result.equalsIgnoreCase("success")){

                String sc = mainObject.getString("sc");
                if(sc != null && !sc.isEmpty()){

                    // The expected sc is the MD5 of a fixed literal joined to
                    // AppConst.RANDOM_NUMBER. The response is accepted only when the server sent
                    // exactly that hash.
                    String scVerificationString = "YOUR_SERVER_LIST_SALT" + AppConst.RANDOM_NUMBER;
                    String verificationCode = Utils.md5(scVerificationString);
                    if(sc != null && !sc.isEmpty() && sc.equals(verificationCode)){

                        if(mainObject.getJSONObject("data") != null){

                            // Servers is an object keyed by group name, and each value is an array
                            // of server objects. The key becomes each model's group name.
                            JSONObject jsonObjectServerListRoot = mainObject.getJSONObject("data").getJSONObject("Servers");

                            ArrayList<ServerListModel> serverList = new ArrayList<>();
                            serverList.clear();

                            Iterator<String> keysItr = jsonObjectServerListRoot.keys();
                            while (keysItr.hasNext()) {
                                String key = keysItr.next();
                                JSONArray jsonArrayServerList = jsonObjectServerListRoot.getJSONArray(key);

                                if (jsonArrayServerList != null) {
                                    if (jsonArrayServerList.length() != 0) {

                                        for (int index = 0; index < jsonArrayServerList.length(); index++) {
                                            ServerListModel serverListModel = new ServerListModel();
                                            // A server missing any field, or with LB not an array,
                                            // is skipped silently and the rest of the list is
                                            // still built.
                                            try {
                                                serverListModel.setServerName(String.valueOf(jsonArrayServerList.getJSONObject(index).get("Name")));
                                                serverListModel.setFlagURL(String.valueOf(jsonArrayServerList.getJSONObject(index).get("Flag")));

                                                serverListModel.setServerIP(String.valueOf(jsonArrayServerList.getJSONObject(index).get("IP")));
                                                serverListModel.setServerPort_OpenVPN(String.valueOf(jsonArrayServerList.getJSONObject(index).get("openvpnPort")));
                                                serverListModel.setServerPort_IKEV2(String.valueOf(jsonArrayServerList.getJSONObject(index).get("ikevPort")));
                                                serverListModel.setType(String.valueOf(jsonArrayServerList.getJSONObject(index).get("type")));
                                                serverListModel.setOVPN(String.valueOf(jsonArrayServerList.getJSONObject(index).get("ovpn")));
                                                serverListModel.setPem(String.valueOf(jsonArrayServerList.getJSONObject(index).get("pem")));
                                                serverListModel.setGroupName(key);
                                                serverListModel.setLB(jsonArrayServerList.getJSONObject(index).getJSONArray("LB"));

                                                serverListModel.setServerEnabledOrDisabled(String.valueOf(jsonArrayServerList.getJSONObject(index).get("server_status")));
                                                serverListModel.setStatus(String.valueOf(jsonArrayServerList.getJSONObject(index).get("status")));

                                                // Measure server latency; unreachable servers get a value above the timeout
                                                try {
                                                    // Pings each server in turn, each bounded by
                                                    // latencyTimeOut, so a long list adds up these waits
                                                    // before the screen moves on.
                                                    float latency = Ping.onAddress(String.valueOf(jsonArrayServerList.getJSONObject(index).get("IP")))
                                                            .setTimeOutMillis(AppConst.latencyTimeOut).doPing().getTimeTaken();
                                                    serverListModel.setLatency(latency);
                                                } catch (Exception e) {
                                                    // A failed ping records timeout plus 1000 ms; with a
                                                    // 2000 ms timeout that is 3000. Unreachable servers
                                                    // therefore sort after any that answered in time.
                                                    serverListModel.setLatency((float) (AppConst.latencyTimeOut + 1000));
                                                }

                                                // Added only after every field and the latency are
                                                // set, so the list never holds a half-filled model.
                                                serverList.add(serverListModel);
                                            } catch (Exception e) {
                                            }

                                        }

                                    }
                                }
                            }

                            // The list is stored even when empty; an empty Servers object still
                            // proceeds to the launch screen.
                            SingletonData.getInstance().setServerList(serverList);

                                    hidePleaseWaitLoader();
                                    startActivity(new Intent(context, LaunchVPN_IKEV2.class));
                                    // finishAffinity closes this activity and those below it in
                                    // the task, so back does not return to the scanner or login.
                                    finishAffinity();

                        } else {
                            showMessage();
                        }

                    } else {
                        showMessage();
                    }

                } else {
                    showMessage();
                }

            } else {
                showMessage();
            }


        } catch (Exception e) {
            hidePleaseWaitLoader();
            Utils.showToastLong(context, getResources().getString(R.string.something_went_wrong));
            mScannerView.setResultHandler(this);
            mScannerView.startCamera(camId);
        }



    }

    /**
     * Used when the response is well-formed but is not a success or fails the sc check; restarts
     * scanning and shows the no-server message instead of the generic one.
     */
    void showMessage() {
        hidePleaseWaitLoader();
        mScannerView.setResultHandler(this);
        mScannerView.startCamera(camId);
        Utils.showToastLong(context, getResources().getString(R.string.no_server_found));
    }

    /**
     * Reads the stream as text in 4096-character chunks and always closes it in finally, even when
     * it throws. A maxSize of zero or less means no limit.
     */
    public static String readStream(InputStream is, final long maxSize, String file) throws IOException {
        try {
            Reader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[4096];

            for (;;) {
                int read = reader.read(buffer, 0, buffer.length);

                // read returns -1 at end of stream. A zero is also treated as the end, though a
                // blocking Reader does not return zero for a non-empty buffer.
                if (read <= 0) {
                    break;
                }

                builder.append(buffer, 0, read);

                if (maxSize > 0) {
                    // Checked after each append, so with maxSize 5000 a first chunk of 4096 passes
                    // and a second of 1000 reaches 5096 and throws.
                    if (builder.length() > maxSize) {
                        throw new SplashActivity.FileTooLarge(file, maxSize);
                    }
                }
            }

            return builder.toString();
        } finally {
            is.close();
        }
    }


    /**
     * Required by the implemented interfaces; progress, finish and start notifications have no
     * effect on this screen.
     */
    @Override
    public void onProgressChanged(boolean isActive) {

    }

    @Override
    public void onFinish(String finishText) {

    }

    @Override
    public void atStart() {

    }

    /**
     * Login, services and connection-limit callbacks are unused here because the QR payload
     * replaces the panel login.
     */
    @Override
    public void validateUserPanel(validateLoginPanelCallback validateLoginPanelCallbackObject) {
    }

    @Override
    public void getUserServicesPanel(getServicesPanelCallback getServicesPanelCallback) {

    }

    @Override
    public void getMaxConnection(GetMaxConnectionCallback getMaxConnectionCallback) {

    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP with NEW_TASK, followed by finishAffinity, leaves LoginActivity as the only
        // screen instead of returning to whatever opened the scanner.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finishAffinity();
    }

}
