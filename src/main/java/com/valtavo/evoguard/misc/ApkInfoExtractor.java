/*
 * Wraps a Context to query the PackageManager for installed apps and their details. It lists
 * installed non-system package names, plus two named packages that are kept even when flagged as
 * system apps. It also looks up an app's icon and display label by package name, falling back to
 * the launcher icon or an empty string when the package cannot be found. Each method reads the
 * stored context, so the constructor must receive a usable one.
 */
package com.valtavo.evoguard.misc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.valtavo.evoguard.R;

import java.util.ArrayList;
import java.util.List;

public class ApkInfoExtractor {

    Context context;


    public ApkInfoExtractor(Context context){
        this.context=context;

    }

    public List<String> GetAllInstalledApkInfo(){

        List<String> apkname =new ArrayList<String>();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PackageManager pm = context.getPackageManager();

        List<ApplicationInfo> appList = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for(ApplicationInfo app : appList) {
            // These two packages skip the system-flag check and go straight to the else branch, so
            // they are always listed when installed.
            if(!app.packageName.equals("com.android.chrome") && !app.packageName.equals("com.google.android.youtube")){
                // A zero result for the FLAG_SYSTEM bit means the app is user-installed; system
                // apps outside the two named packages are dropped.
                if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    //Not System Apps
                    apkname.add(app.packageName);

                }

            }else{
                apkname.add(app.packageName);

            }

        }


        return apkname;
    }

    public boolean isSystemPackage(ResolveInfo resInfo) {


        // Returns true when the FLAG_SYSTEM bit is set on the resolved activity's application.
        return ((resInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }


    public Drawable getAppIconByPackageName(String packageName){

        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An uninstalled or unknown package gets the app's own launcher icon instead of null.
            return ContextCompat.getDrawable(context, R.mipmap.ic_launcher);
        }



    }


    public String GetAppName(String packagename){
        ApplicationInfo ai;
        PackageManager pm =context.getPackageManager();
        try {
            ai = pm.getApplicationInfo(packagename, 0);
            if(ai!=null){
                return pm.getApplicationLabel(ai).toString();
            }
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Reached when the package is not found, so callers get an empty label rather than an
        // exception.
        return "";
    }
}
