/*
 * The app's main screen. Shows the servers that the login paths put in SingletonData, grouped by
 * group name and searchable, plus the recent server; a tap connects with the saved protocol
 * (OpenVPN, IKEv2, or Automatic: OpenVPN where the server has an ovpn config), the active
 * service's VPN credentials and the bypassing apps of the app-list screen. Both engines are bound
 * as in VPNProtocolsActivity and stored in SingletonData for the adapters; their listeners drive
 * the status, the button and the tick on the connected row.
 */
package de.blinkt.openvpn;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavo.evoguard.R;
import com.valtavo.evoguard.misc.SingletonActiveServices;
import com.valtavo.evoguard.misc.SingletonData;
import com.valtavo.evoguard.misc.common.AppConst;
import com.valtavo.evoguard.misc.common.SharedPref;
import com.valtavo.evoguard.misc.common.Utils;
import com.valtavo.evoguard.model.AppsListModel;
import com.valtavo.evoguard.model.ServerListModel;
import com.valtavo.evoguard.model.database.VPNProfileDatabase;
import com.valtavo.evoguard.model.pojo.getServicesPojo;
import com.valtavo.evoguard.view.activities.BaseActivity;
import com.valtavo.evoguard.view.activities.SettingsActivity;
import com.valtavo.evoguard.view.adapter.ServersGroupListAdapter;
import com.valtavo.evoguard.view.adapter.ServersListAdapter;
import com.valtavo.evoguard.view.adapter.ServersSubGroupListAdapter;

import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.TreeSet;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.data.VpnProfileSource;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.VpnStateService;

/**
 * Listens to both engines. OpenVPN's VpnStatus calls updateState and is registered only between
 * onResume and onPause. VpnStateService calls stateChanged and is registered from binding until
 * onDestroy.
 */
