/*
 * Deserialization target for a user's saved addresses. Both classes expose getters only, so values
 * come solely from the parsed reply.
 */
package com.lanbebex.bazhuazu.bean.home;

import java.util.List;

/**
 * 收货地址列表（queryAddressByUserId.aj）：value 是该用户的地址数组。
 */
public class AddressBean {

    /**
     * Null when the reply has no value field; callers should check before iterating.
     */
    private List<ValueBean> value;

    public List<ValueBean> getValue() {
        return value;
    }

    public static class ValueBean {

        private String addressId;
        private String name;
        private String mobilePhone;
        /** 省 + 区 + 详细地址 */
        private String fullAddress;
        private String district;
        private String additionalAddress;
        /** "1" 为默认地址 */
        private String isDefault;

        public String getAddressId() {
            return addressId;
        }

        public String getName() {
            return name;
        }

        public String getMobilePhone() {
            return mobilePhone;
        }

        public String getFullAddress() {
            return fullAddress;
        }

        public String getDistrict() {
            return district;
        }

        public String getAdditionalAddress() {
            return additionalAddress;
        }

        public String getIsDefault() {
            return isDefault;
        }
    }
}
