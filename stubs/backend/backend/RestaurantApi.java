// Part of the stand-in backend (see Main): restaurants, menus, meal bookings paid by meal card, pickup codes
// and pay-at-the-counter orders.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Paths web.app/merchant/* (NearbyFragment, TodayMeunActivity, RestaurantActivityDesign, SelectAddressActivity),
 * the booking orders (createCardPaidCardBookOrder.aj, queryOrderCateenInfoByOrderId.aj, checkWriteOffSucceed.aj,
 * orderRefund.aj, payOrderForReserveBy*.aj, queryUserBookOrderNoWriteoffList.aj) and the pay-at-the-counter
 * orders (createAppDirectPayOrder.aj, payOrderForDirectBy*.aj, queryOrderDirectPay*.aj).
 *
 * Merchants go into Store.merchants; each restaurant has three meals (1 breakfast, 2 lunch, 3 dinner), each
 * with a booking cut-off (bookEnd) and a pickup window. A booking is for the booking day: today while some
 * meal of the restaurant can still be booked, else tomorrow. Orders go into User.orders, where ShopApi lists
 * them (queryUserOrderListByPageCond.aj) and pays them on Alipay's and WeChat's payment notices (paidStatus).
 *
 * Two paths stand for parties outside the app: restaurantClock.aj (now = "yyyy-MM-dd HH:mm:ss" fixes this
 * area's clock, "" goes back to the real one) and restaurantWriteOff.aj (code = an order id or a pay
 * confirmation code: the restaurant checking the order at pickup).
 */
final class RestaurantApi {

    static final int BOOKING = 10100003;
    static final int DIRECT_PAY = 10100002;
    static final int MEAL_CARD_TYPE = 10020;

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter ID_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    private static final String[] MEAL_LISTS = {"breakfastList", "lunchList", "dinnerList"};

    private final Store store;
    private final SecureRandom random = new SecureRandom();
    /** Meal slots by restaurant merId; index 0..2 = bookType 1..3. */
    private final Map<String, Slot[]> slots = new HashMap<>();
    /** Dishes by deId, in menu order. */
    private final Map<Long, Dish> dishes = new LinkedHashMap<>();
    /** Every order of this area by orderId, and its user (guarded by the store's lock). */
    private final Map<String, JsonObject> orders = new HashMap<>();
    private final Map<String, User> owners = new HashMap<>();
    private int orderSeq;
    /** The fixed clock of restaurantClock.aj, or null for the real one. */
    private volatile LocalDateTime fixedNow;

    RestaurantApi(Store store) {
        this.store = store;
        synchronized (store) {
            merchant("10001", "八爪鱼共享餐厅", 1, "", "", true, "科技园路 88 号 1 楼", "06:30-20:00",
                    "各档口现做现卖，欢迎预订", 31.2310, 121.4740);
            merchant("20001", "川味小炒", 3, "10001", "八爪鱼共享餐厅", false, "科技园路 88 号 1 楼 A 区",
                    "10:00-20:00", "", 31.2310, 121.4740);
            merchant("20002", "北方面馆", 3, "10001", "八爪鱼共享餐厅", false, "科技园路 88 号 1 楼 B 区",
                    "06:30-20:00", "", 31.2310, 121.4740);
            merchant("10002", "阳光食堂", 2, "10003", "阳光餐饮集团", true, "创业大道 16 号 2 楼", "07:00-19:30",
                    "", 31.2400, 121.4800);
            merchant("10003", "阳光餐饮集团", 4, "", "", false, "创业大道 16 号", "", "", 31.2400, 121.4800);
        }
        slots.put("10001", new Slot[]{new Slot("09:00:00", "07:00:00", "09:30:00"),
                new Slot("11:00:00", "11:30:00", "13:00:00"), new Slot("17:00:00", "17:30:00", "19:30:00")});
        slots.put("10002", new Slot[]{new Slot("08:30:00", "07:30:00", "09:00:00"),
                new Slot("10:30:00", "11:00:00", "13:30:00"), new Slot("16:30:00", "17:00:00", "19:00:00")});
        dish(1001, "10001", "20001", "麻婆豆腐", "12.00", "麻辣鲜香，下饭首选", 2, 3);
        dish(1002, "10001", "20001", "回锅肉", "18.50", null, 2, 3);
        dish(1003, "10001", "20001", "豆浆油条", "5.00", "现磨豆浆配油条", 1);
        dish(1004, "10001", "20002", "牛肉面", "15.00", "手工拉面，大块牛肉", 2, 3);
        dish(1005, "10001", "20002", "小笼包", "8.00", "一笼八个", 1);
        dish(1006, "10002", "10002", "番茄炒蛋", "10.00", null, 2);
        dish(1007, "10002", "10002", "红烧鸡腿", "16.00", "整只鸡腿慢炖", 2, 3);
        dish(1008, "10002", "10002", "皮蛋瘦肉粥", "6.50", null, 1);
        dish(1009, "10002", "10002", "馒头", "1.50", null, 1, 2, 3);
    }

