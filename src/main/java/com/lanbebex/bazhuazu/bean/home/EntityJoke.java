/*
 * Response holding a list of entries, each with a hash id, a time string and content text. The
 * sample in the comment shows a more deeply nested layout than these flat fields.
 */
package com.lanbebex.bazhuazu.bean.home;

import com.lanbebex.bazhuazu.bean.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class EntityJoke extends BaseEntity implements Serializable {

    /*   "error_code": "0",
            "reason": "",
            "result": {
        "showapi_res_body": {
            "remark": "",
                    "pagebean": {
                "totalPage": "0",
                        "allPages": "0",
                        "currentPage": "0",
                        "allNum": "0",
                        "maxResult": "0",
                        "contentlist": [{
                    "hashId": "2D880E1135C80AF5550B8A480D295790",
                            "unixtime": "2017-8-22 14:6:19",
                            "content": "隔壁寝室有个妹子，长得一看就穷，但是奈何她能打电话到手机上！\r\n由于爱嘴贱已经和方圆5公里的天蓬元帅结仇，他几年来第一次传她是和寝室漂亮的丫头打招呼，第二次传她是个恶鬼般的女生，一个单身20多年根本没处过对象的天蓬元帅画风彻底崩了！"
                }
            ]
        },
                "ret_code": "0"
    }
}*/
    public ArrayList<value> value = new ArrayList<>();

    /**
     * The static nested class and the list field share the name value; the field's element type
     * refers to this class.
     */
    public static class value{
        public String hashId = "";
        /**
         * Unlike the other fields, it defaults to a fixed date string instead of empty, so an
         * entry with no time still shows that value.
         */
        public String unixtime = "2017-8-22";
        public String content = "";
    }
}
