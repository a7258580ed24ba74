/*
 * Maps the usable coupon response to value.couponList. Each CouponListBean keeps the coupon's id,
 * amount, minimum spend and two times as text, and its getters return them unchanged.
 */
package com.lanbebex.bazhuazu.bean.home;

import java.util.List;

/**
 * 商城订单可用的优惠券（getUserCanUseCouponListForB2C.aj）：value.couponList。
 */
public class YouhuiquanBean {

    private ValueBean value;

    public ValueBean getValue() {
        return value;
    }

    public static class ValueBean {

        private List<CouponListBean> couponList;

        public List<CouponListBean> getCouponList() {
            return couponList;
        }
    }

    /** 一张优惠券：用户券 id、面额、满多少元可用、有效期 */
    public static class CouponListBean {

        private String couponId;
        /**
         * The amount and the minimum spend stay strings, so comparing them with an order total
         * needs them parsed to numbers first.
         */
        private String couponPrice;
        private String couponRestriction;
        /**
         * createTime and invalidTime are unparsed strings; no expiry check happens here.
         */
        private String createTime;
        private String invalidTime;

        public String getCouponId() {
            return couponId;
        }

        public String getCouponPrice() {
            return couponPrice;
        }

        public String getCouponRestriction() {
            return couponRestriction;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getInvalidTime() {
            return invalidTime;
        }
    }
}
