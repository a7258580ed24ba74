// Part of the stand-in backend (see Main): the almanac (老黄历) of a day, for AggregateApi.
package backend;

import com.ibm.icu.util.ChineseCalendar;
import com.ibm.icu.util.GregorianCalendar;
import com.ibm.icu.util.TimeZone;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Computes a day's almanac: the lunar date (ICU's Chinese calendar), the day's stem and branch, its 纳音,
 * its officer of the twelve (建除十二神, from the day's branch against the month's, the month changing at
 * the solar term 节 near the start of each Gregorian month), and from these the texts of the tables below.
 */
final class Almanac {

    static final LocalDate FIRST = LocalDate.of(1901, 1, 1);
    static final LocalDate LAST = LocalDate.of(2100, 12, 31);

    private static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
    private static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
    private static final String ANIMALS = "鼠牛虎兔龙蛇马羊猴鸡狗猪";
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String DIGITS = "一二三四五六七八九十";
    /** Day of the Gregorian month (January first) on which the solar term 节 starts the next lunar month branch. */
    private static final int[] JIE_DAYS = {6, 4, 6, 5, 6, 6, 7, 8, 8, 8, 7, 7};
    /** 纳音 of each pair of the sixty stem-branch days, from 甲子乙丑. */
    private static final String[] NAYIN = {"海中金", "炉中火", "大林木", "路旁土", "剑锋金", "山头火", "涧下水",
            "城头土", "白蜡金", "杨柳木", "泉中水", "屋上土", "霹雳火", "松柏木", "长流水", "沙中金", "山下火", "平地木",
            "壁上土", "金箔金", "覆灯火", "天河水", "大驿土", "钗钏金", "桑柘木", "大溪水", "沙中土", "天上火", "石榴木",
            "大海水"};
    private static final String OFFICERS = "建除满平定执破危成收开闭";
    private static final String[] YI = {"出行 上任 会友 求财 见贵", "祭祀 沐浴 扫舍 求医 解除", "开市 交易 立券 祈福 纳财",
            "修造 涂泥 平治道涂", "嫁娶 纳采 订盟 祭祀 立券", "捕捉 纳财 祭祀 造屋", "求医 治病 破屋 坏垣",
            "祭祀 祈福 安床", "嫁娶 开市 入学 交易 立券", "纳财 收割 捕捉 入学", "开市 出行 嫁娶 求医 动土",
            "筑堤 补垣 安葬"};
    private static final String[] JI = {"动土 开仓 掘井 乘船", "嫁娶 出行 开市", "栽种 下葬 上任", "祈福 嫁娶 开市",
            "诉讼 出行", "开市 移徙 出行", "嫁娶 开市 签约 出行", "登高 行船 出行", "诉讼", "出行 安葬 放债",
            "安葬 破土", "出行 开市 上任 嫁娶"};
    private static final String[] JISHEN = {"天德 月恩 四相 王日", "天恩 吉期 续世", "天巫 福德 天仓 不将",
            "民日 天巫 福德", "时德 民日 三合 临日", "天德合 解神 六合", "驿马 天后 天医", "阴德 福生 五合",
            "天喜 天医 三合 母仓", "母仓 金堂 月财", "月空 时阳 生气 益后", "王日 天仓 要安"};
    private static final String[] XIONGSHEN = {"月建 小时 土府", "月害 血忌 天刑", "灾煞 天火 大煞",
            "天罡 死神 月煞 月虚", "死气 元武", "小耗 五墓 天贼", "月破 大耗 四击 九空", "游祸 天吏 致死",
            "大时 大败 咸池", "河魁 劫煞 天牢", "五虚 九坎 九焦", "血支 归忌 勾陈"};
    /** 彭祖百忌 of the day's stem, then of its branch. */
    private static final String[] STEM_TABOOS = {"甲不开仓财物耗散", "乙不栽植千株不长", "丙不修灶必见灾殃",
            "丁不剃头头必生疮", "戊不受田田主不祥", "己不破券二比并亡", "庚不经络织机虚张", "辛不合酱主人不尝",
            "壬不泱水更难提防", "癸不词讼理弱敌强"};
    private static final String[] BRANCH_TABOOS = {"子不问卜自惹祸殃", "丑不冠带主不还乡", "寅不祭祀神鬼不尝",
            "卯不穿井水泉不香", "辰不哭泣必主重丧", "巳不远行财物伏藏", "午不苫盖屋主更张", "未不服药毒气入肠",
            "申不安床鬼祟入房", "酉不会客醉坐颠狂", "戌不吃犬作怪上床", "亥不嫁娶不利新郎"};
    /** The direction of 煞 by the day's branch (申子辰 south, 亥卯未 west, 寅午戌 north, 巳酉丑 east). */
    private static final String SHA = "南东北西南东北西南东北西";

