/*
 * Mutable request model for saving an address; every field is a String with a getter and setter,
 * and flags such as isDefault and isDelete are sent as text.
 */
package com.lanbebex.bazhuazu.bean.home;

/**
 * 提交的收货地址（setAddress.aj 的 JSON 请求体，fastjson 通过 getter 序列化，空字段不发送）。
 */
public class EntityAdress {

    /**
     * Unset fields stay null, so each request carries only the fields the caller set.
     */
    private String userId;
    private String mobilePhone;
    private String name;
    private String province;
    private String cityId;
    private String district;
    private String additionalAddress;
    /**
     * Identifies an existing address; the field is optional on the type itself.
     */
    private String addressId;
    private String isDefault;
    /**
     * A text flag like isDefault; the type places no rule on the values it takes.
     */
    private String isDelete;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAdditionalAddress() {
        return additionalAddress;
    }

    public void setAdditionalAddress(String additionalAddress) {
        this.additionalAddress = additionalAddress;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }
}
