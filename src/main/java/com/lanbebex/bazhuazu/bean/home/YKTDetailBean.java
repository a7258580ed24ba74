/*
 * Wraps an order record two levels deep. The outer object carries an int status, a String message
 * and three boolean flags, and its value field holds a ValueBean. That ValueBean's orderInfo field
 * holds an OrderInfoBean with the order's ids, card numbers, mobile, payment fields, prices and
 * int status codes. Each level only stores and returns references, so reading a field means
 * calling getValue().getOrderInfo().getX(). Either link is null until its setter has run. No
 * method validates, copies or derives any value.
 */
package com.lanbebex.bazhuazu.bean.home;

public class YKTDetailBean {

    private int status;
    /**
     * Unlike NfcBczBean, message is typed String here, so it can be read without a cast. It is
     * still null until setMessage runs.
     */
    private String message;
    private ValueBean value;
    /**
     * error, success and failure are independent booleans, all false by default; nothing stops two
     * of them from being true together.
     */
    private boolean error;
    private boolean success;
    private boolean failure;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ValueBean getValue() {
        return value;
    }

    public void setValue(ValueBean value) {
        this.value = value;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isFailure() {
        return failure;
    }

    public void setFailure(boolean failure) {
        this.failure = failure;
    }

    /**
     * Holds a single orderInfo field. Being static, it can be built without an outer
     * YKTDetailBean, as new YKTDetailBean.ValueBean().
     */
    public static class ValueBean {

        private OrderInfoBean orderInfo;

        public OrderInfoBean getOrderInfo() {
            return orderInfo;
        }

        public void setOrderInfo(OrderInfoBean orderInfo) {
            this.orderInfo = orderInfo;
        }

        /**
         * Nested static inside ValueBean, so its full name is
         * YKTDetailBean.ValueBean.OrderInfoBean. It keeps no link back to the ValueBean that holds
         * it.
         */
        public static class OrderInfoBean {

            /**
             * orderId is a long while merId and userId are ints. An id of 2147483648 fits orderId
             * but cannot be stored in the other two.
             */
            private long orderId;
            private String yktCardNumber;
            private String equityCardNumber;
            private int merId;
            private int userId;
            private String userMobile;
            /**
             * payTypeDetail and the later int fields (orderBusinessType, orderBusinessStatus,
             * promotionStatus, continuePayFlag) read 0 when unset, which cannot be told apart from
             * an explicit 0.
             */
            private int payTypeDetail;
            /**
             * payTime and createTime are kept as String, so ordering or comparing them as times
             * needs parsing first; a plain String comparison orders them by characters, not by
             * time.
             */
            private String payTime;
            private Object payTransactionId;
            /**
             * initialPrice and actualPrice are doubles, while couponPrice and integralGoldPrice
             * are Object. If a Number was stored in one of the latter, ((Number) x).doubleValue()
             * converts it before any arithmetic with the first two.
             */
            private double initialPrice;
            private double actualPrice;
            private Object couponPrice;
            private Object integralGoldPrice;
            private int orderBusinessType;
            private int orderBusinessStatus;
            private int promotionStatus;
            private int continuePayFlag;
            private String createTime;

            public long getOrderId() {
                return orderId;
            }

            public void setOrderId(long orderId) {
                this.orderId = orderId;
            }

            public String getYktCardNumber() {
                return yktCardNumber;
            }

            public void setYktCardNumber(String yktCardNumber) {
                this.yktCardNumber = yktCardNumber;
            }

            public String getEquityCardNumber() {
                return equityCardNumber;
            }

            public void setEquityCardNumber(String equityCardNumber) {
                this.equityCardNumber = equityCardNumber;
            }

            public int getMerId() {
                return merId;
            }

            public void setMerId(int merId) {
                this.merId = merId;
            }

            public int getUserId() {
                return userId;
            }

            public void setUserId(int userId) {
                this.userId = userId;
            }

            public String getUserMobile() {
                return userMobile;
            }

            public void setUserMobile(String userMobile) {
                this.userMobile = userMobile;
            }

            public int getPayTypeDetail() {
                return payTypeDetail;
            }

            public void setPayTypeDetail(int payTypeDetail) {
                this.payTypeDetail = payTypeDetail;
            }

            public String getPayTime() {
                return payTime;
            }

            public void setPayTime(String payTime) {
                this.payTime = payTime;
            }

            public Object getPayTransactionId() {
                return payTransactionId;
            }

            public void setPayTransactionId(Object payTransactionId) {
                this.payTransactionId = payTransactionId;
            }

            public double getInitialPrice() {
                return initialPrice;
            }

            public void setInitialPrice(double initialPrice) {
                this.initialPrice = initialPrice;
            }

            public double getActualPrice() {
                return actualPrice;
            }

            public void setActualPrice(double actualPrice) {
                this.actualPrice = actualPrice;
            }

            public Object getCouponPrice() {
                return couponPrice;
            }

            public void setCouponPrice(Object couponPrice) {
                this.couponPrice = couponPrice;
            }

            public Object getIntegralGoldPrice() {
                return integralGoldPrice;
            }

            public void setIntegralGoldPrice(Object integralGoldPrice) {
                this.integralGoldPrice = integralGoldPrice;
            }

            public int getOrderBusinessType() {
                return orderBusinessType;
            }

            public void setOrderBusinessType(int orderBusinessType) {
                this.orderBusinessType = orderBusinessType;
            }

            public int getOrderBusinessStatus() {
                return orderBusinessStatus;
            }

            public void setOrderBusinessStatus(int orderBusinessStatus) {
                this.orderBusinessStatus = orderBusinessStatus;
            }

            public int getPromotionStatus() {
                return promotionStatus;
            }

            public void setPromotionStatus(int promotionStatus) {
                this.promotionStatus = promotionStatus;
            }

            public int getContinuePayFlag() {
                return continuePayFlag;
            }

            public void setContinuePayFlag(int continuePayFlag) {
                this.continuePayFlag = continuePayFlag;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }
        }
    }
}
