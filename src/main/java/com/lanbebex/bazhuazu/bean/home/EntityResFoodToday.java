/*
 * Response for one day's menu. value holds breakfast, lunch and dinner lists that all use the
 * dinner record type, a list of sta stall records, and date and weekday strings. valu, dinner and
 * sta are inner classes, so each object is tied to an enclosing instance: a valu to its response,
 * and dinner and sta to a valu. toString cascades down the lists but leaves out date and weekDay.
 */
package com.lanbebex.bazhuazu.bean.home;

import com.lanbebex.bazhuazu.bean.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class EntityResFoodToday extends BaseEntity {
    /**
     * new EntityResFoodToday.valu() in this initializer acts as this.new valu(), binding the value
     * to the response being constructed.
     */
    public valu value = new EntityResFoodToday.valu();

    @Override
    public String toString() {
        return "EntityResFoodToday{" +
                "v=" + value +
                '}';
    }

    public class valu implements Serializable {


        /**
         * All three meal lists share the dinner type, so a breakfast element is still built as
         * value.new dinner().
         */
        public ArrayList<EntityResFoodToday.valu.dinner> dinnerList = new ArrayList<>();
        public ArrayList<EntityResFoodToday.valu.dinner> lunchList = new ArrayList<>();
        public ArrayList<EntityResFoodToday.valu.dinner> breakfastList = new ArrayList<>();
        public ArrayList<sta> stalls = new ArrayList<>();
        public String date = "";
        public String weekDay = "";
        @Override
        public String toString() {
            return "valu{" +
                    "dinnerList=" + dinnerList +
                    ", lunchList=" + lunchList +
                    ", breakfastList=" + breakfastList +
                    ", stalls=" + stalls +
                    '}';
        }

        public class dinner implements Serializable{
            public String id = "";
            public String merId = "";
            public String boothId= "";
            public String deId = "";
            public String dishName = "";
            public String dishPicture= "";
            /**
             * Only this field has no initializer, so it is null until set and prints as
             * dishPrice='null'.
             */
            public String dishPrice;
            public String merName = "";

            /**
             * id and merName are left out of this printed form.
             */
            @Override
            public String toString() {
                return "dinner{" +
                        "merId='" + merId + '\'' +
                        ", boothId='" + boothId + '\'' +
                        ", deId='" + deId + '\'' +
                        ", dishName='" + dishName + '\'' +
                        ", dishPicture='" + dishPicture + '\'' +
                        ", dishPrice='" + dishPrice + '\'' +
                        '}';
            }
        }

        /**
         * Every field starts empty, including rate, unlike the sta classes in EntityResFood and
         * EntityResFoodShare where rate starts null.
         */
        public class sta implements Serializable{
            public String boothId= "";
            public String notice= "";
            public String phone= "";
            public String merName= "";
            public String rate= "";
            public String office_hours= "";
            public String dishPicture= "";
            public String dishPrice= "";
            public String icon = "";
            /**
             * icon is left out of this printed form.
             */
            @Override
            public String toString() {
                return "sta{" +
                        "boothId='" + boothId + '\'' +
                        ", notice='" + notice + '\'' +
                        ", phone='" + phone + '\'' +
                        ", merName='" + merName + '\'' +
                        ", rate='" + rate + '\'' +
                        ", office_hours='" + office_hours + '\'' +
                        ", dishPicture='" + dishPicture + '\'' +
                        ", dishPrice='" + dishPrice + '\'' +
                        '}';
            }
        }
    }
}
