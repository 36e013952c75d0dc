/*
 * Shows the user's services from SingletonActiveServices as a list of cards. Tapping a card saves
 * that service as the active one and fetches its server list. The tap stores the service and user
 * ids in the "loginPrefs" preferences, sets the active service on the singleton, shows a wait
 * dialog and starts a JsonParser with this adapter as its ServerListener. The parser's reply
 * reaches onResponse, which clears the app's files directory and hands the text to addServer.
 * addServer parses and pings every server and keeps the enabled online ones in SingletonData; it
 * then opens the VPN launch screen, or goes back to login when none remain. In both of those
 * outcomes the context is cast to Activity and finished.
 */
package com.valtavo.evoguard.view.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.stealthcopter.networktools.Ping;
import com.valtavo.evoguard.R;
import com.valtavo.evoguard.misc.SingletonActiveServices;
import com.valtavo.evoguard.misc.SingletonData;
import com.valtavo.evoguard.misc.common.AppConst;
import com.valtavo.evoguard.misc.common.JsonParser;
import com.valtavo.evoguard.misc.common.Utils;
import com.valtavo.evoguard.model.ServerListModel;
import com.valtavo.evoguard.model.pojo.getServicesPojo;
import com.valtavo.evoguard.view.activities.LoginActivity;
import com.valtavo.evoguard.view.interfaces.ServerListener;

