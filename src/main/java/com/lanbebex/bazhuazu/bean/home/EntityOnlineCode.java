/*
 * Response whose value groups payment code data: security and pay codes, order and card ids, a QR
 * code, pay time, price, and sign, noncestr and timestamp strings, all starting empty.
 */
package com.lanbebex.bazhuazu.bean.home;

import com.lanbebex.bazhuazu.bean.BaseEntity;

public class EntityOnlineCode extends  BaseEntity {
    public val value = new val();
    public static class val{
        public String securityCode = "";
        public String payCode = "";
        public String orderId = "";
        public String cardId = "";
        public String qrCode = "";
        public String payTime = "";
        public String actualPrice = "";
        public String sign = "";
        public String noncestr = "";
        public String timestamp = "";
    }
}
