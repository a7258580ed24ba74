package com.lanbebex.bazhuazu.util;

import java.math.BigDecimal;

/**
 * 金额计算：double 直接相加、相乘会有误差（0.1 + 0.2 = 0.30000000000000004），这里用 BigDecimal 精确计算。
 */
public class Arith {

    private Arith() {
    }

    /** 精确加法 */
    public static double add(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }

    /** 精确乘法 */
    public static double mul(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }
}
