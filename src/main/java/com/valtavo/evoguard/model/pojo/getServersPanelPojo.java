/*
 * Gson model for a server list response: the top-level keys "max_connections" and "onlineusers" as
 * Integers, plus the "server" array with each element deserialized as a getServerPanelPojo.
 */
package com.valtavo.evoguard.model.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class getServersPanelPojo {

    @SerializedName("max_connections")
    @Expose
    private Integer maxConnections;
    @SerializedName("onlineusers")
    @Expose
    private Integer onlineusers;
    /**
     * Starts null and stays null when "server" is absent, so iterate only after a null check; an
     * empty JSON array gives an empty list.
     */
    @SerializedName("server")
    @Expose
    private List<getServerPanelPojo> server = null;

    public Integer getMaxConnections() {
        return maxConnections;
    }

    public void setMaxConnections(Integer maxConnections) {
        this.maxConnections = maxConnections;
    }

    public Integer getOnlineusers() {
        return onlineusers;
    }

    public void setOnlineusers(Integer onlineusers) {
        this.onlineusers = onlineusers;
    }

    public List<getServerPanelPojo> getServer() {
        return server;
    }

    public void setServer(List<getServerPanelPojo> server) {
        this.server = server;
    }

}
