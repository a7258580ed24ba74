package com.lanbebex.bazhuazu.shop;

import static com.lanbebex.bazhuazu.Driver.next;
import static com.lanbebex.bazhuazu.Driver.start;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanbebex.bazhuazu.Driver;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.ui.MainActivity;
import com.lanbebex.bazhuazu.ui.activity.CardDetailWebActivity;
import com.lanbebex.bazhuazu.ui.activity.SubmitOrderActivity;
import com.lanbebex.bazhuazu.util.SPUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * What the shop tests share: the web pages' JavaScript calls, the parties outside the app (Alipay's and
 * WeChat's payment notices, the shop's back office, the lottery centre) and setting up a user's data on
 * the stand-in backend, and reading rows and dialogs.
 */
final class ShopFlows {

    /** Goods 101 (保温杯, white 59.00) as the shop's page hands it to payHandle. */
    static final String CUP = "{\"goodsId\":\"101\",\"goodsName\":\"八爪族定制保温杯\",\"goodsImg\":\"goods/cup.png\","
            + "\"skuId\":\"201\",\"skuStr\":\"颜色:白色\",\"price\":59.0,\"selectedNum\":1}";

    private static final OkHttpClient HTTP = new OkHttpClient();

    private ShopFlows() {
    }

    /** Calls the page's JavaScript bridge "android" of web as the page would. */
    static void js(WebView web, String method, Object... args) {
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        for (Method candidate : bridge.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterTypes().length == args.length) {
                try {
                    candidate.setAccessible(true);
                    candidate.invoke(bridge, args);
                    return;
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        fail("no bridge method " + method);
    }

    /** From the main screen's shop tab: the goods page of goodsId, then buying from it with the page's json. */
    static SubmitOrderActivity openOrder(String goodsId, String json) {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_shop).performClick();
        js((WebView) main.findViewById(R.id.web_recharge), "goDetailPage", Integer.parseInt(goodsId));
        CardDetailWebActivity detail = next(CardDetailWebActivity.class);
        js((WebView) detail.findViewById(R.id.web_recharge), "payHandle", json);
        return next(SubmitOrderActivity.class);
    }

    /** POSTs a form to the stand-in backend as the logged-in user; the JSON reply. */
    static JSONObject call(String path, String... nameValues) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < nameValues.length; i += 2) {
            form.add(nameValues[i], nameValues[i + 1]);
        }
        return post(path, form.build());
    }

    /** POSTs a JSON body (the address and bank-card screens' way). */
    static JSONObject callJson(String path, String json) {
        return post(path, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json));
    }

    private static JSONObject post(String path, RequestBody body) {
        String text = send(path, body);
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new AssertionError(path + ": " + text, e);
        }
    }

    /** POSTs to the stand-in backend with the logged-in user's token; the reply's body. */
    static String send(String path, RequestBody body) {
        Request request = new Request.Builder().url("https://app.api.orders.example/web.app/" + path)
                .header("token", SPUtils.getToken(RuntimeEnvironment.getApplication()))
                .header("userId", SPUtils.getUserId(RuntimeEnvironment.getApplication()))
                .post(body).build();
        try (Response response = HTTP.newCall(request).execute()) {
            return response.body().string();
        } catch (Exception e) {
            throw new AssertionError(path, e);
        }
    }

    /** Saves a default delivery address for the logged-in user; its addressId. */
    static String address(String name, String road) throws Exception {
        callJson("uc/address/setAddress.aj", "{\"mobilePhone\":\"13800000000\",\"name\":\"" + name
                + "\",\"province\":\"北京\",\"cityId\":\"北京\",\"district\":\"海淀区\",\"additionalAddress\":\"" + road
                + "\",\"isDefault\":\"1\",\"isDelete\":\"0\"}");
        JSONObject list = call("uc/address/queryAddressByUserId.aj");
        return list.getJSONArray("value").getJSONObject(list.getJSONArray("value").length() - 1).getString("addressId");
    }

    /** Creates an unpaid order for the logged-in user; its orderId. */
    static String order(String goodsId, String skuId, int n, String addressId, String couponId) throws Exception {
        return call("pay/createAppB2COrder.aj", "goodsId", goodsId, "productId", skuId,
                "saleNumber", String.valueOf(n), "takeAddressId", addressId, "userCouponId", couponId)
                .getJSONObject("value").getString("orderId");
    }

    /** Alipay's payment notice: the order was paid in full. */
    static void paidByAlipay(String orderId, String amount) {
        String answer = send("pay/alipayNotify.aj", new FormBody.Builder().add("out_trade_no", orderId)
                .add("trade_status", "TRADE_SUCCESS").add("total_amount", amount).build());
        if (!answer.equals("success")) {
            fail("notice refused: " + answer);
        }
    }

    /** The shop's back office ships the order. */
    static void shipped(String orderId, String deliveryCode) {
        send("order/deliverB2COrder.aj", new FormBody.Builder().add("orderId", orderId).add("logisticsName", "顺丰速运")
                .add("logisticsCode", "SF").add("deliveryCode", deliveryCode).build());
    }

    /** The texts shown under root, in order, joined with " | ". */
    static String texts(View root) {
        return Driver.text(root);
    }

    /** The rows a list shows (laid out on a tall screen). */
    static List<View> rows(android.support.v7.widget.RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    /** Taps the view id in the dialog shown last. */
    static void tapDialogId(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** The logged-in user's orders of the list at path (all kinds), newest first. */
    static JSONArray list(String path) {
        try {
            return call(path, "pageRows", "100", "pageNo", "1", "orderType", "0")
                    .getJSONObject("value").getJSONArray("orderList");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
