/*
 * Response whose value is one body record for a city and date. The body holds a week, names, a
 * picture id, fine and remarks text, two flag strings, a list of des entries and a list of
 * strings. The response's toString nests the body's toString, which in turn prints both lists
 * through their elements.
 */
package com.lanbebex.bazhuazu.bean.home;

import com.lanbebex.bazhuazu.bean.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class EntityConNum extends BaseEntity  implements Serializable {

    public static class body implements Serializable {
        public String city = "";
        public String date = "";
        public String week = "";
        public String cityName = "";
        public String picNo = ""; //图片标识ID
        public String e_id = "";
        public String fine = "";
        public String remarks = "";
        public String isxianxing = "";
        public String holiday = "";
        /**
         * Both lists start empty. des defines no toString, so its elements print in Object's
         * default class-name-and-hash form inside body's toString.
         */
        public ArrayList<des> des = new ArrayList<>();
        /**
         * Holds plain strings, so it prints as a normal bracketed list of values.
         */
        public ArrayList<String> xxweihao = new ArrayList<>();

        @Override
        public String toString() {
            return "body{" +
                    "city='" + city + '\'' +
                    ", date='" + date + '\'' +
                    ", week='" + week + '\'' +
                    ", cityName='" + cityName + '\'' +
                    ", picNo='" + picNo + '\'' +
                    ", e_id='" + e_id + '\'' +
                    ", fine='" + fine + '\'' +
                    ", remarks='" + remarks + '\'' +
                    ", isxianxing='" + isxianxing + '\'' +
                    ", holiday='" + holiday + '\'' +
                    ", des=" + des +
                    ", xxweihao=" + xxweihao +
                    '}';
        }

        public static class des implements Serializable {
            public String time = "";
            public String place = "";
            public String info = "";
        }
    }

    /**
     * Built eagerly, so value is non-null on a new response.
     */
    public body value = new body();

    @Override
    public String toString() {
        return "EntityConNum{" +
                "body=" + value +
                '}';
    }
}
