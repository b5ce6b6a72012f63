package com.pridatra.catchtoy.bean;

/**
 * Alipay order from the web page's pay request; orderString goes to the Alipay SDK unchanged.
 */
public class AliPayEntity {

    /**
     * Filled only by Gson from the pay request; there is no setter.
     */
    private String orderString;

    public String getOrderString() {
        return orderString;
    }
}
