package com.valtavo.evoguard.view.fragments;

import android.net.Uri;

import com.valtavo.evoguard.R;

/**
 * The Terms and Conditions page of the settings screen.
 */
public class TermsAndConditionFragment extends TextPageFragment {

    public TermsAndConditionFragment() {
        super(R.string.terms_and_condition_title, R.string.terms_and_condition_text);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
