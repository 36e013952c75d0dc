/*
 * Shows the account settings screen: username, product title, due date with days left, device
 * count, app version and protocol, plus entries that open other screens. onCreate binds views,
 * click handlers and the dark-mode switch. onResume runs init, then apiCall, then setProtocol,
 * because init creates the SharedPref and presenter that the later two use. apiCall shows a
 * spinner and asks the presenter for connection limits; getMaxConnection or onFailed hides it.
 * Overlay fragments sit in frame_layout under string tags, and the back, resume and menu handlers
 * look them up by those tags.
 */
package com.valtavo.evoguard.view.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.valtavo.evoguard.R;
import com.valtavo.evoguard.misc.SingletonActiveServices;
import com.valtavo.evoguard.misc.common.AppConst;
import com.valtavo.evoguard.misc.common.SharedPref;
import com.valtavo.evoguard.misc.common.Utils;
import com.valtavo.evoguard.model.callbacks.GetMaxConnectionCallback;
import com.valtavo.evoguard.model.callbacks.getServicesPanelCallback;
import com.valtavo.evoguard.model.pojo.getServicesPojo;
import com.valtavo.evoguard.presenter.ServicesPresenter;
import com.valtavo.evoguard.view.fragments.NetworkProtectionFragment;
import com.valtavo.evoguard.view.fragments.PrivacyPolicyFragment;
import com.valtavo.evoguard.view.fragments.TermsAndConditionFragment;
import com.valtavo.evoguard.view.fragments.VPNProtocolsFragment;
import com.valtavo.evoguard.view.interfaces.ServicesInterface;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.drakeet.materialdialog.MaterialDialog;

import org.strongswan.android.data.VpnProfileSource;
import org.strongswan.android.logic.VpnStateService;

