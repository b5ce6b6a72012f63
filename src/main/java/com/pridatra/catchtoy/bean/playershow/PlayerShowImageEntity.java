package com.pridatra.catchtoy.bean.playershow;

/**
 * One photo of a show: small is the thumbnail URL, normal the full picture.
 */
public class PlayerShowImageEntity {

    /**
     * The thumbnail URL; load normal where the full picture is needed.
     */
    private String small;
    private String normal;

    public String getSmall() {
        return small;
    }

    public String getNormal() {
        return normal;
    }
}
