/*
 * Gson model that reads the JSON key "ovpn" into a string, readable through the public field or
 * through its accessors.
 */
package com.valtavo.evoguard.model.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataOvpnPojo {

    @SerializedName("ovpn")
    @Expose
    public String ovpn;

    public String getOvpn() {
        return ovpn;
    }

    public void setOvpn(String ovpn) {
        this.ovpn = ovpn;
    }
}
