// Part of the stand-in backend (see Main): the member shop, its orders and payments, lottery tickets, activities.
package backend;

import static backend.AccountApi.find;
import static backend.AccountApi.number;
import static backend.AccountApi.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The member shop (SubmitOrderActivity, YouHuiQuanActivity, OrderDetailActivity), the order lists (MyOrder2Activity
 * with OrderFragment, MyOrderActivity, MyOrder_caipiaoActivity) with paying and receipt, and the activity list
 * (HuodongFragment).
 *
 * The catalogue is the one the shop's web pages show and build their ShopInfo from: goods and card products,
 * each with its specs (skus). An order is created unpaid (1000); the app then asks for an Alipay order string or
 * a WeChat prepay. The payment itself happens between the customer and Alipay / WeChat, which tell this server
 * with a payment notice (alipayNotify.aj, wxpayNotify.aj): the order is then paid (goods 5105 未发货, card
 * products 9000 已完成), earns 购物送积分, and a card product hands out its gifts (shop coupons, lottery
 * tickets). The shop's back office ships goods (deliverB2COrder.aj: 5130 已发货) and the customer confirms
 * receipt (9130 已完成). Lottery tickets (双色球) wait for their stage's draw (6001 未开奖); the lottery
 * centre's result (drawLottery.aj) settles them as won (9602) or not (9601).
 */
final class ShopApi {

    /** orderBusinessType of shop orders: goods, card products; and of gifted lottery tickets. */
    static final int SHOP_GOODS = 10200001;
    static final int SHOP_CARD = 10201001;
    static final int LOTTERY = 30100001;
    /** orderBusinessType of transit-card recharge orders (paid from the order list with "*"). */
    static final int RECHARGE_LOCAL = 20110001;
    static final int RECHARGE_INTERCONNECT = 20110002;

    /** orderBusinessStatus values. */
    static final int UNPAID = 1000;
    static final int NOT_SHIPPED = 5105;
    static final int SHIPPED = 5130;
    static final int RECEIVED = 9130;
    static final int DONE = 9000;
    static final int LOTTERY_OPEN = 6001;
    static final int LOTTERY_LOST = 9601;

    /** payTypeDetail: WeChat, Alipay. */
    static final int PAY_WECHAT = 10;
    static final int PAY_ALIPAY = 20;

    private static final String MER_NAME = "八爪族会员商城";
    private static final String MER_ICON = "mall/shop.png";

    private final Store store;
    private final SecureRandom random = new SecureRandom();
    /** Goods and card products by goodsId. */
    private final Map<String, JsonObject> catalogue = new LinkedHashMap<>();
    /** Activities on show; each has a first and last day ("yyyy-MM-dd"). */
    private final List<JsonObject> activities = new ArrayList<>();
    /** The 双色球 stage now on sale, and the tickets of it waiting for its draw. Guarded by the store's lock. */
    private int stage = 2018001;
    private final List<JsonObject> openTickets = new ArrayList<>();
    /** Numbering of orders and coupons; guarded by the store's lock. */
    private int nextOrder = 1;
    private int nextCoupon = 1;

