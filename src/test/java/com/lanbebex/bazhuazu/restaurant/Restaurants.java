package com.lanbebex.bazhuazu.restaurant;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbebex.bazhuazu.Driver;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.ui.MainActivity;
import com.lanbebex.bazhuazu.util.SPUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * What the restaurant tests need besides the Driver: the parties outside the app (the restaurant's
 * clock, the card counter, the restaurant checking an order, the payment service) reached on the
 * stand-in backend, and taps on texts the user sees.
 */
final class Restaurants {

    /** The clock of the restaurants' booking rules in these tests: a Monday, 10:00 (lunch can be booked). */
    static final String DAY = "2024-05-20";

    private Restaurants() {
    }

    /** POSTs form fields (name, value, ...) to path on the backend, as the logged-in user of ctx if any. */
    static String post(Context ctx, String path, String... fields) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request.Builder request = new Request.Builder().url("https://app.api.example" + path).post(form.build());
        if (ctx != null) {
            request.addHeader("token", SPUtils.getToken(ctx)).addHeader("userId", SPUtils.getUserId(ctx));
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the restaurants' clock ("HH:mm:ss" on DAY), or the real clock for null. */
    static void clock(String time) {
        post(null, "/web.app/merchant/restaurantClock.aj", "now", time == null ? "" : DAY + " " + time);
    }

    /** Opens the user's meal card of merId (as in the app's 添加餐卡) with amount put on it at the counter. */
    static String mealCard(Context ctx, String merId, String amount) throws Exception {
        String cardId = new JSONObject(post(ctx, "/web.app/card/addCardForMer.aj", "userId", SPUtils.getUserId(ctx),
                "merId", merId)).getJSONObject("value").getString("cardId");
        if (!amount.equals("0")) {
            post(null, "/operator/cards/topUp", "cardId", cardId, "amount", amount);
        }
        return cardId;
    }

    /**
     * A lunch booked at the shared restaurant's stall 川味小炒 (2 麻婆豆腐, 1 回锅肉, pickup 12:10) as the
     * checkout sends it, paid from the user's card of it; returns the reply's value.
     */
    static JSONObject bookLunch(Context ctx, String randomKey) throws Exception {
        return bookLunchReply(ctx, randomKey).getJSONObject("value");
    }

    /** The whole reply to bookLunch's order. */
    static JSONObject bookLunchReply(Context ctx, String randomKey) throws Exception {
        String order = "{\"boothId\":\"20001\",\"boothName\":\"川味小炒\",\"dishList\":["
                + "{\"boothId\":\"20001\",\"deId\":\"1001\",\"dishNumber\":2},"
                + "{\"boothId\":\"20001\",\"deId\":\"1002\",\"dishNumber\":1}],\"menuType\":\"2\","
                + "\"merId\":\"10001\",\"merName\":\"八爪鱼共享餐厅\",\"merType\":\"2\",\"randomKey\":\""
                + randomKey + "\",\"sourceType\":\"10\",\"takeTime\":\"" + DAY + " 12:10:00\"}";
        Request request = new Request.Builder().url("https://app.api.example/web.app/pay/createCardPaidCardBookOrder.aj")
                .addHeader("token", SPUtils.getToken(ctx)).addHeader("userId", SPUtils.getUserId(ctx))
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), order)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** Alipay's payment notice for the order (paid in full). */
    static void alipayPaid(String orderId, String amount) {
        post(null, "/web.app/pay/alipayNotify.aj", "out_trade_no", orderId, "trade_status", "TRADE_SUCCESS",
                "total_amount", amount);
    }

    /** The restaurant checks the order (its id or its confirmation code) at pickup. */
    static void pickedUp(String code) {
        post(null, "/web.app/merchant/restaurantWriteOff.aj", "code", code);
    }

    /** The balance of the user's meal card as the card list shows it. */
    static String balance(Context ctx, String cardId) throws Exception {
        JSONArray cards = new JSONObject(post(ctx, "/web.app/card/selectCardListByUserId.aj",
                "userId", SPUtils.getUserId(ctx), "cardType", "10020")).getJSONArray("value");
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).getString("cardId").equals(cardId)) {
                return cards.getJSONObject(i).getString("cardBalance");
            }
        }
        fail("no card " + cardId);
        return null;
    }

    /** The row of a list showing text, once laid out. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Driver.find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        fail("no row shows \"" + text + "\"");
        return null;
    }

    /** The cart badge (the rows of the menu have count views too). */
    static String badge(Activity booking) {
        return ((TextView) ((View) booking.findViewById(R.id.car).getParent())
                .findViewById(R.id.count)).getText().toString();
    }

    /** A new main screen, with the location permission it asks for already granted. */
    static MainActivity main() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        forgetStarted();
        return Driver.start(MainActivity.class);
    }

    /** Screens started before (e.g. the login's main screen) are not the ones the test follows. */
    static void forgetStarted() {
        while (Driver.started() != null) {
            continue;
        }
    }

    /** Types text into the field a key at a time, as the user would. */
    static void type(EditText field, String text) {
        for (char c : text.toCharArray()) {
            field.getText().append(c);
        }
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits until screen shows text somewhere. */
    static void shows(final Activity screen, final String text) {
        Driver.until("\"" + text + "\" on " + screen.getClass().getSimpleName(),
                () -> Driver.text(screen).contains(text));
    }
}
