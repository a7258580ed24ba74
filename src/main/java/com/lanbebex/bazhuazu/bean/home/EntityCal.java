/*
 * Response whose value holds one record of ten string fields, each starting empty; the class only
 * stores them.
 */
package com.lanbebex.bazhuazu.bean.home;

import com.lanbebex.bazhuazu.bean.BaseEntity;

import java.io.Serializable;

public class EntityCal extends BaseEntity implements Serializable{



    /**
     * Created eagerly, so value is non-null on a newly constructed response.
     */
    public value value = new EntityCal.value();

    public static class value implements Serializable {
        public String id = "";
        public String yangli = "";
        public String yinli = "";
        public String wuxing = "";
        public String chongsha = "";
        public String baiji = "";
        public String jishen = "";
        public String yi = "";
        public String xiongshen = "";
        public String ji = "";
    }
}
