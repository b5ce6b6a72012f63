package com.pridatra.catchtoy.bean;

/**
 * What to share and where: show 1 shares a web page (url, title, desc, thumb), show 2 the image
 * at thumb; to is the platform code (102 QZone, 103 WeChat, 104 WeChat moments, 107 QQ).
 */
public class ShareInfo {

    private String title;
    private String desc;
    private String url;
    private String thumb;
    private int to;
    private int show;

    /**
     * Shares the image at thumb.
     */
    public ShareInfo(String thumb, int to, int show) {
        // Only the image fields are set, so title, desc and url stay null; this form fits show 2
        // and not a web page share.
        this.thumb = thumb;
        this.to = to;
        this.show = show;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getThumb() {
        return thumb;
    }

    public int getTo() {
        return to;
    }

    public int getShow() {
        return show;
    }
}
