/*
 * Holds a count string and a list of apduBean entries whose five fields are all strings. Getters
 * and setters pass references straight through with no checks.
 */
package com.lanbebex.bazhuazu.bean.home;

import java.util.List;

public class HlhtBean {

    private String apduSum;
    /**
     * Null until setApdu runs. The stored list is the caller's own object, and apduSum is never
     * updated from its size.
     */
    private List<apduBean> apdu;

    public List<apduBean> getApdu() {
        return apdu;
    }

    public void setApdu(List<apduBean> apdu) {
        this.apdu = apdu;
    }

    public String getApduSum() {
        return apduSum;
    }

    public void setApduSum(String apduSum) {
        this.apduSum = apduSum;
    }

    public static class apduBean {

        private String apduNo;
        private String apduData;
        private String apduSw;
        private String apduType;
        private String retData;

        public String getApduType() {
            return apduType;
        }

        public void setApduType(String apduType) {
            this.apduType = apduType;
        }

        /**
         * Reading retData before setRetData has run returns null, as it does for every field here.
         */
        public String getRetData() {
            return retData;
        }

        public String getApduNo() {
            return apduNo;
        }

        public void setApduNo(String apduNo) {
            this.apduNo = apduNo;
        }

        public String getApduData() {
            return apduData;
        }

        public void setApduData(String apduData) {
            this.apduData = apduData;
        }

        public String getApduSw() {
            return apduSw;
        }

        public void setApduSw(String apduSw) {
            this.apduSw = apduSw;
        }

        public void setRetData(String retData) {
            this.retData = retData;
        }
    }
}
