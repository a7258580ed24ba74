/*
 * Model for one shop order's details. OrderInfoBean holds amounts as strings, status and payment
 * method as int codes, and delivery data. spuJson is kept as raw text and must be parsed again for
 * the product rows, while skuList arrives already parsed as attribute name and value pairs.
 */
package com.lanbebex.bazhuazu.bean.home;

import java.util.List;

/**
 * 商城订单详情（queryB2COrderByOrderId.aj）：value.orderInfo 是订单本身，
 * 其中 spuJson 是商品行的 JSON 字符串（再解析成 OrderMessageBean）。
 */
public class OrderDetailBean {

    private ValueBean value;

    public ValueBean getValue() {
        return value;
    }

    public static class ValueBean {

        private OrderInfoBean orderInfo;

        public OrderInfoBean getOrderInfo() {
            return orderInfo;
        }
    }

    public static class OrderInfoBean {

        private String orderId;
        private String payTime;
        /**
         * Amounts are strings; the difference between initialPrice and actualPrice must be
         * computed after parsing both.
         */
        private String actualPrice;
        /** 优惠前的商品金额 */
        private String initialPrice;
        private String freightPrice;
        private String userRealName;
        private String userMobile;
        private String takeAddress;
        /** 1000 待付款，5105 / 5405 正在出库，5130 已出库，9130 已完成 */
        private int orderBusinessStatus;
        private String logisticsName;
        private String logisticsCode;
        /** 快递单号 */
        private String deliveryCode;
        /** 10 微信，20 支付宝 */
        private int payTypeDetail;
        private List<SkuBean> skuList;
        /**
         * A nested JSON string, not a parsed object; it is parsed separately into product rows.
         */
        private String spuJson;

        public String getOrderId() {
            return orderId;
        }

        public String getPayTime() {
            return payTime;
        }

        public String getActualPrice() {
            return actualPrice;
        }

        public String getInitialPrice() {
            return initialPrice;
        }

        public String getFreightPrice() {
            return freightPrice;
        }

        public String getUserRealName() {
            return userRealName;
        }

        public String getUserMobile() {
            return userMobile;
        }

        public String getTakeAddress() {
            return takeAddress;
        }

        public int getOrderBusinessStatus() {
            return orderBusinessStatus;
        }

        public String getLogisticsName() {
            return logisticsName;
        }

        public String getLogisticsCode() {
            return logisticsCode;
        }

        public String getDeliveryCode() {
            return deliveryCode;
        }

        public int getPayTypeDetail() {
            return payTypeDetail;
        }

        public List<SkuBean> getSkuList() {
            return skuList;
        }

        public String getSpuJson() {
            return spuJson;
        }
    }

    /** 一项规格属性，如 attrName "颜色"、attrValue "红色" */
    public static class SkuBean {

        private String attrName;
        private String attrValue;

        public String getAttrName() {
            return attrName;
        }

        public String getAttrValue() {
            return attrValue;
        }
    }
}
