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
