package com.home.services;

/**
 * This class contains new API URL consts.
 */
public class URLConsts {
    /**
     * Base for all prefixes in URL. It must end in a slash.
     */
    public static String apiNew = "https://api.smarthome.example/API/";

    public static String clientBridge = "client.smarthome.example";
}
