/*
 * Response for a single order's detail. value wraps one orderInfo holding merchant and booth
 * names, a merchant type, take date, card and order ids, a QR code, times and prices. It also
 * holds a take code, a verification time, a coupon amount, a pay type code and the dish list.
 */
package com.lanbebex.bazhuazu.bean.home;

import com.lanbebex.bazhuazu.bean.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class EntityResOrder extends BaseEntity {


    public val value = new val();
    public static class val {
        /**
         * Created eagerly along with val, so value.orderInfo is non-null on a new response.
         */
        public order orderInfo = new order();
        public static class order {



            public String merName = "";
            public String boothName = "";
            public int merType;
            public String takeDate = "";
            public String cardId = "";
            public String orderId = "";
            public String qrCode = "";
            public String payTime = "";
            public String actualPrice = "";
            public String initialPrice = "";
            public String createTime = "";
            public String takeCode = "";//取餐编码
            public String verificationTime = "";//取餐时间
            /**
             * Boxed Double with no initializer, so it is null until set; unboxing it while null
             * throws NullPointerException.
             */
            public  Double couponPrice;
            public int payTypeDetail; //（0优惠券，1快捷支付，2新卡支付，3 银行卡支付，4钱包支付，5 微信，6支付宝）

            /**
             * Starts empty, so an order without dishes holds an empty list rather than null.
             */
            public ArrayList<dish> dishList = new ArrayList<>();
            /**
             * dish is static, so it is serialized without its order. itemNum starts at 1.
             */
            public static class dish implements Serializable {
                public String merId = "";
                public String boothId = "";
                public String deId = "";
                public String dishName = "";
                public String type = "";
                public String dishPicture = "";
                public String actualUnitPrice = "";
                public int itemNum = 1;

            }
        }
    }

}
