/*
 * Response for a set of orders. value holds orderList, and each order carries a merchant name,
 * icon, take date, order id, QR code, pay time, price and a list of dishes. Every list starts
 * empty. toString cascades from the response through val and order down to each dish.
 */
package com.lanbebex.bazhuazu.bean.home;

import com.lanbebex.bazhuazu.bean.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class EntityHomeOrder extends BaseEntity {

    public val value = new val();

    @Override
    public String toString() {
        return "EntityHomeOrder{" +
                "value=" + value +
                '}';
    }

    /**
     * val, order and dish are static, so a dish is serialized without its enclosing order.
     */
    public static class val {
        /**
         * The list prints under the label orderInfo in toString.
         */
        public ArrayList<order> orderList = new ArrayList<>();

        @Override
        public String toString() {
            return "val{" +
                    "orderInfo=" + orderList +
                    '}';
        }

        public static class order {
            public String merName = "";
            public String icon = "";
            public String takeDate = "";
            public String orderId = "";
            public String qrCode = "";
            public String payTime = "";
            public String actualPrice = "";
            /**
             * Starts empty, so an order with no dishes prints dishList=[].
             */
            public ArrayList<dish> dishList = new ArrayList<>();

            /**
             * icon is not included in this output.
             */
            @Override
            public String toString() {
                return "order{" +
                        "merName='" + merName + '\'' +
                        ", takeDate='" + takeDate + '\'' +
                        ", orderId='" + orderId + '\'' +
                        ", qrCode='" + qrCode + '\'' +
                        ", payTime='" + payTime + '\'' +
                        ", actualPrice='" + actualPrice + '\'' +
                        ", dishList=" + dishList +
                        '}';
            }

            public static class dish implements Serializable {
                public String merId = "";
                public String boothId = "";
                public String deId = "";
                public String dishName = "";
                public String type = "";
                public String dishPicture = "";
                /**
                 * Unit price stays as text; the class computes no totals from it and itemNum.
                 */
                public String actualUnitPrice = "";
                /**
                 * Starts at 1, so a dish built without an explicit count stands for one item.
                 */
                public int itemNum = 1;
                /**
                 * Explicit no-argument constructor that adds nothing, so every default comes from
                 * the field initializers above.
                 */
                public dish(){

                }

                @Override
                public String toString() {
                    return "dish{" +
                            "merId='" + merId + '\'' +
                            ", boothId='" + boothId + '\'' +
                            ", deId='" + deId + '\'' +
                            ", dishName='" + dishName + '\'' +
                            ", type='" + type + '\'' +
                            ", dishPicture='" + dishPicture + '\'' +
                            ", actualUnitPrice='" + actualUnitPrice + '\'' +
                            ", itemNum=" + itemNum +
                            '}';
                }
            }
        }
    }
}
