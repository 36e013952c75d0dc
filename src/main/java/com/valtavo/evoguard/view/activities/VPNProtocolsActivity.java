/*
 * Lets the user pick one of three VPN protocol modes (automatic, OpenVPN, IKEv2), keeps that
 * choice in SharedPref, and marks the current one by showing its check image. On creation it
 * builds the views, restores the saved mode, and binds to both the OpenVPN service and the
 * strongSwan VpnStateService. When a different mode is tapped while either tunnel is up, a confirm
 * dialog stops that tunnel through the bound service handle before the new mode is saved. The
 * toolbar menu also offers a logout that stops both tunnels, wipes the login preferences and
 * returns to LoginActivity.
 */
package com.valtavo.evoguard.view.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.valtavo.evoguard.R;
import com.valtavo.evoguard.misc.common.SharedPref;
import com.valtavo.evoguard.misc.common.Utils;
import com.valtavo.evoguard.model.callbacks.GetMaxConnectionCallback;
import com.valtavo.evoguard.model.callbacks.getServicesPanelCallback;
import com.valtavo.evoguard.model.database.VPNProfileDatabase;
import com.valtavo.evoguard.presenter.ServicesPresenter;
import com.valtavo.evoguard.view.interfaces.ServicesInterface;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import me.drakeet.materialdialog.MaterialDialog;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileSource;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.VpnStateService;

/**
 * Both VPN service handles are filled in asynchronously by the two ServiceConnection fields at the
 * end of the class, and they stay null until binding completes.
 */
