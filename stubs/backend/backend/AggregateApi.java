// Part of the stand-in backend (see Main): the information pages (horoscope, almanac, today in history,
// traffic restriction).
package backend;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Paths aggregate/getConstellation.aj (ConstellatoryActivity), getLaoHuangLi.aj (CalendarActivity, see
 * Almanac), getTodayOnHistoryList.aj and getTodayOnHistoryDetail.aj (HistoryTodayActivity,
 * HistoryTodayInfoActivity, see TodayInHistory) and getRestrictedNumber.aj (ControlNumbActivity). None needs a
 * login: the pages send the token they have, "" when logged out. "Today" is the server's date, which is the
 * device's here.
 */
final class AggregateApi {

    static final String[] SIGNS = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座",
            "射手座", "摩羯座", "水瓶座", "双鱼座"};

    private static final String[] COLORS = {"红色", "橙色", "黄色", "绿色", "青色", "蓝色", "紫色", "白色", "黑色",
            "金色", "银色", "粉色"};

    /** The horoscope's aspects, each with phrases by level (good, fair, poor); {p} is the period. */
    private static final String[] ASPECTS = {"all", "love", "money", "work", "health", "job"};
    private static final String[][][] PHRASES = {
            {{"{p}整体运势旺盛，做事顺手，适合推进搁置已久的计划。", "{p}状态饱满，贵人运不错，主动争取会有收获。"},
                    {"{p}运势平稳，按部就班即可，不必急于求成。", "{p}整体平顺，小事上多留心，能避免不必要的麻烦。"},
                    {"{p}运势稍显低迷，宜静不宜动，重要决定不妨缓一缓。", "{p}容易感到疲惫，放慢节奏，照顾好自己的情绪。"}},
            {{"{p}感情甜蜜，单身者有机会遇到心仪的对象，有伴者相处融洽。", "{p}桃花运旺，适合表达心意，真诚最能打动对方。"},
                    {"{p}感情平稳，多一些陪伴和倾听，关系会更稳固。", "{p}感情上没有大的起伏，一起做点小事就能增进感情。"},
                    {"{p}感情中容易因小事起争执，说话前先想一想。", "{p}对感情多些耐心，不要把工作的压力带给另一半。"}},
            {{"{p}财运亨通，正财稳定，偶有意外之财。", "{p}理财眼光不错，适合做长期的规划。"},
                    {"{p}财运平平，收支大致平衡，消费要有计划。", "{p}财运中规中矩，避免冲动购物即可。"},
                    {"{p}财运偏弱，谨慎投资，不宜借钱给他人。", "{p}开销容易超出预算，记得量入为出。"}},
            {{"{p}工作效率高，思路清晰，容易得到上司的认可。", "{p}适合主动承担重要任务，表现会让人刮目相看。"},
                    {"{p}工作按计划推进，多与同事沟通，配合更顺畅。", "{p}工作上稳扎稳打，细节决定成败。"},
                    {"{p}工作中容易遇到阻力，保持耐心，先把手头的事做好。", "{p}注意核对细节，避免因疏忽而返工。"}},
            {{"{p}精力充沛，适合运动锻炼。", "{p}身体状况良好，保持规律作息即可。"},
                    {"{p}健康状况尚可，注意饮食均衡。", "{p}注意劳逸结合，别熬夜。"},
                    {"{p}容易疲劳，多休息，少吃生冷食物。", "{p}留意肠胃和睡眠，身体不适要及时就医。"}},
            {{"{p}求职运佳，面试表现出色，机会主动找上门。", "{p}适合投递简历，有望获得理想的职位。"},
                    {"{p}求职进展一般，多准备几家备选。", "{p}求职需要耐心，完善简历会有帮助。"},
                    {"{p}求职不太顺利，不妨先提升技能，等待时机。", "{p}面试时容易紧张，提前做足准备。"}}};

    /** Beijing's tail-number pairs; which weekday gets which pair moves on every 13 weeks. */
    private static final String[][] TAIL_PAIRS = {{"1", "6"}, {"2", "7"}, {"3", "8"}, {"4", "9"}, {"5", "0"}};
    /** A Monday on which Monday had the first pair. */
    private static final LocalDate ROTATION_START = LocalDate.of(2010, 1, 4);
    /** Holidays on fixed dates (month-day, first..last) when there is no restriction. */
    private static final Object[][] FIXED_HOLIDAYS = {
            {"元旦", 1, 1, 1}, {"劳动节", 5, 1, 5}, {"国庆节", 10, 1, 7}};
    private static final String[] WEEK_NAMES = {"一", "二", "三", "四", "五", "六", "日"};

    private static final DateTimeFormatter CN_DAY = DateTimeFormatter.ofPattern("yyyy年MM月dd日");

    private final TodayInHistory history = new TodayInHistory();

    void register(Routes routes) {
        routes.add("getConstellation.aj", r -> constellation(r.param("consName"), r.param("type"), LocalDate.now()));
        routes.add("getLaoHuangLi.aj", new Handler() {
            @Override
            public Reply handle(Request request) {
                LocalDate day = Almanac.parse(request.param("date"));
                return day == null ? Reply.refused("日期有误") : Reply.ok("查询成功", Almanac.of(day));
            }
        });
        routes.add("getTodayOnHistoryList.aj", r -> Reply.ok("查询成功", history.list(LocalDate.now())));
        routes.add("getTodayOnHistoryDetail.aj", new Handler() {
            @Override
            public Reply handle(Request request) {
                Map<String, Object> event = history.detail(request.param("historyId"));
                return event == null ? Reply.refused("没有这条历史事件") : Reply.ok("查询成功", Arrays.asList(event));
            }
        });
        routes.add("getRestrictedNumber.aj", r -> restriction(r.param("city"), r.param("type"), LocalDate.now()));
    }

    /**
     * The horoscope of a sign for today, tomorrow, week, nextweek, month or year. Everything is drawn from
     * the phrase table with a generator seeded by the sign and the period, so the same sign and period
     * always read the same, and tomorrow's reading is the next day's "today". Daily readings carry scores
     * as "NN%" (the page cuts the last character and divides by 20 for its stars).
     */
    static Reply constellation(String sign, String type, LocalDate today) {
        int signIndex = Arrays.asList(SIGNS).indexOf(sign);
        if (signIndex < 0) {
            return Reply.refused("没有这个星座");
        }
        String periodKey;
        String periodWord;
        String date;
        LocalDate day = today;
        if (type.equals("today") || type.equals("tomorrow")) {
            day = type.equals("today") ? today : today.plusDays(1);
            periodKey = "D" + day;
            periodWord = type.equals("today") ? "今天" : "明天";
            date = day.format(DateTimeFormatter.BASIC_ISO_DATE);
        } else if (type.equals("week") || type.equals("nextweek")) {
            LocalDate start = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
            if (type.equals("nextweek")) {
                start = start.plusWeeks(1);
            }
            periodKey = "W" + start;
            periodWord = type.equals("week") ? "本周" : "下周";
            date = start.format(CN_DAY) + "-" + start.plusDays(6).format(CN_DAY);
        } else if (type.equals("month")) {
            periodKey = "M" + today.getYear() + "-" + today.getMonthValue();
            periodWord = "本月";
            date = today.format(DateTimeFormatter.ofPattern("yyyy年MM月"));
        } else if (type.equals("year")) {
            periodKey = "Y" + today.getYear();
            periodWord = "今年";
            date = today.getYear() + "年";
        } else {
            return Reply.refused("没有这个运势类型");
        }

        Random random = new Random((sign + "|" + periodKey).hashCode());
        Map<String, Integer> scores = new LinkedHashMap<>();
        int sum = 0;
        for (String aspect : ASPECTS) {
            if (!aspect.equals("all")) {
                int score = 40 + 5 * random.nextInt(13);
                scores.put(aspect, score);
                sum += score;
            }
        }
        scores.put("all", Math.round(sum / 5f / 5) * 5);

        Map<String, Object> value = new LinkedHashMap<>();
        value.put("name", sign);
        value.put("date", date);
        if (periodWord.equals("今天") || periodWord.equals("明天")) {
            String color = COLORS[random.nextInt(COLORS.length)];
            String number = String.valueOf(1 + random.nextInt(9));
            String friend = match(signIndex, random);
            value.put("datetime", day.format(CN_DAY));
            for (String aspect : Arrays.asList("all", "love", "money", "work", "health")) {
                value.put(aspect, scores.get(aspect) + "%");
            }
            value.put("color", color);
            value.put("number", number);
            value.put("QFriend", friend);
            value.put("summary", phrase("all", scores.get("all"), periodWord, random)
                    + "\n幸运数字是" + number + "，" + color + "能带来好心情，与" + friend + "的朋友相处更融洽。");
        } else {
            List<String> aspects = new ArrayList<>(Arrays.asList("love", "money", "health"));
            if (!type.equals("year")) {
                aspects.add("work");
            }
            if (type.equals("week") || type.equals("nextweek")) {
                aspects.add("job");
            }
            for (String aspect : aspects) {
                value.put(aspect, phrase(aspect, scores.get(aspect), periodWord, random));
            }
        }
        return Reply.ok("查询成功", value);
    }

    private static String phrase(String aspect, int score, String periodWord, Random random) {
        int level = score >= 80 ? 0 : score >= 60 ? 1 : 2;
        String[] choices = PHRASES[Arrays.asList(ASPECTS).indexOf(aspect)][level];
        return choices[random.nextInt(choices.length)].replace("{p}", periodWord);
    }

    /**
     * A sign that goes well with signIndex: one of the same element or of its partner element (fire with
     * air, earth with water). The signs run fire, earth, air, water in turn.
     */
    private static String match(int signIndex, Random random) {
        int element = signIndex % 4;
        int partner = (element + 2) % 4;
        List<String> candidates = new ArrayList<>();
        for (int i = 0; i < SIGNS.length; i++) {
            if (i != signIndex && (i % 4 == element || i % 4 == partner)) {
                candidates.add(SIGNS[i]);
            }
        }
        return candidates.get(random.nextInt(candidates.size()));
    }

    /**
     * Beijing's tail-number restriction for today (type 1), tomorrow (2) or the day after (3): on working
     * days two tail digits, by the weekday and the 13-week rotation; none on weekends and holidays.
     */
    static Reply restriction(String city, String type, LocalDate today) {
        if (!city.equals("beijing")) {
            return Reply.refused("暂不支持该城市");
        }
        if (!Arrays.asList("1", "2", "3").contains(type)) {
            return Reply.refused("日期类型有误");
        }
        LocalDate day = today.plusDays(Integer.parseInt(type) - 1);
        int weekday = day.getDayOfWeek().getValue() - 1;
        String holiday = holiday(day);

        Map<String, Object> value = new LinkedHashMap<>();
        value.put("city", city);
        value.put("cityName", "北京");
        value.put("date", day.toString());
        value.put("week", "星期" + WEEK_NAMES[weekday]);
        value.put("holiday", holiday);
        value.put("fine", "违反限行规定的，处100元罚款，不记分");
        List<String> tails = new ArrayList<>();
        if (weekday < 5 && holiday.isEmpty()) {
            long period = Math.floorDiv(ChronoUnit.WEEKS.between(ROTATION_START, day), 13);
            String[] pair = TAIL_PAIRS[(int) Math.floorMod(weekday - period, 5L)];
            tails.addAll(Arrays.asList(pair));
            Map<String, String> des = new LinkedHashMap<>();
            des.put("time", "7:00-20:00");
            des.put("place", "五环路以内道路（不含五环路）");
            des.put("info", "尾号为" + pair[0] + "和" + pair[1] + "的机动车限行，尾号为字母的按0号管理");
            value.put("des", Arrays.asList(des));
            value.put("isxianxing", "1");
            value.put("remarks", "");
        } else {
            value.put("des", new ArrayList<>());
            value.put("isxianxing", "0");
            value.put("remarks", holiday.isEmpty() ? "周末不限行" : holiday + "不限行");
        }
        value.put("xxweihao", tails);
        return Reply.ok("查询成功", value);
    }

    /** The name of the public holiday on day, or "": fixed-date ones, 春节 (正月初一到初七), 端午 and 中秋. */
    private static String holiday(LocalDate day) {
        for (Object[] fixed : FIXED_HOLIDAYS) {
            if (day.getMonthValue() == (Integer) fixed[1] && day.getDayOfMonth() >= (Integer) fixed[2]
                    && day.getDayOfMonth() <= (Integer) fixed[3]) {
                return (String) fixed[0];
            }
        }
        int[] lunar = Almanac.lunarMonthDay(day);
        if (lunar[2] == 0) {
            if (lunar[0] == 1 && lunar[1] <= 7) {
                return "春节";
            }
            if (lunar[0] == 5 && lunar[1] == 5) {
                return "端午节";
            }
            if (lunar[0] == 8 && lunar[1] == 15) {
                return "中秋节";
            }
        }
        return "";
    }
}
