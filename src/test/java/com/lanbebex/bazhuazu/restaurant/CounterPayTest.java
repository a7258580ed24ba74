/*
 * Drives the counter payment flow under Robolectric. Each test logs in its own phone number and
 * reaches a screen either by starting it with an Intent or by tapping from another screen, while
 * server-side events (card top-ups, bookings, Alipay notices) are posted through Restaurants.
 * payCodeScreen and pay form the shared path: a menu of the day for merchant 10002 opens the
 * pay-code screen, and pay types an amount and confirms through two dialogs.
 * PayTask.answerPaidForTests is static, so once a test sets it true, every later payment in that
 * test is answered paid.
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.lanbebex.bazhuazu.Driver;
import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityRes;
import com.lanbebex.bazhuazu.ui.activity.BrushCardPayCode_Activity;
import com.lanbebex.bazhuazu.ui.activity.CardSucActivity;
import com.lanbebex.bazhuazu.ui.activity.CheckSuccessActivity;
import com.lanbebex.bazhuazu.ui.activity.PayActivity;
import com.lanbebex.bazhuazu.ui.activity.ResBuyOrderActivity;
import com.lanbebex.bazhuazu.ui.activity.RestaurantPayBuildCodeActivity;
import com.lanbebex.bazhuazu.ui.activity.TodayMeunActivity;
import com.lanbebex.bazhuazu.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;

/**
 * Paying at the counter by amount (Alipay through the payment wrapper, which answers unpaid unless a
 * test says otherwise), the unpaid order paid again, the receipt of a paid one, and the success screen a
 * pushed payment message opens.
 */
@RunWith(RobolectricTestRunner.class)
public class CounterPayTest extends AtTenOClock {

