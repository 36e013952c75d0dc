/*
 * Feeds a RecyclerView of the servers in a sub-group, using the same server_list_data layout and
 * the same rules as the main server list. Each row shows a name, a flag fetched from a URL,
 * latency with a coloured signal bar, and a tick for the row matching the active profile on a
 * running OpenVPN or IKEv2 service. Taps go to the supplied ItemClickListener with the live list
 * and the bound position. When a row gains or loses focus, its background swaps between a focused
 * and an unfocused shape; no position is recorded.
 */
package com.valtavo.evoguard.view.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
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

import java.util.ArrayList;

import org.strongswan.android.logic.VpnStateService;

public class ServersSubGroupListAdapter extends RecyclerView.Adapter<ServersSubGroupListAdapter.ViewHolder> {

    /**
     * The caller's list object, displayed without copying.
     */
    ArrayList<ServerListModel> serverList;
    Context layoutContext;
    private Context context;
    ItemClickListener itemClickListener;

    private IOpenVPNServiceInternal mService_OpenVPN;
    private VpnStateService mService_IKEV2;

    private ArrayList<ServerListModel> serverListCopy = new ArrayList<>();
    private ArrayList<ServerListModel> filterList = new ArrayList<>();
    /**
     * Holds the entries passed at construction, copied element by element.
     */
    private ArrayList<ServerListModel> completeList = new ArrayList<>();
    private int text_size, text_last_size;

    /**
     * Service references are taken once from SingletonData; a null one turns off the tick check
     * for that protocol.
     */
    public ServersSubGroupListAdapter(Context context, ArrayList<ServerListModel> serverList, ItemClickListener itemClickListener) {
        layoutContext = context;
        this.serverList = serverList;
        this.itemClickListener = itemClickListener;
        completeList.addAll(serverList);
        this.context = context;
        mService_OpenVPN = SingletonData.getInstance().getOpenVPNService();
        mService_IKEV2 = SingletonData.getInstance().getIKEV2Service();
    }

    @Override
    public ServersSubGroupListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(layoutContext).inflate(R.layout.server_list_data, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ServersSubGroupListAdapter.ViewHolder viewHolder, int position) {

        // An empty list binds nothing.
        if (this.serverList != null && this.serverList.size() > 0) {

            ServerListModel serverListModel = this.serverList.get(position);

            final String serverName = serverListModel.getServerName();
            final String flagURL = serverListModel.getFlagURL();
            final String serverIP = serverListModel.getServerIP();
            final String model_filepath = serverListModel.getServerFilePath();
            final float latency = serverListModel.getLatency();
            final String status = serverListModel.getStatus();

            if (serverName != null && !serverName.isEmpty()) {
                viewHolder.serverNameTV.setText(serverName);
                viewHolder.serverNameTV.setSelected(true);
            }

            // Reset to hidden so only a matching, active row shows the tick.
            viewHolder.IVCheckbox.setVisibility(View.GONE);

            // Name and IP must both equal the AppConst values; for IKEv2, isConnected also counts
            // CONNECTING.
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

            // Same bands as the main list, e.g. 85.4 shows "85ms" with a green bar and 0 shows
            // N/A. Above 100 up to 200 is yellow. Above 200 is red until AppConst.latencyTimeOut
            // is passed, which shows N/A with no bar.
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

            // The position is fixed at bind time; the listener gets the live serverList to index
            // into.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClicked(viewHolder, serverList, position);
                }
            });

            // No position is passed, so focus here only changes the background.
            viewHolder.rl_outer.setOnFocusChangeListener(new OnFocusChangeAccountListener(viewHolder.rl_outer, context));


        }

    }

    /*
     * IKEV2 connection state check
     * */
    private boolean isConnected() {

        if (mService_IKEV2 == null) {
            return false;
        }
        // True for CONNECTED or CONNECTING; false when no IKEv2 service was found.
        return mService_IKEV2.getState() == VpnStateService.State.CONNECTED ||
                mService_IKEV2.getState() == VpnStateService.State.CONNECTING;

    }

    @Override
    public int getItemCount() {
        if (this.serverList != null) {
            return serverList.size();
        } else {
            return 0;
        }
    }

    /**
     * Unlike the main list's holder, the flag view here is a plain ImageView.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView flagIV;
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

            // Keeps RecyclerView from putting the holder back in its recycled pool for other
            // positions.
            setIsRecyclable(false);
        }
    }

    /**
     * Generic click callback, with the holder type bounded by this adapter's ViewHolder.
     */
    public interface GenericItemClickListener<T, VH extends ViewHolder> {
        public void onItemClicked(VH viewHolder, T servers, int position);
    }

    /**
     * Receives the tapped row's holder, the displayed list and the bound position.
     */
    public interface ItemClickListener {
        public void onItemClicked(ServersSubGroupListAdapter.ViewHolder viewHolder, ArrayList<ServerListModel> servers, int position);
    }

    public static class OnFocusChangeAccountListener implements View.OnFocusChangeListener {

        private View view;
        private Activity activity;
        private Context context;

        public OnFocusChangeAccountListener(View view, Context context) {
            this.view = view;
            this.context = context;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Gaining focus shows the focused field shape; losing it restores the plain one.
            if (hasFocus) {
                view.setBackground(context.getResources().getDrawable(R.drawable.shape_login_fields_focused));
            } else if (!hasFocus) {
                view.setBackground(context.getResources().getDrawable(R.drawable.shape_login_fields));
            }
        }

        /**
         * Animates the stored view's scaleX to the given value over 150 ms; the scaleY helper
         * below does the same for height.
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
         * Only a true val animates, and then to an alpha of 0.6 over 150 ms.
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

}
