/*
 * Standalone serializable item for payment with a booth, picture, dish id and name, and an int
 * count. It does not extend BaseEntity, so it has no status fields, and its toString leaves out
 * dishName.
 */
package com.lanbebex.bazhuazu.bean.home;

import java.io.Serializable;

public class EntityShopCarPay implements Serializable {

    public String boothId = "";
    public String dishPicture = "";
    public String deId = "";
    public int dishNumber;
    public String dishName = "";
    @Override
    public String toString() {
        return "EntityShopCarPay{" +
                "boothId='" + boothId + '\'' +
                ", dishPicture='" + dishPicture + '\'' +
                ", deId='" + deId + '\'' +
                ", dishNumber=" + dishNumber +
                '}';
    }
}