    ShopApi(Store store) {
        this.store = store;
        goods("101", SHOP_GOODS, "八爪族定制保温杯", "goods/cup.png",
                sku("201", "颜色", "白色", "59.00"), sku("202", "颜色", "黑色", "69.00"));
        goods("102", SHOP_GOODS, "便携充电宝", "goods/power.png",
                sku("203", "容量", "10000mAh", "99.00"), sku("204", "容量", "20000mAh", "149.00"));
        JsonObject shopCard = goods("301", SHOP_CARD, "商城权益卡", "goods/shop_card.png",
                sku("401", "有效期", "一年", "20.00"));
        JsonArray coupons = new JsonArray();
        coupons.add(coupon("商城优惠券", "5", "50", 90));
        coupons.add(coupon("商城优惠券", "10", "100", 90));
        shopCard.add("giftCoupons", coupons);
        JsonObject lotteryCard = goods("302", SHOP_CARD, "彩票权益卡", "goods/lottery_card.png",
                sku("402", "有效期", "一年", "10.00"));
        lotteryCard.addProperty("giftTickets", 2);

        Calendar c = Calendar.getInstance();
        String today = day(c.getTime());
        c.add(Calendar.DAY_OF_MONTH, 30);
        String inMonth = day(c.getTime());
        c.add(Calendar.DAY_OF_MONTH, -60);
        String monthAgo = day(c.getTime());
        c.add(Calendar.DAY_OF_MONTH, 20);
        String tenDaysAgo = day(c.getTime());
        activity("会员日", "每周三会员日，会员商城全场商品满100元减20元", "activity/member_day.png",
                "https://app.api.mall.example/shopList/#/shopList", today, inMonth);
        activity("权益卡上新", "购彩票权益卡送双色球两注，购商城权益卡送商城优惠券", "activity/new_cards.png",
                "https://app.api.cardshop.example/shopList/#/cardFamily", tenDaysAgo, inMonth);
        activity("新春特惠", "新春特惠活动已结束", "activity/spring.png",
                "https://app.api.mall.example/shopList/#/shopList", monthAgo, tenDaysAgo);
    }

    void register(Routes routes) {
        routes.addWithSession("createAppB2COrder.aj", store, (r, u) -> createOrder(r, u));
        routes.addWithSession("getUserCanUseCouponListForB2C.aj", store, (r, u) -> usableCoupons(r.param("price"), u));
        routes.addWithSession("payB2COrderByAlipay.aj", store, (r, u) -> alipay(r.param("orderId"), u, SHOP_GOODS, SHOP_CARD));
        routes.addWithSession("payRechargeByAlipay.aj", store, (r, u) -> alipay(r.param("orderId"), u, RECHARGE_LOCAL, RECHARGE_INTERCONNECT));
        routes.addWithSession("wechatPreparePayByShopping.aj", store, (r, u) -> wechat(r.param("orderId"), u, SHOP_GOODS, SHOP_CARD));
        routes.addWithSession("payRechargeByWxpay.aj", store, (r, u) -> wechat(r.param("orderId"), u, RECHARGE_LOCAL, RECHARGE_INTERCONNECT));
        // Alipay and WeChat tell the server about a finished payment; they name the order only.
        routes.add("alipayNotify.aj", new Handler() {
            @Override
            public Reply handle(Request r) {
                boolean ok = "TRADE_SUCCESS".equals(r.param("trade_status"))
                        || "TRADE_FINISHED".equals(r.param("trade_status"));
                return notice(r.param("out_trade_no"), ok, r.param("total_amount"), PAY_ALIPAY)
                        ? Reply.bytes("text/plain;charset=utf-8", "success".getBytes(StandardCharsets.UTF_8))
                        : Reply.bytes("text/plain;charset=utf-8", "fail".getBytes(StandardCharsets.UTF_8));
            }
        });
        routes.add("wxpayNotify.aj", new Handler() {
            @Override
            public Reply handle(Request r) {
                String yuan = "";
                try {
                    yuan = new BigDecimal(r.param("total_fee")).movePointLeft(2).toPlainString();
                } catch (NumberFormatException e) {
                    // no amount: refused below
                }
                boolean done = notice(r.param("out_trade_no"), "SUCCESS".equals(r.param("result_code")), yuan,
                        PAY_WECHAT);
                String code = done ? "SUCCESS" : "FAIL";
                return Reply.bytes("text/xml;charset=utf-8", ("<xml><return_code><![CDATA[" + code
                        + "]]></return_code></xml>").getBytes(StandardCharsets.UTF_8));
            }
        });
        routes.add("deliverB2COrder.aj", r -> deliver(r));
        routes.addWithSession("confirmDeliveryB2COrderByOrderId.aj", store, (r, u) -> confirmReceipt(r.param("orderId"), u));
        routes.addWithSession("queryB2COrderByOrderId.aj", store, (r, u) -> shopOrder(r.param("orderId"), u));
        routes.addWithSession("queryUserOrderListByPageCond.aj", store, (r, u) -> orderList(r, u, false));
        routes.addWithSession("queryLotteryOrderList.aj", store, (r, u) -> orderList(r, u, true));
        routes.add("drawLottery.aj", r -> draw(r.param("bettingNumberRed"), r.param("bettingNumberBlue")));
        // Activities are the same for everyone, shown logged in or not.
        routes.add("queryActivityExhibitionList.aj", r -> currentActivities());
    }

