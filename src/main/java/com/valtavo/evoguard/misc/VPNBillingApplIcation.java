package com.valtavo.evoguard.misc;

import android.app.Application;

/**
 * The app's Application; lets code without a Context read string resources.
 */
public class VPNBillingApplIcation extends Application {
    private static VPNBillingApplIcation instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static String resString(int resId) {
        return instance.getString(resId);
    }
}
