package com.lanbebex.bazhuazu.cards;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbebex.bazhuazu.Driver;
import com.lanbebex.bazhuazu.ui.MainActivity;
import com.lanbebex.bazhuazu.util.SPUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Steps of the card tests besides tapping the app: the canteen counter's commands, Alipay's payment notice,
 * and calls made with the logged-in user's token to set up or check what the server holds.
 */
final class Cards {

    private static final OkHttpClient HTTP = new OkHttpClient();

    private Cards() {
    }

    /** Logs phone in and opens the main screen (its location request answered by nobody). */
    static MainActivity main(String phone) {
        Driver.backend();
        Driver.login(phone);
        MainActivity main = Driver.start(MainActivity.class);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the system's permission request, which this run leaves unanswered
        }
        return main;
    }

    /** A command at the canteen's counter (topUp, issueCoupon, sellEquityCard); its plain-text answer. */
    static String counter(String command, String... form) {
        return post("https://app.api.example/operator/cards/" + command, false, form);
    }

    /** Alipay tells the server that orderId is paid in full (amount, e.g. "50.00"); the server's answer. */
    static String alipayPaid(String orderId, String amount) {
        return post("https://app.api.example/web.app/pay/rechargeCardAlipayNotify.aj", false,
                "out_trade_no", orderId, "trade_no", "2026" + orderId, "trade_status", "TRADE_SUCCESS",
                "total_amount", amount);
    }

    /** A call of the app's API as the logged-in user; the parsed reply. */
    static JSONObject asUser(String path, String... form) {
        try {
            return new JSONObject(post("https://app.api.example/web.app/" + path, true, form));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the user's meal card of merchant merId on the server; its cardId. */
    static String addCard(String merId) {
        try {
            return asUser("card/addCardForMer.aj", "merId", merId).getJSONObject("value").getString("cardId");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The balance the server holds for the user's meal card cardId. */
    static String balance(String cardId) {
        try {
            JSONArray cards = asUser("card/selectCardListByUserId.aj", "cardType", "10020").getJSONArray("value");
            for (int i = 0; i < cards.length(); i++) {
                if (cards.getJSONObject(i).getString("cardId").equals(cardId)) {
                    return cards.getJSONObject(i).getString("cardBalance");
                }
            }
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no card " + cardId);
    }

    private static String post(String url, boolean asUser, String... form) {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(url).post(body.build());
        if (asUser) {
            request.header("token", SPUtils.getToken(RuntimeEnvironment.getApplication()))
                    .header("userId", SPUtils.getUserId(RuntimeEnvironment.getApplication()));
        }
        try (Response response = HTTP.newCall(request.build()).execute()) {
            return response.body().string();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Row position of a list, made and bound as the list would (whether or not it is on screen now). */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The dialog shown last, a view of it. */
    static View inDialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }
}