import de.blinkt.openvpn.LaunchVPN_IKEV2;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServicesAdapter extends RecyclerView.Adapter<ServicesAdapter.ViewHolder>  implements ServerListener {
    // VARIABLES
    Context context;
    /**
     * Taken from SingletonActiveServices when the adapter is built; may be null, which
     * getItemCount and onBindViewHolder treat as an empty list.
     */
    ArrayList<getServicesPojo> allServices;
    /**
     * The dialog most recently shown, kept so hidePleaseWaitLoader can dismiss it from the tap
     * path and from the response path.
     */
    ProgressDialog dialog;
    /**
     * Replaced by a new parser on every tap, in getServerList.
     */
    JsonParser jsonParser = null;
    /**
     * Read once from preferences in the constructor; a later tap writes a new service_id to
     * preferences but does not change this field.
     */
    String activeServiceID ="";
    private SharedPreferences loginPreferencesAfterLogin;
    private SharedPreferences.Editor loginPreferencesAfterLoginEditor;

    /**
     * Does nothing; the wait dialog is shown and hidden by this adapter itself.
     */
    @Override
    public void onProgressChanged(boolean status) {

    }

    @Override
    public void onResponse(String resultResponse) {

        // Deletes everything under the app's internal files directory, depth first, before the new
        // reply is parsed.
        deleteRecursive(context.getFilesDir());

        addServer(resultResponse);
    }

    /**
     * Expects a reply shaped as
     * {"success":"true","servers":{"server":{groupName:[entry,...],...}}}, where each entry
     * carries server_name, flag, server_ip, server_port, server_category, ovpn, status and
     * server_status. Any JSON error outside a single entry falls to the outer catch and shows
     * invalid_response.
     */
    private void addServer(String resultResponse) {
        try {
            JSONObject jsonObject = new JSONObject(resultResponse);
            String success = jsonObject.getString("success");
            // getString throws when "success" is missing, so that case reaches the outer catch
            // rather than the no_server_found branch.
            if (success != null && !success.isEmpty() && success.equalsIgnoreCase("true")) {
                JSONObject responseObject = jsonObject.getJSONObject("servers");
                if (responseObject != null) {
                    JSONObject data = responseObject.getJSONObject("server");
                    ArrayList<ServerListModel> allServers = new ArrayList<>();
                    // Each key of the "server" object is a group name; every entry in its array
                    // becomes a ServerListModel tagged with that group.
                    Iterator<String> groupNames = data.keys();
                    while (groupNames.hasNext()) {
                        String groupName = groupNames.next();
                        JSONArray results = data.getJSONArray(groupName);
                        if (results != null && results.length() != 0) {
                            for (int i = 0; i < results.length(); i++) {
                                ServerListModel serverListModel = new ServerListModel();
                                // When a field is missing, the entry is skipped and never added
                                // to allServers.
                                try {
                                    // get throws on a missing key, which triggers the skip; a JSON
                                    // null value passes through String.valueOf as the text "null".
                                    serverListModel.setServerName(String.valueOf(results.getJSONObject(i).get("server_name")));
                                    serverListModel.setFlagURL(String.valueOf(results.getJSONObject(i).get("flag")));
                                    serverListModel.setServerIP(String.valueOf(results.getJSONObject(i).get("server_ip")));
                                    serverListModel.setServerPort_OpenVPN(String.valueOf(results.getJSONObject(i).get("server_port")));
                                    serverListModel.setType(String.valueOf(results.getJSONObject(i).get("server_category")));
                                    serverListModel.setOVPN(String.valueOf(results.getJSONObject(i).get("ovpn")));
                                    serverListModel.setStatus(String.valueOf(results.getJSONObject(i).get("status")));
                                    serverListModel.setServerEnabledOrDisabled(String.valueOf(results.getJSONObject(i).get("server_status")));
                                    serverListModel.setGroupName(groupName);
                                    try {
                                        // Servers are pinged one after another with the configured
                                        // timeout, so the total wait grows with the number of
                                        // servers.
                                        serverListModel.setLatency(Ping.onAddress(String.valueOf(results.getJSONObject(i).get("server_ip"))).setTimeOutMillis(AppConst.latencyTimeOut).doPing().getTimeTaken());
                                    } catch (Exception e) {
                                        // A failed ping records a latency one second past the
                                        // configured timeout.
                                        serverListModel.setLatency((float) (AppConst.latencyTimeOut + 1000));
                                    }

                                    allServers.add(serverListModel);
                                } catch (Exception e) {

                                }


                            }
                        }
                    }
                    // The dialog is hidden once every group has been parsed and pinged, before
                    // filtering.
                    hidePleaseWaitLoader();

                    // Only servers that are both "Enabled" and "Online" are kept.
                    ArrayList<ServerListModel> resultSet = new ArrayList<>();
                    for (int i = 0; i < allServers.size(); i++) {
                        String serverStatus = allServers.get(i).getStatus();
                        // SERVER ENABLED OR DISABLED HANDLING
                        if (allServers.get(i).getServerEnabledOrDisabled().equalsIgnoreCase("Enabled") && serverStatus.equalsIgnoreCase("Online")) {
                            resultSet.add(allServers.get(i));
                        }
                    }

                    if (resultSet.size() > 0) {

                        // The filtered list is stored in SingletonData before the VPN screen is
                        // started.
                        SingletonData.getInstance().setServerList(resultSet);

                        Intent vpnIntent = new Intent(context, LaunchVPN_IKEV2.class);
                        // If that activity is already in the task, the activities above it are
                        // cleared.
                        vpnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(vpnIntent);
                        ((Activity)context).finish();
                    } else {
                        // With no usable server, the user is sent back to the login screen and
                        // this activity closes.
                        Toast.makeText(context, "Server is Offline", Toast.LENGTH_SHORT).show();
                        Intent intentLogin = new Intent(context, LoginActivity.class);
                        context.startActivity(intentLogin);
                        ((Activity)context).finish();

                    }

                } else {
                    hidePleaseWaitLoader();
                    Utils.showToastLong(context, context.getResources().getString(R.string.invalid_response));

                }
            } else {
                // A "success" value other than "true" (ignoring case) means no servers.
                hidePleaseWaitLoader();
                Utils.showToastLong(context, context.getResources().getString(R.string.no_server_found));

            }
        } catch (Exception e) {
            // Catches everything thrown above, including JSON errors outside an entry and failures
            // while starting the next screen.
            hidePleaseWaitLoader();
            Utils.showToastLong(context, context.getResources().getString(R.string.invalid_response));

        }
    }

    /**
     * Children are removed before their directory because File.delete fails on a directory that
     * still has contents; the result of each delete is ignored.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Gives a focused or unfocused view the login-field selector background; the view passed in is
     * the target of the scale and alpha helpers.
     */
    public static class OnFocusChangeAccountListener implements View.OnFocusChangeListener {
        private View view;
        private Context context;
        private Activity activity;

        public OnFocusChangeAccountListener(View view, Context mContext) {
            this.view = view;
            this.context = mContext;
        }


        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                v.setBackground(context.getResources().getDrawable(R.drawable.selector_login_fields));
            } else if (!hasFocus) {
                v.setBackground(context.getResources().getDrawable(R.drawable.selector_login_fields));
            }

        }

        /**
         * Animates the stored view's scaleX to value over 150 ms; performScaleYAnimation does the
         * same for scaleY.
         */
        private void performScaleXAnimation(float value) {
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", value);
            scaleXAnim.setDuration(150);
            scaleXAnim.start();
        }

        private void performScaleYAnimation(float value) {
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", value);
            scaleYAnim.setDuration(150);
            scaleYAnim.start();
        }

        /**
         * Fades the stored view to 0.6 alpha over 150 ms when isTransparent is true; false leaves
         * it unchanged.
         */
        private void performAlphaAnimation(boolean isTransparent) {
            if (isTransparent) {
                float alphaValue = isTransparent ? 0.6f : 0.5f;
                ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", alphaValue);
                alpha.setDuration(150);
                alpha.start();
            }
        }
    }
    /*[******************  Constructor ****************]*/

    /**
     * Instantiates a new ServicesAdapter.
     *
     * @param context the context
     */
    public ServicesAdapter(Context context) {
        this.context = context;
        this.allServices = SingletonActiveServices.getInstance().getServicesList();

        // The same "loginPrefs" file the tap handler writes service_id and active_user_id into; a
        // missing service_id reads as an empty string.
        this.loginPreferencesAfterLogin = this.context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        this.loginPreferencesAfterLoginEditor = loginPreferencesAfterLogin.edit();
        activeServiceID = loginPreferencesAfterLogin.getString("service_id","");
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.adapter_multiple_services,
                        parent, false);

        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (allServices != null && allServices.size() > 0) {


            // The title is set only when present; holders are never recycled, so a skipped row
            // keeps the layout's own text, not another row's.
            if (allServices.get(position).getProducts() != null
                    && allServices.get(position).getProducts().getTitle() != null
                    && !allServices.get(position).getProducts().getTitle().isEmpty()) {
                holder.serviceName.setText(allServices.get(position).getProducts().getTitle());
            }


            if (allServices.get(position) != null
                    && allServices.get(position).getNextDueDate() != null
                    && !allServices.get(position).getNextDueDate().isEmpty()) {
                holder.tvDueDate.setText("Due on " + allServices.get(position).getNextDueDate());
            }

            // Every row starts with the inactive color and shape and switches to the active ones
            // only when its id equals activeServiceID.
            holder.textview_active.setTextColor(Color.parseColor("#FF7421"));
            holder.textview_active.setBackgroundResource(R.drawable.service_round_shape_in_active);
            try {
                // A null id throws here; the exception is swallowed and the row stays inactive.
                if(activeServiceID.equals(allServices.get(position).getId().toString()))
                {
                    holder.textview_active.setTextColor(Color.parseColor("#04a515"));
                    holder.textview_active.setBackgroundResource(R.drawable.service_round_shape_active);
                }
            }
            catch (Exception ignored){

            }


            // BACKGROUND COLOR FOR FOCUS EVENT
            holder.rl_main_service_box.setOnFocusChangeListener(new OnFocusChangeAccountListener(holder.rl_main_service_box, context));

            // position is captured at bind time; this is the row's real position because holders
            // are never recycled.
            holder.rl_main_service_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( loginPreferencesAfterLoginEditor != null){
                        loginPreferencesAfterLoginEditor.putString("service_id", allServices.get(position).getId().toString());
                        loginPreferencesAfterLoginEditor.putString("active_user_id", allServices.get(position).getUserId().toString());
                        // apply writes the preferences in the background, and the values are
                        // visible to readers of this file at once.
                        loginPreferencesAfterLoginEditor.apply();
                    }
                    SingletonActiveServices.getInstance().setActiveServiceList(allServices.get(position));
                    // Runs after the singleton is updated, so the active service is already set
                    // when the parser starts.
                    getServerList();
                }
            });
        }
    }




    /**
     * A new dialog is made on every call; a dialog still showing from an earlier tap is dismissed
     * first.
     */
    public void showPleaseWaitLoader() {
        // Any exception while building or showing the dialog is swallowed.
        try {
            hidePleaseWaitLoader();
            dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Loading. Please wait...");
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        } catch (Exception e) {
        }
    }

    /**
     * Does nothing before the first dialog exists; the field is not cleared, so a later call
     * dismisses the same dialog again.
     */
    public void hidePleaseWaitLoader() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }
    /**
     * The dialog is shown before the parser starts, so it is up while the request runs; the reply
     * comes back through onResponse.
     */
    private void getServerList() {
        showPleaseWaitLoader();
        jsonParser = new JsonParser(context);
        jsonParser.setServerListener(this);
        jsonParser.start();
    }

    @Override
    public int getItemCount() {
        if (allServices != null) {
            return allServices.size();
        } else {
            return 0;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView serviceName, tvDueDate,textview_active;
        RelativeLayout rl_main_service_box;
        CardView rl_background_1;

        public ViewHolder(View itemView) {
            super(itemView);
            this.serviceName = itemView
                    .findViewById(R.id.tv_service_name);
            this.rl_main_service_box = itemView
                    .findViewById(R.id.rl_main_service_box);
            this.rl_background_1 = itemView
                    .findViewById(R.id.rl_background_1);
            this.tvDueDate = itemView.findViewById(R.id.tv_due_date);
            this.textview_active = itemView.findViewById(R.id.textview_active);

            // Turns recycling off for every holder, so each row keeps its own views, text and
            // listeners.
            setIsRecyclable(false);
        }
    }
}
