/*
 * Gson model holding the JSON array under the key "customfield" as a list of CustomfieldPojo
 * entries; the list stays null when that key is absent.
 */
package com.valtavo.evoguard.model.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CustomfieldsPojo {


    @SerializedName("customfield")
    @Expose
    private List<CustomfieldPojo> customfield = null;

    public List<CustomfieldPojo> getCustomfield() {
        return customfield;
    }

    public void setCustomfield(List<CustomfieldPojo> customfield) {
        this.customfield = customfield;
    }

}