    private void merchant(String merId, String merName, int type, String parentId, String perentName,
                          boolean listed, String address, String officeHours, String notice, double lat, double lng) {
        JsonObject merchant = new JsonObject();
        merchant.addProperty("merId", merId);
        merchant.addProperty("merName", merName);
        merchant.addProperty("type", type);
        merchant.addProperty("parentId", parentId);
        merchant.addProperty("perentName", perentName);
        merchant.addProperty("listed", listed);
        merchant.addProperty("address", address);
        merchant.addProperty("officeHours", officeHours);
        merchant.addProperty("notice", notice);
        merchant.addProperty("feature", type == 1 ? "共享餐厅" : "食堂");
        merchant.addProperty("icon", "merchant/" + merId + ".png");
        merchant.addProperty("latitude", lat);
        merchant.addProperty("longitude", lng);
        store.merchants.put(merId, merchant);
    }

    private void dish(long deId, String merId, String boothId, String name, String price, String desc, int... meals) {
        dishes.put(deId, new Dish(deId, merId, boothId, name, new BigDecimal(price), desc, meals));
    }

    void register(Routes routes) {
        routes.add("selectNearbyMerchant.aj", r -> nearby(r));
        routes.add("selectMerchantAddressInfoByMerId.aj", r -> merchantInfo(r.param("merId")));
        routes.add("selectTodayEntrepot.aj", r -> todayMenu(r.param("merId"), false));
        routes.add("selectTodayEntrepotForShare.aj", r -> todayMenu(r.param("merId"), true));
        routes.add("selectEntrepotByBookTime.aj", r -> bookingMenu(r.param("merId"), r.param("merId"), r.param("bookType")));
        routes.add("selectEntrepotByBookTimeByBooth.aj", r -> bookingMenu(r.param("merId"), r.param("boothId"), r.param("bookType")));
        routes.add("selectEntrepotByBookTimeForShare.aj", r -> stalls(r.param("merId")));
        routes.addWithSession("createCardPaidCardBookOrder.aj", store, (r, u) -> bookByCard(r, u));
        routes.addWithSession("queryOrderCateenInfoByOrderId.aj", store, (r, u) -> orderInfo(u, r.param("orderId"), true));
        routes.addWithSession("queryOrderDirectPayByOrderId.aj", store, (r, u) -> orderInfo(u, r.param("orderId"), false));
        routes.addWithSession("checkWriteOffSucceed.aj", store, (r, u) -> writtenOff(u, r.param("orderId")));
        routes.addWithSession("orderRefund.aj", store, (r, u) -> refund(u, r.param("orderId")));
        routes.addWithSession("payOrderForReserveByAlipay.aj", store, (r, u) -> payCode(u, r.param("orderId"), BOOKING, false));
        routes.addWithSession("payOrderForReserveByWxpay.aj", store, (r, u) -> payCode(u, r.param("orderId"), BOOKING, true));
        routes.addWithSession("payOrderForDirectByAlipay.aj", store, (r, u) -> payCode(u, r.param("orderId"), DIRECT_PAY, false));
        routes.addWithSession("payOrderForDirectByWxpay.aj", store, (r, u) -> payCode(u, r.param("orderId"), DIRECT_PAY, true));
        routes.addWithSession("queryUserBookOrderNoWriteoffList.aj", store, (r, u) -> bookingsToPickUp(u));
        routes.addWithSession("createAppDirectPayOrder.aj", store, (r, u) -> createDirectPay(r, u));
        routes.addWithSession("queryOrderDirectPayConfirmByOrderId.aj", store, (r, u) -> confirmCode(u, r.param("orderId")));
        routes.add("restaurantClock.aj", new Handler() {
            @Override
            public Reply handle(Request request) {
                String now = request.param("now");
                fixedNow = now.isEmpty() ? null : LocalDateTime.parse(now, TIME);
                return Reply.ok("", null);
            }
        });
        routes.add("restaurantWriteOff.aj", r -> writeOff(r.param("code")));
    }

    // ---- merchants and menus ----

