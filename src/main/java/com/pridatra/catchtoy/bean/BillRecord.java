package com.pridatra.catchtoy.bean;

/**
 * One paid charge order of the bill list: the money paid, the coins bought, and created_at in
 * Unix seconds.
 */
public class BillRecord {

    /**
     * All three stay as sent; amounts and time must be parsed before use.
     */
    private String money;
    private String coin;
    private String created_at;

    public String getMoney() {
        return money;
    }

    public String getCoin() {
        return coin;
    }

    public String getCreated_at() {
        return created_at;
    }
}
