/*
 * Holds a reply with the same outer fields as NfcBczBean: an int status, an Object message, a
 * nested ValueBean and three independent boolean flags. Its ValueBean is a separate class that
 * adds errCode and errmsg strings and stores six fields as Object where NfcBczBean.ValueBean uses
 * String. Each getter returns its field unchanged and each setter overwrites it, with no checks or
 * derived values. Callers reach the detail through getValue(), which is null until setValue runs.
 */
package com.lanbebex.bazhuazu.bean.home;

/**
 * This class and NfcBczBean share no common supertype besides Object, so an instance of one cannot
 * be assigned or cast to the other. Code handling both reply types must read each through its own
 * getters.
 */
public class NfcBczBeanErro {

    private int status;
    private Object message;
    private ValueBean value;
    /**
     * As in NfcBczBean, nothing ties error, failure and success together; any combination of the
     * three can be set.
     */
    private boolean error;
    private boolean failure;
    private boolean success;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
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

    public boolean isFailure() {
        return failure;
    }

    public void setFailure(boolean failure) {
        this.failure = failure;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * A different class from NfcBczBean.ValueBean despite the shared simple name, so the correct
     * one must be imported or qualified. errCode and errmsg exist only here, while fields such as
     * hostFlowNo and sysdatetime exist only in the other class.
     */
    public static class ValueBean {

        /**
         * Both ints read 0 until set, so an unset analyseResultCode looks the same as an explicit
         * 0.
         */
        private int analyseResultCode;
        private int datagramLength;
        private String packageDirectDown;
        private String interfaceCode;
        private String datagramType;
        private String transactionTime;
        private String serialNumber;
        private String transactionChannel;
        private String checkTypeDown;
        private String transactionResCode;
        /**
         * transactionResFlag through transactionCode are typed Object here, unlike the String
         * fields of the same names in NfcBczBean.ValueBean. A value read from one of them needs an
         * instanceof String check before it is used as text.
         */
        private Object transactionResFlag;
        private Object informationDomain;
        private Object merchantCode;
        private Object channelCode;
        private Object businessCode;
        private Object transactionCode;
        private Object cardNo;
        private Object mobileNo;
        private Object mobiletype;
        private Object protocolverno;
        private Object ereaderid;
        private Object ereaderver;
        private Object imei;
        private Object cardcsn;
        /**
         * errCode and errmsg are String fields found only in this ValueBean. Both start null and
         * stay null unless setErrCode or setErrmsg is called, so they must be null-checked before
         * use.
         */
        private String errCode;
        private String errmsg;

        public int getAnalyseResultCode() {
            return analyseResultCode;
        }

        public void setAnalyseResultCode(int analyseResultCode) {
            this.analyseResultCode = analyseResultCode;
        }

        public int getDatagramLength() {
            return datagramLength;
        }

        public void setDatagramLength(int datagramLength) {
            this.datagramLength = datagramLength;
        }

        public String getPackageDirectDown() {
            return packageDirectDown;
        }

        public void setPackageDirectDown(String packageDirectDown) {
            this.packageDirectDown = packageDirectDown;
        }

        public String getInterfaceCode() {
            return interfaceCode;
        }

        public void setInterfaceCode(String interfaceCode) {
            this.interfaceCode = interfaceCode;
        }

        public String getDatagramType() {
            return datagramType;
        }

        public void setDatagramType(String datagramType) {
            this.datagramType = datagramType;
        }

        public String getTransactionTime() {
            return transactionTime;
        }

        public void setTransactionTime(String transactionTime) {
            this.transactionTime = transactionTime;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public String getTransactionChannel() {
            return transactionChannel;
        }

        public void setTransactionChannel(String transactionChannel) {
            this.transactionChannel = transactionChannel;
        }

        public String getCheckTypeDown() {
            return checkTypeDown;
        }

        public void setCheckTypeDown(String checkTypeDown) {
            this.checkTypeDown = checkTypeDown;
        }

        public String getTransactionResCode() {
            return transactionResCode;
        }

        public void setTransactionResCode(String transactionResCode) {
            this.transactionResCode = transactionResCode;
        }

        public Object getTransactionResFlag() {
            return transactionResFlag;
        }

        public void setTransactionResFlag(Object transactionResFlag) {
            this.transactionResFlag = transactionResFlag;
        }

        public Object getInformationDomain() {
            return informationDomain;
        }

        public void setInformationDomain(Object informationDomain) {
            this.informationDomain = informationDomain;
        }

        public Object getMerchantCode() {
            return merchantCode;
        }

        public void setMerchantCode(Object merchantCode) {
            this.merchantCode = merchantCode;
        }

        public Object getChannelCode() {
            return channelCode;
        }

        public void setChannelCode(Object channelCode) {
            this.channelCode = channelCode;
        }

        public Object getBusinessCode() {
            return businessCode;
        }

        public void setBusinessCode(Object businessCode) {
            this.businessCode = businessCode;
        }

        public Object getTransactionCode() {
            return transactionCode;
        }

        public void setTransactionCode(Object transactionCode) {
            this.transactionCode = transactionCode;
        }

        public Object getCardNo() {
            return cardNo;
        }

        public void setCardNo(Object cardNo) {
            this.cardNo = cardNo;
        }

        public Object getMobileNo() {
            return mobileNo;
        }

        public void setMobileNo(Object mobileNo) {
            this.mobileNo = mobileNo;
        }

        public Object getMobiletype() {
            return mobiletype;
        }

        public void setMobiletype(Object mobiletype) {
            this.mobiletype = mobiletype;
        }

        public Object getProtocolverno() {
            return protocolverno;
        }

        public void setProtocolverno(Object protocolverno) {
            this.protocolverno = protocolverno;
        }

        public Object getEreaderid() {
            return ereaderid;
        }

        public void setEreaderid(Object ereaderid) {
            this.ereaderid = ereaderid;
        }

        public Object getEreaderver() {
            return ereaderver;
        }

        public void setEreaderver(Object ereaderver) {
            this.ereaderver = ereaderver;
        }

        public Object getImei() {
            return imei;
        }

        public void setImei(Object imei) {
            this.imei = imei;
        }

        public Object getCardcsn() {
            return cardcsn;
        }

        public void setCardcsn(Object cardcsn) {
            this.cardcsn = cardcsn;
        }

        public String getErrCode() {
            return errCode;
        }

        public void setErrCode(String errCode) {
            this.errCode = errCode;
        }

        public String getErrmsg() {
            return errmsg;
        }

        public void setErrmsg(String errmsg) {
            this.errmsg = errmsg;
        }
    }
}
