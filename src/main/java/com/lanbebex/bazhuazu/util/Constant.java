package com.lanbebex.bazhuazu.util;

import com.lanbebex.bazhuazu.ui.activity.MyOrder2Activity;

/**
 * 页面之间共用的全局标记。
 */
public class Constant {

    /** true：订单是直接买单（CheckSuccessActivity 查询直接买单订单），false：餐厅订餐 */
    public static boolean isBuy;

    /** MainActivity 是否已打开 */
    public static boolean isMainOpen;

    /** 开卡成功 */
    public static boolean kkcg;

    /** 微信支付从哪里发起：1 提交订单页，2 订单列表 / NFC 充值 */
    public static int order_way_wx;

    /** 提交订单前所在页面：1 卡列表，2 卡详情网页 */
    public static int submitFrom;

    /** 当前的我的订单页（订单列表中的"去支付"用它弹出支付方式） */
    public static MyOrder2Activity instance;
}
