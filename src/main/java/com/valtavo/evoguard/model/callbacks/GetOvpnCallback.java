/*
 * Gson-mapped response body with the JSON keys result, data, message and sc, where the data object
 * is parsed into a DataOvpnPojo. The fields are public and also have getters and setters, so code
 * can use either. @Expose only takes effect when the Gson instance is built with
 * excludeFieldsWithoutExposeAnnotation.
 */
package com.valtavo.evoguard.model.callbacks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valtavo.evoguard.model.pojo.DataOvpnPojo;

public class GetOvpnCallback {
    @Expose
    @SerializedName("result")
    public String result;
    @Expose
    @SerializedName("data")
    public DataOvpnPojo dataOvpnPojo;
    @Expose
    @SerializedName("message")
    public String message;
    @Expose
    @SerializedName("sc")
    public String sc;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public DataOvpnPojo getDataOvpnPojo() {
        return dataOvpnPojo;
    }

    public void setDataOvpnPojo(DataOvpnPojo dataOvpnPojo) {
        this.dataOvpnPojo = dataOvpnPojo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSc() {
        return sc;
    }

    public void setSc(String sc) {
        this.sc = sc;
    }

}
