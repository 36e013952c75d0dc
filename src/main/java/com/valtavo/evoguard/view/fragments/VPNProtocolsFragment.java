package com.valtavo.evoguard.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valtavo.evoguard.R;
import com.valtavo.evoguard.misc.common.SharedPref;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link VPNProtocolsFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link VPNProtocolsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class VPNProtocolsFragment extends Fragment implements View.OnClickListener {
    /**
     * Assigned at construction, before the fragment is attached; init() overwrites it with the
     * attached context before any read.
     */
    private Context context=getContext();
    private Activity activity=getActivity();
    //vpn Protocol imageViews
    ImageView automaticIV,openVPNIV,ikev2IV;
    TextView automaticDetailsTV,openVPNDetailsTV,ikev2DetailsTV;
    RelativeLayout rl_automatic,rl_open_vpn,rl_ikev2;
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Read from the arguments bundle in onCreate; stays null when no arguments were set.
     */
    private String mParam1;
    private String mParam2;
    SharedPref sharedPref;
    private OnFragmentInteractionListener mListener;

    public VPNProtocolsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment VPNProtocolsFragment.
     */
    public static VPNProtocolsFragment newInstance(String param1, String param2) {
        // Parameters go through the arguments bundle rather than constructor fields, so they are
        // restored when the system recreates the fragment with the empty constructor.
        VPNProtocolsFragment fragment = new VPNProtocolsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was built with the constructor instead of newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_vpnprotocols, container, false);
        // The title is set before init() so the toolbar shows the screen name even if view lookup
        // later fails.
        setTitle();
        init(view);
        return view;
    }

    /**
     * Views are looked up in the fragment's own inflated layout, which is not yet attached to the
     * activity's hierarchy here.
     */
    private void init(View view) {
        context = getContext();
        sharedPref = new SharedPref(context);
        //get Protocols ImageViews
        automaticIV =view.findViewById(R.id.iv_automatic);
        openVPNIV =view.findViewById(R.id.iv_open_vpn);
        ikev2IV =view.findViewById(R.id.iv_ikev2);

        // get Protocols Textviews
        automaticDetailsTV =view.findViewById(R.id.tv_automatic_detail);
        openVPNDetailsTV =view.findViewById(R.id.tv_open_vpn_details);
        ikev2DetailsTV =view.findViewById(R.id.tv_ikeyv2_details);


        //get Protocols Relative Layouts
        rl_automatic =view.findViewById(R.id.rl_automatic);
        rl_open_vpn =view.findViewById(R.id.rl_open_vpn);
        rl_ikev2 =view.findViewById(R.id.rl_ikev2);


        // Listeners and the saved selection are applied only after all nine views are assigned,
        // since both dereference them.
        setClickListeners();
        setLastSavedProtocol();
        automaticDetailsTV.setText(Html.fromHtml("<b>Automatic (recommended): </b>App will automatically pick the protocol most appropriate for your network."));
        openVPNDetailsTV.setText(Html.fromHtml("<b>OpenVPN : </b>Best combination of speed and security, but may not work on all networks."));
        ikev2DetailsTV.setText(Html.fromHtml("<b>IKEv2 : </b>May not work on all networks"));


    }

    private void setClickListeners() {
        rl_automatic.setOnClickListener(this);
        rl_open_vpn.setOnClickListener(this);
        rl_ikev2.setOnClickListener(this);
    }

    /**
     * Exactly one check mark stays visible: each branch saves its key and shows its own image
     * while hiding the other two.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.rl_automatic:
                // These keys must match the cases in setLastSavedProtocol, or the selection will
                // not be restored on the next visit.
                sharedPref.setVPNProtocolPref(getContext(),"vpnprotocolautomatic","");
                automaticIV.setVisibility(View.VISIBLE);
                openVPNIV.setVisibility(View.GONE);
                ikev2IV.setVisibility(View.GONE);
                break;
            case R.id.rl_open_vpn:
                sharedPref.setVPNProtocolPref(getContext(),"vpnprotocolopenvpn","");
                openVPNIV.setVisibility(View.VISIBLE);
                automaticIV.setVisibility(View.GONE);
                ikev2IV.setVisibility(View.GONE);
                break;
            case R.id.rl_ikev2:
                sharedPref.setVPNProtocolPref(getContext(),"vpnprotocolikeyv2","");
                ikev2IV.setVisibility(View.VISIBLE);
                automaticIV.setVisibility(View.GONE);
                openVPNIV.setVisibility(View.GONE);
                break;
        }

    }
    /**
     * Restores the check mark from preferences; an unknown or unsaved value matches no case and
     * leaves the layout's default visibility.
     */
    private void setLastSavedProtocol() {
        String lastProtocol=sharedPref.getVPNProtocolPref(context);

        switch (lastProtocol){
            case "vpnprotocolautomatic":
                automaticIV.setVisibility(View.VISIBLE);
                openVPNIV.setVisibility(View.GONE);
                ikev2IV.setVisibility(View.GONE);
                break;
            case "vpnprotocolopenvpn":
                automaticIV.setVisibility(View.GONE);
                openVPNIV.setVisibility(View.VISIBLE);
                ikev2IV.setVisibility(View.GONE);
                break;
            case "vpnprotocolikeyv2":
                automaticIV.setVisibility(View.GONE);
                openVPNIV.setVisibility(View.GONE);
                ikev2IV.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Forwards to the host activity; does nothing after onDetach has cleared the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    private void setTitle() {
        TextView textView = getActivity().findViewById(R.id.toolbar_logout);
        textView.setText("VPN Protocol");
    }
    /**
     * Fails fast when the host lacks the listener, so every attached instance has a non-null
     * mListener until onDetach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference keeps the detached fragment from holding on to the activity.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
