/*
 * Points reply: value holds the total as a string and a list of records, each with an int type, a
 * time and a string amount.
 */
package com.lanbebex.bazhuazu.bean.home;

import java.util.List;

/**
 * 积分明细（queryIntegralDetailList.aj）：value 里是积分总数和积分记录。
 */
public class IntergralBean {

    private ValueBean value;

    public ValueBean getValue() {
        return value;
    }

    public static class ValueBean {

        private String totalIntegral;
        private List<ListBean> list;

        public String getTotalIntegral() {
            return totalIntegral;
        }

        public List<ListBean> getList() {
            return list;
        }
    }

    public static class ListBean {

        /** 1 为购物送积分，其他为其他来源 */
        private int integralType;
        private String createTime;
        private String integralNumber;

        public int getIntegralType() {
            return integralType;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getIntegralNumber() {
            return integralNumber;
        }
    }
}
