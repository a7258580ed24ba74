/*
 * Mutable request model for a card-paid booking order: merchant and booth details, user contact,
 * pick-up time, meal period and the dish list. Every scalar is a String, so numeric ids and codes
 * must be turned into text before they are set. Each getter becomes a JSON key, so renaming one
 * changes the request.
 */
package com.lanbebex.bazhuazu.bean.home;

import java.util.ArrayList;

/**
 * 餐卡支付的预订订单（createCardPaidCardBookOrder.aj 的 JSON 请求体，fastjson 按 getter 输出）。
 */
public class EntrepotPayOrderVo {

    private String userId;
    private String merId;
    /**
     * An opaque string that is only stored and returned; this type gives it no format.
     */
    private String randomKey;
    private String merType;
    private String merName;
    /** 取餐时间 yyyy-MM-dd HH:mm:ss */
    private String takeTime;
    private String boothId;
    private String boothName;
    private String sourceType;
    private String address;
    private String userMobile;
    /** 餐次 1 早餐 2 午餐 3 晚餐 */
    private String menuType;
    /**
     * Holds EntityShopCarPay items, not the menu's dish beans, so cart entries must be converted
     * before they are set.
     */
    private ArrayList<EntityShopCarPay> dishList;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMerId() {
        return merId;
    }

    public void setMerId(String merId) {
        this.merId = merId;
    }

    public String getRandomKey() {
        return randomKey;
    }

    public void setRandomKey(String randomKey) {
        this.randomKey = randomKey;
    }

    public String getMerType() {
        return merType;
    }

    public void setMerType(String merType) {
        this.merType = merType;
    }

    public String getMerName() {
        return merName;
    }

    public void setMerName(String merName) {
        this.merName = merName;
    }

    public String getTakeTime() {
        return takeTime;
    }

    public void setTakeTime(String takeTime) {
        this.takeTime = takeTime;
    }

    public String getBoothId() {
        return boothId;
    }

    public void setBoothId(String boothId) {
        this.boothId = boothId;
    }

    public String getBoothName() {
        return boothName;
    }

    public void setBoothName(String boothName) {
        this.boothName = boothName;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public String getMenuType() {
        return menuType;
    }

    public void setMenuType(String menuType) {
        this.menuType = menuType;
    }

    public ArrayList<EntityShopCarPay> getDishList() {
        return dishList;
    }

    public void setDishList(ArrayList<EntityShopCarPay> dishList) {
        this.dishList = dishList;
    }
}
