/*
 * Supplies the Privacy Policy title and text resources to TextPageFragment, which inflates the
 * page and sets the host toolbar title.
 */
package com.valtavo.evoguard.view.fragments;

import android.net.Uri;

import com.valtavo.evoguard.R;

/**
 * The Privacy Policy page of the settings screen.
 */
public class PrivacyPolicyFragment extends TextPageFragment {

    public PrivacyPolicyFragment() {
        super(R.string.privacy_policy_title, R.string.privacy_policy_text);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