    private static final TimeZone CHINA = TimeZone.getTimeZone("Asia/Shanghai");

    private Almanac() {
    }

    /** "yyyy-M-d" (zero padding allowed) within FIRST..LAST, else null. */
    static LocalDate parse(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
        format.setLenient(false);
        try {
            Date date = format.parse(text);
            if (!format.format(date).equals(text.replaceAll("-0", "-"))) {
                return null;
            }
            LocalDate day = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            return day.isBefore(FIRST) || day.isAfter(LAST) ? null : day;
        } catch (ParseException e) {
            return null;
        }
    }

    /** The almanac of day, with the fields of the app's EntityCal.value. */
    static Map<String, Object> of(LocalDate day) {
        int[] lunar = lunarMonthDay(day);
        int cycle = Math.floorMod(day.toEpochDay() + 17, 60);
        int stem = cycle % 10;
        int branch = cycle % 12;
        int month = day.getMonthValue();
        int monthBranch = day.getDayOfMonth() >= JIE_DAYS[month - 1] ? month % 12 : (month - 1) % 12;
        int officer = Math.floorMod(branch - monthBranch, 12);
        int clash = (branch + 6) % 12;
        int clashStem = (stem + 6) % 10;

        Map<String, Object> value = new LinkedHashMap<>();
        value.put("id", day.toString().replace("-", ""));
        value.put("yangli", day.toString());
        value.put("yinli", STEMS.charAt(lunar[3] % 10) + "" + BRANCHES.charAt(lunar[3] % 12)
                + "(" + ANIMALS.charAt(lunar[3] % 12) + ")年" + (lunar[2] == 1 ? "闰" : "")
                + MONTHS[lunar[0] - 1] + "月" + dayName(lunar[1]));
        value.put("wuxing", NAYIN[cycle / 2] + " " + OFFICERS.charAt(officer) + "执位");
        value.put("chongsha", "冲" + ANIMALS.charAt(clash) + "(" + STEMS.charAt(clashStem) + BRANCHES.charAt(clash)
                + ")煞" + SHA.charAt(branch));
        value.put("baiji", STEM_TABOOS[stem] + " " + BRANCH_TABOOS[branch]);
        value.put("jishen", JISHEN[officer]);
        value.put("xiongshen", XIONGSHEN[officer]);
        value.put("yi", YI[officer]);
        value.put("ji", JI[officer]);
        return value;
    }

    /** {lunar month 1-12, lunar day 1-30, 1 if a leap month else 0, the year's place in the sixty (0 = 甲子)}. */
    static int[] lunarMonthDay(LocalDate day) {
        GregorianCalendar noon = new GregorianCalendar(CHINA);
        noon.clear();
        noon.set(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth(), 12, 0);
        ChineseCalendar calendar = new ChineseCalendar(CHINA);
        calendar.setTime(noon.getTime());
        return new int[]{calendar.get(ChineseCalendar.MONTH) + 1, calendar.get(ChineseCalendar.DAY_OF_MONTH),
                calendar.get(ChineseCalendar.IS_LEAP_MONTH), calendar.get(ChineseCalendar.YEAR) - 1};
    }

    private static String dayName(int day) {
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        return DAY_TENS[day / 10] + DIGITS.charAt(day % 10 - 1);
    }
}
