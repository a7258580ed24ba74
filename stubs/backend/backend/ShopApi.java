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

        Calendar calendar = Calendar.getInstance();
        String today = day(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, 30);
        String inMonth = day(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, -60);
        String monthAgo = day(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, 20);
        String tenDaysAgo = day(calendar.getTime());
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
            public Reply handle(Request request) {
                boolean ok = "TRADE_SUCCESS".equals(request.param("trade_status"))
                        || "TRADE_FINISHED".equals(request.param("trade_status"));
                return notice(request.param("out_trade_no"), ok, request.param("total_amount"), PAY_ALIPAY)
                        ? Reply.bytes("text/plain;charset=utf-8", "success".getBytes(StandardCharsets.UTF_8))
                        : Reply.bytes("text/plain;charset=utf-8", "fail".getBytes(StandardCharsets.UTF_8));
            }
        });
        routes.add("wxpayNotify.aj", new Handler() {
            @Override
            public Reply handle(Request request) {
                String yuan = "";
                try {
                    yuan = new BigDecimal(request.param("total_fee")).movePointLeft(2).toPlainString();
                } catch (NumberFormatException e) {
                    // no amount: refused below
                }
                boolean done = notice(request.param("out_trade_no"), "SUCCESS".equals(request.param("result_code")), yuan,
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
    private Reply createOrder(Request request, User user) {
        JsonObject goods = catalogue.get(request.param("goodsId"));
        JsonObject sku = null;
        if (goods != null) {
            // Pages that pick no spec (productId "") buy the goods' first one.
            JsonObject skus = goods.getAsJsonObject("skus");
            String skuId = request.param("productId").isEmpty() ? skus.keySet().iterator().next() : request.param("productId");
            sku = skus.getAsJsonObject(skuId);
        }
        if (sku == null) {
            return Reply.refused("商品不存在");
        }
        int quantity = number(request.param("saleNumber"), 0);
        if (quantity < 1) {
            return Reply.refused("购买数量不正确");
        }
        BigDecimal unit = new BigDecimal(text(sku, "price"));
        BigDecimal initial = unit.multiply(BigDecimal.valueOf(quantity)).setScale(2, RoundingMode.HALF_UP);
        synchronized (store) {
            JsonObject address = find(user.addresses, "addressId", request.param("takeAddressId"));
            if (address == null) {
                return Reply.refused("请选择收货地址");
            }
            BigDecimal actual = initial;
            JsonObject coupon = null;
            if (!request.param("userCouponId").isEmpty()) {
                coupon = find(user.coupons, "couponId", request.param("userCouponId"));
                if (coupon == null || !usable(coupon, initial)) {
                    return Reply.refused("该优惠券不能使用");
                }
                actual = initial.subtract(new BigDecimal(text(coupon, "couponPrice"))).max(BigDecimal.ZERO)
                        .setScale(2, RoundingMode.HALF_UP);
                coupon.addProperty("used", true);
            }
            String orderId = "SC" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                    + String.format("%04d", nextOrder++);
            JsonObject order = new JsonObject();
            order.addProperty("orderId", orderId);
            order.addProperty("orderBusinessType", goods.get("businessType").getAsInt());
            order.addProperty("orderType", 10);
            order.addProperty("orderMainStatus", UNPAID);
            order.addProperty("orderBusinessStatus", UNPAID);
            order.addProperty("paidStatus", goods.get("businessType").getAsInt() == SHOP_GOODS ? NOT_SHIPPED : DONE);
            order.addProperty("payTypeDetail", 0);
            order.addProperty("modelType", 0);
            order.addProperty("merName", MER_NAME);
            order.addProperty("merIcon", MER_ICON);
            order.addProperty("goodsId", text(goods, "goodsId"));
            order.addProperty("skuId", text(sku, "skuId"));
            order.addProperty("saleNumber", quantity);
            order.addProperty("initialPrice", initial.toPlainString());
            order.addProperty("actualPrice", actual.toPlainString());
            order.addProperty("freightPrice", "0.00");
            order.addProperty("userCouponId", coupon == null ? "" : text(coupon, "couponId"));
            order.addProperty("userRealName", text(address, "name"));
            order.addProperty("userMobile", text(address, "mobilePhone"));
            order.addProperty("takeAddress", text(address, "fullAddress"));
            order.addProperty("createTime", now());
            order.addProperty("payTime", "");
            order.addProperty("logisticsName", "");
            order.addProperty("logisticsCode", "");
            order.addProperty("deliveryCode", "");
            JsonArray skuList = new JsonArray();
            JsonObject attr = new JsonObject();
            attr.addProperty("attrName", text(sku, "attrName"));
            attr.addProperty("attrValue", text(sku, "attrValue"));
            skuList.add(attr);
            order.add("skuList", skuList);
            JsonObject spu = new JsonObject();
            spu.addProperty("spuId", Integer.parseInt(text(goods, "goodsId")));
            spu.addProperty("skuId", Integer.parseInt(text(sku, "skuId")));
            spu.addProperty("spuName", text(goods, "goodsName"));
            spu.addProperty("spuImg", text(goods, "goodsImg"));
            spu.addProperty("initialUnitPrice", unit.doubleValue());
            spu.addProperty("actualUnitPrice", unit.doubleValue());
            spu.addProperty("saleNumber", quantity);
            spu.addProperty("totalPrice", initial.doubleValue());
            order.addProperty("spuJson", Reply.GSON.toJson(spu));
            user.orders.add(order);
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("orderId", orderId);
            return Reply.ok("下单成功", value);
        }
    }

    /** price: the user's unused, unexpired shop coupons whose threshold the price reaches. */
    private Reply usableCoupons(String price, User user) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(price.trim());
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (store) {
            for (JsonObject coupon : user.coupons) {
                if (coupon.has("couponBusinessType") && coupon.get("couponBusinessType").getAsInt() == 2 && usable(coupon, amount)) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (String key : Arrays.asList("couponId", "couponName", "couponPrice", "couponRestriction",
                            "createTime", "invalidTime")) {
                        row.put(key, text(coupon, key));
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
    private boolean usable(JsonObject coupon, BigDecimal amount) {
        if (!coupon.has("couponBusinessType") || coupon.get("couponBusinessType").getAsInt() != 2
                || coupon.get("used").getAsBoolean()) {
            return false;
        }
        try {
            Date last = new SimpleDateFormat("yyyy.MM.dd").parse(text(coupon, "invalidTime"));
            if (day(new Date()).compareTo(day(last)) > 0) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        return amount.compareTo(new BigDecimal(text(coupon, "couponRestriction"))) >= 0;
    }

    /** The user's unpaid order of one of the kinds: the Alipay order string for it (value.payCode). */
    private Reply alipay(String orderId, User user, int kind1, int kind2) {
        synchronized (store) {
            JsonObject order = payable(user, orderId, kind1, kind2);
            if (order == null) {
                return Reply.refused("该订单不能支付");
            }
            StringBuilder biz = new StringBuilder("{\"out_trade_no\":\"").append(orderId)
                    .append("\",\"total_amount\":\"").append(text(order, "actualPrice"))
                    .append("\",\"subject\":\"").append(text(order, "merName"))
                    .append("\",\"product_code\":\"QUICK_MSECURITY_PAY\"}");
            String unsigned = "app_id=2021000000000001&biz_content=" + encode(biz.toString())
                    + "&charset=utf-8&method=alipay.trade.app.pay&notify_url="
                    + encode("https://app.api.orders.example/web.app/pay/alipayNotify.aj")
                    + "&sign_type=RSA2&timestamp=" + encode(now()) + "&version=1.0";
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("orderId", orderId);
            // The sign added here is a hex SHA-256 digest of the unsigned string. Alipay's
            // sign_type=RSA2 names an RSA signature with SHA-256, which Alipay checks against the
            // merchant's public key.
            value.put("payCode", unsigned + "&sign=" + encode(hash(unsigned)));
            return Reply.ok("", value);
        }
    }

    /** The user's unpaid order of one of the kinds: a WeChat prepay (value.payCode = prepay id, noncestr, ...). */
    private Reply wechat(String orderId, User user, int kind1, int kind2) {
        synchronized (store) {
            JsonObject order = payable(user, orderId, kind1, kind2);
            if (order == null) {
                return Reply.refused("该订单不能支付");
            }
            // The prepay id is made up here from random bytes. With WeChat Pay, a prepay id is
            // issued by WeChat's unified order API.
            String prepayId = "wx" + hex(14);
            String nonce = hex(16);
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            order.addProperty("prepayId", prepayId);
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("orderId", orderId);
            value.put("payCode", prepayId);
            value.put("noncestr", nonce);
            value.put("timestamp", timestamp);
            // This sign is a keyless SHA-256 digest, upper-cased. WeChat Pay's APP sign is made
            // over these fields together with the merchant's API key.
            value.put("sign", hash("appid=YOUR_WECHAT_APP_ID&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                    + "YOUR_WECHAT_PARTNER_ID&prepayid=" + prepayId + "&timestamp=" + timestamp).toUpperCase());
            return Reply.ok("", value);
        }
    }

    /** The user's order orderId if it is of one of the kinds and unpaid; else null. Hold the store's lock. */
    private static JsonObject payable(User user, String orderId, int kind1, int kind2) {
        JsonObject order = find(user.orders, "orderId", orderId);
        if (order == null) {
            return null;
        }
        int kind = order.get("orderBusinessType").getAsInt();
        return (kind == kind1 || kind == kind2) && order.get("orderBusinessStatus").getAsInt() == UNPAID ? order : null;
    }

    /**
     * A payment notice: when the payment succeeded for the order's whole amount, the unpaid order is paid.
     * True when the notice is settled (a repeated notice of a paid order included).
     */
    private boolean notice(String orderId, boolean succeeded, String amount, int payType) {
        User user = store.orderOwner(orderId);
        if (user == null) {
            return false;
        }
        synchronized (store) {
            JsonObject order = find(user.orders, "orderId", orderId);
            if (order.get("orderBusinessStatus").getAsInt() != UNPAID) {
                return true;
            }
            if (!succeeded) {
                return true;
            }
            if (!order.has("paidStatus")) {
                return false;
            }
            try {
                if (new BigDecimal(amount).compareTo(new BigDecimal(text(order, "actualPrice"))) != 0) {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
            paid(user, order, payType);
            return true;
        }
    }

    /** Moves the order to its paid state; a shop order earns points and hands out its gifts. Hold the lock. */
    private void paid(User user, JsonObject order, int payType) {
        int next = order.get("paidStatus").getAsInt();
        order.addProperty("orderBusinessStatus", next);
        order.addProperty("orderMainStatus", next >= DONE ? DONE : 5000);
        order.addProperty("payTime", now());
        order.addProperty("payTypeDetail", payType);
        int kind = order.get("orderBusinessType").getAsInt();
        if (kind != SHOP_GOODS && kind != SHOP_CARD) {
            return;
        }
        // 购物送积分: one point per whole yuan paid.
        int points = new BigDecimal(text(order, "actualPrice")).intValue();
        if (points > 0) {
            AccountApi.addPoints(user, 1, points);
        }
        JsonObject goods = catalogue.get(text(order, "goodsId"));
        int times = order.get("saleNumber").getAsInt();
        for (int i = 0; i < times; i++) {
            if (goods.has("giftCoupons")) {
                for (JsonElement gift : goods.getAsJsonArray("giftCoupons")) {
                    giveCoupon(user, gift.getAsJsonObject());
                }
            }
            if (goods.has("giftTickets")) {
                for (int t = 0; t < goods.get("giftTickets").getAsInt(); t++) {
                    giveTicket(user);
                }
            }
        }
    }

    /** A shop coupon made from the template, valid from today for its number of days. Hold the lock. */
    private void giveCoupon(User user, JsonObject template) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        JsonObject coupon = new JsonObject();
        coupon.addProperty("couponId", "S" + nextCoupon++);
        coupon.addProperty("couponBusinessType", 2);
        coupon.addProperty("couponName", text(template, "couponName"));
        coupon.addProperty("couponPrice", text(template, "couponPrice"));
        coupon.addProperty("couponRestriction", text(template, "couponRestriction"));
        coupon.addProperty("createTime", format.format(calendar.getTime()));
        calendar.add(Calendar.DAY_OF_MONTH, template.get("days").getAsInt());
        coupon.addProperty("invalidTime", format.format(calendar.getTime()));
        coupon.addProperty("used", false);
        user.coupons.add(coupon);
    }

    /** A 双色球 ticket of the stage on sale, numbers picked at random (6 reds of 1-33, 1 blue of 1-16). */
    private void giveTicket(User user) {
        TreeSet<Integer> reds = new TreeSet<>();
        while (reds.size() < 6) {
            reds.add(1 + random.nextInt(33));
        }
        StringBuilder red = new StringBuilder();
        for (int ball : reds) {
            red.append(red.length() == 0 ? "" : ",").append(String.format("%02d", ball));
        }
        String time = now();
        JsonObject model = new JsonObject();
        model.addProperty("ballType", 1);
        model.addProperty("stageNumber", String.valueOf(stage));
        model.addProperty("bettingNumberRed", red.toString());
        model.addProperty("bettingNumberBlue", String.format("%02d", 1 + random.nextInt(16)));
        model.addProperty("salesTime", time);
        JsonObject ticket = new JsonObject();
        ticket.addProperty("orderId", "CP" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + String.format("%04d", nextOrder++));
        ticket.addProperty("orderBusinessType", LOTTERY);
        ticket.addProperty("orderType", 30);
        ticket.addProperty("orderMainStatus", 5000);
        ticket.addProperty("orderBusinessStatus", LOTTERY_OPEN);
        ticket.addProperty("payTypeDetail", 0);
        ticket.addProperty("modelType", 100);
        ticket.addProperty("modelJson", Reply.GSON.toJson(model));
        ticket.addProperty("merName", "双色球 第" + stage + "期");
        ticket.addProperty("merIcon", "");
        ticket.addProperty("initialPrice", "2.00");
        ticket.addProperty("actualPrice", "0.00");
        ticket.addProperty("createTime", time);
        ticket.addProperty("payTime", time);
        user.orders.add(ticket);
        openTickets.add(ticket);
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
            for (JsonObject ticket : openTickets) {
                JsonObject model = Reply.GSON.fromJson(text(ticket, "modelJson"), JsonObject.class);
                List<Integer> mine = numbers(text(model, "bettingNumberRed"));
                mine.retainAll(drawnRed);
                boolean blueRight = numbers(text(model, "bettingNumberBlue")).equals(drawnBlue);
                boolean win = blueRight || mine.size() >= 4;
                ticket.addProperty("orderBusinessStatus", win ? AccountApi.LOTTERY_WON : LOTTERY_LOST);
                ticket.addProperty("orderMainStatus", DONE);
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
    private Reply deliver(Request request) {
        String orderId = request.param("orderId");
        User user = store.orderOwner(orderId);
        if (user == null) {
            return Reply.refused("订单不存在");
        }
        if (request.param("logisticsName").isEmpty() || request.param("deliveryCode").isEmpty()) {
            return Reply.refused("请填写物流公司和快递单号");
        }
        synchronized (store) {
            JsonObject order = find(user.orders, "orderId", orderId);
            if (order.get("orderBusinessStatus").getAsInt() != NOT_SHIPPED) {
                return Reply.refused("该订单不能发货");
            }
            order.addProperty("logisticsName", request.param("logisticsName"));
            order.addProperty("logisticsCode", request.param("logisticsCode"));
            order.addProperty("deliveryCode", request.param("deliveryCode"));
            order.addProperty("orderBusinessStatus", SHIPPED);
        }
        return Reply.ok("发货成功", null);
    }

    /** The user's shipped order is received: 9130 已完成. */
    private Reply confirmReceipt(String orderId, User user) {
        synchronized (store) {
            JsonObject order = find(user.orders, "orderId", orderId);
            if (order == null || order.get("orderBusinessStatus").getAsInt() != SHIPPED) {
                return Reply.refused("该订单不能确认收货");
            }
            order.addProperty("orderBusinessStatus", RECEIVED);
            order.addProperty("orderMainStatus", DONE);
        }
        return Reply.ok("确认收货成功", null);
    }

    /** The user's shop order orderId: value.orderInfo. */
    private Reply shopOrder(String orderId, User user) {
        synchronized (store) {
            JsonObject order = find(user.orders, "orderId", orderId);
            int kind = order == null ? 0 : order.get("orderBusinessType").getAsInt();
            if (kind != SHOP_GOODS && kind != SHOP_CARD) {
                return Reply.refused("订单不存在");
            }
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("orderInfo", order.deepCopy());
            return Reply.ok("查询成功", value);
        }
    }

    /**
     * pageRows, pageNo (from 1), orderType ("1" unfinished: orderBusinessStatus below 9000, "2" finished, else all):
     * one page of the user's orders (or lottery tickets only), newest first; totalCount counts them all.
     */
    private Reply orderList(Request request, User user, boolean lotteryOnly) {
        int rows = Math.max(1, number(request.param("pageRows"), 20));
        int page = Math.max(1, number(request.param("pageNo"), 1));
        String type = request.param("orderType");
        List<JsonObject> list = new ArrayList<>();
        int total = 0;
        synchronized (store) {
            for (int i = user.orders.size() - 1; i >= 0; i--) {
                JsonObject order = user.orders.get(i);
                int status = order.get("orderBusinessStatus").getAsInt();
                boolean lottery = order.has("modelType") && order.get("modelType").getAsInt() == 100;
                if ((lotteryOnly && !lottery) || ("1".equals(type) && status >= DONE)
                        || ("2".equals(type) && status < DONE)) {
                    continue;
                }
                total++;
                if (total > (page - 1) * rows && list.size() < rows) {
                    list.add(order.deepCopy());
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
        for (JsonObject activity : activities) {
            if (today.compareTo(text(activity, "startDay")) >= 0 && today.compareTo(text(activity, "endDay")) <= 0) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (String key : Arrays.asList("exhibitionActivityTitle", "exhibitionActivityDesc",
                        "exhibitionActivityImage", "exhibitionActivityUrl")) {
                    row.put(key, text(activity, key));
                }
                list.add(row);
            }
        }
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("activityExhibitionList", list);
        return Reply.ok("查询成功", value);
    }

    private JsonObject goods(String goodsId, int businessType, String name, String img, JsonObject... skus) {
        JsonObject goods = new JsonObject();
        goods.addProperty("goodsId", goodsId);
        goods.addProperty("businessType", businessType);
        goods.addProperty("goodsName", name);
        goods.addProperty("goodsImg", img);
        JsonObject bySku = new JsonObject();
        for (JsonObject sku : skus) {
            bySku.add(text(sku, "skuId"), sku);
        }
        goods.add("skus", bySku);
        catalogue.put(goodsId, goods);
        return goods;
    }

    private static JsonObject sku(String skuId, String attrName, String attrValue, String price) {
        JsonObject sku = new JsonObject();
        sku.addProperty("skuId", skuId);
        sku.addProperty("attrName", attrName);
        sku.addProperty("attrValue", attrValue);
        sku.addProperty("price", price);
        return sku;
    }

    private static JsonObject coupon(String name, String price, String restriction, int days) {
        JsonObject template = new JsonObject();
        template.addProperty("couponName", name);
        template.addProperty("couponPrice", price);
        template.addProperty("couponRestriction", restriction);
        template.addProperty("days", days);
        return template;
    }

    private void activity(String title, String desc, String image, String url, String startDay, String endDay) {
        JsonObject activity = new JsonObject();
        activity.addProperty("exhibitionActivityTitle", title);
        activity.addProperty("exhibitionActivityDesc", desc);
        activity.addProperty("exhibitionActivityImage", image);
        activity.addProperty("exhibitionActivityUrl", url);
        activity.addProperty("startDay", startDay);
        activity.addProperty("endDay", endDay);
        activities.add(activity);
    }

    private static List<Integer> numbers(String list) {
        List<Integer> out = new ArrayList<>();
        for (String part : list.split(",")) {
            int value = number(part, -1);
            if (value >= 0) {
                out.add(value);
            }
        }
        return out;
    }

    private String hex(int bytes) {
        byte[] out = new byte[bytes];
        random.nextBytes(out);
        StringBuilder sb = new StringBuilder();
        for (byte x : out) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : digest) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
