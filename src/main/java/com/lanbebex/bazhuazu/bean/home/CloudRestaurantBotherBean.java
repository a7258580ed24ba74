/*
 * Model for the ordering menu reply. ValueBean carries the booking date, the meal periods with
 * their order cut-off and pick-up windows, and the dishes on offer. Each dish also carries two
 * mutable public counters that pages change directly, so the same dish object carries state
 * between the menu rows and the cart.
 */
package com.lanbebex.bazhuazu.bean.home;

import java.io.Serializable;
import java.util.List;

/**
 * 订餐菜单（selectEntrepotByBookTime.aj / selectEntrepotByBookTimeByBooth.aj 的回复，Gson 解析）：
 * 各餐次的截单和取餐时间、菜品、预订日期。
 */
public class CloudRestaurantBotherBean {

    private String message;
    private ValueBean value;

    public String getMessage() {
        return message;
    }

    public ValueBean getValue() {
        return value;
    }

    public static class ValueBean {

        /** 预订日期 yyyy-MM-dd */
        private String date;
        /** 星期，如“星期三” */
        private String weekDay;
        private List<MerchantDishTimePoListBean> merchantDishTimePoList;
        private List<DishEntrepotsBean> dishEntrepots;

        public String getDate() {
            return date;
        }

        public String getWeekDay() {
            return weekDay;
        }

        public List<MerchantDishTimePoListBean> getMerchantDishTimePoList() {
            return merchantDishTimePoList;
        }

        public List<DishEntrepotsBean> getDishEntrepots() {
            return dishEntrepots;
        }

        /** 一个餐次：bookType 1 早餐 2 午餐 3 晚餐；bookEnd 截单时间，startTime～endTime 取餐时间（HH:mm:ss） */
        public static class MerchantDishTimePoListBean {

            /**
             * An int here, while a dish's type is a String, so matching a dish to its meal period
             * needs a conversion on one side.
             */
            private int bookType;
            private String bookEnd;
            /**
             * Times are "HH:mm:ss" strings with no date; combining them with the date above gives
             * a full timestamp.
             */
            private String startTime;
            private String endTime;

            public int getBookType() {
                return bookType;
            }

            public String getBookEnd() {
                return bookEnd;
            }

            public String getStartTime() {
                return startTime;
            }

            public String getEndTime() {
                return endTime;
            }
        }

        /**
         * 一道菜。同一道菜在购物车里和菜单里是同一个对象：count 是购物车里的份数（加入时为 1），
         * now_count 是菜单行上显示的份数。
         */
        public static class DishEntrepotsBean implements Serializable {

            private long deId;
            private long boothId;
            private String dishName;
            private double dishPrice;
            private String dishPicture;
            private String dishDesc;
            /** 餐次（与 bookType 相同） */
            private String type;

            /**
             * The initializer runs when the default constructor is used, so a parsed dish whose
             * JSON has no count field starts at 1.
             */
            public int count = 1;
            /**
             * Starts at 0 and is changed directly by pages; getNow_count only reads it.
             */
            public int now_count = 0;

            public long getDeId() {
                return deId;
            }

            public long getBoothId() {
                return boothId;
            }

            public String getDishName() {
                return dishName;
            }

            public double getDishPrice() {
                return dishPrice;
            }

            public String getDishPicture() {
                return dishPicture;
            }

            public String getDishDesc() {
                return dishDesc;
            }

            public String getType() {
                return type;
            }

            public int getCount() {
                return count;
            }

            public int getNow_count() {
                return now_count;
            }
        }
    }
}
