// Part of the stand-in backend (see Main): transit-card recharge (一卡通 and 互联互通 cards).
package backend;

import static card.IssuerKeys.bytes;
import static card.IssuerKeys.hex;
import static card.IssuerKeys.number;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import card.IssuerKeys;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The recharge of transit cards (NfcMainActivity, NfcWriteActivity, OrderDetailYktActivity): card customers,
 * the price list, recharge orders, the online load of the money onto the card, the audit of an interrupted
 * load, and refunds.
 *
 * An order is created unpaid (1000) in the user's orders; the payment (ShopApi's payRechargeBy* and the
 * payment notices) makes it 8005 (paid, to be written). This server is the card issuer's host: it writes the
 * money onto the card through the app, which only relays commands and answers. A local card (20110001) is
 * loaded in four batches (sendChargeResultInfapp, sendAPDUInfapp for packets 1-3, sendLastApduInfapp): read
 * the card, INITIALIZE FOR LOAD, CREDIT FOR LOAD with MAC2, read the new balance. An interconnect card
 * (20110002) is loaded with a command list for the customer (infoRegist), then rechargeFirst (MAC2) and
 * rechargeConfirm (TAC). From the moment MAC2 is handed out the order is 8010 (written or not, unknown);
 * a good TAC makes it 9710, a card that refused the credit puts it back to 8005, a wrong TAC or balance
 * makes it 8015. An 8010 order is cleared up by reading the card (auditStat* for a local card,
 * exceptionRechargeConfirm for an interconnect one): the load is on the card (9710) or it is not (8005, to
 * be written again). A paid order not written (8005, 8002) can be refunded (9890).
 */
final class TransitCardApi {

    static final int LOCAL = 20110001;
    static final int INTERCONNECT = 20110002;
    static final int UNPAID = 1000;
    static final int PAID = 8005;
    static final int PAID_AGAIN = 8002;
    static final int UNCERTAIN = 8010;
    static final int FAILED = 8015;
    static final int LOADED = 9710;
    static final int REFUNDED = 9890;
    static final int PAY_WECHAT = 10;
    static final int PAY_ALIPAY = 20;
    /** The amounts on offer, in yuan. */
    static final int[] PRICES = {10, 20, 50, 100, 200, 500};
    /** This service's terminal id in the card's records. */
    static final String TERMINAL = "880000000001";

    private final Store store;
    /** Card customers by cstNo: userId, cardNo, imei, mobileNo. Guarded by the store's lock. */
    private final Map<String, JsonObject> customers = new LinkedHashMap<>();
    /** Phones reported by mobileInfoRegapp, by userId. */
    private final Map<String, JsonObject> phones = new HashMap<>();
    /** Loads by orderId: the last one opened for the order. */
    private final Map<String, Load> loads = new HashMap<>();
    /** Interconnect loads initialised by infoRegist, by customer, until rechargeFirst takes them. */
    private final Map<String, Load> initialised = new HashMap<>();
    /** Order transaction records (createOrderTransaction.aj ...) by transactionId. */
    private final Map<String, JsonObject> transactions = new LinkedHashMap<>();
    private int next = 1;

    /** One load of money onto a card. */
    private static final class Load {
        String orderId;
        String cardNo;
        long fen;
        String hostFlowNo;
        String sysdatetime;
        String seqNo;
        /** The next packet expected from the app (local cards). */
        int packet;
        long oldBalance;
        long owed;
        byte[] counter;
        byte[] when;
    }

    TransitCardApi(Store store) {
        this.store = store;
    }

