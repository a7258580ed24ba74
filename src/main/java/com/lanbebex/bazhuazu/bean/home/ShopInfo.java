package com.lanbebex.bazhuazu.bean.home;

import java.io.Serializable;

/**
 * 商城网页通过 android.payHandle(json) 交给提交订单页的商品：商品、所选规格、单价和所选数量。
 * 作为 Intent 的 Serializable 附加数据 "shopInfo" 传递。
 */
public class ShopInfo implements Serializable {

    private String goodsId;
    private String goodsName;
    private String goodsImg;
    /** 所选规格的 id（下单时作 productId） */
    private String skuId;
    /** 所选规格的文字，如 "颜色:红色 尺码:L" */
    private String skuStr;
    /** 单价（元） */
    private Double price;
    /** 所选数量 */
    private int selectedNum;

    /**
     * The goods as the four-argument payHandle bridges give it: no spec chosen (the server then takes the goods'
     * first one), one piece. price is turned into a Double through its text, so 59.9f stays 59.9.
     */
    public ShopInfo(String goodsId, String goodsName, String goodsImg, float price) {
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.goodsImg = goodsImg;
        this.price = Double.valueOf(Float.toString(price));
        this.skuId = "";
        this.skuStr = "";
        this.selectedNum = 1;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getSkuStr() {
        return skuStr;
    }

    public Double getPrice() {
        return price;
    }

    public int getSelectedNum() {
        return selectedNum;
    }
}
