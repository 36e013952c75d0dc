/*
 * Shows every installed app except this one in a searchable single-column list, and stores the
 * selection as the VPN's disallowed apps. onCreate wires the views, builds the search field in
 * code and starts a background task that fills the shared list. When that task completes, it
 * builds the adapter and attaches the select-all checkbox, so search and select-all only act once
 * loading is done. Typing filters the list by app name. The toolbar menu offers back and a
 * confirmed logout that stops the VPN and clears stored login data.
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
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavo.evoguard.R;
import com.valtavo.evoguard.misc.ApkInfoExtractor;
import com.valtavo.evoguard.misc.common.SharedPref;
import com.valtavo.evoguard.misc.common.Utils;
import com.valtavo.evoguard.model.AppsListModel;
import com.valtavo.evoguard.model.callbacks.GetMaxConnectionCallback;
import com.valtavo.evoguard.model.callbacks.getServicesPanelCallback;
import com.valtavo.evoguard.model.database.VPNProfileDatabase;
import com.valtavo.evoguard.presenter.ServicesPresenter;
import com.valtavo.evoguard.view.adapter.AppsAdapter;
import com.valtavo.evoguard.view.interfaces.ServicesInterface;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.strongswan.android.data.VpnProfileSource;
import org.strongswan.android.logic.VpnStateService;

/**
 * Implements the presenter view interface, the status listeners of both VPN back ends and click
 * handling for the back controls. Only the click and lifecycle methods do any work.
 */
public class AppListActivity extends BaseActivity implements ServicesInterface, VpnStatus.StateListener, VpnStatus.ByteCountListener, VpnStateService.VpnStateListener, View.OnClickListener {

