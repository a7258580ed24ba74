/*
 * Holds one order line: the order and item ids, name, description and image strings, initial and
 * actual unit prices, a sale count and a total price, with createTime, modifyTime, creator and
 * modifier typed as Object. Every accessor reads or writes its own field directly, and no value is
 * computed from another.
 */
package com.lanbebex.bazhuazu.bean.home;

public class OrderMessageBean {

    /**
     * Typed as Object, so getCreateTime returns whatever was stored, and the caller must check its
     * type before formatting or comparing it. The same holds for the next three fields.
     */
    private Object createTime;
    private Object modifyTime;
    private Object creator;
    private Object modifier;
    /**
     * A long, so it holds ids past the int limit: 2147483648 fits here but would wrap to
     * -2147483648 in an int.
     */
    private long orderId;
    private int spuId;
    private int skuId;
    private Object spuBrandId;
    private int spuTypeCode;
    private Object spuTypeId;
    private String spuName;
    private String spuDesc;
    private String spuImg;
    /**
     * Prices are doubles, each stored as its nearest binary value. For instance, 0.1 + 0.2
     * evaluates to 0.30000000000000004, so exact equality checks on sums of these fields can fail.
     */
    private double initialUnitPrice;
    private double actualUnitPrice;
    private int saleNumber;
    /**
     * Set on its own and never derived here. After setActualUnitPrice(2.5) and setSaleNumber(3),
     * getTotalPrice still returns 0.0 until setTotalPrice is called.
     */
    private double totalPrice;
    private Object promotionStatus;

    public Object getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Object createTime) {
        this.createTime = createTime;
    }

    public Object getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Object modifyTime) {
        this.modifyTime = modifyTime;
    }

    public Object getCreator() {
        return creator;
    }

    public void setCreator(Object creator) {
        this.creator = creator;
    }

    public Object getModifier() {
        return modifier;
    }

    public void setModifier(Object modifier) {
        this.modifier = modifier;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public int getSpuId() {
        return spuId;
    }

    public void setSpuId(int spuId) {
        this.spuId = spuId;
    }

    public int getSkuId() {
        return skuId;
    }

    public void setSkuId(int skuId) {
        this.skuId = skuId;
    }

    public Object getSpuBrandId() {
        return spuBrandId;
    }

    public void setSpuBrandId(Object spuBrandId) {
        this.spuBrandId = spuBrandId;
    }

    public int getSpuTypeCode() {
        return spuTypeCode;
    }

    public void setSpuTypeCode(int spuTypeCode) {
        this.spuTypeCode = spuTypeCode;
    }

    public Object getSpuTypeId() {
        return spuTypeId;
    }

    public void setSpuTypeId(Object spuTypeId) {
        this.spuTypeId = spuTypeId;
    }

    public String getSpuName() {
        return spuName;
    }

    public void setSpuName(String spuName) {
        this.spuName = spuName;
    }

    public String getSpuDesc() {
        return spuDesc;
    }

    public void setSpuDesc(String spuDesc) {
        this.spuDesc = spuDesc;
    }

    public String getSpuImg() {
        return spuImg;
    }

    public void setSpuImg(String spuImg) {
        this.spuImg = spuImg;
    }

    public double getInitialUnitPrice() {
        return initialUnitPrice;
    }

    public void setInitialUnitPrice(double initialUnitPrice) {
        this.initialUnitPrice = initialUnitPrice;
    }

    public double getActualUnitPrice() {
        return actualUnitPrice;
    }

    public void setActualUnitPrice(double actualUnitPrice) {
        this.actualUnitPrice = actualUnitPrice;
    }

    public int getSaleNumber() {
        return saleNumber;
    }

    public void setSaleNumber(int saleNumber) {
        this.saleNumber = saleNumber;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public Object getPromotionStatus() {
        return promotionStatus;
    }

    public void setPromotionStatus(Object promotionStatus) {
        this.promotionStatus = promotionStatus;
    }
}
