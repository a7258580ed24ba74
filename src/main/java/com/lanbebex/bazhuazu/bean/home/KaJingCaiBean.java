/*
 * Holds a result made of an int status, a message, three boolean flags and a ValueBean that wraps
 * a list of entries, each with ids, title, image path, rule, page marker, descriptions and two int
 * settings. Every member is a plain field with a getter and setter and no logic, so nothing checks
 * that the flags agree with status or that the list is present.
 */
package com.lanbebex.bazhuazu.bean.home;

import java.util.List;

public class KaJingCaiBean {

    /**
     * An int, so an unset status reads as 0, the same as a status set to 0.
     */
    private int status;
    private String message;
    private ValueBean value;
    /**
     * success, failure and error are three independent fields. All three may be true, or all
     * false, at once, and callers decide which one to trust.
     */
    private boolean success;
    private boolean failure;
    private boolean error;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ValueBean getValue() {
        return value;
    }

    public void setValue(ValueBean value) {
        this.value = value;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isFailure() {
        return failure;
    }

    public void setFailure(boolean failure) {
        this.failure = failure;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public static class ValueBean {
        /**
         * Null until set. A result with no list differs from one with an empty list, so loops must
         * check for null first.
         */
        private List<RightsInterestsListBean> rightsInterestsList;

        public List<RightsInterestsListBean> getRightsInterestsList() {
            return rightsInterestsList;
        }

        public void setRightsInterestsList(List<RightsInterestsListBean> rightsInterestsList) {
            this.rightsInterestsList = rightsInterestsList;
        }

        public static class RightsInterestsListBean {

            /**
             * The int fields default to 0 when unset, so a 0 cannot tell a missing value from a
             * real zero.
             */
            private int rightsInterestsId;
            private String rightsInterestsTitle;
            private String rightsInterestsImg;
            private int rightsInterestsRule;
            private int rightsInterestsOnlyId;
            private String pageIdentificationCharacter;
            /**
             * merDesc is Object while desc is String, so a reader of merDesc must test its runtime
             * type before casting it.
             */
            private Object merDesc;
            private String desc;
            /**
             * isActivate is an int rather than a boolean, and its getter is named getIsActivate.
             * The class gives no meaning to its values, so callers must compare it against the
             * codes they expect.
             */
            private int isActivate;
            private int defaultGoodsId;

            public int getRightsInterestsId() {
                return rightsInterestsId;
            }

            public void setRightsInterestsId(int rightsInterestsId) {
                this.rightsInterestsId = rightsInterestsId;
            }

            public String getRightsInterestsTitle() {
                return rightsInterestsTitle;
            }

            public void setRightsInterestsTitle(String rightsInterestsTitle) {
                this.rightsInterestsTitle = rightsInterestsTitle;
            }

            public String getRightsInterestsImg() {
                return rightsInterestsImg;
            }

            public void setRightsInterestsImg(String rightsInterestsImg) {
                this.rightsInterestsImg = rightsInterestsImg;
            }

            public int getRightsInterestsRule() {
                return rightsInterestsRule;
            }

            public void setRightsInterestsRule(int rightsInterestsRule) {
                this.rightsInterestsRule = rightsInterestsRule;
            }

            public int getRightsInterestsOnlyId() {
                return rightsInterestsOnlyId;
            }

            public void setRightsInterestsOnlyId(int rightsInterestsOnlyId) {
                this.rightsInterestsOnlyId = rightsInterestsOnlyId;
            }

            public String getPageIdentificationCharacter() {
                return pageIdentificationCharacter;
            }

            public void setPageIdentificationCharacter(String pageIdentificationCharacter) {
                this.pageIdentificationCharacter = pageIdentificationCharacter;
            }

            public Object getMerDesc() {
                return merDesc;
            }

            public void setMerDesc(Object merDesc) {
                this.merDesc = merDesc;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public int getIsActivate() {
                return isActivate;
            }

            public void setIsActivate(int isActivate) {
                this.isActivate = isActivate;
            }

            public int getDefaultGoodsId() {
                return defaultGoodsId;
            }

            public void setDefaultGoodsId(int defaultGoodsId) {
                this.defaultGoodsId = defaultGoodsId;
            }
        }
    }
}