    /**
     * goodsId, productId (the sku; "" for the goods' first), saleNumber, takeAddressId (the user's address;
     * the receiver's name, phone and address are taken from it), userCouponId ("" for none): creates the
     * unpaid order at the catalogue price, less the coupon, which is used up. value.orderId.
     */
    private Reply createOrder(Request r, User u) {
        JsonObject g = catalogue.get(r.param("goodsId"));
        JsonObject sku = null;
        if (g != null) {
            // Pages that pick no spec (productId "") buy the goods' first one.
            JsonObject skus = g.getAsJsonObject("skus");
            String skuId = r.param("productId").isEmpty() ? skus.keySet().iterator().next() : r.param("productId");
            sku = skus.getAsJsonObject(skuId);
        }
        if (sku == null) {
            return Reply.refused("商品不存在");
        }
        int n = number(r.param("saleNumber"), 0);
        if (n < 1) {
            return Reply.refused("购买数量不正确");
        }
        BigDecimal unit = new BigDecimal(text(sku, "price"));
        BigDecimal initial = unit.multiply(BigDecimal.valueOf(n)).setScale(2, RoundingMode.HALF_UP);
        synchronized (store) {
            JsonObject address = find(u.addresses, "addressId", r.param("takeAddressId"));
            if (address == null) {
                return Reply.refused("请选择收货地址");
            }
            BigDecimal actual = initial;
            JsonObject coupon = null;
            if (!r.param("userCouponId").isEmpty()) {
                coupon = find(u.coupons, "couponId", r.param("userCouponId"));
                if (coupon == null || !usable(coupon, initial)) {
                    return Reply.refused("该优惠券不能使用");
                }
                actual = initial.subtract(new BigDecimal(text(coupon, "couponPrice"))).max(BigDecimal.ZERO)
                        .setScale(2, RoundingMode.HALF_UP);
                coupon.addProperty("used", true);
            }
            String orderId = "SC" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                    + String.format("%04d", nextOrder++);
            JsonObject o = new JsonObject();
            o.addProperty("orderId", orderId);
            o.addProperty("orderBusinessType", g.get("businessType").getAsInt());
            o.addProperty("orderType", 10);
            o.addProperty("orderMainStatus", UNPAID);
            o.addProperty("orderBusinessStatus", UNPAID);
            o.addProperty("paidStatus", g.get("businessType").getAsInt() == SHOP_GOODS ? NOT_SHIPPED : DONE);
            o.addProperty("payTypeDetail", 0);
            o.addProperty("modelType", 0);
            o.addProperty("merName", MER_NAME);
            o.addProperty("merIcon", MER_ICON);
            o.addProperty("goodsId", text(g, "goodsId"));
            o.addProperty("skuId", text(sku, "skuId"));
            o.addProperty("saleNumber", n);
            o.addProperty("initialPrice", initial.toPlainString());
            o.addProperty("actualPrice", actual.toPlainString());
            o.addProperty("freightPrice", "0.00");
            o.addProperty("userCouponId", coupon == null ? "" : text(coupon, "couponId"));
            o.addProperty("userRealName", text(address, "name"));
            o.addProperty("userMobile", text(address, "mobilePhone"));
            o.addProperty("takeAddress", text(address, "fullAddress"));
            o.addProperty("createTime", now());
            o.addProperty("payTime", "");
            o.addProperty("logisticsName", "");
            o.addProperty("logisticsCode", "");
            o.addProperty("deliveryCode", "");
            JsonArray skuList = new JsonArray();
            JsonObject attr = new JsonObject();
            attr.addProperty("attrName", text(sku, "attrName"));
            attr.addProperty("attrValue", text(sku, "attrValue"));
            skuList.add(attr);
            o.add("skuList", skuList);
            JsonObject spu = new JsonObject();
            spu.addProperty("spuId", Integer.parseInt(text(g, "goodsId")));
            spu.addProperty("skuId", Integer.parseInt(text(sku, "skuId")));
            spu.addProperty("spuName", text(g, "goodsName"));
            spu.addProperty("spuImg", text(g, "goodsImg"));
            spu.addProperty("initialUnitPrice", unit.doubleValue());
            spu.addProperty("actualUnitPrice", unit.doubleValue());
            spu.addProperty("saleNumber", n);
            spu.addProperty("totalPrice", initial.doubleValue());
            o.addProperty("spuJson", Reply.GSON.toJson(spu));
            u.orders.add(o);
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("orderId", orderId);
            return Reply.ok("下单成功", value);
        }
    }

