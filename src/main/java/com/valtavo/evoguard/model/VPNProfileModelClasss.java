/*
 * A data holder for one saved VPN profile, filled and read by callers of the profile database.
 * File name, profile name, path, username and password have both getters and setters. The flag and
 * server IP have only getters and no assignment here, and id has only a setter.
 */
package com.valtavo.evoguard.model;

/**
 * One saved VPN profile row of VPNProfileDatabase.
 */
public class VPNProfileModelClasss {
    private int id;
    private String filename;
    private String profilename;
    private String filepath;
    private String username;
    private String password;
    private String flag;
    private String serverip;

    public void setId(int id) {
        this.id = id;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getProfilename() {
        return profilename;
    }

    public void setProfilename(String profilename) {
        this.profilename = profilename;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns the password exactly as it was set, as plain text.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFlag() {
        return flag;
    }

    public String getServerip() {
        return serverip;
    }
}
