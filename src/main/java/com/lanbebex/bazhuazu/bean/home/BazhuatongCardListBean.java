/*
 * Read-only list of a user's activated cards, each with a card number, a cover image path and an
 * activation date, all kept as strings.
 */
package com.lanbebex.bazhuazu.bean.home;

import java.util.List;

/**
 * 八爪通卡列表（selectCardListByUserId.aj，cardType 10011）：value 里的每一项是用户已激活的一张八爪通卡。
 */
public class BazhuatongCardListBean {

    private List<ValueBean> value;

    public List<ValueBean> getValue() {
        return value;
    }

    public static class ValueBean {

        /** 卡号 */
        private String cardId;
        /** 卡面图片在 oss 下的路径 */
        private String coverPage;
        /** 激活日期 */
        private String createTime;

        public String getCardId() {
            return cardId;
        }

        public String getCoverPage() {
            return coverPage;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