    /** price: the user's unused, unexpired shop coupons whose threshold the price reaches. */
    private Reply usableCoupons(String price, User u) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(price.trim());
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (store) {
            for (JsonObject c : u.coupons) {
                if (c.has("couponBusinessType") && c.get("couponBusinessType").getAsInt() == 2 && usable(c, amount)) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (String key : Arrays.asList("couponId", "couponName", "couponPrice", "couponRestriction",
                            "createTime", "invalidTime")) {
                        row.put(key, text(c, key));
                    }
                    list.add(row);
                }
            }
        }
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("couponList", list);
        return Reply.ok("查询成功", value);
    }

    /** A shop coupon not used, not expired, whose threshold (couponRestriction) the amount reaches. */
    private boolean usable(JsonObject c, BigDecimal amount) {
        if (!c.has("couponBusinessType") || c.get("couponBusinessType").getAsInt() != 2
                || c.get("used").getAsBoolean()) {
            return false;
        }
        try {
            Date last = new SimpleDateFormat("yyyy.MM.dd").parse(text(c, "invalidTime"));
            if (day(new Date()).compareTo(day(last)) > 0) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        return amount.compareTo(new BigDecimal(text(c, "couponRestriction"))) >= 0;
    }

    /** The user's unpaid order of one of the kinds: the Alipay order string for it (value.payCode). */
    private Reply alipay(String orderId, User u, int kind1, int kind2) {
        synchronized (store) {
            JsonObject o = payable(u, orderId, kind1, kind2);
            if (o == null) {
                return Reply.refused("该订单不能支付");
            }
            StringBuilder biz = new StringBuilder("{\"out_trade_no\":\"").append(orderId)
                    .append("\",\"total_amount\":\"").append(text(o, "actualPrice"))
                    .append("\",\"subject\":\"").append(text(o, "merName"))
                    .append("\",\"product_code\":\"QUICK_MSECURITY_PAY\"}");
            String unsigned = "app_id=2021000000000001&biz_content=" + encode(biz.toString())
                    + "&charset=utf-8&method=alipay.trade.app.pay&notify_url="
                    + encode("https://app.api.orders.example/web.app/pay/alipayNotify.aj")
                    + "&sign_type=RSA2&timestamp=" + encode(now()) + "&version=1.0";
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("orderId", orderId);
            value.put("payCode", unsigned + "&sign=" + encode(hash(unsigned)));
            return Reply.ok("", value);
        }
    }

    /** The user's unpaid order of one of the kinds: a WeChat prepay (value.payCode = prepay id, noncestr, ...). */
    private Reply wechat(String orderId, User u, int kind1, int kind2) {
        synchronized (store) {
            JsonObject o = payable(u, orderId, kind1, kind2);
            if (o == null) {
                return Reply.refused("该订单不能支付");
            }
            String prepayId = "wx" + hex(14);
            String nonce = hex(16);
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            o.addProperty("prepayId", prepayId);
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("orderId", orderId);
            value.put("payCode", prepayId);
            value.put("noncestr", nonce);
            value.put("timestamp", timestamp);
            value.put("sign", hash("appid=YOUR_WECHAT_APP_ID&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                    + "YOUR_WECHAT_PARTNER_ID&prepayid=" + prepayId + "&timestamp=" + timestamp).toUpperCase());
            return Reply.ok("", value);
        }
    }

    /** The user's order orderId if it is of one of the kinds and unpaid; else null. Hold the store's lock. */
    private static JsonObject payable(User u, String orderId, int kind1, int kind2) {
        JsonObject o = find(u.orders, "orderId", orderId);
        if (o == null) {
            return null;
        }
        int kind = o.get("orderBusinessType").getAsInt();
        return (kind == kind1 || kind == kind2) && o.get("orderBusinessStatus").getAsInt() == UNPAID ? o : null;
    }

    /**
     * A payment notice: when the payment succeeded for the order's whole amount, the unpaid order is paid.
     * True when the notice is settled (a repeated notice of a paid order included).
     */
    private boolean notice(String orderId, boolean succeeded, String amount, int payType) {
        User u = store.orderOwner(orderId);
        if (u == null) {
            return false;
        }
        synchronized (store) {
            JsonObject o = find(u.orders, "orderId", orderId);
            if (o.get("orderBusinessStatus").getAsInt() != UNPAID) {
                return true;
            }
            if (!succeeded) {
                return true;
            }
            if (!o.has("paidStatus")) {
                return false;
            }
            try {
                if (new BigDecimal(amount).compareTo(new BigDecimal(text(o, "actualPrice"))) != 0) {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
            paid(u, o, payType);
            return true;
        }
    }

    /** Moves the order to its paid state; a shop order earns points and hands out its gifts. Hold the lock. */
    private void paid(User u, JsonObject o, int payType) {
        int next = o.get("paidStatus").getAsInt();
        o.addProperty("orderBusinessStatus", next);
        o.addProperty("orderMainStatus", next >= DONE ? DONE : 5000);
        o.addProperty("payTime", now());
        o.addProperty("payTypeDetail", payType);
        int kind = o.get("orderBusinessType").getAsInt();
        if (kind != SHOP_GOODS && kind != SHOP_CARD) {
            return;
        }
        // 购物送积分: one point per whole yuan paid.
        int points = new BigDecimal(text(o, "actualPrice")).intValue();
        if (points > 0) {
            AccountApi.addPoints(u, 1, points);
        }
        JsonObject g = catalogue.get(text(o, "goodsId"));
        int times = o.get("saleNumber").getAsInt();
        for (int i = 0; i < times; i++) {
            if (g.has("giftCoupons")) {
                for (JsonElement e : g.getAsJsonArray("giftCoupons")) {
                    giveCoupon(u, e.getAsJsonObject());
                }
            }
            if (g.has("giftTickets")) {
                for (int t = 0; t < g.get("giftTickets").getAsInt(); t++) {
                    giveTicket(u);
                }
            }
        }
    }

    /** A shop coupon made from the template, valid from today for its number of days. Hold the lock. */
    private void giveCoupon(User u, JsonObject template) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd");
        JsonObject coupon = new JsonObject();
        coupon.addProperty("couponId", "S" + nextCoupon++);
        coupon.addProperty("couponBusinessType", 2);
        coupon.addProperty("couponName", text(template, "couponName"));
        coupon.addProperty("couponPrice", text(template, "couponPrice"));
        coupon.addProperty("couponRestriction", text(template, "couponRestriction"));
        coupon.addProperty("createTime", f.format(c.getTime()));
        c.add(Calendar.DAY_OF_MONTH, template.get("days").getAsInt());
        coupon.addProperty("invalidTime", f.format(c.getTime()));
        coupon.addProperty("used", false);
        u.coupons.add(coupon);
    }

    /** A 双色球 ticket of the stage on sale, numbers picked at random (6 reds of 1-33, 1 blue of 1-16). */
    private void giveTicket(User u) {
        TreeSet<Integer> reds = new TreeSet<>();
        while (reds.size() < 6) {
            reds.add(1 + random.nextInt(33));
        }
        StringBuilder red = new StringBuilder();
        for (int n : reds) {
            red.append(red.length() == 0 ? "" : ",").append(String.format("%02d", n));
        }
        String time = now();
        JsonObject model = new JsonObject();
        model.addProperty("ballType", 1);
        model.addProperty("stageNumber", String.valueOf(stage));
        model.addProperty("bettingNumberRed", red.toString());
        model.addProperty("bettingNumberBlue", String.format("%02d", 1 + random.nextInt(16)));
        model.addProperty("salesTime", time);
        JsonObject o = new JsonObject();
        o.addProperty("orderId", "CP" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + String.format("%04d", nextOrder++));
        o.addProperty("orderBusinessType", LOTTERY);
        o.addProperty("orderType", 30);
        o.addProperty("orderMainStatus", 5000);
        o.addProperty("orderBusinessStatus", LOTTERY_OPEN);
        o.addProperty("payTypeDetail", 0);
        o.addProperty("modelType", 100);
        o.addProperty("modelJson", Reply.GSON.toJson(model));
        o.addProperty("merName", "双色球 第" + stage + "期");
        o.addProperty("merIcon", "");
        o.addProperty("initialPrice", "2.00");
        o.addProperty("actualPrice", "0.00");
        o.addProperty("createTime", time);
        o.addProperty("payTime", time);
        u.orders.add(o);
        openTickets.add(o);
    }

    /**
     * The lottery centre's result for the stage on sale: bettingNumberRed (6 numbers, comma-separated) and
     * bettingNumberBlue. Its tickets are settled: won (9602) with the blue number or at least 4 reds right,
     * else not won (9601). The next stage goes on sale.
     */
    private Reply draw(String red, String blue) {
        List<Integer> drawnRed = numbers(red);
        List<Integer> drawnBlue = numbers(blue);
        if (drawnRed.size() != 6 || drawnBlue.size() != 1) {
            return Reply.refused("开奖号码不正确");
        }
        Map<String, Object> value = new LinkedHashMap<>();
        int won = 0;
        synchronized (store) {
            for (JsonObject o : openTickets) {
                JsonObject model = Reply.GSON.fromJson(text(o, "modelJson"), JsonObject.class);
                List<Integer> mine = numbers(text(model, "bettingNumberRed"));
                mine.retainAll(drawnRed);
                boolean blueRight = numbers(text(model, "bettingNumberBlue")).equals(drawnBlue);
                boolean win = blueRight || mine.size() >= 4;
                o.addProperty("orderBusinessStatus", win ? AccountApi.LOTTERY_WON : LOTTERY_LOST);
                o.addProperty("orderMainStatus", DONE);
                won += win ? 1 : 0;
            }
            value.put("stageNumber", String.valueOf(stage));
            value.put("tickets", openTickets.size());
            value.put("won", won);
            openTickets.clear();
            stage++;
        }
        return Reply.ok("开奖成功", value);
    }

    /** The shop's back office ships the paid goods order orderId (logisticsName, logisticsCode, deliveryCode). */
    private Reply deliver(Request r) {
        String orderId = r.param("orderId");
        User u = store.orderOwner(orderId);
        if (u == null) {
            return Reply.refused("订单不存在");
        }
        if (r.param("logisticsName").isEmpty() || r.param("deliveryCode").isEmpty()) {
            return Reply.refused("请填写物流公司和快递单号");
        }
        synchronized (store) {
            JsonObject o = find(u.orders, "orderId", orderId);
            if (o.get("orderBusinessStatus").getAsInt() != NOT_SHIPPED) {
                return Reply.refused("该订单不能发货");
            }
            o.addProperty("logisticsName", r.param("logisticsName"));
            o.addProperty("logisticsCode", r.param("logisticsCode"));
            o.addProperty("deliveryCode", r.param("deliveryCode"));
            o.addProperty("orderBusinessStatus", SHIPPED);
        }
        return Reply.ok("发货成功", null);
    }

    /** The user's shipped order is received: 9130 已完成. */
    private Reply confirmReceipt(String orderId, User u) {
        synchronized (store) {
            JsonObject o = find(u.orders, "orderId", orderId);
            if (o == null || o.get("orderBusinessStatus").getAsInt() != SHIPPED) {
                return Reply.refused("该订单不能确认收货");
            }
            o.addProperty("orderBusinessStatus", RECEIVED);
            o.addProperty("orderMainStatus", DONE);
        }
        return Reply.ok("确认收货成功", null);
    }

    /** The user's shop order orderId: value.orderInfo. */
    private Reply shopOrder(String orderId, User u) {
        synchronized (store) {
            JsonObject o = find(u.orders, "orderId", orderId);
            int kind = o == null ? 0 : o.get("orderBusinessType").getAsInt();
            if (kind != SHOP_GOODS && kind != SHOP_CARD) {
                return Reply.refused("订单不存在");
            }
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("orderInfo", o.deepCopy());
            return Reply.ok("查询成功", value);
        }
    }

    /**
     * pageRows, pageNo (from 1), orderType ("1" unfinished: orderBusinessStatus below 9000, "2" finished, else all):
     * one page of the user's orders (or lottery tickets only), newest first; totalCount counts them all.
     */
    private Reply orderList(Request r, User u, boolean lotteryOnly) {
        int rows = Math.max(1, number(r.param("pageRows"), 20));
        int page = Math.max(1, number(r.param("pageNo"), 1));
        String type = r.param("orderType");
        List<JsonObject> list = new ArrayList<>();
        int total = 0;
        synchronized (store) {
            for (int i = u.orders.size() - 1; i >= 0; i--) {
                JsonObject o = u.orders.get(i);
                int status = o.get("orderBusinessStatus").getAsInt();
                boolean lottery = o.has("modelType") && o.get("modelType").getAsInt() == 100;
                if ((lotteryOnly && !lottery) || ("1".equals(type) && status >= DONE)
                        || ("2".equals(type) && status < DONE)) {
                    continue;
                }
                total++;
                if (total > (page - 1) * rows && list.size() < rows) {
                    list.add(o.deepCopy());
                }
            }
        }
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("totalCount", total);
        value.put("queryTime", now());
        value.put("orderList", list);
        return Reply.ok("查询成功", value);
    }

    /** The activities whose first and last day take in today. */
    private Reply currentActivities() {
        String today = day(new Date());
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject a : activities) {
            if (today.compareTo(text(a, "startDay")) >= 0 && today.compareTo(text(a, "endDay")) <= 0) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (String key : Arrays.asList("exhibitionActivityTitle", "exhibitionActivityDesc",
                        "exhibitionActivityImage", "exhibitionActivityUrl")) {
                    row.put(key, text(a, key));
                }
                list.add(row);
            }
        }
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("activityExhibitionList", list);
        return Reply.ok("查询成功", value);
    }

    private JsonObject goods(String goodsId, int businessType, String name, String img, JsonObject... skus) {
        JsonObject g = new JsonObject();
        g.addProperty("goodsId", goodsId);
        g.addProperty("businessType", businessType);
        g.addProperty("goodsName", name);
        g.addProperty("goodsImg", img);
        JsonObject bySku = new JsonObject();
        for (JsonObject s : skus) {
            bySku.add(text(s, "skuId"), s);
        }
        g.add("skus", bySku);
        catalogue.put(goodsId, g);
        return g;
    }

    private static JsonObject sku(String skuId, String attrName, String attrValue, String price) {
        JsonObject s = new JsonObject();
        s.addProperty("skuId", skuId);
        s.addProperty("attrName", attrName);
        s.addProperty("attrValue", attrValue);
        s.addProperty("price", price);
        return s;
    }

    private static JsonObject coupon(String name, String price, String restriction, int days) {
        JsonObject c = new JsonObject();
        c.addProperty("couponName", name);
        c.addProperty("couponPrice", price);
        c.addProperty("couponRestriction", restriction);
        c.addProperty("days", days);
        return c;
    }

    private void activity(String title, String desc, String image, String url, String startDay, String endDay) {
        JsonObject a = new JsonObject();
        a.addProperty("exhibitionActivityTitle", title);
        a.addProperty("exhibitionActivityDesc", desc);
        a.addProperty("exhibitionActivityImage", image);
        a.addProperty("exhibitionActivityUrl", url);
        a.addProperty("startDay", startDay);
        a.addProperty("endDay", endDay);
        activities.add(a);
    }

    private static List<Integer> numbers(String list) {
        List<Integer> out = new ArrayList<>();
        for (String s : list.split(",")) {
            int n = number(s, -1);
            if (n >= 0) {
                out.add(n);
            }
        }
        return out;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String hash(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }
}
