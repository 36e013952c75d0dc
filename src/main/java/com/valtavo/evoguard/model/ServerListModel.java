/*
 * Mutable holder for one VPN server's connection details: name, flag image address, IP, a separate
 * port string for IKEv2 and OpenVPN, type, ovpn and pem text, credentials, group, status and a
 * measured latency. It has no logic of its own. VPNProfileDatabase fills it from the
 * recent-servers table and reads it back when inserting rows there. That path carries name, flag,
 * IP, both ports, type, ovpn, pem, group and file path, but not credentials, status, latency, the
 * auth flag or the load-balancer array.
 */
package com.valtavo.evoguard.model;

import org.json.JSONArray;

public class ServerListModel {
    private boolean isAuthRequired = false;
    private float latency;
    /**
     * Every string field starts as "", so an unset field reads as an empty string rather than
     * null. A setter can still store null, as getAllVPNRecent does whenever a recent-table column
     * holds NULL.
     */
    private String flagURL = "", serverName = "", userName = "", password = "", serverFilePath = "", serverIP = "", serverPort_IKEV2 = "", serverPort_OpenVPN = "", type = "", ovpn = "", pem = "", groupName = "", status = "", serverEnabledOrDisabled = "";
    /**
     * Has no initializer, so getLB returns null until setLB has been called.
     */
    private JSONArray loadBalancers;

    public boolean isAuthRequired() {
        return isAuthRequired;
    }

    public void setAuthRequired(boolean authRequired) {
        isAuthRequired = authRequired;
    }

    public String getServerEnabledOrDisabled() {
        return serverEnabledOrDisabled;
    }

    public void setServerEnabledOrDisabled(String serverEnabledOrDisabled) {
        this.serverEnabledOrDisabled = serverEnabledOrDisabled;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getFlagURL() {
        return flagURL;
    }

    public void setFlagURL(String flagURL) {
        this.flagURL = flagURL;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getServerFilePath() {
        return serverFilePath;
    }

    public void setServerFilePath(String serverFilePath) {
        this.serverFilePath = serverFilePath;
    }

    public void setServerPort_IKEV2(String serverPort_ikev2) {
        this.serverPort_IKEV2 = serverPort_ikev2;
    }

    public void setServerPort_OpenVPN(String serverPort_OpenVPN) {
        this.serverPort_OpenVPN = serverPort_OpenVPN;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOVPN(String ovpn) {
        this.ovpn = ovpn;
    }

    public void setPem(String pem) {
        this.pem = pem;
    }

    public void setLB(JSONArray lb) {
        this.loadBalancers = lb;
    }

    /**
     * The parameter is a boxed Float while the field is a primitive float, so passing null throws
     * NullPointerException on unboxing.
     */
    public void setLatency(Float latency) {
        this.latency = latency;
    }

    public String getServerIP() {
        return serverIP;
    }

    public String getServerPort_IKEV2() {
        return serverPort_IKEV2;
    }

    public String getType() {
        return type;
    }

    public String getOVPN() {
        return ovpn;
    }

    public String getPem() {
        return pem;
    }

    public JSONArray getLB() {
        return loadBalancers;
    }

    /**
     * Boxes the primitive field, so this never returns null and gives 0.0 before setLatency is
     * called.
     */
    public Float getLatency() {
        return latency;
    }

    public String getServerPort_OpenVPN() {
        return serverPort_OpenVPN;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
