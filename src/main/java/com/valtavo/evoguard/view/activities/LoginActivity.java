/*
 * Runs the login screen: it checks that the username and password are filled in, plays the
 * button-shrink and progress animations, and sends the credentials to LoginPresenter. A successful
 * login is saved to preferences, then ServicesPresenter fetches the user's services. When exactly
 * one service is active, JsonParser fetches the server list and this activity parses it, pings
 * each server and sorts by latency. It then hands the list to SingletonData and opens
 * LaunchVPN_IKEV2. These steps run as a chain of interface callbacks, so the fields username,
 * password, userId and the preference editors carry state from one callback to the next. Every
 * failure path ends in fadeOutProgressDialog, which restores the button.
 */
package com.valtavo.evoguard.view.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.stealthcopter.networktools.Ping;
import com.valtavo.evoguard.R;
import com.valtavo.evoguard.misc.MyBounceInterpolator;
import com.valtavo.evoguard.misc.ProfileAsync;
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
import com.valtavo.evoguard.model.database.VPNProfileDatabase;
import com.valtavo.evoguard.model.pojo.getServicesPojo;
import com.valtavo.evoguard.presenter.LoginPresenter;
import com.valtavo.evoguard.presenter.ServicesPresenter;
import com.valtavo.evoguard.view.adapter.ServerListAdapter;
import com.valtavo.evoguard.view.interfaces.OnLoginListener;
import com.valtavo.evoguard.view.interfaces.ServerListener;
import com.valtavo.evoguard.view.interfaces.ServicesInterface;
import com.valtavo.evoguard.view.interfaces.ValidateUserInterface;

import de.blinkt.openvpn.LaunchVPN_IKEV2;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.Connection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each implemented interface is a callback target: LoginPresenter reports through
 * validateUserPanel, ServicesPresenter through getUserServicesPanel, and JsonParser through
 * onResponse, onFailed and onFinish.
 */
