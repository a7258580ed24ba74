/*
 * Two-level reply wrapper: the images sit under value.data, not directly under value, so a missing
 * level yields null at that step.
 */
package com.lanbebex.bazhuazu.bean.home;

import java.util.List;

/**
 * 广告列表（advlist.aj）：value.data 里的每一项是一张广告图。
 */
public class BannerImageListBean {

    private ValueBean value;

    public ValueBean getValue() {
        return value;
    }

    public static class ValueBean {

        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }
    }

    public static class DataBean {

        /** 图片在 oss 下的路径 */
        private String picture;

        public String getPicture() {
            return picture;
        }
    }
}
