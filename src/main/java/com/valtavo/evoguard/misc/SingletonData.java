/*
 * One process-wide instance, built when the class loads, shares the server list and the two VPN
 * engine handles between screens. LaunchVPN_IKEV2 stores each handle when its binding connects and
 * sets it back to null when the service is lost. Readers must therefore expect null before binding
 * or after an engine goes away.
 */
package com.valtavo.evoguard.misc;

import com.valtavo.evoguard.model.ServerListModel;

import de.blinkt.openvpn.core.IOpenVPNServiceInternal;

import java.util.ArrayList;

import org.strongswan.android.logic.VpnStateService;

/**
 * Holds the server list that the login paths fill, and the two bound VPN engines.
 */
public class SingletonData {
    private static final SingletonData instance = new SingletonData();
    /**
     * Starts empty. The main screen groups whatever list is here when it is created, and its
     * connect button falls back to this list's first entry.
     */
    private ArrayList<ServerListModel> serverList = new ArrayList<>();
    private IOpenVPNServiceInternal openVPNService;
    private VpnStateService iKEV2Service;

    public static SingletonData getInstance() {
        return instance;
    }

    public ArrayList<ServerListModel> getServerList() {
        return serverList;
    }

    public void setServerList(ArrayList<ServerListModel> serverList) {
        this.serverList = serverList;
    }

    public IOpenVPNServiceInternal getOpenVPNService() {
        return openVPNService;
    }

    public void setOpenVPNService(IOpenVPNServiceInternal openVPNService) {
        this.openVPNService = openVPNService;
    }

    public VpnStateService getIKEV2Service() {
        return iKEV2Service;
    }

    public void setIKEV2Service(VpnStateService iKEV2Service) {
        this.iKEV2Service = iKEV2Service;
    }
}
