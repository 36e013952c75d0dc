/*
 * A plain holder for one installed app, filled through setters. Only the package name, app name
 * and icon can be read back. The main screen uses the package names of the apps the database
 * returns as the set of apps that bypass the VPN.
 */
package com.valtavo.evoguard.model;

import android.graphics.drawable.Drawable;

/**
 * One installed app on the app-list screen; isChecked is "1" or "0".
 */
public class AppsListModel {
    private int id;
    private String pkgName;
    private String appName;
    private Drawable appIcon;
    /**
     * Kept as a String, not a boolean, so callers compare text values.
     */
    private String isChecked;

    public void setId(int id) {
        this.id = id;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public void setIsChecked(String isChecked) {
        this.isChecked = isChecked;
    }
}
