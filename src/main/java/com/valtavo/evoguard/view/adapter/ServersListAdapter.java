/*
 * Feeds a RecyclerView of VPN servers. Each row shows a name, a flag fetched from a URL, a latency
 * figure with a coloured signal bar, and a tick when the row matches the active profile on a
 * running OpenVPN or IKEv2 service. The list passed to the constructor is the list that is
 * displayed. completeList keeps its original entries, so filter can narrow serverList in place
 * from a worker thread and later restore it. When a row gains focus, its position is recorded in a
 * static field that every instance of the adapter shares.
 */
package com.valtavo.evoguard.view.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavo.evoguard.R;
import com.valtavo.evoguard.misc.SingletonData;
import com.valtavo.evoguard.misc.common.AppConst;
import com.valtavo.evoguard.misc.common.Utils;
import com.valtavo.evoguard.model.ServerListModel;

import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.VpnStatus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.strongswan.android.logic.VpnStateService;

public class ServersListAdapter extends RecyclerView.Adapter<ServersListAdapter.ViewHolder> {

    /**
     * The caller's own list object, displayed as-is; filter clears and refills it on the UI
     * thread, so the caller sees the same changes.
     */
    ArrayList<ServerListModel> serverList;
    Context layoutContext;
    private Context context;
    ItemClickListener itemClickListener;

    private IOpenVPNServiceInternal mService_OpenVPN;
    private VpnStateService mService_IKEV2;
    /**
     * Filled from completeList on the first non-empty query and reused by later queries.
     */
    private ArrayList<ServerListModel> serverListCopy = new ArrayList<>();
    /**
     * Copy of the entries passed at construction; the only source that filter searches or restores
     * from.
     */
    private ArrayList<ServerListModel> completeList = new ArrayList<>();
    private int text_size, text_last_size;

    /**
     * Static, so the value is shared by every adapter instance; only OnFocusChangeAccountListener
     * writes it, when a row gains focus.
     */
    static int focusedItemPos; // focused item position

    public int getFocusedItemPos() { // getter
        return focusedItemPos;
    }

    /**
     * Both service references are read once here from SingletonData; if one is null now, the tick
     * check for that protocol stays off for the adapter's lifetime.
     */
    public ServersListAdapter(Context context, ArrayList<ServerListModel> serverList, ItemClickListener itemClickListener) {
        layoutContext = context;
        this.serverList = serverList;
        this.itemClickListener = itemClickListener;
        completeList.addAll(serverList);
        this.context = context;
        mService_OpenVPN = SingletonData.getInstance().getOpenVPNService();
        mService_IKEV2 = SingletonData.getInstance().getIKEV2Service();
    }