public class VPNProtocolsActivity extends AppCompatActivity implements VpnStatus.StateListener,
        VpnStatus.ByteCountListener, VpnStateService.VpnStateListener,
        ServicesInterface, View.OnClickListener {

    /**
     * Only one of the three check images is VISIBLE at a time. onClick reads that visibility to
     * tell whether the tapped row is already the current mode.
     */
    ImageView automaticIV,openVPNIV,ikev2IV;
    TextView automaticDetailsTV, openVPNDetailsTV,ikev2DetailsTV;
    /**
     * Clickable rows, one per mode. rl_backpess and iv_back both close the screen.
     */
    RelativeLayout rl_automatic, rl_open_vpn,rl_ikev2,rl_backpess;
    Toolbar toolbar;
    ImageView iv_back;
    /**
     * Opened in init and closed in onDestroy, so its open lifetime matches the activity's.
     */
    private VpnProfileSource mDataSource;
    /**
     * Set only by mServiceConnection_IKEV2, so it is null before the bind finishes or after the
     * service drops. isConnected treats null as not connected.
     */
    private VpnStateService mService_IKEV2;
    private VpnProfile mProfile;
    private de.blinkt.openvpn.VpnProfile       mSelectedProfile;
    /**
     * AIDL handle to the OpenVPN service. It is null until onServiceConnected runs, which is why
     * every stopVPN call is guarded by a null check.
     */
    private IOpenVPNServiceInternal mService_OpenVPN;
    private ServicesPresenter servicesPresenter;
    private boolean re_connect = false;
    private String mName;
    private String mUsername;
    private String mPassword;
    private String mGateway;
    private String mTransientAuthPW;
    private String mTransientCertOrPCKS12PW;
    private boolean mVisible;
    private MaterialDialog mAnimatedBottomSheetDialog;
    private VpnType mVpnType = VpnType.IKEV2_EAP;
    SharedPref sharedPref;
    /**
     * The "loginPrefs" file. The editor kept in the next field is what clearPref wipes on logout.
     */
    private SharedPreferences loginPreferencesAfterLogin;
    private SharedPreferences.Editor loginPreferencesAfterLoginEditor;
    String whmcsUser = "";
    private Context context; private Activity activity = this; private Handler handler = new Handler();

    private VPNProfileDatabase vpnProfileDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before setTitle and setFocus, because both use views that init looks up;
        // calling them first would dereference null fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpnprotocols);
        this.context = this;
        Utils.setStatusColorDash(this);
         // Masks out the size bits and compares them for equality with LARGE, so only LARGE gets
         // landscape. Any other size class, XLARGE included, has a different masked value and gets
         // portrait.
         if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE){
             this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
         else{
             this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
         }
        init();
        setTitle();
        // BIND_AUTO_CREATE starts either service if it is not running. The handles arrive later
        // through the connection callbacks, so a click made before then sees null handles.
        Intent intent = new Intent(context, OpenVPNService.class);
        intent.setAction(OpenVPNService.START_SERVICE);
        bindService(intent, mServiceConnection_OpenVPN, Context.BIND_AUTO_CREATE);
        bindService(new Intent(context, VpnStateService.class), mServiceConnection_IKEV2, Service.BIND_AUTO_CREATE);
        setFocus();
    }

    /**
     * Gives each row a focus listener for key or remote navigation. Each row must carry one of the
     * string tags the listener compares against.
     */
    private void setFocus(){
        rl_automatic.setOnFocusChangeListener(new OnFocusChangeAccountListener(rl_automatic));
        rl_open_vpn.setOnFocusChangeListener(new OnFocusChangeAccountListener(rl_open_vpn));
        rl_ikev2.setOnFocusChangeListener(new OnFocusChangeAccountListener(rl_ikev2));
        rl_backpess.setOnFocusChangeListener(new OnFocusChangeAccountListener(rl_backpess));
    }


    /**
     * The visible title is a separate TextView in the toolbar layout, not the action bar title
     * that setSupportActionBar would show.
     */
    private void setTitle() {
        toolbar.showOverflowMenu();
        setSupportActionBar(toolbar);
        TextView titleTV = findViewById(R.id.toolbar_logout);
        titleTV.setText("VPN Protocols");
    }



    /**
     * sharedPref has to exist before setLastSavedProtocol reads it. The views have to be found
     * before setClickListeners and the text setters use them.
     */
    private void init(){
        this.context = this;
        sharedPref = new SharedPref(context);
        automaticIV = findViewById(R.id.iv_automatic);
        openVPNIV   = findViewById(R.id.iv_open_vpn);
        ikev2IV = findViewById(R.id.iv_ikev2);
        automaticDetailsTV = findViewById(R.id.tv_automatic_detail);
        openVPNDetailsTV   = findViewById(R.id.tv_open_vpn_details);
        ikev2DetailsTV  = findViewById(R.id.tv_ikeyv2_details);
        toolbar   = findViewById(R.id.toolbar);
        rl_automatic        = findViewById(R.id.rl_automatic);
        rl_open_vpn         = findViewById(R.id.rl_open_vpn);
        rl_ikev2            = findViewById(R.id.rl_ikev2);
        rl_backpess            = findViewById(R.id.rl_backpess);
        iv_back    =findViewById(R.id.iv_back);
        setClickListeners();
        setLastSavedProtocol();

        // Html.fromHtml renders the <b> part, so only the protocol label is bold.
        automaticDetailsTV.setText(Html.fromHtml("<b>Automatic (recommended): </b>App will automatically pick the protocol most appropriate for your network."));
        openVPNDetailsTV.setText(Html.fromHtml("<b>OpenVPN : </b>Best combination of speed and security, but may not work on all networks."));
        ikev2DetailsTV.setText(Html.fromHtml("<b>IKEv2 : </b>May not work on all networks"));
        this.mDataSource = new VpnProfileSource(this);
        vpnProfileDatabase = new VPNProfileDatabase(context);
        this.mDataSource.open();
        // A missing "username" key yields an empty string rather than null.
        loginPreferencesAfterLogin = getSharedPreferences("loginPrefs",MODE_PRIVATE);
        whmcsUser = loginPreferencesAfterLogin.getString("username", "");
        loginPreferencesAfterLoginEditor = loginPreferencesAfterLogin.edit();


    }

    /**
     * All five views route to this activity's onClick, which dispatches on view id.
     */
    private void setClickListeners(){
        rl_automatic.setOnClickListener(this);
        rl_open_vpn.setOnClickListener(this);
        rl_ikev2.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        rl_backpess.setOnClickListener(this);
    }

    /**
     * The saved mode is read before the switch so the dialog names the protocol in use now, not
     * the one being picked. For each mode row: if its check image is already visible, nothing
     * happens. If a tunnel is active, a confirm dialog is shown; "yes" stops that tunnel and then
     * saves the new mode, "no" leaves everything as is. With no tunnel, the mode is saved at once.
     */
    @Override
    public void onClick(View view) {
        String vpnProtocol = sharedPref.getVPNProtocolPref(context);
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.rl_backpess:
                finish();
                break;
            case R.id.rl_automatic:
                // If the stored value matches none of the three keys, this is empty and the title
                // reads just "Disconnect from ".
                String protocolName = getProtocolDisplayName(vpnProtocol);
                // Tapping the mode that is already selected is a no-op.
                if (automaticIV.getVisibility() == View.VISIBLE) {

                } else {
                    // IKEv2 is checked before OpenVPN here. isConnected also counts CONNECTING, so
                    // a tunnel that is still coming up triggers the dialog too.
                    if (isConnected()) {
                        new AlertDialog.Builder(context)
                                .setTitle("Disconnect from " + protocolName)
                                .setMessage("Device is already connected with " + protocolName + "," + "Are you sure you want to stop this?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // isConnected returned true only with a bound service, so
                                        // this handle was non-null when the dialog was built.
                                        mService_IKEV2.disconnect();
                                        setProtocolType("vpnprotocolautomatic", "");
                                        Utils.clearAPPConst();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, null)
                                .setIcon(android.R.drawable.ic_dialog_alert).show();


                    } else if (VpnStatus.isVPNActive()) {
                        new AlertDialog.Builder(context)
                                .setTitle("Disconnect from " + protocolName)
                                .setMessage("Device is already connected with " + protocolName + "," + "Are you sure you want to stop this?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The profile is marked disconnected before the stop
                                        // request. The new mode is saved only if stopVPN returns
                                        // without a RemoteException, and nothing is saved when the
                                        // service handle is null.
                                        ProfileManager.setConntectedVpnProfileDisconnected(context);
                                        if (mService_OpenVPN != null) {
                                            try {
                                                mService_OpenVPN.stopVPN(false);
                                                setProtocolType("vpnprotocolautomatic", "");
                                                Utils.clearAPPConst();
                                            } catch (RemoteException e) {
                                                // On a binder failure the error goes to the VPN log
                                                // and the previous mode and check image stay as they
                                                // were.
                                                VpnStatus.logException(e);
                                            }
                                        }

                                    }
                                })
                                .setNegativeButton(android.R.string.no, null)
                                .setIcon(android.R.drawable.ic_dialog_alert).show();


                    }
                    else {
                        // No tunnel is up, so the choice takes effect immediately. An empty
                        // profile name is stored with it.
                        setProtocolType("vpnprotocolautomatic", "");
                        Utils.clearAPPConst();
                    }

                }
                break;
            case R.id.rl_open_vpn:
                 protocolName = getProtocolDisplayName(vpnProtocol);
                // Same three-way flow as the automatic row, with the OpenVPN mode key.
                if (openVPNIV.getVisibility() == View.VISIBLE) {

                } else {
                    if (isConnected()) {
                        new AlertDialog.Builder(context)
                                .setTitle("Disconnect from " + protocolName)
                                .setMessage("Device is already connected with " + protocolName + "," + "Are you sure you want to stop this?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        mService_IKEV2.disconnect();
                                        setProtocolType("vpnprotocolopenvpn", "");
                                        Utils.clearAPPConst();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, null)
                                .setIcon(android.R.drawable.ic_dialog_alert).show();

                    }
                    else if (VpnStatus.isVPNActive()) {
                        new AlertDialog.Builder(context)
                                .setTitle("Disconnect from " + protocolName)
                                .setMessage("Device is already connected with " + protocolName + "," + "Are you sure you want to stop this?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ProfileManager.setConntectedVpnProfileDisconnected(context);
                                        if (mService_OpenVPN != null) {
                                            try {
                                                mService_OpenVPN.stopVPN(false);
                                                // As in the automatic branch, this save is skipped
                                                // if stopVPN throws.
                                                setProtocolType("vpnprotocolopenvpn", "");
                                                Utils.clearAPPConst();
                                            } catch (RemoteException e) {
                                                VpnStatus.logException(e);
                                            }
                                        }

                                    }
                                })
                                .setNegativeButton(android.R.string.no, null)
                                .setIcon(android.R.drawable.ic_dialog_alert).show();

                    }

                    else {
                        // No active tunnel, so the OpenVPN mode is stored directly.
                        setProtocolType("vpnprotocolopenvpn", "");
                        Utils.clearAPPConst();
                    }

                }
                break;
            case R.id.rl_ikev2:
                protocolName=getProtocolDisplayName(vpnProtocol);
                if(ikev2IV.getVisibility()==View.VISIBLE){

                }
                else {
                    // For the IKEv2 row the order is reversed, so an OpenVPN tunnel is found
                    // before an IKEv2 one. If both report active, this branch decides which tunnel
                    // gets stopped.
                    if (VpnStatus.isVPNActive()) {
                        new AlertDialog.Builder(context)
                                .setTitle("Disconnect from " + protocolName)
                                .setMessage("Device is already connected with " + protocolName + "," + "Are you sure you want to stop this?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ProfileManager.setConntectedVpnProfileDisconnected(context);
                                        if (mService_OpenVPN != null) {
                                            try {
                                                mService_OpenVPN.stopVPN(false);
                                                setProtocolType("vpnprotocolikeyv2", "");
                                                Utils.clearAPPConst();
                                            } catch (RemoteException e) {
                                                VpnStatus.logException(e);
                                            }
                                        }

                                    }
                                })
                                .setNegativeButton(android.R.string.no, null)
                                .setIcon(android.R.drawable.ic_dialog_alert).show();



                    } else if (isConnected()) {
                        new AlertDialog.Builder(context)
                                .setTitle("Disconnect from " + protocolName)
                                .setMessage("Device is already connected with " + protocolName + "," + "Are you sure you want to stop this?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Stops the strongSwan tunnel and then stores the IKEv2
                                        // mode.
                                        mService_IKEV2.disconnect();
                                        setProtocolType("vpnprotocolikeyv2", "");
                                        Utils.clearAPPConst();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, null)
                                .setIcon(android.R.drawable.ic_dialog_alert).show();

                    }
                    else {
                        // Neither tunnel is up, so the IKEv2 mode is saved straight away.
                        setProtocolType("vpnprotocolikeyv2", "");
                        Utils.clearAPPConst();
                    }
                }
                break;
        }
    }

    /**
     * After inflating the menu, finds the toolbar's ActionMenuView child and sets its layout
     * gravity to CENTER_VERTICAL by editing its existing Toolbar.LayoutParams in place. Returning
     * true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_white, menu);
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ActionMenuView) {
                Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) toolbar.getChildAt(i).getLayoutParams();
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
            }
        }
        return true;
    }

    /**
     * The settings item acts as a back press here. The logout item opens the confirm dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_settings:
                onBackPressed();
                return true;
            case R.id.manu_logout:
                logout();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Builds a title-less custom dialog that cannot be cancelled from outside, so the user has to
     * press yes or no.
     */
    private void logout(){

        //Showing alert dialog
        final Dialog dialog=new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_layout);
        TextView yes = dialog.findViewById(R.id.yes);

        TextView no = dialog.findViewById(R.id.no);
        if(yes!=null){
            yes.setOnFocusChangeListener(new Utils.OnFocusChangeAccountListener(yes, this));
        }
        if(no!=null){
            no.setOnFocusChangeListener(new Utils.OnFocusChangeAccountListener(no, this));
        }
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // On large screens, which this activity puts in landscape, focus is moved to "yes"
                // once the dialog is visible so key navigation starts on it.
                if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE){
                    yes.setFocusable(true);
                    yes.setFocusableInTouchMode(true);
                    yes.requestFocus();
                }

            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both tunnels are stopped before the login preferences are cleared and app
                // constants reset, and only then is the login screen opened.
                Utils.stopIKEV2(context);
                Utils.stopOpenVPN(context);
                clearPref();
                Utils.clearAPPConst();
                dialog.cancel();
                Intent intent = new Intent(context,LoginActivity.class);
                // NEW_TASK with CLEAR_TOP starts LoginActivity, and finishAffinity then closes
                // this activity and the ones below it in the same task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finishAffinity();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Removes every key in "loginPrefs", not only the username. apply() writes to disk
     * asynchronously. The null check covers a call before init has set the editor.
     */
    private void clearPref(){
        if(loginPreferencesAfterLoginEditor!=null) {
            loginPreferencesAfterLoginEditor.clear();
            loginPreferencesAfterLoginEditor.apply();
        }
    }


    @Override
    public void stateChanged() {

    }

    @Override
    public void setConnectedVPN(String uuid) {

    }

    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {

    }

    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent) {

    }

    /**
     * Maps the stored mode key to the one visible check image. A value matching no case leaves all
     * three images at their layout visibility.
     */
    private void setLastSavedProtocol(){
        String protocol = sharedPref.getVPNProtocolPref(context);
        switch (protocol){
            case "vpnprotocolautomatic" :
                automaticIV.setVisibility(View.VISIBLE);
                openVPNIV.setVisibility(View.GONE);
                ikev2IV.setVisibility(View.GONE);
                    break;
            case "vpnprotocolopenvpn" :
                automaticIV.setVisibility(View.GONE);
                openVPNIV.setVisibility(View.VISIBLE);
                ikev2IV.setVisibility(View.GONE);
                break;
            case "vpnprotocolikeyv2" :
                automaticIV.setVisibility(View.GONE);
                openVPNIV.setVisibility(View.GONE);
                ikev2IV.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Returns true for CONNECTED and CONNECTING and false for any other state or when the service
     * is not bound. For example, a tunnel mid-handshake returns true.
     */
    private boolean isConnected(){
        if(mService_IKEV2 == null){
            return false;
        }
        return mService_IKEV2.getState() == VpnStateService.State.CONNECTED ||
                mService_IKEV2.getState() == VpnStateService.State.CONNECTING;
    }


    /**
     * The recent-VPN table is emptied first, before the type is even checked. An unrecognised type
     * therefore still clears that table but changes neither the preference nor the check images.
     */
    private void setProtocolType(String type, String profileName){
        if(vpnProfileDatabase!=null) {
            vpnProfileDatabase.emptyVPNRecentTable();
        }
        if(type.equals("vpnprotocolautomatic")){
            // Saves the mode key and profile name through SharedPref, then shows only the matching
            // check image. Every caller in this class passes an empty profile name.
            sharedPref.setVPNProtocolPref(this,"vpnprotocolautomatic",profileName);
            automaticIV.setVisibility(View.VISIBLE);
            openVPNIV.setVisibility(View.GONE);
            ikev2IV.setVisibility(View.GONE);
        }else if(type.equals("vpnprotocolopenvpn")){
            sharedPref.setVPNProtocolPref(this,"vpnprotocolopenvpn",profileName);
            openVPNIV.setVisibility(View.VISIBLE);
            automaticIV.setVisibility(View.GONE);
            ikev2IV.setVisibility(View.GONE);
        }else if(type.equals("vpnprotocolikeyv2")){
            sharedPref.setVPNProtocolPref(this,"vpnprotocolikeyv2",profileName);
            ikev2IV.setVisibility(View.VISIBLE);
            automaticIV.setVisibility(View.GONE);
            openVPNIV.setVisibility(View.GONE);

        }
    }
    /**
     * Compares case-insensitively, so "VPNProtocolOpenVPN" maps to "OpenVPN Protocol". Any other
     * value gives an empty string.
     */
    private String getProtocolDisplayName(String protocol){
        String displayName = "";
        if(protocol.equalsIgnoreCase("vpnprotocolautomatic")){
            displayName = "Automatic Protocol";
        }
        else if(protocol.equalsIgnoreCase("vpnprotocolopenvpn")){
            displayName = "OpenVPN Protocol";
        }
        else if(protocol.equalsIgnoreCase("vpnprotocolikeyv2")){
            displayName = "IKEv2 Protocol";
        }
        return  displayName;
    }

    @Override
    public void onFinish(String status) {

    }

    @Override
    public void onFailed(String error) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Releases what onCreate and init acquired: the profile source is closed and both bindings are
     * removed. The connection fields are set at construction, so both checks pass and
     * unbindService runs for each.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.mDataSource != null)
            this.mDataSource.close();
        if(mServiceConnection_IKEV2!=null){
            unbindService(mServiceConnection_IKEV2);
        }
        if(mServiceConnection_OpenVPN!=null){
            unbindService(mServiceConnection_OpenVPN);
        }
    }

    @Override
    public void atStart() {

    }

    @Override
    public void getUserServicesPanel(getServicesPanelCallback response) {

    }

    @Override
    public void getMaxConnection(GetMaxConnectionCallback response) {

    }

    /**
     * Converts the raw binder to the AIDL interface, which works whether the service runs in this
     * process or another one.
     */
    private ServiceConnection mServiceConnection_OpenVPN = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the object we can use to
            // interact with the service.  We are communicating with our
            // service through an IDL interface, so get a client-side
            // representation of that from the raw service object.
            mService_OpenVPN = IOpenVPNServiceInternal.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service process goes away unexpectedly. Clearing the field makes
            // later null checks skip stopVPN.
            mService_OpenVPN = null;
        }

    };


    /**
     * Casting to LocalBinder only works because VpnStateService runs in this app's process and
     * returns that binder type.
     */
    private final ServiceConnection mServiceConnection_IKEV2 = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService_IKEV2 = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService_IKEV2 = ((VpnStateService.LocalBinder) service).getService();
        }
    };

    /**
     * Picks a row background from the row's tag: tags "1" to "3" get selector_login_fields and "4"
     * gets vpn_checkbox. The same drawable is set whether focus is gained or lost, so any visual
     * change comes from the drawables themselves.
     */
    private class OnFocusChangeAccountListener implements View.OnFocusChangeListener {
        private final View view;

        public OnFocusChangeAccountListener(View view) {
            this.view = view;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if(hasFocus)
            {
                // getTag() is dereferenced directly, so every row given this listener needs a
                // non-null tag. A tag outside "1" to "4" leaves the background unchanged.
                if(this.view.getTag().equals("1")){
                    this.view.setBackgroundResource(R.drawable.selector_login_fields);
                }
                else if(this.view.getTag().equals("2")){
                    this.view.setBackgroundResource(R.drawable.selector_login_fields);
                }
                else if(this.view.getTag().equals("3")){
                    this.view.setBackgroundResource(R.drawable.selector_login_fields);
                }
                else if(this.view.getTag().equals("4")){
                    this.view.setBackgroundResource(R.drawable.vpn_checkbox);
                }
            }
            else if(!hasFocus){
                if(this.view.getTag().equals("1")){
                    this.view.setBackgroundResource(R.drawable.selector_login_fields);
                }
                else if(this.view.getTag().equals("2")){
                    this.view.setBackgroundResource(R.drawable.selector_login_fields);
                }
                else if(this.view.getTag().equals("3")){
                    this.view.setBackgroundResource(R.drawable.selector_login_fields);
                }
                else if(this.view.getTag().equals("4")){
                    this.view.setBackgroundResource(R.drawable.vpn_checkbox);
                }
            }

        }
    }



}
