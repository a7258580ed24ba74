/*
 * Keeps a list of content entries, each a serializable record of string fields that start as ""
 * and two int fields that start at 0. The list starts empty, so it can be iterated before anything
 * is added.
 */
package com.lanbebex.bazhuazu.bean.home;

import com.lanbebex.bazhuazu.bean.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class Entityban extends BaseEntity
{

    public ArrayList<val> value = new ArrayList<>();

    @Override
    public String toString()
    {
        // Only the list's own toString follows the label. val has no toString, so each entry
        // prints as its class name and hash code.
        return "EntityCard{" +
                "value=" + value +
                '}';
    }

    public static class val implements Serializable
    {
        public String id = "";

        public String title = "";// 标题

        public String description = "";// 描述

        public String picture = "";// 图片路径

        public String content = "";// 内容

        public String starttime = "";// 开始时间

        public String endtime = "";// 结束时间

        public String status = "";

        public String sort = "";// 排序号

        public int genre;

        public int position;

    }

}