public class SettingsActivity extends BaseActivity implements
        ServicesInterface, TermsAndConditionFragment.OnFragmentInteractionListener,
        VpnStatus.StateListener, VpnStatus.ByteCountListener, PrivacyPolicyFragment.OnFragmentInteractionListener,
        VPNProtocolsFragment.OnFragmentInteractionListener,
        VpnStateService.VpnStateListener, NetworkProtectionFragment.OnFragmentInteractionListener,
        View.OnClickListener {

    TextView emailIdTV;
    TextView productNameTV;
    TextView activeDeviceCount;
    TextView expiresOnTV;
    Toolbar toolbar;
    FrameLayout frameLayoutFL;
    /**
     * Opened in init on the "loginPrefs" file, which holds the stored "username" and "password"
     * and is wiped on logout through the editor below.
     */
    private SharedPreferences loginPreferencesAfterLogin;
    /**
     * Created once in init and reused by clearPref, so clearPref only clears login data if init
     * has already run.
     */
    private SharedPreferences.Editor loginPreferencesAfterLoginEditor;
    Activity activity = SettingsActivity.this;
    /**
     * Fields keep their last values between apiCall runs, so an empty due date or title in a later
     * response leaves the earlier value in place.
     */
    String whmcsUser = "";
    String whmcsPassword = "";
    String emailID = "";
    String expiresOn = "";
    String productName = "";
    private MaterialDialog mAnimatedBottomSheetDialog;
    private ServicesPresenter servicesPresenter;
    RelativeLayout rl_logout;
    ImageView iv_back;
    RelativeLayout rl_backpess;
    TextView tvVersion;
    private String currentVersion = "";
    private String maxConnection = "";
    private String activeDevices = "";
    /**
     * Opened in init, which closes the one before, and closed in onDestroy; nothing else in this
     * class reads it.
     */
    private VpnProfileSource mDataSource;
    SharedPref sharedPref;
    private boolean mVisible;
    private Context context;
    private ArrayList<getServicesPojo> allServices;
    TextView tvActiveProtocol;

    LinearLayout ll_allowed_disallowed, ll_active_service;
    LinearLayout ll_privacy_policy;
    LinearLayout ll_terms_and_condition;
    LinearLayout ll_network_protection;
    LinearLayout ll_vpn_protocols;
    ImageView iv_active_service;
    TextView titleTV;
    /**
     * Spinner shared by showPleaseWaitLoader and hidePleaseWaitLoader; it stays null until the
     * first apiCall, which is why the hide method checks for null.
     */
    ProgressDialog dialog;
    SwitchCompat switch_btn;
    TextView dayspending;
    /**
     * Holds the boolean returned by the last commit of the "locked" theme flag; true means the
     * write reached storage.
     */
    boolean statusLocked=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here directly, so the value from getLayoutResourceId is not what
        // supplies the views.
        setContentView(R.layout.activity_settings);
        context = SettingsActivity.this;
        switch_btn=findViewById(R.id.sw);
        emailIdTV = findViewById(R.id.tv_email_id);
        productNameTV = findViewById(R.id.tv_product_name);
        activeDeviceCount = findViewById(R.id.tv_active_device_count);
        expiresOnTV = findViewById(R.id.tv_expires_on);
        frameLayoutFL = findViewById(R.id.frame_layout);
        toolbar = findViewById(R.id.toolbar);
        tvVersion = findViewById(R.id.tv_version);
        tvActiveProtocol = findViewById(R.id.tv_active_protocol);
        ll_active_service = findViewById(R.id.ll_active_service);
        iv_active_service = findViewById(R.id.iv_active_service);
        ll_privacy_policy = findViewById(R.id.ll_privacy_policy);
        ll_terms_and_condition = findViewById(R.id.ll_terms_and_condition);
        ll_network_protection = findViewById(R.id.ll_network_protection);
        rl_logout = findViewById(R.id.rl_logout);
        iv_back = findViewById(R.id.iv_back);
        rl_backpess = findViewById(R.id.rl_backpess);
        ll_vpn_protocols = findViewById(R.id.ll_vpn_protocols);
        titleTV = findViewById(R.id.toolbar_logout);
        ll_allowed_disallowed=findViewById(R.id.ll_allowed_disallowed);





        // The views bound above must exist before this, since each listener is attached to a field
        // that is null until findViewById fills it.
        setClickListeners();

        // Large-screen devices are locked to landscape and all others to portrait, and the same
        // size test later decides whether the logout dialog moves focus to its yes button.
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The switch is set from the stored "locked" flag before the listener below is attached.
        // Attaching it first would make this initial setChecked fire the listener and restart the
        // app at every launch.
        SharedPreferences prefs =  getSharedPreferences("shared_pref_light_dark_mode", MODE_PRIVATE);
        Boolean flag= prefs.getBoolean("locked",false);
        if (flag){
            switch_btn.setChecked(true);

        }else {
            switch_btn.setChecked(false);
        }

        switch_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Either branch sets the app-wide night mode, mirrors it in AppConst.DARKMODE,
                // saves it as "locked" with a synchronous commit, then clears the task and
                // restarts at SplashActivity. The commit must finish before the restart so the
                // splash screen reads the new value.
                if(isChecked){
                    Toast.makeText(getApplicationContext(), "Ui SWitch Mode is Updating",Toast.LENGTH_SHORT).show();
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    AppConst.DARKMODE = true;
                    SharedPreferences lockPrefs = getSharedPreferences("shared_pref_light_dark_mode" , Context.MODE_PRIVATE);
                    statusLocked= lockPrefs.edit().putBoolean("locked", true).commit();
                    Intent intent=new Intent(SettingsActivity.this,SplashActivity.class);
                    startActivity(intent);
                    finishAffinity();
                }
                else {
                    Toast.makeText(getApplicationContext(), "Ui SWitch Mode is Updating",Toast.LENGTH_SHORT).show();
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    AppConst.DARKMODE = false;
                    SharedPreferences lockPrefs = getSharedPreferences("shared_pref_light_dark_mode" , Context.MODE_PRIVATE);
                    statusLocked= lockPrefs.edit().putBoolean("locked", false).commit();
                    Intent intent=new Intent(SettingsActivity.this,SplashActivity.class);
                    startActivity(intent);
                    finishAffinity();
                }
            }
        });








        // The list comes from the process-wide singleton. The active-service row only becomes
        // tappable when more than one service is held; with zero, one or a null list it loses its
        // background and its arrow is hidden.
        allServices = SingletonActiveServices.getInstance().getServicesList();
        if (allServices != null && allServices.size() > 1) {
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                ll_active_service.setBackgroundResource(R.drawable.selector_login_fields);
            } else {
                ll_active_service.setBackgroundResource(R.drawable.selector_login_fields);
            }
            iv_active_service.setVisibility(View.VISIBLE);
            ll_active_service.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, MultipleServicesActivity.class));
                }
            });
        } else {
            ll_active_service.setBackgroundResource(0);
            iv_active_service.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * Reads the saved protocol key and shows its name, so the label follows a change made in VPN
     * Protocols when this screen resumes. Any exception, for example sharedPref still being null
     * before init, is swallowed.
     */
    private void setProtocol() {
        try {
            String vpnProtocol = sharedPref.getVPNProtocolPref(context);
            switch (vpnProtocol) {
                case "vpnprotocolopenvpn":
                    tvActiveProtocol.setText(getResources().getString(R.string.open_vpn));
                    break;
                case "vpnprotocolikeyv2":
                    tvActiveProtocol.setText(getResources().getString(R.string.ikev2));
                    break;
                default:
                    tvActiveProtocol.setText(getResources().getString(R.string.automatic));
            }
        } catch (Exception e) {
            /* No Action */
        }
    }

    /**
     * Runs on every resume and every back press so the toolbar is the action bar and its title
     * reads "Settings" again after an overlay fragment closes; onCreateOptionsMenu compares
     * against this same text.
     */
    private void setTitle() {
        toolbar.showOverflowMenu();
        setSupportActionBar(toolbar);
        titleTV.setText("Settings");
    }

    /**
     * Each call builds a new dialog and overwrites the field, so only the most recent one can be
     * dismissed by hidePleaseWaitLoader.
     */
    public void showPleaseWaitLoader() {
        dialog = new ProgressDialog(SettingsActivity.this);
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

    /**
     * The spinner is shown before any reading, and only a presenter reply in getMaxConnection or
     * onFailed hides it. If servicesPresenter is null the request is skipped and nothing here
     * dismisses the spinner.
     */
    private void apiCall() {
        try {
            showPleaseWaitLoader();
            // A null active service skips all label updates, and the presenter then reports a
            // failure instead of sending the connection-limit request.
            getServicesPojo mPojo = SingletonActiveServices.getInstance().getActiveServiceList();
            if (mPojo != null) {
                if (mPojo.getNextDueDate() != null && !mPojo.getNextDueDate().isEmpty()) {
                    expiresOn = mPojo.getNextDueDate();
                }
                // If getProducts() returns null, the exception thrown here is caught below, and
                // the product label and the rest of this block are skipped.
                if (mPojo.getProducts().getTitle() != null && !mPojo.getProducts().getTitle().isEmpty()) {
                    productName = mPojo.getProducts().getTitle();
                }

                if (expiresOn != null && !expiresOn.isEmpty()) {
                    // The date text itself is written inside calculateDaysToExpiry, reached
                    // through changeDateFormat; this branch only makes the view visible. If
                    // parsing fails, the returned string is empty and the view stays in its
                    // previous state.
                    String formattedDate = changeDateFormat(expiresOn);
                    if (formattedDate != null && !formattedDate.isEmpty()) {
                        expiresOnTV.setVisibility(View.VISIBLE);

                    }
                } else {
                    expiresOnTV.setVisibility(View.VISIBLE);
                    expiresOnTV.setText("N/A");
                }

                if (productName != null && !productName.isEmpty()) {
                    productNameTV.setVisibility(View.VISIBLE);
                    productNameTV.setText(productName);
                } else {
                    productNameTV.setVisibility(View.VISIBLE);
                    productNameTV.setText("N/A");
                }
            }
        } catch (Exception e) {
            /* No Action */
        }
        // The answer arrives through the ServicesInterface callbacks, getMaxConnection on success
        // or onFailed on error, not as a return value.
        if (servicesPresenter != null) {
            try {
                servicesPresenter.getMaxConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses and formats with the same pattern, a full English month name, two-digit day, comma
     * and four-digit year, so a valid input comes back normalized. The main effect is the call to
     * calculateDaysToExpiry, which updates the label. An input not matching the pattern returns an
     * empty string and leaves the label untouched.
     */
    public String changeDateFormat(String date) {
        String formattedDate = "";
        SimpleDateFormat originalFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
        SimpleDateFormat targetFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
        Date parsedDate = null;
        try {
            parsedDate = originalFormat.parse(date);
            formattedDate = targetFormat.format(parsedDate);
            calculateDaysToExpiry(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    // It return the days left in expiration
    public long calculateDaysToExpiry(String expiry) {
        // Specify the date format expected in the expiry string
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);

        // Parse the expiry date string into a Date object
        Date date;
        // On a parse failure this returns -1 before touching the label, so the previous text of
        // expiresOnTV stays.
        try {
            date = sdf.parse(expiry);
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }

        Calendar dueDate = Calendar.getInstance();
        // The parsed date is local midnight at the start of the due day, while the current time
        // includes hours and minutes, so the difference is rarely a whole number of days.
        dueDate.setTime(date);
        // Get the current date
        Calendar currentDate = Calendar.getInstance();
        currentDate.getTime();

        // Calculate the difference in milliseconds between the two dates
        long differenceMillis = dueDate.getTimeInMillis() - currentDate.getTimeInMillis();

        // Convert milliseconds to days
        long daysLeft = TimeUnit.MILLISECONDS.toDays(differenceMillis);
        String daysLeftStr = String.valueOf(daysLeft);
        // Uses the expiresOn field, not the expiry argument, for the date part, e.g. a daysLeft of
        // 3 produces the stored date followed by " (3 Days Pending)".
        expiresOnTV.setText(expiresOn + " (" + daysLeftStr + " Days Pending)");
        // Return the number of days left
        return daysLeft;
    }


    /**
     * Runs from onResume, not onCreate, so it repeats after every return to the plain settings
     * view. It creates the SharedPref used by setProtocol and the presenter used by apiCall, which
     * is why it must run before both.
     */
    private void init() {
        sharedPref = new SharedPref(context);
        loginPreferencesAfterLogin = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        loginPreferencesAfterLoginEditor = loginPreferencesAfterLogin.edit();
        // The source opened on an earlier return is closed first; the last one in onDestroy.
        if (mDataSource != null) {
            mDataSource.close();
        }
        mDataSource = new VpnProfileSource(this);
        mDataSource.open();
        whmcsUser = loginPreferencesAfterLogin.getString("username", "");
        whmcsPassword = loginPreferencesAfterLogin.getString("password", "");

        // An empty stored username shows "N/A". The emailIdTV null check only guards the first
        // branch.
        if (whmcsUser != null && !whmcsUser.isEmpty() && emailIdTV != null) {
            emailIdTV.setVisibility(View.VISIBLE);
            emailIdTV.setText(whmcsUser);
        } else {
            emailIdTV.setVisibility(View.VISIBLE);
            emailIdTV.setText("N/A");
        }

        // Assigns the presenter that apiCall uses to request connection limits; results come back
        // to this activity through the ServicesInterface methods.
        servicesPresenter = new ServicesPresenter(SettingsActivity.this, context);

        // Shows the versionName from the installed package; if the package lookup fails, the label
        // keeps its layout text.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            tvVersion.setText(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * All these views share the single onClick below, which dispatches on the view id.
     */
    private void setClickListeners(){
        ll_allowed_disallowed.setOnClickListener(this);
        ll_privacy_policy.setOnClickListener(this);
        ll_terms_and_condition.setOnClickListener(this);
        ll_network_protection.setOnClickListener(this);
        rl_logout.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        rl_backpess.setOnClickListener(this);
        ll_vpn_protocols.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back arrow and its container both act like the system back key. The three policy-style
        // rows put a fragment into frame_layout under a fixed tag, while protocols and the app
        // list open separate activities.
        switch (v.getId()){
            case R.id.iv_back:
            case R.id.rl_backpess:
                onBackPressed();
                break;
            case R.id.ll_privacy_policy:
                frameLayoutFL.setVisibility(View.VISIBLE);
                PrivacyPolicyFragment fragmentPrivacyPolicy = new PrivacyPolicyFragment();
                // The tag given here is what onBackPressed, onResume and the settings menu search
                // for, so changing it breaks the closing of this overlay.
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragmentPrivacyPolicy, "PrivacyPolicy").commit();
                break;
            case R.id.ll_terms_and_condition:
                frameLayoutFL.setVisibility(View.VISIBLE);
                TermsAndConditionFragment fragmentTermsCondition = new TermsAndConditionFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragmentTermsCondition, "TermsCondition").commit();
                break;
            case R.id.ll_network_protection:
                frameLayoutFL.setVisibility(View.VISIBLE);
                NetworkProtectionFragment networkProtectionFragment = new NetworkProtectionFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, networkProtectionFragment, "NetworkProtection").commit();
                break;
            case R.id.rl_logout:
                logout();
                break;
            case R.id.ll_vpn_protocols:
                startActivity(new Intent(SettingsActivity.this, VPNProtocolsActivity.class));
                break;
            case R.id.ll_allowed_disallowed:
                startActivity(new Intent(SettingsActivity.this, AppListActivity.class));
                break;
        }
    }

    /**
     * A confirmation dialog that cannot be dismissed by back or by touching outside, so the user
     * must answer yes or no.
     */
    private void logout() {
        final Dialog dialog = new Dialog(SettingsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_layout);
        TextView yes = dialog.findViewById(R.id.yes);
        TextView no = dialog.findViewById(R.id.no);
        if (yes != null) {
            yes.setOnFocusChangeListener(new Utils.OnFocusChangeAccountListener(yes, this));
        }
        if (no != null) {
            no.setOnFocusChangeListener(new Utils.OnFocusChangeAccountListener(no, this));
        }
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Only on large screens the yes button is made focusable and focused once the
                // dialog is visible, so a directional pad starts on it.
                if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    yes.setFocusable(true);
                    yes.setFocusableInTouchMode(true);
                    yes.requestFocus();
                }
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both tunnel types are stopped before stored credentials and AppConst state are
                // wiped, then the task is cleared and the login screen starts fresh.
                Utils.stopIKEV2(context);
                Utils.stopOpenVPN(context);
                clearPref();
                Utils.clearAPPConst();
                dialog.cancel();
                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finishAffinity();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();

    }

    /**
     * The default shared preferences are wiped only when AppConst.OPENURL is true; the login file
     * is always cleared when init has created its editor.
     */
    private void clearPref() {
        if (AppConst.OPENURL) {
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.clear();
            editor.commit();
        }

        if (loginPreferencesAfterLoginEditor != null) {
            loginPreferencesAfterLoginEditor.clear();
            loginPreferencesAfterLoginEditor.apply();
        }
    }

    @Override
    public void getMaxConnection(GetMaxConnectionCallback pojo) {
        try {
            hidePleaseWaitLoader();
            if (pojo != null && pojo.getSuccess() != null && pojo.getSuccess().equals(true) && pojo.getConnection() != null) {
                int maxConnection = -1;
                int onlineUser = -1;

                if (pojo.getConnection().getMaxConnections() != null) {
                    maxConnection = pojo.getConnection().getMaxConnections();
                }

                if (pojo.getConnection().getOnlineusers() != null) {
                    onlineUser = pojo.getConnection().getOnlineusers();
                }

                if (maxConnection != -1 && onlineUser != -1) {
                    String count = "" + onlineUser + "/" + maxConnection;
                    activeDeviceCount.setVisibility(View.VISIBLE);
                    activeDeviceCount.setText(count);
                } else {
                    activeDeviceCount.setVisibility(View.VISIBLE);
                    activeDeviceCount.setText("N/A");
                }
            } else {
                activeDeviceCount.setVisibility(View.VISIBLE);
                activeDeviceCount.setText("N/A");
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void getUserServicesPanel(getServicesPanelCallback pojo) {

    }

    @Override
    public void onFinish(String finishMsg) {

    }

    /**
     * Hides the spinner from apiCall on any failure without showing the message or changing the
     * labels.
     */
    @Override
    public void onFailed(String msg) {
        hidePleaseWaitLoader();
    }

    @Override
    protected int getLayoutResourceId() {
        return 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_white, menu);

        // The notification item is hidden while the title reads "Settings" and shown while it
        // reads "Network Protection"; any other title keeps the menu's default.
        if (titleTV.getText().equals("Settings")) {
            menu.findItem(R.id.action_notification1).setVisible(false);
        }else if (titleTV.getText().equals("Network Protection")){
            menu.findItem(R.id.action_notification1).setVisible(true);
        }

        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {

            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        // Every ActionMenuView child of the toolbar is centred vertically by changing its existing
        // layout params in place.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View vw = toolbar.getChildAt(i);

            if (vw instanceof ActionMenuView) {
                Toolbar.LayoutParams lp = (Toolbar.LayoutParams) vw.getLayoutParams();


                lp.gravity = Gravity.CENTER_VERTICAL;

            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // This item refreshes the account data each time. If an overlay fragment is showing,
            // it also runs the back logic to remove it.
            case R.id.menu_settings:
                TermsAndConditionFragment fragmentTermsCondition = (TermsAndConditionFragment) getSupportFragmentManager().findFragmentByTag("TermsCondition");
                PrivacyPolicyFragment fragmentPrivacyPolicy = (PrivacyPolicyFragment) getSupportFragmentManager().findFragmentByTag("PrivacyPolicy");
                VPNProtocolsFragment fragmentVPNProtocols = (VPNProtocolsFragment) getSupportFragmentManager().findFragmentByTag("VPNProtocols");
                NetworkProtectionFragment fragmentNetworkProtection = (NetworkProtectionFragment) getSupportFragmentManager().findFragmentByTag("NetworkProtection");

                if (fragmentTermsCondition == null && fragmentPrivacyPolicy == null && fragmentVPNProtocols == null && fragmentNetworkProtection == null){
                    apiCall();
                }else {
                    apiCall();
                    onBackPressed();
                }

                return true;
            case R.id.manu_logout:
                logout();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setTitle();
        TermsAndConditionFragment fragmentTermsCondition = (TermsAndConditionFragment) getSupportFragmentManager().findFragmentByTag("TermsCondition");
        PrivacyPolicyFragment fragmentPrivacyPolicy = (PrivacyPolicyFragment) getSupportFragmentManager().findFragmentByTag("PrivacyPolicy");
        VPNProtocolsFragment fragmentVPNProtocols = (VPNProtocolsFragment) getSupportFragmentManager().findFragmentByTag("VPNProtocols");
        NetworkProtectionFragment fragmentNetworkProtection = (NetworkProtectionFragment) getSupportFragmentManager().findFragmentByTag("NetworkProtection");

        if (fragmentTermsCondition != null) {
            frameLayoutFL.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().remove(fragmentTermsCondition).commit();
        }else if (fragmentPrivacyPolicy != null) {
            frameLayoutFL.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().remove(fragmentPrivacyPolicy).commit();
        }else if (fragmentVPNProtocols != null){
            frameLayoutFL.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().remove(fragmentVPNProtocols).commit();
        }else if (fragmentNetworkProtection != null){
            frameLayoutFL.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().remove(fragmentNetworkProtection).commit();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * The VPN status, byte-count, protocol and fragment-interaction callbacks are left empty; this
     * screen reacts to none of those events.
     */
    @Override
    public void atStart() {

    }

    @Override
    public void setConnectedVPN(String uuid) {

    }

    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {

    }

    @Override
    public void stateChanged() {

    }

    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent) {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Data is refreshed only when no tagged overlay fragment exists. Returning with an overlay
     * open skips init, apiCall and setProtocol, and any exception in this sequence is swallowed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            TermsAndConditionFragment fragmentTermsCondition = (TermsAndConditionFragment) getSupportFragmentManager().findFragmentByTag("TermsCondition");
            PrivacyPolicyFragment fragmentPrivacyPolicy = (PrivacyPolicyFragment) getSupportFragmentManager().findFragmentByTag("PrivacyPolicy");
            VPNProtocolsFragment fragmentVPNProtocols = (VPNProtocolsFragment) getSupportFragmentManager().findFragmentByTag("VPNProtocols");
            NetworkProtectionFragment fragmentNetworkProtection = (NetworkProtectionFragment) getSupportFragmentManager().findFragmentByTag("NetworkProtection");

            if (fragmentTermsCondition == null && fragmentPrivacyPolicy == null && fragmentVPNProtocols == null && fragmentNetworkProtection == null) {
                setTitle();
                init();
                Utils.setStatusColor(activity);
                apiCall();
                setProtocol();
            }
        }catch (Exception e){

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDataSource != null) {
            mDataSource.close();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the focus is on any button
        if (getCurrentFocus() != null) {
            // Check if soft left or DPAD up button is pressed
            if (keyCode == KeyEvent.KEYCODE_SOFT_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // Set focus to the custom toolbar back button
                Toolbar toolbar = findViewById(R.id.toolbar);
                if (toolbar != null) {
                    View customBackButton = toolbar.findViewById(R.id.rl_backpess);
                    if (customBackButton != null) {
                        customBackButton.requestFocus();
                        return true; // Consume the event
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
