/*
 * Base for the app's activities that applies the stored light or dark choice on every creation,
 * before subclasses set their layouts.
 */
package com.valtavo.evoguard.view.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.valtavo.evoguard.misc.common.AppConst;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Subclasses supply a layout id, but this class never reads it.
     */
    protected abstract int getLayoutResourceId();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences("shared_pref_light_dark_mode", MODE_PRIVATE);
        boolean darkMode = prefs.getBoolean("locked", false);
        // A true "locked" value means dark: it sets the global AppConst.DARKMODE flag and forces
        // night mode app-wide. Otherwise both go to light.
        if(darkMode) {
            AppConst.DARKMODE = true;
            Log.e("mode", "darkmode");
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppConst.DARKMODE=false;
            Log.e("mode", "LIGHTMODE");
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }
}
