/*
 * Response whose value holds one record of string fields named after the keys in the sample
 * comment. The fields cover date text, a name, values such as all, health, love and money, a
 * friend entry, summary and work text, and result and error codes.
 */
package com.lanbebex.bazhuazu.bean.home;

import com.lanbebex.bazhuazu.bean.BaseEntity;

import java.io.Serializable;

public class EntityStar extends BaseEntity implements Serializable {
    public value value = new EntityStar.value();

    /**
     * Every field is a String starting empty, so numeric-looking values from the sample arrive as
     * text and need parsing before any comparison.
     */
    public static class value {
        /*"date": "2017-06-27",
            "name": "狮子座",
            "datetime": "2017年06月27日",
            "job": "公司",
            "all": "77",
            "color": "24",
            "health": "84",
            "love": "89",
            "money": "20",
            "number": "50",
            "QFriend": "金牛座",
            "summary": "能量平点：\n明天适合去公司，都会让你劳心，很容易你都会应接不暇，要花好几天的时间才能安排好事务，所以在工作上面反而更累。\n财富平点：\n明天每件事在他人眼中，都是可有可无，不必太过于担心，事情也会出现转机。\n恋爱平点：\n明天对于迷恋度自己喜爱，但是没有什么好感才热情，想想自己还是碰碰运气吧。",
            "work": "亲和力独具，善于交际，受广大人群的喜爱,缺点也是如此,琐碎的,人群拖着你做事,导致大事清晰,小事糊涂",
            "resultcode": "022092305791374930258001324*****",
            "error_code": "220705"*/
        public String date = "";
        public String name = "";
        public String datetime = "";
        public String job = "";
        public String all = "";
        public String color = "";
        public String health = "";
        public String love = "";
        public String money = "";
        public String number = "";
        public String QFriend = "";
        public String summary = "";
        public String work = "";
        public String resultcode = "";
        public String error_code = "";


    }
}
