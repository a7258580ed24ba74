/*
 * Reply wrapper for the current activities; each item holds four string fields, and the image is a
 * path rather than a full address.
 */
package com.lanbebex.bazhuazu.bean.home;

import java.util.List;

/**
 * 活动动态（queryActivityExhibitionList.aj）：value.activityExhibitionList 是当期活动。
 */
public class HuodongBean {

    private ValueBean value;

    public ValueBean getValue() {
        return value;
    }

    public static class ValueBean {

        private List<ActivityBean> activityExhibitionList;

        public List<ActivityBean> getActivityExhibitionList() {
            return activityExhibitionList;
        }
    }

    /** 一个活动：标题、说明、图片（oss 下的路径）和活动网页地址 */
    public static class ActivityBean {

        private String exhibitionActivityTitle;
        private String exhibitionActivityDesc;
        private String exhibitionActivityImage;
        private String exhibitionActivityUrl;

        public String getExhibitionActivityTitle() {
            return exhibitionActivityTitle;
        }

        public String getExhibitionActivityDesc() {
            return exhibitionActivityDesc;
        }

        public String getExhibitionActivityImage() {
            return exhibitionActivityImage;
        }

        public String getExhibitionActivityUrl() {
            return exhibitionActivityUrl;
        }
    }
}
