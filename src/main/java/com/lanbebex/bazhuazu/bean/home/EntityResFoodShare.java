/*
 * Holds the same dish list as EntityResFood, plus a stalls list of sta records matching the
 * sample's stalls array. Here val.type is a String with no initializer, so it is null until set.
 * Both nested classes are inner classes tied to an EntityResFoodShare instance. toString prints
 * only the dish list.
 */
package com.lanbebex.bazhuazu.bean.home;

import com.lanbebex.bazhuazu.bean.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class EntityResFoodShare extends BaseEntity {

    /**
     * success : true
     * failure : false
     * error : false
     * value : [{"merId":"22222222222222","boothId":"333333333333","deId":"666666666666","dishName":"111111111111","dishPicture":"111111111111","distance":"444444444444","dishPrice":"555555555555"}]
     * stalls : [{"rate":"77777777777","id":"88888888888","merName":"999999999999","phone":"000000000000","icon":"101010101010","notice":"151515151515","office_hours":"141414141414"}]
     */


    public ArrayList<val> value = new ArrayList<>();
    /**
     * Starts empty, and toString leaves it out, so stall data does not appear in the printed form.
     */
    public ArrayList<sta> stalls = new ArrayList<>();
    @Override
    public String toString() {
        return "EntityRes{" +
                "value=" + value +
                '}';
    }

    /**
     * Each val needs an enclosing response and is created as share.new val().
     */
    public class val implements Serializable {
        public String merId = "";
        public String boothId = "";
        public String deId = "";
        public String dishName = "";
        public String dishPicture = "";
        public String distance = "";
        public String dishPrice = "";
        /**
         * Unlike the other fields, it is null until set, so toString then prints type='null'.
         */
        public String type;

        @Override
        public String toString() {
            return "val{" +
                    "merId='" + merId + '\'' +
                    ", boothId='" + boothId + '\'' +
                    ", deId='" + deId + '\'' +
                    ", dishName='" + dishName + '\'' +
                    ", dishPicture='" + dishPicture + '\'' +
                    ", type='" + type + '\'' +
                    ", distance='" + distance + '\'' +
                    ", dishPrice='" + dishPrice + '\'' +
                    '}';
        }
    }

    /**
     * Inner class; instances are created through an existing EntityResFoodShare.
     */
    public class sta implements Serializable {
        public String id = "";
        public String merName = "";
        public String phone = "";
        public String icon = "";
        public String notice = "";
        /**
         * rate starts null while the other stall fields start empty.
         */
        public String rate;
        public String office_hours = "";

        @Override
        public String toString() {
            return "sta{" +
                    "id='" + id + '\'' +
                    ", merName='" + merName + '\'' +
                    ", phone='" + phone + '\'' +
                    ", icon='" + icon + '\'' +
                    ", notice='" + notice + '\'' +
                    ", rate='" + rate + '\'' +
                    ", office_hours='" + office_hours + '\'' +
                    '}';
        }
    }

}
