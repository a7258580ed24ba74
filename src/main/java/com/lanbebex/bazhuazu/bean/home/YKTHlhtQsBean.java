/*
 * Unwraps the recharge instruction response three levels deep, from data to apduString to apdu, to
 * reach the ordered list of card commands. Each ApduBean holds the hex text of one command and its
 * type, read through plain getters.
 */
package com.lanbebex.bazhuazu.bean.home;

import java.util.List;

/**
 * 互联互通充值下发的卡片指令列表：data.apduString.apdu 中每条为一条 APDU（apduData，十六进制）
 * 及其类型 apduType，按顺序发给卡片。
 */
public class YKTHlhtQsBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private ApduStringBean apduString;

        public ApduStringBean getApduString() {
            return apduString;
        }

        public static class ApduStringBean {

            /**
             * Any level may be null if the response leaves it out, so callers check data,
             * apduString and apdu in turn before iterating.
             */
            private List<ApduBean> apdu;

            public List<ApduBean> getApdu() {
                return apdu;
            }

            public static class ApduBean {

                /** 指令（十六进制文本） */
                private String apduData;
                /** 指令类型，原样回传 */
                private String apduType;

                public String getApduData() {
                    return apduData;
                }

                public String getApduType() {
                    return apduType;
                }
            }
        }
    }
}
