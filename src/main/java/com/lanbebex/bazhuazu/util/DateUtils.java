package com.lanbebex.bazhuazu.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：星座、星期、黄历可选日期范围、限行日期标签、当前时间文字。
 * 日期字符串 "yyyy-M-d" 形式，例如 2018-3-7。
 */
public class DateUtils {

    /** 每个月中下一个星座开始的日子（下标 0 为一月）：1月20日水瓶座开始，2月19日双鱼座开始…… */
    private static final int[] ASTRO_START_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /** 在该月开始的星座（下标 0 为一月） */
    private static final String[] ASTROS = {"水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
            "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    /** 黄历能查询的日期范围 */
    private static final String FIRST_DATE = "2010-1-1";
    private static final String LAST_DATE = "2025-12-31";

    private DateUtils() {
    }

    private static SimpleDateFormat dayFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
        format.setLenient(false);
        return format;
    }

    /**
     * 按月（1-12）和日得到星座名，例如 (3, 21) 为 "白羊座"。
     */
    public static String getAstro(int month, int day) {
        int index = month - 1;
        if (day >= ASTRO_START_DAYS[index]) {
            return ASTROS[index];
        }
        return ASTROS[(index + 11) % 12];
    }

    /**
     * 星座的日期范围，月.日-月.日，例如 "白羊座" 为 "3.21-4.19"；不认识的名字返回 ""。
     */
    public static String getAstroDate(String star) {
        for (int i = 0; i < ASTROS.length; i++) {
            if (ASTROS[i].equals(star)) {
                int next = (i + 1) % 12;
                return (i + 1) + "." + ASTRO_START_DAYS[i] + "-" + (next + 1) + "." + (ASTRO_START_DAYS[next] - 1);
            }
        }
        return "";
    }

    /**
     * 日期（"yyyy-M-d"）是否有效且在 2010-1-1 到 2025-12-31 之间（含两端）。
     */
    public static boolean isRightDate(String date) {
        SimpleDateFormat format = dayFormat();
        try {
            Date d = format.parse(date);
            return !d.before(format.parse(FIRST_DATE)) && !d.after(format.parse(LAST_DATE));
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * 日期（"yyyy-M-d"）是星期几，只返回 "日"、"一" …… "六"；日期无效时返回 ""。
     */
    public static String getWeek(String date) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dayFormat().parse(date));
            return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * 今天之后第 distanceDay 天的日期，"MM-dd" 形式（0 为今天）。
     */
    public static String getOldDate(int distanceDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, distanceDay);
        return new SimpleDateFormat("MM-dd", Locale.CHINA).format(calendar.getTime());
    }

    /**
     * 当前时间，"yyyy-MM-dd HH:mm" 形式。
     */
    public static String getCulDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
}
