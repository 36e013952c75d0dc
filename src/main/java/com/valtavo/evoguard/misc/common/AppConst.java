package com.valtavo.evoguard.misc.common;

import org.json.JSONArray;

/**
 * App-wide settings and the fields of the current connection, which Utils.clearAPPConst resets.
 */
public class AppConst {
    public static boolean DARKMODE = false;
    /**
     * True: the login form asks for the panel address, so no panel host is fixed here.
     */
    public static boolean OPENURL = true;
    public static String WHMCS_SERVER_URL = "";
    public static String SIGNUP_LINK = "";
    /**
     * Sent with each server-list request; the reply's "sc" is checked against it.
     */
    public static String RANDOM_NUMBER = Utils.getRandomNumber();
    /**
     * Milliseconds a server ping may take before the server counts as unreachable.
     */
    public static int latencyTimeOut = 2000;

    public static int Profile_ID = 0;
    public static String Profilename = "";
    public static String ProfileUsername = "";
    public static String ProfilePassword = "";
    public static String ProfilePath = "";
    public static String flagURL = "";
    public static String serverPort_OpenVPN = "";
    public static String serverPort_IKEV2 = "";
    public static String serverIP = "";
    public static String type = "";
    public static JSONArray lb = null;
    public static String ovpn = "";
    public static String pem = "";
    public static String lastvpn = "";
    public static String mGateway = "";
    public static String filePath = "";
    public static String filename = "";
    public static String groupname = "";
    public static String latency = "";
}
