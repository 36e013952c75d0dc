/*
 * Lists installed apps in a RecyclerView with a checkbox per row and keeps the checked set in
 * VPNProfileDatabase's disallowed-apps table. Each bind draws a box as checked when select-all is
 * on or when the row's package is in appsListModels, a snapshot read from the database. Tapping
 * the checkbox or the whole row adds the package to the table or removes it, then reloads that
 * snapshot so later binds agree with the database. filterList swaps the shown list without
 * touching the stored selection.
 */
package com.valtavo.evoguard.view.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavo.evoguard.R;
import com.valtavo.evoguard.misc.ApkInfoExtractor;
import com.valtavo.evoguard.model.AppsListModel;
import com.valtavo.evoguard.model.database.VPNProfileDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.ViewHolder> {

    Context context;
    /**
     * Static, so every AppsAdapter instance shares this one list; the constructor and filterList
     * each replace it for all of them.
     */
    static ArrayList<AppsListModel> appList;
    VPNProfileDatabase vpnProfileDatabase;
    ApkInfoExtractor apkInfoExtractor;

    /**
     * When true every row binds as checked, whatever is stored.
     */
    private boolean isSelectedAll= false;
    ArrayList<AppsListModel> appsListModels = new ArrayList<>();
    public AppsAdapter(Context context, ArrayList<AppsListModel> appList) {
        this.context = context;
        this.appList = appList;
        vpnProfileDatabase = new VPNProfileDatabase(context);
        // This is a snapshot of the stored disallowed apps, used to decide which boxes start
        // checked. It is reloaded only by selectAll, unselectAll and row or checkbox clicks.
        appsListModels = vpnProfileDatabase.getDisallowedApps();
        apkInfoExtractor = new ApkInfoExtractor(context);
    }

    /**
     * Replaces the shown list and redraws every row; the checked state still comes from
     * appsListModels, so a search keeps earlier selections.
     */
    public void filterList(ArrayList<AppsListModel> filteredList) {
        appList = filteredList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the item layout
        View view = LayoutInflater.from(context).inflate(R.layout.cardview_layout, parent, false);
        return new ViewHolder(view);
    }

    /**
     * This changes only how boxes are drawn and writes nothing to the database. Every row binds as
     * checked until unselectAll.
     */
    public void selectAll(){
        isSelectedAll =true;
        appsListModels = vpnProfileDatabase.getDisallowedApps();
        notifyDataSetChanged();
    }

    /**
     * Turns off the forced check; after the reload only packages already stored in the database
     * bind as checked. For example, with one stored package, only its row stays checked.
     */
    public void unselectAll(){
        isSelectedAll = false;
        appsListModels = vpnProfileDatabase.getDisallowedApps();
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        // init the item view's
        TextView appNameTV;
        CircleImageView appIconIV;
        CheckBox selectedCH;
        RelativeLayout rl_insatlled_app;
        CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);

            // get the reference of item view's
            cardView = itemView.findViewById(R.id.card_view);
            appIconIV = itemView.findViewById(R.id.iv_app_icon);
            appNameTV = itemView.findViewById(R.id.tv_app_name);
            selectedCH = itemView.findViewById(R.id.ch_selected);
            rl_insatlled_app = itemView.findViewById(R.id.rl_insatlled_app);

            // Holders are kept out of the recycled pool, so checkbox state and listeners set
            // during one bind are not carried into another position's row.
            setIsRecyclable(false);

        }


    }


    // Replace the contents of a view
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // The box is first set from isSelectedAll, then raised to checked below if the package is
        // stored, so a stored app can never bind unchecked.
        if(appList != null && appList.size()>0){
            if(!isSelectedAll) {
                viewHolder.selectedCH.setChecked(false);
                viewHolder.selectedCH.setButtonTintList(ColorStateList.valueOf(Color.BLACK));
            }else {
                viewHolder.selectedCH.setChecked(true);
                viewHolder.selectedCH.setButtonTintList(ColorStateList.valueOf(Color.BLACK));
            }

            AppsListModel appsListModel = appList.get(position);
            // set the data when needed
            String appName = "";
            // A model without a package name leaves pkgName empty, and that empty name is what the
            // database match and the click handlers use.
            String pkgName = "";
            if (appsListModel.getAppName() != null && !appsListModel.getAppName().isEmpty()) {
                appName = appsListModel.getAppName();
                viewHolder.appNameTV.setText(appName);
            }

            if (appsListModel.getPkgName() != null && !appsListModel.getPkgName().isEmpty()) {
                pkgName = appsListModel.getPkgName();
            }

            if (appsListModel.getAppIcon() != null) {
                viewHolder.appIconIV.setImageDrawable(appsListModel.getAppIcon());
            }

            // Linear scan over the stored list for each bound row; one match is enough to check
            // the box, and a duplicate stored entry only checks it again.
            if (appsListModels != null && appsListModels.size() > 0) {
                for (AppsListModel model : appsListModels) {
                    if (model.getPkgName().equals(pkgName)) {
                        viewHolder.selectedCH.setChecked(true);
                    }
                }
            }

            // An effectively final copy is needed so the anonymous listeners below can capture the
            // package name.
            String finalPkgName = pkgName;
            viewHolder.selectedCH.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A CheckBox flips its own checked state before running its click listener, so
                    // isChecked here is the new state the user just chose.
                    if (viewHolder.selectedCH.isChecked()) {
                        AppsListModel appsModel = new AppsListModel();
                        appsModel.setPkgName(finalPkgName);
                        // checkPkgExists keeps a package from being stored twice; the snapshot is
                        // reloaded only when a row was actually added.
                        if (!vpnProfileDatabase.checkPkgExists(finalPkgName)) {
                            vpnProfileDatabase.addDisallowedApps(appsModel);
                            appsListModels = vpnProfileDatabase.getDisallowedApps();
                        }
                    } else {
                        AppsListModel appsModel = new AppsListModel();
                        appsModel.setPkgName(finalPkgName);
                        // Removal is requested and the snapshot reloaded on every uncheck, whether
                        // or not the package was stored.
                        vpnProfileDatabase.removeFromDisallowedList(appsModel);
                        appsListModels = vpnProfileDatabase.getDisallowedApps();
                    }
                }
            });

            viewHolder.rl_insatlled_app.setOnFocusChangeListener(new OnFocusChangeAccountListener(viewHolder.rl_insatlled_app, context));

            // Tapping the row toggles the box in code. setChecked does not fire the checkbox's
            // OnClickListener, so the database write and the reload of appsListModels are done
            // here as well.
            viewHolder.rl_insatlled_app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!viewHolder.selectedCH.isChecked()) {
                        viewHolder.selectedCH.setChecked(true);
                        AppsListModel appsModel = new AppsListModel();
                        appsModel.setPkgName(finalPkgName);
                        if (!vpnProfileDatabase.checkPkgExists(finalPkgName)) {
                            vpnProfileDatabase.addDisallowedApps(appsModel);

                        }
                    } else {
                        viewHolder.selectedCH.setChecked(false);
                        AppsListModel appsModel = new AppsListModel();
                        appsModel.setPkgName(finalPkgName);
                        vpnProfileDatabase.removeFromDisallowedList(appsModel);
                    }
                    // Unlike the checkbox listener, the reload here follows either branch,
                    // including when the package was already stored.
                    appsListModels = vpnProfileDatabase.getDisallowedApps();
                }
            });
        }
    }

    // Return the size of your itemsList
    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never asked for a row.
        if(appList != null){
            return appList.size();
        }
        return 0;
    }


    /**
     * Focus listener for the app row; it keeps the target view for the scale and alpha animators.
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
            // Gaining and losing focus set the same drawable as background.
            if(hasFocus){
                v.setBackground(context.getResources().getDrawable(R.drawable.selector_login_fields));
            }else if(!hasFocus){
                v.setBackground(context.getResources().getDrawable(R.drawable.selector_login_fields));
            }
        }

        /**
         * Animates the stored view's horizontal scale to value over 150 ms.
         */
        private void performScaleXAnimation(float value) {
            ObjectAnimator scale = ObjectAnimator.ofFloat(view, "scaleX", value);
            scale.setDuration(150L);
            scale.start();
        }

        /**
         * Animates the stored view's vertical scale to value over 150 ms.
         */
        private void performScaleYAnimation(float value) {
            ObjectAnimator scale = ObjectAnimator.ofFloat(view, "scaleY", value);
            scale.setDuration(150L);
            scale.start();
        }

        /**
         * Only a true argument animates, so the alpha target is always 0.6 here, reached over 150
         * ms.
         */
        private void performAlphaAnimation(boolean value) {
            if(value){
                float alpha = value ? 0.6f : 0.5f;
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", alpha);
                alphaAnimator.setDuration(150L);
                alphaAnimator.start();
            }

        }

    }


}
