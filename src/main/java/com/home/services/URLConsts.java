package com.home.services;

/**
 * This class contains new API URL consts.
 */
public class URLConsts {
    /**
     * Base for all prefixes in URL. It must end in a slash. The system properties "api.base" and
     * "bridge.host" point them at another server.
     */
    public static String apiNew = System.getProperty("api.base", "https://api.smarthome.example/API/");

    public static String clientBridge = System.getProperty("bridge.host", "client.smarthome.example");
}
