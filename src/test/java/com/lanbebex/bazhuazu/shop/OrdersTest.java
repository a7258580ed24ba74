/*
 * Robolectric tests that drive the order list, lottery, activity and result screens through their
 * views, while ShopFlows sets up data with direct requests as the logged-in user. Each test logs
 * in, creates addresses, orders or tickets, then starts a screen and taps rows, dialogs and bridge
 * calls, waiting with until for replies that arrive later. The private helpers take a ViewPager
 * tab by index, pull it to refresh and read its rows as joined text. Row positions in the
 * assertions follow the server's newest-first order. Constant.order_way_wx is static, so it is
 * reset before each test because several tests wait for it to change.
 */
package com.lanbebex.bazhuazu.shop;

import static com.lanbebex.bazhuazu.Driver.next;
import static com.lanbebex.bazhuazu.Driver.start;
import static com.lanbebex.bazhuazu.Driver.until;
import static com.lanbebex.bazhuazu.shop.ShopFlows.address;
import static com.lanbebex.bazhuazu.shop.ShopFlows.callJson;
import static com.lanbebex.bazhuazu.shop.ShopFlows.js;
import static com.lanbebex.bazhuazu.shop.ShopFlows.list;
import static com.lanbebex.bazhuazu.shop.ShopFlows.order;
import static com.lanbebex.bazhuazu.shop.ShopFlows.paidByAlipay;
import static com.lanbebex.bazhuazu.shop.ShopFlows.rows;
import static com.lanbebex.bazhuazu.Driver.tap;
import static com.lanbebex.bazhuazu.Driver.tapInDialog;
import static com.lanbebex.bazhuazu.shop.ShopFlows.tapDialogId;
import static com.lanbebex.bazhuazu.shop.ShopFlows.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanbebex.bazhuazu.Driver;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.adapter.AdapterViewPager;
import com.lanbebex.bazhuazu.adapter.Order2Adapter;
import com.lanbebex.bazhuazu.bean.home.OrderListBean_;
import com.lanbebex.bazhuazu.ui.MainActivity;
import com.lanbebex.bazhuazu.ui.activity.CuXiaoActivity;
import com.lanbebex.bazhuazu.ui.activity.HuoDongActivity;
import com.lanbebex.bazhuazu.ui.activity.MyBankCardActivity;
import com.lanbebex.bazhuazu.ui.activity.MyOrder2Activity;
import com.lanbebex.bazhuazu.ui.activity.MyOrder_caipiaoActivity;
import com.lanbebex.bazhuazu.ui.activity.OrderDetailActivity;
import com.lanbebex.bazhuazu.ui.activity.RefundSuccessActivity;
import com.lanbebex.bazhuazu.ui.activity.SucActivity;
import com.lanbebex.bazhuazu.ui.activity.SuperMarketActivity;
import com.lanbebex.bazhuazu.ui.activity.WebVIewActivity;
import com.lanbebex.bazhuazu.ui.fragment.OrderFragment;
import com.lanbebex.bazhuazu.ui.fragment.OrderFragment_caipiao;
import com.lanbebex.bazhuazu.util.Constant;
import com.lanbebex.bazhuazu.util.SPUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;

