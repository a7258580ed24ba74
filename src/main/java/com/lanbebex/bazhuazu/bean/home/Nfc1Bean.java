/*
 * Holds a result wrapper with an int status, an Object message, three boolean flags and a
 * ValueBean of forty fields: twenty-two String, sixteen Object and two int. Every field has a
 * matching getter and setter that store and return the value unchanged. Nothing parses, validates
 * or links fields, so length, count and sequence values must be interpreted by the caller. The
 * getters appear in a different order from the field declarations, so search by name to find one.
 */
package com.lanbebex.bazhuazu.bean.home;

public class Nfc1Bean {

    /**
     * An int that reads 0 until set. It is kept apart from the three flags, so the two can
     * disagree.
     */
    private int status;
    /**
     * message is Object here, unlike the String message of the other wrappers in this package.
     * String.valueOf(getMessage()) gives the text "null" when it is unset, rather than throwing.
     */
    private Object message;
    private ValueBean value;
    /**
     * error, failure and success are independent booleans that all start false. No code ties them
     * to status or to each other.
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
     * Nested as Nfc1Bean.ValueBean. KaJingCaiBean and MyWelfareBean also declare a ValueBean, so
     * code that uses more than one must qualify the name with its outer class.
     */
    public static class ValueBean {

        /**
         * Object-typed fields such as this one accept any value. A reader must check the runtime
         * type, since casting, for example, an Integer to String throws ClassCastException.
         */
        private Object thirdplatCode;
        private Object mobileNo;
        private String apduordernum;
        private Object protocolverno;
        private Object cardNo;
        private Object cardcsn;
        private Object settDate;
        private String hostFlowNo;
        private String sysdatetime;
        private String interfaceCode;
        private Object imei;
        private Object mobiletype;
        /**
         * txnamt is Object, so how to read it as a number depends on what was stored. A stored
         * String "100" needs parsing, while a stored Number can be read with doubleValue after an
         * instanceof test.
         */
        private Object txnamt;
        /**
         * apdupaclen is a String even though datagramLength is an int. Integer.parseInt("12")
         * gives 12, while a null or non-numeric value makes parseInt throw NumberFormatException.
         */
        private String apdupaclen;
        /**
         * apdupacno, apduordernum and apduseq are plain strings. Comparing them as text puts "10"
         * before "9", so parse them first if numeric order matters.
         */
        private String apdupacno;
        private String thirdplatSeqno;
        private String serialNumber;
        private Object totalpacnum;
        private String informationDomain;
        private Object ereaderid;
        private String packageDirectDown;
        private Object ereaderver;
        /**
         * analyseResultCode and datagramLength are the only int fields and default to 0, so an
         * unset code and a code of 0 look the same.
         */
        private int analyseResultCode;
        private String apduseq;
        private Object txnDate;
        private String checkTypeDown;
        private String transactionTime;
        private Object txntype;
        private String transactionCode;
        private Object dealType;
        private String channelCode;
        private String transactionResFlag;
        private String merchantCode;
        private Object thirdAccuntno;
        private String transactionResCode;
        private String datagramType;
        private String businessCode;
        private String orderId;
        private int datagramLength;
        private String transactionChannel;

        /**
         * getOrderId returns the stored reference, which is null until setOrderId runs, as with
         * every reference field in ValueBean.
         */
        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        /**
         * Returns the stored int directly. No range is enforced, so negative values pass through
         * unchanged.
         */
        public int getAnalyseResultCode() {
            return analyseResultCode;
        }

        public void setAnalyseResultCode(int analyseResultCode) {
            this.analyseResultCode = analyseResultCode;
        }

        public int getDatagramLength() {
            return datagramLength;
        }

        /**
         * Stores the int with no check against the length of any string field.
         */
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

        public String getTransactionResFlag() {
            return transactionResFlag;
        }

        public void setTransactionResFlag(String transactionResFlag) {
            this.transactionResFlag = transactionResFlag;
        }

        public String getInformationDomain() {
            return informationDomain;
        }

