/*
 * Holds a reply made of an int status, a message of any type, three boolean flags and a nested
 * ValueBean that carries the detailed record. Every member is a private field reached through a
 * getter and a setter. The getter returns the field as it is and the setter overwrites it, with no
 * validation, copying or derived state. The outer object reaches its detail only through the value
 * field, so callers read results as getValue() followed by a ValueBean getter. That value field
 * starts null until setValue runs, so it must be null-checked. No method depends on another, so
 * the class imposes no order of calls.
 */
package com.lanbebex.bazhuazu.bean.home;

/**
 * No constructor is declared, so only the implicit no-argument one exists. A fresh instance has
 * status 0, all three flags false, and message and value null; every other value arrives later
 * through the setters.
 */
public class NfcBczBean {

    /**
     * A primitive int, so an unset status reads 0 and cannot be told apart from a status
     * explicitly set to 0.
     */
    private int status;
    /**
     * Typed as Object, so any value can be stored here. A reader must check the runtime type with
     * instanceof before casting, because getMessage hands back only an Object reference even when
     * a String was stored.
     */
    private Object message;
    /**
     * Null until setValue is called; getValue returns whatever reference was last stored, without
     * copying it.
     */
    private ValueBean value;
    /**
     * error, failure and success are separate fields with separate setters, so nothing keeps them
     * mutually exclusive. All three can be true at once, or all false, and each caller decides
     * which one to rely on.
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
     * Static nested class, so it holds no hidden reference to an enclosing NfcBczBean and can be
     * created alone as new NfcBczBean.ValueBean(). It is a different type from
     * NfcBczBeanErro.ValueBean even though both share the simple name ValueBean.
     */
    public static class ValueBean {

        /**
         * Both int fields read 0 when unset, so a datagramLength of 0 may be either an explicit
         * zero or a value that was never filled in.
         */
        private int analyseResultCode;
        private int datagramLength;
        /**
         * The String fields start null, not empty. Comparisons against a literal should be written
         * as "x".equals(field), because field.equals("x") throws NullPointerException when the
         * field was never set.
         */
        private String packageDirectDown;
        private String interfaceCode;
        private String datagramType;
        private String transactionTime;
        private String serialNumber;
        private String transactionChannel;
        private String checkTypeDown;
        private String transactionResCode;
        private String transactionResFlag;
        private String informationDomain;
        private String merchantCode;
        private String channelCode;
        private String businessCode;
        private String transactionCode;
        /**
         * From cardNo through origtxnamt the fields are typed Object, so each getter returns
         * Object and the caller must cast. For example, (String) getCardNo() throws
         * ClassCastException if some other type was stored.
         */
        private Object cardNo;
        private Object mobileNo;
        private Object mobiletype;
        private Object protocolverno;
        private Object ereaderid;
        private Object ereaderver;
        private Object imei;
        private Object cardcsn;
        private Object origtxndate;
        private Object origtxnseqno;
        private Object origtxntype;
        private Object origtxnamt;
        /**
         * From hostFlowNo through sysdatetime the fields are String again; the Object block that
         * follows, from begindate onward, again needs a runtime type check before use.
         */
        private String hostFlowNo;
        /**
         * These are String fields, so any caller that treats one as a count must parse it first.
         * Integer.parseInt("3") gives 3, while a null or non-digit value makes parseInt throw
         * NumberFormatException.
         */
        private String totalpacnum;
        private String apdupacno;
        private String apduordernum;
        private String apdupaclen;
        private String apduseq;
        private String sysdatetime;
        private Object begindate;
        private Object enddate;
        private Object saverepairinfo;
        private Object applydate;
        private Object applytime;
        private Object txnseqno;
        private Object auditstat;
        private Object auditfaildesc;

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
         * Returns the stored reference itself. If a mutable object was stored, changes made
         * through the returned reference show up in this bean as well.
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

        public Object getOrigtxndate() {
            return origtxndate;
        }

        public void setOrigtxndate(Object origtxndate) {
            this.origtxndate = origtxndate;
        }

        public Object getOrigtxnseqno() {
            return origtxnseqno;
        }

        public void setOrigtxnseqno(Object origtxnseqno) {
            this.origtxnseqno = origtxnseqno;
        }

        public Object getOrigtxntype() {
            return origtxntype;
        }

        public void setOrigtxntype(Object origtxntype) {
            this.origtxntype = origtxntype;
        }

        public Object getOrigtxnamt() {
            return origtxnamt;
        }

        public void setOrigtxnamt(Object origtxnamt) {
            this.origtxnamt = origtxnamt;
        }

        public String getHostFlowNo() {
            return hostFlowNo;
        }

        public void setHostFlowNo(String hostFlowNo) {
            this.hostFlowNo = hostFlowNo;
        }

        public String getTotalpacnum() {
            return totalpacnum;
        }

        public void setTotalpacnum(String totalpacnum) {
            this.totalpacnum = totalpacnum;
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

        public String getSysdatetime() {
            return sysdatetime;
        }

        public void setSysdatetime(String sysdatetime) {
            this.sysdatetime = sysdatetime;
        }

        public Object getBegindate() {
            return begindate;
        }

        public void setBegindate(Object begindate) {
            this.begindate = begindate;
        }

        public Object getEnddate() {
            return enddate;
        }

        public void setEnddate(Object enddate) {
            this.enddate = enddate;
        }

        public Object getSaverepairinfo() {
            return saverepairinfo;
        }

        public void setSaverepairinfo(Object saverepairinfo) {
            this.saverepairinfo = saverepairinfo;
        }

        public Object getApplydate() {
            return applydate;
        }

        public void setApplydate(Object applydate) {
            this.applydate = applydate;
        }

        public Object getApplytime() {
            return applytime;
        }

        public void setApplytime(Object applytime) {
            this.applytime = applytime;
        }

        public Object getTxnseqno() {
            return txnseqno;
        }

        public void setTxnseqno(Object txnseqno) {
            this.txnseqno = txnseqno;
        }

        public Object getAuditstat() {
            return auditstat;
        }

        public void setAuditstat(Object auditstat) {
            this.auditstat = auditstat;
        }

        public Object getAuditfaildesc() {
            return auditfaildesc;
        }

        public void setAuditfaildesc(Object auditfaildesc) {
            this.auditfaildesc = auditfaildesc;
        }
    }
}
