/*
 * Payment result response. value holds a pay status string, a message and an optional card payment
 * detail block whose keys match the sample in the comment.
 */
package com.lanbebex.bazhuazu.bean.home;

import com.lanbebex.bazhuazu.bean.BaseEntity;

public class EntityCardPay extends BaseEntity {

    /*"value": {
        "payStatus": "success/falied/staypay/unknown",
            "payMessage": "xxxxxx"
                "cardPayInfo":
                        { "cardId":"","orderId":"","payTime":"","actualPrice":"","couponPrice":"",
                        "cardBalance":"","initialPrice":""}
    }*/
    public val value = new val();

    public static class val{
        public String payStatus = "";
        public String payMessage = "";
        /**
         * Has no initializer, so it stays null until set; check it before reading card details.
         */
        public CardPayInfo cardPayInfo ;
        /**
         * Non-static inner class, so each instance needs an enclosing val and is built as
         * someVal.new CardPayInfo().
         */
        public class CardPayInfo{
            public String cardId = "";
            public String orderId = "";
            public String payTime = "";
            public String actualPrice = "";
            public String couponPrice = "";
            public String cardBalance = "";
            public String initialPrice = "";

        }
    }
}