/** My orders and their tabs, paying again and receipt, lottery orders and redemption, activities, result pages. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Runs once for the class, before any test, so every request below reaches the backend that
     * Driver sets up.
     */
    @BeforeClass
    public static void backend() {
        Driver.backend();
    }

    @Before
    public void noPaymentUnderway() {
        // The field is static and outlives a test; the WeChat prepay waits poll for it to become
        // 2, so a value left over from an earlier test would let them pass early.
        Constant.order_way_wx = 0;
    }

    @Test
    public void myOrdersSplitByStateAndAnUnpaidOneIsPaidAgainAndAShippedOneReceived() throws Exception {
        // Each test logs in with its own number, so the orders and tickets made here don't appear
        // in another test's lists.
        Driver.login("13900000521");
        String addr = address("周八", "清华东路6号");
        String unpaid = order("101", "201", 1, addr, "");
        String sent = order("102", "203", 1, addr, "");
        // The second order gets a full payment notice and is then shipped, so its row shows the
        // shipped state and the payment time.
        paidByAlipay(sent, "99.00");
        ShopFlows.shipped(sent, "SF2002");
        // A third order, for goods 301, is paid at once; it is created last, so it heads the
        // newest-first list.
        paidByAlipay(order("301", "401", 1, addr, ""), "20.00");

        // The order list is reached as a user would reach it: the mine tab, then its orders entry.
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_mine).performClick();
        main.findViewById(R.id.mine_orders).performClick();
        MyOrder2Activity orders = next(MyOrder2Activity.class);
        ViewPager pager = orders.findViewById(R.id.viewpager_my_order);
        assertEquals("全部", pager.getAdapter().getPageTitle(0));
        // Tab 0 holds all three orders, newest first: the paid 301 order, then the shipped one,
        // then the unpaid one.
        List<String> all = shown(orders, 0, 3);
        assertTrue(all.get(0), all.get(0).contains("已完成 | 实付： | ¥20.00"));
        assertTrue(all.get(1), all.get(1).contains("已发货 | 实付： | ¥99.00 | ¥99.00 | 支付时间："));
        assertTrue(all.get(1), all.get(1).endsWith("确认收货"));
        assertTrue(all.get(2), all.get(2).contains("待付款 | 实付： | ¥59.00 | ¥59.00 | 创建时间："));
        assertTrue(all.get(2), all.get(2).endsWith("去支付"));
        // Tab 1 lists the two orders that are not finished, the unpaid one and the shipped one.
        assertEquals(2, shown(orders, 1, 2).size());
        // Tab 2 lies beyond the one neighbouring page a ViewPager keeps by default, so it is
        // selected and the looper is run before refresh() reads its fragment's view.
        pager.setCurrentItem(2);
        Driver.run(300);
        assertTrue(shown(orders, 2, 1).get(0).contains("已完成"));

        // Alipay (the stand-in) is not paid: the order stays unpaid and can be paid again, by WeChat.
        tap(row(orders, 0, 2), "去支付");
        // With no method chosen, the pay dialog stays on Alipay; after both confirmations, the
        // refreshed row must still read unpaid.
        tapInDialog("确认支付");
        tapInDialog("确定");
        Driver.run(1500);
        assertTrue(shows(orders, 0, 2, "待付款"));
        tap(row(orders, 0, 2), "去支付");
        // This time WeChat is picked in the pay dialog before confirming.
        tapDialogId(R.id.wx);
        tapInDialog("确认支付");
        tapInDialog("确定");
        // A payment started from the order list sets order_way_wx to 2.
        until("the WeChat prepay", () -> Constant.order_way_wx == 2);
        // The server still holds the order at 1000, the status a new order has in ShopTest,
        // because starting the prepay pays nothing.
        assertEquals(1000, find(list("order/queryUserOrderListByPageCond.aj"), unpaid).getInt("orderBusinessStatus"));

        // Row 1 of tab 0 is the shipped order; confirming receipt moves it to status 9130 on the
        // server.
        tap(row(orders, 0, 1), "确认收货");
        until("the receipt", () -> "您已确认收货".equals(Driver.toast()));
        assertEquals(9130, find(list("order/queryUserOrderListByPageCond.aj"), sent).getInt("orderBusinessStatus"));
        // The 未完成 tab, not reloaded since, still offers receipt: the server refuses, and so does the app.
        tap(row(orders, 1, 0), "确认收货");
        until("the refusal", () -> "该订单不能确认收货".equals(Driver.toast()));
        // When refreshed, tab 2 now lists two orders: the 301 order and the one just received.
        assertEquals(2, shown(orders, 2, 2).size());

        // Tapping a row opens its detail screen, passing the row's orderId as the extra.
        row(orders, 0, 1).performClick();
        assertEquals(sent, next(OrderDetailActivity.class).getIntent().getStringExtra("orderId"));
    }

    /**
     * Tickets are read from the server, drawn through the lottery endpoint, shown on the lottery
     * screen and redeemed through the web page's bridge.
     */
    @Test
    public void lotteryTicketsSettleAtTheDrawAndAWinIsRedeemedToABankCard() throws Exception {
        Driver.login("13900000522");
        String addr = address("吴九", "上地七街7号");
        // 彩票权益卡 gives two 双色球 tickets of the stage on sale.
        paidByAlipay(order("302", "402", 1, addr, ""), "10.00");
        // Paying for the card creates two lottery orders; each one's modelJson is a JSON string,
        // which is parsed again to reach its numbers.
        JSONArray tickets = list("lotteryorder/queryLotteryOrderList.aj");
        assertEquals(2, tickets.length());
        JSONObject first = new JSONObject(tickets.getJSONObject(0).getString("modelJson"));
        JSONObject second = new JSONObject(tickets.getJSONObject(1).getString("modelJson"));
        // The lottery centre draws the first ticket's numbers: it wins; the second wins with the blue number or 4 reds right.
        ShopFlows.send("lotteryorder/drawLottery.aj", new FormBody.Builder()
                .add("bettingNumberRed", first.getString("bettingNumberRed"))
                .add("bettingNumberBlue", first.getString("bettingNumberBlue")).build());
        // The second ticket's reds are intersected with the drawn reds. For example, 1,2,3,4,5,6
        // against 1,2,3,4,9,10 leaves four, which counts as a win; a matching blue alone also
        // wins.
        List<String> reds = new ArrayList<>(Arrays.asList(second.getString("bettingNumberRed").split(",")));
        reds.retainAll(Arrays.asList(first.getString("bettingNumberRed").split(",")));
        boolean secondWins = reds.size() >= 4 || second.getString("bettingNumberBlue").equals(first.getString("bettingNumberBlue"));

        // The lottery screen's tab 0 shows both tickets in the server's order, so row 0 is the
        // drawn first ticket.
        MyOrder_caipiaoActivity lottery = start(MyOrder_caipiaoActivity.class);
        List<String> rows = shown(lottery, 0, 2);
        // The expected text has the reds separated by spaces, then the blue, two spaces and the
        // stage followed by 期, as in 1 2 3 4 5 6 7  2017015期.
        String numbers = first.getString("bettingNumberRed").replace(",", " ") + " " + first.getString("bettingNumberBlue")
                + "  " + first.getString("stageNumber") + "期";
        assertTrue(rows.get(0), rows.get(0).contains("已中奖 | " + numbers + " | 赠送时间："));
        assertTrue(rows.get(1), rows.get(1).contains(secondWins ? "已中奖" : "未中奖"));

        String won = tickets.getJSONObject(0).getString("orderId");
        // A default bank account is saved first, so the card screen opened by the redemption has
        // exactly one row to pick.
        callJson("uc/bankaccount/setBandAccount.aj", "{\"userName\":\"吴九\",\"bankAccount\":\"6222000011112222\","
                + "\"bankAddress\":\"工商银行\",\"isDefault\":\"1\",\"isDelete\":\"0\",\"mobilePhone\":\"13900000522\"}");
        // Tapping the winning row opens the web page, with the ticket's orderId and the user's id
        // in its URL.
        row(lottery, 0, 0).performClick();
        WebVIewActivity page = next(WebVIewActivity.class);
        assertEquals("https://app.api.pointshop.example/shopList/#/caiPiao?orderId=" + won + "&userId="
                + SPUtils.getUserId(page), page.getIntent().getStringExtra("url"));
        // The page's goTicketPage bridge call with that orderId is what opens the bank card
        // screen.
        js((WebView) page.findViewById(R.id.webView), "goTicketPage", won);
        final MyBankCardActivity cards = next(MyBankCardActivity.class);
        final RecyclerView accounts = cards.findViewById(R.id.recyclerview);
        until("the bank card", () -> rows(accounts).size() == 1);
        // Picking the card and confirming redeems the ticket; the card screen finishing shows the
        // reply was handled, after which the refreshed row reads 已兑奖.
        rows(accounts).get(0).findViewById(R.id.main).performClick();
        tapInDialog("确定");
        until("the redemption", () -> cards.isFinishing());
        assertTrue(shows(lottery, 0, 0, "已兑奖"));
    }

    @Test
    public void payingFromTheLotteryScreenUsesItsOwnPayDialogWithTheBareOrderId() throws Exception {
        Driver.login("13900000523");
        // A real unpaid order is created on the server, so the payment started below has an
        // existing orderId.
        String id = order("101", "201", 1, address("郑十", "学清路8号"), "");
        Constant.instance = null;
        MyOrder_caipiaoActivity lottery = start(MyOrder_caipiaoActivity.class);
        // The row's bean is built by hand from JSON with that orderId, the shop business type and
        // status 1000, the values a new order carries.
        OrderListBean_.ValueBean.OrderListBean unpaid = new Gson().fromJson("{\"orderId\":\"" + id
                + "\",\"orderBusinessType\":10200001,\"orderBusinessStatus\":1000,\"merName\":\"八爪族会员商城\"}",
                OrderListBean_.ValueBean.OrderListBean.class);
        // The adapter is bound straight into a holder, with a throwaway FrameLayout as the parent
        // and the lottery screen as host, so the tap goes through the pay dialog that the lottery
        // screen's rows use.
        Order2Adapter adapter = new Order2Adapter(lottery, new ArrayList<>(Arrays.asList(unpaid)));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(lottery), 0);
        adapter.onBindViewHolder(holder, 0);
        tap(holder.itemView, "去支付");
        // That dialog opens with the payment choice, where WeChat is picked; the prepay again sets
        // order_way_wx to 2.
        assertTrue(Driver.dialogText().startsWith("选择支付方式"));
        tapDialogId(R.id.wx);
        tapInDialog("确认支付");
        tapInDialog("确定");
        until("the WeChat prepay", () -> Constant.order_way_wx == 2);
    }

    @Test
    public void lotteryNumbersAreColouredRedAndBlueWhateverTheirWidth() {
        MyOrder_caipiaoActivity lottery = start(MyOrder_caipiaoActivity.class);
        // The quotes are escaped twice: Java yields backslash-quote, which Gson turns into plain
        // quotes, so modelJson holds JSON text as a string field.
        String model = "{\\\"ballType\\\":\\\"1\\\",\\\"stageNumber\\\":\\\"2017015\\\","
                + "\\\"bettingNumberRed\\\":\\\"1,2,3,4,5,6\\\",\\\"bettingNumberBlue\\\":\\\"7\\\","
                + "\\\"salesTime\\\":\\\"2017-06-20 00:00:08\\\"}";
        OrderListBean_.ValueBean.OrderListBean ticket = new Gson().fromJson("{\"orderId\":\"CP1\","
                + "\"orderBusinessType\":30100001,\"orderBusinessStatus\":6001,\"modelType\":100,\"modelJson\":\""
                + model + "\"}", OrderListBean_.ValueBean.OrderListBean.class);
        Order2Adapter adapter = new Order2Adapter(lottery, new ArrayList<>(Arrays.asList(ticket)));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(lottery), 0);
        adapter.onBindViewHolder(holder, 0);
        TextView numbers = holder.itemView.findViewById(R.id.caipiao);
        // The numbers field joins the reds, the blue and the stage in the same format the lottery
        // test expects.
        assertEquals("1 2 3 4 5 6 7  2017015期", numbers.getText().toString());
        Spanned coloured = (Spanned) numbers.getText();
        // The first span must colour all six reds red and the second only the blue number blue;
        // each span's range is read back by its start and end.
        ForegroundColorSpan[] spans = coloured.getSpans(0, coloured.length(), ForegroundColorSpan.class);
        assertEquals(Color.RED, spans[0].getForegroundColor());
        assertEquals("1 2 3 4 5 6", coloured.subSequence(coloured.getSpanStart(spans[0]), coloured.getSpanEnd(spans[0])).toString());
        assertEquals(Color.BLUE, spans[1].getForegroundColor());
        assertEquals("7", coloured.subSequence(coloured.getSpanStart(spans[1]), coloured.getSpanEnd(spans[1])).toString());
        // For this ticket's status the row reads 未开奖.
        assertTrue(texts(holder.itemView).contains("未开奖"));
    }

    @Test
    public void aRowShowsItsOwnKindAfterTheListChangesUnderIt() {
        MyOrder_caipiaoActivity screen = start(MyOrder_caipiaoActivity.class);
        ArrayList<OrderListBean_.ValueBean.OrderListBean> orders = new ArrayList<>(Arrays.asList(new Gson().fromJson(
                "{\"orderId\":\"S1\",\"orderBusinessType\":10200001,\"orderBusinessStatus\":5000}",
                OrderListBean_.ValueBean.OrderListBean.class)));
        // A real RecyclerView with a layout manager is used, so rows() lays out the rows and binds
        // them through the adapter.
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(screen));
        list.setAdapter(new Order2Adapter(screen, orders));
        // The first item, a shop order with status 5000, reads 待使用.
        assertTrue(texts(rows(list).get(0)).contains("待使用"));
        // The item at the same position is replaced with an order of another business type; after
        // notifying, the rebound row must show the new kind, 已充值, not the old one.
        orders.set(0, new Gson().fromJson("{\"orderId\":\"K1\",\"orderBusinessType\":20110001,"
                + "\"orderBusinessStatus\":9710,\"merName\":\"公交卡充值\"}", OrderListBean_.ValueBean.OrderListBean.class));
        list.getAdapter().notifyDataSetChanged();
        assertTrue(texts(rows(list).get(0)).contains("已充值"));
    }

    @Test
    public void moreThanAPageOfOrdersLoadsTheNextPageWhenPulledUp() throws Exception {
        Driver.login("13900000524");
        String addr = address("王一", "中关村1号");
        // 101 orders are one more than the first page of 100 that the fragment loads.
        for (int i = 0; i < 101; i++) {
            order("101", "201", 1, addr, "");
        }
        MyOrder2Activity orders = start(MyOrder2Activity.class);
        // Tab 0's fragment is taken from the pager's adapter, so its refresh-layout callbacks can
        // be called directly.
        OrderFragment all = (OrderFragment) ((AdapterViewPager) ((ViewPager) orders
                .findViewById(R.id.viewpager_my_order)).getAdapter()).getItem(0);
        final RecyclerView list = all.getView().findViewById(R.id.rv_sticky_example);
        until("the first page", () -> list.getAdapter().getItemCount() == 100);
        // The looper runs on so the first page's reply is fully handled before more is loaded.
        Driver.run(500);
        all.onBGARefreshLayoutBeginLoadingMore(null);
        // Loading more fetches the second page, which holds only the remaining order, for 101 in
        // all.
        until("the second page", () -> list.getAdapter().getItemCount() == 101);
    }

    @Test
    public void homeEntriesOpenActivitiesTheWelfareZoneAndTheSupermarket() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.home_huodong).performClick();
        HuoDongActivity activities = next(HuoDongActivity.class);
        // The activities screen hides its tab strip, so only its one tab shows.
        assertEquals(View.GONE, activities.findViewById(R.id.tab_layout).getVisibility());
        final android.support.v4.app.Fragment tab = ((AdapterViewPager) ((ViewPager) activities
                .findViewById(R.id.viewpager_my_order)).getAdapter()).getItem(0);
        // The tab's view exists only once the fragment has been created, so the wait checks for it
        // before counting the two activity rows.
        until("the activities", () -> tab.getView() != null
                && rows((RecyclerView) tab.getView().findViewById(R.id.rv_sticky_example)).size() == 2);
        RecyclerView list = tab.getView().findViewById(R.id.rv_sticky_example);
        assertEquals("每周三会员日，会员商城全场商品满100元减20元", texts(rows(list).get(0)));
        assertEquals("购彩票权益卡送双色球两注，购商城权益卡送商城优惠券", texts(rows(list).get(1)));
        // Tapping the first activity's image opens its web page, titled 会员日.
        rows(list).get(0).findViewById(R.id.bac).performClick();
        WebVIewActivity page = next(WebVIewActivity.class);
        assertEquals("会员日", page.getIntent().getStringExtra("title"));
        assertEquals("https://app.api.mall.example/shopList/#/shopList", page.getIntent().getStringExtra("url"));

        main.findViewById(R.id.home_cuxiao).performClick();
        // In the promotions screen, entry i2 opens the 福利专区 web page.
        next(CuXiaoActivity.class).findViewById(R.id.i2).performClick();
        page = next(WebVIewActivity.class);
        assertEquals("福利专区", page.getIntent().getStringExtra("title"));
        assertEquals("https://d.qunar.com/9epm1D", page.getIntent().getStringExtra("url"));

        main.findViewById(R.id.home_supermarket).performClick();
        // The supermarket screen shows only its title and a notice.
        assertEquals("超市 | 超市即将开放，敬请期待", texts(next(SuperMarketActivity.class).getWindow().getDecorView()));
    }

    @Test
    public void resultPagesShowWhatTheyAreGivenAndClose() {
        // SucActivity receives the price as a String and shows it unchanged; its finish button
        // closes it.
        SucActivity suc = start(SucActivity.class, new Intent(RuntimeEnvironment.getApplication(), SucActivity.class)
                .putExtra("price", "50.00"));
        assertTrue(texts(suc.getWindow().getDecorView()).contains("50.00"));
        suc.findViewById(R.id.finish).performClick();
        assertTrue(suc.isFinishing());
        // RefundSuccessActivity receives the price as a double, shown as ¥ 20.0, and shows payway,
        // time and orderId next to their labels.
        RefundSuccessActivity refund = start(RefundSuccessActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RefundSuccessActivity.class).putExtra("price", 20.0).putExtra("payway", "支付宝")
                .putExtra("time", "2018-01-02 10:00:00").putExtra("orderId", "CZ1001"));
        assertEquals("返回 | 餐卡充值 | 充值成功 | ¥ 20.0 | 支付方式 | 支付宝 | 支付时间 | 2018-01-02 10:00:00 | 订单编号 | CZ1001",
                texts(refund.getWindow().getDecorView()));
        // The back button finishes the screen.
        refund.findViewById(R.id.back_l).performClick();
        assertTrue(refund.isFinishing());
    }

    /** The page-th list of the screen's pager, pulled to refresh; the rows' texts once there are n. */
    private static List<String> shown(android.support.v4.app.FragmentActivity screen, int page, final int n) {
        // The tab is refreshed first so its rows come from a new reply; waiting for exactly n rows
        // makes the count part of the check, because a tab that never reaches n fails the wait.
        final RecyclerView list = refresh(screen, page);
        until(n + " orders", () -> rows(list).size() == n);
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            // Each row becomes its visible texts joined with " | ".
            out.add(texts(row));
        }
        return out;
    }

    /** Pulls the page-th list to refresh; true once its row i shows text. */
    private static boolean shows(android.support.v4.app.FragmentActivity screen, int page, final int i, final String text) {
        // Waits until row i exists and contains the text; it returns true only so callers can wrap
        // it in assertTrue, since any failure comes from the wait.
        final RecyclerView list = refresh(screen, page);
        until(text, () -> rows(list).size() > i && texts(rows(list).get(i)).contains(text));
        return true;
    }

    private static RecyclerView refresh(android.support.v4.app.FragmentActivity screen, int page) {
        // The tab is fetched by index from the pager's adapter; only OrderFragment and
        // OrderFragment_caipiao are handled, and any other fragment type fails the cast.
        android.support.v4.app.Fragment tab = ((AdapterViewPager) ((ViewPager) screen
                .findViewById(R.id.viewpager_my_order)).getAdapter()).getItem(page);
        if (tab instanceof OrderFragment) {
            ((OrderFragment) tab).onBGARefreshLayoutBeginRefreshing(null);
        } else {
            ((OrderFragment_caipiao) tab).onBGARefreshLayoutBeginRefreshing(null);
        }
        // The list is returned at once, while the refresh reply arrives later, so every caller
        // waits on the rows.
        return (RecyclerView) tab.getView().findViewById(R.id.rv_sticky_example);
    }

    private static View row(android.support.v4.app.FragmentActivity screen, int page, int i) {
        android.support.v4.app.Fragment tab = ((AdapterViewPager) ((ViewPager) screen
                .findViewById(R.id.viewpager_my_order)).getAdapter()).getItem(page);
        // Reads row i as it is laid out now, without refreshing, so the row can show data older
        // than the server's.
        return rows((RecyclerView) tab.getView().findViewById(R.id.rv_sticky_example)).get(i);
    }

    private static JSONObject find(JSONArray orders, String id) throws Exception {
        // A linear scan by orderId; an absent id fails the test with that id in the message.
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("orderId").equals(id)) {
                return orders.getJSONObject(i);
            }
        }
        throw new AssertionError("no order " + id);
    }
}
