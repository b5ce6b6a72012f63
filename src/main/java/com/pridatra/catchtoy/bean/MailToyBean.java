package com.pridatra.catchtoy.bean;

/**
 * A caught toy in the mail list, with the row's selection; sf 1 marks a toy sent by express
 * (SF) rather than normal post.
 */
public class MailToyBean {

    /**
     * Both ids are kept from PostToyInfo.ListArrBean.
     */
    private String id;
    private String goods_id;
    private String goodsName;
    private String goodsImage;
    private String coin;
    private int sf;
    /**
     * selected is the row's check state and starts false for a new bean.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsImage() {
        return goodsImage;
    }

    public void setGoodsImage(String goodsImage) {
        this.goodsImage = goodsImage;
    }

    /**
     * coin and goods_id have setters but no getters here.
     */
    public void setCoin(String coin) {
        this.coin = coin;
    }

    public int getSf() {
        return sf;
    }

    public void setSf(int sf) {
        this.sf = sf;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
