/*
 * Shows VPN server groups in a RecyclerView, where each entry of serverList is itself a list of
 * ServerListModel and its first server supplies the name, flag, group name and status. A bind
 * shows the group's lowest latency with a coloured signal bar, and drops groups that are not
 * Online from serverList once layout is done. filter matches the query on a background thread
 * against a snapshot of the full list, then replaces serverList's contents on the UI thread. A tap
 * hands the whole group to the ItemClickListener.
 */
package com.valtavo.evoguard.view.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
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
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import org.strongswan.android.logic.VpnStateService;

public class ServersGroupListAdapter extends RecyclerView.Adapter<ServersGroupListAdapter.ViewHolder> {

    Context context, layoutContext;

    /**
     * Groups currently shown; it is changed in place by filter and by the removal of groups that
     * are not Online.
     */
    ArrayList serverList;
    ItemClickListener itemClickListener;
    /**
     * Nothing here removes from this list, so clearing a search brings back groups removed as not
     * Online, and their next bind removes them again.
     */
    private ArrayList completeList;


    private IOpenVPNServiceInternal mService_OpenVPN;
    private VpnStateService mService_IKEV2;

    /**
     * Search source filled once from completeList on the first non-empty query; later queries
     * match against it.
     */
    private ArrayList serverListCopy = new ArrayList();
    private int text_size;
    private int text_last_size;


    public ServersGroupListAdapter(Context context, ArrayList serverList, ItemClickListener itemClickListener) {
        this.layoutContext = context;
        this.serverList = serverList;
        this.itemClickListener = itemClickListener;
        // completeList is a copy, so it keeps every group while a search narrows serverList.
        this.completeList = new ArrayList(serverList);

        this.context = context;

        // Both services are read from the shared SingletonData instance once, at construction; a
        // later change there is not seen by this adapter.
        mService_OpenVPN = SingletonData.getInstance().getOpenVPNService();
        mService_IKEV2 = SingletonData.getInstance().getIKEV2Service();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the item layout
        View view = LayoutInflater.from(layoutContext).inflate(R.layout.server_list_group_data, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        // init the item view's
        TextView serverNameTV;
        TextView latencyTV;
        CircleImageView flagIV;
        ConstraintLayout rl_box;
        ConstraintLayout rl_outer;
        ImageView group_icon,iv_networkbar;
        TextView tv_servercount;


        public ViewHolder(View itemView) {
            super(itemView);

            // get the reference of item view's
            flagIV = itemView.findViewById(R.id.iv_flag);
            serverNameTV = itemView.findViewById(R.id.tv_server_name);
            tv_servercount= itemView.findViewById(R.id.tv_servercount);
            latencyTV = itemView.findViewById(R.id.tv_latency);
            group_icon = itemView.findViewById(R.id.group_icon);
            rl_box = itemView.findViewById(R.id.rl_box);
            iv_networkbar = itemView.findViewById(R.id.iv_networkbar);
            rl_outer= itemView.findViewById(R.id.rl_outer);

            // Holders are kept out of the recycled pool, so visibility changes made for a removed
            // group never carry into another position's row.
            setIsRecyclable(false);


        }


    }


    // Replace the contents of a view
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // Any exception during the bind, such as a null status or an empty group, is caught and
        // logged, leaving the row only partly filled.
        try {


            if(serverList != null && serverList.size()>0) {

                // Selecting the name view lets marquee scrolling run, if the layout enables it.
                viewHolder.serverNameTV.setSelected(true);

                final ArrayList serverLists = (ArrayList) serverList.get(position);
                String serverName = ((ServerListModel)serverLists.get(0)).getServerName();
                String flagURL = ((ServerListModel)serverLists.get(0)).getFlagURL();
                ((ServerListModel)serverLists.get(0)).getServerIP();
                String name = ((ServerListModel)serverLists.get(0)).getGroupName();
                String status = ((ServerListModel)serverLists.get(0)).getStatus();
                float latency = ((ServerListModel)serverLists.get(0)).getLatency();

                Set<Float> set = new TreeSet<Float>();



                // A TreeSet keeps the latencies sorted ascending and drops duplicates, so its
                // first element is the minimum. For example, latencies 120, 45 and 45 give {45,
                // 120} and the group shows 45. A server with latency 0 becomes the minimum and the
                // group then shows N/A.
                if(serverLists.size() >1){
                    // the group shows the lowest latency of its servers
                    for (ServerListModel model:(ArrayList<ServerListModel>)serverLists) {
                        set.add(model.getLatency());
                    }

                    ArrayList<Float> uniqueNumbers = new ArrayList<Float>(set);

                    try {
                        if(uniqueNumbers.size()>0) {
                            latency = uniqueNumbers.get(0);
                        }
                    }catch (Exception e){}
                }

                if(status.equalsIgnoreCase("Online")){


                    if(name!= null && !name.isEmpty()) {

                        // A group of several servers shows its group name and a count, for example
                        // "3 Locations"; a lone server shows "group - server" with no group icon.
                        if(serverLists.size()>1){

                            viewHolder.tv_servercount.setText(serverLists.size()+" Locations");

                            viewHolder.serverNameTV.setText(name);
                            viewHolder.group_icon.setVisibility(View.VISIBLE);

                        }else{
                            viewHolder.serverNameTV.setText(name+" - "+serverName);
                            viewHolder.group_icon.setVisibility(View.GONE);

                        }

                    }

                    if(flagURL != null && !flagURL.isEmpty()) {
                        try {
                            if(flagURL.contains("/images/")) {
                                flagURL = "https://billing.vpnpanel.example" + flagURL;
                                Utils.fetchSvg(context, flagURL, viewHolder.flagIV);
                            }else if(!flagURL.contains("http://") && !flagURL.contains("https://")){
                                flagURL = "https:" + flagURL;
                                Utils.fetchSvg(context, flagURL, viewHolder.flagIV);
                            }else{
                                Utils.fetchSvg(context, flagURL, viewHolder.flagIV);
                            }
                        }catch (Exception e){}
                    }

                }else{
                    // A group that is not Online is removed from the list once this bind is over,
                    // as the list may not change while it is laid out; until then the row's name,
                    // icon and flag are hidden.
                    viewHolder.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            // ArrayList.remove matches by equals, which compares list contents, so
                            // it drops the first equal group; if an earlier posted removal already
                            // took it, the call returns false and no redraw happens.
                            if (serverList.remove(serverLists)) {
                                notifyDataSetChanged();
                            }
                        }
                    });

                    viewHolder.serverNameTV.setVisibility(View.GONE);
                    viewHolder.group_icon.setVisibility(View.GONE);
                    viewHolder.flagIV.setVisibility(View.GONE);



                }