public class LaunchVPN_IKEV2 extends BaseActivity implements VpnStatus.StateListener,
        VpnStatus.ByteCountListener, VpnStateService.VpnStateListener, View.OnClickListener {

    /**
     * Request code for the VpnService consent dialog. onActivityResult acts only on this code, and
     * connect passes it itself when no dialog is needed.
     */
    private static final int START_VPN_PROFILE = 70;

    Toolbar toolbar;
    EditText et_search;
    TextView tv_no_record_found, tv_connection_status, tv_connected_server;
    RecyclerView rv_server_group, rv_server_subgroup, rv_recent_server;
    Button btn_connect, btn_settings;

    private Context context;
    private SharedPref sharedPref;
    private VPNProfileDatabase vpnProfileDatabase;
    private VpnProfileSource mDataSource;
    private IOpenVPNServiceInternal mService_OpenVPN;
    private VpnStateService mService_IKEV2;
    /**
     * The last level reported through updateState. Because it starts as not connected, the screen
     * shows OpenVPN as connected only after a report of LEVEL_CONNECTED.
     */
    private ConnectionStatus openVPNLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

    /**
     * One list per group name, in first-seen order. It is built once in onCreate, so servers put
     * into SingletonData later appear only when the activity is created again.
     */
    private ArrayList<ArrayList<ServerListModel>> serverGroups = new ArrayList<>();
    private ServersGroupListAdapter groupListAdapter;
    /** The group shown in the subgroup list, null while the groups are shown. */
    private ArrayList<ServerListModel> subGroup;
    /**
     * After a successful start the recent table holds only the server just started, so this list
     * then has one entry, which the connect button reuses.
     */
    private ArrayList<ServerListModel> recentServer = new ArrayList<>();
    /** The server waiting for Android's VPN permission. */
    private ServerListModel pendingServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_vpn);
        context = this;
        Utils.setStatusColorDash(this);
        toolbar = findViewById(R.id.toolbar);
        et_search = findViewById(R.id.et_search);
        tv_no_record_found = findViewById(R.id.tv_no_record_found);
        tv_connection_status = findViewById(R.id.tv_connection_status);
        tv_connected_server = findViewById(R.id.tv_connected_server);
        rv_server_group = findViewById(R.id.rv_server_group);
        rv_server_subgroup = findViewById(R.id.rv_server_subgroup);
        rv_recent_server = findViewById(R.id.rv_recent_server);
        btn_connect = findViewById(R.id.btn_connect);
        btn_settings = findViewById(R.id.btn_settings);
        setSupportActionBar(toolbar);

        sharedPref = new SharedPref(context);
        vpnProfileDatabase = new VPNProfileDatabase(context);
        // The strongSwan profile store must be open before startVPN inserts IKEv2 profiles into
        // it; onDestroy closes it.
        mDataSource = new VpnProfileSource(this);
        mDataSource.open();

        // Groups keep the order of the list, which is sorted by latency.
        LinkedHashMap<String, ArrayList<ServerListModel>> groups = new LinkedHashMap<>();
        // Example: servers A in "DE", B in "US" and C in "DE" give the groups DE=[A,C] and US=[B].
        // A null group name also works as a key, since LinkedHashMap accepts null.
        for (ServerListModel server : SingletonData.getInstance().getServerList()) {
            if (!groups.containsKey(server.getGroupName())) {
                groups.put(server.getGroupName(), new ArrayList<ServerListModel>());
            }
            groups.get(server.getGroupName()).add(server);
        }
        serverGroups.addAll(groups.values());
        // The no-record text shows only when there are no groups at all.
        setGroupAdapter();

        btn_connect.setOnClickListener(this);
        btn_settings.setOnClickListener(this);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit returns to the group list before filtering. A search typed while a
                // subgroup is open therefore shows matching groups, not the subgroup.
                showGroups();
                groupListAdapter.filter(s.toString(), tv_no_record_found);
            }
        });
        et_search.setOnFocusChangeListener(new Utils.OnFocusChangeAccountListener(et_search, this));
        btn_connect.setOnFocusChangeListener(new Utils.OnFocusChangeAccountListener(btn_connect, this));
        btn_settings.setOnFocusChangeListener(new Utils.OnFocusChangeAccountListener(btn_settings, this));

        // Both services are bound with BIND_AUTO_CREATE, so each starts if needed. The handles
        // arrive later in the ServiceConnection callbacks, and until then they are null, which
        // isActive, showStatus and startVPN allow for.
        Intent intent = new Intent(context, OpenVPNService.class);
        intent.setAction(OpenVPNService.START_SERVICE);
        bindService(intent, mServiceConnection_OpenVPN, Context.BIND_AUTO_CREATE);
        bindService(new Intent(context, VpnStateService.class), mServiceConnection_IKEV2, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_launch_vpn;
    }

    private void setGroupAdapter() {
        // The adapter receives its own copy of the outer list, so removing or reordering entries
        // in that copy leaves serverGroups as built.
        groupListAdapter = new ServersGroupListAdapter(this, new ArrayList(serverGroups), new ServersGroupListAdapter.ItemClickListener() {
            @Override
            public void onItemClicked(ServersGroupListAdapter.ViewHolder viewHolder, ArrayList<ServerListModel> item, int serverid, int count) {
                // count comes from the adapter. Above 1, the group opens as a subgroup. Otherwise
                // serverid picks the server to connect to.
                if (count > 1) {
                    subGroup = item;
                    rv_server_group.setVisibility(View.GONE);
                    rv_server_subgroup.setVisibility(View.VISIBLE);
                    refreshLists();
                } else {
                    connect(item.get(serverid));
                }
            }
        });
        rv_server_group.setAdapter(groupListAdapter);
        tv_no_record_found.setVisibility(serverGroups.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Only switches visibility. The old subgroup adapter stays attached, but refreshLists stops
     * rebuilding it once subGroup is null.
     */
    private void showGroups() {
        subGroup = null;
        rv_server_subgroup.setVisibility(View.GONE);
        rv_server_group.setVisibility(View.VISIBLE);
    }

    /**
     * The server adapters read the engines and the connected server when they are made, so they
     * are made again to move the tick.
     */
    private void refreshLists() {
        ServersListAdapter.ItemClickListener recentListener = new ServersListAdapter.ItemClickListener() {
            @Override
            public void onItemClicked(ServersListAdapter.ViewHolder viewHolder, ArrayList<ServerListModel> servers, int position) {
                connect(servers.get(position));
            }
        };
        // A fresh adapter over recentServer on every call; with no recent server the list shows
        // nothing.
        rv_recent_server.setAdapter(new ServersListAdapter(this, recentServer, recentListener));
        if (subGroup != null) {
            rv_server_subgroup.setAdapter(new ServersSubGroupListAdapter(this, subGroup, new ServersSubGroupListAdapter.ItemClickListener() {
                @Override
                public void onItemClicked(ServersSubGroupListAdapter.ViewHolder viewHolder, ArrayList<ServerListModel> servers, int position) {
                    connect(servers.get(position));
                }
            }));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_connect:
                // The button toggles. While either engine is connecting or connected it
                // disconnects. Otherwise it connects to the recent server, else to the first
                // listed server, and does nothing when both lists are empty.
                if (isActive()) {
                    disconnect();
                } else if (!recentServer.isEmpty()) {
                    connect(recentServer.get(0));
                } else if (!SingletonData.getInstance().getServerList().isEmpty()) {
                    connect(SingletonData.getInstance().getServerList().get(0));
                }
                break;
            case R.id.btn_settings:
                startActivity(new Intent(context, SettingsActivity.class));
                break;
        }
    }

    /**
     * Asks Android for the VPN permission first; onActivityResult then starts the server.
     */
    private void connect(ServerListModel server) {
        // Stops a running engine first so only one tunnel is started. pendingServer carries the
        // choice across the permission dialog.
        if (isActive()) {
            disconnect();
        }
        pendingServer = server;
        // prepare returns null when the app already holds VPN consent. onActivityResult is then
        // called directly with RESULT_OK, so both cases start the server through the same path.
        Intent intent = VpnService.prepare(context);
        if (intent != null) {
            startActivityForResult(intent, START_VPN_PROFILE);
        } else {
            onActivityResult(START_VPN_PROFILE, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused dialog returns another result code, and the server is then dropped without
        // starting anything.
        if (requestCode == START_VPN_PROFILE && resultCode == RESULT_OK && pendingServer != null) {
            startVPN(pendingServer);
        }
        // Cleared after every result so a later result cannot start an old server.
        pendingServer = null;
    }

    private void startVPN(ServerListModel server) {
        // After a QR login there may be no active service: then the credentials stay empty.
        getServicesPojo service = SingletonActiveServices.getInstance().getActiveServiceList();
        String username = service != null && service.getUsername() != null ? service.getUsername() : "";
        String password = service != null && service.getPassword() != null ? service.getPassword() : "";
        // A TreeSet keeps the package names sorted and free of duplicates. A null or empty table
        // leaves it empty, which the IKEv2 branch turns into SELECTED_APPS_DISABLE.
        TreeSet<String> bypassApps = new TreeSet<>();
        ArrayList<AppsListModel> disallowedApps = vpnProfileDatabase.getDisallowedApps();
        if (disallowedApps != null) {
            for (AppsListModel app : disallowedApps) {
                bypassApps.add(app.getPkgName());
            }
        }
        String protocol = sharedPref.getVPNProtocolPref(context);
        // Example: with automatic and an empty getOVPN() the server goes to IKEv2, and with
        // automatic and a config present it goes to OpenVPN. "vpnprotocolikeyv2", or any other
        // stored value, goes to IKEv2 even when a config exists.
        boolean openVPN = protocol.equals("vpnprotocolopenvpn")
                || (protocol.equals("vpnprotocolautomatic") && !Utils.isEmpty(server.getOVPN()));

        // The adapters tick the row that matches these fields, so they are set before the
        // engine reports its first state.
        AppConst.Profilename = server.getServerName();
        AppConst.ProfileUsername = username;
        AppConst.ProfilePassword = password;
        AppConst.flagURL = server.getFlagURL();
        AppConst.serverIP = server.getServerIP();
        AppConst.serverPort_OpenVPN = server.getServerPort_OpenVPN();
        AppConst.serverPort_IKEV2 = server.getServerPort_IKEV2();
        AppConst.type = server.getType();
        AppConst.ovpn = server.getOVPN();
        AppConst.pem = server.getPem();
        AppConst.groupname = server.getGroupName();
        AppConst.lb = server.getLB();
        // Stored as text, so a latency of 45 becomes "45".
        AppConst.latency = String.valueOf(server.getLatency());

        try {
            if (openVPN) {
                // The server's ovpn text is parsed into a profile. A config that fails to parse
                // throws inside the try, which undoes AppConst and shows the error toast.
                ConfigParser cp = new ConfigParser();
                cp.parseConfig(new StringReader(server.getOVPN()));
                de.blinkt.openvpn.VpnProfile profile = cp.convertProfile();
                profile.mName = server.getServerName();
                profile.mUsername = username;
                profile.mPassword = password;
                // With mAllowedAppsVpnAreDisallowed set, this set lists the apps to leave out of
                // the tunnel instead of the apps to route.
                profile.mAllowedAppsVpn = new HashSet<>(bypassApps);
                profile.mAllowedAppsVpnAreDisallowed = true;
                ProfileManager.setTemporaryProfile(context, profile);
                VPNLaunchHelper.startOpenVpn(profile, context);
            } else {
                // The binding may not have completed yet. Throwing sends this case to the catch,
                // which reports an error instead of calling a null service.
                if (mService_IKEV2 == null) {
                    throw new IllegalStateException("IKEv2 service not bound");
                }
                VpnProfile profile = new VpnProfile();
                profile.setName(server.getServerName());
                profile.setGateway(server.getServerIP());
                profile.setUsername(username);
                profile.setPassword(password);
                // EAP here authenticates with the username and password set above.
                profile.setVpnType(VpnType.IKEV2_EAP);
                profile.setSelectedApps(bypassApps);
                // Exclude mode makes the listed apps bypass the tunnel. With none listed, app
                // selection is turned off instead.
                profile.setSelectedAppsHandling(bypassApps.isEmpty() ? VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE
                        : VpnProfile.SelectedAppsHandling.SELECTED_APPS_EXCLUDE);
                // Each IKEv2 connect inserts a new profile into the store. The service is handed
                // only the UUID in the bundle, so the insert has to come first.
                mDataSource.insertProfile(profile);
                Bundle profileInfo = new Bundle();
                profileInfo.putString(VpnProfileDataSource.KEY_UUID, profile.getUUID().toString());
                mService_IKEV2.connect(profileInfo, true);
            }
        } catch (Exception e) {
            // Any failure in either branch clears the AppConst fields set above, so no row stays
            // ticked. It returns before the recent table, which stays unchanged.
            Utils.clearAPPConst();
            Utils.showToast(context, getString(R.string.something_went_wrong));
            showStatus();
            return;
        }

        // Reached only after a start call returned without throwing. The table is emptied and
        // refilled with this one server, and recentServer is read back from it.
        ArrayList<ServerListModel> recent = new ArrayList<>();
        recent.add(server);
        vpnProfileDatabase.emptyVPNRecentTable();
        vpnProfileDatabase.addVPNRecent(recent);
        recentServer = vpnProfileDatabase.getAllVPNRecent();
        showStatus();
    }

    /**
     * Checks both engines independently, so if both report active, both are stopped.
     */
    private void disconnect() {
        if (isIKEV2Active()) {
            mService_IKEV2.disconnect();
        }
        if (VpnStatus.isVPNActive()) {
            // Marks the OpenVPN profile as disconnected in the profile manager, then asks the
            // bound service to stop. Without a binding only the marking happens.
            ProfileManager.setConntectedVpnProfileDisconnected(context);
            if (mService_OpenVPN != null) {
                try {
                    mService_OpenVPN.stopVPN(false);
                } catch (RemoteException e) {
                    VpnStatus.logException(e);
                }
            }
        }
        // Cleared even when neither engine was active, which removes the tick from the adapters.
        Utils.clearAPPConst();
        showStatus();
    }

    private boolean isIKEV2Active() {
        // CONNECTING counts as active, so the button offers Disconnect while a tunnel is being set
        // up, and a new connect stops it first.
        return mService_IKEV2 != null && (mService_IKEV2.getState() == VpnStateService.State.CONNECTED
                || mService_IKEV2.getState() == VpnStateService.State.CONNECTING);
    }

    private boolean isActive() {
        // OpenVPN activity comes from the static VpnStatus, which needs no binding. IKEv2 reads as
        // inactive until its service is bound.
        return VpnStatus.isVPNActive() || isIKEV2Active();
    }

    private void showStatus() {
        // Example: IKEv2 CONNECTING with no OpenVPN gives the connecting text, Disconnect on the
        // button, and AppConst.Profilename as the server. IKEv2 CONNECTED gives the connected text
        // instead.
        boolean connected = openVPNLevel == ConnectionStatus.LEVEL_CONNECTED
                || (mService_IKEV2 != null && mService_IKEV2.getState() == VpnStateService.State.CONNECTED);
        boolean active = isActive();
        if (connected) {
            tv_connection_status.setText(R.string.dash_status_connected);
        } else if (active) {
            tv_connection_status.setText(R.string.dash_status_connecting);
        } else {
            tv_connection_status.setText(R.string.dash_status_disconnected);
        }
        tv_connected_server.setText(active ? AppConst.Profilename : "");
        btn_connect.setText(active ? R.string.dash_disconnect : R.string.dash_connect);
        // Rebuilt on every status change, so the tick follows the new AppConst fields and engine
        // state.
        refreshLists();
    }

    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent) {
        // The callback may arrive off the UI thread, so both the level and the views are updated
        // on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openVPNLevel = level;
                showStatus();
            }
        });
    }

    @Override
    public void setConnectedVPN(String uuid) {

    }

    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {

    }

    @Override
    public void stateChanged() {
        // showStatus reads the IKEv2 state straight from the service, so nothing is cached here.
        showStatus();
    }

    @Override
    public void onBackPressed() {
        // Back from an open subgroup returns to the group list instead of leaving the screen.
        if (rv_server_subgroup.getVisibility() == View.VISIBLE) {
            showGroups();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // VPNProtocolsActivity empties the recent table when the protocol changes.
        recentServer = vpnProfileDatabase.getAllVPNRecent();
        // Added here and removed in onPause, so OpenVPN updates reach this screen only while it is
        // in the foreground. showStatus below redraws from the cached level and the live IKEv2
        // state.
        VpnStatus.addStateListener(this);
        VpnStatus.addByteCountListener(this);
        showStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        VpnStatus.removeStateListener(this);
        VpnStatus.removeByteCountListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDataSource != null) {
            mDataSource.close();
        }
        if (mService_IKEV2 != null) {
            // Removed before unbinding, matching the registration made when the binding connected.
            mService_IKEV2.unregisterListener(this);
        }
        // Both services were bound in onCreate, so both are unbound here.
        unbindService(mServiceConnection_OpenVPN);
        unbindService(mServiceConnection_IKEV2);
    }

    private final ServiceConnection mServiceConnection_OpenVPN = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is wrapped as the AIDL interface. Storing it in SingletonData lets the
            // server adapters reach the same engine.
            mService_OpenVPN = IOpenVPNServiceInternal.Stub.asInterface(service);
            SingletonData.getInstance().setOpenVPNService(mService_OpenVPN);
            // Redraws now that the OpenVPN side can be reached.
            showStatus();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService_OpenVPN = null;
            SingletonData.getInstance().setOpenVPNService(null);
        }
    };

    private final ServiceConnection mServiceConnection_IKEV2 = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only a local binder from VpnStateService is used. Any other binder is ignored, and
            // the IKEv2 handle stays null.
            if (service instanceof VpnStateService.LocalBinder) {
                mService_IKEV2 = ((VpnStateService.LocalBinder) service).getService();
                // Registered before the first showStatus, so later IKEv2 state changes call
                // stateChanged on this activity.
                mService_IKEV2.registerListener(LaunchVPN_IKEV2.this);
                SingletonData.getInstance().setIKEV2Service(mService_IKEV2);
                showStatus();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs when the service is lost. The handle is dropped here and in SingletonData, so
            // isIKEV2Active reads inactive.
            mService_IKEV2 = null;
            SingletonData.getInstance().setIKEV2Service(null);
        }
    };
}
