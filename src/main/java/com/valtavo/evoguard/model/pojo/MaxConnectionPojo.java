/*
 * Gson model for two counts read from the JSON keys "max_connections" and "onlineusers", the same
 * pair of keys that getServersPanelPojo reads at its top level.
 */
package com.valtavo.evoguard.model.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MaxConnectionPojo {

    /**
     * Boxed Integer, so an absent or null key gives null here, and unboxing that into an int
     * throws NullPointerException.
     */
    @SerializedName("max_connections")
    @Expose
    private Integer maxConnections;
    @SerializedName("onlineusers")
    @Expose
    private Integer onlineusers;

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

}
