// Part of the stand-in backend (see Main): meal cards and their recharge, equity cards, coupons, rights.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Meal cards (MealCardActivity, AddCardActivity, CardDetailActivity, CardFragment, the pay-code screens), their
 * recharge by Alipay (CardShowActivity, CardRechargeOrderActivity, RechargeCardSucActivity), 八爪通 equity
 * cards and their activation (NewCardListActivity, EnableCard_Activity), coupons (QuanActivity, the pay-code
 * screen) and the rights the equity cards carry (NewAddFragment, MyWelfareActivity).
 *
 * A meal card is opened for a merchant of Store.merchants (addCardForMer.aj) and kept in User.cards (cardType
 * 10020). It gains balance two ways: a recharge order (User.orders, orderBusinessType 20100001) paid through
 * Alipay, which tells this server with its payment notice (rechargeCardAlipayNotify.aj, the notify_url of the
 * order string); or the canteen's counter, whose operator tops the card up (/operator/cards/topUp).
 *
 * Equity cards are printed cards of two products, kept here in stock. The counter sells one to a customer's
 * phone (/operator/cards/sellEquityCard); the customer activates it in the app with the card number and an
 * identity document (cardActivatingIdentity.aj), after which it is one of the user's cards (cardType 10011) and
 * the rights of its product are active for the user. Coupons (饭票) are handed out by the canteen's operator
 * (/operator/cards/issueCoupon) into User.coupons, beside the shop coupons of ShopApi.
 */
final class CardsApi {

    /** cardType of meal cards and of equity cards. */
    static final String MEAL_CARD = "10020";
    static final String EQUITY_CARD = "10011";
    /** orderBusinessType and orderType of a meal-card recharge order. */
    static final int RECHARGE_CARD = 20100001;
    static final int RECHARGE_ORDER_TYPE = 10;
    /** orderMainStatus / orderBusinessStatus: waiting for payment, done (the money is on the card). */
    static final int UNPAID = 1000;
    static final int DONE = 9000;
    /** payTypeDetail of Alipay. */
    static final int PAY_ALIPAY = 20;
    /** couponBusinessType of canteen coupons (饭票); ShopApi's shop coupons are 2. */
    static final int CANTEEN_COUPON = 1;

    private static final BigDecimal MIN_RECHARGE = new BigDecimal("1");
    private static final BigDecimal MAX_RECHARGE = new BigDecimal("500");
    private static final String NOTIFY_URL = "https://app.api.example/web.app/pay/rechargeCardAlipayNotify.aj";

    private final Store store;
    private final SecureRandom random = new SecureRandom();
    /** Equity card products by id: name, coverPage, rights (ids of rightsList). */
    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    /** The rights catalogue, in showing order. */
    private final List<JsonObject> rightsList = new ArrayList<>();
    /**
     * The printed equity cards by number: product, soldTo (phone, absent while in stock), activatedBy (userId,
     * absent until activated). Guarded by the store's lock.
     */
    private final Map<String, JsonObject> equityCards = new LinkedHashMap<>();
    /** Meal cards and recharge orders by id, with their holder; guarded by the store's lock. */
    private final Map<String, User> cardHolders = new LinkedHashMap<>();
    private final Map<String, User> orderHolders = new LinkedHashMap<>();
    /** Numbering of meal cards, orders and coupons; guarded by the store's lock. */
    private long nextCard = 1;
    private int nextOrder = 1;
    private int nextCoupon = 1;

    CardsApi(Store store) {
        this.store = store;
        rights(1, "每周一注双色球", "rights/lottery.png", "88", "八爪族彩票站", "激活后每周送一注双色球，中奖可兑到银行卡", 302);
        rights(2, "权益好礼兑换", "rights/gift.png", "35", "八爪族会员商城", "每月可免费兑换一件指定好礼", 101);
        rights(3, "会员商城九折", "rights/mall.png", "10", "八爪族会员商城", "会员商城全场商品九折", 102);
        product("gold", "八爪通金卡", "card/bzt_gold.png", 1, 2);
        product("silver", "八爪通银卡", "card/bzt_silver.png", 3);
        equityCard("880100001", "gold");
        equityCard("880100002", "gold");
        equityCard("880100003", "gold");
        equityCard("880200001", "silver");
        equityCard("880200002", "silver");
        equityCard("880200003", "silver");
    }

