package com.lanbebex.bazhuazu.util.security;

import java.util.UUID;

/**
 * 通用小工具。
 */
public class Utils {

    private Utils() {
    }

    /**
     * 新的随机 UUID 字符串，用作下单请求的 randomKey（防止同一订单重复提交）。
     */
    public static String getMyUUID() {
        return UUID.randomUUID().toString();
    }
}