public class LoginActivity extends BaseActivity implements OnLoginListener, ValidateUserInterface, ServerListener,
        ServicesInterface, View.OnClickListener {
    CheckBox cbRememberMe;
    LinearLayout llLoginParent;
    Spinner serverListSP;
    private ServerListAdapter adapter;
    Shimmer shimmer;
    String vpnUsername;
    String vpnPassword;
    SharedPref sharedPref;
    String lastSavedProtocol;
    TextView tv_forget_password;
    LinearLayout ll_signup_account;
    EditText et_serverurl;
    ImageView eyepass;
    LoginPresenter loginPresenter;
    LinearLayout llQrcode;
    TextView tv_login_with_qr_code;
    EditText etUserName, etPassword;
    LinearLayout llProceedWithLogin, llDonnotHaveAccount;
    Animation myAnim;
    MyBounceInterpolator interpolator;
    FrameLayout loginButton;
    TextView signInText;
    ShimmerTextView myShimmerTextView;
    ProgressBar progress_bar;
    private Context context;
    private SharedPreferences loginPreferencesAfterLogin;
    private SharedPreferences.Editor loginPreferencesAfterLoginEditor;
    private SharedPreferences loginPreferencesRemember;
    private SharedPreferences.Editor loginPreferencesRememberEditor;
    private ProfileAsync profileAsync;
    /**
     * Static and assigned in init; both feed the integrity comparison that decides integrityOk.
     */
    private static String deviceKey;
    private static String packageName;
    /**
     * Both are decoded in init and compared against the app name and package name; if either
     * decodes to null, the comparison is skipped.
     */
    private String storedKeyHash, connectionKeyHash;
    private ShimmerFrameLayout mShimmerViewContainer;
    private VPNProfileDatabase vpnProfileDatabase;
    ArrayList<ServerListModel> serverListModels = new ArrayList<>();
    private String filePath = "";
    private String serverName = "";
    private boolean isAuth = false;
    private ServicesPresenter servicesPresenter;

    @Override
    protected int getLayoutResourceId() {
        // The layout is set directly in onCreate with setContentView, not through this value.
        return 0;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login);

        context = this;
        Utils.setStatusColorDash(this);
        // Any exception from the transition override is swallowed so that it cannot abort screen
        // setup.
        try {
            overridePendingTransition(R.anim.fade_out, R.anim.fade_in);

        } catch (Exception e) {

        }

        // Masks out only the size bits of screenLayout; a SIZE_LARGE screen is locked to
        // landscape, and every other size, including xlarge, is locked to portrait.
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

        // init must run before the listeners below, because eyepass and every other view field
        // stays null until init calls findViewById.
        init();
        fieldsAnimation();
        // Restarts the same field animation, this time with the bounce interpolator that
        // startAnimation attaches first.
        startAnimation();

        eyepass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // click toggles between -1 (hidden) and 0 (shown): the first tap moves -1 to 0 and
                // reveals the password, and the next tap moves 0 back to -1 and masks it again.
                if (click == -1) {
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyepass.setImageResource(R.drawable.showpassword);
                    // Moves the cursor back to the end of the text after the input type changes.
                    etPassword.setSelection(etPassword.length());
                    click++;
                } else {
                    click--;
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyepass.setImageResource(R.drawable.hidden);
                    etPassword.setSelection(etPassword.length());
                }
            }
        });

        setFocus();
    }

    private void setFocus() {
        // Each listener keeps its own view, so the scale and background changes apply to that view
        // rather than to the one passed into the callback.
        loginButton.setOnFocusChangeListener(new OnFocusChangeAccountListener(loginButton));
        llQrcode.setOnFocusChangeListener(new OnFocusChangeAccountListener(llQrcode));
        cbRememberMe.setOnFocusChangeListener(new OnFocusChangeAccountListener(cbRememberMe));
        tv_forget_password.setOnFocusChangeListener(new OnFocusChangeAccountListener(tv_forget_password));
        ll_signup_account.setOnFocusChangeListener(new OnFocusChangeAccountListener(ll_signup_account));
        eyepass.setOnFocusChangeListener(new OnFocusChangeAccountListener(eyepass));
    }

    private void startAnimation() {
        // The interpolator is set before the animation starts, so both fields play it with the
        // bounce curve.
        myAnim.setInterpolator(interpolator);
        llProceedWithLogin.setVisibility(View.GONE);
        etUserName.startAnimation(myAnim);
        etPassword.startAnimation(myAnim);

    }

    private void init() {
        // Integrity check value
        storedKeyHash = Utils.decodeBase64(VpnProfile.apn());
        // Remember me
        cbRememberMe = findViewById(R.id.cb_remember_me);
        // Login Parent Layout
        llLoginParent = findViewById(R.id.ll_login_parent);
        // The server spinner is looked up here, but no adapter or listener is attached to it in
        // this class.
        serverListSP = findViewById(R.id.sp_server_list);
        // Signup
        ll_signup_account = findViewById(R.id.ll_signup_account);
        // Forget Password
        tv_forget_password = findViewById(R.id.tv_forget_password);
        // Login with QR Code
        tv_login_with_qr_code = findViewById(R.id.tv_login_with_qr_code);
        // Server URL
        et_serverurl = findViewById(R.id.et_serverurl);
        //Eye Icon
        eyepass = findViewById(R.id.eyeicon);
        // Login with QR code
        llQrcode = findViewById(R.id.ll_qrcode);
        // Username
        etUserName = findViewById(R.id.et_username);
        // Password
        etPassword = findViewById(R.id.et_password);
        // Proceed this login button
        llProceedWithLogin = findViewById(R.id.ll_proceed_with_login);
        //package name
        packageName = context.getApplicationContext().getPackageName();
        // Don't have an account
        llDonnotHaveAccount = findViewById(R.id.ll_donnot_have_account);
        // Login Access
        loginButton = findViewById(R.id.button);
        // Proceed with
        signInText = findViewById(R.id.text);
        // progress bar
        progress_bar = findViewById(R.id.progress_bar);
        // Load Animation
        myAnim = AnimationUtils.loadAnimation(context, R.anim.bounce);
        // MyBounceInterpolator is built with the arguments 0.2 and 20 and is used only by
        // startAnimation.
        interpolator = new MyBounceInterpolator(0.2, 20);
        // Get Device Key
        deviceKey = Utils.getAppName(context);
        // Shimmer Text
        myShimmerTextView = findViewById(R.id.shimmer_tv);
        shimmer = new Shimmer();
        // Starts the shimmer on the title text, then sets a 2000 ms start delay and a 2000 ms
        // duration on the same Shimmer object.
        shimmer.start(myShimmerTextView);
        shimmer.setStartDelay(2000).setDuration(2000);
        // Get Connection key
        connectionKeyHash = Utils.decodeBase64(Connection.pnm());
        // Login Presenter
        loginPresenter = new LoginPresenter(this, this);
        // Services Presenter
        servicesPresenter = new ServicesPresenter(this, this);
        // Shared Prefrence
        sharedPref = new SharedPref(context);
        // Reads the saved VPN protocol preference when the screen is set up.
        lastSavedProtocol = sharedPref.getVPNProtocolPref(context);
        // Login Shared Prefrence
        loginPreferencesAfterLogin = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        // Two preference files are used: loginPrefs holds the session (credentials, token, server
        // url, service ids), while sharedprefremberme holds only what the remember-me checkbox
        // keeps.
        loginPreferencesRemember = getSharedPreferences("sharedprefremberme", MODE_PRIVATE);
        String unEncryptedUsername = loginPreferencesRemember.getString("username", "");
        String unEncryptedPassword = loginPreferencesRemember.getString("password", "");
        // A missing key reads as false, so the checkbox starts unchecked on first launch.
        Boolean isRememberMe = loginPreferencesRemember.getBoolean("rememberMe", false);
        if (isRememberMe) {
            cbRememberMe.setChecked(true);
        }
        // The editors are created once and kept in fields because validateUserPanel and
        // getUserServicesPanel write through them later.
        loginPreferencesAfterLoginEditor = loginPreferencesAfterLogin.edit();
        loginPreferencesRememberEditor = loginPreferencesRemember.edit();
        // When AppConst.OPENURL is set the user types the server address into et_serverurl;
        // otherwise the field is hidden.
        if (AppConst.OPENURL) {
            et_serverurl.setVisibility(View.VISIBLE);
        } else {
            et_serverurl.setVisibility(View.GONE);
        }



        if (isRememberMe) {
            if (!unEncryptedUsername.isEmpty()) {
                etUserName.setText(unEncryptedUsername);
            }
            // A stored password equal to this fixed literal is not copied into the password field.
            if (!unEncryptedPassword.isEmpty() && !unEncryptedPassword.equals("fsd@#$%qrcode3485@$#%")) {
                etPassword.setText(unEncryptedPassword);
            }
        }
        // Verify app integrity
        if (storedKeyHash != null && connectionKeyHash != null) {
            // Integrity requires two matches: the app name must equal storedKeyHash and the
            // package name must equal connectionKeyHash. A mismatch on either sets integrityOk to
            // false, and the login and QR actions then only disable the button.
            if (deviceKey.equals(storedKeyHash)) {
                if (storedKeyHash != null && connectionKeyHash != null) {
                    if (!packageName.equals(connectionKeyHash)) {
                        integrityOk = false;
                    }
                }
            } else {
                integrityOk = false;
            }
        }

        // Listeners are attached before the intent check, so they stay active even when the early
        // return below is taken.
        setClickListeners();

        try {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                // An intent action of "error", compared case-insensitively, shows a "No Service
                // Found" toast.
                if (action != null && action.equalsIgnoreCase("error")) {
                    Toast.makeText(context, "No Service Found", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Every one of these clicks is routed to onClick(View) below, which switches on the view id.
     */
    private void setClickListeners() {
        cbRememberMe.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        tv_login_with_qr_code.setOnClickListener(this);
        tv_forget_password.setOnClickListener(this);
        ll_signup_account.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; only the login button, the QR link, forgot password
        // and sign-up are handled.
        switch (view.getId()) {
            case R.id.button:
                username = etUserName.getText().toString();
                password = etPassword.getText().toString();
                // isAuthFieldSet shows its own toast when a field is empty, so the empty else
                // branch needs no action.
                if (isAuthFieldSet(username, password)) {
                    // The order matters: clicks are disabled first so a second tap cannot send a
                    // duplicate request while the animation and loginRequest run.
                    if (integrityOk) {
                        setClickDisable();
                        load(view);
                        loginRequest();
                    } else {
                        // When the integrity check has failed, the button is disabled and no
                        // request is sent.
                        setClickDisable();
                    }
                } else {

                }
                break;

            case R.id.tv_login_with_qr_code:
                // The QR scanner is opened only when integrityOk is true; otherwise the button is
                // disabled instead.
                if (integrityOk) {
                    Intent qrScannerIntent = new Intent(this, QrCodeScannerActivity.class);
                    startActivity(qrScannerIntent);

                } else {
                    setClickDisable();
                }
                break;

            case R.id.tv_forget_password:
                // With OPENURL the portal address is unknown, so the user types it into a dialog;
                // otherwise a fixed address is opened in the browser.
                if (AppConst.OPENURL) {
                    showForgotPasswordDialog();
                } else {
                    String apiUrl = "https://portal.example/auth/forgot-password";
                    Uri webpage = Uri.parse(apiUrl);
                    if (!apiUrl.startsWith("http://") && !apiUrl.startsWith("https://")) {
                        webpage = Uri.parse("http://" + apiUrl);
                    }
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                    startActivity(webIntent);
                }

                break;

            case R.id.ll_signup_account:
                // Follows the same split as forgot password: a dialog asks for the portal address,
                // or AppConst.SIGNUP_LINK is opened directly.
                if (AppConst.OPENURL) {
                    showSignUpDialog();
                } else {
                    Intent signUpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConst.SIGNUP_LINK));
                    startActivity(signUpIntent);
                }

                break;


        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            overridePendingTransition(R.anim.fade_out, R.anim.fade_in);

        }catch (Exception e){

        }

    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen with a HOME intent instead of finishing, so this
        // activity stays in its task.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
    }

    public void fieldsAnimation() {


        // The null checks guard against a call made before init has created the views and loaded
        // the animation.
        if (etUserName != null && etPassword != null && myAnim != null) {
            etUserName.startAnimation(myAnim);
            etPassword.startAnimation(myAnim);

        }
        startBounceAnimation();
    }

    private void startBounceAnimation() {
        // After a 500 ms delay, starts a repeating bounce animation of 50 ms per cycle on
        // llProceedWithLogin, which is hidden first.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Animation bounceAnim = AnimationUtils.loadAnimation(context, R.anim.bounce);
                bounceAnim.setInterpolator(new LinearInterpolator());
                // INFINITE repeat means the animation runs until the view is cleared or the
                // activity is gone.
                bounceAnim.setRepeatCount(Animation.INFINITE);
                bounceAnim.setDuration(50);
                if (bounceAnim != null && llProceedWithLogin != null) {
                    llProceedWithLogin.setVisibility(View.GONE);
                    llProceedWithLogin.startAnimation(bounceAnim);
                    visibleDontHaveAccount(bounceAnim);
                }
            }
        }, 500);
    }

    public void visibleDontHaveAccount(Animation anim) {

    }

    /**
     * INVISIBLE keeps the layout space of the "don't have an account" row while hiding it.
     */
    public void hideDontHaveAccount() {
        if (llDonnotHaveAccount != null) {
            llDonnotHaveAccount.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void login() {
        // A toast-only implementation of OnLoginListener.login.
        Toast.makeText(this, "Login", Toast.LENGTH_LONG).show();
    }

    private void showSignUpDialog() {
        // A new dialog is built on each call, using the same custom_layout_edit layout as the
        // forgot-password dialog.
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is not cancelable, so only the yes and no buttons close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_layout_edit);


        //initialize
        TextView yes = dialog.findViewById(R.id.yes);
        TextView no = dialog.findViewById(R.id.no);
        TextView etUrl = dialog.findViewById(R.id.two);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String apiUrl = etUrl.getText().toString().trim();

                // An empty entry only shows a toast and leaves the dialog open for another try.
                if (!apiUrl.isEmpty()) {

                    if (!apiUrl.equalsIgnoreCase("")) {

                        if (!apiUrl.startsWith("http://") && !apiUrl.startsWith("https://")) {
                            apiUrl = "http://" + apiUrl;
                        }

                        // The trailing slash is added only when missing, so the path is joined
                        // without a doubled or missing separator.
                        if (!apiUrl.endsWith("/")) {
                            apiUrl += "/";
                        }

                        apiUrl = apiUrl + "auth/signup";
                        Intent signUpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(apiUrl));
                        startActivity(signUpIntent);
                        dialog.cancel();

                    }


                } else {
                    Toast.makeText(getApplicationContext(), "Please enter server url", Toast.LENGTH_SHORT).show();
                }

            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //dismiss or cancel
                dialog.cancel();
            }
        });


        dialog.show();
    }

    private void showForgotPasswordDialog() {
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_layout_edit);


        //initialize
        TextView yes = dialog.findViewById(R.id.yes);
        TextView no = dialog.findViewById(R.id.no);
        TextView etUrl = dialog.findViewById(R.id.two);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String apiUrl = etUrl.getText().toString().trim();

                if (!apiUrl.startsWith("http://") && !apiUrl.startsWith("https://")) {
                    apiUrl = "http://" + apiUrl;
                }

                if (!apiUrl.endsWith("/")) {
                    apiUrl += "/";
                }

                apiUrl = apiUrl + "auth/forgot-password";
                Intent forgotPasswordIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(apiUrl));
                startActivity(forgotPasswordIntent);
                dialog.cancel();


            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //dismiss or cancel
                dialog.cancel();
            }
        });


        dialog.show();
    }

    private void loginRequest() {
        if (AppConst.OPENURL) {
            // With OPENURL, the trimmed URL is stored in the static AppConst.WHMCS_SERVER_URL and
            // under "SERVERURL" in the default preferences before the login request is sent.
            AppConst.WHMCS_SERVER_URL = et_serverurl.getText().toString().trim();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("SERVERURL", AppConst.WHMCS_SERVER_URL.trim());
            editor.apply();

        }

        // Always saves the raw, untrimmed field text under "serverurl", even when OPENURL is off
        // and the field is hidden.
        loginPreferencesAfterLoginEditor.putString("serverurl", et_serverurl.getText().toString());
        loginPreferencesAfterLoginEditor.apply();

        // The result comes back asynchronously through validateUserPanel, which reads the username
        // and password fields set in onClick.
        loginPresenter.validateLoginPanel(username, password);
    }

    /**
     * Checks that username and password are both filled in, showing a toast otherwise.
     *
     * @return true if both fields are set
     */
    private boolean isAuthFieldSet(String username, String password) {

        // Example: both fields empty, or only the username empty, shows enter_email; "bob" with an
        // empty password shows enter_password; both non-empty returns true.
        if ((username == null || username.isEmpty()) && (password == null || password.isEmpty())) {
            Toast.makeText(this, getResources().getString(R.string.enter_email), Toast.LENGTH_LONG).show();
            return false;
        } else if (username == null || username.isEmpty()) {
            // check empty field
            Toast.makeText(this, getResources().getString(R.string.enter_email), Toast.LENGTH_LONG).show();
            return false;
        } else if (password == null || password.isEmpty()) {
            // check empty field
            Toast.makeText(this, getResources().getString(R.string.enter_password), Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Both animations last 250 ms, so the button shrinks while its label fades; the progress bar
     * appears when the fade ends.
     */
    public void load(View v) {
        animateButtonWidth();
        fadeOutTextAndShowProgressDialog();
    }

    JsonParser jsonParser = null;

    private void getServerList() {
        // Creates a new JsonParser on each call; its result arrives in onResponse, onFailed or
        // onFinish, which this activity receives as ServerListener.
        jsonParser = new JsonParser(this);
        jsonParser.setServerListener(this);
        jsonParser.start();
    }

    private void deleteRecursive(File fileOrDirectory) {
        // Children are deleted first because File.delete removes a directory only when it is
        // empty. listFiles returns null on an I/O error, which requireNonNull turns into a
        // NullPointerException.
        if (fileOrDirectory.isDirectory()) {
            for (File child : Objects.requireNonNull(fileOrDirectory.listFiles())) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    private void fadeOutTextAndShowProgressDialog() {
        // The progress bar is shown from onAnimationEnd, so it appears only after the label has
        // faded fully.
        signInText.animate().alpha(0f).setDuration(250).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showProgressDialog();
            }
        }).start();
    }

    private void animateButtonWidth() {
        // Animates from the button's current measured width down to dimen_50dp in pixels, for
        // example from 1560 px to 100 px on a 2.0-density screen.
        ValueAnimator anim = ValueAnimator.ofInt(loginButton.getMeasuredWidth(), getFabWidth());

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Update width

                int value = (Integer) valueAnimator.getAnimatedValue();

                // Writing the width into the layout params and calling requestLayout on every
                // frame makes the button shrink visibly.
                loginButton.getLayoutParams().width = value;
                loginButton.requestLayout();
            }
        });

        anim.setDuration(250);
        anim.start();
    }

    private void showProgressDialog() {
        // Alpha is reset to 1 because fadeOutProgressDialog leaves the bar at alpha 0; without
        // this, a second login attempt would show an invisible bar.
        progress_bar.setAlpha(1f);

        // Tints the indeterminate spinner with colorwhitee using SRC_IN, so only the drawable's
        // shape takes the color.
        progress_bar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorwhitee),
                PorterDuff.Mode.SRC_IN);
        progress_bar.setVisibility(View.VISIBLE);
    }

    private void fadeOutProgressDialog() {
        // Every failure path goes through here: a 1000 ms wait and a 200 ms fade, so the button is
        // usable again about 1.2 s after the failure.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        progress_bar.animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                signInText.setVisibility(View.VISIBLE);
                                signInText.setAlpha(1f);
                                loginButton.setElevation(4f);

                                // Restores the width as 780 dp converted to pixels, for example
                                // 780 × 2.0 = 1560 px; this replaces the width in effect before
                                // animateButtonWidth ran.
                                loginButton.getLayoutParams().width = (int) (780 * getResources().getDisplayMetrics().density);
                                loginButton.requestLayout();

                                // Re-enabling happens only after the fade ends, which blocks new
                                // taps during the restore animation.
                                setClickEnable();
                            }
                        }).start();
                    }
                }, 1000);
    }

    private int getFabWidth() {
        // getDimension converts dimen_50dp into pixels for the current density, and the cast drops
        // any fraction.
        return (int) getResources().getDimension(R.dimen.dimen_50dp);

    }

    /**
     * This toggles the enabled state; the failure handlers also call setClickable(true), which is
     * a separate flag.
     */
    private void setClickDisable() {
        if (llDonnotHaveAccount != null && loginButton != null) {
            llDonnotHaveAccount.setEnabled(false);
            loginButton.setEnabled(false);
        }

    }

    private void setClickEnable() {
        if (llDonnotHaveAccount != null && loginButton != null) {
            llDonnotHaveAccount.setEnabled(true);
            loginButton.setEnabled(true);
        }

    }

    //auth token var
    String whmcsUser = "";
    String whmcsPassword = "";
    /**
     * Starts as true, and init can only set it to false; the button and QR actions read it.
     */
    private Boolean integrityOk = true;
    String filename = "";
    FileInputStream fileInputStream = null;
    /**
     * Set from the text fields on each login click and read later in validateUserPanel, when they
     * are saved to preferences.
     */
    String username = "";
    String password = "";
    int id = -1;
    /**
     * -1 means no user id has arrived yet; it is stored under the remember-me data only once a
     * login response supplies an id.
     */
    int userId = -1;
    String flagURL = "";
    String serverPort = "";
    String serverIP = "";
    /**
     * Holds the password-visibility state for the eye icon: -1 means masked and 0 means shown.
     */
    int click = -1;
    @Override
    public void onProgressChanged(boolean inProgress) {

    }
    @Override
    public void validateUserPanel(validateLoginPanelCallback data) {

        // Success must be Boolean true; a null callback or a null success value takes the
        // invalid_detail branch.
        if (data != null && data.getSuccess() != null && data.getSuccess().equals(true)) {
            // A successful response with an empty token restores the button without a toast.
            if (data.getAccessToken() != null && !data.getAccessToken().isEmpty()) {

                loginPreferencesAfterLoginEditor.putString("username", username);
                loginPreferencesAfterLoginEditor.putString("password", password);
                loginPreferencesAfterLoginEditor.putString("bearer_token", data.getAccessToken());




                // userId keeps its previous value when the response carries no user or no id.
                if (data.getUser() != null && data.getUser().getId() != null) {
                    userId = data.getUser().getId();
                }

                // The session keys are applied together after username, password and bearer_token
                // are set.
                loginPreferencesAfterLoginEditor.apply();

                // When remember me is checked, the flag, the credentials and the user id are
                // saved. When it is unchecked, all four keys are removed, so a previous
                // remember-me state is cleared.
                if (cbRememberMe.isChecked()) {
                    loginPreferencesRememberEditor.putBoolean("rememberMe", true);
                    // insert username and password if remember_me is checked
                    loginPreferencesRememberEditor.putString("username", username);
                    loginPreferencesRememberEditor.putString("password", password);
                    if (userId != -1) {
                        loginPreferencesRememberEditor.putInt("user_id_int", userId);
                    }
                    loginPreferencesRememberEditor.apply();
                } else {
                    loginPreferencesRememberEditor.remove("rememberMe");
                    loginPreferencesRememberEditor.remove("username");
                    loginPreferencesRememberEditor.remove("password");
                    loginPreferencesRememberEditor.remove("user_id_int");
                    loginPreferencesRememberEditor.apply();
                }

                // Moves on to the services request only after a token has been saved.
                getVPNCredentials();
            } else {
                loginButton.setClickable(true);
                fadeOutProgressDialog();

            }
        } else {
            // Invalid credentials reset the button and show invalid_detail.
            loginButton.setClickable(true);
            fadeOutProgressDialog();
            Utils.showToastLong(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.invalid_detail));
        }

    }

    private void getVPNCredentials() {
        if (servicesPresenter != null) {
            try {
                // The IOException is only printed, so the progress animation keeps showing if the
                // call throws.
                servicesPresenter.getUserServicesPanel();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public void onFailed(String error) {
        // A server-list failure restores the button and shows the error text it received.
        loginButton.setClickable(true);
        fadeOutProgressDialog();
        Utils.showToastLong(LoginActivity.this, error);
    }

    @Override
    public void onFinish(String message) {
        // Treated the same as a failure: the button is restored and the message is shown.
        loginButton.setClickable(true);
        fadeOutProgressDialog();
        Utils.showToastLong(LoginActivity.this, message);
    }

    @Override
    public void onResponse(String json) {
        String absFilePath = String.valueOf(getFilesDir());
        File delFile = new File(absFilePath);
        // Calls deleteRecursive on the app's whole files directory, including the directory
        // itself, before parsing the new server list.
        deleteRecursive(delFile);
        addServer(json);
    }

    private void addServer(String response) {
        // Parsing and pinging run on a single background thread, because Ping.doPing blocks once
        // per server.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                JSONObject responseJson = new JSONObject(response);
                // getString coerces the value, so both the boolean true and the string "true" pass
                // the check.
                String status = responseJson.getString("success");
                if (status != null && !status.isEmpty() && status.equalsIgnoreCase("true")) {
                    // getJSONObject throws when "servers" or "server" is missing, and that
                    // exception leads to the no_server_found toast in the outer catch.
                    if (responseJson.getJSONObject("servers") != null) {

                        String groupName = "";
                        // Expected shape: servers.server is an object whose keys are group names,
                        // each mapping to an array of server objects.
                        JSONObject jsonObject = responseJson.getJSONObject("servers").getJSONObject("server");
                        ArrayList<ServerListModel> serverList = new ArrayList<>();

                        for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                            groupName = iterator.next();
                            JSONArray jsonArray = jsonObject.getJSONArray(groupName);

                            // An empty or null group array is skipped without adding any model.
                            if (jsonArray != null && jsonArray.length() != 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ServerListModel model = new ServerListModel();
                                    // A missing key aborts only the rest of this entry; the partly
                                    // filled model is still added and is then dropped by the
                                    // Enabled/Online filter below.
                                    try {
                                        model.setServerName(jsonArray.getJSONObject(i).getString("server_name"));
                                        model.setFlagURL(jsonArray.getJSONObject(i).getString("flag"));
                                        model.setServerIP(jsonArray.getJSONObject(i).getString("server_ip"));
                                        model.setServerPort_OpenVPN(jsonArray.getJSONObject(i).getString("server_port"));

                                        model.setType(jsonArray.getJSONObject(i).getString("server_category"));
                                        model.setOVPN(jsonArray.getJSONObject(i).getString("ovpn"));
                                        model.setGroupName(groupName);

                                        model.setServerEnabledOrDisabled(jsonArray.getJSONObject(i).getString("server_status"));
                                        model.setStatus(jsonArray.getJSONObject(i).getString("status"));
                                        try {
                                            // Pings the server's IP with AppConst.latencyTimeOut
                                            // as the timeout and stores the time taken as its
                                            // latency.
                                            float latency = Ping.onAddress(jsonArray.getJSONObject(i).getString("server_ip")).setTimeOutMillis(AppConst.latencyTimeOut).doPing().getTimeTaken();
                                            model.setLatency(latency);
                                        } catch (Exception e) {
                                            // A failed ping gets the timeout plus 1000 ms, for
                                            // example 3000 when the timeout is 2000, which places
                                            // it after servers that answered.
                                            model.setLatency((float) (AppConst.latencyTimeOut + 1000));
                                        }
                                    } catch (Exception e) {
                                    }

                                    // Each model is added, whether or not all its fields were
                                    // read.
                                    serverList.add(model);
                                }
                            }
                        }

                        ArrayList<ServerListModel> onlineServers = new ArrayList<>();
                        for (ServerListModel server : serverList) {

                            // Only servers with server_status "Enabled" and status "Online" are
                            // kept, both compared case-insensitively. Because status is read
                            // before the ping block and that block sets a latency in both
                            // outcomes, every kept server has a latency.
                            if ("Enabled".equalsIgnoreCase(server.getServerEnabledOrDisabled()) && "Online".equalsIgnoreCase(server.getStatus())) {

                                onlineServers.add(server);
                            }

                        }

                        // The list is sorted by ascending latency, so the fastest server comes
                        // first.
                        Collections.sort(onlineServers, (o1, o2) -> o1.getLatency().compareTo(o2.getLatency()));

                        // The list is published through SingletonData before LaunchVPN_IKEV2 is
                        // started.
                        SingletonData.getInstance().setServerList(onlineServers);
                        // Starting the activity and finishing this one must run on the UI thread.
                        runOnUiThread(() -> {
                            startActivity(new Intent(LoginActivity.this, LaunchVPN_IKEV2.class));
                            finish();
                        });
                    } else {
                        // A success value other than "true" shows no_server_found.
                        runOnUiThread(this::showMessage);
                    }
                } else {
                    runOnUiThread(this::showMessage);
                }
            } catch (Exception e) {
                // Any parse error restores the button and shows no_server_found, on the UI thread.
                runOnUiThread(() -> {
                    fadeOutProgressDialog();
                    loginButton.setClickable(true);
                    Utils.showToastLong(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.no_server_found));
                });
            }
        });
        // shutdown lets the task already submitted finish and then frees the thread.
        executor.shutdown();
    }


    void showMessage() {
        // Restores the button and shows no_server_found; it must run on the UI thread, which is
        // why addServer posts it there.
        fadeOutProgressDialog();
        loginButton.setClickable(true);
        Utils.showToastLong(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.no_server_found));
    }

    /**
     * Reads a stream and converts to a string, raising an exception if the maximum length is reached
     *
     * @param inps the input Stream to be read
     * @param max  maximum length of file
     * @return data read from file
     * @throws IOException if max is reached
     */
    public static String readStream(InputStream inps, long max, String name) throws IOException {
        // Reads in 4096-char chunks. With max = 10000, the third read brings the builder to 12288
        // chars, which exceeds max, so SplashActivity.FileTooLarge is thrown; a max of zero or
        // less disables the limit.
        final int N = 4096;
        try {
            Reader reader = new BufferedReader(new InputStreamReader(inps));
            StringBuilder builder = new StringBuilder();
            char[] buff = new char[N];
            while (true) {
                int read = reader.read(buff, 0, N);
                // Reader.read returns -1 at end of stream, which ends the loop.
                if (read <= 0)
                    break;
                builder.append(buff, 0, read);

                if (max > 0 && builder.length() > max) {
                    throw new SplashActivity.FileTooLarge(name, max);
                }
            }
            return builder.toString();
        } finally {
            // The stream is closed in finally, whether the read succeeds or throws.
            inps.close();
        }
    }

    /**
     * This exception is thrown if the incoming file is larger
     * than max Length
     */
    public static class FileTooLarge extends IOException {
        /**
         * The message is built from the file_too_large string resource, filled with the file name
         * and the limit.
         */
        public FileTooLarge(String file, long max) {
            super(String.format(VPNBillingApplIcation.resString(R.string.file_too_large), file, max));
        }
    }

    @Override
    public void atStart() {

    }

    @Override
    public void getUserServicesPanel(getServicesPanelCallback data) {

        ArrayList<getServicesPojo> getServicesPojoArrayList = new ArrayList<>();

        // Keeps only services whose status is "active", compared case-insensitively; an
        // unsuccessful response leaves the list empty.
        if (data.getSuccess() != null && data.getSuccess().equals(true)) {
            if (data.getServices() != null && data.getServices().size() > 0) {
                for (int i = 0; i < data.getServices().size(); i++) {
                    if (data.getServices().get(i).getStatus().equalsIgnoreCase("active")) {
                        getServicesPojoArrayList.add(data.getServices().get(i));
                    }
                }
            }

        }

        // The filtered list is stored even when it is empty, replacing whatever was stored before.
        SingletonActiveServices.getInstance().setServicesList(getServicesPojoArrayList);

        // One active service is chosen automatically and its id and user id are saved. With
        // several services, MultipleServicesActivity lets the user pick one. With none, the button
        // is restored and a toast is shown.
        if (getServicesPojoArrayList.size() == 1) {
            SingletonActiveServices.getInstance().setActiveServiceList(getServicesPojoArrayList.get(0));
            if (loginPreferencesAfterLoginEditor != null) {
                // The service id and the user id are saved as strings under "service_id" and
                // "active_user_id".
                loginPreferencesAfterLoginEditor.putString("service_id", getServicesPojoArrayList.get(0).getId().toString());
                loginPreferencesAfterLoginEditor.putString("active_user_id", getServicesPojoArrayList.get(0).getUserId().toString());
                loginPreferencesAfterLoginEditor.apply();
            }
            getServerList();

        } else if (getServicesPojoArrayList.size() > 1) {
            startActivity(new Intent(LoginActivity.this, MultipleServicesActivity.class));
            finish();
        } else {
            fadeOutProgressDialog();
            Utils.showToastLong(LoginActivity.this, "No Service Found");
        }

    }

    @Override
    public void getMaxConnection(GetMaxConnectionCallback data) {

    }


    /**
     * Handles focus for the login controls: on focus gain it runs a scale animation and moves the
     * cursor to the end in the fields tagged "1" or "2". In both focus states it sets a background
     * resource chosen by the view's tag.
     */
    private class OnFocusChangeAccountListener implements View.OnFocusChangeListener {

        private final View view;

        public OnFocusChangeAccountListener(View view) {
            this.view = view;
        }

        @Override
        public void onFocusChange(View view, boolean b) {
            // On focus gain the view is scaled to 1f, and views tagged "1" and "2" get their
            // cursor moved to the end of their text.
            if (b) {
                try {
                    performScaleXAnimation(1f);
                    performScaleYAnimation(1f);
                    Log.e("id is", this.view.getTag() + "");
                    if (this.view.getTag() != null && this.view.getTag().equals("1")) {
                        etUserName.setSelection(etUserName.length());
                    } else if (this.view.getTag() != null && this.view.getTag().equals("2")) {
                        etPassword.setSelection(etPassword.length());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Tag "5" gets selector_button_focus, tag "6" gets selector_orange_with_black, and
                // the other tags from 1 to 10 get selector_login_fields. A view with no tag or
                // another tag keeps its background.
                if (this.view != null && this.view.getTag() != null && this.view.getTag().equals("1")) {
                    this.view.setBackgroundResource(R.drawable.selector_login_fields);
                } else if (this.view != null && this.view.getTag() != null && this.view.getTag().equals("2")) {
                    this.view.setBackgroundResource(R.drawable.selector_login_fields);
                } else if (this.view != null && this.view.getTag() != null && this.view.getTag().equals("3")) {
                    this.view.setBackgroundResource(R.drawable.selector_login_fields);
                } else if (this.view != null && this.view.getTag() != null && this.view.getTag().equals("4")) {
                    this.view.setBackgroundResource(R.drawable.selector_login_fields);
                } else if (this.view != null && this.view.getTag() != null && this.view.getTag().equals("5")) {
                    this.view.setBackgroundResource(R.drawable.selector_button_focus);
                } else if (this.view != null && this.view.getTag() != null && this.view.getTag().equals("6")) {
                    this.view.setBackgroundResource(R.drawable.selector_orange_with_black);
                } else if (this.view != null && this.view.getTag() != null && this.view.getTag().equals("7")) {
                    this.view.setBackgroundResource(R.drawable.selector_login_fields);
                } else if (this.view != null && this.view.getTag() != null && this.view.getTag().equals("8")) {
                    this.view.setBackgroundResource(R.drawable.selector_login_fields);
                } else if (this.view != null && this.view.getTag() != null && this.view.getTag().equals("9")) {
                    this.view.setBackgroundResource(R.drawable.selector_login_fields);
                } else if (this.view != null && this.view.getTag() != null && this.view.getTag().equals("10")) {
                    this.view.setBackgroundResource(R.drawable.selector_login_fields);
                }

            } else if (!b) {
                // b is always false in this branch, so zoomSize is 1.0f and the view returns to
                // its normal scale.
                float zoomSize = (b) ? 1.06f : 1.0f;
                performScaleXAnimation(zoomSize);
                performScaleYAnimation(zoomSize);
                performAlphaAnimation(b);

                // Applies the same tag-to-background mapping as the focus-gain branch.
                if (this.view != null && this.view.getTag() != null && this.view.getTag().equals("1")) {
                    this.view.setBackgroundResource(R.drawable.selector_login_fields);
                } else if (this.view != null && this.view.getTag() != null && this.view.getTag().equals("2")) {
                    this.view.setBackgroundResource(R.drawable.selector_login_fields);
                } else if (this.view != null && this.view.getTag() != null && this.view.getTag().equals("3")) {
                    this.view.setBackgroundResource(R.drawable.selector_login_fields);
                } else if (this.view != null && this.view.getTag() != null && this.view.getTag().equals("4")) {
                    this.view.setBackgroundResource(R.drawable.selector_login_fields);
                } else if (this.view != null && this.view.getTag() != null && this.view.getTag().equals("5")) {
                    this.view.setBackgroundResource(R.drawable.selector_button_focus);
                } else if (this.view != null && this.view.getTag() != null && this.view.getTag().equals("6")) {
                    this.view.setBackgroundResource(R.drawable.selector_orange_with_black);
                } else if (this.view != null && this.view.getTag() != null && this.view.getTag().equals("7")) {
                    this.view.setBackgroundResource(R.drawable.selector_login_fields);
                } else if (this.view != null && this.view.getTag() != null && this.view.getTag().equals("8")) {
                    this.view.setBackgroundResource(R.drawable.selector_login_fields);
                } else if (this.view != null && this.view.getTag() != null && this.view.getTag().equals("9")) {
                    this.view.setBackgroundResource(R.drawable.selector_login_fields);
                } else if (this.view != null && this.view.getTag() != null && this.view.getTag().equals("10")) {
                    this.view.setBackgroundResource(R.drawable.selector_login_fields);
                }


            }
        }

        private void performScaleXAnimation(float scaleSize) {
            if (view != null) {
                // Each call creates and starts a new 150 ms animator on the stored view's scaleX
                // property.
                ObjectAnimator scaleDownAnimation = ObjectAnimator.ofFloat(view, "scaleX", scaleSize);
                scaleDownAnimation.setDuration(150);
                scaleDownAnimation.start();
            }
        }

        private void performScaleYAnimation(float scaleSize) {
            if (view != null) {
                ObjectAnimator scaleDownAnimation = ObjectAnimator.ofFloat(view, "scaleY", scaleSize);
                scaleDownAnimation.setDuration(150);
                scaleDownAnimation.start();
            }
        }

        private void performAlphaAnimation(boolean scaleUp) {
            if (scaleUp) {
                // An alpha animation to 0.6f over 150 ms is started only when scaleUp is true.
                float alpha = (scaleUp) ? 0.6f : 0.5f;
                if (view != null) {
                    ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(view, "alpha", alpha);
                    alphaAnimation.setDuration(150);
                    alphaAnimation.start();
                }
            }
        }
    }
}