    private void rights(int id, String title, String img, String page, String merDesc, String desc, int goodsId) {
        JsonObject right = new JsonObject();
        right.addProperty("rightsInterestsId", id);
        right.addProperty("rightsInterestsTitle", title);
        right.addProperty("rightsInterestsImg", img);
        right.addProperty("rightsInterestsRule", 1);
        right.addProperty("rightsInterestsOnlyId", 1000 + id);
        right.addProperty("pageIdentificationCharacter", page);
        right.addProperty("merDesc", merDesc);
        right.addProperty("desc", desc);
        right.addProperty("defaultGoodsId", goodsId);
        rightsList.add(right);
    }

    private void product(String id, String name, String coverPage, int... rights) {
        JsonObject product = new JsonObject();
        product.addProperty("name", name);
        product.addProperty("coverPage", coverPage);
        JsonArray ids = new JsonArray();
        for (int rightId : rights) {
            ids.add(rightId);
        }
        product.add("rights", ids);
        products.put(id, product);
    }

    private void equityCard(String number, String product) {
        JsonObject card = new JsonObject();
        card.addProperty("number", number);
        card.addProperty("product", product);
        equityCards.put(number, card);
    }

    void register(Routes routes) {
        routes.addWithSession("selectCardListByUserId.aj", store, (r, u) -> cardList(u, r.param("cardType")));
        routes.addWithSession("addCardForMer.aj", store, (r, u) -> addCard(u, r.param("merId")));
        routes.addWithSession("selectCardDetail.aj", store, (r, u) -> cardDetail(u, r.param("cardId")));
        routes.addWithSession("createOnlineSecurityCodeForCard.aj", store, (r, u) -> securityCode(u, r.param("cardId")));
        routes.addWithSession("createAppRechargeCardOrder.aj", store, (r, u) -> createRecharge(u, r.param("cardId"), r.param("totalAmount"), r.header("randomKey")));
        routes.addWithSession("payOrderForRechargeByAlipay.aj", store, (r, u) -> alipay(u, r.param("orderId")));
        routes.add("rechargeCardAlipayNotify.aj", r -> Reply.bytes("text/plain;charset=utf-8", alipayNotice(r).getBytes(StandardCharsets.UTF_8)));
        routes.addWithSession("queryOrderCateenCardByOrderId.aj", store, (r, u) -> rechargeOrder(u, r.param("orderId")));
        routes.addWithSession("queryOrderCateenCardConfirmByOrderId.aj", store, (r, u) -> rechargeConfirm(u, r.param("orderId")));
        routes.addWithSession("getUserCanUseCouponList.aj", store, (r, u) -> canUseCoupons(u));
        routes.addWithSession("getUserCouponList.aj", store, (r, u) -> coupons(u, r.param("couponType")));
        routes.addWithSession("selectUserActivatingCardCount.aj", store, new Routes.SessionHandler() {
            @Override
            public Reply handle(Request request, User user) {
                Map<String, Object> value = new LinkedHashMap<>();
                synchronized (store) {
                    value.put("cardCount", String.valueOf(cardsToActivate(user)));
                }
                return Reply.ok("", value);
            }
        });
        routes.addWithSession("cardActivatingIdentity.aj", store, (r, u) -> activate(u, r));
        // The rights catalogue is shown to everyone (the 卡精彩 tab also opens logged out); a logged-in user sees
        // which rights are active for them.
        routes.add("selectRightsInterestsList.aj", r -> rightsCatalogue(store.sessionUser(r.header("token"), r.header("userId"))));
        routes.addWithSession("selectUserRightsInterestsList.aj", store, (r, u) -> userRights(u));
        routes.addFolder("/operator/cards/", r -> operator(r));
    }

    // ---- meal cards and equity cards held ----

