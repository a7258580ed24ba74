/*
 * Checks the pages reached from the mine page, each test starting from Account.mine with its own
 * phone number against the backend set up once for the class. Tests act through the UI and then
 * confirm the result on the server side. Account.post and Account.send call the backend with the
 * stored token and userId. A freshly started MainActivity or IntegralActivity shows what the
 * server has kept. Results that depend on replies are read through until.
 */
package com.lanbebex.bazhuazu.account;

import static com.lanbebex.bazhuazu.Driver.next;
import static com.lanbebex.bazhuazu.Driver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.lanbebex.bazhuazu.Driver;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.ui.MainActivity;
import com.lanbebex.bazhuazu.ui.activity.IntegralActivity;
import com.lanbebex.bazhuazu.ui.activity.LoginActivity;
import com.lanbebex.bazhuazu.ui.activity.SettingActivity;
import com.lanbebex.bazhuazu.ui.activity.SuggestActivity;
import com.lanbebex.bazhuazu.ui.activity.TransitcCrrencyActivity;
import com.lanbebex.bazhuazu.ui.activity.UpdateUsernameActivity;
import com.lanbebex.bazhuazu.ui.activity.WebVIewActivity;
import com.lanbebex.bazhuazu.util.SPUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account pages reached from the mine page: settings and logout, nickname and identity, static pages, points. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void backend() {
        Driver.backend();
    }

    @Test
    public void settingsClearTheCacheOpenAboutAndLogOut() {
        MainActivity main = Account.mine("13900000401");
        String userId = SPUtils.getUserId(main);
        main.findViewById(R.id.mine_setting).performClick();
        SettingActivity settings = next(SettingActivity.class);
        // Driver.text joins a screen's visible texts with " | ", so the settings page begins with
        // its back, title and clear-cache entries.
        assertTrue(Driver.text(settings).startsWith("返回 | 设置 | 清除缓存"));

        settings.findViewById(R.id.setting_R1).performClick();
        assertEquals("清除成功", Driver.toast());
        // After clearing, the shown cache size reads 0K.
        assertEquals("0K", ((TextView) settings.findViewById(R.id.text_cache)).getText().toString());
        settings.findViewById(R.id.setting_R2).performClick();
        assertEquals("https://app.api.points.example/Html5APP/about.html",
                next(WebVIewActivity.class).getIntent().getStringExtra("url"));

        settings.findViewById(R.id.button_logout).performClick();
        assertTrue(Driver.dialogText().contains("确认退出吗？"));
        // Confirming logout finishes both main and settings, opens LoginActivity and clears the
        // stored userId.
        Account.press("确定");
        next(LoginActivity.class);
        assertTrue(main.isFinishing() && settings.isFinishing());
        assertEquals("", SPUtils.getUserId(main));
        // the server has dropped the session: the old token no longer works
        SPUtils.setParam(main, "userId", userId);
        assertEquals(999, Account.post("userInfo/queryUserInfoById.aj").get("status").getAsInt());
    }

    @Test
    public void nicknameAndIdentityShowOnTheMinePage() {
        MainActivity main = Account.mine("13900000402");
        TextView name = main.findViewById(R.id.mine_name);
        main.findViewById(R.id.mine_nickname).performClick();
        UpdateUsernameActivity edit = next(UpdateUsernameActivity.class);
        assertEquals("修改昵称", ((TextView) edit.findViewById(R.id.head_title)).getText().toString());
        // The nickname editor opens filled with the masked phone, which is the name a new user
        // has.
        assertEquals("139****0402", ((EditText) edit.findViewById(R.id.edit_update_username)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit_update_username)).setText("八爪鱼");
        edit.findViewById(R.id.up_name_save).performClick();
        until("the nickname saved", edit::isFinishing);
        assertEquals("修改成功", Driver.toast());
        // Saving finishes the editor. returnTo brings main back, and its name view then shows the
        // new nickname.
        Driver.returnTo(main, edit);
        assertEquals("八爪鱼", name.getText().toString());

        // The identity row reuses UpdateUsernameActivity. Main shows the saved value after the
        // 身份编码： prefix.
        main.findViewById(R.id.mine_identity).performClick();
        edit = next(UpdateUsernameActivity.class);
        ((EditText) edit.findViewById(R.id.edit_update_username)).setText("BZ-0402");
        edit.findViewById(R.id.up_name_save).performClick();
        until("the identity saved", edit::isFinishing);
        Driver.returnTo(main, edit);
        TextView identity = main.findViewById(R.id.mine_identity);
        assertEquals("身份编码：BZ-0402", identity.getText().toString());
        // both are kept by the server: a fresh mine page shows them again
        MainActivity again = Driver.start(MainActivity.class);
        again.findViewById(R.id.tab_mine).performClick();
        until("the profile", () -> ((TextView) again.findViewById(R.id.mine_name)).getText().toString().equals("八爪鱼"));
        assertEquals("身份编码：BZ-0402", ((TextView) again.findViewById(R.id.mine_identity)).getText().toString());
    }

    @Test
    public void suggestionAndTransitCoinPagesOpenAndCreditedCoinsShow() throws Exception {
        MainActivity main = Account.mine("13900000403");
        main.findViewById(R.id.mine_suggest).performClick();
        assertTrue(Driver.text(next(SuggestActivity.class)).contains("我的推荐"));
        main.findViewById(R.id.mine_transit_page).performClick();
        assertTrue(Driver.text(next(TransitcCrrencyActivity.class)).startsWith("公交币"));

        // A path starting with a slash is posted from the root rather than under /web.app/. The
        // reply is the balance with two decimals, so 12.5 becomes 12.50.
        assertEquals("12.50", Account.send("/operator/cards/creditTransitCurrency",
                "application/x-www-form-urlencoded", "phone=13900000403&amount=12.5"));
        MainActivity again = Driver.start(MainActivity.class);
        again.findViewById(R.id.tab_mine).performClick();
        TextView coins = again.findViewById(R.id.mine_transit);
        // The credited coins show on a freshly started mine page in the same two-decimal form.
        until("the coins", () -> coins.getText().toString().equals("12.50"));
    }

    @Test
    public void pointsShowTheTotalAndTheHistoryNewestFirst() throws Exception {
        MainActivity main = Account.mine("13900000404");
        main.findViewById(R.id.mine_integral).performClick();
        IntegralActivity points = next(IntegralActivity.class);
        TextView total = points.findViewById(R.id.text_jifen);
        // A new user starts with 100 points, shown as the number, a line break and 积分. The history
        // has a single +100 row from other sources.
        until("the points", () -> total.getText().toString().equals("100\n积分"));
        // [-0-9: ]{19} matches a 19-character timestamp made of digits, dashes, colons and a
        // space.
        assertTrue(Driver.text(points).matches("(?s).*积分 \\| 其他来源积分 \\| [-0-9: ]{19} \\| \\+100"));

        Account.wonTicket("张三", "6222000000000004", "工商银行"); // pays 10 yuan in the shop: 10 points
        // A fresh IntegralActivity loads the new total: 100 + 10 = 110. The shopping row is listed
        // before the older +100 row, newest first.
        points = Driver.start(IntegralActivity.class);
        TextView newTotal = points.findViewById(R.id.text_jifen);
        until("the new points", () -> newTotal.getText().toString().equals("110\n积分"));
        String rows = Driver.text(points);
        assertTrue(rows, rows.matches("(?s).*积分 \\| 购物送积分 \\| [-0-9: ]{19} \\| \\+10 \\| 其他来源积分 \\| [-0-9: ]{19} \\| \\+100"));
    }
}
