/*
 * Gson-mapped response holding a success flag, a list of getServicesPojo entries under "services",
 * and maxsize, which is kept as a string.
 */
package com.valtavo.evoguard.model.callbacks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valtavo.evoguard.model.pojo.getServicesPojo;

import java.util.List;

public class getServicesPanelCallback {
    @Expose
    @SerializedName("success")
    private Boolean success;
    @Expose
    @SerializedName("services")
    private List<getServicesPojo> services;
    @Expose
    @SerializedName("maxsize")
    private String maxsize;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public List<getServicesPojo> getServices() {
        return services;
    }

    public void setServices(List<getServicesPojo> services) {
        this.services = services;
    }

    public String getMaxsize() {
        return maxsize;
    }

    public void setMaxsize(String maxsize) {
        this.maxsize = maxsize;
    }
}
