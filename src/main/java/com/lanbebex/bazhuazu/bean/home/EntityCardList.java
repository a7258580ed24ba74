/*
 * Response listing merchants. Each val holds a merchant id and name, notice, feature text, office
 * hours, address, icon, type, distance and a parent id and name, all strings that start empty.
 * value starts as an empty list, and toString prints it through each element's toString.
 */
package com.lanbebex.bazhuazu.bean.home;

import com.lanbebex.bazhuazu.bean.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class EntityCardList extends BaseEntity {

    @Override
    public String toString() {
        return "EntityCard{" +
                "value=" + value +
                '}';
    }

    /**
     * Starts empty, so a new response prints value=[].
     */
    public ArrayList<val> value = new ArrayList<>();



    public static class val implements Serializable {
        public String merId = "";
        public String merName = "";
        public String notice = "";
        public String feature = "";
        public String officeHours = "";
        public String address = "";
        public String icon = "";
        /**
         * type is a string here, while EntityRes.val keeps the same key as an int.
         */
        public String type = "";
        /**
         * Distance is plain text; no unit or number format is enforced here.
         */
        public String distance = "";
        public String parentId = "";
        public String parentName = "";

        @Override
        public String toString() {
            return "val{" +
                    ", merId='" + merId + '\'' +
                    ", merName='" + merName + '\'' +
                    ", notice='" + notice + '\'' +
                    ", feature='" + feature + '\'' +
                    ", officeHours='" + officeHours + '\'' +
                    ", address='" + address + '\'' +
                    ", icon='" + icon + '\'' +
                    ", type='" + type + '\'' +
                    ", distance='" + distance + '\'' +
                    ", parentId='" + parentId + '\'' +
                    ", parentName='" + parentName + '\'' +
                    '}';
        }
    }
}
