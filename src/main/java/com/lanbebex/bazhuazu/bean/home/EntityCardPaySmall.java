/*
 * Holds the same payment result fields as EntityCardPay.val, but directly on the response instead
 * of under a value object.
 */
package com.lanbebex.bazhuazu.bean.home;

import com.lanbebex.bazhuazu.bean.BaseEntity;

public class EntityCardPaySmall extends BaseEntity {

    public String payStatus = "";
    public String payMessage = "";
    /**
     * Null until assigned. Instances of the inner class need an enclosing EntityCardPaySmall.
     */
    public CardPayInfo cardPayInfo ;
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
