/*
 * Walks from the main screen's nearby tab to a restaurant's menu of the day, then to a single
 * stall and on to the pay-code screen, checking the text each screen shows. Unlike the other
 * restaurant tests, it calls Driver.backend once for the whole class in @BeforeClass and logs in
 * its own number.
 */
package com.lanbebex.bazhuazu.restaurant;

import static com.lanbebex.bazhuazu.Driver.next;
import static com.lanbebex.bazhuazu.Driver.until;
import static com.lanbebex.bazhuazu.restaurant.Restaurants.shows;
import static com.lanbebex.bazhuazu.Driver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.lanbebex.bazhuazu.Driver;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.ui.MainActivity;
import com.lanbebex.bazhuazu.ui.activity.BrushCardPayCode_Activity;
import com.lanbebex.bazhuazu.ui.activity.TodayMeunActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The nearby tab and a restaurant's menu of the day. */
@RunWith(RobolectricTestRunner.class)
public class NearbyMenuTest {

    @BeforeClass
    public static void backend() {
        Driver.backend();
    }

    @Test
    public void nearbyTabListsRestaurantsNearestFirstAndOpensTodaysMenu() {
        Driver.login("13900000701");
        MainActivity main = Restaurants.main();
        main.findViewById(R.id.tab_nearby).performClick();
        // The list view may not exist until the tab's content is built, so the wait checks that it
        // exists before counting three restaurants.
        until("the restaurants", () -> main.findViewById(R.id.lv) != null
                && ((ListView) main.findViewById(R.id.lv)).getAdapter().getCount() == 3);
        ListView list = main.findViewById(R.id.lv);
        String shown = Driver.text(main);
        // Nearest first: 八爪鱼共享餐厅 comes before 阳光食堂 in the shown text.
        assertTrue(shown, shown.indexOf("八爪鱼共享餐厅") < shown.indexOf("阳光食堂"));
        assertTrue(shown, shown.contains("营业时间：06:30-20:00"));
        // Position 1 is the second row, the restaurant that the following checks read as 八爪鱼共享餐厅.
        list.performItemClick(list.getChildAt(1), 1, 0);

        TodayMeunActivity menu = next(TodayMeunActivity.class);
        shows(menu, "回锅肉");
        String text = Driver.text(menu);
        assertTrue(text, text.contains("八爪鱼共享餐厅 | 营业时间： 06:30-20:00 | 各档口现做现卖，欢迎预订"));
        assertTrue(text, text.contains("川味小炒 | 北方面馆"));
        assertTrue(text, text.contains("早餐 | 豆浆油条 | ¥5.00 | 小笼包 | ¥8.00 | 午餐 | 麻婆豆腐 | ¥12.00"));

        // a stall shows only its own dishes
        ListView stalls = menu.findViewById(R.id.lv);
        // Position 1 in the stalls list is 北方面馆, the second stall shown; its dishes replace the
        // whole restaurant's menu.
        stalls.performItemClick(stalls.getChildAt(1), 1, 0);
        // 回锅肉 belongs to the other stall, so its disappearance marks that the stall's menu has
        // loaded.
        until("the stall's menu", () -> !Driver.text(menu).contains("回锅肉"));
        text = Driver.text(menu);
        assertTrue(text, text.contains("早餐 | 小笼包 | ¥8.00 | 午餐 | 牛肉面 | ¥15.00 | 晚餐 | 牛肉面"));
        assertFalse(text.contains("豆浆油条"));

        tap(menu, "刷卡支付");
        BrushCardPayCode_Activity pay = next(BrushCardPayCode_Activity.class);
        // The pay-code screen is handed the merchant of the menu it came from, merId 10001.
        assertEquals(1, pay.getIntent().getIntExtra("haveMerId", 0));
        assertEquals("10001", pay.getIntent().getStringExtra("merId"));
    }
}
