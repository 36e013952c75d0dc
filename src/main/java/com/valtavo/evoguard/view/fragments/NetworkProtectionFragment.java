/*
 * Supplies the Network Protection title and text resources to TextPageFragment, which inflates the
 * page and puts the title into the host's toolbar.
 */
package com.valtavo.evoguard.view.fragments;

import android.net.Uri;

import com.valtavo.evoguard.R;

/**
 * The Network Protection page of the settings screen.
 */
public class NetworkProtectionFragment extends TextPageFragment {

    public NetworkProtectionFragment() {
        super(R.string.network_protection_title, R.string.network_protection_text);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