    void register(Routes routes) {
        routes.addWithSession("cstinfoRegistapp.aj", store, (r, u) -> registerCustomer(r, u));
        routes.addWithSession("mobileInfoRegapp.aj", store, new Routes.SessionHandler() {
            @Override
            public Reply handle(Request request, User user) {
                JsonObject phone = new JsonObject();
                for (String key : new String[] {"mobiletype", "systemver", "imei", "imsi"}) {
                    phone.addProperty(key, request.param(key));
                }
                synchronized (store) {
                    phones.put(user.userId, phone);
                }
                return Reply.ok("登记成功", null);
            }
        });
        routes.addWithSession("selectRechargeMaintainList.aj", store, new Routes.SessionHandler() {
            @Override
            public Reply handle(Request request, User user) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (int yuan : PRICES) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("price", yuan);
                    list.add(row);
                }
                return Reply.ok("", list);
            }
        });
        routes.addWithSession("createYktOrder.aj", store, (r, u) -> createOrder(r, u, LOCAL));
        routes.addWithSession("createInterconnectedOrder.aj", store, (r, u) -> createOrder(r, u, INTERCONNECT));
        routes.addWithSession("sendChargeResultInfapp.aj", store, (r, u) -> startLoad(r, u));
        routes.addWithSession("sendAPDUInfapp.aj", store, (r, u) -> loadPacket(r, u));
        routes.addWithSession("sendLastApduInfapp.aj", store, (r, u) -> lastPacket(r, u));
        routes.addWithSession("auditStatFirstStepInfapp.aj", store, (r, u) -> auditStart(r, u));
        routes.addWithSession("auditStatAPDUInfapp.aj", store, (r, u) -> auditAnswer(r, u));
        routes.add("auditStatQueryInfapp.aj", r -> auditQuery(r));
        routes.addWithSession("infoRegist.aj", store, (r, u) -> initInterconnect(r, u));
        routes.addWithSession("rechargeFirst.aj", store, (r, u) -> rechargeFirst(r, u));
        routes.addWithSession("rechargeConfirm.aj", store, (r, u) -> rechargeConfirm(r, u));
        routes.addWithSession("exceptionRechargeConfirm.aj", store, (r, u) -> exceptionConfirm(r, u));
        routes.addWithSession("queryYktRechargeOrderByOrderId.aj", store, (r, u) -> orderDetail(r, u));
        routes.addWithSession("refundOrderByAlipay.aj", store, (r, u) -> refund(r, u, PAY_ALIPAY));
        routes.addWithSession("refundOrderByWeiXin.aj", store, (r, u) -> refund(r, u, PAY_WECHAT));
        Handler transaction = new Handler() {
            @Override
            public Reply handle(Request request) {
                return orderTransaction(request);
            }
        };
        routes.add("createOrderTransaction.aj", transaction);
        routes.add("maintainOrderTransaction.aj", transaction);
        routes.add("modifyOrderTransaction.aj", transaction);
    }

    // ---- customers and orders ----

    /** userId, cardNo, opType, imei, mobileNo: the customer number of this user's card (made at the first call). */
    private Reply registerCustomer(Request request, User user) {
        String cardNo = request.param("cardNo");
        if (!cardNo.matches("[0-9A-F]{16}|[0-9]{19}")) {
            return Reply.refused("卡号错误");
        }
        synchronized (store) {
            JsonObject customer = null;
            for (JsonObject existing : customers.values()) {
                if (existing.get("userId").getAsString().equals(user.userId) && existing.get("cardNo").getAsString().equals(cardNo)) {
                    customer = existing;
                }
            }
            if (customer == null) {
                customer = new JsonObject();
                customer.addProperty("cstNo", String.format("C%06d", next++));
                customer.addProperty("userId", user.userId);
                customer.addProperty("cardNo", cardNo);
                customers.put(customer.get("cstNo").getAsString(), customer);
            }
            customer.addProperty("imei", request.param("imei"));
            customer.addProperty("mobileNo", request.param("mobileNo"));
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("cstNo", customer.get("cstNo").getAsString());
            return Reply.ok("登记成功", value);
        }
    }

    /** userMobile, yktCardNumber, initialPrice (yuan, one of PRICES): a new unpaid recharge order. */
    private Reply createOrder(Request request, User user, int kind) {
        String cardNo = request.param("yktCardNumber");
        if (!cardNo.matches(kind == LOCAL ? "[0-9A-F]{16}" : "[0-9]{19}")) {
            return Reply.refused("卡号错误");
        }
        BigDecimal price;
        try {
            price = new BigDecimal(request.param("initialPrice"));
        } catch (NumberFormatException e) {
            return Reply.refused("请选择充值金额");
        }
        boolean offered = false;
        for (int yuan : PRICES) {
            offered |= price.compareTo(BigDecimal.valueOf(yuan)) == 0;
        }
        if (!offered) {
            return Reply.refused("充值金额错误");
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        synchronized (store) {
            String orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", next++);
            JsonObject order = new JsonObject();
            order.addProperty("orderId", orderId);
            order.addProperty("orderBusinessType", kind);
            order.addProperty("orderType", 20);
            order.addProperty("orderMainStatus", UNPAID);
            order.addProperty("orderBusinessStatus", UNPAID);
            order.addProperty("paidStatus", PAID);
            order.addProperty("payTypeDetail", 0);
            order.addProperty("merName", kind == LOCAL ? "一卡通充值" : "互联互通卡充值");
            order.addProperty("merIcon", "");
            order.addProperty("initialPrice", price.setScale(2).toPlainString());
            order.addProperty("actualPrice", price.setScale(2).toPlainString());
            order.addProperty("createTime", now);
            order.addProperty("payTime", "");
            order.addProperty("yktCardNumber", cardNo);
            order.addProperty("userMobile", request.param("userMobile"));
            order.addProperty("userId", user.userId);
            user.orders.add(order);
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("orderId", orderId);
            return Reply.ok("下单成功", value);
        }
    }

    /** The user's recharge order, or null. Hold the store's lock. */
    private static JsonObject order(User user, String orderId) {
        for (JsonObject order : user.orders) {
            int kind = order.get("orderBusinessType").getAsInt();
            if (order.get("orderId").getAsString().equals(orderId) && (kind == LOCAL || kind == INTERCONNECT)) {
                return order;
            }
        }
        return null;
    }

    private static int status(JsonObject order) {
        return order.get("orderBusinessStatus").getAsInt();
    }

    private static void setStatus(JsonObject order, int status) {
        order.addProperty("orderBusinessStatus", status);
        order.addProperty("orderMainStatus", status == LOADED ? 9000 : status == REFUNDED ? 9500 : 5000);
    }

    /** The user's paid, not written order of this kind for this card, or null. Hold the lock. */
    private static JsonObject writable(User user, String orderId, int kind, String cardNo) {
        JsonObject order = order(user, orderId);
        return order != null && order.get("orderBusinessType").getAsInt() == kind
                && (status(order) == PAID || status(order) == PAID_AGAIN)
                && order.get("yktCardNumber").getAsString().equals(cardNo) ? order : null;
    }

    /** userId, orderId: the order as OrderDetailYktActivity reads it. */
    private Reply orderDetail(Request request, User user) {
        synchronized (store) {
            JsonObject order = order(user, request.param("orderId"));
            if (order == null) {
                return Reply.refused("订单不存在");
            }
            JsonObject info = new JsonObject();
            for (String key : new String[] {"orderId", "yktCardNumber", "userMobile", "userId", "payTypeDetail",
                "payTime", "initialPrice", "actualPrice", "orderBusinessType", "orderBusinessStatus", "createTime"}) {
                info.add(key, order.get(key));
            }
            JsonObject value = new JsonObject();
            value.add("orderInfo", info);
            return Reply.ok("", value);
        }
    }

    /** userId, orderId: refunds a paid order not written, paid by this channel. */
    private Reply refund(Request request, User user, int payType) {
        synchronized (store) {
            JsonObject order = order(user, request.param("orderId"));
            if (order == null || (status(order) != PAID && status(order) != PAID_AGAIN)
                    || order.get("payTypeDetail").getAsInt() != payType) {
                return Reply.refused("该订单不能退款");
            }
            setStatus(order, REFUNDED);
            return Reply.ok("退款成功", null);
        }
    }

    // ---- local card: the staged load ----

    /** A command for the app: flag (01 = send me the answer, 00 = don't), type, length, APDU. */
    private static String command(boolean answer, String apdu) {
        return (answer ? "01" : "00") + "01" + hex(number(apdu.length() / 2, 1)) + apdu;
    }

    /** The card's answers in the app's form (length byte, answer), checked against the count and length sent. */
    private static List<String> answers(Request request) {
        String all = request.param("apduseq");
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i + 2 <= all.length()) {
            int length = Integer.parseInt(all.substring(i, i + 2), 16);
            out.add(all.substring(i + 2, Math.min(all.length(), i + 2 + 2 * length)).toUpperCase());
            i += 2 + 2 * length;
        }
        if (i != all.length() || !String.valueOf(out.size()).equals(request.param("apduordernum"))
                || !String.valueOf(all.length() / 2).equals(request.param("apdupaclen"))) {
            return null;
        }
        return out;
    }

    /** A staged-load reply: the session's numbers, the packet number and the next commands. */
    private static Reply packet(Load load, String commands) {
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("orderId", load.orderId);
        value.put("hostFlowNo", load.hostFlowNo);
        value.put("sysdatetime", load.sysdatetime);
        value.put("thirdplatSeqno", load.seqNo);
        value.put("apdupacno", String.format("%02d", load.packet));
        value.put("apduseq", commands);
        return Reply.ok("", value);
    }

    /** A refusal the app reads an error code from (value.errCode). */
    private static Reply failed(String errCode, String message) {
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("errCode", errCode);
        value.put("errmsg", message);
        return Reply.envelope(Reply.REFUSED, message, false, value);
    }

    private Load newLoad(JsonObject order) {
        Load load = new Load();
        load.orderId = order.get("orderId").getAsString();
        load.cardNo = order.get("yktCardNumber").getAsString();
        load.fen = new BigDecimal(order.get("actualPrice").getAsString()).movePointRight(2).longValueExact();
        load.hostFlowNo = String.format("%012d", next++);
        load.sysdatetime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        load.seqNo = "T" + load.sysdatetime + String.format("%04d", next++);
        loads.put(load.orderId, load);
        return load;
    }

    /** cardNo, orderId (and the phone's data): opens a load; packet 1 reads the card's number, overdraft and balance. */
    private Reply startLoad(Request request, User user) {
        synchronized (store) {
            JsonObject order = writable(user, request.param("orderId"), LOCAL, request.param("cardNo"));
            if (order == null) {
                return failed("0190", "订单不能写卡");
            }
            Load load = newLoad(order);
            load.packet = 1;
            return packet(load, command(false, "00A40000023F00") + command(true, "00B0840008")
                    + command(true, "00B0850504") + command(false, "00A40000021001") + command(true, "805C000204"));
        }
    }

    /**
     * currpacno 1: the card read -> INITIALIZE FOR LOAD; 2: its answer (MAC1 checked) -> CREDIT FOR LOAD with
     * MAC2, the order becomes 8010; 3: the credit's TAC checked (9710) -> read the new balance.
     */
    private Reply loadPacket(Request request, User user) {
        synchronized (store) {
            Load load = loads.get(request.param("orderId"));
            JsonObject order = order(user, request.param("orderId"));
            List<String> answers = answers(request);
            if (load == null || order == null || load.packet == 0 || !load.hostFlowNo.equals(request.param("hostFlowNo"))
                    || !load.seqNo.equals(request.param("transactionId"))
                    || !String.valueOf(load.packet).equals(request.param("currpacno"))) {
                return failed("0190", "写卡流程错误");
            }
            if (answers == null) {
                return failed("0102", "卡片应答格式错误");
            }
            if (load.packet == 1) {
                if (answers.size() != 5 || !answers.get(1).equals(load.cardNo + "9000") || !answers.get(2).matches("[0-9A-F]{8}9000")
                        || !answers.get(4).matches("[0-9A-F]{8}9000")) {
                    return failed("0101", "卡片与订单不符");
                }
                String owed = answers.get(2).substring(0, 8);
                load.owed = owed.equals("FFFFFFFF") ? 0 : Long.parseLong(owed, 16);
                load.oldBalance = Long.parseLong(answers.get(4).substring(0, 8), 16);
                load.packet = 2;
                return packet(load, command(true, "805000020B01" + hex(number(load.fen, 4)) + TERMINAL + "10"));
            }
            if (load.packet == 2) {
                byte[] mac2 = answers.size() == 1 ? mac2(load, answers.get(0)) : null;
                if (mac2 == null) {
                    return failed("0103", "圈存初始化失败");
                }
                setStatus(order, UNCERTAIN);
                load.packet = 3;
                return packet(load, command(true, "805200000B" + hex(load.when) + hex(mac2) + "04"));
            }
            if (answers.size() != 1 || !answers.get(0).matches("[0-9A-F]{8}9000")) {
                // The card refused the credit: nothing was loaded.
                setStatus(order, PAID);
                load.packet = 0;
                return failed("0104", "卡片圈存失败");
            }
            if (!tacGood(load, answers.get(0))) {
                setStatus(order, FAILED);
                load.packet = 0;
                return failed("0105", "圈存认证码错误");
            }
            setStatus(order, LOADED);
            load.packet = 4;
            return packet(load, command(true, "805C000204"));
        }
    }

    /** The last packet: the new balance read from the card must be the old one plus the load. */
    private Reply lastPacket(Request request, User user) {
        synchronized (store) {
            Load load = loads.get(request.param("orderId"));
            JsonObject order = order(user, request.param("orderId"));
            List<String> answers = answers(request);
            if (load == null || order == null || load.packet != 4 || !load.hostFlowNo.equals(request.param("hostFlowNo"))) {
                return failed("0190", "写卡流程错误");
            }
            load.packet = 0;
            if (answers == null || answers.size() != 1 || !answers.get(0).equals(hex(number(newBalance(load), 4)) + "9000")) {
                setStatus(order, FAILED);
                return failed("0106", "卡片余额不符");
            }
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("orderId", load.orderId);
            value.put("balance", BigDecimal.valueOf(newBalance(load), 2).toPlainString());
            return Reply.ok("写卡成功", value);
        }
    }

    /**
     * The answer to INITIALIZE FOR LOAD: old balance(4) counter(2) key version(1) algorithm(1) random(4)
     * MAC1(4) 9000. When MAC1 is the card's, keeps the counter and the time of the load and returns MAC2;
     * else null.
     */
    private static byte[] mac2(Load load, String init) {
        if (!init.matches("[0-9A-F]{32}9000")) {
            return null;
        }
        byte[] answer = bytes(init);
        load.oldBalance = Long.parseLong(init.substring(0, 8), 16);
        load.counter = Arrays.copyOfRange(answer, 4, 6);
        byte[] key = IssuerKeys.sessionKey(load.cardNo, Arrays.copyOfRange(answer, 8, 12), load.counter);
        byte[] mac1 = IssuerKeys.mac(key, Arrays.copyOf(answer, 4), number(load.fen, 4), new byte[] {2}, bytes(TERMINAL));
        if (!Arrays.equals(mac1, Arrays.copyOfRange(answer, 12, 16))) {
            return null;
        }
        load.when = bytes(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        return IssuerKeys.mac(key, number(load.fen, 4), new byte[] {2}, bytes(TERMINAL), load.when);
    }

    /** The balance after the load: the amount pays back what the card owes first. */
    private static long newBalance(Load load) {
        return load.oldBalance + load.fen - Math.min(load.owed, load.fen);
    }

    /** The answer to CREDIT FOR LOAD: TAC(4) 9000, TAC over the new balance, the counter and the load. */
    private static boolean tacGood(Load load, String answer) {
        byte[] tac = IssuerKeys.mac(IssuerKeys.loadKey(load.cardNo), number(newBalance(load), 4), load.counter,
                number(load.fen, 4), new byte[] {2}, bytes(TERMINAL), load.when);
        return answer.equals(hex(tac) + "9000");
    }

    // ---- local card: audit of an interrupted load ----

    /** cardNo, orderId: for an 8010 order, commands that read the card's newest record and balance. */
    private Reply auditStart(Request request, User user) {
        synchronized (store) {
            JsonObject order = order(user, request.param("orderId"));
            Load load = loads.get(request.param("orderId"));
            if (order == null || status(order) != UNCERTAIN || load == null || load.when == null
                    || !load.cardNo.equals(request.param("cardNo"))) {
                return Reply.refused(order != null && status(order) == LOADED ? "该订单已充值" : "该订单无需补写");
            }
            load.hostFlowNo = String.format("%012d", next++);
            load.sysdatetime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            load.packet = 1;
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("orderId", load.orderId);
            value.put("thirdplatSeqno", load.seqNo);
            value.put("hostFlowNo", load.hostFlowNo);
            value.put("sysdatetime", load.sysdatetime);
            value.put("origtxnseqno", load.seqNo);
            value.put("apdupacno", "01");
            value.put("totalpacnum", "01");
            value.put("apduseq", command(false, "00A40000021001") + command(true, "00B201C417")
                    + command(true, "805C000204"));
            return Reply.ok("", value);
        }
    }

    /**
     * The card's newest record and balance: when the record is this load (amount, terminal, time), the order
     * is 9710; else the load never reached the card: 8005 and error 0180 (write again).
     */
    private Reply auditAnswer(Request request, User user) {
        synchronized (store) {
            JsonObject order = order(user, request.param("orderId"));
            Load load = loads.get(request.param("orderId"));
            List<String> answers = answers(request);
            if (order == null || status(order) != UNCERTAIN || load == null || load.packet != 1
                    || !load.hostFlowNo.equals(request.param("hostFlowNo")) || !load.seqNo.equals(request.param("origtxnseqno"))) {
                return failed("0190", "查询流程错误");
            }
            if (answers == null || answers.size() != 3 || !answers.get(1).matches("[0-9A-F]{46}9000|6A83")
                    || !answers.get(2).matches("[0-9A-F]{8}9000")) {
                return failed("0102", "卡片应答格式错误");
            }
            load.packet = 0;
            if (!isThisLoad(load, answers.get(1))) {
                setStatus(order, PAID);
                return failed("0180", "充值未写入卡片，请重新写卡");
            }
            setStatus(order, LOADED);
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("hostFlowNo", load.hostFlowNo);
            value.put("sysdatetime", load.sysdatetime);
            value.put("apdupacno", "02");
            value.put("apduseq", command(true, "805C000204"));
            return Reply.ok("充值成功", value);
        }
    }

    /** Whether a card record (answer to READ RECORD) is this load: type 02, its amount, terminal and time. */
    private static boolean isThisLoad(Load load, String record) {
        return record.length() == 50 && record.substring(10, 18).equals(hex(number(load.fen, 4)))
                && record.substring(18, 32).equals("02" + TERMINAL) && record.substring(32, 46).equals(hex(load.when));
    }

    /** cardNo, begindate, enddate (yyyyMMdd): the loads of the card opened in those days. */
    private Reply auditQuery(Request request) {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (store) {
            for (Load load : loads.values()) {
                String day = load.sysdatetime.substring(0, 8);
                if (load.cardNo.equals(request.param("cardNo")) && day.compareTo(request.param("begindate")) >= 0
                        && day.compareTo(request.param("enddate")) <= 0) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("orderId", load.orderId);
                    row.put("txnamt", BigDecimal.valueOf(load.fen, 2).toPlainString());
                    row.put("sysdatetime", load.sysdatetime);
                    row.put("origtxnseqno", load.seqNo);
                    list.add(row);
                }
            }
        }
        return Reply.ok("", list);
    }

    // ---- interconnect card ----

    /** An interconnect command list in the app's form (data.apduString.apdu[]): type, APDU pairs. */
    private static JsonObject commandList(String... typeAndApdu) {
        JsonArray apdu = new JsonArray();
        for (int i = 0; i < typeAndApdu.length; i += 2) {
            JsonObject command = new JsonObject();
            command.addProperty("apduNo", String.valueOf(i / 2 + 1));
            command.addProperty("apduData", typeAndApdu[i + 1]);
            command.addProperty("apduType", typeAndApdu[i]);
            apdu.add(command);
        }
        JsonObject apduString = new JsonObject();
        apduString.addProperty("apduSum", String.valueOf(apdu.size()));
        apduString.add("apdu", apdu);
        JsonObject data = new JsonObject();
        data.add("apduString", apduString);
        JsonObject list = new JsonObject();
        list.addProperty("status", 0);
        list.add("data", data);
        return list;
    }

    /** The card's answers in a cardRApdu / initRapdu list, by the command that was sent; null if unreadable. */
    private static Map<String, String> answers(String json) {
        Map<String, String> out = new HashMap<>();
        try {
            for (JsonElement element : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("apdu")) {
                JsonObject answer = element.getAsJsonObject();
                out.put(answer.get("apduData").getAsString().toUpperCase().substring(0, 4),
                        answer.get("retData").getAsString().toUpperCase());
            }
        } catch (RuntimeException e) {
            return null;
        }
        return out;
    }

    /** customerId, amt (yuan): commands that select the card's application, read its balance and open a load. */
    private Reply initInterconnect(Request request, User user) {
        long fen;
        try {
            fen = new BigDecimal(request.param("amt")).movePointRight(2).longValueExact();
        } catch (RuntimeException e) {
            return Reply.refused("金额错误");
        }
        synchronized (store) {
            JsonObject customer = customers.get(request.param("customerId"));
            if (customer == null || !customer.get("userId").getAsString().equals(user.userId) || fen <= 0) {
                return Reply.refused("客户信息错误");
            }
            Load load = new Load();
            load.cardNo = customer.get("cardNo").getAsString();
            load.fen = fen;
            initialised.put(request.param("customerId"), load);
            return Reply.ok("", commandList("01", "00A4040008A000000632010105", "01", "805C050210",
                    "01", "00B201C417", "02", "805000020B01" + hex(number(fen, 4)) + TERMINAL + "10"));
        }
    }

    /**
     * cardNo, orderId, customerId, cardRApdu (the answers to infoRegist's commands): checks MAC1 for the
     * order's amount and answers the CREDIT FOR LOAD command with MAC2 (value.info), the order becomes 8010.
     */
    private Reply rechargeFirst(Request request, User user) {
        synchronized (store) {
            JsonObject order = writable(user, request.param("orderId"), INTERCONNECT, request.param("cardNo"));
            Load init = initialised.get(request.param("customerId"));
            Map<String, String> answers = answers(request.param("cardRApdu"));
            if (order == null || init == null || !init.cardNo.equals(request.param("cardNo"))) {
                return refusedFirst("订单不能写卡");
            }
            Load load = newLoad(order);
            String balance = answers == null ? null : answers.get("805C");
            byte[] mac2 = balance != null && balance.matches("[0-9A-F]{32}9000") && answers.containsKey("8050")
                    && init.fen == load.fen ? mac2(load, answers.get("8050")) : null;
            if (mac2 == null) {
                return refusedFirst("圈存初始化失败");
            }
            initialised.remove(request.param("customerId"));
            load.owed = Long.parseLong(balance.substring(16, 24), 16);
            setStatus(order, UNCERTAIN);
            JsonObject list = commandList("03", "805200000B" + hex(load.when) + hex(mac2) + "04");
            JsonObject data = list.getAsJsonObject("data");
            data.addProperty("flowNo", load.hostFlowNo);
            data.addProperty("sysDateTime", load.sysdatetime);
            data.addProperty("transDate", load.sysdatetime.substring(0, 8));
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("transationId", load.seqNo);
            value.put("info", Reply.GSON.toJson(list));
            return Reply.ok("", value);
        }
    }

    private static Reply refusedFirst(String message) {
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("transationId", "");
        value.put("info", "{\"status\":1,\"message\":\"" + message + "\"}");
        return Reply.envelope(Reply.REFUSED, message, false, value);
    }

    /** orderId, transactionId, flowNo, cardRApdu (the CREDIT FOR LOAD answer): a good TAC is status 200, 9710. */
    private Reply rechargeConfirm(Request request, User user) {
        synchronized (store) {
            JsonObject order = order(user, request.param("orderId"));
            Load load = loads.get(request.param("orderId"));
            Map<String, String> answers = answers(request.param("cardRApdu"));
            if (order == null || status(order) != UNCERTAIN || load == null || load.when == null
                    || !load.seqNo.equals(request.param("transactionId")) || !load.hostFlowNo.equals(request.param("flowNo"))) {
                return Reply.refused("充值流程错误");
            }
            String credit = answers == null ? null : answers.get("8052");
            if (credit == null || !credit.matches("[0-9A-F]{8}9000")) {
                setStatus(order, PAID);
                return Reply.refused("卡片圈存失败");
            }
            if (!tacGood(load, credit)) {
                setStatus(order, FAILED);
                return Reply.refused("圈存认证码错误");
            }
            setStatus(order, LOADED);
            return Reply.envelope(200, "充值成功", true, null);
        }
    }

    /**
     * orderId, initRapdu (the answers to infoRegist's commands, with the card's newest record): for an 8010
     * order, opType "0" when that record is this load (9710), "1" when the load is not on the card (8005: the
     * app loads it again).
     */
    private Reply exceptionConfirm(Request request, User user) {
        synchronized (store) {
            JsonObject order = order(user, request.param("orderId"));
            Load load = loads.get(request.param("orderId"));
            Map<String, String> answers = answers(request.param("initRapdu"));
            String record = answers == null ? null : answers.get("00B2");
            if (order == null || status(order) != UNCERTAIN || load == null || load.when == null || record == null
                    || !load.cardNo.equals(request.param("cardNo"))) {
                return Reply.refused("充值流程错误");
            }
            boolean onCard = isThisLoad(load, record);
            setStatus(order, onCard ? LOADED : PAID);
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("opType", onCard ? "0" : "1");
            return Reply.envelope(200, onCard ? "充值已完成" : "请重新写卡", true, value);
        }
    }

    // ---- order transaction records (the app has these calls but makes none) ----

    /**
     * createOrderTransaction.aj (userId, orderId, yktCardNumber): a new record, value.transactionId;
     * maintainOrderTransaction.aj (transactionId, hostFlowNo, sysdatetime, txndate) and
     * modifyOrderTransaction.aj (transactionId, businessStatus): fill in the record.
     */
    private Reply orderTransaction(Request request) {
        synchronized (store) {
            JsonObject transaction;
            if (request.path.endsWith("createOrderTransaction.aj")) {
                transaction = new JsonObject();
                transaction.addProperty("transactionId", String.format("OT%08d", next++));
                transactions.put(transaction.get("transactionId").getAsString(), transaction);
            } else {
                transaction = transactions.get(request.param("transactionId"));
                if (transaction == null) {
                    return Reply.refused("交易记录不存在");
                }
            }
            for (Map.Entry<String, String> param : request.params.entrySet()) {
                if (!param.getKey().equals("transactionId")) {
                    transaction.addProperty(param.getKey(), param.getValue());
                }
            }
            return Reply.ok("", transaction);
        }
    }
}
