/*
 * Gson fills this from a reply holding "success" and a nested "connection" object. The @Expose
 * marks matter only when the Gson instance is built to exclude unexposed fields.
 */
package com.valtavo.evoguard.model.callbacks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valtavo.evoguard.model.pojo.MaxConnectionPojo;

/**
 * Gson response wrapper for the connection limit of a service.
 */
public class GetMaxConnectionCallback {
    /**
     * Boxed, so a reply without the key leaves it null, and unboxing it then throws a
     * NullPointerException.
     */
    @Expose
    @SerializedName("success")
    private Boolean success;
    @Expose
    @SerializedName("connection")
    private MaxConnectionPojo connection;

    public Boolean getSuccess() {
        return success;
    }

    public MaxConnectionPojo getConnection() {
        return connection;
    }
}