    private MaterialDialog mAnimatedBottomSheetDialog;
    Activity activity = this;
    CheckBox selectAllCheckbox;
    ImageView iv_close,iv_back;
    Toolbar toolbar;
    RelativeLayout rl_backpess;
    private boolean mVisible;
    LinearLayout ll_email;
    private VpnProfileSource mDataSource;
    SharedPref sharedPref;
    RecyclerView.Adapter adapter;
    /**
     * Master list of installed apps. FetchingInstalledApps fills it off the main thread, and
     * filter, the adapter and the select-all handler read it once it is filled. It is never
     * cleared in this class.
     */
    ArrayList<AppsListModel> list = new ArrayList<>();
    RecyclerView.LayoutManager recyclerViewLayoutManager;
    RecyclerView recyclerView;
    private ServicesPresenter servicesPresenter;
    private SharedPreferences.Editor loginPreferencesAfterLoginEditor;
    private SharedPreferences loginPreferencesAfterLogin;
    private Context context = this;
    TextView no_serever_found_tv;
    /**
     * Spinner created by showPleaseWaitLoader. It stays null until the first load starts, which is
     * why hidePleaseWaitLoader checks it.
     */
    ProgressDialog dialog;
    String whmcsUser = "";
    String whmcsPassword = "";
    private String searchText = " ";
    private boolean isKeyboard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);
        context = this;
        Utils.setStatusColor(activity);

        // Large screen layouts are locked to landscape and all others to portrait. The same size
        // test later picks the search text size and whether the logout dialog moves focus.
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        sharedPref = new SharedPref(context);
        // Login data lives in the private loginPrefs file. The editor is kept so that clearPref
        // can wipe the whole file at logout.
        loginPreferencesAfterLogin = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        loginPreferencesAfterLoginEditor = loginPreferencesAfterLogin.edit();
        whmcsUser = loginPreferencesAfterLogin.getString("username", "");
        whmcsPassword = loginPreferencesAfterLogin.getString("password", "");

        // This local variable only sets up the action bar. The field of the same name is assigned
        // separately below, and it is the one onCreateOptionsMenu walks.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.showOverflowMenu();
        setSupportActionBar(toolbar);

        servicesPresenter = new ServicesPresenter(this, context);
        this.toolbar = findViewById(R.id.toolbar);
        rl_backpess = findViewById(R.id.rl_backpess);
        ll_email = findViewById(R.id.ll_email);
        iv_close = findViewById(R.id.iv_close);
        iv_back = findViewById(R.id.iv_back);
        no_serever_found_tv = findViewById(R.id.no_serever_found_tv);
        recyclerView = findViewById(R.id.recycler_view);
        selectAllCheckbox=findViewById(R.id.selectAll);
        // The profile database backs the select-all handler and setAllCheckSelected. The profile
        // source opened here is closed in onDestroy.
        vpnProfileDatabase =new VPNProfileDatabase(activity);
        mDataSource = new VpnProfileSource(this);
        mDataSource.open();

        // A grid with one span gives a plain single-column list.
        recyclerViewLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);

        // Loading runs on the shared thread pool, not the serial AsyncTask executor, so it doesn't
        // queue behind other AsyncTasks. doInBackground ignores the empty string argument.
        new FetchingInstalledApps().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

        // Each focus listener reads its view's tag to choose a background, as described in
        // OnFocusChangeAccountListener.
        selectAllCheckbox.setOnFocusChangeListener(new OnFocusChangeAccountListener(selectAllCheckbox));
        iv_close.setOnFocusChangeListener(new OnFocusChangeAccountListener(iv_close));
        rl_backpess.setOnFocusChangeListener(new OnFocusChangeAccountListener(rl_backpess));

        // setLayout must run before initializeCustomSearchNew. It creates the searchET that the
        // watcher attaches to, so swapping the two would dereference a null field.
        setLayout();
        initializeCustomSearchNew();
        selectAllCheckbox.setButtonTintList(ContextCompat.getColorStateList(context, R.color.app_text_color));
        setClickListeners();
    }

    private void setClickListeners() {
        iv_back.setOnClickListener(this);
        rl_backpess.setOnClickListener(this);
    }

    /**
     * Both the back row and the back arrow close only this screen; other ids fall through and do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_backpess:
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Builds the search box in code and adds it to ll_email: a search icon at the start, black
     * hint and text, no background, and a search action key on the keyboard. The padding values
     * are raw pixels.
     */
    private void setLayout() {
        searchET = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        searchET.setPaddingRelative(35, 0, 35, 0);
        searchET.setLayoutParams(lp);
        leftDrawable = getResources().getDrawable(R.drawable.ic_search);
        searchET.setHint(getResources().getString(R.string.searchview_hint));
        searchET.setHintTextColor(getResources().getColor(R.color.colorBlack));
        searchET.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchET.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        searchET.setCompoundDrawablePadding(20);
        searchET.setTextColor(getResources().getColor(R.color.colorBlack));
        // Text size is in scaled pixels: 22 on large screens, 16 elsewhere.
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            searchET.setTextSize(22);
        } else {
            searchET.setTextSize(16);
        }
        searchET.setBackground(null);
        searchET.setFocusable(true);
        searchET.setTypeface(Typeface.SANS_SERIF);
        searchET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
        ll_email.addView(searchET);
    }

    /**
     * Does a case-insensitive substring match on app names across the full list. For example, "ma"
     * keeps "Maps" and "Gmail". An empty query matches every app, since every string contains "".
     * Until the apps are loaded there is no adapter and nothing to filter; onPostExecute applies
     * the text typed meanwhile.
     */
    private void filter(String text) {
        if (adapter == null) {
            return;
        }
        ArrayList<AppsListModel> filteredList = new ArrayList<>();
        for (AppsListModel item : list) {
            if (item.getAppName().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(item);
            }
        }

        // When nothing matches, the adapter keeps its previous rows and is hidden behind the empty
        // message. The next non-empty result replaces the rows and shows the list again.
        if (filteredList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            no_serever_found_tv.setVisibility(View.VISIBLE);
        } else {
            ((AppsAdapter) adapter).filterList(filteredList);
            recyclerView.setVisibility(View.VISIBLE);
            no_serever_found_tv.setVisibility(View.GONE);
        }
    }

    private Drawable closeDrawable;

    /**
     * Every edit re-filters using the trimmed text. The clear icon shows whenever the box holds
     * any characters, spaces included.
     */
    private void initializeCustomSearchNew() {
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Because of trimming, "  map " filters like "map", and a query of only spaces
                // filters like the empty query and shows all apps.
                filter(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    iv_close.setVisibility(View.VISIBLE);
                } else {
                    iv_close.setVisibility(View.GONE);
                }
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, so the full list comes back and the clear
                // icon hides.
                searchET.setText("");
                searchET.requestFocus();
            }
        });
    }

    Drawable leftDrawable;
    Drawable rightDrawable;
    private EditText searchET;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    VPNProfileDatabase vpnProfileDatabase;
    /**
     * Ticks select-all when the stored disallowed-app count equals the list size, for example 42
     * listed apps and 42 stored rows. It compares counts only, never unticks the box, and does
     * nothing for a null or empty list.
     */
    private void setAllCheckSelected(ArrayList<AppsListModel> appsList) {
        if (vpnProfileDatabase != null) {
            if (appsList != null && appsList.size() > 0) {
                if (vpnProfileDatabase.getDisallowedApps().size() == appsList.size()) {
                    selectAllCheckbox.setChecked(true);
                }
            }
        }
    }

    /**
     * Creates a fresh spinner on every call. Touching outside does not dismiss it; only
     * hidePleaseWaitLoader does.
     */
    public void showPleaseWaitLoader() {
        dialog= new ProgressDialog(this);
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_white, menu);
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        // Align center vertically
        final int childCount = toolbar.getChildCount();
        // Among the toolbar's children is the menu view; setting its gravity to center vertical
        // aligns the menu icons within the toolbar.
        for (int i = 0; i < childCount; i++) {
            final View childView = toolbar.getChildAt(i);
            if (childView instanceof ActionMenuView) {
                final Toolbar.LayoutParams lp = (Toolbar.LayoutParams) childView.getLayoutParams();
                lp.gravity = Gravity.CENTER_VERTICAL;
            }
        }
        return true;
    }

    /**
     * The settings item behaves like back, the logout item opens the confirmation dialog, and
     * anything else goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_settings:
                onBackPressed();
                return true;

            case R.id.manu_logout:
                logout();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a custom yes/no dialog that back and outside touches cannot cancel, so only its two
     * buttons close it.
     */
    private void logout() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_layout);
        TextView yes = dialog.findViewById(R.id.yes);
        TextView no = dialog.findViewById(R.id.no);

        if (yes != null)
            yes.setOnFocusChangeListener(new Utils.OnFocusChangeAccountListener(yes, this));

        if (no != null)
            no.setOnFocusChangeListener(new Utils.OnFocusChangeAccountListener(no, this));

        // On large screens the yes button takes focus as soon as the dialog appears, so key
        // navigation starts on it.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    yes.setFocusable(true);
                    yes.setFocusableInTouchMode(true);
                    yes.requestFocus();
                }
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout runs in this order: stop both VPN connections, wipe loginPrefs and the
                // static app constants, then open LoginActivity in a cleared new task.
                // finishAffinity then ends every activity in this task, so back can't return to
                // the logged-in screens.
                Utils.stopIKEV2(context);
                Utils.stopOpenVPN(context);
                clearPref();
                Utils.clearAPPConst();
                dialog.cancel();
                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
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
     * Clears every key in loginPrefs, not only username and password. apply writes the change
     * asynchronously.
     */
    private void clearPref() {
        if (loginPreferencesAfterLoginEditor != null) {
            loginPreferencesAfterLoginEditor.clear();
            loginPreferencesAfterLoginEditor.apply();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Closes the profile source opened in onCreate, if it was created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDataSource != null) mDataSource.close();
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

    /**
     * Returns 0 because this activity sets its layout directly with setContentView in onCreate.
     */
    @Override
    protected int getLayoutResourceId() {
        return 0;
    }

    /**
     * The presenter and VPN status callbacks below are empty, so this screen takes no action on
     * connection limits, service panel data, VPN state, traffic counts or results.
     */
    @Override
    public void getMaxConnection(GetMaxConnectionCallback connectionModel) {

    }

    @Override
    public void getUserServicesPanel(getServicesPanelCallback servicesPanelModel) {

    }

    @Override
    public void stateChanged() {

    }

    @Override
    public void setConnectedVPN(String uuid) {

    }

    @Override
    public void updateByteCount(final long tin, final long tout, long diffIn, long diffOut) {
    }

    @Override
    public void onFailed(String reason) {

    }

    @Override
    public void onFinish(String message) {

    }

    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent) {

    }

    @Override
    public void atStart() {

    }

    /**
     * Picks a background from the view's tag: "1" to "3" get selector_login_fields and "4" gets
     * vpn_checkbox, whether focus is gained or lost. Any other tag leaves the background
     * unchanged.
     */
    private class OnFocusChangeAccountListener implements View.OnFocusChangeListener {

        private final View view;

        public OnFocusChangeAccountListener(View item) {
            this.view = item;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (view.getTag().equals("1")) {
                    view.setBackgroundResource(R.drawable.selector_login_fields);
                } else {
                    if (view.getTag().equals("2")) {
                        view.setBackgroundResource(R.drawable.selector_login_fields);
                    } else {
                        if (view.getTag().equals("3")) {
                            view.setBackgroundResource(R.drawable.selector_login_fields);
                        } else {
                            if (view.getTag().equals("4")) {
                                view.setBackgroundResource(R.drawable.vpn_checkbox);
                            }
                        }
                    }
                }
            } else {
                if (!hasFocus) {
                    if (view.getTag().equals("1")) {
                        view.setBackgroundResource(R.drawable.selector_login_fields);
                    } else {
                        if (view.getTag().equals("2")) {
                            view.setBackgroundResource(R.drawable.selector_login_fields);
                        } else {
                            if (view.getTag().equals("3")) {
                                view.setBackgroundResource(R.drawable.selector_login_fields);
                            } else {
                                if (view.getTag().equals("4")) {
                                    view.setBackgroundResource(R.drawable.vpn_checkbox);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the app list in three stages: the spinner on the main thread, the package scan in the
     * background, then the adapter and select-all wiring back on the main thread.
     */
    private class FetchingInstalledApps extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            showPleaseWaitLoader();
        }

        @Override
        protected Boolean doInBackground(final String... params) {
            try {

                ApkInfoExtractor apkInfoExtractor = new ApkInfoExtractor(AppListActivity.this);
                // A second extractor does the listing while apkInfoExtractor looks up names and
                // icons. Both use this activity as their context.
                List<String> packageNames = new ApkInfoExtractor(AppListActivity.this).GetAllInstalledApkInfo();
                for (int i = 0; i < packageNames.size(); i++) {
                    AppsListModel appsListModel = new AppsListModel();
                    // The own-package check ignores case.
                    String packageName = packageNames.get(i);
                    // Skip this app itself
                    if (!getApplicationContext().getPackageName().equalsIgnoreCase(packageName)) {
                        appsListModel.setAppName(apkInfoExtractor.GetAppName(packageName));
                        appsListModel.setPkgName(packageName);
                        appsListModel.setAppIcon(apkInfoExtractor.getAppIconByPackageName(packageName));
                        // Every row starts as "0" here; this loop does not read any stored
                        // selection.
                        appsListModel.setIsChecked("0");
                        list.add(appsListModel);
                    }
                }
                // Returns true when at least one app was added, and false for an empty list or any
                // exception, which is logged.
                if (list != null && list.size() > 0) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                Log.e("Google", e.toString());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean hasApps) {
            hidePleaseWaitLoader();
            adapter = new AppsAdapter(AppListActivity.this, list);
            recyclerView.setAdapter(adapter);
            filter(searchET.getText().toString().trim());

            // Select-all gets its listener only now, once the list exists. Ticking it earlier just
            // toggles the box.
            selectAllCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectAllCheckbox.isChecked()) {
                        if (adapter != null) {
                            // Ticking rewrites the disallowed table from scratch with every listed
                            // app, and unticking leaves it empty. The adapter's select helpers
                            // then update the rows on screen.
                            vpnProfileDatabase.emptyAppListTable();
                           vpnProfileDatabase.addDisallowedApps(list);
                            ((AppsAdapter) adapter).selectAll();
                        }
                    } else {
                        if (adapter != null) {
                            vpnProfileDatabase.emptyAppListTable();
                            ((AppsAdapter) adapter).unselectAll();
                        }
                    }
                }
            });
            // Restores the ticked state if the stored selection already covers every app.
            setAllCheckSelected(list);
        }
    }
}
