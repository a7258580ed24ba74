/*
 * Cart response made of a merchantDishTime block (end time, booking type and two counts), a single
 * item's price, id, name, image and count, and a list of dish entries that each carry their own
 * counts. toString prints only the single-item fields, not the block or the dish list.
 */
package com.lanbebex.bazhuazu.bean.home;

import com.lanbebex.bazhuazu.bean.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class EntityShopCar extends BaseEntity {
    /**
     * Created eagerly, so a new response always has the block with bookType 1, count 1 and
     * now_count 0.
     */
    public merchantDishTime merchantDishTimePoList = new EntityShopCar.merchantDishTime();

    @Override
    public String toString() {
        return "EntityShopCar{" +
                "price=" + price +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", img='" + img + '\'' +
                ", count=" + count +
                '}';
    }

    public static class merchantDishTime implements Serializable{
        public String endTime = "";
        public int bookType = 1; // 1正常2已截单 3预订  '截单状态(1:正常  2:截单 )',
        public int count = 1;
        public int now_count = 0;
    }

    /**
     * Boxed Double starting at 1.0, so it is non-null on a new object.
     */
    public Double price = 1d;
    public String id = "";
    public String name = "";
    public String img = "";
    public int count = 1;
    public static class val implements Serializable{
        public String merId = "";
        public String boothId = "";
        public String deId = "";
        public String dishName = "";
        public String type = "";//类型:1热销，2特价，3普通
        public String dishPicture = ""; // 图片
        public String dishPrice ="";//单价
        public int itemNum = 1;//数量
        public String disSummary = "";//美食描述
        public int count = 1;
        /**
         * now_count starts at 0, while count and itemNum start at 1.
         */
        public int now_count = 0;

    }

    public ArrayList<val> value = new ArrayList<>();
}
