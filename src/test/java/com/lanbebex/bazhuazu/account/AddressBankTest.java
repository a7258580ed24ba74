/*
 * Runs the address-book and bank-card screens under Robolectric against the backend that
 * Driver.backend() starts once for the class. Each test signs in with its own phone number through
 * Account.mine, so one test's records never show in another test's lists. Tests drive real views
 * by clicking them and then wait with until, because lists and saves finish asynchronously. They
 * check results through the joined screen text, toasts, dialog text and direct posts to the
 * backend. The helpers address and card fill and submit a form and return only after it has
 * closed; rows and row read the shared recycler view.
 */
package com.lanbebex.bazhuazu.account;

import static com.lanbebex.bazhuazu.Driver.next;
import static com.lanbebex.bazhuazu.Driver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.lanbebex.bazhuazu.Driver;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.ui.MainActivity;
import com.lanbebex.bazhuazu.ui.activity.AddAdressActivity;
import com.lanbebex.bazhuazu.ui.activity.AddBankCardActivity;
import com.lanbebex.bazhuazu.ui.activity.AddBankOkActivity;
import com.lanbebex.bazhuazu.ui.activity.MyAdressActivity;
import com.lanbebex.bazhuazu.ui.activity.MyBankCardActivity;
import com.lanbebex.bazhuazu.ui.activity.MyOrder2Activity;
import com.lanbebex.bazhuazu.ui.activity.MyOrder_caipiaoActivity;
import com.lanbebex.bazhuazu.ui.activity.WebVIewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** Delivery addresses and bank cards from the mine page, picking an address, and redeeming a prize to a card. */
@RunWith(RobolectricTestRunner.class)
public class AddressBankTest {

    /**
     * Starts the backend once for the whole class; every test after it posts to the same server,
     * so the tests keep apart only by using different phone numbers.
     */
    @BeforeClass
    public static void backend() {
        Driver.backend();
    }

    @Test
    public void addressesAreAddedCheckedEditedMadeDefaultAndDeleted() {
        // Account.mine returns the main screen already on the mine page for this number, so
        // mine_address can be clicked straight away.
        MainActivity main = Account.mine("13900000411");
        main.findViewById(R.id.mine_address).performClick();
        MyAdressActivity list = next(MyAdressActivity.class);
        list.findViewById(R.id.line_xjdz).performClick();
        AddAdressActivity add = next(AddAdressActivity.class);
        // Submitting the untouched form first checks the validation toast that asks for the
        // recipient's name; the form stays open so it can be filled in next.
        add.findViewById(R.id.button_submit).performClick();
        assertEquals("请填写收件人姓名", Driver.toast());
        // Spinner position 3 is the district that the list later prints before the road, and
        // saving with the switch on makes this the default address.
        address(add, "张三", "13900000001", 3, "建国路1号", true);
        Driver.back(list);
        list.findViewById(R.id.line_xjdz).performClick();
        address(next(AddAdressActivity.class), "李四", "13900000002", 0, "中关村2号", false);
        Driver.back(list);
        // The list loads its rows after it resumes, so the test waits for the count instead of
        // reading the adapter at once.
        until("two addresses", () -> rows(list) == 2);
        // Driver.text joins the visible texts with " | "; only the first row carries the default
        // tag because only it was saved with the switch on.
        assertEquals("返回 | 我的地址 | 张三     13900000001 | 【默认地址】 | 北京朝阳区建国路1号 | 编辑 | 删除"
                + " | 李四     13900000002 | 北京海淀区中关村2号 | 编辑 | 删除 | 新建地址", Driver.text(list));

        // On each row the mark view opens the edit form for that address, as the next activity
        // shows.
        row(list, 1).findViewById(R.id.mark).performClick();
        AddAdressActivity edit = next(AddAdressActivity.class);
        // The edit form fills its fields from the chosen address after it starts, so the test
        // gives it time before it reads the text.
        Driver.run(100);
        assertTrue(Driver.text(edit).startsWith("返回 | 编辑地址 | 李四 | 13900000002 | 北京市 | 海淀区"));
        // District -1 leaves the spinner as loaded, so the district stays the one from the first
        // save; turning default on moves the tag off the first address.
        address(edit, "李四", "13900000003", -1, "中关村3号", true);
        Driver.back(list);
        until("the second address as the default", () -> Driver.text(list).contains("张三     13900000001 | 北京朝阳区建国路1号 | 编辑 | 删除"
                + " | 李四     13900000003 | 【默认地址】 | 北京海淀区中关村3号"));

        View delete = row(list, 0).findViewById(R.id.delete);
        delete.performClick();
        // a second tap while the row is going away does nothing
        delete.performClick();
        // The server's own count is checked because the list does not redraw until the test
        // returns to it.
        until("the server to drop it", () -> Account.post("uc/address/queryAddressByUserId.aj")
                .getAsJsonArray("value").size() == 1);
        Driver.back(list);
        until("one address left", () -> Driver.text(list).startsWith("返回 | 我的地址 | 李四     13900000003 | 【默认地址】 | 北京海淀区中关村3号 | 编辑 | 删除 | 新建"));
        // Without the click extra the list is not in picking mode, so tapping a row body leaves
        // the screen open.
        row(list, 0).findViewById(R.id.main).performClick();
        assertFalse(list.isFinishing());
    }

