package com.lanbebex.bazhuazu.bean.home;

import com.lanbebex.bazhuazu.bean.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The sample sends numbers quoted, e.g. totalCount "2", while the fields are int, so whatever
 * fills them must convert. dishPrice and dishNum have no field here.
 */
public class EntityOrder extends  BaseEntity implements  Serializable{
    /*{
    "status": "0",
    "dishNumber": "1",
    "message": "",
    "success": true,
    "failure": false,
    "error": false,
    "value": {
        "totalCount": "2",
        "orderList": [{
            "orderId": "MC20170710175716116010",
            "parentOrderId": "",
            "payTypeDetail": "0",
            "orderType": "0",
            "orderMainStatus": "1",
            "orderBusinessType": "13",
            "orderBusinessStatus": "4",
            "orderChannel": "1",
            "payTime": "2017-07-10 17:57:16",
            "initialPrice": "20.00",
            "actualPrice": "0.00",
            "createTime": "2017-07-10 17:57:16"
        }, {
            "orderId": "MC20170710173900529010",
            "parentOrderId": "",
            "payTypeDetail": "0",
            "orderType": "0",
            "orderMainStatus": "1",
            "orderBusinessType": "13",
            "orderBusinessStatus": "1",
            "orderChannel": "1",
            "payTime": "2017-07-10 17:39:01",
            "initialPrice": "120.00",
            "actualPrice": "70.00",
            "createTime": "2017-07-10 17:39:00"
        }],
        "queryTime": "2017-07-11 14:10:36"
    },
    "dishName": "优惠券购买",
    "dishPrice": "优惠券购买",
    "dishNum": ""
}*/
    public int dishNumber;
    public String dishName = "";
    public value value = new value();
    public static class value {
        public String queryTime = "";
        public int totalCount;
        public ArrayList<value.orderList> orderList = new ArrayList<>();

        public static class orderList {
            public String orderId = "";
            public String parentOrderId = "";
            public int payTypeDetail;
            public int orderType;
            public int orderMainStatus;
            public int orderBusinessType;
            public int orderBusinessStatus;
            public int orderChannel;
            public String payTime = "";
            /**
             * Prices are two-decimal text, e.g. 120.00 and 70.00 differ by 50.00; parse to a
             * decimal type to keep cents exact.
             */
            public String initialPrice = "";
            public String actualPrice = "";
            public String createTime = "";
        }
    }
}
