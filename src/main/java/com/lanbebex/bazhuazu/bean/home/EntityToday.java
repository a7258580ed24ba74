/*
 * Response holding a list of body entries, each with day, date, title and an e_id string, all
 * starting empty.
 */
package com.lanbebex.bazhuazu.bean.home;

import com.lanbebex.bazhuazu.bean.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class EntityToday extends BaseEntity  implements Serializable {
    public ArrayList<body> value = new ArrayList<>();
    public static class body{
        public String day = "";
        public String date = "";
        public String title = "";
        public String e_id = "";
    }
}