    @Test
    public void pickingAnAddressReturnsItToTheScreenThatAsked() {
        Account.mine("13900000412");
        MyAdressActivity list = Driver.start(MyAdressActivity.class);
        list.findViewById(R.id.line_xjdz).performClick();
        address(next(AddAdressActivity.class), "王五", "13900000005", 5, "鲁谷路5号", false);
        // The click extra puts the list in picking mode, so a tap on a row returns that address to
        // the caller instead of doing nothing.
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), MyAdressActivity.class).putExtra("click", true);
        MyAdressActivity picker = Driver.start(MyAdressActivity.class, ask);
        until("the address", () -> rows(picker) == 1);
        row(picker, 0).findViewById(R.id.main).performClick();
        assertTrue(picker.isFinishing());
        // The result code is 2; the name extra holds the name and phone with the same five spaces
        // the row title uses, and the address joins city, district and road.
        assertEquals(2, shadowOf(picker).getResultCode());
        Intent chosen = shadowOf(picker).getResultIntent();
        assertEquals("王五     13900000005", chosen.getStringExtra("name"));
        assertEquals("北京石景山区鲁谷路5号", chosen.getStringExtra("address"));
        assertFalse(chosen.getStringExtra("addressId").isEmpty());
    }

    @Test
    public void bankCardsAreAddedCheckedEditedAndDeleted() {
        MainActivity main = Account.mine("13900000413");
        main.findViewById(R.id.mine_bank).performClick();
        MyBankCardActivity list = next(MyBankCardActivity.class);
        // With no cards yet, the text ends with only the header and the add button.
        assertTrue(Driver.text(list).endsWith("我的银行卡 | 添加银行卡"));
        list.findViewById(R.id.line_xjdz).performClick();
        AddBankCardActivity add = next(AddBankCardActivity.class);
        // An empty name stops the save with a toast; the helper skips the dialog step whenever the
        // name is empty.
        card(add, "6222000000000001", "", "工商银行", false);
        assertEquals("姓名不能为空", Driver.toast());
        // An empty dialog text shows that no confirmation dialog opened for the invalid form.
        assertEquals("", Driver.dialogText());
        card(add, "6222000000000001", "张三", "工商银行", true);
        Driver.back(list);
        list.findViewById(R.id.line_xjdz).performClick();
        card(next(AddBankCardActivity.class), "6222000000000002", "张三", "建设银行", false);
        Driver.back(list);
        until("two cards", () -> rows(list) == 2);
        assertEquals("返回 | 我的银行卡 | 张三     6222000000000001 | 【默认卡号】 | 工商银行 | 编辑 | 删除"
                + " | 张三     6222000000000002 | 建设银行 | 编辑 | 删除 | 添加银行卡", Driver.text(list));

        // opened from the mine page (no order to redeem), a tap on a card does nothing
        row(list, 0).findViewById(R.id.main).performClick();
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // Editing the second card changes its bank and makes it the default, so the default tag
        // moves off the first card.
        row(list, 1).findViewById(R.id.mark).performClick();
        AddBankCardActivity edit = next(AddBankCardActivity.class);
        assertTrue(Driver.text(edit).contains("编辑银行卡 | 6222000000000002 | 张三 | 建设银行"));
        card(edit, "6222000000000002", "张三", "招商银行", true);
        Driver.back(list);
        until("the edited card", () -> Driver.text(list).contains("张三     6222000000000001 | 工商银行 | 编辑 | 删除"
                + " | 张三     6222000000000002 | 【默认卡号】 | 招商银行"));
        // Deleting the first card, which is no longer the default, leaves one card on the server.
        row(list, 0).findViewById(R.id.delete).performClick();
        until("the server to drop it", () -> Account.post("uc/bank/queryBankAccountByUserId.aj")
                .getAsJsonArray("value").size() == 1);
        Driver.back(list);
        // Once the list reloads, the deleted card's bank must be gone from the text as well.
        until("one card left", () -> rows(list) == 1 && !Driver.text(list).contains("工商银行"));
    }

    @Test
    public void aWonTicketIsRedeemedToTheChosenCardOnce() throws Exception {
        Account.mine("13900000414");
        // Account.wonTicket creates a won order for the signed-in user whose redemption card has
        // these details, and returns its order id.
        String orderId = Account.wonTicket("张三", "6222000000000009", "工商银行");
        WebVIewActivity page = Driver.start(WebVIewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebVIewActivity.class).putExtra("title", "订单详情").putExtra("url", "https://app.api.pointshop.example/"));
        // The web page reaches the app through a JavaScript interface named android; the test
        // takes it from the WebView's shadow and calls goTicketPage by reflection, as the page's
        // script would.
        Object bridge = shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getJavascriptInterface("android");
        Method go = bridge.getClass().getMethod("goTicketPage", String.class);
        // Lets the reflective call go through even when the bridge's class is not public.
        go.setAccessible(true);
        go.invoke(bridge, orderId);
        MyBankCardActivity cards = next(MyBankCardActivity.class);
        until("the card", () -> rows(cards) == 1);
        // Opened through the bridge, tapping a card shows a confirmation dialog with the card's
        // name, number and bank.
        row(cards, 0).findViewById(R.id.main).performClick();
        assertEquals("请确认您选择的银行卡信息: | 姓名 :张三\n卡号 :6222000000000009\n开户行 :工商银行 | 取消 | 确定",
                Driver.dialogText());
        // Clearing earlier toasts makes the count below prove that the redemption shows exactly
        // one message.
        ShadowToast.reset();
        Account.press("确定");
        until("the redemption", cards::isFinishing);
        assertEquals("兑奖申请已提交", Driver.toast());
        assertEquals(1, ShadowToast.shownToastCount());

        MyOrder_caipiaoActivity tickets = Driver.start(MyOrder_caipiaoActivity.class);
        // The order list marks the ticket as redeemed only after the backend has accepted the
        // redemption.
        until("the redeemed ticket", () -> Driver.text(tickets).contains("已兑奖"));

        // a second try is refused and the screen stays
        go.invoke(bridge, orderId);
        MyBankCardActivity again = next(MyBankCardActivity.class);
        until("the card", () -> rows(again) == 1);
        row(again, 0).findViewById(R.id.main).performClick();
        Account.press("确定");
        // The backend refuses a second redemption of the same order; the toast appears and the
        // card list stays open.
        until("the refusal", () -> "该订单不能兑奖".equals(Driver.toast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void aChosenCardGoesToTheRedemptionPageWhichOpensTheOrders() throws Exception {
        Account.mine("13900000415");
        String orderId = Account.wonTicket("李四", "6222000000000010", "农业银行");
        // Started directly with orderId and click, a tap on a card opens the redemption page
        // without any dialog, unlike the bridge path.
        MyBankCardActivity cards = Driver.start(MyBankCardActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MyBankCardActivity.class).putExtra("orderId", orderId).putExtra("click", true));
        until("the card", () -> rows(cards) == 1);
        row(cards, 0).findViewById(R.id.main).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        AddBankOkActivity ok = next(AddBankOkActivity.class);
        assertTrue(cards.isFinishing());
        assertEquals("返回 | 兑奖 | 姓名 | 李四 | 卡号 | 6222000000000010 | 开户行 | 农业银行 | 确认兑奖 | 取消", Driver.text(ok));
        ShadowToast.reset();
        ok.findViewById(R.id.b1).performClick();
        // Confirming on the redemption page goes on to the order list and shows one toast.
        next(MyOrder2Activity.class);
        assertEquals("兑奖申请已提交", Driver.toast());
        assertEquals(1, ShadowToast.shownToastCount());
        // The first order of the list, read with 100 rows per page, is the only order this user
        // has.
        JsonObject ticket = Account.post("lotteryorder/queryLotteryOrderList.aj", "pageRows", "100", "pageNo", "1")
                .getAsJsonObject("value").getAsJsonArray("orderList").get(0).getAsJsonObject();
        assertEquals(orderId, ticket.get("orderId").getAsString());
        assertEquals(9605, ticket.get("orderBusinessStatus").getAsInt());
        assertEquals("6222000000000010", ticket.get("bankAccount").getAsString());
    }

    @Test
    public void theStandInKeepsEachUsersDataToThemselves() throws Exception {
        // The first user's order and card are recorded, and then the test signs in as a second
        // user who tries to use them.
        Account.mine("13900000416");
        String orderId = Account.wonTicket("赵六", "6222000000000016", "中国银行");
        String accountId = Account.post("uc/bankaccount/queryBankAccountByUserId.aj").getAsJsonArray("value")
                .get(0).getAsJsonObject().get("accountId").getAsString();

        Account.mine("13900000417");
        // Both redeeming with and removing another user's card fail with the message that the card
        // does not exist.
        assertEquals("银行卡不存在", Account.post("lotteryorder/udpateLotteryOrderBank.aj",
                "orderId", orderId, "accountId", accountId).get("message").getAsString());
        assertEquals("银行卡不存在", Account.post("uc/bankaccount/removeBankAccount.aj", "accountId", accountId)
                .get("message").getAsString());
        // The JSON body is built by hand so that it names the other user's accountId; the save is
        // refused in the same way.
        assertTrue(Account.send("uc/bankaccount/setBandAccount.aj", "application/json", "{\"accountId\":\"" + accountId
                + "\",\"userName\":\"x\",\"bankAccount\":\"1\",\"bankAddress\":\"x\"}").contains("银行卡不存在"));
        // The second user then adds a card of their own, so the next call fails on the order
        // rather than on the card.
        Account.send("uc/bankaccount/setBandAccount.aj", "application/json",
                "{\"userName\":\"钱七\",\"bankAccount\":\"6222000000000017\",\"bankAddress\":\"中国银行\",\"isDefault\":\"1\"}");
        String mine = Account.post("uc/bankaccount/queryBankAccountByUserId.aj").getAsJsonArray("value")
                .get(0).getAsJsonObject().get("accountId").getAsString();
        // With their own card, the other user's order is reported as not existing.
        assertEquals("订单不存在", Account.post("lotteryorder/udpateLotteryOrderBank.aj",
                "orderId", orderId, "accountId", mine).get("message").getAsString());
        // The second user never added an address, so the list comes back empty.
        assertEquals(0, Account.post("uc/address/queryAddressByUserId.aj").getAsJsonArray("value").size());
    }

    /** Fills the address form (district = spinner position, -1 keeps it) and saves; waits for it to close. */
    private static void address(AddAdressActivity form, String name, String phone, int district, String road,
                                boolean isDefault) {
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.phone)).setText(phone);
        // A negative district leaves the spinner alone, which is how the edit test keeps the
        // loaded district.
        if (district >= 0) {
            ((Spinner) form.findViewById(R.id.spinner)).setSelection(district);
            // Gives the spinner's selection callback time to run before the road is typed.
            Driver.run(100);
        }
        ((EditText) form.findViewById(R.id.road)).setText(road);
        ((Switch) form.findViewById(R.id.switch1)).setChecked(isDefault);
        form.findViewById(R.id.button_submit).performClick();
        // Returns only once the form is finishing, so the caller can go back to the list at once.
        until("the address saved", form::isFinishing);
    }

    /** Fills the card form and submits; with all fields, confirms the dialog and waits for it to close. */
    private static void card(AddBankCardActivity form, String number, String name, String bank, boolean isDefault) {
        ((EditText) form.findViewById(R.id.card_number1)).setText(number);
        ((EditText) form.findViewById(R.id.card_number2)).setText(name);
        ((EditText) form.findViewById(R.id.card_number3)).setText(bank);
        ((Switch) form.findViewById(R.id.switch_b)).setChecked(isDefault);
        // Every submit shows either a toast or a confirmation dialog; only a named card reaches
        // the dialog.
        form.findViewById(R.id.enable_button).performClick();
        // An empty name ends at the validation toast, which the caller checks itself.
        if (!name.isEmpty()) {
            assertEquals("请确认您填写的银行卡信息: | 姓名 :" + name + "\n卡号 :" + number + "\n开户行 :" + bank
                    + " | 取消 | 确定", Driver.dialogText());
            // Confirming the dialog is what saves the card; the form closes after the server
            // answers.
            Account.press("确定");
            until("the card saved", form::isFinishing);
        }
    }

    /**
     * Counts the rows of the shared recycler view.
     */
    private static int rows(Activity list) {
        RecyclerView rv = list.findViewById(R.id.recyclerview);
        // The adapter is null until the first load, and that counts as zero rows.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /**
     * findViewByPosition only returns rows that have been laid out, so it is used for the top rows
     * of short lists.
     */
    private static View row(Activity list, int i) {
        return ((RecyclerView) list.findViewById(R.id.recyclerview)).getLayoutManager().findViewByPosition(i);
    }
}
