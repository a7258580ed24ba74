/*
 * Response listing cards. Each val record carries ids, a merchant name and a balance, plus a type,
 * flag, style and status coded as strings. It also has an isAdded flag and an icon. The list
 * starts empty, and toString on both levels gives a readable dump.
 */
package com.lanbebex.bazhuazu.bean.home;

import com.lanbebex.bazhuazu.bean.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class EntityCard extends BaseEntity {
    public ArrayList<val> value = new ArrayList<>();

    @Override
    public String toString() {
        return "EntityCard{" +
                "value=" + value +
                '}';
    }


    public static class val implements Serializable {
        public String cardId = "";
        public String userId = "";
        public String merId = "";
        public String merName = "";
        /**
         * Balance is text, so any arithmetic needs parsing by the caller.
         */
        public String cardBalance = "";
        public String cardType = "";//1:餐卡，2:银行卡
        public String cardFlag = "";//1:未砍单 2:已砍单
        public String cardStyle = "";//餐卡类型（编码规则，0标准餐卡，1激活餐卡）
        public String cardStatus = ""; //餐卡状态 (0:正常（默认），-1锁定)
        /**
         * Defaults to false and, like icon, is left out of toString.
         */
        public boolean isAdded;
        /**
         * Starts empty like the string fields above, so a new record never holds null here.
         */
        public String icon = "";
        @Override
        public String toString() {
            return "val{" +
                    "cardId='" + cardId + '\'' +
                    ", userId='" + userId + '\'' +
                    ", merId='" + merId + '\'' +
                    ", merName='" + merName + '\'' +
                    ", cardBalance='" + cardBalance + '\'' +
                    ", cardType='" + cardType + '\'' +
                    ", cardFlag='" + cardFlag + '\'' +
                    ", cardStyle='" + cardStyle + '\'' +
                    ", cardStatus='" + cardStatus + '\'' +
                    '}';
        }
    }
}