    @Override
    public ServersListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(layoutContext).inflate(R.layout.server_list_data, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ServersListAdapter.ViewHolder viewHolder, int position) {

        // An empty list skips binding entirely, leaving the inflated layout as it is.
        if (this.serverList != null && this.serverList.size() > 0) {

            ServerListModel serverListModel = this.serverList.get(position);

            final String serverName = serverListModel.getServerName();
            final String flagURL = serverListModel.getFlagURL();
            final String serverIP = serverListModel.getServerIP();
            final String model_filepath = serverListModel.getServerFilePath();
            final float latency = serverListModel.getLatency();

            if (serverName != null && !serverName.isEmpty()) {
                viewHolder.serverNameTV.setText(serverName);
                viewHolder.serverNameTV.setSelected(true);
            }

            // Hidden first so the tick shows only when the checks below pass.
            viewHolder.IVCheckbox.setVisibility(View.GONE);

            // A row counts as current only when both its name and its IP match the values kept in
            // AppConst; either service being active is then enough to show the tick.
            if (serverName != null && serverIP != null && serverName.equals(AppConst.Profilename) && serverIP.equals(AppConst.serverIP)) {
                if (mService_OpenVPN != null) {
                    if (VpnStatus.isVPNActive()) {
                        viewHolder.IVCheckbox.setVisibility(View.VISIBLE);
                    }
                }
                if (mService_IKEV2 != null) {
                    if (isConnected()) {
                        viewHolder.IVCheckbox.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Latency is cut to whole milliseconds for display, e.g. 150.7 becomes "150ms" with
            // the yellow bar. Zero shows N/A. Above 0 up to 100 is green and above 100 up to 200
            // is yellow. Above 200 is red until AppConst.latencyTimeOut is exceeded, which shows
            // N/A with no bar. A negative value not above the timeout also lands in the red
            // branch.
            if (latency != 0) {
                if (latency > 0 && latency <= 100) {
                    viewHolder.latencyTV.setText((int) latency + "ms");
                    viewHolder.latencyTV.setTextColor(context.getResources().getColor(R.color.colorBlackLightNew));
                    viewHolder.iv_networkbar.setImageResource(R.drawable.ic_green_networkbar);
                } else if (latency > 100 && latency <= 200) {
                    viewHolder.latencyTV.setText((int) latency + "ms");
                    viewHolder.latencyTV.setTextColor(context.getResources().getColor(R.color.colorBlackLightNew));
                    viewHolder.iv_networkbar.setImageResource(R.drawable.ic_yellow_networkbar);
                } else if (latency > AppConst.latencyTimeOut) {
                    viewHolder.latencyTV.setText("N/A");
                } else {
                    viewHolder.latencyTV.setText((int) latency + "ms");
                    viewHolder.latencyTV.setTextColor(context.getResources().getColor(R.color.colorBlackLightNew));
                    viewHolder.iv_networkbar.setImageResource(R.drawable.ic_red_networkbar);
                }
            } else {
                viewHolder.latencyTV.setText("N/A");
            }

            // contains is used rather than a prefix test, so a URL holding a scheme anywhere is
            // passed through unchanged; any exception from the fetch is caught and ignored,
            // leaving the layout's default flag.
            if (flagURL != null && !flagURL.isEmpty()) {
                try {
                    // flag URLs without a scheme are treated as protocol-relative
                    if (flagURL.contains("http://") || flagURL.contains("https://")) {
                        Utils.fetchSvg(context, flagURL, viewHolder.flagIV);
                    } else {
                        Utils.fetchSvg(context, "https:" + flagURL, viewHolder.flagIV);
                    }
                } catch (Exception e) {
                }
            }

            // position is captured at bind time, and the listener receives the live serverList, so
            // the index refers to whatever that list holds when the row is tapped.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClicked(viewHolder, serverList, position);
                }
            });

            // Each bind attaches a fresh listener carrying this row's position, which becomes
            // focusedItemPos when the row gains focus.
            viewHolder.rl_outer.setOnFocusChangeListener(new OnFocusChangeAccountListener(viewHolder.rl_outer, context, position));


        }

    }

    /*
     * IKEV2 connection state check
     * */
    private boolean isConnected() {

        if (mService_IKEV2 == null) {
            return false;
        }
        // CONNECTING counts the same as CONNECTED, so the tick appears while an IKEv2 tunnel is
        // still being set up.
        return mService_IKEV2.getState() == VpnStateService.State.CONNECTED ||
                mService_IKEV2.getState() == VpnStateService.State.CONNECTING;

    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows rather than throwing.
        if (this.serverList != null) {
            return serverList.size();
        } else {
            return 0;
        }
    }

    /**
     * Holds the row's views, looked up once from server_list_data.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView flagIV;
        ConstraintLayout rl_outer;
        TextView serverNameTV, latencyTV;
        ImageView IVCheckbox, iv_networkbar;

        public ViewHolder(View itemView) {
            super(itemView);
            flagIV = itemView.findViewById(R.id.iv_flag);
            serverNameTV = itemView.findViewById(R.id.tv_server_name);
            latencyTV = itemView.findViewById(R.id.tv_latency);
            IVCheckbox = itemView.findViewById(R.id.iv_checkbox);
            iv_networkbar = itemView.findViewById(R.id.iv_networkbar);
            rl_outer = itemView.findViewById(R.id.rl_outer);

            // Keeps RecyclerView from putting the holder in its recycled pool for other positions.
            // A bind that leaves the bar or text colour unset, as on an N/A row, therefore does
            // not inherit them from another server through that pool.
            setIsRecyclable(false);
        }
    }

    /**
     * Generic form of the click callback, with the holder type bounded by this adapter's
     * ViewHolder.
     */
    public interface GenericItemClickListener<T, VH extends ViewHolder> {
        public void onItemClicked(VH viewHolder, T servers, int position);
    }

    /**
     * Called on a tap with the row's holder, the displayed list and the position the row was bound
     * at.
     */
    public interface ItemClickListener {
        public void onItemClicked(ServersListAdapter.ViewHolder viewHolder, ArrayList<ServerListModel> servers, int position);
    }

