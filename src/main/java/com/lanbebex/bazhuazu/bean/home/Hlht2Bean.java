/*
 * Holds a three-level result: a status code and message at the top, then a DataBean with flow
 * number, dates and times, then an ApduStringBean that pairs a count string with a list of
 * ApduBean entries. Nothing is derived or checked. Each setter stores the given reference and each
 * getter returns it as is, so a caller that changes a list it got or set also changes the bean's
 * state. Reference fields start as null and the int starts at 0.
 */
package com.lanbebex.bazhuazu.bean.home;

import java.util.List;

public class Hlht2Bean {

    private int status;
    private String message;
    /**
     * Null until setData runs, so a chain such as getData().getApduString().getApdu() must check
     * each step for null before going deeper.
     */
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String flowNo;
        private ApduStringBean apduString;
        /**
         * balance and reserve are typed Object, so any value can be stored. Readers must check the
         * runtime type with instanceof before casting, or a ClassCastException follows.
         */
        private Object balance;
        private String transDate;
        private String transTime;
        private Object reserve;
        private String sysDateTime;
        private String apduPacNo;

        public String getFlowNo() {
            return flowNo;
        }

        public void setFlowNo(String flowNo) {
            this.flowNo = flowNo;
        }

        public ApduStringBean getApduString() {
            return apduString;
        }

        public void setApduString(ApduStringBean apduString) {
            this.apduString = apduString;
        }

        public Object getBalance() {
            return balance;
        }

        public void setBalance(Object balance) {
            this.balance = balance;
        }

        public String getTransDate() {
            return transDate;
        }

        public void setTransDate(String transDate) {
            this.transDate = transDate;
        }

        public String getTransTime() {
            return transTime;
        }

        public void setTransTime(String transTime) {
            this.transTime = transTime;
        }

        public Object getReserve() {
            return reserve;
        }

        public void setReserve(Object reserve) {
            this.reserve = reserve;
        }

        public String getSysDateTime() {
            return sysDateTime;
        }

        public void setSysDateTime(String sysDateTime) {
            this.sysDateTime = sysDateTime;
        }

        public String getApduPacNo() {
            return apduPacNo;
        }

        public void setApduPacNo(String apduPacNo) {
            this.apduPacNo = apduPacNo;
        }

        public static class ApduStringBean {

            /**
             * apduSum is a separate string and is not kept in step with apdu. Setting a list of
             * three entries leaves apduSum as whatever was set before.
             */
            private String apduSum;
            private List<ApduBean> apdu;

            public String getApduSum() {
                return apduSum;
            }

            public void setApduSum(String apduSum) {
                this.apduSum = apduSum;
            }

            public List<ApduBean> getApdu() {
                return apdu;
            }

            public void setApdu(List<ApduBean> apdu) {
                this.apdu = apdu;
            }

            public static class ApduBean {

                private String apduNo;
                private String apduData;
                /**
                 * apduSw and retData are Object here, while the same-named fields in
                 * HlhtBean.apduBean are String, so moving data between the two types needs a
                 * conversion for each field.
                 */
                private Object apduSw;
                private Object retData;
                private String apduType;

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

                public Object getApduSw() {
                    return apduSw;
                }

                public void setApduSw(Object apduSw) {
                    this.apduSw = apduSw;
                }

                public Object getRetData() {
                    return retData;
                }

                public void setRetData(Object retData) {
                    this.retData = retData;
                }

                public String getApduType() {
                    return apduType;
                }

                public void setApduType(String apduType) {
                    this.apduType = apduType;
                }
            }
        }
    }
}
