package com.valtavo.evoguard.misc;

public class AppConstants {

    /**
     * Holds the server address as a non-final static, so any code can reassign it at run time.
     */
    public static String SERVER_URL = "https://pastebin.com/raw/JAvpKJZE";
}
