/*
 * Response holding a list of card records. Each record has card, user and merchant ids, a balance,
 * type, flag, style, status, merchant name and a cover page reference, all kept as strings that
 * start empty. The inherited fields describe the call, and value carries the cards. toString
 * prints the list, and the list prints each element through the element's own toString.
 */
package com.lanbebex.bazhuazu.bean.home;

import com.lanbebex.bazhuazu.bean.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class EntityAddedCardList extends BaseEntity {

    @Override
    public String toString() {
        return "EntityCard{" +
                "value=" + value +
                '}';
    }

    /**
     * Starts as an empty list, so a new response can be iterated without a null check.
     */
    public ArrayList<val> value = new ArrayList<>();



    public static class val implements Serializable{
        public String cardId = "";
        public String userId = "";
        public String merId = "";
        /**
         * Balance is text, so any arithmetic needs parsing by the caller.
         */
        public String cardBalance = "";
        public String cardType = "";
        public String cardFlag = "";
        public String cardStyle = "";
        public String cardStatus = "";
        public String merName = "";
        public String coverPage = "";

        @Override
        public String toString() {
            return "val{" +
                    ", cardId='" + cardId + '\'' +
                    ", userId='" + userId + '\'' +
                    ", merId='" + merId + '\'' +
                    ", cardBalance='" + cardBalance + '\'' +
                    ", cardType='" + cardType + '\'' +
                    ", cardFlag='" + cardFlag + '\'' +
                    ", cardStyle='" + cardStyle + '\'' +
                    ", cardStatus='" + cardStatus + '\'' +
                    ", merName='" + merName + '\'' +
                    ", coverPage='" + coverPage + '\'' +
                    '}';
        }
    }
}
