/*
 * Robolectric tests that follow a purchase from the shop's web pages through the order screen, the
 * pay dialogs and the WeChat result screen to the order detail. Web pages are driven by calling
 * their JavaScript bridge methods through ShopFlows.js. Addresses, orders, card payments and
 * shipping are set up with direct requests as the logged-in user. Each test checks both what the
 * screens show and what the server then holds, read through orders() newest first.
 * Constant.order_way_wx and submitFrom are static and are reset before each test, because several
 * assertions wait on or compare their values.
 */
package com.lanbebex.bazhuazu.shop;

import static com.lanbebex.bazhuazu.Driver.next;
import static com.lanbebex.bazhuazu.Driver.run;
import static com.lanbebex.bazhuazu.Driver.start;
import static com.lanbebex.bazhuazu.Driver.until;
import static com.lanbebex.bazhuazu.shop.ShopFlows.CUP;
import static com.lanbebex.bazhuazu.shop.ShopFlows.address;
import static com.lanbebex.bazhuazu.shop.ShopFlows.call;
import static com.lanbebex.bazhuazu.shop.ShopFlows.js;
import static com.lanbebex.bazhuazu.shop.ShopFlows.openOrder;
import static com.lanbebex.bazhuazu.shop.ShopFlows.order;
import static com.lanbebex.bazhuazu.shop.ShopFlows.paidByAlipay;
import static com.lanbebex.bazhuazu.Driver.tapInDialog;
import static com.lanbebex.bazhuazu.shop.ShopFlows.tapDialogId;
import static com.lanbebex.bazhuazu.shop.ShopFlows.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanbebex.bazhuazu.Driver;
import com.lanbebex.bazhuazu.EBApplication;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.nfc.NfcMainActivity;
import com.lanbebex.bazhuazu.ui.MainActivity;
import com.lanbebex.bazhuazu.ui.activity.CardDetailWebActivity;
import com.lanbebex.bazhuazu.ui.activity.CardListActivity;
import com.lanbebex.bazhuazu.ui.activity.LoginActivity;
import com.lanbebex.bazhuazu.ui.activity.OrderDetailActivity;
import com.lanbebex.bazhuazu.ui.activity.ShopListActivity;
import com.lanbebex.bazhuazu.ui.activity.SubmitOrderActivity;
import com.lanbebex.bazhuazu.ui.activity.WebVIewActivity;
import com.lanbebex.bazhuazu.ui.activity.YouHuiQuanActivity;
import com.lanbebex.bazhuazu.util.Constant;
import com.lanbebex.bazhuazu.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The shop's web pages and their bridge, buying an item with a coupon, paying, the WeChat result, the order detail. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * Runs once before all tests, so their requests reach the backend that Driver sets up.
     */
    @BeforeClass
    public static void backend() {
        Driver.backend();
    }

    @Before
    public void noPaymentUnderway() {
        // order_way_wx becomes 1 when a WeChat payment starts from the order screen, and
        // submitFrom becomes 1 when the card shop hands over an order. Both start at 0, so the
        // checks below see only this test's change.
        Constant.order_way_wx = 0;
        Constant.submitFrom = 0;
    }

    @Test
    public void shopTabAsksForLoginThenOpensTheGoodsAndItsOrder() {
        // When logged out, the shop tab still loads the shop list, but a goods tap opens the login
        // screen, which is closed here.
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_shop).performClick();
        WebView shop = main.findViewById(R.id.web_recharge);
        assertEquals("https://h5.example/shopList/#/shopList", shadowOf(shop).getLastLoadedUrl());
        js(shop, "goDetailPage", 101);
        next(LoginActivity.class).finish();

        Driver.login("13900000501");
        // After login, the same bridge call opens the goods page for that goods id, titled 商品详情.
        js(shop, "goDetailPage", 101);
        CardDetailWebActivity detail = next(CardDetailWebActivity.class);
        WebView page = detail.findViewById(R.id.web_recharge);
        assertEquals("https://h5.example/shopList/#/shopDetail?goodsid=101", shadowOf(page).getLastLoadedUrl());
        assertEquals("商品详情", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());

        // payHandle with the CUP JSON opens the order screen for one white cup at 59.0, and the
        // amount to pay is shown with two decimals.
        js(page, "payHandle", CUP);
        String order = texts(next(SubmitOrderActivity.class).getWindow().getDecorView());
        assertTrue(order, order.contains("八爪族定制保温杯 | 颜色:白色 | ¥59.0 | ×1"));
        assertTrue(order, order.contains("实付金额：¥59.00"));
        // A page still on the four-argument call: name, id, image and price.
        js(page, "payHandle", "便携充电宝", 102, "goods/power.png", 99.9f);
        // ShopFlows.js picks the bridge method by argument count, so the four arguments above
        // reach the older overload; 99.9 is shown as ¥99.9, and the amount to pay as ¥99.90.
        order = texts(next(SubmitOrderActivity.class).getWindow().getDecorView());
        assertTrue(order, order.contains("便携充电宝"));
        assertTrue(order, order.contains("¥99.9 | ×1"));
        assertTrue(order, order.contains("实付金额：¥99.90"));
    }

    @Test
    public void memberShopAndCardShopPagesBuyThroughTheirBridges() throws Exception {
        Driver.login("13900000502");
        // The member shop screen uses the same bridge: a goods id becomes the goods page's URL,
        // and the four-argument payHandle opens an order.
        ShopListActivity list = start(ShopListActivity.class);
        WebView web = list.findViewById(R.id.web_recharge);
        assertEquals("https://app.api.mall.example/shopList/#/shopList", shadowOf(web).getLastLoadedUrl());
        js(web, "goDetailPage", 102);
        assertEquals("https://app.api.mall.example/shopList/#/shopDetail?goodsid=102",
                next(CardDetailWebActivity.class).getIntent().getStringExtra("url"));
        js(web, "payHandle", "八爪族定制保温杯", 101, "goods/cup.png", 59f);
        assertTrue(texts(next(SubmitOrderActivity.class).getWindow().getDecorView()).contains("实付金额：¥59.00"));

        // The card shop takes the call only from its own pages.
        CardListActivity cards = start(CardListActivity.class);
        WebView cardWeb = cards.findViewById(R.id.web_recharge);
        String home = "https://app.api.cardshop.example/shopList/#/cardFamily";
        assertEquals(home, shadowOf(cardWeb).getLastLoadedUrl());
        // Once a page from another site is reported as started, the card shop ignores payHandle,
        // so no screen has been started after the looper runs.
        shadowOf(cardWeb).getWebViewClient().onPageStarted(cardWeb, "https://elsewhere.example/", null);
        js(cardWeb, "payHandle", CUP);
        run(200);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Once its own home page is reported, the same call opens the order screen and sets
        // submitFrom to 1.
        shadowOf(cardWeb).getWebViewClient().onPageStarted(cardWeb, home, null);
        js(cardWeb, "payHandle", CUP);
        next(SubmitOrderActivity.class);
        assertEquals(1, Constant.submitFrom);

        // The generic web screen, given the rights page URL, also accepts payHandle.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebVIewActivity.class)
                .putExtra("title", "商品详情").putExtra("url", "https://shop.rewards.example/shopList/#/cardDetail?goodsid=301");
        WebVIewActivity rights = start(WebVIewActivity.class, intent);
        js((WebView) rights.findViewById(R.id.webView), "payHandle", CUP);
        next(SubmitOrderActivity.class);
    }

    @Test
    public void buyingLeavesTheOrderUnpaidWhenAlipayIsNotPaidOrWechatIsMissing() throws Exception {
        Driver.login("13900000503");
        // A default address is saved before the order screen opens, and the screen then fills it
        // in by itself.
        address("张三", "中关村大街1号");
        final SubmitOrderActivity order = openOrder("101", CUP);
        until("the default address", () -> texts(order.findViewById(R.id.line_chose_adress_)).contains("张三"));
        // The plus button raises the quantity to 2, so 2 × 59.00 = 118.00.
        order.findViewById(R.id.jia_fs).performClick();
        assertEquals("¥118.00", ((TextView) order.findViewById(R.id.order_price)).getText().toString());

        // Submitting shows the pay dialog with Alipay chosen; confirming leads to a yes/no dialog,
        // and only its 确定 creates the order.
        order.findViewById(R.id.check).performClick();
        tapInDialog("确认支付");
        assertEquals("确认是否支付？ | 取消 | 确定", Driver.dialogText());
        tapInDialog("确定");
        until("the order", () -> orders().length() == 1);
        // After the order appears, the looper runs on so the payment step has finished before the
        // checks.
        run(500);
        JSONObject made = orders().getJSONObject(0);
        assertEquals(1000, made.getInt("orderBusinessStatus"));
        assertEquals("118.00", made.getString("actualPrice"));
        assertEquals(2, made.getInt("saleNumber"));
        // The server stored the count, the total and an address made of province, district and
        // road joined together.
        assertEquals("北京海淀区中关村大街1号", made.getString("takeAddress"));
        // No payment succeeded, so the order screen stays open.
        assertFalse(order.isFinishing());

        // Paying by WeChat creates a second order and starts the prepay, which sets order_way_wx
        // to 1; the screen still stays open.
        submit(order, true);
        until("the WeChat prepay", () -> Constant.order_way_wx == 1);
        run(500);
        assertEquals(2, orders().length());
        assertFalse(order.isFinishing());
    }

    @Test
    public void couponsOfferedFollowTheTotalAndComeOffTheAmountToPay() throws Exception {
        Driver.login("13900000504");
        // The address is saved first, as the card order below needs it.
        String addr = address("李四", "知春路2号");
        // 商城权益卡 gives two shop coupons: 5 off from 50, 10 off from 100.
        paidByAlipay(order("301", "401", 1, addr, ""), "20.00");
        SubmitOrderActivity order = openOrder("101", CUP);
        until("the default address", () -> texts(order.findViewById(R.id.line_chose_adress_)).contains("李四"));

        // At 59.00 only the coupon valid from 50 qualifies; at 118.00 both qualify, and row 1 is
        // the 10 off one.
        assertEquals(1, rows(coupons(order, "59.00")).size());
        order.findViewById(R.id.jia_fs).performClick();
        YouHuiQuanActivity page = coupons(order, "118.00");
        List<View> rows = rows(page);
        assertEquals(2, rows.size());
        assertTrue(texts(rows.get(1)), texts(rows.get(1)).contains("10 | 商城优惠券 | 满100元可用"));
        // Tapping the row's r_back picks the coupon and closes the coupon page; returnTo then
        // hands its result back to the order screen.
        rows.get(1).findViewById(R.id.r_back).performClick();
        assertTrue(page.isFinishing());
        Driver.returnTo(order, page);
        assertEquals("10元优惠券", text(order, R.id.youhuiquan_t));
        // 118.00 − 10 = 108.00 to pay.
        assertEquals("实付金额：¥108.00", text(order, R.id.last_price));
        // With 3 cups the total is 177.00 and 167.00 is to pay; one fewer brings it back to
        // 108.00, so the coupon stays applied while the count changes.
        order.findViewById(R.id.jia_fs).performClick();
        assertEquals("¥177.00", text(order, R.id.order_price));
        assertEquals("实付金额：¥167.00", text(order, R.id.last_price));
        assertEquals("×3", text(order, R.id.text_fs1));
        order.findViewById(R.id.jian_fs).performClick();
        assertEquals("实付金额：¥108.00", text(order, R.id.last_price));
        assertEquals("×2", text(order, R.id.text_fs1));

        // Submitting by Alipay creates the user's second order, after the card order, at 108.00.
        submit(order, false);
        until("the order", () -> orders().length() == 2);
        assertEquals("108.00", orders().getJSONObject(0).getString("actualPrice"));
        // The coupon is used up: the same order again is refused, once the first order's reply is handled.
        Driver.settle();
        // The same coupon is submitted again; the server refuses it, and at 118 it now offers only
        // the other coupon.
        submit(order, false);
        until("the refusal", () -> "该优惠券不能使用".equals(Driver.toast()));
        assertEquals(1, call("coupon/getUserCanUseCouponListForB2C.aj", "price", "118")
                .getJSONObject("value").getJSONArray("couponList").length());
    }

    @Test
    public void wechatResultOpensThePaidOrderOrSaysWhyNot() throws Exception {
        Driver.login("13900000505");
        address("王五", "学院路3号");
        final SubmitOrderActivity order = openOrder("101", CUP);
        until("the default address", () -> texts(order.findViewById(R.id.line_chose_adress_)).contains("王五"));
        // A WeChat payment is started, so the result screen has a pending order.
        submit(order, true);
        until("the WeChat prepay", () -> Constant.order_way_wx == 1);

        WXPayEntryActivity cancelled = start(WXPayEntryActivity.class);
        // The flag is cleared first, so the check after the cancel means something.
        EBApplication.resBuyListPayed = false;
        // A cancel only shows a toast: the flag stays false and the order screen stays open.
        cancelled.onResp(pay(BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals("已取消支付", Driver.toast());
        assertFalse(EBApplication.resBuyListPayed);
        assertFalse(order.isFinishing());

        WXPayEntryActivity paid = start(WXPayEntryActivity.class);
        // A success opens the detail of the newest order, closes both the order screen and the
        // result screen, and sets both flags.
        paid.onResp(pay(BaseResp.ErrCode.ERR_OK));
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        assertEquals(orders().getJSONObject(0).getString("orderId"), detail.getIntent().getStringExtra("orderId"));
        assertTrue(order.isFinishing() && paid.isFinishing());
        assertTrue(EBApplication.resBuyListPayed && EBApplication.fromPayEntryAct);

        // A payment made from the order list only says so; the list reloads when shown again.
        // (No transit-card top-up screen is open: an earlier test class may have left one.)
        if (NfcMainActivity.instance != null) {
            NfcMainActivity.instance.finish();
        }
        // With order_way_wx at 2, as the order list sets it, a success shows only a toast.
        Constant.order_way_wx = 2;
        start(WXPayEntryActivity.class).onResp(pay(BaseResp.ErrCode.ERR_OK));
        assertEquals("支付成功", Driver.toast());
    }

    @Test
    public void detailOfAShippedOrderShowsGoodsPricesLogisticsAndCallsService() throws Exception {
        Driver.login("13900000506");
        String addr = address("赵六", "成府路4号");
        paidByAlipay(order("301", "401", 1, addr, ""), "20.00");
        // At 138 both coupons qualify, and index 1 is the 10 off one. Two black cups of sku 202 at
        // 69.0 make 138.00, so 138.00 − 10 = 128.00, the amount the payment notice sends.
        String coupon = call("coupon/getUserCanUseCouponListForB2C.aj", "price", "138")
                .getJSONObject("value").getJSONArray("couponList").getJSONObject(1).getString("couponId");
        String id = order("101", "202", 2, addr, coupon);
        paidByAlipay(id, "128.00");
        ShopFlows.shipped(id, "SF1001");

        // The detail screen receives only the orderId and loads the rest; the wait on the goods
        // name shows the reply has been displayed.
        final OrderDetailActivity detail = start(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderId", id));
        until("the order", () -> text(detail, R.id.name).equals("八爪族定制保温杯"));
        String shown = texts(detail.getWindow().getDecorView());
        // The shipped order shows courier and tracking number, payment method, address, the goods
        // line, and the amounts with zero shipping.
        assertTrue(shown, shown.contains("已出库 | 顺丰速运 | 快递单号：SF1001"));
        assertTrue(shown, shown.contains("支付方式 | 支付宝"));
        assertTrue(shown, shown.contains("订单编号 | " + id + " | 赵六     13800000000 | 北京海淀区成府路4号"));
        assertTrue(shown, shown.contains("八爪族定制保温杯 | 颜色:黑色   | ¥69.0 | ×2"));
        assertTrue(shown, shown.contains("商品金额 | ¥138.00 | 运费 | ¥0.00 | 实付款 | ¥128.00"));

        // Tapping the logistics row opens a web page whose URL carries the tracking number, the
        // courier code and the courier name.
        detail.findViewById(R.id.relativelayout_order_status2).performClick();
        WebVIewActivity logistics = next(WebVIewActivity.class);
        assertEquals("物流信息", logistics.getIntent().getStringExtra("title"));
        assertEquals("https://app.api.points.example/shopList/#/CheckLogistic?logisticCode=SF1001&shipperCode=SF"
                + "&shipperName=顺丰速运", logistics.getIntent().getStringExtra("url"));
        // The call button starts a dial intent for the service number rather than placing a call.
        detail.findViewById(R.id.call).performClick();
        Intent dial = Driver.nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void detailOfAnUnpaidOrderShowsNoPaymentOrLogistics() throws Exception {
        Driver.login("13900000507");
        String id = order("102", "204", 1, address("孙七", "五道口5号"), "");
        final OrderDetailActivity detail = start(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderId", id));
        // An unpaid order hides all four status rows and still shows the goods line with its
        // price.
        until("the order", () -> text(detail, R.id.name).equals("便携充电宝"));
        for (int row : new int[]{R.id.relativelayout_order_status1, R.id.relativelayout_order_status2,
                R.id.relativelayout_order_status3, R.id.relativelayout_order_status4}) {
            assertEquals(View.GONE, detail.findViewById(row).getVisibility());
        }
        assertTrue(texts(detail.getWindow().getDecorView()).contains("容量:20000mAh   | ¥149.0 | ×1"));
    }

    /** Opens the coupon page from the order for total and waits for its list. */
    private static YouHuiQuanActivity coupons(SubmitOrderActivity order, String total) {
        // The coupon page receives the order's total as its price extra; the wait is for its list
        // adapter, which is set once the coupons arrive.
        order.findViewById(R.id.yhq).performClick();
        final YouHuiQuanActivity page = next(YouHuiQuanActivity.class);
        assertEquals(total, page.getIntent().getStringExtra("price"));
        until("the coupons", () -> ((RecyclerView) page.findViewById(R.id.rv_sticky_example)).getAdapter() != null);
        return page;
    }

    private static List<View> rows(YouHuiQuanActivity page) {
        // Measures and lays out the coupon page's list through ShopFlows.rows, so the rows can be
        // read.
        return ShopFlows.rows((RecyclerView) page.findViewById(R.id.rv_sticky_example));
    }

    /** Submits the order and pays it, by WeChat or (as the pay dialog first offers) Alipay. */
    private static void submit(SubmitOrderActivity order, boolean wechat) {
        // The pay dialog offers Alipay first, so WeChat is tapped only when asked; both paths then
        // confirm twice.
        order.findViewById(R.id.check).performClick();
        if (wechat) {
            tapDialogId(R.id.wx);
        }
        tapInDialog("确认支付");
        tapInDialog("确定");
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static PayResp pay(int errCode) {
        // A bare PayResp that carries only the error code, passed to onResp as the WeChat result.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return resp;
    }

    /** The logged-in user's orders, newest first. */
    static JSONArray orders() {
        // Asks for up to 100 orders of all kinds, which covers every test here.
        return ShopFlows.list("order/queryUserOrderListByPageCond.aj");
    }
}
