package com.lanbebex.bazhuazu.nfc;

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
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lanbebex.bazhuazu.Driver;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.ui.MainActivity;
import com.lanbebex.bazhuazu.ui.activity.MyOrder2Activity;
import com.lanbebex.bazhuazu.ui.activity.OrderDetailYktActivity;
import com.lanbebex.bazhuazu.util.ConstantNfc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import card.CardIsoDep;
import card.PhoneNfc;
import card.TransitCard;

/**
 * Transit cards over NFC from the main screen's 惠充值 tab, against the stand-in backend, cards and phone:
 * reading a card and its checks, choosing an amount, paying (unpaid, and paid with the Alipay stand-in set
 * to paid) and writing the money onto a local and an interconnect card, the recharge order's page with its
 * refund and write-again, and NFC switched off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardIsoDep.class)
public class TransitCardTest {

    @Before
    public void phone() {
        Driver.backend();
        PhoneNfc.nfc(true);
        PayTask.answerPaidForTests = false;
        // a fresh start of the app: no card read yet
        ConstantNfc.imei = "";
        ConstantNfc.cardno = "";
        ConstantNfc.orderId = "";
        ConstantNfc.lastTag = null;
    }

    /** Logs in, opens the 惠充值 tab of the main screen and taps its 一卡通充值 picture. */
    private static NfcMainActivity rechargePage(String phone) {
        Driver.login(phone);
        MainActivity main = Driver.start(MainActivity.class);
        main.findViewById(R.id.tab_hcz).performClick();
        Driver.run(300);
        // the main screen's requests for permissions (location) go to the system
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        main.findViewById(R.id.qcz).performClick();
        return next(NfcMainActivity.class);
    }

    /** The recharge page (see rechargePage) with the card laid on the phone and read. */
    private static NfcMainActivity cardRead(TransitCard card, String phone) {
        NfcMainActivity page = rechargePage(phone);
        PhoneNfc.tap(card);
        until("the card read", () -> text(page).contains("卡号：" + card.number));
        return page;
    }

    /** Chooses the amount, submits, keeps Alipay or picks WeChat, and confirms the payment. */
    private static void pay(NfcMainActivity page, int amount, boolean wechat) {
        page.findViewById(amount).performClick();
        page.findViewById(R.id.submit).performClick();
        View payWay = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        if (wechat) {
            payWay.findViewById(R.id.wx).performClick();
        }
        payWay.findViewById(R.id.go).performClick();
        assertTrue(Driver.dialogText().contains("确认是否支付？"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
    }

    private static boolean click(View view, String label) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(label)) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pays the amount (Alipay, set to paid), lets the write screen run to its end with the toast `done`, and
     * lays the card on the phone again: the page shows the balance.
     */
    private static void writeAndReadBack(NfcMainActivity page, TransitCard card, int amount, String done,
            String balance) {
        PayTask.answerPaidForTests = true;
        pay(page, amount, false);
        NfcWriteActivity write = next(NfcWriteActivity.class);
        until("the write to end", write::isFinishing);
        assertEquals(done, toast());
        Driver.back(page);
        PhoneNfc.tap(card);
        until("the new balance", () -> text(page).contains("余额\n" + balance));
    }

    /** 补写卡 on the order's page, and a tap: the write ends with the toast `done` and the order is written. */
    private static void writeAgain(OrderDetailYktActivity detail, TransitCard card, String done) {
        detail.findViewById(R.id.text_bxk).performClick();
        NfcWriteActivity write = next(NfcWriteActivity.class);
        PhoneNfc.tap(card);
        until("the write to end", write::isFinishing);
        assertEquals(done, toast());
        Driver.back(detail);
        until("the order written", () -> text(detail).contains("订单状态：已充值"));
    }

    /** The recharge order's page, opened from its row in 我的订单. */
    private static OrderDetailYktActivity orderPage(String rowText) {
        MyOrder2Activity orders = Driver.start(MyOrder2Activity.class);
        until("the recharge order listed", () -> text(orders).contains(rowText));
        View row = find(orders.getWindow().getDecorView(), rowText);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.click).performClick();
        OrderDetailYktActivity detail = next(OrderDetailYktActivity.class);
        until("the order shown", () -> text(detail).contains("订单状态"));
        return detail;
    }

    private static View find(View view, String label) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(label)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    @Test
    public void rechargeTabOpensTheCardPage() {
        NfcMainActivity page = rechargePage("13900000801");
        assertTrue(text(page).contains("请将一卡通贴在手机背面的NFC感应区"));
        assertEquals(View.GONE, page.findViewById(R.id.li_2).getVisibility());
    }

    @Test
    public void readingALocalCardShowsBalanceAndRecords() {
        TransitCard card = TransitCard.local("1000000000000802", 1050);
        NfcMainActivity page = cardRead(card, "13900000802");
        String shown = text(page);
        assertTrue(shown, shown.contains("余额\n10.5元"));
        assertTrue(shown.contains("地铁一号线 | 消费记录 2026-07-16 18:32 | -4.0元"));
        assertTrue(shown.contains("公交 | 消费记录 2026-07-16 08:15 | -2.0元"));
        assertEquals(10, ((ViewGroup) page.findViewById(R.id.add_l)).getChildCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.submit).getVisibility());

        page.findViewById(R.id.tv_right).performClick();
        OrderListActivity records = next(OrderListActivity.class);
        assertTrue(text(records).contains("地铁一号线 | 充值记录 2026-07-15 12:00 | +20.0元"));
        assertEquals(10, ((ViewGroup) records.findViewById(R.id.add_l)).getChildCount());
    }

    @Test
    public void readingAnInterconnectCardAfterALocalOneShowsOnlyItsOwnNumberAndBalance() {
        NfcMainActivity page = cardRead(TransitCard.local("1000000000000803", 1050), "13900000803");
        TransitCard card = TransitCard.interconnect("3104100000000000803", 500);
        PhoneNfc.tap(card);
        until("the interconnect card read", () -> text(page).contains("卡号：" + card.number));
        assertTrue(text(page).contains("余额\n5.0元"));
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.add_l)).getChildCount());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.tv_right).getVisibility());
    }

    @Test
    public void cardsThatFailTheirChecksAreNotTaken() {
        TransitCard expired = TransitCard.local("1000000000000804", 100);
        expired.endDate = "20200101";
        TransitCard disabled = TransitCard.local("1000000000000805", 100);
        disabled.state = 0x01;
        TransitCard blacklisted = TransitCard.local("1000000000000806", 100);
        blacklisted.blacklisted = true;
        TransitCard owesAndHolds = TransitCard.local("1000000000000807", 100);
        owesAndHolds.overdraft = 200;
        TransitCard otherNetwork = TransitCard.interconnect("3104100000000000808", 100);
        otherNetwork.publicData = "02011000FFFFFFFF";
        TransitCard notYetValid = TransitCard.interconnect("3104100000000000809", 100);
        notYetValid.startDate = "20990101";
        TransitCard accepted = TransitCard.local("1000000000000803", 100);
        NfcMainActivity page = cardRead(accepted, "13900000804");
        Object[][] cases = {
            {expired, "卡片日期错误，请联系客服处理"},
            {disabled, "非启用状态卡片"},
            {blacklisted, "卡片为黑名单卡片，请联系客服处理"},
            {owesAndHolds, "钱包格式错误，请联系客服处理"},
            {otherNetwork, "非北京互通卡，暂不支持"},
            {notYetValid, "卡片日期错误，请联系客服处理"},
        };
        for (Object[] testCase : cases) {
            // laid on after an accepted card: nothing is left to pay for
            PhoneNfc.tap(accepted);
            until("the accepted card read", () -> text(page).contains("卡号：" + accepted.number));
            PhoneNfc.tap((TransitCard) testCase[0]);
            Driver.run(100);
            assertEquals(testCase[1], toast());
            assertEquals(View.GONE, page.findViewById(R.id.li_2).getVisibility());
            assertFalse(text(page).contains("卡号"));
            assertEquals(View.INVISIBLE, page.findViewById(R.id.tv_right).getVisibility());
        }
    }

    @Test
    public void anAmountMustBeChosenAndLeaveTheCardAboveZero() {
        TransitCard card = TransitCard.local("1000000000000810", 0);
        card.overdraft = 1500;
        NfcMainActivity page = cardRead(card, "13900000810");
        assertTrue(text(page).contains("余额\n-15.0元"));
        page.findViewById(R.id.submit).performClick();
        assertEquals("请选择充值金额", toast());
        page.findViewById(R.id.price_10).performClick();
        assertEquals("充值后金额须大于0", toast());
        page.findViewById(R.id.submit).performClick();
        assertEquals("请选择充值金额", toast());

        // 20 yuan pays back the 15 owed: 5 yuan on the card
        writeAndReadBack(page, card, R.id.price_20, "写卡成功", "5.0元");
    }

    @Test
    public void anUnpaidRechargeWaitsForPayment() {
        TransitCard card = TransitCard.local("1000000000000811", 300);
        NfcMainActivity page = cardRead(card, "13900000811");
        pay(page, R.id.price_50, false);
        Driver.run(2000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        OrderDetailYktActivity detail = orderPage("50.00元");
        assertTrue(text(detail).contains("订单状态：待支付"));
        assertEquals(View.GONE, detail.findViewById(R.id.text_bxk).getVisibility());

        // an order the server does not know of only says so
        Driver.start(OrderDetailYktActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderDetailYktActivity.class).putExtra("orderId", "1"));
        until("the refusal", () -> "订单不存在".equals(toast()));
    }

    @Test
    public void aPaidRechargeIsWrittenOntoALocalCard() {
        TransitCard card = TransitCard.local("1000000000000812", 1050);
        NfcMainActivity page = cardRead(card, "13900000812");
        writeAndReadBack(page, card, R.id.price_20, "写卡成功", "30.5元");
        assertTrue(text(page).contains("充值记录 " + today()));
        assertTrue(text(orderPage("20.00元")).contains("订单状态：已充值"));
    }

    @Test
    public void aPaidRechargeIsWrittenOntoAnInterconnectCard() {
        TransitCard card = TransitCard.interconnect("3104100000000000813", 500);
        NfcMainActivity page = cardRead(card, "13900000813");
        writeAndReadBack(page, card, R.id.price_100, "写卡成功!", "105.0元");
        assertTrue(text(orderPage("100.00元")).contains("订单状态：已充值"));
    }

    @Test
    public void aPaidOrderNotWrittenIsWrittenAgainOrRefunded() {
        TransitCard card = TransitCard.local("1000000000000814", 1000);
        NfcMainActivity page = cardRead(card, "13900000814");
        // paid, but the card was taken away before the write
        PhoneNfc.takeAway(card);
        payAndWriteLeftWaiting(page, R.id.price_10);
        Driver.back(page);
        payAndWriteLeftWaiting(page, R.id.price_20);

        OrderDetailYktActivity detail = orderPage("10.00元");
        assertTrue(text(detail).contains("订单状态：待写卡"));
        assertTrue(text(detail).contains("支付宝"));
        writeAgain(detail, card, "写卡成功");
        assertEquals(1000 + 1000, card.balance);

        OrderDetailYktActivity other = orderPage("20.00元");
        other.findViewById(R.id.text_tk).performClick();
        until("the refund", other::isFinishing);
        assertEquals("退款成功", toast());
        assertTrue(text(orderPage("20.00元")).contains("订单状态：已退款"));
        assertEquals(2000, card.balance);
    }

    @Test
    public void aWriteAgainTakesTheCardLaidOnAfterAnotherWasRead() {
        TransitCard card = TransitCard.interconnect("3104100000000000819", 1000);
        TransitCard other = TransitCard.local("1000000000000819", 100);
        NfcMainActivity page = cardRead(card, "13900000819");
        PhoneNfc.takeAway(card);
        payAndWriteLeftWaiting(page, R.id.price_10);
        Driver.back(page);
        // another card is read and taken away; the order's card is then laid on for its write
        PhoneNfc.tap(other);
        until("the other card read", () -> text(page).contains("卡号：" + other.number));
        PhoneNfc.takeAway(other);
        writeAgain(orderPage("10.00元"), card, "写卡成功!");
        assertEquals(2000, card.balance);
    }

    @Test
    public void aLocalLoadCutOffBeforeTheCreditIsCheckedOnTheCardAndWrittenAgain() {
        // taken away after the card read and INITIALIZE FOR LOAD, before CREDIT FOR LOAD
        cutOffThenWrittenAgain(TransitCard.local("1000000000000816", 1000), "13900000816", 6,
                "充值失败，请联系客服处理", "写卡成功");
    }

    @Test
    public void anInterconnectLoadCutOffBeforeTheCreditIsCheckedOnTheCardAndWrittenAgain() {
        // taken away after the card number, the balance and the load's first four commands
        cutOffThenWrittenAgain(TransitCard.interconnect("3104100000000000817", 1000), "13900000817", 7,
                "充值失败(02-0)，请联系客服处理", "写卡成功!");
    }

    /**
     * Pays 50 yuan for the card (10 yuan on it), which leaves the phone after `answers` answers, before the
     * credit: the write fails with `refused` and nothing is loaded. The order is then to be written; its page's
     * 补写卡 and a tap check the card and write it (`done`).
     */
    private static void cutOffThenWrittenAgain(TransitCard card, String phone, int answers, String refused,
            String done) {
        NfcMainActivity page = cardRead(card, phone);
        card.answersLeft = answers;
        PayTask.answerPaidForTests = true;
        pay(page, R.id.price_50, false);
        NfcWriteActivity write = next(NfcWriteActivity.class);
        until("the write refused", () -> refused.equals(toast()));
        write.onBackPressed();
        assertEquals(1000, card.balance);

        OrderDetailYktActivity detail = orderPage("50.00元");
        assertTrue(text(detail).contains("订单状态：待写卡"));
        writeAgain(detail, card, done);
        assertEquals(6000, card.balance);
    }

    @Test
    public void theWeChatResultHandsTheInterconnectOrderToTheWriteScreen() {
        TransitCard card = TransitCard.interconnect("3104100000000000818", 1000);
        NfcMainActivity page = cardRead(card, "13900000818");
        pay(page, R.id.price_10, true);
        Driver.settle();
        // what the WeChat result screen calls after a paid recharge
        page.wxpay_success();
        Intent write = Driver.nextIntent();
        assertEquals(NfcWriteActivity.class.getName(), write.getComponent().getClassName());
        assertEquals("3", write.getStringExtra("type"));
        assertEquals("10.0", write.getStringExtra("price"));
        assertTrue(ConstantNfc.orderId, ConstantNfc.orderId.matches("[0-9]{18}"));
    }

    /** Pays (paid) while the card is away: the write screen waits for the card, and the user goes back. */
    private static void payAndWriteLeftWaiting(NfcMainActivity page, int amount) {
        PayTask.answerPaidForTests = true;
        pay(page, amount, false);
        NfcWriteActivity write = next(NfcWriteActivity.class);
        Driver.run(500);
        assertFalse(write.isFinishing());
        write.onBackPressed();
    }

    @Test
    public void withNfcOffThePageOffersTheNfcSettings() {
        PhoneNfc.nfc(false);
        NfcMainActivity page = rechargePage("13900000815");
        assertTrue(Driver.dialogText().contains("您的NFC未开启，去设置开启？"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertEquals(Settings.ACTION_NFC_SETTINGS, Driver.nextIntent().getAction());
        assertFalse(page.isFinishing());
    }
}
