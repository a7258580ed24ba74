/*
 * Holds the application instance and static state shared by every page of the process: a
 * login-expired guard flag, several payment-flow flags, the current order id, and a list of pages
 * to be closed together. All fields are static, so they start at their declared defaults each time
 * the process starts and are reset only by explicit assignment. deleteNeedActivity is the only
 * method that both reads and clears the shared page list.
 */
package com.lanbebex.bazhuazu;

import android.app.Activity;
import android.app.Application;


import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存应用实例和各页面共用的静态状态（登录失效标记、支付流程标记、需要一起关闭的页面）。
 */
public class EBApplication extends Application {

    /** 应用实例，onCreate 中赋值 */
    public static EBApplication ebApplication;

    /**
     * 登录失效（status 999）时是否已打开登录页：为 true 时不再重复打开；
     * 其他 status 的回复或登录页关闭时置回 false
     */
    public static boolean isopenlogin = false;

    /** 订餐流程中需要一起关闭的页面，由 deleteNeedActivity 统一关闭 */
    public static List<Activity> needDelActivitys = new ArrayList<>();

    /** 支付流程标记 */
    public static boolean isorderList = false;
    public static boolean isResBuyList = false;
    public static boolean isResBuy = false;
    public static boolean isOrderPayed = false;
    public static boolean resBuyListPayed = false;
    public static boolean fromPayEntryAct = false;

    /** 当前（微信）支付的订单号 */
    public static String ORDERId;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned after super.onCreate(), so ebApplication stays null until the system has
        // created the application object.
        ebApplication = this;
    }

    /**
     * 关闭 needDelActivitys 中登记的所有页面并清空列表
     */
    public static void deleteNeedActivity() {
        // The loop runs over a copy and the shared list is emptied first, so the shared list can
        // change while pages are being finished without disturbing the iteration, and it is
        // already empty by then.
        List<Activity> activities = new ArrayList<>(needDelActivitys);
        needDelActivitys.clear();
        for (Activity activity : activities) {
            activity.finish();
        }
    }
}