    /** cardType: the user's cards of that type, oldest first. */
    private Reply cardList(User user, String cardType) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (store) {
            for (JsonObject card : user.cards) {
                if (text(card, "cardType").equals(cardType)) {
                    list.add(card.deepCopy());
                }
            }
        }
        return Reply.ok("", list);
    }

    /** merId: opens the user's meal card of that merchant, balance 0.00; value.cardId. One card per merchant. */
    private Reply addCard(User user, String merId) {
        synchronized (store) {
            JsonObject mer = store.merchants.get(merId);
            if (mer == null) {
                return Reply.refused("商户不存在");
            }
            for (JsonObject card : user.cards) {
                if (text(card, "cardType").equals(MEAL_CARD) && text(card, "merId").equals(merId)) {
                    return Reply.refused("您已经有该商户的餐卡了");
                }
            }
            String cardId = String.format("6%011d", nextCard++);
            user.cards.add(walletCard(user, cardId, merId, text(mer, "merName"), text(mer, "icon"), MEAL_CARD, "0"));
            cardHolders.put(cardId, user);
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("cardId", cardId);
            return Reply.ok("", value);
        }
    }

    /** A new card in the user's wallet: balance 0.00, flag 1, status 0, created now; its icon is also its cover. */
    private static JsonObject walletCard(User user, String cardId, String merId, String merName, String icon,
                                         String cardType, String cardStyle) {
        JsonObject card = new JsonObject();
        card.addProperty("cardId", cardId);
        card.addProperty("userId", user.userId);
        card.addProperty("merId", merId);
        card.addProperty("merName", merName);
        card.addProperty("icon", icon);
        card.addProperty("coverPage", icon);
        card.addProperty("cardBalance", "0.00");
        card.addProperty("cardType", cardType);
        card.addProperty("cardFlag", "1");
        card.addProperty("cardStyle", cardStyle);
        card.addProperty("cardStatus", "0");
        card.addProperty("createTime", now());
        return card;
    }

    /** cardId: the user's meal card and the places where it can be recharged (value.rechargeList). */
    private Reply cardDetail(User user, String cardId) {
        synchronized (store) {
            JsonObject card = mealCard(user, cardId);
            if (card == null) {
                return Reply.refused("没有这张餐卡");
            }
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("cardId", cardId);
            value.put("cardBalance", text(card, "cardBalance"));
            value.put("rechargeList", rechargePlaces(store.merchants.get(text(card, "merId"))));
            return Reply.ok("", value);
        }
    }

    /**
     * The counter of the merchant that issued the card, where the operator tops cards up: its name, address and
     * hours, and a picture of it.
     */
    private static List<Map<String, Object>> rechargePlaces(JsonObject mer) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (mer != null) {
            Map<String, Object> place = new LinkedHashMap<>();
            String hours = text(mer, "officeHours");
            place.put("rechargeTitle", text(mer, "merName") + " 收银台：" + text(mer, "address")
                    + (hours.isEmpty() ? "" : "（" + hours + "）"));
            place.put("rechargeImgPath", "counter/" + text(mer, "merId") + ".png");
            list.add(place);
        }
        return list;
    }

    /**
     * A fresh one-time code the user shows at the counter to pay by meal card (for cardId when given, else for
     * any of the user's meal cards), with the number of meal cards held.
     */
    private Reply securityCode(User user, String cardId) {
        synchronized (store) {
            if (!cardId.isEmpty() && mealCard(user, cardId) == null) {
                return Reply.refused("没有这张餐卡");
            }
            int count = 0;
            for (JsonObject card : user.cards) {
                if (text(card, "cardType").equals(MEAL_CARD)) {
                    count++;
                }
            }
            StringBuilder code = new StringBuilder("28");
            while (code.length() < 18) {
                code.append(random.nextInt(10));
            }
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("securityCode", code.toString());
            value.put("cardCount", count);
            value.put("cardId", cardId);
            return Reply.ok("", value);
        }
    }

    // ---- recharge by Alipay ----

    /**
     * cardId, totalAmount (yuan, 1 to 500), header randomKey: an unpaid recharge order of the user's meal card;
     * value.orderId. Asking again with the same randomKey for the same card and amount gives the same order.
     */
    private Reply createRecharge(User user, String cardId, String totalAmount, String randomKey) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(totalAmount).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return Reply.refused("请选择或填写金额");
        }
        if (amount.compareTo(MIN_RECHARGE) < 0 || amount.compareTo(MAX_RECHARGE) > 0) {
            return Reply.refused("充值金额只能为1到500元");
        }
        synchronized (store) {
            JsonObject card = mealCard(user, cardId);
            if (card == null) {
                return Reply.refused("没有这张餐卡");
            }
            JsonObject order = null;
            for (JsonObject old : user.orders) {
                if (randomKey != null && randomKey.equals(text(old, "randomKey")) && text(old, "cardId").equals(cardId)
                        && text(old, "actualPrice").equals(amount.toPlainString())
                        && old.get("orderBusinessStatus").getAsInt() == UNPAID) {
                    order = old;
                }
            }
            if (order == null) {
                order = new JsonObject();
                order.addProperty("orderId", "CZ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                        + String.format("%04d", nextOrder++));
                order.addProperty("orderBusinessType", RECHARGE_CARD);
                order.addProperty("orderType", RECHARGE_ORDER_TYPE);
                order.addProperty("orderMainStatus", UNPAID);
                order.addProperty("orderBusinessStatus", UNPAID);
                order.addProperty("payTypeDetail", 0);
                order.addProperty("merId", text(card, "merId"));
                order.addProperty("merName", text(card, "merName"));
                order.addProperty("merIcon", text(card, "icon"));
                order.addProperty("cardId", cardId);
                order.addProperty("initialPrice", amount.toPlainString());
                order.addProperty("actualPrice", amount.toPlainString());
                order.addProperty("couponPrice", 0);
                order.addProperty("createTime", now());
                order.addProperty("payTime", "");
                order.addProperty("randomKey", randomKey == null ? "" : randomKey);
                user.orders.add(order);
                orderHolders.put(text(order, "orderId"), user);
            }
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("orderId", text(order, "orderId"));
            return Reply.ok("", value);
        }
    }

    /** orderId: for the user's unpaid recharge order, the Alipay order string (value.payCode). */
    private Reply alipay(User user, String orderId) {
        synchronized (store) {
            JsonObject order = rechargeOrderOf(user, orderId);
            if (order == null) {
                return Reply.refused("订单不存在");
            }
            if (order.get("orderBusinessStatus").getAsInt() != UNPAID) {
                return Reply.refused("该订单已支付");
            }
            String biz = "{\"out_trade_no\":\"" + orderId + "\",\"total_amount\":\"" + text(order, "actualPrice")
                    + "\",\"subject\":\"餐卡充值-" + text(order, "merName") + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
            String payCode = "app_id=2021000000000006&biz_content=" + encode(biz)
                    + "&charset=utf-8&method=alipay.trade.app.pay&notify_url=" + encode(NOTIFY_URL)
                    + "&sign_type=RSA2&timestamp=" + encode(now()) + "&version=1.0";
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("orderId", orderId);
            value.put("payCode", payCode);
            return Reply.ok("", value);
        }
    }

    /**
     * Alipay's payment notice (form fields out_trade_no, trade_no, trade_status, total_amount): a successful
     * payment of the order's whole amount pays the order and puts the money on its card. Answers "success" once
     * the notice is settled (a repeated notice of a paid order too), else "failure" and Alipay sends it again.
     */
    private String alipayNotice(Request request) {
        String orderId = request.param("out_trade_no");
        String status = request.param("trade_status");
        synchronized (store) {
            User user = orderHolders.get(orderId);
            if (user == null) {
                return "failure";
            }
            JsonObject order = rechargeOrderOf(user, orderId);
            if (order.get("orderBusinessStatus").getAsInt() != UNPAID
                    || !(status.equals("TRADE_SUCCESS") || status.equals("TRADE_FINISHED"))) {
                return "success";
            }
            try {
                if (new BigDecimal(request.param("total_amount")).compareTo(new BigDecimal(text(order, "actualPrice"))) != 0) {
                    return "failure";
                }
            } catch (NumberFormatException e) {
                return "failure";
            }
            JsonObject card = mealCard(user, text(order, "cardId"));
            card.addProperty("cardBalance", money(card, "cardBalance").add(new BigDecimal(text(order, "actualPrice")))
                    .setScale(2, RoundingMode.HALF_UP).toPlainString());
            order.addProperty("orderMainStatus", DONE);
            order.addProperty("orderBusinessStatus", DONE);
            order.addProperty("payTypeDetail", PAY_ALIPAY);
            order.addProperty("payTime", now());
            order.addProperty("tradeNo", request.param("trade_no"));
            return "success";
        }
    }

    /** orderId: the user's recharge order (value.orderInfo). */
    private Reply rechargeOrder(User user, String orderId) {
        synchronized (store) {
            JsonObject order = rechargeOrderOf(user, orderId);
            if (order == null) {
                return Reply.refused("订单不存在");
            }
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("orderInfo", order.deepCopy());
            return Reply.ok("", value);
        }
    }

    /** orderId: the user's paid recharge order: payTime, actualPrice, qrCode (the order number), cardId. */
    private Reply rechargeConfirm(User user, String orderId) {
        synchronized (store) {
            JsonObject order = rechargeOrderOf(user, orderId);
            if (order == null) {
                return Reply.refused("订单不存在");
            }
            if (order.get("orderBusinessStatus").getAsInt() == UNPAID) {
                return Reply.refused("订单尚未支付");
            }
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("orderId", orderId);
            value.put("cardId", text(order, "cardId"));
            value.put("payTime", text(order, "payTime"));
            value.put("actualPrice", text(order, "actualPrice"));
            value.put("qrCode", orderId);
            return Reply.ok("", value);
        }
    }

    // ---- coupons ----

    /** The canteen coupons (饭票) the user can use now: not used, not expired. */
    private Reply canUseCoupons(User user) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (store) {
            for (JsonObject coupon : user.coupons) {
                if (couponBusinessType(coupon) != 2 && couponState(coupon) == 1) {
                    list.add(coupon(coupon));
                }
            }
        }
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("couponList", list);
        return Reply.ok("", value);
    }

    /**
     * couponType 1 (not used, not expired), 2 (used) or 3 (not used, expired): the user's coupons of that state,
     * newest first, and the number in each state.
     */
    private Reply coupons(User user, String couponType) {
        List<JsonObject> list = new ArrayList<>();
        int[] counts = new int[4];
        synchronized (store) {
            for (int i = user.coupons.size() - 1; i >= 0; i--) {
                JsonObject coupon = user.coupons.get(i);
                int state = couponState(coupon);
                counts[state]++;
                if (String.valueOf(state).equals(couponType)) {
                    list.add(coupon(coupon));
                }
            }
        }
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("canUseCount", counts[1]);
        value.put("usedCount", counts[2]);
        value.put("invalidCount", counts[3]);
        value.put("couponList", list);
        return Reply.ok("", value);
    }

    /** 1 usable, 2 used, 3 expired (its last day, invalidTime, is over). */
    static int couponState(JsonObject coupon) {
        if (coupon.get("used").getAsBoolean()) {
            return 2;
        }
        String last = text(coupon, "invalidTime").replace('.', '-');
        return last.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0 ? 3 : 1;
    }

    private static int couponBusinessType(JsonObject coupon) {
        return coupon.has("couponBusinessType") ? coupon.get("couponBusinessType").getAsInt() : CANTEEN_COUPON;
    }

    /** The coupon as the app reads it. */
    private static JsonObject coupon(JsonObject coupon) {
        JsonObject out = coupon.deepCopy();
        out.addProperty("couponBusinessType", couponBusinessType(coupon));
        out.addProperty("isUse", coupon.get("used").getAsBoolean() ? 1 : 0);
        out.addProperty("couponRestriction", money(coupon, "couponRestriction").intValue());
        out.remove("used");
        return out;
    }

    // ---- equity cards and rights ----

    /** The equity cards sold to the user's phone and not yet activated. Hold the lock. */
    private int cardsToActivate(User user) {
        int count = 0;
        for (JsonObject card : equityCards.values()) {
            if (user.phone.equals(text(card, "soldTo")) && !card.has("activatedBy")) {
                count++;
            }
        }
        return count;
    }

    /**
     * equityCardNumber, userName, identity, identityType (10 身份证, 20 港澳台身份证, 30 护照), mobilePhone: the sold,
     * not yet activated card becomes the user's (cardType 10011), with the holder's identity.
     */
    private Reply activate(User user, Request request) {
        String number = request.param("equityCardNumber").trim();
        if (request.param("userName").trim().isEmpty() || request.param("identity").trim().isEmpty()) {
            return Reply.refused("请填写姓名和证件号");
        }
        synchronized (store) {
            JsonObject card = equityCards.get(number);
            if (card == null || !card.has("soldTo")) {
                return Reply.refused("卡号不存在");
            }
            if (card.has("activatedBy")) {
                return Reply.refused("该卡已激活");
            }
            JsonObject product = products.get(text(card, "product"));
            card.addProperty("activatedBy", user.userId);
            JsonObject userCard = walletCard(user, number, "", text(product, "name"), text(product, "coverPage"),
                    EQUITY_CARD, "1");
            userCard.addProperty("holderName", request.param("userName").trim());
            userCard.addProperty("identityType", request.param("identityType"));
            userCard.addProperty("identity", request.param("identity").trim());
            userCard.addProperty("mobilePhone", request.param("mobilePhone"));
            user.cards.add(userCard);
            return Reply.ok("激活成功", null);
        }
    }

    /** The rights catalogue; isActivate 1 for the rights of the user's activated cards (none for nobody). */
    private Reply rightsCatalogue(User user) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (store) {
            List<Integer> active = user == null ? new ArrayList<Integer>() : rightsOf(user, true);
            for (JsonObject right : rightsList) {
                list.add(withActivate(right, active.contains(right.get("rightsInterestsId").getAsInt())));
            }
        }
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("rightsInterestsList", list);
        return Reply.ok("", value);
    }

    /** The rights of the user's equity cards: active (1) for the activated ones, 0 for those bought, not activated. */
    private Reply userRights(User user) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (store) {
            List<Integer> active = rightsOf(user, true);
            List<Integer> all = rightsOf(user, false);
            for (JsonObject right : rightsList) {
                int id = right.get("rightsInterestsId").getAsInt();
                if (all.contains(id)) {
                    list.add(withActivate(right, active.contains(id)));
                }
            }
        }
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("userRightsInterestsList", list);
        return Reply.ok("", value);
    }

    /** Ids of the rights of the user's activated equity cards, or (activatedOnly false) of those sold to them too. */
    private List<Integer> rightsOf(User user, boolean activatedOnly) {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject card : equityCards.values()) {
            boolean mine = user.userId.equals(text(card, "activatedBy"))
                    || (!activatedOnly && !card.has("activatedBy") && user.phone.equals(text(card, "soldTo")));
            if (mine) {
                for (JsonElement rightId : products.get(text(card, "product")).getAsJsonArray("rights")) {
                    ids.add(rightId.getAsInt());
                }
            }
        }
        return ids;
    }

    private static JsonObject withActivate(JsonObject right, boolean active) {
        JsonObject out = right.deepCopy();
        out.addProperty("isActivate", active ? 1 : 0);
        return out;
    }

    // ---- the canteen's operator ----

    /**
     * The counter's commands (not called by the app): /operator/cards/topUp (cardId, amount: puts the money on
     * the meal card), /operator/cards/issueCoupon (phone, couponPrice, couponRestriction, days, couponName,
     * couponDes: a 饭票 valid from today for that many days), /operator/cards/sellEquityCard (phone, product
     * gold or silver: the next card in stock is sold to the phone; answers its number) and
     * /operator/cards/creditTransitCurrency (phone, amount: puts 公交币 on the user). Plain-text answers.
     */
    private Reply operator(Request request) {
        String command = request.path.substring("/operator/cards/".length());
        String answer;
        synchronized (store) {
            if (command.equals("topUp")) {
                answer = topUp(request.param("cardId"), request.param("amount"));
            } else if (command.equals("issueCoupon")) {
                answer = issueCoupon(request);
            } else if (command.equals("sellEquityCard")) {
                answer = sellEquityCard(request.param("phone"), request.param("product"));
            } else if (command.equals("creditTransitCurrency")) {
                answer = creditTransitCurrency(store.userForPhone(request.param("phone")), request.param("amount"));
            } else {
                return Reply.notFound();
            }
        }
        return Reply.bytes("text/plain;charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    /** Hold the lock. */
    private String topUp(String cardId, String amount) {
        User user = cardHolders.get(cardId);
        if (user == null) {
            return "no such card";
        }
        BigDecimal add = positiveAmount(amount);
        if (add == null) {
            return "bad amount";
        }
        JsonObject card = mealCard(user, cardId);
        card.addProperty("cardBalance", money(card, "cardBalance").add(add).setScale(2, RoundingMode.HALF_UP).toPlainString());
        return text(card, "cardBalance");
    }

    /** The amount as a number above 0, or null. */
    private static BigDecimal positiveAmount(String amount) {
        try {
            BigDecimal value = new BigDecimal(amount);
            return value.signum() > 0 ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Hold the lock. */
    private String creditTransitCurrency(User user, String amount) {
        BigDecimal add = positiveAmount(amount);
        if (add == null) {
            return "bad amount";
        }
        user.transitCurrency = user.transitCurrency.add(add);
        return user.transitCurrency.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Hold the lock. */
    private String issueCoupon(Request request) {
        int days;
        BigDecimal price;
        BigDecimal restriction;
        try {
            days = Integer.parseInt(request.param("days"));
            price = new BigDecimal(request.param("couponPrice"));
            restriction = new BigDecimal(request.param("couponRestriction").isEmpty() ? "0" : request.param("couponRestriction"));
        } catch (NumberFormatException e) {
            return "bad coupon";
        }
        User user = store.userForPhone(request.param("phone"));
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        JsonObject coupon = new JsonObject();
        coupon.addProperty("couponId", "F" + nextCoupon++);
        coupon.addProperty("couponBusinessType", CANTEEN_COUPON);
        coupon.addProperty("couponName", request.param("couponName").isEmpty() ? "饭票" : request.param("couponName"));
        coupon.addProperty("couponDes", request.param("couponDes").isEmpty() ? "食堂刷卡消费可用" : request.param("couponDes"));
        coupon.addProperty("couponPrice", price.stripTrailingZeros().toPlainString());
        coupon.addProperty("couponRestriction", restriction.stripTrailingZeros().toPlainString());
        coupon.addProperty("createTime", format.format(cal.getTime()));
        cal.add(Calendar.DAY_OF_MONTH, days);
        coupon.addProperty("invalidTime", format.format(cal.getTime()));
        coupon.addProperty("used", false);
        user.coupons.add(coupon);
        return text(coupon, "couponId");
    }

    /** Hold the lock. */
    private String sellEquityCard(String phone, String product) {
        if (phone.isEmpty()) {
            return "no phone";
        }
        for (JsonObject card : equityCards.values()) {
            if (text(card, "product").equals(product) && !card.has("soldTo")) {
                card.addProperty("soldTo", phone);
                return text(card, "number");
            }
        }
        return "out of stock";
    }

    // ---- helpers ----

    /** The user's meal card cardId, or null. Hold the lock. */
    private static JsonObject mealCard(User user, String cardId) {
        for (JsonObject card : user.cards) {
            if (text(card, "cardType").equals(MEAL_CARD) && text(card, "cardId").equals(cardId)) {
                return card;
            }
        }
        return null;
    }

    /** The user's recharge order orderId, or null. Hold the lock. */
    private static JsonObject rechargeOrderOf(User user, String orderId) {
        for (JsonObject order : user.orders) {
            if (text(order, "orderId").equals(orderId) && order.get("orderBusinessType").getAsInt() == RECHARGE_CARD) {
                return order;
            }
        }
        return null;
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static BigDecimal money(JsonObject json, String key) {
        String value = text(json, key);
        return value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
