/*
 * Response with coupon counts by state (can use, invalid, used) and a list of coupon records, plus
 * a dish number and name at the top level. Status and type codes are ints, while prices and times
 * stay as strings.
 */
package com.lanbebex.bazhuazu.bean.home;

import com.lanbebex.bazhuazu.bean.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class EntityCoupon extends  BaseEntity implements Serializable{
    public value value = new EntityCoupon.value();
    public static class value implements Serializable {
        /**
         * The three counts are stored independently; nothing ties them to couponList's size.
         */
        public int canUseCount;
        public int invalidCount;
        public int usedCount;
        /**
         * Starts empty. Each element is an orderList record.
         */
        public ArrayList<EntityCoupon.value.orderList> couponList = new ArrayList<>();

        public static class orderList implements Serializable {
            public int orderBusinessStatus;
            public int couponBusinessType;
            public int couponRestriction;
            public int isUse;
            public String kid = "";
            public String userId = "";
            public String couponId = "";
            public String couponName = "";
            public String couponPrice = "";
            public String couponRange = "";
            public String initialPrice = "";
            public String couponDes = "";
            public String actualPrice = "";
            public String createTime = "";
            public String invalidTime = "";
        }
    }
    public int dishNumber;
    public String dishName = "";
}
