/*
 * Response whose value holds an available coupon amount and a list of card records. Each card
 * record has ids, a merchant, a balance, a pay time and a price string.
 */
package com.lanbebex.bazhuazu.bean.home;

import com.lanbebex.bazhuazu.bean.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class EntityNewCoupon extends BaseEntity {
    public val value = new val();

    @Override
    public String toString() {
        return "EntityCard{" +
                "value=" + value +
                '}';
    }

    public static class val implements Serializable{

        /**
         * Boxed Double with no initializer, so it is null until set; unboxing it while null throws
         * NullPointerException.
         */
        public Double couponPrice ;//可用优惠券金额
        /**
         * Starts empty; elements are li records whose fields all start as empty strings.
         */
        public ArrayList<li> cateenCardList = new ArrayList<>();
        public static class li {
            public String cardId = "" ;
            public String orderId = "" ;
            public String merId = "" ;
            public String merName = "" ;
            public String cardBalance = "" ;
            public String payTime = "" ;
            public String actualPrice = "" ;//卡面值


        }
    }
}
