/*
 * Drives meal booking through the app's screens, with AtTenOClock holding the restaurants' clock
 * at 10:00. The static helpers chain: bookingScreen goes from the main screen through the nearby
 * list and TodayMeunActivity to RestaurantActivityDesign; add fills the cart; checkout opens
 * RestaurantBespeakClearActivity; pickTime sets the pickup time. The tests combine these helpers
 * and then check toasts, screen texts and meal card balances read through Restaurants. Each test
 * logs in with a different phone number. The last test talks to the server directly through
 * Restaurants.post and bookLunch to cover repeated checkouts, refunds after pickup and late
 * bookings.
 */
package com.lanbebex.bazhuazu.restaurant;

import static com.lanbebex.bazhuazu.Driver.next;
import static com.lanbebex.bazhuazu.Driver.start;
import static com.lanbebex.bazhuazu.Driver.until;
import static com.lanbebex.bazhuazu.restaurant.Restaurants.balance;
import static com.lanbebex.bazhuazu.restaurant.Restaurants.shows;
import static com.lanbebex.bazhuazu.Driver.tap;
import static com.lanbebex.bazhuazu.Driver.tapInDialog;
import static com.lanbebex.bazhuazu.restaurant.Restaurants.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.lanbebex.bazhuazu.Driver;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityRes;
import com.lanbebex.bazhuazu.ui.MainActivity;
import com.lanbebex.bazhuazu.ui.activity.BuildCheckCodeActivity;
import com.lanbebex.bazhuazu.ui.activity.NoCardActivity;
import com.lanbebex.bazhuazu.ui.activity.RestaurantActivityDesign;
import com.lanbebex.bazhuazu.ui.activity.RestaurantBespeakClearActivity;
import com.lanbebex.bazhuazu.ui.activity.SelectAddressActivity;
import com.lanbebex.bazhuazu.ui.activity.TodayMeunActivity;
import com.lanbebex.bazhuazu.util.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Booking a meal: the meal tabs and the cart, checkout with the pickup time, payment from the meal
 * card, the pickup code and its refund. The restaurants' clock stands at 10:00, when lunch can still be
 * booked at both restaurants and breakfast no longer.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest extends AtTenOClock {

    /** From the main screen: the nearby tab, the restaurant in row (1 = nearest), its menu, 预订. */
    static RestaurantActivityDesign bookingScreen(int row, String firstDish) {
        MainActivity main = Restaurants.main();
        main.findViewById(R.id.tab_nearby).performClick();
        // The wait covers both the list's appearance after the tab click and its filling with all
        // three restaurants, before any row is tapped.
        until("the restaurants", () -> main.findViewById(R.id.lv) != null
                && ((ListView) main.findViewById(R.id.lv)).getAdapter().getCount() == 3);
        ListView list = main.findViewById(R.id.lv);
        // row serves as both the child index and the adapter position, with id 0.
        list.performItemClick(list.getChildAt(row), row, 0);
        TodayMeunActivity menu = next(TodayMeunActivity.class);
        tap(menu, "预订");
        RestaurantActivityDesign booking = next(RestaurantActivityDesign.class);
        shows(booking, firstDish);
        // the first menu selects the meal being served, whose tab loads the menu again
        Driver.settle();
        return booking;
    }

    /** Taps the + (or −) of the dish's row in the menu. */
    static void add(RestaurantActivityDesign booking, String dish, int times) {
        RecyclerView dishes = booking.findViewById(R.id.goods_recycleView);
        // A Driver.run(100) comes before each tap, and one more follows the loop, so the caller's
        // assertions see the cart after the last tap.
        for (int i = 0; i < times; i++) {
            Driver.run(100);
            Restaurants.row(dishes, dish).findViewById(R.id.add).performClick();
        }
        Driver.run(100);
    }

    /** Goes to checkout and picks the pickup time; returns the checkout screen. */
    static RestaurantBespeakClearActivity checkout(RestaurantActivityDesign booking) {
        tap(booking, "去结算");
        return next(RestaurantBespeakClearActivity.class);
    }

    static void pickTime(RestaurantBespeakClearActivity checkout, int hour, int minute) {
        checkout.findViewById(R.id.setdate).performClick();
        // The latest dialog is the time picker opened by setdate. updateTime followed by the
        // positive button delivers the time as a user's pick would, and the checkout screen then
        // accepts or rejects it.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Driver.run(100);
    }

    @Test
    public void twoDishesPaidFromTheMealCardShowThePickupCodeAndRefundGoesBackToTheCard() throws Exception {
        Activity login = Driver.login("13900000711");
        // Gives this user a meal card at merchant 10001 holding 100; the returned id is used later
        // to read the balance back.
        String cardId = Restaurants.mealCard(login, "10001", "100");

        RestaurantActivityDesign booking = bookingScreen(1, "麻婆豆腐");
        TabLayout meals = booking.findViewById(R.id.slidinglayout);
        // At 10:00, breakfast (before 09:00) is closed and lunch (before 11:00) is still open, so
        // the screen opens on tab 1.
        assertEquals(1, meals.getSelectedTabPosition());
        assertEquals("早餐\n09:00前", meals.getTabAt(0).getText().toString());
        assertEquals("午餐\n11:00前", meals.getTabAt(1).getText().toString());
        assertEquals("05月20日\n星期一", text(booking, R.id.date));
        assertTrue(Driver.text(booking).contains("川味小炒 | 北方面馆"));
        add(booking, "麻婆豆腐", 2);
        add(booking, "回锅肉", 1);
        // 2 × 12.0 + 18.5 = 42.5, and the badge counts portions: 2 + 1 = 3.
        assertEquals("¥42.5", text(booking, R.id.price_all));
        assertEquals("3", Restaurants.badge(booking));

        RestaurantBespeakClearActivity checkout = checkout(booking);
        String shown = Driver.text(checkout);
        assertTrue(shown, shown.contains("八爪鱼共享餐厅 | 地址：科技园路 88 号 1 楼 | 请设置取餐时间(11:30～13:00)"));
        assertTrue(shown, shown.contains("麻婆豆腐 | x2 | ¥12.0 | 回锅肉 | x1 | ¥18.5"));
        tap(checkout, "确认支付");
        // Paying without a pickup time only raises the toast; no dialog opens.
        assertEquals("请选择取餐时间", Driver.toast());
        // 12:10 lies inside the 11:30～13:00 window shown on the checkout screen.
        pickTime(checkout, 12, 10);
        assertEquals("2024-05-20 12:10:00", text(checkout, R.id.setdate_tv));
        tap(checkout, "确认支付");
        assertTrue(Driver.dialogText().contains("确认是否支付？"));
        tapInDialog("确定");

        BuildCheckCodeActivity code = next(BuildCheckCodeActivity.class);
        shows(code, "餐卡支付");
        // The order id handed to the code screen in its intent must be the one it displays.
        String orderId = code.getIntent().getStringExtra("orderId");
        assertEquals(orderId, text(code, R.id.order));
        assertTrue(text(code, R.id.get).matches("\\d{6}"));
        assertEquals("2024-05-20 12:10", text(code, R.id.take_time));
        assertEquals("八爪鱼共享餐厅\n(川味小炒)", text(code, R.id.obj));
        assertEquals("42.50", text(code, R.id.price));
        // the dishes follow the order information in one scrolling list
        ListView page = code.findViewById(R.id.lv);
        // Scrolling to the last position brings the dish rows into the list's children, so
        // Driver.text can read them.
        page.setSelection(page.getCount() - 1);
        Driver.run(100);
        assertTrue(Driver.text(code).contains("实付金额 | 42.50 | 菜品清单 | 麻婆豆腐 | x2 | ¥12.00 | 回锅肉 | x1 | ¥18.50"));
        // 100 − 42.50 leaves 57.50 on the card after payment.
        assertEquals("57.50", balance(login, cardId));
        // After payment the booked restaurant is stored through SPUtils under restReserve.
        assertTrue(SPUtils.getParam(code, "restReserve", "").toString().contains("八爪鱼共享餐厅"));

        tap(code, "申请退款");
        tapInDialog("确定");
        // The refund gives back the full 42.50, hides the refund button and brings the card back
        // to 100.00.
        until("the refund", () -> text(code, R.id.ref_con).contains("退款金额¥42.50"));
        assertEquals(View.GONE, code.findViewById(R.id.refund).getVisibility());
        assertEquals("100.00", balance(login, cardId));
    }

    @Test
    public void closedMealCannotBeBookedAndEmptyCartDoesNotCheckOut() {
        Driver.login("13900000712");
        RestaurantActivityDesign booking = bookingScreen(2, "番茄炒蛋");
        tap(booking, "去结算");
        // With an empty cart, 去结算 only shows the toast and opens no checkout screen.
        assertEquals("购物车是空的~", Driver.toast());

        ((TabLayout) booking.findViewById(R.id.slidinglayout)).getTabAt(0).select();
        shows(booking, "皮蛋瘦肉粥");
        add(booking, "皮蛋瘦肉粥", 1);
        assertEquals("预订时间已过", Driver.toast());
        assertEquals("未选购商品", text(booking, R.id.price_all));

        // dinner is still open
        ((TabLayout) booking.findViewById(R.id.slidinglayout)).getTabAt(2).select();
        shows(booking, "红烧鸡腿");
        add(booking, "红烧鸡腿", 1);
        assertEquals("¥16.0", text(booking, R.id.price_all));
    }

    @Test
    public void tooLittleOnTheCardOrNoCardOpensNoCardActivity() throws Exception {
        Activity login = Driver.login("13900000713");
        // This card is at merchant 10002 and holds only 5.
        String cardId = Restaurants.mealCard(login, "10002", "5");
        RestaurantActivityDesign booking = bookingScreen(2, "番茄炒蛋");
        add(booking, "番茄炒蛋", 1);
        add(booking, "红烧鸡腿", 1);
        RestaurantBespeakClearActivity checkout = checkout(booking);
        // 11:10 is accepted here, although it is before the first restaurant's 11:30 opening.
        pickTime(checkout, 11, 10);
        tap(checkout, "确认支付");
        tapInDialog("确定");
        NoCardActivity failed = next(NoCardActivity.class);
        assertEquals("5.00元", text(failed, R.id.balance));
        // 26.00 is 16.0 for 红烧鸡腿 plus 10.0 for 番茄炒蛋. Against 5.00 on the card the payment is
        // refused, and the balance stays 5.00.
        assertEquals("26.00", text(failed, R.id.price));
        assertEquals(cardId, text(failed, R.id.card));
        assertEquals("5.00", balance(login, cardId));

        // the shared restaurant: this user holds no card of it
        booking = bookingScreen(1, "麻婆豆腐");
        add(booking, "麻婆豆腐", 1);
        checkout = checkout(booking);
        pickTime(checkout, 12, 0);
        tap(checkout, "确认支付");
        tapInDialog("确定");
        NoCardActivity noCard = next(NoCardActivity.class);
        // With no card at the first restaurant, the reply passed on as the data extra carries
        // payStatus "3".
        assertTrue(noCard.getIntent().getStringExtra("data").contains("\"payStatus\":\"3\""));
    }

    @Test
    public void pickupTimeMustLieInTheMealsWindowToTheMinute() {
        Driver.login("13900000714");
        RestaurantActivityDesign booking = bookingScreen(1, "麻婆豆腐");
        add(booking, "麻婆豆腐", 1);
        RestaurantBespeakClearActivity checkout = checkout(booking);
        // The unset label is kept so that each rejected pick can be checked to leave it unchanged.
        String unset = text(checkout, R.id.setdate_tv);
        // 10:59 and 11:05 fall before the 11:30～13:00 window, and 13:01 and 13:45 after it, so the
        // check holds to the minute.
        for (int[] time : new int[][]{{11, 5}, {13, 45}, {13, 1}, {10, 59}}) {
            pickTime(checkout, time[0], time[1]);
            assertEquals(time[0] + ":" + time[1], "不在取餐时间范围内，请重新设置！", Driver.toast());
            assertEquals(unset, text(checkout, R.id.setdate_tv));
        }
        // Both ends of the window, 11:30 and 13:00, are accepted.
        pickTime(checkout, 11, 30);
        assertEquals("2024-05-20 11:30:00", text(checkout, R.id.setdate_tv));
        pickTime(checkout, 13, 0);
        assertEquals("2024-05-20 13:00:00", text(checkout, R.id.setdate_tv));
    }

    @Test
    public void cartCountsPortionsAndClearingStartsOver() {
        Driver.login("13900000715");
        RestaurantActivityDesign booking = bookingScreen(1, "麻婆豆腐");
        add(booking, "回锅肉", 3);
        add(booking, "麻婆豆腐", 1);
        // 3 × 18.5 + 12.0 = 67.5, and four portions in all.
        assertEquals("¥67.5", text(booking, R.id.price_all));
        assertEquals("4", Restaurants.badge(booking));

        // the cart panel: − on 回锅肉 takes one portion off, also on the menu row
        booking.findViewById(R.id.car).performClick();
        Driver.run(100);
        ListView cart = booking.findViewById(R.id.car_lv);
        // Child 0 of the cart panel is 回锅肉, the first dish added; its − gives 67.5 − 18.5 = 49.0.
        cart.getChildAt(0).findViewById(R.id.sub).performClick();
        Driver.run(100);
        assertEquals("¥49.0", text(booking, R.id.price_all));
        String shown = Driver.text(booking);
        assertTrue(shown, shown.contains("回锅肉 | ¥18.5 | － | 2 | ＋"));
        assertTrue(shown, shown.contains("已选商品 | 清空 | 回锅肉 | 18.5 | － | 2 | ＋ | 麻婆豆腐 | 12.0 | － | 1 | ＋"));

        // After 清空 the cart starts from zero: one more 回锅肉 gives 18.5 and a badge of 1.
        tap(booking, "清空");
        assertEquals("未选购商品", text(booking, R.id.price_all));
        add(booking, "回锅肉", 1);
        assertEquals("¥18.5", text(booking, R.id.price_all));
        assertEquals("1", Restaurants.badge(booking));
    }

    @Test
    public void otherRestaurantOpensItsBookingAndClosesThisOne() {
        Driver.login("13900000716");
        RestaurantActivityDesign booking = bookingScreen(1, "麻婆豆腐");
        assertEquals(View.VISIBLE, booking.findViewById(R.id.other_dining).getVisibility());
        SPUtils.setParam(booking, "restReserve", "{\"merId\":\"10001\"}");
        booking.findViewById(R.id.other_dining).performClick();
        SelectAddressActivity select = next(SelectAddressActivity.class);
        shows(select, "阳光食堂");
        ListView list = select.findViewById(R.id.lv);
        // Row 1 of the selection list is 阳光食堂, which is handed on as the data extra together with
        // fromselect = 1.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent started = Driver.nextIntent();
        assertEquals(RestaurantActivityDesign.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("fromselect", 0));
        assertEquals("阳光食堂", ((EntityRes.val) started.getSerializableExtra("data")).merName);
        assertTrue(select.isFinishing());
        Driver.returnTo(booking, select);
        // Choosing another restaurant also finishes the booking screen it came from, so only the
        // new booking screen remains.
        assertTrue(booking.isFinishing());

        // The captured intent is started by hand, because Robolectric records started activities
        // instead of launching them.
        RestaurantActivityDesign other = start(RestaurantActivityDesign.class, started);
        shows(other, "番茄炒蛋");
        // Opened from the selection, the screen hides other_dining and shows only the chosen
        // restaurant's dishes.
        assertEquals(View.GONE, other.findViewById(R.id.other_dining).getVisibility());
        assertFalse(Driver.text(other).contains("麻婆豆腐"));
    }

    @Test
    public void serverChargesACheckoutOnceAndRefusesLateOrPickedUpBookings() throws Exception {
        Activity login = Driver.login("13900000717");
        String cardId = Restaurants.mealCard(login, "10001", "30");
        JSONObject first = Restaurants.bookLunch(login, "r1");
        // 30 on the card does not cover the 42.50 lunch, so the first reply is payStatus "2" and
        // the order waits.
        assertEquals("2", first.getString("payStatus"));
        String orderId = first.getJSONObject("cardPayInfo").getString("orderId");

        // topped up, the same checkout confirmed again pays the waiting order, once
        Restaurants.post(null, "/operator/cards/topUp", "cardId", cardId, "amount", "20");
        JSONObject again = Restaurants.bookLunch(login, "r1");
        // After the 20 top-up the card holds 50; the same checkout pays the waiting order, with
        // payStatus "1" and the same orderId.
        assertEquals("1", again.getString("payStatus"));
        assertEquals(orderId, again.getJSONObject("cardPayInfo").getString("orderId"));
        // A third confirmation reports 50 − 42.50 = 7.50, and the card also holds 7.50, so the
        // order was charged only once.
        assertEquals("7.50", Restaurants.bookLunch(login, "r1").getJSONObject("cardPayInfo").getString("cardBalance"));
        assertEquals("7.50", balance(login, cardId));

        Restaurants.pickedUp(orderId);
        // Once the order is picked up, its refund is refused and the balance does not change.
        JSONObject refund = new JSONObject(Restaurants.post(login, "/web.app/order/orderRefund.aj", "orderId", orderId));
        assertFalse(refund.getBoolean("success"));
        assertEquals("7.50", balance(login, cardId));

        Restaurants.clock("11:00:00");
        try {
            JSONObject late = new JSONObject(Restaurants.post(login, "/web.app/merchant/selectEntrepotByBookTime.aj",
                    "merId", "10002", "bookType", "")).getJSONObject("value");
            // At 11:00 lunch is no longer bookable, and the server answers nowBookeType 3 for
            // merchant 10002.
            assertEquals(3, late.getInt("nowBookeType"));
            // The 50 top-up rules out the balance, so the refusal can only come from the time.
            Restaurants.post(null, "/operator/cards/topUp", "cardId", cardId, "amount", "50");
            assertEquals("已过预订时间", Restaurants.bookLunchReply(login, "r2").getString("message"));
        } finally {
            // Restored in finally, so the tests that follow see the 10:00 clock even when an
            // assertion above fails.
            Restaurants.clock("10:00:00");
        }
    }
}