        public void setInformationDomain(String informationDomain) {
            this.informationDomain = informationDomain;
        }

        public String getMerchantCode() {
            return merchantCode;
        }

        public void setMerchantCode(String merchantCode) {
            this.merchantCode = merchantCode;
        }

        public String getChannelCode() {
            return channelCode;
        }

        public void setChannelCode(String channelCode) {
            this.channelCode = channelCode;
        }

        public String getBusinessCode() {
            return businessCode;
        }

        public void setBusinessCode(String businessCode) {
            this.businessCode = businessCode;
        }

        public String getTransactionCode() {
            return transactionCode;
        }

        public void setTransactionCode(String transactionCode) {
            this.transactionCode = transactionCode;
        }

        /**
         * cardNo, like the other Object fields, may hold a String, a Number or null. Callers
         * building text from it should use String.valueOf to avoid a ClassCastException.
         */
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

        public Object getTxntype() {
            return txntype;
        }

        public void setTxntype(Object txntype) {
            this.txntype = txntype;
        }

        public Object getThirdplatCode() {
            return thirdplatCode;
        }

        public void setThirdplatCode(Object thirdplatCode) {
            this.thirdplatCode = thirdplatCode;
        }

        public Object getThirdAccuntno() {
            return thirdAccuntno;
        }

        public void setThirdAccuntno(Object thirdAccuntno) {
            this.thirdAccuntno = thirdAccuntno;
        }

        public Object getSettDate() {
            return settDate;
        }

        public void setSettDate(Object settDate) {
            this.settDate = settDate;
        }

        public Object getTxnDate() {
            return txnDate;
        }

        public void setTxnDate(Object txnDate) {
            this.txnDate = txnDate;
        }

        public String getThirdplatSeqno() {
            return thirdplatSeqno;
        }

        public void setThirdplatSeqno(String thirdplatSeqno) {
            this.thirdplatSeqno = thirdplatSeqno;
        }

        public Object getTxnamt() {
            return txnamt;
        }

        public void setTxnamt(Object txnamt) {
            this.txnamt = txnamt;
        }

        public Object getDealType() {
            return dealType;
        }

        public void setDealType(Object dealType) {
            this.dealType = dealType;
        }

        public String getHostFlowNo() {
            return hostFlowNo;
        }

        public void setHostFlowNo(String hostFlowNo) {
            this.hostFlowNo = hostFlowNo;
        }

        /**
         * Accessor names follow the field names exactly, including lowercase ones such as
         * getSysdatetime and getApdupacno. These differ in case from getSysDateTime and
         * getApduPacNo in Hlht2Bean, so mapping between the two types must be written by hand.
         */
        public String getSysdatetime() {
            return sysdatetime;
        }

        public void setSysdatetime(String sysdatetime) {
            this.sysdatetime = sysdatetime;
        }

        public String getApdupacno() {
            return apdupacno;
        }

        public void setApdupacno(String apdupacno) {
            this.apdupacno = apdupacno;
        }

        public String getApduordernum() {
            return apduordernum;
        }

        public void setApduordernum(String apduordernum) {
            this.apduordernum = apduordernum;
        }

        /**
         * Stores the string as given. Nothing compares it with the length of any data held
         * elsewhere in the bean.
         */
        public String getApdupaclen() {
            return apdupaclen;
        }

        public void setApdupaclen(String apdupaclen) {
            this.apdupaclen = apdupaclen;
        }

        public String getApduseq() {
            return apduseq;
        }

        public void setApduseq(String apduseq) {
            this.apduseq = apduseq;
        }

        /**
         * totalpacnum is Object while apdupacno is String, so comparing the two needs both
         * converted to one numeric type first, e.g. Integer.parseInt for the string and
         * Number.intValue for this value if it holds a Number.
         */
        public Object getTotalpacnum() {
            return totalpacnum;
        }

        /**
         * The setter accepts any Object, including null, so a later reader cannot rely on a
         * particular type.
         */
        public void setTotalpacnum(Object totalpacnum) {
            this.totalpacnum = totalpacnum;
        }
    }
}