                // Latency buckets: above 0 up to 100 is green, above 100 up to 200 is yellow,
                // above 200 up to AppConst.latencyTimeOut is red, and above that shows N/A; 0 also
                // shows N/A. For example, 150.7 shows "150ms" with the yellow bar, since the cast
                // truncates.
                if(latency != 0) {
                    if (latency > 0  && latency <= 100) {
                        viewHolder.latencyTV.setText(((int) latency) + "ms");
                        viewHolder.latencyTV.setTextColor(context.getResources().getColor(R.color.colorBlackLightNew));
                        viewHolder.iv_networkbar.setImageResource(R.drawable.ic_green_networkbar);
                    } else if (latency > 100&& latency <= 200) {
                        viewHolder.latencyTV.setText(((int) latency) + "ms");
                        viewHolder.latencyTV.setTextColor(context.getResources().getColor(R.color.colorBlackLightNew));
                        viewHolder.iv_networkbar.setImageResource(R.drawable.ic_yellow_networkbar);
                    } else {
                        // This branch sets neither text colour nor signal bar, so the layout's
                        // defaults stay.
                        if (latency > AppConst.latencyTimeOut) {
                            viewHolder.latencyTV.setText("N/A");
                        } else {
                            viewHolder.latencyTV.setText(((int) latency) + "ms");
                            viewHolder.latencyTV.setTextColor(context.getResources().getColor(R.color.colorBlackLightNew));
                            viewHolder.iv_networkbar.setImageResource(R.drawable.ic_red_networkbar);
                        }
                    }
                }else{
                    viewHolder.latencyTV.setText("N/A");
                }



                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener receives the whole group, 0 as the server id and the group
                        // size as the count.
                        itemClickListener.onItemClicked(viewHolder, serverLists, 0, serverLists.size());
                    }
                });

                viewHolder.rl_outer.setOnFocusChangeListener(new ServersGroupListAdapter.OnFocusChangeAccountListener(viewHolder.rl_outer, context));


            }
        }catch (Exception e){
            Log.e("honey",e.getMessage());
        }

    }

    /**
     * Reports true only while mService_IKEV2 exists and its state is CONNECTED or CONNECTING; any
     * other state, or no service, gives false.
     */
    private boolean isConnected() {
        boolean status = false;
        if (mService_IKEV2 == null)
            return false;
        VpnStateService.State state = mService_IKEV2.getState();
        if (state != VpnStateService.State.CONNECTED && state != VpnStateService.State.CONNECTING) {
            status = false;
        } else {
            status = true;
        }
        return status;
    }

    // Interface
    public interface GenericItemClickListener<T, VH extends ViewHolder> {
        void onItemClicked(VH viewHolder, T item, int position);
    }

    public interface ItemClickListener{
        void onItemClicked(ViewHolder viewHolder, ArrayList<ServerListModel> item,int serverid,int count);
    }

    // Return the size of your itemsList
    @Override
    public int getItemCount() {
        // A null list gives 0, so no bind is requested.
        if(serverList != null){
            return serverList.size();
        }
        return 0;
    }

    // Search filter
    public void filter(final CharSequence text, final TextView tvNoRecordFound) {
        // Matching runs on a new thread and the result is posted with runOnUiThread, so context
        // must be an Activity; serverList itself is only changed on the UI thread.
        new Thread(new Runnable() {
            public void run() {


                // Each call fills its own list, so overlapping filter calls do not write into the
                // same list.
                final ArrayList filterList = new ArrayList();
                text_size = text.length();

                if(filterList != null)
                    filterList.clear();

                // An empty query skips matching; the UI step below restores completeList directly.
                if (TextUtils.isEmpty(text)) {
                    filterList.addAll(completeList);

                }else{
                    // serverListCopy is filled from completeList only while it is empty, under a
                    // lock so that overlapping calls fill it once. Later searches reuse that first
                    // snapshot.
                    synchronized (serverListCopy) {
                        if(serverListCopy.size() == 0)
                            serverListCopy.addAll(completeList);
                    }
                    if(serverListCopy != null) {
                        // A group matches when its first server's name or its group name contains
                        // the query, ignoring case; for example "ger" matches a group named
                        // "Germany". A group whose names are null throws, is logged and skipped.
                        for (int i = 0; i < serverListCopy.size(); i++) {
                            String serverName = "";
                            try {
                                ArrayList group = (ArrayList) serverListCopy.get(i);
                                serverName = ((ServerListModel)group.get(0)).getServerName();
                                String groupName = ((ServerListModel)group.get(0)).getGroupName();
                                String query = text.toString().toLowerCase();
                                if (serverName.toLowerCase().contains(query)||groupName.toLowerCase().contains(query)) {
                                    filterList.add(group);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }


                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // runs on UI thread
                        if(TextUtils.isEmpty(text)) {
                            serverList.clear();
                            serverList.addAll(completeList);

                        }else if(!filterList.isEmpty() || filterList.isEmpty()) {
                            serverList.clear();
                            serverList.addAll(filterList);
                        }

                        // The no-record text shows only when the final list is empty.
                        if(serverList != null && serverList.size()==0){
                            tvNoRecordFound.setVisibility(View.VISIBLE);
                        }else{
                            tvNoRecordFound.setVisibility(View.GONE);
                        }

                        notifyDataSetChanged();


                    }
                });

            }
        }).start();

    }


    /**
     * Focus listener for the group row; it keeps the target view for the scale and alpha
     * animators.
     */
    public static class OnFocusChangeAccountListener implements View.OnFocusChangeListener {
        // the target view
        private View view;
        private Context context;
        private Activity activity;

        public OnFocusChangeAccountListener(View view, Context context) {
            this.view = view;
            this.context = context;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus swaps in the focused shape and losing focus restores the plain one.
            if(hasFocus){
                v.setBackground(context.getResources().getDrawable(R.drawable.shape_login_fields_focused));
            }else if(!hasFocus){
                v.setBackground(context.getResources().getDrawable(R.drawable.shape_login_fields));
            }
        }

        /**
         * Animates the stored view's horizontal scale to value over 150 ms.
         */
        private void performScaleXAnimation(float value) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleX", value);
            animator.setDuration(150L);
            animator.start();
        }

        /**
         * Animates the stored view's vertical scale to value over 150 ms.
         */
        private void performScaleYAnimation(float value) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleY", value);
            animator.setDuration(150L);
            animator.start();
        }

        /**
         * Only a true argument animates, so the alpha target is always 0.6 here, reached over 150
         * ms.
         */
        private void performAlphaAnimation(boolean value) {
            if(value){
                float alpha = value ? 0.6f : 0.5f;
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", alpha);
                animator.setDuration(150L);
                animator.start();
            }

        }

    }

}
