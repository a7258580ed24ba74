// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): the Alipay pay service cannot be
// reached here, so no payment is ever made. Written from this app's calls (util.alipayD.AliPayReq).
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pays a signed order string. The answer is a map with "resultStatus", "result" and "memo", as
 * Alipay documents them. This stand-in answers unpaid: resultStatus 6001 (用户取消).
 */
public class PayTask {

    /**
     * For tests only; nothing in the app sets it. When true, payV2 answers paid: resultStatus 9000
     * with a result whose alipay_trade_app_pay_response carries the out_trade_no of the order
     * string; first it sends the payment notice to the order's notify_url, as Alipay does.
     */
    public static volatile boolean answerPaidForTests = false;

    private static final Pattern OUT_TRADE_NO =
            Pattern.compile("out_trade_no\"?\\s*[=:]\\s*\"?([^\"&,}\\s]+)");
    private static final Pattern TOTAL_AMOUNT =
            Pattern.compile("total_amount\"?\\s*[=:]\\s*\"?([^\"&,}\\s]+)");
    private static final Pattern NOTIFY_URL = Pattern.compile("notify_url=([^&]+)");

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs the payment for orderInfo. The real SDK blocks until the user finishes, so callers run it
     * off the main thread.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> answer = new HashMap<>();
        if (answerPaidForTests) {
            notifyPaid(orderInfo);
            answer.put("resultStatus", "9000");
            answer.put("result", paidResult(orderInfo));
            answer.put("memo", "");
        } else {
            answer.put("resultStatus", "6001");
            answer.put("result", "");
            answer.put("memo", "用户取消");
        }
        return answer;
    }

    /** The synchronous pay response Alipay returns for a paid app order. */
    private static String paidResult(String orderInfo) {
        try {
            JSONObject response = new JSONObject();
            response.put("code", "10000");
            response.put("msg", "Success");
            response.put("out_trade_no", outTradeNo(orderInfo));
            JSONObject result = new JSONObject();
            result.put("alipay_trade_app_pay_response", response);
            return result.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Alipay's asynchronous notice of the payment to the merchant's notify_url (a form POST with
     * out_trade_no, trade_status and total_amount); an order string without one gets none.
     */
    private static void notifyPaid(String orderInfo) {
        Matcher url = NOTIFY_URL.matcher(orderInfo == null ? "" : orderInfo);
        if (!url.find()) {
            return;
        }
        try {
            String text = URLDecoder.decode(orderInfo, "UTF-8");
            Matcher amount = TOTAL_AMOUNT.matcher(text);
            String form = "out_trade_no=" + URLEncoder.encode(outTradeNo(orderInfo), "UTF-8")
                    + "&trade_status=TRADE_SUCCESS&total_amount="
                    + URLEncoder.encode(amount.find() ? amount.group(1) : "", "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(URLDecoder.decode(url.group(1), "UTF-8"))
                    .openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            // the merchant's server is not reached: it gets no notice
        }
    }

    /**
     * out_trade_no of an order string, whether it is a plain field (out_trade_no="…") or inside the
     * URL-encoded biz_content JSON; "" when there is none.
     */
    private static String outTradeNo(String orderInfo) {
        if (orderInfo == null) {
            return "";
        }
        String text = orderInfo;
        try {
            text = URLDecoder.decode(orderInfo, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // not URL-encoded: search the string as it is
        }
        Matcher matcher = OUT_TRADE_NO.matcher(text);
        return matcher.find() ? matcher.group(1) : "";
    }
}