    /** The restaurant's pay-code screen, as its menu of the day opens it. */
    private static BrushCardPayCode_Activity payCodeScreen() {
        // Only merId, merName and type are filled in; merName comes back as the receipt Intent's
        // merName extra in the paid test.
        EntityRes.val restaurant = new EntityRes.val();
        restaurant.merId = "10002";
        restaurant.merName = "阳光食堂";
        restaurant.type = 2;
        TodayMeunActivity menu = start(TodayMeunActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TodayMeunActivity.class).putExtra("data", restaurant));
        // Drains the screens started so far, including the menu just started, so the following
        // next call returns the pay-code screen that the tap opens rather than an earlier one.
        Restaurants.forgetStarted();
        tap(menu, "刷卡支付");
        return next(BrushCardPayCode_Activity.class);
    }

    /** Types the amount and confirms Alipay. */
    private static void pay(Activity screen, String typed) {
        // Restaurants.type appends one character at a time, so the field's limits apply to each
        // key as they would to a user's typing.
        Restaurants.type((EditText) screen.findViewById(R.id.pay_number), typed);
        screen.findViewById(R.id.submit_button).performClick();
        // Both dialogs are tapped whether the payment answer is paid or not; with the default
        // unpaid answer the flow leads to the order detail instead of the receipt.
        tapInDialog("确认支付");
        tapInDialog("确定");
    }

    @Test
    public void unpaidCounterOrderOpensItsDetailWhereItIsPaidAgain() {
        Driver.login("13900000731");
        BrushCardPayCode_Activity counter = payCodeScreen();
        // Typed 30.456 shows as 30.45, not 30.46, so the third decimal is dropped rather than
        // rounded.
        pay(counter, "30.456");
        ResBuyOrderActivity order = next(ResBuyOrderActivity.class);
        // The pay-code screen finishes once the unpaid order's detail opens.
        assertTrue(counter.isFinishing());
        // the amount field takes two decimals at most
        shows(order, "30.45");
        assertEquals("待支付", text(order, R.id.status));
        assertEquals("【餐厅买单】 消费", text(order, R.id.top));
        assertEquals(View.VISIBLE, order.findViewById(R.id.recharge).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.refund).getVisibility());
        String orderId = order.getIntent().getStringExtra("orderId");
        // The order id handed to the detail must match the app-wide EBApplication.ORDERId.
        assertEquals(orderId, EBApplication.ORDERId);

        // Set only now, so the first attempt inside pay stayed unpaid and this retry from 去支付 is
        // answered paid.
        PayTask.answerPaidForTests = true;
        tap(order, "去支付");
        tapInDialog("确认支付");
        tapInDialog("确定");
        until("the payment", () -> "已支付".equals(text(order, R.id.status)));
        assertEquals(View.GONE, order.findViewById(R.id.recharge).getVisibility());
        // The paid status comes from the payment answer, but the pay method and time need the
        // server's Alipay notice, which the detail picks up after it is brought back.
        Restaurants.alipayPaid(orderId, "30.45");
        Driver.back(order);
        // 19 characters is the length of a time such as 2024-05-20 10:00:00.
        until("the pay time", () -> text(order, R.id.paytime).length() == 19);
        assertEquals("支付宝支付", text(order, R.id.way));
    }

    @Test
    public void paidCounterOrderShowsTheReceiptWithTheCashiersConfirmationCode() {
        Driver.login("13900000732");
        BrushCardPayCode_Activity counter = payCodeScreen();
        // Set before the first attempt, so pay leads to the receipt instead of the unpaid order.
        PayTask.answerPaidForTests = true;
        pay(counter, "18");
        // The receipt's Intent is captured without starting the screen, so the notice below
        // reaches the server before the receipt loads.
        Intent receiptIntent = Driver.nextIntent();
        assertEquals(RestaurantPayBuildCodeActivity.class.getName(), receiptIntent.getComponent().getClassName());
        assertEquals("阳光食堂", receiptIntent.getStringExtra("merName"));
        // Alipay tells the server before the user looks at the receipt
        Restaurants.alipayPaid(receiptIntent.getStringExtra("orderId"), "18.00");
        RestaurantPayBuildCodeActivity receipt = start(RestaurantPayBuildCodeActivity.class, receiptIntent);
        // Typed 18 is shown with two decimals as 18.00.
        shows(receipt, "18.00");
        assertEquals("支付宝支付", text(receipt, R.id.way));
        assertEquals(receiptIntent.getStringExtra("orderId"), text(receipt, R.id.order));
        until("the confirmation code", () -> ((ImageView) receipt.findViewById(R.id.img)).getDrawable() != null);
        assertTrue(Constant.isBuy);

        // the bill screen passes the order it was opened for to the receipt
        PayActivity bill = start(PayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("orderId", receiptIntent.getStringExtra("orderId")));
        // answerPaidForTests is still true from above, and only 确认支付 is tapped here before the
        // receipt opens.
        Restaurants.type((EditText) bill.findViewById(R.id.pay_number), "18");
        bill.findViewById(R.id.submit_button).performClick();
        tapInDialog("确认支付");
        RestaurantPayBuildCodeActivity again = next(RestaurantPayBuildCodeActivity.class);
        shows(again, "18.00");
    }

    @Test
    public void anOpenCardListFollowsTheCardsWhenTheScreenComesBack() throws Exception {
        Activity login = Driver.login("13900000734");
        Restaurants.mealCard(login, "10001", "20");
        BrushCardPayCode_Activity counter = payCodeScreen();
        // The count of 1 is the card of merchant 10001, even though this screen was opened for
        // 10002.
        until("the card", () -> "餐卡(1)".equals(text(counter, R.id.restaurant_name)));
        counter.findViewById(R.id.card_list).performClick();
        View list = ShadowDialog.getLatestDialog().findViewById(R.id.listview_dialog_cardlist);
        until("the card in the list", () -> Driver.text(list).contains("(剩余¥20.00)"));
        // The second card is opened on the server while the list dialog stays open; the open list
        // is only expected to show its 30.00 after Driver.away(counter).
        Restaurants.mealCard(login, "10002", "30");
        Driver.away(counter);
        until("both cards in the open list", () -> Driver.text(list).contains("(剩余¥30.00)"));
    }

    @Test
    public void theCardPaySuccessScreenIsTitledSuccess() {
        // Started with no extras at all.
        assertEquals("成功", text(start(CardSucActivity.class), R.id.tv_title));
    }

    @Test
    public void pushedPaymentMessageOpensTheSuccessScreen() throws Exception {
        Activity login = Driver.login("13900000733");
        Restaurants.mealCard(login, "10001", "100");
        // A card of 100 covers the 42.50 lunch (2 × 12.00 + 18.50), so the booking is paid from
        // the card; its order id goes into the pushed message.
        String orderId = Restaurants.bookLunch(login, "c1").getJSONObject("cardPayInfo").getString("orderId");
        // isBuy is a static flag that the counter flow leaves true; it is false here when the push
        // arrives.
        Constant.isBuy = false;
        // Drains earlier screens so next returns the screen the pushed message opens.
        Restaurants.forgetStarted();
        JPushInterface.deliverMessage(RuntimeEnvironment.getApplication(),
                "{\"payStatus\":\"1\",\"cardPayInfo\":{\"orderId\":\"" + orderId + "\"}}", "{}");
        CheckSuccessActivity success = next(CheckSuccessActivity.class);
        // The pushed extras reach the success screen under JPushInterface.EXTRA_EXTRA.
        assertNotNull(success.getIntent().getStringExtra(JPushInterface.EXTRA_EXTRA));
        shows(success, "八爪鱼共享餐厅");
        assertEquals("交易成功", text(success, R.id.tv_title));
        // 42.50 is the booked lunch's total.
        assertEquals("42.50", text(success, R.id.price));
    }
}
