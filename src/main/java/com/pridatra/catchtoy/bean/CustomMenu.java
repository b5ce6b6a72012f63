package com.pridatra.catchtoy.bean;

/**
 * Server-defined profile menu entry; tapping it opens url in the web screen under title.
 */
public class CustomMenu {

    /**
     * Both fields come only from the server; there are no setters.
     */
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
