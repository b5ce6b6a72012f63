package com.pridatra.catchtoy.bean;

/**
 * One recharge option: text is the HTML label shown, money the amount sent with the order.
 */
public class ChargeInfo {

    private String money;
    /**
     * text is HTML, so it must be parsed as HTML before display rather than set as plain text.
     */
    private String text;

    public String getMoney() {
        return money;
    }

    public String getText() {
        return text;
    }
}
