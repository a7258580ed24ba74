/*
 * Reply model for a recharge request: an int status and a value holding a nested JSON string and a
 * transaction id.
 */
package com.lanbebex.bazhuazu.bean.home;

/**
 * 互联互通充值申请（rechargeFirst）的返回：status 1 为充值异常；value.info 是一段 JSON 文本
 * （写卡指令及 flowNo、sysDateTime、transDate），value.transationId 为交易号。
 */
public class HlhtCzBean {

    private int status;
    private ValueBean value;

    public int getStatus() {
        return status;
    }

    public ValueBean getValue() {
        return value;
    }

    public static class ValueBean {

        /**
         * Raw JSON text that must be parsed a second time to get its fields.
         */
        private String info;
        private String transationId;

        public String getInfo() {
            return info;
        }

        public String getTransationId() {
            return transationId;
        }
    }
}
