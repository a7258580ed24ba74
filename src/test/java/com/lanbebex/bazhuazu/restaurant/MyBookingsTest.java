/*
 * Follows a user's lunch bookings through the mine tab, the to-pick-up list, the month-grouped
 * order list and the booking detail under Robolectric. Each test logs in its own number, opens a
 * meal card with an amount, and books the same lunch through Restaurants, whose total is 42.50
 * (two 麻婆豆腐 at 12.00 plus one 回锅肉 at 18.50). A card of 100 pays the lunch, while a card of 10
 * leaves it waiting for payment. Pickups and Alipay notices are posted to the server by
 * Restaurants, and screens are checked again after they are brought back or reloaded. A test that
 * moves the restaurants' clock sets it back to 10:00:00 before it ends.
 */
package com.lanbebex.bazhuazu.restaurant;

import static com.lanbebex.bazhuazu.Driver.next;
import static com.lanbebex.bazhuazu.Driver.start;
import static com.lanbebex.bazhuazu.Driver.until;
import static com.lanbebex.bazhuazu.restaurant.Restaurants.shows;
import static com.lanbebex.bazhuazu.Driver.tap;
import static com.lanbebex.bazhuazu.Driver.tapInDialog;
import static com.lanbebex.bazhuazu.restaurant.Restaurants.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lanbebex.bazhuazu.Driver;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.ui.MainActivity;
import com.lanbebex.bazhuazu.ui.activity.DealSucOrderActivity;
import com.lanbebex.bazhuazu.ui.activity.HomeOrderActivity;
import com.lanbebex.bazhuazu.ui.activity.MyOrderActivity;
import com.lanbebex.bazhuazu.ui.activity.ResBespeakOrderActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The user's bookings: waiting to be picked up, the month-grouped order list, a booking's detail. */
@RunWith(RobolectricTestRunner.class)
public class MyBookingsTest extends AtTenOClock {

