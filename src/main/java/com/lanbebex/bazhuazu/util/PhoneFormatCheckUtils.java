package com.lanbebex.bazhuazu.util;

import java.util.regex.Pattern;

/**
 * 手机号格式检查。
 */
public class PhoneFormatCheckUtils {

    /** 中国大陆手机号：11 位，1 开头，第二位 3-9 */
    private static final Pattern CHINA_MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private PhoneFormatCheckUtils() {
    }

    /** 是否是中国大陆的手机号 */
    public static boolean isPhoneLegal(String phone) {
        return CHINA_MOBILE.matcher(phone).matches();
    }
}
