/*
 * Gson model for one server record, filled field by field from the JSON keys named in each
 * @SerializedName and listed inside getServersPanelPojo under "server". Keys map to String, boxed
 * Integer or plain Object fields, and every getter returns the stored value unchanged while every
 * setter overwrites it. Object fields take whatever shape the JSON value has, so callers must
 * check the runtime type before casting. Keys missing from the JSON leave their fields null, and
 * the class keeps no state beyond these fields.
 */
package com.valtavo.evoguard.model.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class getServerPanelPojo {

    /**
     * Boxed Integer, so a record whose JSON omits "id" yields null here rather than 0.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("server_group_id")
    @Expose
    private Integer serverGroupId;
    /**
     * Declared Object, so Gson turns a JSON object into a map, an array into a list, a number into
     * a Double and a string into a String; the type depends on the response.
     */
    @SerializedName("flag")
    @Expose
    private Object flag;
    /**
     * Kept as text and separate from the "port" key read into the port field below; both need
     * parsing before any numeric use.
     */
    @SerializedName("server_port")
    @Expose
    private String serverPort;
    /**
     * Object rather than String, unlike serverIp, so this value may arrive as null or as a
     * non-string JSON type.
     */
    @SerializedName("server_ipv4")
    @Expose
    private Object serverIpv4;
    @SerializedName("server_category")
    @Expose
    private String serverCategory;
    /**
     * Null when the key is absent or its JSON value is null; any other value keeps the type Gson
     * gives it.
     */
    @SerializedName("radius_secret")
    @Expose
    private Object radiusSecret;
    @SerializedName("mainserver")
    @Expose
    private Object mainserver;
    @SerializedName("server_group")
    @Expose
    private Object serverGroup;
    @SerializedName("bandwidth_usage")
    @Expose
    private Object bandwidthUsage;
    @SerializedName("service_status")
    @Expose
    private String serviceStatus;
    @SerializedName("logging")
    @Expose
    private String logging;
    /**
     * cpu, memory and disk are Strings, so a numeric reading must be parsed by the caller; Gson
     * stores a bare JSON number in a String field as its text.
     */
    @SerializedName("cpu")
    @Expose
    private String cpu;
    @SerializedName("memory")
    @Expose
    private String memory;
    @SerializedName("disk")
    @Expose
    private String disk;
    /**
     * upload, download, totald, upspeed and downspeed are all Strings, and this class fixes no
     * unit or format for them.
     */
    @SerializedName("upload")
    @Expose
    private String upload;
    @SerializedName("download")
    @Expose
    private String download;
    @SerializedName("totald")
    @Expose
    private String totald;
    @SerializedName("upspeed")
    @Expose
    private String upspeed;
    @SerializedName("downspeed")
    @Expose
    private String downspeed;
    /**
     * This JSON key is camelCase, unlike the snake_case keys above, so any rename must keep the
     * exact spelling the response uses.
     */
    @SerializedName("createdUploaded")
    @Expose
    private Object createdUploaded;
    /**
     * Reads the singular key "max_connection" as Object, distinct from the Integer
     * "max_connections" in MaxConnectionPojo and getServersPanelPojo; a JSON number here becomes a
     * Double, so 10 arrives as 10.0.
     */
    @SerializedName("max_connection")
    @Expose
    private Object maxConnection;
    @SerializedName("ipv6")
    @Expose
    private String ipv6;
    @SerializedName("port")
    @Expose
    private String port;
    @SerializedName("customport")
    @Expose
    private Object customport;
    @SerializedName("protocol")
    @Expose
    private String protocol;
    /**
     * dns, dns1 and dns2 are three independent strings, and nothing here checks that they agree or
     * are set.
     */
    @SerializedName("dns")
    @Expose
    private String dns;
    @SerializedName("dns1")
    @Expose
    private String dns1;
    @SerializedName("dns2")
    @Expose
    private String dns2;
    @SerializedName("server_name")
    @Expose
    private String serverName;
    @SerializedName("server_ip")
    @Expose
    private String serverIp;
    @SerializedName("sshport")
    @Expose
    private String sshport;
    @SerializedName("logintype")
    @Expose
    private String logintype;
    /**
     * enableProxy, proxyserver and proxyport are Object while proxyretry is a String, so a JSON
     * true in these fields comes back as a Boolean and a JSON 1 as a Double.
     */
    @SerializedName("enableProxy")
    @Expose
    private Object enableProxy;
    @SerializedName("proxyserver")
    @Expose
    private Object proxyserver;
    @SerializedName("proxyport")
    @Expose
    private Object proxyport;
    @SerializedName("proxyretry")
    @Expose
    private String proxyretry;
    /**
     * String flags that sit beside the Object fields customheader and customheader2; the class
     * does not link them, so callers read each pair themselves.
     */
    @SerializedName("customheaderenb1")
    @Expose
    private String customheaderenb1;
    @SerializedName("customheaderenb2")
    @Expose
    private String customheaderenb2;
    @SerializedName("customheader")
    @Expose
    private Object customheader;
    @SerializedName("customheader2")
    @Expose
    private Object customheader2;
    /**
     * status and serverEnable hold raw text, so any comparison must match the exact string in the
     * response.
     */
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("server_enable")
    @Expose
    private String serverEnable;
    /**
     * Timestamps stay as raw strings under camelCase keys, and this class does no date parsing.
     */
    @SerializedName("createdAt")
    @Expose
    private String createdAt;
    @SerializedName("updatedAt")
    @Expose
    private String updatedAt;
    /**
     * A per-record count; getServersPanelPojo holds a separate top-level onlineusers, and nothing
     * here keeps the two in step.
     */
    @SerializedName("onlineusers")
    @Expose
    private Integer onlineusers;

    /**
     * Uses the same "ovpn" key as DataOvpnPojo, so either model can read a response that carries
     * that key.
     */
    @SerializedName("ovpn")
    @Expose
    private String ovpn;

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getServerGroupId() {
        return serverGroupId;
    }

    public void setServerGroupId(Integer serverGroupId) {
        this.serverGroupId = serverGroupId;
    }

    public Object getFlag() {
        return flag;
    }

    public void setFlag(Object flag) {
        this.flag = flag;
    }

    public String getServerPort() {
        return serverPort;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    /**
     * Returns Object, so check instanceof String or call toString before treating it as text;
     * returns null when the key is absent.
     */
    public Object getServerIpv4() {
        return serverIpv4;
    }

    public void setServerIpv4(Object serverIpv4) {
        this.serverIpv4 = serverIpv4;
    }

    public String getServerCategory() {
        return serverCategory;
    }

    public void setServerCategory(String serverCategory) {
        this.serverCategory = serverCategory;
    }

    public Object getRadiusSecret() {
        return radiusSecret;
    }

    public void setRadiusSecret(Object radiusSecret) {
        this.radiusSecret = radiusSecret;
    }

    public Object getMainserver() {
        return mainserver;
    }

    public void setMainserver(Object mainserver) {
        this.mainserver = mainserver;
    }

    public Object getServerGroup() {
        return serverGroup;
    }

    public void setServerGroup(Object serverGroup) {
        this.serverGroup = serverGroup;
    }

    public Object getBandwidthUsage() {
        return bandwidthUsage;
    }

    public void setBandwidthUsage(Object bandwidthUsage) {
        this.bandwidthUsage = bandwidthUsage;
    }

    public String getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(String serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public String getMemory() {
        return memory;
    }

    public void setMemory(String memory) {
        this.memory = memory;
    }

    public String getDisk() {
        return disk;
    }

    public void setDisk(String disk) {
        this.disk = disk;
    }

    public String getUpload() {
        return upload;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getTotald() {
        return totald;
    }

    public void setTotald(String totald) {
        this.totald = totald;
    }

    public String getUpspeed() {
        return upspeed;
    }

    public void setUpspeed(String upspeed) {
        this.upspeed = upspeed;
    }

    public String getDownspeed() {
        return downspeed;
    }

    public void setDownspeed(String downspeed) {
        this.downspeed = downspeed;
    }

    public Object getCreatedUploaded() {
        return createdUploaded;
    }

    public void setCreatedUploaded(Object createdUploaded) {
        this.createdUploaded = createdUploaded;
    }

    /**
     * Returns the raw Object, and a cast to Integer throws ClassCastException because Gson stores
     * JSON numbers in Object fields as Double.
     */
    public Object getMaxConnection() {
        return maxConnection;
    }

    public void setMaxConnection(Object maxConnection) {
        this.maxConnection = maxConnection;
    }

    public String getIpv6() {
        return ipv6;
    }

    public void setIpv6(String ipv6) {
        this.ipv6 = ipv6;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public Object getCustomport() {
        return customport;
    }

    public void setCustomport(Object customport) {
        this.customport = customport;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getDns() {
        return dns;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public String getDns1() {
        return dns1;
    }

    public void setDns1(String dns1) {
        this.dns1 = dns1;
    }

    public String getDns2() {
        return dns2;
    }

    public void setDns2(String dns2) {
        this.dns2 = dns2;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getSshport() {
        return sshport;
    }

    public void setSshport(String sshport) {
        this.sshport = sshport;
    }

    public String getLogintype() {
        return logintype;
    }

    public void setLogintype(String logintype) {
        this.logintype = logintype;
    }

    /**
     * Returns the raw JSON value, so check its runtime type first: a boolean, a number and a
     * string each arrive as a different class.
     */
    public Object getEnableProxy() {
        return enableProxy;
    }

    public void setEnableProxy(Object enableProxy) {
        this.enableProxy = enableProxy;
    }

    public Object getProxyserver() {
        return proxyserver;
    }

    public void setProxyserver(Object proxyserver) {
        this.proxyserver = proxyserver;
    }

    public Object getProxyport() {
        return proxyport;
    }

    public void setProxyport(Object proxyport) {
        this.proxyport = proxyport;
    }

    public String getProxyretry() {
        return proxyretry;
    }

    public void setProxyretry(String proxyretry) {
        this.proxyretry = proxyretry;
    }

    public String getLogging() {
        return logging;
    }

    public void setLogging(String logging) {
        this.logging = logging;
    }

    public String getCustomheaderenb1() {
        return customheaderenb1;
    }

    public void setCustomheaderenb1(String customheaderenb1) {
        this.customheaderenb1 = customheaderenb1;
    }

    public String getCustomheaderenb2() {
        return customheaderenb2;
    }

    public void setCustomheaderenb2(String customheaderenb2) {
        this.customheaderenb2 = customheaderenb2;
    }

    public Object getCustomheader() {
        return customheader;
    }

    public void setCustomheader(Object customheader) {
        this.customheader = customheader;
    }

    public Object getCustomheader2() {
        return customheader2;
    }

    public void setCustomheader2(Object customheader2) {
        this.customheader2 = customheader2;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getServerEnable() {
        return serverEnable;
    }

    public void setServerEnable(String serverEnable) {
        this.serverEnable = serverEnable;
    }

    /**
     * May return null, so check for null before comparing it or adding it to another count.
     */
    public Integer getOnlineusers() {
        return onlineusers;
    }

    public void setOnlineusers(Integer onlineusers) {
        this.onlineusers = onlineusers;
    }

    public String getOvpn() {
        return ovpn;
    }

    public void setOvpn(String ovpn) {
        this.ovpn = ovpn;
    }
}
