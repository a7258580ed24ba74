/*
 * Response holding a list of body entries that widen the EntityToday entry with content, a picture
 * number and a list of picture records. Each picture record has a title, id and url.
 */
package com.lanbebex.bazhuazu.bean.home;

import com.lanbebex.bazhuazu.bean.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class EntityTodayInfo extends BaseEntity  implements Serializable {
    public ArrayList<body> value = new ArrayList<>();
    public static class body{
        public String day = "";
        public String date = "";
        public String title = "";
        /**
         * Starts empty, so a new entry with no pictures holds an empty list rather than null.
         */
        public ArrayList<p> picUrl = new ArrayList<>();
        public static class p {
            public String pic_title = "";
            public String id = "";
            public String url = "";
        }
        public String content = "";
        public String picNo = "";
        public String e_id = "";
    }
}
