/*
 * Wrapper for the user's usable coupons; the list sits under value.couponList, and each item keeps
 * its face value and dates as strings.
 */
package com.lanbebex.bazhuazu.bean.home;

import java.util.List;

/**
 * 可用饭票列表（getUserCanUseCouponList.aj）：value.couponList 里的每一项是一张现在可以用的饭票。
 */
public class CouponBean {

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

    public static class CouponListBean {

        /** 面额（元） */
        private String couponPrice;
        /** 发放时间 */
        private String createTime;
        /** 到期时间 */
        private String invalidTime;

        public String getCouponPrice() {
            return couponPrice;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getInvalidTime() {
            return invalidTime;
        }
    }
}
