/*
 * Walks through each job of the cards area, starting from the screen a user opens it on: meal
 * cards, adding cards, recharging through Alipay, the pay code, the card wallet, equity-card
 * activation, coupons, rights, a merchant's card and the web pages. Cards sets up each user and
 * their backend data through counter, addCard and asUser, and it reads balances back. Driver
 * clicks through the screens and waits for asynchronous loads. PayTask.answerPaidForTests decides
 * whether a payment comes back paid; it is static, so the @After method resets it after every
 * test.
 */
package com.lanbebex.bazhuazu.cards;

import static com.lanbebex.bazhuazu.Driver.next;
import static com.lanbebex.bazhuazu.Driver.text;
import static com.lanbebex.bazhuazu.Driver.toast;
import static com.lanbebex.bazhuazu.Driver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.lanbebex.bazhuazu.Driver;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityRes;
import com.lanbebex.bazhuazu.ui.MainActivity;
import com.lanbebex.bazhuazu.ui.activity.AddCardActivity;
import com.lanbebex.bazhuazu.ui.activity.BrushCardPayCode_Activity;
import com.lanbebex.bazhuazu.ui.activity.CardDetailActivity;
import com.lanbebex.bazhuazu.ui.activity.CardDetail_bztkActivity;
import com.lanbebex.bazhuazu.ui.activity.CardRechargeOrderActivity;
import com.lanbebex.bazhuazu.ui.activity.CardShowActivity;
import com.lanbebex.bazhuazu.ui.activity.EnableCard_Activity;
import com.lanbebex.bazhuazu.ui.activity.MealCardActivity;
import com.lanbebex.bazhuazu.ui.activity.MyWelfareActivity;
import com.lanbebex.bazhuazu.ui.activity.NewCardListActivity;
import com.lanbebex.bazhuazu.ui.activity.QuanActivity;
import com.lanbebex.bazhuazu.ui.activity.RechargeCardSucActivity;
import com.lanbebex.bazhuazu.ui.activity.SucActivity;
import com.lanbebex.bazhuazu.ui.activity.TodayMeunActivity;
import com.lanbebex.bazhuazu.ui.activity.TurnListActivity;
import com.lanbebex.bazhuazu.ui.activity.WebRechargeActivity;
import com.lanbebex.bazhuazu.ui.activity.WebVIewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One test a job of the cards area, each from the screen a user starts it on, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

    /**
     * The flag is static and would otherwise carry a paid answer into the next test's recharge.
     */
    @After
    public void alipayUnpaid() {
        // Unpaid is the state each test starts from; rechargeUnpaidThenPaidAgain depends on it for
        // its first attempt.
        PayTask.answerPaidForTests = false;
    }

    /** The meal cards with their balances from the mine page; a row shows the card and where to top it up. */
    @Test
    public void mealCardsAndDetail() {
        // Cards.main signs in with this number and returns the main screen; addCard returns the
        // new card's id for the given merchant.
        MainActivity main = Cards.main("13900060101");
        String first = Cards.addCard("10001");
        Cards.addCard("10002");
        // The counter's topUp returns the new balance, so 30 becomes "30.00" on a card that held
        // nothing.
        assertEquals("30.00", Cards.counter("topUp", "cardId", first, "amount", "30"));
        main.findViewById(R.id.tab_mine).performClick();
        main.findViewById(R.id.mine_meal_card).performClick();
        final MealCardActivity cards = next(MealCardActivity.class);
        until("two cards", () -> text(cards).contains("餐卡(2)"));
        // The card that was topped up shows 30.00 and its number; the other merchant's card still
        // shows 0.00.
        assertTrue(text(cards).contains("八爪鱼共享餐厅 | 余额/元  30.00 | 餐卡卡号\n" + first));
        assertTrue(text(cards).contains("阳光食堂 | 余额/元  0.00"));

        ((ListView) cards.findViewById(R.id.list_mealcard)).performItemClick(null, 0, 0);
        final CardDetailActivity detail = next(CardDetailActivity.class);
        until("the recharge places", () -> text(detail).contains("八爪鱼共享餐厅 收银台：科技园路 88 号 1 楼"));
        assertTrue(text(detail).contains("余额/元  30.00 | 餐卡卡号\n" + first));
    }

    /** Adding the merchants' meal cards one by one until none is left to add. */
    @Test
    public void addTwoMealCards() {
        MainActivity main = Cards.main("13900060201");
        main.findViewById(R.id.tab_mine).performClick();
        main.findViewById(R.id.mine_meal_card).performClick();
        final MealCardActivity cards = next(MealCardActivity.class);
        until("no card yet", () -> text(cards).contains("餐卡(0)"));
        cards.findViewById(R.id.button_add_card).performClick();
        final AddCardActivity add = next(AddCardActivity.class);
        final ListView list = add.findViewById(R.id.list_addcard);
        // Two merchants offer cards to this new user.
        until("two merchants", () -> list.getAdapter().getCount() == 2);
        // Each added card leaves the list, so the loop always taps row 0; left is the row count
        // expected afterwards, 1 and then 0.
        for (int left = 1; left >= 0; left--) {
            list.getAdapter().getView(0, null, list).findViewById(R.id.bu_jihuo).performClick();
            assertTrue(Driver.dialogText().contains("要添加该卡吗？"));
            Driver.tapInDialog("确定");
            // The lambda needs a final copy because left changes on each pass.
            final int rows = left;
            until("the card added", () -> list.getAdapter().getCount() == rows);
            assertEquals("添加成功", toast());
        }
        // With nothing left to add, the empty view is shown.
        assertEquals(View.VISIBLE, add.findViewById(R.id.add_card_empty).getVisibility());
        // Closes the add screen so that going back returns to the card list, which then shows both
        // new cards.
        add.finish();
        Driver.back(cards);
        until("two cards", () -> text(cards).contains("餐卡(2)"));
    }

    /** A recharge Alipay leaves unpaid shows on the order screen, and is paid from there. */
    @Test
    public void rechargeUnpaidThenPaidAgain() {
        MainActivity main = Cards.main("13900060301");
        String card = Cards.addCard("10002");
        CardShowActivity show = rechargeScreen(main);
        EditText amount = show.findViewById(R.id.rb5);
        // 600 is above the allowed range, and the toast states the limit of 1 to 500 yuan.
        amount.setText("600");
        show.findViewById(R.id.recharge).performClick();
        assertEquals("充值金额只能为1到500元", toast());
        amount.setText("50");
        show.findViewById(R.id.recharge).performClick();
        show.findViewById(R.id.recharge).performClick();
        // The payment dialog's go button and then the confirming tap start the Alipay payment,
        // which answers unpaid because the flag is still false.
        Cards.inDialog(R.id.go).performClick();
        Driver.tapInDialog("确定");

        // An unpaid payment lands on the order screen with the order awaiting payment and the
        // card's balance still at zero.
        final CardRechargeOrderActivity order = next(CardRechargeOrderActivity.class);
        until("the order", () -> text(order).contains("50.00"));
        assertTrue(text(order).contains("待付款"));
        assertTrue(text(order).contains("阳光食堂"));
        assertEquals("0.00", Cards.balance(card));

        // From here on, payments come back paid, so paying again from the order screen goes to the
        // success screen.
        PayTask.answerPaidForTests = true;
        order.findViewById(R.id.recharge).performClick();
        Cards.inDialog(R.id.go).performClick();
        Driver.tapInDialog("确定");
        SucActivity done = next(SucActivity.class);
        assertTrue(text(done).contains("50.00"));
        // Cards.alipayPaid answers "success" for this order at 50.00, and after it the card holds
        // 50.00.
        assertEquals("success", Cards.alipayPaid(order.getIntent().getStringExtra("orderId"), "50.00"));
        assertEquals("50.00", Cards.balance(card));
    }

    /** A recharge Alipay pays shows as paid, and the card's balance grows. */
    @Test
    public void rechargePaid() {
        MainActivity main = Cards.main("13900060302");
        String card = Cards.addCard("10001");
        CardShowActivity show = rechargeScreen(main);
        // The preset button rb1 gives the 100.00 that the checks below expect.
        show.findViewById(R.id.rb1).performClick();
        show.findViewById(R.id.recharge).performClick();
        Cards.inDialog(R.id.go).performClick();
        // The flag is set before the confirming tap, so this first payment is already paid.
        PayTask.answerPaidForTests = true;
        Driver.tapInDialog("确定");

        // The success screen's intent is taken before it starts, so the payment can be confirmed
        // before the screen loads the order.
        Intent paid = Driver.nextIntent();
        assertEquals(RechargeCardSucActivity.class.getName(), paid.getComponent().getClassName());
        assertEquals("success", Cards.alipayPaid(paid.getStringExtra("orderId"), "100.00"));
        // The screen is started by hand with the captured intent and then loads the paid order.
        final RechargeCardSucActivity suc = Driver.start(RechargeCardSucActivity.class, paid);
        until("the paid order", () -> text(suc).contains("¥ 100.00"));
        assertTrue(text(suc).contains(paid.getStringExtra("orderId") + " | 充值金额 | ¥ 100.00 | 支付方式 | 支付宝支付"));
        assertEquals("100.00", Cards.balance(card));
        suc.findViewById(R.id.goon).performClick();
        // Going on returns to the recharge screen, which prints the balance with one decimal
        // place.
        assertTrue(text(next(CardShowActivity.class)).contains("余额 100.0元"));
    }

    /** From the home page's pay code, a card's 充值 opens the recharge screen. */
    private static CardShowActivity rechargeScreen(MainActivity main) {
        // Opens the home page's pay code, waits for its single card and taps that row's recharge
        // button.
        main.findViewById(R.id.home_pay_code).performClick();
        BrushCardPayCode_Activity pay = next(BrushCardPayCode_Activity.class);
        final ListView list = pay.findViewById(R.id.lv);
        until("the card", () -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.recharge).performClick();
        return next(CardShowActivity.class);
    }

    /** The pay code with the cards, their balances and the usable coupons. */
    @Test
    public void payCode() {
        String phone = "13900060401";
        MainActivity main = Cards.main(phone);
        String first = Cards.addCard("10001");
        Cards.addCard("10002");
        // The first card is topped up with 20, and two coupons that expire in 30 days are issued
        // to the user.
        Cards.counter("topUp", "cardId", first, "amount", "20");
        Cards.counter("issueCoupon", "phone", phone, "couponPrice", "5", "days", "30");
        Cards.counter("issueCoupon", "phone", phone, "couponPrice", "10", "days", "30");
        main.findViewById(R.id.home_pay_code).performClick();
        final BrushCardPayCode_Activity pay = next(BrushCardPayCode_Activity.class);
        final ImageView qr = pay.findViewById(R.id.img);
        // The QR image is drawn after cards and coupons load, so the wait also covers its
        // drawable.
        until("cards, coupons and the code", () -> text(pay).contains("餐卡(2)") && text(pay).contains("饭票(2)")
                && qr.getDrawable() != null);
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
        // With cards present, line_wck stays hidden.
        assertEquals(View.GONE, pay.findViewById(R.id.line_wck).getVisibility());

        pay.findViewById(R.id.card_list).performClick();
        ListView listed = (ListView) Cards.inDialog(R.id.listview_dialog_cardlist);
        // Each dialog row reads merchant name, three spaces, then the remaining balance in
        // brackets with two decimal places.
        assertEquals("八爪鱼共享餐厅   (剩余¥20.00)", listed.getAdapter().getItem(0));
        assertEquals("阳光食堂   (剩余¥0.00)", listed.getAdapter().getItem(1));
        Cards.inDialog(R.id.dialog_close).performClick();
        pay.findViewById(R.id.coupon_list).performClick();
        listed = (ListView) Cards.inDialog(R.id.listview_dialog_cardlist);
        assertEquals(2, listed.getAdapter().getCount());
        // The coupon dialog lists both coupons, and the first starts with its value of 5.
        assertTrue(((String) listed.getAdapter().getItem(0)).startsWith("5元"));
    }

    /** The card wallet, activating an equity card, and its rights image. */
    @Test
    public void walletAndActivation() {
        String phone = "13900060501";
        MainActivity main = Cards.main(phone);
        // sellEquityCard returns the number of the card sold; a gold and a silver card are bought
        // but not yet activated.
        String number = Cards.counter("sellEquityCard", "phone", phone, "product", "gold");
        Cards.counter("sellEquityCard", "phone", phone, "product", "silver");
        Cards.addCard("10001");
        main.findViewById(R.id.tab_mine).performClick();
        main.findViewById(R.id.mine_cards).performClick();
        final NewCardListActivity wallet = next(NewCardListActivity.class);
        // The equity tab says there are no cards yet, since neither bought card is active, while
        // the meal-card tab already lists the added card.
        until("both tabs", () -> text(wallet).contains("您还没有八爪通卡") && text(wallet).contains("八爪鱼共享餐厅"));
        TabLayout tabs = wallet.findViewById(R.id.tab_layout);
        assertEquals("八爪通", tabs.getTabAt(0).getText());
        assertEquals("餐卡", tabs.getTabAt(1).getText());
        wallet.finish();

        main.findViewById(R.id.mine_welfare).performClick();
        final MyWelfareActivity welfare = next(MyWelfareActivity.class);
        final RecyclerView rights = welfare.findViewById(R.id.rv_sticky_example);
        // The welfare list holds three rights from the two cards bought.
        until("the rights of the cards bought", () -> rights.getAdapter() != null && rights.getAdapter().getItemCount() == 3);
        Cards.row(rights, 0).findViewById(R.id.jhkp).performClick();
        final EnableCard_Activity enable = next(EnableCard_Activity.class);
        // Both bought cards wait for activation.
        until("two cards to activate", () -> text(enable).contains("待激活的八爪通卡： | 2"));
        enable.findViewById(R.id.enable_button).performClick();
        // Submitting with no number fails on the first check.
        assertEquals("卡号不能为空", toast());
        ((EditText) enable.findViewById(R.id.card_number1)).setText(number);
        ((EditText) enable.findViewById(R.id.card_number2)).setText("张三");
        ((EditText) enable.findViewById(R.id.card_number3)).setText("310101199001011234");
        enable.findViewById(R.id.enable_button).performClick();
        // Valid number, name and identity number activate the card, and the screen closes.
        until("activated", enable::isFinishing);

        main.findViewById(R.id.mine_cards).performClick();
        final NewCardListActivity again = next(NewCardListActivity.class);
        // The activated card now shows in the wallet with its number and activation date.
        until("the equity card", () -> text(again).contains("卡号：" + number));
        assertTrue(text(again).contains("激活日期:"));
        ListView equity = again.findViewById(R.id.list_mealcard);
        // The card's image opens a page of the rights that come with the card.
        equity.getAdapter().getView(0, null, equity).findViewById(R.id.back_image).performClick();
        CardDetail_bztkActivity image = next(CardDetail_bztkActivity.class);
        assertEquals("卡相关权益", ((android.widget.TextView) image.findViewById(R.id.tv_title)).getText());
    }

    /** Each wallet tab, pulled down, shows the cards added meanwhile. */
    @Test
    public void walletTabsReloadWhenPulledDown() {
        String phone = "13900060502";
        MainActivity main = Cards.main(phone);
        main.findViewById(R.id.tab_mine).performClick();
        main.findViewById(R.id.mine_cards).performClick();
        final NewCardListActivity wallet = next(NewCardListActivity.class);
        until("both tabs empty", () -> text(wallet).contains("您还没有八爪通卡") && text(wallet).contains("您还没有餐卡"));
        // The card is sold and activated and a meal card is added after both tabs have loaded
        // empty, so only a reload can show them.
        String number = Cards.counter("sellEquityCard", "phone", phone, "product", "gold");
        Cards.asUser("card/cardActivatingIdentity.aj", "equityCardNumber", number, "userName", "王五",
                "identity", "310101199001013456", "identityType", "10");
        Cards.addCard("10001");
        // Pulling down on each of the two pages reloads that tab only.
        for (int page = 0; page < 2; page++) {
            ((cn.bingoogolapple.refreshlayout.BGARefreshLayout) ((com.lanbebex.bazhuazu.adapter.AdapterViewPager)
                    ((android.support.v4.view.ViewPager) wallet.findViewById(R.id.viewpager_my_order)).getAdapter())
                    .getItem(page).getView().findViewById(R.id.rl_modulename_refresh)).beginRefreshing();
        }
        until("the new cards", () -> text(wallet).contains("卡号：" + number) && text(wallet).contains("八爪鱼共享餐厅"));
    }

    /** My coupons in three tabs, from the mine page's coupon count. */
    @Test
    public void myCoupons() {
        String phone = "13900060601";
        MainActivity main = Cards.main(phone);
        Cards.counter("issueCoupon", "phone", phone, "couponPrice", "5", "couponRestriction", "20", "days", "30");
        Cards.counter("issueCoupon", "phone", phone, "couponPrice", "10", "days", "30", "couponName", "新人饭票");
        // A coupon with -1 days is already expired, so the count beside the mine page counts only
        // the other two.
        Cards.counter("issueCoupon", "phone", phone, "couponPrice", "8", "days", "-1");
        main.findViewById(R.id.tab_mine).performClick();
        // The test goes back to the main screen before reading the coupon count, after the coupons
        // were issued.
        Driver.back(main);
        final android.widget.TextView count = main.findViewById(R.id.mine_coupons);
        until("the coupon count", () -> "2".contentEquals(count.getText()));
        count.performClick();
        final QuanActivity quan = next(QuanActivity.class);
        final TabLayout tabs = quan.findViewById(R.id.tab_layout);
        // Tab titles carry their counts, with 2 unused, 0 used and 1 expired.
        until("the counts", () -> "未使用 (2)".contentEquals(tabs.getTabAt(0).getText()));
        assertEquals("已使用 (0)", tabs.getTabAt(1).getText());
        assertEquals("已过期 (1)", tabs.getTabAt(2).getText());
        until("the coupons", () -> text(quan).contains("新人饭票"));
        // The 5-yuan coupon shows its minimum spend of 20.
        assertTrue(text(quan).contains("满20元可用"));
        tabs.getTabAt(2).select();
        until("the expired coupon", () -> text(quan).contains("已过期 | "));
    }

    /** The rights tab of the main screen, and my rights from the mine page. */
    @Test
    public void rights() {
        String phone = "13900060701";
        MainActivity main = Cards.main(phone);
        String number = Cards.counter("sellEquityCard", "phone", phone, "product", "gold");
        Cards.asUser("card/cardActivatingIdentity.aj", "equityCardNumber", number, "userName", "李四",
                "identity", "310101199001015678", "identityType", "10");
        // The rights tab loaded when the main screen opened, before the card was activated.
        main.findViewById(R.id.tab_kjc).performClick();
        // The tab loaded when the main screen opened; pulling down loads it again.
        final RecyclerView list = main.findViewById(R.id.rv_sticky_example);
        ((cn.bingoogolapple.refreshlayout.BGARefreshLayout) main.findViewById(R.id.rl_modulename_refresh)).beginRefreshing();
        // After the reload the list has three rows, and the first row's qyjh_r view becomes hidden
        // once the card is active.
        until("the rights", () -> list.getAdapter().getItemCount() == 3
                && Cards.row(list, 0).findViewById(R.id.qyjh_r).getVisibility() == View.GONE);
        assertTrue(Driver.text(Cards.row(list, 2)).startsWith("会员商城九折"));
        // The third row still shows that view, and its activation button opens the activation
        // screen.
        assertEquals(View.VISIBLE, Cards.row(list, 2).findViewById(R.id.qyjh_r).getVisibility());
        Cards.row(list, 1).findViewById(R.id.bac).performClick();
        WebVIewActivity goods = next(WebVIewActivity.class);
        // The second row opens the goods page for item 101.
        assertTrue(goods.getIntent().getStringExtra("url").endsWith("goodsid=101"));
        Cards.row(list, 2).findViewById(R.id.jhkp).performClick();
        next(EnableCard_Activity.class);

        main.findViewById(R.id.tab_mine).performClick();
        main.findViewById(R.id.mine_welfare).performClick();
        final MyWelfareActivity mine = next(MyWelfareActivity.class);
        final RecyclerView mineList = mine.findViewById(R.id.rv_sticky_example);
        until("my rights", () -> mineList.getAdapter() != null);
        // My rights list shows two rows, one fewer than the rights tab.
        assertEquals(2, mineList.getAdapter().getItemCount());
        assertTrue(Driver.text(Cards.row(mineList, 0)).startsWith("每周一注双色球"));
        assertTrue(Driver.text(Cards.row(mineList, 1)).startsWith("权益好礼兑换"));
    }

    /** The cards of the merchant whose menu is open, adding its card right there. */
    @Test
    public void cardOfTodaysMerchant() {
        MainActivity main = Cards.main("13900060801");
        // The merchant is built by hand and passed as the data extra, as if chosen at position 0
        // of the home list.
        EntityRes.val merchant = new EntityRes.val();
        merchant.merId = "10002";
        merchant.merName = "阳光食堂";
        merchant.icon = "merchant/10002.png";
        merchant.type = 2;
        TodayMeunActivity menu = Driver.start(TodayMeunActivity.class,
                new Intent(main, TodayMeunActivity.class).putExtra("data", merchant).putExtra("po", 0));
        menu.findViewById(R.id.go).performClick();
        final BrushCardPayCode_Activity pay = next(BrushCardPayCode_Activity.class);
        final View add = pay.findViewById(R.id.add);
        // The add button becomes visible once the pay code finds the user has no card for this
        // merchant.
        until("the add button", () -> add.getVisibility() == View.VISIBLE);
        // Adding the card shows a toast and opens the new card with a zero balance.
        add.performClick();
        CardShowActivity show = next(CardShowActivity.class);
        assertEquals("添加成功", toast());
        assertTrue(text(show).contains("阳光食堂"));
        assertTrue(text(show).contains("余额 0.00元"));
    }

    /** The recharge-method page from the meal cards, the service points from the home page. */
    @Test
    public void webPages() {
        MainActivity main = Cards.main("13900060802");
        main.findViewById(R.id.tab_mine).performClick();
        main.findViewById(R.id.mine_meal_card).performClick();
        MealCardActivity cards = next(MealCardActivity.class);
        // The meal cards' right-hand title button opens the recharge-method web page.
        cards.findViewById(R.id.tv_right).performClick();
        WebRechargeActivity method = next(WebRechargeActivity.class);
        assertEquals("https://app.api.shopmall.example/paymethod/#/main",
                shadowOf((WebView) method.findViewById(R.id.web_recharge)).getLastLoadedUrl());
        main.findViewById(R.id.tab_home).performClick();
        // The home page's service points open a list page that loads its own web address.
        main.findViewById(R.id.home_service_points).performClick();
        TurnListActivity points = next(TurnListActivity.class);
        assertEquals("https://app.api.pointsmall.example/shopList/#/serviceIndex",
                shadowOf((WebView) points.findViewById(R.id.web_recharge)).getLastLoadedUrl());
    }
}
