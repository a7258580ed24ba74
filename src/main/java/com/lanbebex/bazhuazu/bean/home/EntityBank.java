/*
 * Mutable request model for saving a bank card: a plain set of String fields with getters and
 * setters, where flags such as isDefault and isDelete are text.
 */
package com.lanbebex.bazhuazu.bean.home;

/**
 * 提交的银行卡（setBandAccount.aj 的 JSON 请求体，fastjson 通过 getter 序列化，空字段不发送）。
 */
public class EntityBank {

    private String userId;
    private String userName;
    private String bankAccount;
    /**
     * Identifies an existing card; unlike userId, the type does not require it.
     */
    private String accountId;
    private String bankAddress;
    private String isDefault;
    private String isDelete;
    /**
     * Sent only when set, like every other field here.
     */
    private String mobilePhone;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getBankAddress() {
        return bankAddress;
    }

    public void setBankAddress(String bankAddress) {
        this.bankAddress = bankAddress;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }
}
