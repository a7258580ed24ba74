// Part of the stand-in backend (see Main): the events of "today in history", for AggregateApi.
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small set of historical events, at least two on each day it covers. The list for a day holds the events
 * of that month and day; the set does not cover every day of the year, so a day it lacks gets the events of
 * the next day it has (each row shows its own date). Each event has an id (e_id) for its detail, and 0, 1 or
 * 2 pictures under /oss/history/.
 */
final class TodayInHistory {

    private static final String PICTURES = "https://api.cardapp.example/oss/history/";

    /** year, month, day, number of pictures, title, text. */
    private static final Object[][] EVENTS = {
            {1912, 1, 1, 1, "孙中山就任中华民国临时大总统", "1912年1月1日，孙中山在南京宣誓就任中华民国临时大总统，中华民国成立。"},
            {1979, 1, 1, 0, "中美两国正式建立外交关系", "1979年1月1日，中华人民共和国与美利坚合众国正式建立外交关系。"},
            {1999, 1, 1, 2, "欧元在欧盟11个国家启用", "1999年1月1日，欧元作为记账货币在欧盟11个成员国启用，2002年起欧元纸币和硬币开始流通。"},
            {1756, 1, 27, 1, "音乐家莫扎特出生", "1756年1月27日，奥地利作曲家沃尔夫冈·阿马德乌斯·莫扎特出生于萨尔茨堡。"},
            {1945, 1, 27, 0, "苏联红军解放奥斯威辛集中营", "1945年1月27日，苏联红军解放了奥斯威辛集中营。这一天后来被联合国定为国际大屠杀纪念日。"},
            {1809, 2, 12, 1, "博物学家达尔文出生", "1809年2月12日，英国博物学家查尔斯·达尔文出生，他后来提出了以自然选择为基础的进化论。"},
            {1809, 2, 12, 0, "美国总统林肯出生", "1809年2月12日，美国第十六任总统亚伯拉罕·林肯出生于肯塔基州。"},
            {1912, 2, 12, 2, "清帝溥仪退位", "1912年2月12日，隆裕太后代宣统帝溥仪颁布退位诏书，清朝的统治就此结束。"},
            {1925, 3, 12, 1, "孙中山在北京逝世", "1925年3月12日，孙中山在北京逝世。"},
            {1989, 3, 12, 0, "万维网的构想被提出", "1989年3月12日，蒂姆·伯纳斯-李在欧洲核子研究中心提交了一份关于信息管理的建议书，这就是万维网的雏形。"},
            {1879, 3, 14, 2, "物理学家爱因斯坦出生", "1879年3月14日，物理学家阿尔伯特·爱因斯坦出生于德国乌尔姆。"},
            {1883, 3, 14, 0, "马克思在伦敦逝世", "1883年3月14日，卡尔·马克思在伦敦逝世。"},
            {2018, 3, 14, 1, "物理学家霍金逝世", "2018年3月14日，英国物理学家斯蒂芬·霍金在剑桥逝世，享年76岁。"},
            {1961, 4, 12, 2, "加加林成为第一个进入太空的人", "1961年4月12日，苏联宇航员尤里·加加林乘坐东方一号飞船绕地球飞行一周，成为第一个进入太空的人。"},
            {1981, 4, 12, 1, "哥伦比亚号航天飞机首次发射", "1981年4月12日，美国哥伦比亚号航天飞机首次发射升空，这是航天飞机的第一次飞行。"},
            {1970, 4, 24, 1, "东方红一号卫星发射成功", "1970年4月24日，中国第一颗人造地球卫星东方红一号发射成功。这一天后来被定为中国航天日。"},
            {1990, 4, 24, 0, "哈勃空间望远镜升空", "1990年4月24日，发现号航天飞机搭载哈勃空间望远镜升空，次日将它送入轨道。"},
            {1818, 5, 5, 1, "马克思出生", "1818年5月5日，卡尔·马克思出生于德国特里尔。"},
            {1821, 5, 5, 0, "拿破仑在圣赫勒拿岛去世", "1821年5月5日，拿破仑·波拿巴在流放地圣赫勒拿岛去世。"},
            {1944, 6, 6, 2, "盟军在诺曼底登陆", "1944年6月6日，盟军在法国诺曼底登陆，开辟了欧洲第二战场。"},
            {1799, 6, 6, 0, "诗人普希金出生", "1799年6月6日，俄国诗人亚历山大·普希金出生于莫斯科。"},
            {1997, 7, 1, 2, "香港回归祖国", "1997年7月1日，中国政府恢复对香港行使主权，香港特别行政区成立。"},
            {1867, 7, 1, 0, "加拿大自治领成立", "1867年7月1日，《英属北美法案》生效，加拿大自治领成立。"},
            {1969, 7, 20, 2, "阿波罗11号登月", "1969年7月20日，阿波罗11号的登月舱在月球静海着陆，阿姆斯特朗随后成为第一个踏上月球的人。"},
            {1976, 7, 20, 1, "海盗1号在火星着陆", "1976年7月20日，美国海盗1号着陆器在火星表面着陆，传回了第一张火星表面照片。"},
            {1945, 8, 6, 0, "美国在广岛投下原子弹", "1945年8月6日，美国在日本广岛投下原子弹。"},
            {1991, 8, 6, 1, "万维网项目对外公开", "1991年8月6日，蒂姆·伯纳斯-李在新闻组中公开介绍万维网项目，世界上第一个网站随之为公众所知。"},
            {1945, 8, 15, 1, "日本宣布无条件投降", "1945年8月15日，日本天皇通过广播宣读《终战诏书》，宣布无条件投降。"},
            {1769, 8, 15, 0, "拿破仑出生", "1769年8月15日，拿破仑·波拿巴出生于科西嘉岛的阿雅克肖。"},
            {1976, 9, 9, 0, "毛泽东逝世", "1976年9月9日，毛泽东在北京逝世。"},
            {1828, 9, 9, 1, "作家托尔斯泰出生", "1828年9月9日，俄国作家列夫·托尔斯泰出生于图拉省的雅斯纳亚·波利亚纳。"},
            {1949, 10, 1, 2, "中华人民共和国成立", "1949年10月1日，中华人民共和国中央人民政府成立，开国大典在北京天安门广场举行。"},
            {2010, 10, 1, 1, "嫦娥二号发射升空", "2010年10月1日，嫦娥二号探月卫星在西昌卫星发射中心发射升空。"},
            {2003, 10, 15, 2, "神舟五号载人飞船发射成功", "2003年10月15日，神舟五号载人飞船发射成功，杨利伟成为中国第一位进入太空的航天员。"},
            {1844, 10, 15, 0, "哲学家尼采出生", "1844年10月15日，德国哲学家弗里德里希·尼采出生。"},
            {1945, 10, 24, 1, "联合国正式成立", "1945年10月24日，《联合国宪章》生效，联合国正式成立。"},
            {2007, 10, 24, 1, "嫦娥一号发射成功", "2007年10月24日，中国第一颗探月卫星嫦娥一号发射成功。"},
            {1989, 11, 9, 2, "柏林墙倒塌", "1989年11月9日，东德开放边境，柏林墙随之倒塌。"},
            {1918, 11, 9, 0, "德皇威廉二世退位", "1918年11月9日，德意志帝国宣布皇帝威廉二世退位，德国成为共和国。"},
            {1918, 11, 11, 1, "第一次世界大战停战", "1918年11月11日，协约国与德国在贡比涅森林签署停战协定，第一次世界大战结束。"},
            {1821, 11, 11, 0, "作家陀思妥耶夫斯基出生", "1821年11月11日，俄国作家陀思妥耶夫斯基出生于莫斯科。"},
            {1903, 12, 17, 2, "莱特兄弟首次动力飞行", "1903年12月17日，莱特兄弟驾驶飞行者一号在美国北卡罗来纳州完成了人类首次有动力、可操纵的持续飞行。"},
            {1770, 12, 17, 1, "作曲家贝多芬受洗", "1770年12月17日，作曲家路德维希·凡·贝多芬在德国波恩受洗，人们通常以前一天作为他的生日。"},
            {1642, 12, 25, 1, "科学家牛顿出生", "1642年12月25日（儒略历），艾萨克·牛顿出生于英国林肯郡。"},
            {1991, 12, 25, 0, "戈尔巴乔夫辞去苏联总统职务", "1991年12月25日，戈尔巴乔夫辞去苏联总统职务，次日苏联最高苏维埃宣布苏联停止存在。"},
            {1893, 12, 26, 1, "毛泽东出生", "1893年12月26日，毛泽东出生于湖南湘潭韶山冲。"},
            {2004, 12, 26, 0, "印度洋地震引发海啸", "2004年12月26日，印度尼西亚苏门答腊岛附近海域发生强烈地震，并引发印度洋海啸。"},
    };