    /**
     * Reacts to focus moving onto or off a row's outer layout.
     */
    public static class OnFocusChangeAccountListener implements View.OnFocusChangeListener {

        private View view;
        private Activity activity;
        private Context context;
        private int pos;

        public OnFocusChangeAccountListener(View view, Context context, int pos) {
            this.view = view;
            this.context = context;
            this.pos = pos;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Both branches set the same drawable, so the background does not change with focus.
            // Gaining focus also stores pos in the shared static field that getFocusedItemPos
            // reads.
            if (hasFocus) {
                view.setBackground(context.getResources().getDrawable(R.drawable.selector_login_fields));

                focusedItemPos = pos; // remember the focused item position
            } else if (!hasFocus) {
                view.setBackground(context.getResources().getDrawable(R.drawable.selector_login_fields));
            }
        }

        /**
         * Animates the stored view's scaleX to the given value over 150 ms; the scaleY helper
         * below works the same way for height.
         */
        private void performScaleXAnimation(float scale) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleX", scale);
            animator.setDuration(150);
            animator.start();
        }

        private void performScaleYAnimation(float scale) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleY", scale);
            animator.setDuration(150);
            animator.start();
        }

        /**
         * Runs only when val is true, and then always targets an alpha of 0.6 over 150 ms.
         */
        private void performAlphaAnimation(boolean val) {
            if (val) {
                float alpha = val ? 0.6f : 0.5f;
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", alpha);
                animator.setDuration(150);
                animator.start();
            }
        }
    }

    /**
     * Filters on a background thread and publishes on the UI thread. context must be an Activity
     * or the cast throws. Each call fills and publishes its own list; serverListCopy is filled
     * under a lock, so calls that overlap fill it once.
     */
    public void filter(final CharSequence text, final TextView tvNoRecordFound, final RecyclerView rvVpnAPISuccess, final RecyclerView rvVpnAPISuccess_subgroupRV) {
        // The search runs on a new thread for each call. Results are posted back in the order the
        // threads finish, which need not match the order of the calls.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Local to this run, so concurrent calls never share a result list.
                final ArrayList<ServerListModel> filterList = new ArrayList<>();
                text_size = text.length();

                if (filterList != null) {
                    filterList.clear();
                }
                // An empty query selects everything in completeList.
                if (TextUtils.isEmpty(text)) {
                    filterList.addAll(completeList);
                } else {
                    synchronized (serverListCopy) {
                        if (serverListCopy.size() == 0) {
                            serverListCopy.addAll(completeList);
                        }
                    }

                    if (serverListCopy != null) {
                        // Matching is a case-insensitive substring test on the server name or the
                        // group name, e.g. "lon" matches "London 2". An item whose check throws,
                        // such as one with a null name, is skipped.
                        String query = text.toString().toLowerCase();
                        for (int i = 0; i < serverListCopy.size(); i++) {
                            try {
                                ServerListModel serverListModel = serverListCopy.get(i);
                                if (serverListModel.getServerName().toLowerCase().contains(query) || serverListModel.getGroupName().toLowerCase().contains(query)) {
                                    filterList.add(serverListModel);
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                }

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // serverList is changed only here, on the UI thread, so its contents never
                        // change in the middle of a bind.
                        if (TextUtils.isEmpty(text)) {
                            serverList.clear();
                            serverList.addAll(completeList);
                        } else if (!filterList.isEmpty() || filterList.isEmpty()) {
                            // Every non-empty query takes this path, so a query with no matches
                            // leaves serverList empty.
                            serverList.clear();
                            serverList.addAll(filterList);
                        }

                        // With no rows, the empty-state label replaces the main list; the subgroup
                        // list is hidden in both cases.
                        if (serverList != null && serverList.size() == 0) {
                            tvNoRecordFound.setVisibility(View.VISIBLE);
                            rvVpnAPISuccess.setVisibility(View.GONE);
                            rvVpnAPISuccess_subgroupRV.setVisibility(View.GONE);
                        } else {
                            tvNoRecordFound.setVisibility(View.GONE);
                            rvVpnAPISuccess.setVisibility(View.VISIBLE);
                            rvVpnAPISuccess_subgroupRV.setVisibility(View.GONE);
                        }

                        // A full refresh, since the list's contents may have changed entirely.
                        notifyDataSetChanged();
                    }

                });
            }
        }).start();

    }
}
