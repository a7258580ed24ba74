/*
 * Carries the card detail response down to its recharge points: value.rechargeList, where each
 * RechargeListBean holds a caption and an image path, both returned as text by plain getters.
 */
package com.lanbebex.bazhuazu.bean.home;

import java.util.List;

/**
 * 餐卡详情（selectCardDetail.aj）：value.rechargeList 里的每一项是这张卡所属商户的一个充值点。
 */
public class RechargeLocation_list_bean {

    private ValueBean value;

    public ValueBean getValue() {
        return value;
    }

    public static class ValueBean {

        /**
         * Null when the response leaves the list out; an empty list means the card has no recharge
         * points.
         */
        private List<RechargeListBean> rechargeList;

        public List<RechargeListBean> getRechargeList() {
            return rechargeList;
        }
    }

    public static class RechargeListBean {

        /** 充值点说明，例如地点和时间 */
        private String rechargeTitle;
        /** 充值点图片在 oss 下的路径 */
        private String rechargeImgPath;

        public String getRechargeTitle() {
            return rechargeTitle;
        }

        public String getRechargeImgPath() {
            return rechargeImgPath;
        }
    }
}
