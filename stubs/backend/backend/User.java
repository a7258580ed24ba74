// Part of the stand-in backend (see Main): one registered user.
package backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** A user, registered at the first login of a phone number. Guarded by the Store's lock. */
final class User {

    final String userId;
    final String phone;
    String nickName = "";
    String imgUrl = "";
    String identity = "";
    /** The token of the current login; a new login replaces it, logging out clears it. */
    String token;
    /**
     * Points records, oldest first; each has "integral" (+ earned, - spent), "integralType" (1 = 购物送积分,
     * other = 其他来源) and "createTime" (AccountApi.addPoints makes one). The balance is their sum.
     */
    final List<JsonObject> points = new ArrayList<>();
    /**
     * Delivery addresses (AccountApi): addressId, name, mobilePhone, province, cityId, district,
     * additionalAddress, fullAddress, isDefault ("1" for at most one).
     */
    final List<JsonObject> addresses = new ArrayList<>();
    /** Bank accounts (AccountApi): accountId, userName, bankAccount, bankAddress, mobilePhone, isDefault. */
    final List<JsonObject> bankAccounts = new ArrayList<>();
    /**
     * Card coupons held; each has "used" (boolean). Shop coupons (ShopApi) also have couponId, couponBusinessType
     * 2, couponName, couponPrice and couponRestriction (yuan, text), createTime and invalidTime ("yyyy.MM.dd").
     */
    final List<JsonObject> coupons = new ArrayList<>();
    /**
     * Cards bound to the user. A meal card has cardId, merId (the merchant in Store.merchants that issued
     * it), cardType "10020" and cardBalance (2-decimal text, e.g. "0.00"): recharges add to it, restaurant
     * bookings paid by card (RestaurantApi) take from it and refunds give back.
     */
    final List<JsonObject> cards = new ArrayList<>();
    /**
     * The user's orders of every kind (restaurant bookings and direct pay, card recharges, shop orders...),
     * oldest first, listed newest first by queryUserOrderListByPageCond.aj (ShopApi). Each has at
     * least orderId, orderBusinessType, orderType, orderMainStatus, orderBusinessStatus, payTypeDetail (ints),
     * merName, merIcon, initialPrice, actualPrice (text), createTime and payTime ("yyyy-MM-dd HH:mm:ss").
     * An unpaid order (orderBusinessStatus 1000) that carries paidStatus (int) is paid through ShopApi's
     * payment notices (alipayNotify.aj / wxpayNotify.aj), which move it to paidStatus.
     */
    final List<JsonObject> orders = new ArrayList<>();
    /** 公交币 balance. */
    BigDecimal transitCurrency = BigDecimal.ZERO;

    User(String userId, String phone) {
        this.userId = userId;
        this.phone = phone;
    }
}
