/*
 * Holds a result with the same top-level shape as KaJingCaiBean: an int status, a message, three
 * boolean flags and a ValueBean, here wrapping a list of UserRightsInterestsListBean entries. All
 * members are plain fields behind getters and setters, with no checks or derived values.
 */
package com.lanbebex.bazhuazu.bean.home;

import java.util.List;

public class MyWelfareBean {

    /**
     * Defaults to 0 when never set, so a 0 here does not prove a status was received.
     */
    private int status;
    private String message;
    private ValueBean value;
    /**
     * The three flags are independent booleans that start false. Nothing keeps exactly one of them
     * true, so a fresh instance reports neither success nor failure nor error.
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
         * Null until setUserRightsInterestsList runs. The setter keeps the caller's list
         * reference, so later edits to that list show through the getter.
         */
        private List<UserRightsInterestsListBean> userRightsInterestsList;

        public List<UserRightsInterestsListBean> getUserRightsInterestsList() {
            return userRightsInterestsList;
        }

        public void setUserRightsInterestsList(List<UserRightsInterestsListBean> userRightsInterestsList) {
            this.userRightsInterestsList = userRightsInterestsList;
        }

        /**
         * Has the same ten fields as KaJingCaiBean.ValueBean.RightsInterestsListBean but is a
         * separate type. An entry from one cannot be assigned to the other, so data must be copied
         * field by field.
         */
        public static class UserRightsInterestsListBean {

            /**
             * rightsInterestsId, rightsInterestsRule and rightsInterestsOnlyId are ints that read
             * 0 when unset.
             */
            private int rightsInterestsId;
            private String rightsInterestsTitle;
            private String rightsInterestsImg;
            private int rightsInterestsRule;
            private int rightsInterestsOnlyId;
            private String pageIdentificationCharacter;
            /**
             * merDesc is typed Object, so it can hold any value, including null. Check it with
             * instanceof before casting.
             */
            private Object merDesc;
            private String desc;
            /**
             * isActivate is held as an int and exposed through getIsActivate. The class attaches
             * no meaning to particular numbers.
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

            /**
             * defaultGoodsId is an int like the ids above, so 0 is also what it returns for an
             * entry where it was never set.
             */
            public int getDefaultGoodsId() {
                return defaultGoodsId;
            }

            public void setDefaultGoodsId(int defaultGoodsId) {
                this.defaultGoodsId = defaultGoodsId;
            }
        }
    }
}
