/*
 * Keeps the fixed key strings for websocket messages in one place, so the code that builds and
 * reads them uses identical spellings.
 */
package com.pridatra.catchtoy.network.websocket;

public class MessageKeys {
    public static final String ACTION = "action";
    public static final String DATA = "data";
    public static final String INDEX = "index";
    public static final String GOODS = "goods";
    public static final String USER_LIST = "userList";
    public static final String USER_WAIT = "userWait";
    public static final String BROADCAST = "broadcast";
}
