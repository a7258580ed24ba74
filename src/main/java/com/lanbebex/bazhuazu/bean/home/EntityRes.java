/*
 * Response listing merchants as val records. They resemble EntityCardList.val but keep type as an
 * int, which defaults to 0 when unset. toString prints only id, name, notice, address, icon, type
 * and distance.
 */
package com.lanbebex.bazhuazu.bean.home;

import com.lanbebex.bazhuazu.bean.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class EntityRes extends BaseEntity {

    public ArrayList<val> value = new ArrayList<>();

    @Override
    public String toString() {
        return "EntityRes{" +
                "value=" + value +
                '}';
    }

    public static class val implements Serializable {
        public String merId = "";
        public String merName = "";
        public String notice = "";
        public String feature = "";
        public String officeHours = "";
        public String address = "";
        public String icon = "";
        /**
         * Primitive int, so a record never holds null here; an unset type reads as 0.
         */
        public int type;
        public String distance = "";
        public String parentId = "";
        public String perentName = "";

        @Override
        public String toString() {
            // Omits the record's own label, so each element prints as a bare brace-wrapped field
            // list.
            return "{" +
                    "merId='" + merId + '\'' +
                    ", merName='" + merName + '\'' +
                    ", notice='" + notice + '\'' +
                    ", address='" + address + '\'' +
                    ", icon='" + icon + '\'' +
                    ", type=" + type +
                    ", distance='" + distance + '\'' +
                    '}';
        }
    }
}
