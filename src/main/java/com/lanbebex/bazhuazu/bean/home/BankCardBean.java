/*
 * Deserialization target for a user's bank cards; a read-only value list whose items carry the
 * card number, holder, bank branch and default flag as strings.
 */
package com.lanbebex.bazhuazu.bean.home;

import java.util.List;

/**
 * 银行卡列表（queryBankAccountByUserId.aj）：value 是该用户的银行卡数组。
 */
public class BankCardBean {

    private List<ValueBean> value;

    public List<ValueBean> getValue() {
        return value;
    }

    public static class ValueBean {

        private String accountId;
        /** 持卡人姓名 */
        private String userName;
        /** 卡号 */
        private String bankAccount;
        /** 开户行 */
        private String bankAddress;
        /** "1" 为默认卡 */
        private String isDefault;

        public String getAccountId() {
            return accountId;
        }

        public String getUserName() {
            return userName;
        }

        public String getBankAccount() {
            return bankAccount;
        }

        public String getBankAddress() {
            return bankAddress;
        }

        public String getIsDefault() {
            return isDefault;
        }
    }
}
