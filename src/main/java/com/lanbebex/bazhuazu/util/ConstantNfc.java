package com.lanbebex.bazhuazu.util;

import android.os.Parcelable;

/**
 * NFC 读卡、充值、写卡各页面共用的当前卡片和订单信息。字符串默认为 ""。
 */
public class ConstantNfc {

    /** 设备号 */
    public static String imei = "";
    /** 手机型号 */
    public static String sjxh = "";
    /** 系统版本号 */
    public static String bbh = "";
    /** 卡号 */
    public static String cardno = "";
    /** 客户号 */
    public static String cstno = "";
    /** 当前充值订单号 */
    public static String orderId = "";
    /** 互联互通卡余额（元） */
    public static String hlht_balance = "";
    /** 最近一次读到的卡（NFC Tag），写卡页面复用 */
    public static Parcelable lastTag;
}
