/*
 * Holds the registration reply: an int status code and a value object that carries the customer
 * number.
 */
package com.lanbebex.bazhuazu.bean.home;

/**
 * 一卡通用户信息登记（cstinfoRegistapp）的返回：status 0 为成功，value.cstNo 为客户号。
 */
public class YktYhxxBean {

    /**
     * An int field that was never set stays 0, which reads the same as success.
     */
    private int status;
    private ValueBean value;

    public int getStatus() {
        return status;
    }

    public ValueBean getValue() {
        return value;
    }

    public static class ValueBean {

        /** 客户号，互联互通充值时作为 customerId 上送 */
        private String cstNo;

        public String getCstNo() {
            return cstNo;
        }
    }
}
