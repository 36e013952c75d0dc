/*
 * Subclasses pass a title resource id and a text resource id to the constructor. onCreateView
 * inflates the shared page layout, writes the text into it, and writes the title into a TextView
 * that belongs to the host activity rather than to this fragment.
 */
package com.valtavo.evoguard.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valtavo.evoguard.R;

/**
 * A page of the settings screen's frame: a text from a string resource, its title in the toolbar.
 */
public abstract class TextPageFragment extends Fragment {
    private final int titleResId;
    private final int textResId;

    /**
     * Each subclass needs a public no-argument constructor that calls this, because the framework
     * recreates fragments through that constructor.
     */
    protected TextPageFragment(int titleResId, int textResId) {
        this.titleResId = titleResId;
        this.textResId = textResId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. The host activity's layout must contain toolbar_logout, or the cast
        // result is null and setText throws.
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        ((TextView) getActivity().findViewById(R.id.toolbar_logout)).setText(titleResId);
        ((TextView) view.findViewById(R.id.tv_page_text)).setText(textResId);
        return view;
    }
}
