/*
 * Checks the meal-card rules under Robolectric, partly by tapping screens and partly by posting
 * straight to the server through Cards. Every test but the logged-out rights test first logs in a
 * phone number that no other test uses, then creates the card, order, sold card or coupons it
 * needs. Screen checks read toasts and dialogs right after a tap when the check happens on the
 * device, and wait with until when a server reply must arrive first.
 */
package com.lanbebex.bazhuazu.cards;

import static com.lanbebex.bazhuazu.Driver.next;
import static com.lanbebex.bazhuazu.Driver.text;
import static com.lanbebex.bazhuazu.Driver.toast;
import static com.lanbebex.bazhuazu.Driver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanbebex.bazhuazu.Driver;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityCard;
import com.lanbebex.bazhuazu.ui.MainActivity;
import com.lanbebex.bazhuazu.ui.activity.AddCardActivity;
import com.lanbebex.bazhuazu.ui.activity.BrushCardPayCode_Activity;
import com.lanbebex.bazhuazu.ui.activity.CardRechargeOrderActivity;
import com.lanbebex.bazhuazu.ui.activity.CardShowActivity;
import com.lanbebex.bazhuazu.ui.activity.EnableCard_Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the card jobs rest on: amounts, payment notices, one card per merchant, activation, coupons, rights. */
@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {

    /** A recharge screen for a new meal card of merchant 10001. */
    private static CardShowActivity recharge(String phone) {
        // addCard posts with the token and userId that post reads from SPUtils, so the login
        // inside Cards.main has to come first.
        Cards.main(phone);
        // Only cardId comes from the server; the merchant id, the name and the 0.00 balance are
        // set by hand to match a card just opened for merchant 10001.
        EntityCard.val card = new EntityCard.val();
        card.cardId = Cards.addCard("10001");
        card.merId = "10001";
        card.merName = "八爪鱼共享餐厅";
        card.cardBalance = "0.00";
        // The card goes in as the "data" extra and isRecharge as 1; the recharge tests then tap
        // rb, rb5 and recharge on the returned screen.
        return Driver.start(CardShowActivity.class, new Intent(RuntimeEnvironment.getApplication(), CardShowActivity.class)
                .putExtra("data", card).putExtra("isRecharge", 1));
    }

    /**
     * A tap with nothing chosen asks for an amount, and 0.5, 500.01 and 501 each get the range
     * toast. The amount is the assertion message, so a failure names it.
     */
    @Test
    public void typedAmountMustBeOneToFiveHundredAndIsTakenOnTheFirstTap() {
        CardShowActivity show = recharge("13900061001");
        EditText amount = show.findViewById(R.id.rb5);
        View pay = show.findViewById(R.id.recharge);
        pay.performClick();
        assertEquals("请选择或填写金额", toast());
        for (String wrong : new String[]{"0.5", "500.01", "501"}) {
            amount.setText(wrong);
            pay.performClick();
            assertEquals(wrong, "充值金额只能为1到500元", toast());
        }
        // 1 and 500 pass while 0.5 and 500.01 just outside them fail, so both ends of the range
        // are inclusive.
        for (String right : new String[]{"1", "500"}) {
            // the user taps the field (which drops any amount taken before) and types
            amount.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            amount.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            amount.setText(right);
            // Clearing earlier toasts lets assertNull see only what this tap shows.
            ShadowToast.reset();
            // The first tap with a valid amount shows no toast and no payment-method dialog; only
            // the second tap opens it.
            pay.performClick();
            assertNull(right, toast());
            assertFalse(Driver.dialogText().contains("选择支付方式"));
            pay.performClick();
            assertTrue(Driver.dialogText().contains("选择支付方式"));
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    /**
     * The server keeps the same rules on its own: 500.5 gets the range message, and a cardId the
     * user does not hold gets the no-such-card message.
     */
    @Test
    public void serverRefusesAmountsOutOfRangeAndCardsNotTheUsers() throws Exception {
        Cards.main("13900061002");
        String card = Cards.addCard("10001");
        assertEquals("充值金额只能为1到500元", Cards.asUser("pay/createAppRechargeCardOrder.aj",
                "cardId", card, "totalAmount", "500.5").getString("message"));
        assertEquals("没有这张餐卡", Cards.asUser("pay/createAppRechargeCardOrder.aj",
                "cardId", "600000009999", "totalAmount", "50.0").getString("message"));
    }

    /**
     * Trace of an 80.0 order: a notice for 8.00 and one for an unknown order id both answer
     * failure, the balance stays 0.00 and the confirm query reports no success. The full 80.00
     * notice answers success twice, yet the balance ends at 80.00, not 160.00, so a repeated
     * notice is not credited again.
     */
    @Test
    public void onlyAFullSuccessfulNoticePaysAndOnlyOnce() throws Exception {
        Cards.main("13900061003");
        String card = Cards.addCard("10002");
        String orderId = Cards.asUser("pay/createAppRechargeCardOrder.aj", "cardId", card, "totalAmount", "80.0")
                .getJSONObject("value").getString("orderId");
        assertEquals("failure", Cards.alipayPaid(orderId, "8.00"));
        assertEquals("failure", Cards.alipayPaid("CZ-unknown", "80.00"));
        assertEquals("0.00", Cards.balance(card));
        assertFalse(Cards.asUser("pay/queryOrderCateenCardConfirmByOrderId.aj", "orderId", orderId).getBoolean("success"));
        assertEquals("success", Cards.alipayPaid(orderId, "80.00"));
        assertEquals("success", Cards.alipayPaid(orderId, "80.00"));
        assertEquals("80.00", Cards.balance(card));
        JSONObject order = Cards.asUser("order/queryOrderCateenCardByOrderId.aj", "orderId", orderId)
                .getJSONObject("value").getJSONObject("orderInfo");
        // A paid order holds payTypeDetail 20, and a second payment request for it is refused.
        assertEquals(20, order.getInt("payTypeDetail"));
        assertFalse(Cards.asUser("pay/payOrderForRechargeByAlipay.aj", "orderId", orderId).getBoolean("success"));
    }

    /**
     * rb picks a preset amount that the order screen shows as 50.00. On that order, choosing wx
     * and tapping go closes the choice, toasts that only Alipay is supported for now, and opens no
     * new dialog.
     */
    @Test
    public void payingAgainWithWeChatSaysOnlyAlipayAndClosesTheChoice() {
        CardShowActivity show = recharge("13900061005");
        show.findViewById(R.id.rb).performClick();
        show.findViewById(R.id.recharge).performClick();
        Cards.inDialog(R.id.go).performClick();
        Driver.tapInDialog("确定");
        // The confirm starts the order screen; its text loads from a reply, so the amount is
        // awaited.
        final CardRechargeOrderActivity order = next(CardRechargeOrderActivity.class);
        until("the order", () -> text(order).contains("50.00"));
        order.findViewById(R.id.recharge).performClick();
        android.app.Dialog choice = ShadowDialog.getLatestDialog();
        Cards.inDialog(R.id.wx).performClick();
        Cards.inDialog(R.id.go).performClick();
        assertFalse(choice.isShowing());
        assertEquals("暂只支持支付宝支付", toast());
        assertTrue(ShadowDialog.getLatestDialog() == choice);
    }

    /**
     * The server refuses a second card for merchant 10001 and any card for the unknown merchant
     * 99999. The held list then shows the single card, and the add screen offers exactly one
     * merchant, checked by the start of its row text.
     */
    @Test
    public void oneMealCardPerMerchant() throws Exception {
        MainActivity main = Cards.main("13900061006");
        Cards.addCard("10001");
        assertEquals("您已经有该商户的餐卡了", Cards.asUser("card/addCardForMer.aj", "merId", "10001").getString("message"));
        assertEquals("商户不存在", Cards.asUser("card/addCardForMer.aj", "merId", "99999").getString("message"));
        main.findViewById(R.id.home_pay_code).performClick();
        BrushCardPayCode_Activity pay = next(BrushCardPayCode_Activity.class);
        final ListView held = pay.findViewById(R.id.lv);
        until("the card", () -> held.getAdapter().getCount() == 1);
        pay.findViewById(R.id.add).performClick();
        final AddCardActivity add = next(AddCardActivity.class);
        final ListView list = add.findViewById(R.id.list_addcard);
        until("the merchants", () -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(Driver.text(list.getAdapter().getView(0, null, list)).startsWith("阳光食堂"));
    }

    /**
     * With haveMerId 1 and the unknown merId 99999, the screen shows an add button. Tapping it
     * must show no "added" toast and open no screen; 2000 ms pass first, so a late reply would
     * still be caught.
     */
    @Test
    public void addingFailsWithoutSayingAdded() {
        Cards.main("13900061007");
        BrushCardPayCode_Activity pay = Driver.start(BrushCardPayCode_Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrushCardPayCode_Activity.class)
                        .putExtra("haveMerId", 1).putExtra("merId", "99999").putExtra("merName", "无此商户"));
        final View add = pay.findViewById(R.id.add);
        until("the add button", () -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        Driver.run(2000);
        assertFalse(ShadowToast.showedToast("添加成功"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * The counter sells a silver card to the phone, so the page counts one card to activate. The
     * fields are checked in order: name, then identity number, and only with all three does the
     * server say that 880299999 does not exist. The sold number activates and finishes the page; a
     * fresh page then counts 0 and gets "already activated" for that number.
     */
    @Test
    public void activationChecksEachFieldAndTheCard() {
        String phone = "13900061008";
        Cards.main(phone);
        String number = Cards.counter("sellEquityCard", "phone", phone, "product", "silver");
        final EnableCard_Activity enable = Driver.start(EnableCard_Activity.class);
        until("one card to activate", () -> text(enable).contains("待激活的八爪通卡： | 1"));
        EditText card = enable.findViewById(R.id.card_number1);
        EditText name = enable.findViewById(R.id.card_number2);
        EditText identity = enable.findViewById(R.id.card_number3);
        View go = enable.findViewById(R.id.enable_button);
        card.setText("880299999");
        go.performClick();
        assertEquals("姓名不能为空", toast());
        name.setText("王五");
        go.performClick();
        assertEquals("身份证号不能为空", toast());
        identity.setText("310101199001019999");
        go.performClick();
        // Waited for, because this toast comes from the server reply, while the empty-field toasts
        // appear at once.
        until("unknown card", () -> "卡号不存在".equals(toast()));
        card.setText(number);
        go.performClick();
        until("activated", enable::isFinishing);
        final EnableCard_Activity again = Driver.start(EnableCard_Activity.class);
        until("none left", () -> text(again).contains("待激活的八爪通卡： | 0"));
        ((EditText) again.findViewById(R.id.card_number1)).setText(number);
        ((EditText) again.findViewById(R.id.card_number2)).setText("王五");
        ((EditText) again.findViewById(R.id.card_number3)).setText("310101199001019999");
        again.findViewById(R.id.enable_button).performClick();
        until("already activated", () -> "该卡已激活".equals(toast()));
    }

    /**
     * Of two coupons, one issued with days 0 and one with days -1, the list counts one usable and
     * one invalid and puts the 7 first. The usable list and cardCoupons each give one.
     */
    @Test
    public void couponStatesAndTheUsableOnes() throws Exception {
        String phone = "13900061009";
        Cards.main(phone);
        Cards.counter("issueCoupon", "phone", phone, "couponPrice", "6", "days", "0");
        Cards.counter("issueCoupon", "phone", phone, "couponPrice", "7", "days", "-1");
        JSONObject value = Cards.asUser("coupon/getUserCouponList.aj", "couponType", "3").getJSONObject("value");
        assertEquals(1, value.getInt("canUseCount"));
        assertEquals(1, value.getInt("invalidCount"));
        assertEquals("7", value.getJSONArray("couponList").getJSONObject(0).getString("couponPrice"));
        assertEquals(1, Cards.asUser("coupon/getUserCanUseCouponList.aj").getJSONObject("value")
                .getJSONArray("couponList").length());
        assertEquals("1", Cards.asUser("userInfo/queryUserAccountInfo.aj").getJSONObject("value").getString("cardCoupons"));
    }

    /**
     * Only the backend is set up, with no login, yet the rights tab loads three entries and its
     * first row hides sfjh and qyjh_r.
     */
    @Test
    public void rightsTabLoggedOutShowsTheCatalogueWithoutLogin() {
        Driver.backend();
        MainActivity main = Driver.start(MainActivity.class);
        main.findViewById(R.id.tab_kjc).performClick();
        final RecyclerView list = main.findViewById(R.id.rv_sticky_example);
        until("the rights", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // Cards.row makes and binds the row through the adapter, so it can be read whether or not
        // the list has laid it out.
        View row = Cards.row(list, 0);
        assertEquals(View.GONE, row.findViewById(R.id.sfjh).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.qyjh_r).getVisibility());
        assertTrue(Driver.text(row).startsWith("每周一注双色球"));
    }
}
