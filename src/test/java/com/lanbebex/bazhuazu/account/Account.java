package com.lanbebex.bazhuazu.account;

import static com.lanbebex.bazhuazu.Driver.start;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanbebex.bazhuazu.Driver;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.ui.MainActivity;
import com.lanbebex.bazhuazu.util.SPUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** What the account tests share: a logged-in mine page, pressing dialog buttons, and calls to the stand-in. */
final class Account {

    private Account() {
    }

    /** The main screen on its mine page, with phone logged in and nothing waiting to start. */
    static MainActivity mine(String phone) {
        ShadowToast.reset();
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_mine).performClick();
        Driver.login(phone);
        Driver.back(main);
        final TextView name = main.findViewById(R.id.mine_name);
        Driver.until("the user on the mine page", () -> !name.getText().toString().equals("点击登录"));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /** Presses the button with this text in the dialog shown last. */
    static void press(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog == null ? null : Driver.find(dialog.getWindow().getDecorView(), text);
        if (button == null) {
            fail("no button " + text + " in " + Driver.dialogText());
        }
        button.performClick();
    }

    /** Posts form params (name, value, ...) to the stand-in as the logged-in user; the JSON reply. */
    static JsonObject post(String path, String... params) {
        StringBuilder form = new StringBuilder();
        try {
            for (int i = 0; i < params.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            return JsonParser.parseString(send(path, "application/x-www-form-urlencoded", form.toString()))
                    .getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Posts a body to the stand-in (path under /web.app/, or from the root) as the logged-in user; the raw reply. */
    static String send(String path, String type, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://app.api.example"
                + (path.startsWith("/") ? path : "/web.app/" + path)).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type);
        connection.setRequestProperty("token", SPUtils.getToken(RuntimeEnvironment.getApplication()));
        connection.setRequestProperty("userId", SPUtils.getUserId(RuntimeEnvironment.getApplication()));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                reply.write(buf, 0, n);
            }
        }
        return new String(reply.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The logged-in user adds the bank card (holder, number, bank) and buys a 彩票权益卡 (which gives two 双色球 tickets) and pays it; the draw then takes the
     * first of the new tickets' numbers, so it wins. Returns that ticket's orderId.
     */
    static String wonTicket(String holder, String number, String bank) throws IOException {
        send("uc/bankaccount/setBandAccount.aj", "application/json", "{\"userName\":\"" + holder
                + "\",\"bankAccount\":\"" + number + "\",\"bankAddress\":\"" + bank + "\",\"isDefault\":\"1\"}");
        send("uc/address/setAddress.aj", "application/json", "{\"name\":\"张三\",\"mobilePhone\":\"13900000000\","
                + "\"province\":\"北京\",\"district\":\"海淀区\",\"additionalAddress\":\"中关村1号\",\"isDefault\":\"0\"}");
        JsonArray addresses = post("uc/address/queryAddressByUserId.aj").getAsJsonArray("value");
        String addressId = addresses.get(addresses.size() - 1).getAsJsonObject().get("addressId").getAsString();
        String orderId = post("pay/createAppB2COrder.aj", "goodsId", "302", "productId", "402", "saleNumber", "1",
                "takeAddressId", addressId, "userCouponId", "").getAsJsonObject("value").get("orderId").getAsString();
        send("pay/alipayNotify.aj", "application/x-www-form-urlencoded",
                "out_trade_no=" + orderId + "&trade_status=TRADE_SUCCESS&total_amount=10.00");
        JsonArray tickets = post("lotteryorder/queryLotteryOrderList.aj", "pageRows", "100", "pageNo", "1")
                .getAsJsonObject("value").getAsJsonArray("orderList");
        JsonObject ticket = tickets.get(0).getAsJsonObject();
        JsonObject numbers = JsonParser.parseString(ticket.get("modelJson").getAsString()).getAsJsonObject();
        post("lotteryorder/drawLottery.aj", "bettingNumberRed", numbers.get("bettingNumberRed").getAsString(),
                "bettingNumberBlue", numbers.get("bettingNumberBlue").getAsString());
        return ticket.get("orderId").getAsString();
    }
}
