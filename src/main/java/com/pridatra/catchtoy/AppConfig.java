package com.pridatra.catchtoy;

/**
 * Server addresses. Both come from Java system properties ("catchtoy.apiBaseUrl",
 * "catchtoy.webSocketUrl"), so runs and tests can point the app at another server; the defaults
 * are placeholder hosts. apiBaseUrl has no trailing slash (ServerApi appends "/appv1" etc.) and
 * is replaced at runtime when a host check picks another host.
 */
public class AppConfig {

    /**
     * Not final: a host check may assign a new value at runtime, and later calls read whatever is
     * stored here.
     */
    public static String apiBaseUrl = System.getProperty("catchtoy.apiBaseUrl", "https://api.catchtoy.example");

    public static String webSocketUrl = System.getProperty("catchtoy.webSocketUrl", "ws://ws.catchtoy.example");
}