    @Test
    public void bookingsToPickUpFromTheMinePageAndTheirPickupCode() throws Exception {
        Activity login = Driver.login("13900000721");
        Restaurants.mealCard(login, "10001", "100");
        // A card of 100 pays the 42.50 booking in full, so it is listed as waiting for pickup and
        // paid by 餐卡.
        String orderId = Restaurants.bookLunch(login, "o1").getJSONObject("cardPayInfo").getString("orderId");

        // Restaurants.main grants the location permission and drains earlier screens before
        // starting a new main screen.
        MainActivity main = Restaurants.main();
        main.findViewById(R.id.tab_mine).performClick();
        tap(main, "我的订餐");
        HomeOrderActivity bookings = next(HomeOrderActivity.class);
        // The count (1) is the single booking waiting for pickup; it drops to (0) once the order
        // is picked up.
        shows(bookings, "我的订餐 (1)");
        String shown = Driver.text(bookings);
        assertTrue(shown, shown.contains("订单编号：" + orderId));
        assertTrue(shown, shown.contains("麻婆豆腐 | 2份 | ¥12.00"));
        // 共2件商品 counts the two dish lines, not the three portions; the paid total 42.50 is 2 ×
        // 12.00 + 18.50.
        assertTrue(shown, shown.contains("回锅肉 | 1份 | ¥18.50 | 共2件商品，实付 | ¥42.50 | 取餐"));

        tap(bookings, "取餐");
        ResBespeakOrderActivity detail = next(ResBespeakOrderActivity.class);
        shows(detail, "餐卡支付");
        assertEquals("已支付", text(detail, R.id.status));
        assertEquals("【餐厅预订】 消费", text(detail, R.id.top));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.img).getVisibility());
        // The pickup code is exactly six digits.
        assertTrue(text(detail, R.id.get).matches("\\d{6}"));
        assertEquals(View.GONE, detail.findViewById(R.id.recharge).getVisibility());

        // picked up at the restaurant: the detail says so when the user comes back to it
        Restaurants.pickedUp(orderId);
        // The detail is brought back so it reloads and its status moves to 交易完成 after the pickup
        // posted above.
        Driver.back(detail);
        until("the pickup", () -> "交易完成".equals(text(detail, R.id.status)));
        assertEquals(View.GONE, detail.findViewById(R.id.img).getVisibility());
        // Coming back to the bookings list reloads it without the picked-up order.
        Driver.back(bookings);
        shows(bookings, "我的订餐 (0)");
    }

    @Test
    public void orderListGroupsByMonthAndAnUnpaidBookingIsPaidFromItsDetail() throws Exception {
        Activity login = Driver.login("13900000722");
        // A card of 10 cannot cover 42.50, so the booking is made but left unpaid with payStatus
        // 2.
        Restaurants.mealCard(login, "10001", "10");
        JSONObject waiting = Restaurants.bookLunch(login, "o2");
        assertEquals("2", waiting.getString("payStatus"));
        String orderId = waiting.getJSONObject("cardPayInfo").getString("orderId");

        MainActivity main = Restaurants.main();
        main.findViewById(R.id.tab_mine).performClick();
        tap(main, "订单明细");
        MyOrderActivity list = next(MyOrderActivity.class);
        shows(list, orderId);
        String shown = Driver.text(list);
        // 本月 heads the row because the order was made on DAY at 10:00, which also gives 05-20 and
        // 10:00; the amount shows as a charge, -42.50, and the status is 待付款.
        assertTrue(shown, shown.contains("本月 | 05-20\n10:00 | 【餐厅预订】 支付 | " + orderId + " | -42.50 | 待付款"));

        RecyclerView rows = list.findViewById(R.id.rv_sticky_example);
        // The row is found by the order id it shows, and the click goes to its content wrapper.
        Restaurants.row(rows, orderId).findViewById(R.id.rl_content_wrapper).performClick();
        ResBespeakOrderActivity detail = next(ResBespeakOrderActivity.class);
        shows(detail, "42.50");
        assertEquals("待支付", text(detail, R.id.status));
        assertEquals(View.GONE, detail.findViewById(R.id.refund).getVisibility());
        // Only this retry from the detail is answered paid; the booking itself was left unpaid by
        // the card.
        PayTask.answerPaidForTests = true;
        tap(detail, "去支付");
        tapInDialog("确认支付");
        tapInDialog("确定");
        until("the payment", () -> "已支付".equals(text(detail, R.id.status)));
        assertEquals(View.GONE, detail.findViewById(R.id.recharge).getVisibility());
        Restaurants.alipayPaid(orderId, "42.50");
        // Backing out of a detail that was paid on this screen sets result code 3.
        detail.onBackPressed();
        assertEquals(3, shadowOf(detail).getResultCode());

        // the list reloads on result 3 and shows the booking paid by Alipay
        Driver.returnTo(list, detail);
        until("the reload", () -> Driver.text(list).contains("已付款"));
        // The order is picked up before its row is opened again, and the detail then shows the
        // Alipay payment.
        Restaurants.pickedUp(orderId);
        Restaurants.row(rows, orderId).findViewById(R.id.rl_content_wrapper).performClick();
        ResBespeakOrderActivity paid = next(ResBespeakOrderActivity.class);
        shows(paid, "支付宝支付");
    }

    @Test
    public void aWechatPaymentRefusedTakesThePayingDialogDown() throws Exception {
        Activity login = Driver.login("13900000725");
        Restaurants.mealCard(login, "10001", "10");
        String orderId = Restaurants.bookLunch(login, "o6").getJSONObject("cardPayInfo").getString("orderId");
        // Started directly with the order id; the price shown comes from the server's copy of the
        // booking.
        ResBespeakOrderActivity detail = start(ResBespeakOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ResBespeakOrderActivity.class).putExtra("orderId", orderId).putExtra("status", 1000));
        shows(detail, "42.50");
        // WeChat is installed
        Field wechat = ResBespeakOrderActivity.class.getDeclaredField("sIsWXAppInstalledAndSupported");
        wechat.setAccessible(true);
        // Field.set also works if the field is static, in which case the instance argument is
        // ignored.
        wechat.set(detail, true);
        // past lunch's booking time the server refuses the payment
        Restaurants.clock("11:05:00");
        try {
            tap(detail, "去支付");
            // R.id.wx in the payment chooser picks WeChat instead of Alipay.
            ShadowDialog.getLatestDialog().findViewById(R.id.wx).performClick();
            tapInDialog("确认支付");
            tapInDialog("确定");
            // Passes once the latest dialog, the paying one, is no longer showing after the server
            // refuses.
            until("the paying dialog down", () -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Reset in finally so the clock returns to 10:00 even when a step above fails.
            Restaurants.clock("10:00:00");
        }
    }

    @Test
    public void finishedBookingShowsEveryDishWithItsCount() throws Exception {
        Activity login = Driver.login("13900000723");
        Restaurants.mealCard(login, "10001", "100");
        JSONObject info = Restaurants.bookLunch(login, "o3").getJSONObject("cardPayInfo");
        // Picked up before the screen opens, so the screen shows a finished booking.
        Restaurants.pickedUp(info.getString("orderId"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealSucOrderActivity.class)
                .putExtra("orderId", info.getString("orderId")).putExtra("orderBusinessType", 10100001)
                .putExtra("payTypeDetail", 30).putExtra("payTime", info.getString("payTime"))
                .putExtra("actualPrice", info.getString("actualPrice"));
        DealSucOrderActivity done = start(DealSucOrderActivity.class, intent);
        shows(done, "回锅肉");
        String shown = Driver.text(done);
        assertTrue(shown, shown.contains("42.50 | 订单号 | " + info.getString("orderId")));
        // The pickup time 2024-05-20 10:00:00 is DAY at the test clock's 10:00.
        assertTrue(shown, shown.contains("支付方式 | 餐卡支付 | 核销时间 | 2024-05-20 10:00:00"));
        // Each dish is listed with its count and unit price: x2 at 12.00 and x1 at 18.50.
        assertTrue(shown, shown.contains("麻婆豆腐 | x2 | ¥12.00 | 回锅肉 | x1 | ¥18.50"));
    }

    @Test
    public void orderRowsShowTheirNumberAndMonthHeadersOnlyWhereTheMonthChanges() throws Exception {
        Activity login = Driver.login("13900000724");
        Restaurants.mealCard(login, "10001", "100");
        Restaurants.bookLunch(login, "o4");
        // The second booking is made at 10:30 on the same DAY, and the clock goes back to 10:00
        // for the rest of the test.
        Restaurants.clock("10:30:00");
        Restaurants.bookLunch(login, "o5");
        Restaurants.clock("10:00:00");
        MyOrderActivity list = start(MyOrderActivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_sticky_example);
        // Waits for both rows to be laid out before reading them.
        until("two orders", () -> rows.getChildCount() == 2);
        View first = rows.getChildAt(0);
        View second = rows.getChildAt(1);
        assertEquals("本月", ((TextView) first.findViewById(R.id.tv_sticky_header_view)).getText().toString());
        // Both orders fall in the same month, so only the first row shows the 本月 header.
        assertEquals(View.GONE, second.findViewById(R.id.tv_sticky_header_view).getVisibility());
        assertEquals(1, first.getTag());
        assertEquals(3, second.getTag());
        assertFalse(((TextView) first.findViewById(R.id.order_id)).getText().toString().isEmpty());
        assertEquals("【餐厅预订】 支付", ((TextView) first.findViewById(R.id.name)).getText().toString());
    }
}
