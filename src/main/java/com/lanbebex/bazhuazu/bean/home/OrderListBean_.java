/*
 * Maps the response of the order list queries. value holds orderList, and each OrderListBean row
 * carries one order's id, its business type and status codes, an optional lottery payload, the
 * merchant's name and icon, and its prices and times. The classes have only getters, so whatever
 * fills them must set the fields directly by name. Each getter returns its field unchanged, or
 * null where it was never set.
 */
package com.lanbebex.bazhuazu.bean.home;

import java.util.List;

/**
 * 订单列表（queryUserOrderListByPageCond.aj、queryLotteryOrderList.aj）：value.orderList 是订单行。
 */
public class OrderListBean_ {

    /**
     * Null when the response has no value object, so callers reach orderList through a null check.
     */
    private ValueBean value;

    public ValueBean getValue() {
        return value;
    }

    public static class ValueBean {

        /**
         * May be null when the response leaves the list out; each element is one order row.
         */
        private List<OrderListBean> orderList;

        public List<OrderListBean> getOrderList() {
            return orderList;
        }

        /** 一个订单 */
        public static class OrderListBean {

            private String orderId;
            /** 业务类型：10100002/3/4 餐厅，20100001/2 餐卡充值，20110001/2 一卡通充值，10200001/10201001 商城 */
            private int orderBusinessType;
            private int orderType;
            private int orderMainStatus;
            /** 业务状态：1000 待付款，5105 未发货，5130 已发货，9130 已完成，6001 未开奖 …… */
            private int orderBusinessStatus;
            /** 100 彩票 */
            private int modelType;
            /** 彩票订单的号码（CaiPiaoZiBean 的 JSON） */
            private String modelJson;
            private String merIcon;
            private String merName;
            /**
             * Both prices are kept as text exactly as received, so any sum or comparison needs
             * them parsed first.
             */
            private String actualPrice;
            private String initialPrice;
            /**
             * Both times are plain strings; nothing here parses or checks their format.
             */
            private String createTime;
            private String payTime;

            public String getOrderId() {
                return orderId;
            }

            public int getOrderBusinessType() {
                return orderBusinessType;
            }

            public int getOrderType() {
                return orderType;
            }

            public int getOrderMainStatus() {
                return orderMainStatus;
            }

            public int getOrderBusinessStatus() {
                return orderBusinessStatus;
            }

            public int getModelType() {
                return modelType;
            }

            public String getModelJson() {
                return modelJson;
            }

            public String getMerIcon() {
                return merIcon;
            }

            public String getMerName() {
                return merName;
            }

            public String getActualPrice() {
                return actualPrice;
            }

            public String getInitialPrice() {
                return initialPrice;
            }

            public String getCreateTime() {
                return createTime;
            }

            public String getPayTime() {
                return payTime;
            }
        }
    }
}
