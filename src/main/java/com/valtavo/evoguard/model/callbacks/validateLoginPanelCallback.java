package com.valtavo.evoguard.model.callbacks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valtavo.evoguard.model.pojo.PanelUserPojo;

/**
 * Gson response of the panel login. Boolean is boxed, so a missing "success" key gives null.
 */
public class validateLoginPanelCallback {
    @Expose
    @SerializedName("success")
    private Boolean success;
    @Expose
    @SerializedName("access_token")
    private String accessToken;
    @Expose
    @SerializedName("user")
    private PanelUserPojo user;

    public Boolean getSuccess() {
        return success;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public PanelUserPojo getUser() {
        return user;
    }
}
