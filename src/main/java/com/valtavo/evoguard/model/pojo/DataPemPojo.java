/*
 * Gson model that reads the JSON key "pem" into a string, which stays null when the key is
 * missing.
 */
package com.valtavo.evoguard.model.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataPemPojo {

    @SerializedName("pem")
    @Expose
    private String pem;

    public String getPem() {
        return pem;
    }

    public void setPem(String pem) {
        this.pem = pem;
    }

}
