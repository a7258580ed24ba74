/*
 * Response whose value holds the two string keys from the sample above. The sample's count key has
 * no field here.
 */
package com.lanbebex.bazhuazu.bean.home;

import com.lanbebex.bazhuazu.bean.BaseEntity;

import java.io.Serializable;

public class EntityHaveCoupon extends BaseEntity {
    /**
     * Created eagerly, so value is non-null on a new response.
     */
    public val value = new val();

    @Override
    public String toString() {
        return "EntityCard{" +
                "value=" + value +
                '}';
    }

    public static class val implements Serializable{

        /*
        "value":{"isHaveLottery":"Y","isHaveCateenCard":"Y","count":"1"}*/
        public String isHaveLottery = "";
        public String isHaveCateenCard = "";


    }
}