    /** latitude, longitude: the listed merchants, nearest first, with distance in whole metres. */
    private Reply nearby(Request request) {
        final double lat = parseDouble(request.param("latitude"));
        final double lng = parseDouble(request.param("longitude"));
        List<JsonObject> list = new ArrayList<>();
        synchronized (store) {
            for (JsonObject merchant : store.merchants.values()) {
                if (merchant.get("listed").getAsBoolean()) {
                    JsonObject row = merchantRow(merchant);
                    row.addProperty("distance", String.valueOf(metres(lat, lng,
                            merchant.get("latitude").getAsDouble(), merchant.get("longitude").getAsDouble())));
                    list.add(row);
                }
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(Long.parseLong(a.get("distance").getAsString()),
                        Long.parseLong(b.get("distance").getAsString()));
            }
        });
        return Reply.ok("", list);
    }

    private static JsonObject merchantRow(JsonObject merchant) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"merId", "merName", "notice", "feature", "officeHours", "address", "icon",
                "type", "parentId", "perentName"}) {
            row.add(key, merchant.get(key));
        }
        return row;
    }

    /** Great-circle distance, rounded to metres. */
    private static long metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    /** The merchant's header, at the top level of the reply (not under value). */
    private Reply merchantInfo(String merId) {
        JsonObject merchant;
        synchronized (store) {
            merchant = store.merchants.get(merId);
        }
        if (merchant == null) {
            return Reply.refused("商户不存在");
        }
        JsonObject header = new JsonObject();
        header.addProperty("status", Reply.OK);
        header.addProperty("message", "");
        header.addProperty("success", true);
        header.addProperty("failure", false);
        header.addProperty("error", false);
        header.add("merName", merchant.get("merName"));
        header.add("officeHours", merchant.get("officeHours"));
        header.add("notice", merchant.get("notice"));
        return Reply.bytes("application/json;charset=utf-8", Reply.GSON.toJson(header).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Today's dishes of a restaurant (all its stalls) or of one stall, by meal; forShare adds the stalls of
     * a shared restaurant.
     */
    private Reply todayMenu(String merId, boolean forShare) {
        JsonObject merchant;
        synchronized (store) {
            merchant = store.merchants.get(merId);
        }
        if (merchant == null) {
            return Reply.refused("商户不存在");
        }
        LocalDate today = now().toLocalDate();
        JsonObject value = new JsonObject();
        for (int meal = 1; meal <= 3; meal++) {
            JsonArray list = new JsonArray();
            for (Dish dish : dishes.values()) {
                if ((dish.merId.equals(merId) || dish.boothId.equals(merId)) && dish.servedAt(meal)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("id", String.valueOf(dish.deId));
                    row.addProperty("merId", dish.merId);
                    row.addProperty("boothId", dish.boothId);
                    row.addProperty("deId", String.valueOf(dish.deId));
                    row.addProperty("dishName", dish.name);
                    row.addProperty("dishPicture", dish.picture());
                    row.addProperty("dishPrice", money(dish.price));
                    row.add("merName", merchant.get("merName"));
                    list.add(row);
                }
            }
            value.add(MEAL_LISTS[meal - 1], list);
        }
        value.add("stalls", forShare ? stallList(merId) : new JsonArray());
        value.addProperty("date", DAY.format(today));
        value.addProperty("weekDay", WEEK[today.getDayOfWeek().getValue() - 1]);
        return Reply.ok("", value);
    }

    private JsonArray stallList(String merId) {
        JsonArray stalls = new JsonArray();
        synchronized (store) {
            for (JsonObject booth : store.merchants.values()) {
                if (booth.get("parentId").getAsString().equals(merId) && !booth.get("listed").getAsBoolean()) {
                    JsonObject stall = new JsonObject();
                    stall.add("boothId", booth.get("merId"));
                    stall.add("merName", booth.get("merName"));
                    stall.add("notice", booth.get("notice"));
                    stall.addProperty("phone", "");
                    stall.addProperty("rate", "");
                    stall.add("office_hours", booth.get("officeHours"));
                    stall.addProperty("dishPicture", "");
                    stall.addProperty("dishPrice", "");
                    stall.add("icon", booth.get("icon"));
                    stalls.add(stall);
                }
            }
        }
        return stalls;
    }

    /** The stalls of a shared restaurant and its booking day. */
    private Reply stalls(String merId) {
        if (!slots.containsKey(merId)) {
            return Reply.refused("商户不存在");
        }
        LocalDate day = bookingDay(merId);
        JsonObject value = new JsonObject();
        value.add("stalls", stallList(merId));
        value.addProperty("date", DAY.format(day));
        value.addProperty("weekDay", WEEK[day.getDayOfWeek().getValue() - 1]);
        return Reply.ok("", value);
    }

    /**
     * The booking menu of restaurant merId (boothId = one of its stalls, or the restaurant itself): the meal
     * asked for, or with bookType "" the first meal that can still be booked on the booking day.
     */
    private Reply bookingMenu(String merId, String boothId, String bookType) {
        Slot[] mealSlots = slots.get(merId);
        if (mealSlots == null) {
            return Reply.refused("商户不存在");
        }
        LocalDate day = bookingDay(merId);
        int meal;
        if (bookType.isEmpty()) {
            meal = 1;
            LocalDateTime now = now();
            while (meal <= 3 && day.equals(now.toLocalDate()) && !now.isBefore(day.atTime(mealSlots[meal - 1].bookEnd))) {
                meal++;
            }
        } else {
            meal = Integer.parseInt(bookType);
            if (meal < 1 || meal > 3) {
                return Reply.refused("餐次不存在");
            }
        }
        JsonObject value = new JsonObject();
        value.addProperty("nowBookeType", meal);
        value.addProperty("date", DAY.format(day));
        value.addProperty("weekDay", WEEK[day.getDayOfWeek().getValue() - 1]);
        JsonArray times = new JsonArray();
        for (int i = 0; i < 3; i++) {
            JsonObject time = new JsonObject();
            time.addProperty("bookType", i + 1);
            time.addProperty("bookEnd", mealSlots[i].bookEnd.toString() + ":00");
            time.addProperty("startTime", mealSlots[i].start.toString() + ":00");
            time.addProperty("endTime", mealSlots[i].end.toString() + ":00");
            times.add(time);
        }
        value.add("merchantDishTimePoList", times);
        JsonArray list = new JsonArray();
        for (Dish dish : dishes.values()) {
            if (dish.merId.equals(merId) && (boothId.equals(merId) || dish.boothId.equals(boothId)) && dish.servedAt(meal)) {
                JsonObject row = new JsonObject();
                row.addProperty("deId", dish.deId);
                row.addProperty("boothId", Long.parseLong(dish.boothId));
                row.addProperty("dishName", dish.name);
                row.addProperty("dishPrice", dish.price);
                row.addProperty("dishPicture", dish.picture());
                if (dish.desc != null) {
                    row.addProperty("dishDesc", dish.desc);
                }
                row.addProperty("type", String.valueOf(meal));
                list.add(row);
            }
        }
        value.add("dishEntrepots", list);
        return Reply.ok("", value);
    }

    /** Today while some meal of the restaurant can still be booked, else tomorrow. */
    private LocalDate bookingDay(String merId) {
        LocalDateTime now = now();
        Slot last = slots.get(merId)[2];
        return now.isBefore(now.toLocalDate().atTime(last.bookEnd)) ? now.toLocalDate() : now.toLocalDate().plusDays(1);
    }

    // ---- bookings ----

    /**
     * The JSON order of the checkout (EntrepotPayOrderVo), paid from the user's meal card of the restaurant:
     * payStatus "1" paid, "2" the card's balance is too low (the order waits unpaid, 1000), "3" no meal card
     * of this restaurant. The randomKey makes a repeat return the same order: a waiting one is tried on the
     * card again, a paid one is not charged twice.
     */
    private Reply bookByCard(Request request, User user) {
        JsonObject body = request.json;
        if (body == null) {
            return Reply.refused("订单内容有误");
        }
        String randomKey = text(body, "randomKey");
        String merType = text(body, "merType");
        String merId = text(body, "merId");
        String boothId = text(body, "boothId");
        // A shared restaurant (merType 2) books one of its stalls; another merchant (1) books itself, under
        // its group merId.
        String restaurantId = "2".equals(merType) ? merId : boothId;
        Slot[] mealSlots = slots.get(restaurantId);
        JsonObject restaurant;
        JsonObject booth;
        synchronized (store) {
            restaurant = store.merchants.get(restaurantId);
            booth = store.merchants.get(boothId);
        }
        if (mealSlots == null || restaurant == null || booth == null
                || ("2".equals(merType) && !booth.get("parentId").getAsString().equals(merId))) {
            return Reply.refused("商户不存在");
        }
        int meal;
        LocalDateTime take;
        try {
            meal = Integer.parseInt(text(body, "menuType"));
            take = LocalDateTime.parse(text(body, "takeTime"), TIME);
        } catch (NumberFormatException | DateTimeParseException e) {
            return Reply.refused("请选择取餐时间");
        }
        if (meal < 1 || meal > 3) {
            return Reply.refused("餐次不存在");
        }
        Slot slot = mealSlots[meal - 1];
        if (!now().isBefore(take.toLocalDate().atTime(slot.bookEnd))) {
            return Reply.refused("已过预订时间");
        }
        if (take.toLocalTime().isBefore(slot.start) || take.toLocalTime().isAfter(slot.end)) {
            return Reply.refused("不在取餐时间范围内");
        }
        JsonArray items = body.has("dishList") && body.get("dishList").isJsonArray() ? body.getAsJsonArray("dishList") : new JsonArray();
        if (items.size() == 0) {
            return Reply.refused("购物车是空的");
        }
        BigDecimal total = BigDecimal.ZERO;
        JsonArray dishList = new JsonArray();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            Dish dish;
            int count;
            try {
                dish = dishes.get(Long.parseLong(text(item, "deId")));
                count = item.get("dishNumber").getAsInt();
            } catch (RuntimeException ex) {
                return Reply.refused("菜品不存在");
            }
            if (dish == null || !dish.merId.equals(restaurantId) || !dish.servedAt(meal)
                    || ("2".equals(merType) && !dish.boothId.equals(text(item, "boothId")))) {
                return Reply.refused("菜品不存在");
            }
            if (count <= 0) {
                return Reply.refused("菜品数量有误");
            }
            total = total.add(dish.price.multiply(BigDecimal.valueOf(count)));
            JsonObject line = new JsonObject();
            line.addProperty("merId", dish.merId);
            line.addProperty("boothId", dish.boothId);
            line.addProperty("deId", String.valueOf(dish.deId));
            line.addProperty("dishName", dish.name);
            line.addProperty("type", String.valueOf(meal));
            line.addProperty("dishPicture", dish.picture());
            line.addProperty("actualUnitPrice", money(dish.price));
            line.addProperty("itemNum", count);
            dishList.add(line);
        }
        synchronized (store) {
            JsonObject card = mealCard(user, merId, boothId);
            JsonObject order = null;
            for (JsonObject old : user.orders) {
                if (!randomKey.isEmpty() && randomKey.equals(text(old, "randomKey")) && old.get("orderBusinessType").getAsInt() == BOOKING) {
                    order = old;
                }
            }
            if (card == null) {
                JsonObject value = new JsonObject();
                value.addProperty("payStatus", "3");
                value.addProperty("payMessage", "您还没有" + restaurant.get("merName").getAsString() + "的餐卡");
                return Reply.ok("", value);
            }
            if (order == null) {
                order = newOrder(user, BOOKING, total);
                order.addProperty("randomKey", randomKey);
                order.add("merId", "2".equals(merType) ? restaurant.get("merId") : booth.get("parentId"));
                order.addProperty("merName", "2".equals(merType) ? restaurant.get("merName").getAsString() : text(body, "merName"));
                order.add("boothId", booth.get("merId"));
                order.add("boothName", booth.get("merName"));
                order.addProperty("merType", "2".equals(merType) ? 1002 : 1001);
                order.add("merIcon", restaurant.get("icon"));
                order.add("icon", restaurant.get("icon"));
                order.addProperty("takeDate", TIME.format(take));
                order.addProperty("menuType", meal);
                order.addProperty("takeCode", String.format("%06d", random.nextInt(1000000)));
                order.add("dishList", dishList);
            }
            return cardPayReply(order, card);
        }
    }

    /** The value of createCardPaidCardBookOrder's reply. */
    private JsonObject payStatusValue(JsonObject order, JsonObject card, String payStatus) {
        JsonObject info = new JsonObject();
        info.addProperty("cardId", text(card, "cardId"));
        info.addProperty("orderId", text(order, "orderId"));
        info.addProperty("payTime", text(order, "payTime"));
        info.addProperty("actualPrice", text(order, "actualPrice"));
        info.addProperty("couponPrice", money(order.get("couponPrice").getAsBigDecimal()));
        info.addProperty("cardBalance", text(card, "cardBalance"));
        info.addProperty("initialPrice", text(order, "initialPrice"));
        JsonObject value = new JsonObject();
        value.addProperty("payStatus", payStatus);
        value.addProperty("payMessage", "1".equals(payStatus) ? "支付成功" : "餐卡余额不足");
        value.add("cardPayInfo", info);
        return value;
    }

    /** Pays a waiting order from the card if its balance allows. */
    private Reply cardPayReply(JsonObject order, JsonObject card) {
        if (order.get("orderMainStatus").getAsInt() == 1000) {
            BigDecimal balance = new BigDecimal(text(card, "cardBalance"));
            BigDecimal price = new BigDecimal(text(order, "actualPrice"));
            if (balance.compareTo(price) < 0) {
                return Reply.ok("", payStatusValue(order, card, "2"));
            }
            card.addProperty("cardBalance", money(balance.subtract(price)));
            order.addProperty("cardId", text(card, "cardId"));
            paid(order, 30);
        }
        return Reply.ok("", payStatusValue(order, card, "1"));
    }

    /** The user's meal card of the restaurant (merId) or of the stall (boothId), or null. */
    private static JsonObject mealCard(User user, String merId, String boothId) {
        for (JsonObject card : user.cards) {
            String type = text(card, "cardType");
            String cardMer = text(card, "merId");
            if ((type.isEmpty() || Integer.parseInt(type) == MEAL_CARD_TYPE) && !cardMer.isEmpty()
                    && (cardMer.equals(merId) || cardMer.equals(boothId))) {
                return card;
            }
        }
        return null;
    }

    /** A new waiting (1000) order of the user: kind is BOOKING or DIRECT_PAY. */
    private JsonObject newOrder(User user, int kind, BigDecimal price) {
        LocalDateTime now = now();
        JsonObject order = new JsonObject();
        order.addProperty("orderId", "MC" + ID_TIME.format(now) + String.format("%04d", ++orderSeq));
        order.addProperty("parentOrderId", "");
        order.addProperty("orderBusinessType", kind);
        order.addProperty("orderType", 10);
        order.addProperty("orderChannel", 1);
        order.addProperty("payTypeDetail", 0);
        order.addProperty("merId", "");
        order.addProperty("merName", "");
        order.addProperty("boothId", "");
        order.addProperty("boothName", "");
        order.addProperty("merIcon", "");
        order.addProperty("initialPrice", money(price));
        order.addProperty("actualPrice", money(price));
        order.addProperty("couponPrice", BigDecimal.ZERO.setScale(2));
        order.addProperty("createTime", TIME.format(now));
        order.addProperty("payTime", "");
        order.addProperty("verificationTime", "");
        order.addProperty("cardId", "");
        // the confirmation code shown once paid
        order.addProperty("qrCode", "QR" + order.get("orderId").getAsString() + String.format("%06d", random.nextInt(1000000)));
        // a payment notice (ShopApi) moves it to 5000
        order.addProperty("paidStatus", 5000);
        status(order, 1000);
        user.orders.add(order);
        orders.put(order.get("orderId").getAsString(), order);
        owners.put(order.get("orderId").getAsString(), user);
        return order;
    }

    private static void status(JsonObject order, int status) {
        order.addProperty("orderMainStatus", status);
        order.addProperty("orderBusinessStatus", status);
    }

    /** Marks a waiting order paid by payTypeDetail (30 meal card). */
    private void paid(JsonObject order, int payTypeDetail) {
        status(order, 5000);
        order.addProperty("payTypeDetail", payTypeDetail);
        order.addProperty("payTime", TIME.format(now()));
    }

    /** The user's order of this area by id: booking = true for bookings, false for pay-at-the-counter. */
    private JsonObject userOrder(User user, String orderId, Boolean booking) {
        JsonObject order = orders.get(orderId);
        if (order == null || owners.get(orderId) != user) {
            return null;
        }
        int kind = order.get("orderBusinessType").getAsInt();
        return booking == null || booking == (kind == BOOKING) ? order : null;
    }

    /** value.orderInfo: the order with its dishes. */
    private Reply orderInfo(User user, String orderId, boolean booking) {
        synchronized (store) {
            JsonObject order = userOrder(user, orderId, booking);
            if (order == null) {
                return Reply.refused("订单不存在");
            }
            JsonObject info = order.deepCopy();
            info.remove("randomKey");
            info.remove("paidStatus");
            if (!info.has("dishList")) {
                info.add("dishList", new JsonArray());
            }
            JsonObject value = new JsonObject();
            value.add("orderInfo", info);
            return Reply.ok("", value);
        }
    }

    /** value.isSucceed: the order has been checked at pickup. */
    private Reply writtenOff(User user, String orderId) {
        synchronized (store) {
            JsonObject order = userOrder(user, orderId, null);
            if (order == null) {
                return Reply.refused("订单不存在");
            }
            JsonObject value = new JsonObject();
            value.addProperty("isSucceed", order.get("orderMainStatus").getAsInt() == 9000);
            return Reply.ok("", value);
        }
    }

    /**
     * Refunds a paid booking not yet picked up: paid by meal card, the money goes back to the card at once
     * (9500 已退款); paid by Alipay or WeChat it goes back through the payment service (7000 退款中).
     */
    private Reply refund(User user, String orderId) {
        synchronized (store) {
            JsonObject order = userOrder(user, orderId, true);
            if (order == null) {
                return Reply.refused("订单不存在");
            }
            int st = order.get("orderMainStatus").getAsInt();
            if (st == 1000) {
                return Reply.refused("订单未支付");
            } else if (st == 9000) {
                return Reply.refused("订单已取餐，不能退款");
            } else if (st != 5000 && st != 5005) {
                return Reply.refused("订单已申请退款");
            }
            if (order.get("payTypeDetail").getAsInt() == 30) {
                JsonObject card = null;
                for (JsonObject held : user.cards) {
                    if (text(held, "cardId").equals(text(order, "cardId"))) {
                        card = held;
                    }
                }
                if (card != null) {
                    card.addProperty("cardBalance", money(new BigDecimal(text(card, "cardBalance"))
                            .add(new BigDecimal(text(order, "actualPrice")))));
                }
                status(order, 9500);
            } else {
                status(order, 7000);
            }
            order.addProperty("refundTime", TIME.format(now()));
            return Reply.ok("", null);
        }
    }

    /**
     * A pay code for a waiting order: the Alipay order string (out_trade_no = orderId) or the WeChat prepay
     * id with its nonce, time stamp and signature. A booking whose cut-off has passed can no longer be paid.
     */
    private Reply payCode(User user, String orderId, int kind, boolean wechat) {
        synchronized (store) {
            JsonObject order = userOrder(user, orderId, kind == BOOKING);
            if (order == null) {
                return Reply.refused("订单不存在");
            }
            if (order.get("orderMainStatus").getAsInt() != 1000) {
                return Reply.refused("订单已支付");
            }
            if (kind == BOOKING) {
                LocalDateTime take = LocalDateTime.parse(text(order, "takeDate"), TIME);
                Slot slot = slots.get("1002".equals(text(order, "merType")) ? text(order, "merId") : text(order, "boothId"))[order.get("menuType").getAsInt() - 1];
                if (!now().isBefore(take.toLocalDate().atTime(slot.bookEnd))) {
                    return Reply.refused("已过预订时间，不能支付");
                }
            }
            JsonObject value = new JsonObject();
            String subject = kind == BOOKING ? "餐厅预订" : "餐厅买单";
            if (wechat) {
                String nonce = String.format("%016x", random.nextLong());
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                // WeChat Pay issues the prepay id from its own unified-order call. This stub
                // builds it locally from "wx", the current time and the order id, so WeChat does
                // not know the id.
                String prepayId = "wx" + ID_TIME.format(now()) + orderId;
                value.addProperty("payCode", prepayId);
                value.addProperty("noncestr", nonce);
                value.addProperty("timestamp", timestamp);
                // WeChat Pay signs the app's pay request over its named fields with the merchant's
                // key. In this stub the sign is the first 32 hex digits of a SHA-256 of prepay id,
                // nonce and time stamp, upper-cased, with no key. A real WeChat SDK would not
                // accept it.
                value.addProperty("sign", sha256(prepayId + nonce + timestamp).substring(0, 32).toUpperCase());
            } else {
                JsonObject biz = new JsonObject();
                biz.addProperty("out_trade_no", orderId);
                biz.addProperty("total_amount", text(order, "actualPrice"));
                biz.addProperty("subject", subject);
                biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
                String unsigned = "app_id=2021000000000000&biz_content=" + encode(Reply.GSON.toJson(biz))
                        + "&charset=utf-8&method=alipay.trade.app.pay&notify_url="
                        + encode("https://app.api.payservice.example/web.app/pay/alipayNotify.aj")
                        + "&sign_type=RSA2&timestamp=" + encode(TIME.format(now())) + "&version=1.0";
                // Under sign_type RSA2, Alipay expects a Base64 RSA signature (SHA-256 with the
                // app's private key) over the sorted parameters. This stub appends the plain hex
                // SHA-256 of the string, with no key, so Alipay's SDK would reject the order
                // string.
                value.addProperty("payCode", unsigned + "&sign=" + sha256(unsigned));
            }
            return Reply.ok("", value);
        }
    }

    /** The restaurant checks an order at pickup, by its id or its pay confirmation code. */
    private Reply writeOff(String code) {
        synchronized (store) {
            for (JsonObject order : orders.values()) {
                if (code.equals(text(order, "orderId")) || code.equals(text(order, "qrCode"))) {
                    int st = order.get("orderMainStatus").getAsInt();
                    if (st != 5000 && st != 5005) {
                        return Reply.refused("订单不能核销");
                    }
                    status(order, 9000);
                    order.addProperty("verificationTime", TIME.format(now()));
                    return Reply.ok("", null);
                }
            }
            return Reply.refused("订单不存在");
        }
    }

    /** The user's paid bookings not yet picked up nor refunded, by pickup time. */
    private Reply bookingsToPickUp(User user) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (store) {
            for (JsonObject order : user.orders) {
                int st = order.get("orderMainStatus").getAsInt();
                if (order.get("orderBusinessType").getAsInt() == BOOKING && (st == 5000 || st == 5005)) {
                    JsonObject row = new JsonObject();
                    for (String key : new String[]{"merName", "icon", "takeDate", "orderId", "qrCode", "payTime",
                            "actualPrice", "dishList"}) {
                        row.add(key, order.get(key));
                    }
                    list.add(row);
                }
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return text(a, "takeDate").compareTo(text(b, "takeDate"));
            }
        });
        JsonObject value = new JsonObject();
        value.add("orderList", Reply.GSON.toJsonTree(list));
        return Reply.ok("", value);
    }

    // ---- pay at the counter ----

    /** totalAmount: a waiting pay-at-the-counter order; the randomKey header makes a repeat return it. */
    private Reply createDirectPay(Request request, User user) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(request.param("totalAmount")).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return Reply.refused("请输入正确的金额");
        }
        if (amount.signum() <= 0) {
            return Reply.refused("请输入正确的金额");
        }
        String key = request.header("randomKey") == null ? "" : request.header("randomKey");
        synchronized (store) {
            JsonObject order = null;
            for (JsonObject old : user.orders) {
                if (!key.isEmpty() && key.equals(text(old, "randomKey")) && old.get("orderBusinessType").getAsInt() == DIRECT_PAY) {
                    order = old;
                }
            }
            if (order == null) {
                order = newOrder(user, DIRECT_PAY, amount);
                order.addProperty("randomKey", key);
            }
            JsonObject value = new JsonObject();
            value.add("orderId", order.get("orderId"));
            return Reply.ok("", value);
        }
    }

    /** value.qrCode of a paid pay-at-the-counter order, for the cashier to scan. */
    private Reply confirmCode(User user, String orderId) {
        synchronized (store) {
            JsonObject order = userOrder(user, orderId, false);
            if (order == null) {
                return Reply.refused("订单不存在");
            }
            if (order.get("orderMainStatus").getAsInt() == 1000) {
                return Reply.refused("订单未支付");
            }
            JsonObject value = new JsonObject();
            value.add("qrCode", order.get("qrCode"));
            value.add("orderId", order.get("orderId"));
            value.add("payTime", order.get("payTime"));
            value.add("actualPrice", order.get("actualPrice"));
            return Reply.ok("", value);
        }
    }

    // ---- helpers ----

    private LocalDateTime now() {
        LocalDateTime fixed = fixedNow;
        return fixed != null ? fixed : LocalDateTime.now().withNano(0);
    }

    private static String text(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static double parseDouble(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A meal of a restaurant: booking closes at bookEnd on the day; pickup from start to end. */
    private static final class Slot {
        final LocalTime bookEnd;
        final LocalTime start;
        final LocalTime end;

        Slot(String bookEnd, String start, String end) {
            this.bookEnd = LocalTime.parse(bookEnd);
            this.start = LocalTime.parse(start);
            this.end = LocalTime.parse(end);
        }
    }

    /** A dish of a restaurant's stall (boothId = the restaurant itself when it has no stalls). */
    private static final class Dish {
        final long deId;
        final String merId;
        final String boothId;
        final String name;
        final BigDecimal price;
        final String desc;
        final int[] meals;

        Dish(long deId, String merId, String boothId, String name, BigDecimal price, String desc, int[] meals) {
            this.deId = deId;
            this.merId = merId;
            this.boothId = boothId;
            this.name = name;
            this.price = price;
            this.desc = desc;
            this.meals = meals;
        }

        boolean servedAt(int meal) {
            for (int servedMeal : meals) {
                if (servedMeal == meal) {
                    return true;
                }
            }
            return false;
        }

        String picture() {
            return "dish/" + deId + ".png";
        }
    }
}