    /** The list rows ({day, date, title, e_id}) for today: its own events, or those of the next day that has some. */
    List<Map<String, Object>> list(LocalDate today) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (LocalDate day = today; rows.isEmpty() && day.isBefore(today.plusYears(1)); day = day.plusDays(1)) {
            for (int i = 0; i < EVENTS.length; i++) {
                if ((Integer) EVENTS[i][1] == day.getMonthValue() && (Integer) EVENTS[i][2] == day.getDayOfMonth()) {
                    rows.add(row(i));
                }
            }
        }
        return rows;
    }

    /** The event whose e_id is id, with its text and pictures, or null. */
    Map<String, Object> detail(String id) {
        for (int i = 0; i < EVENTS.length; i++) {
            if (eventId(i).equals(id)) {
                Map<String, Object> event = row(i);
                int pictures = (Integer) EVENTS[i][3];
                List<Map<String, String>> picUrl = new ArrayList<>();
                for (int n = 1; n <= pictures; n++) {
                    Map<String, String> picture = new LinkedHashMap<>();
                    picture.put("id", eventId(i) + "_" + n);
                    picture.put("pic_title", EVENTS[i][4] + "（" + n + "）");
                    picture.put("url", PICTURES + eventId(i) + "_" + n + ".png");
                    picUrl.add(picture);
                }
                event.put("content", EVENTS[i][5]);
                event.put("picNo", String.valueOf(pictures));
                event.put("picUrl", picUrl);
                return event;
            }
        }
        return null;
    }

    private static Map<String, Object> row(int i) {
        Object[] event = EVENTS[i];
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("day", event[1] + "/" + event[2]);
        row.put("date", String.format("%d年%02d月%02d日", event[0], event[1], event[2]));
        row.put("title", event[4]);
        row.put("e_id", eventId(i));
        return row;
    }

    private static String eventId(int i) {
        return String.valueOf(1001 + i);
    }
}
