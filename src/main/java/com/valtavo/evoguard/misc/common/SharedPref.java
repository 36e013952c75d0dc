package com.valtavo.evoguard.misc.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the chosen VPN protocol: "vpnprotocolautomatic", "vpnprotocolopenvpn" or
 * "vpnprotocolikeyv2". Callers switch on it, so an unsaved choice reads as automatic.
 */
public class SharedPref {
    private static final String PREF_NAME = "vpnprotocolpref";
    private static final String KEY_PROTOCOL = "vpnprotocol";
    private static final String KEY_PROFILE_NAME = "profilename";

    public SharedPref(Context context) {
    }

    public String getVPNProtocolPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_PROTOCOL, "vpnprotocolautomatic");
    }

    public void setVPNProtocolPref(Context context, String protocol, String profileName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_PROTOCOL, protocol);
        editor.putString(KEY_PROFILE_NAME, profileName);
        editor.apply();
    }
}
