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
            public Reply handle(Request r, User u) {
                JsonObject p = new JsonObject();
                for (String k : new String[] {"mobiletype", "systemver", "imei", "imsi"}) {
                    p.addProperty(k, r.param(k));
                }
                synchronized (store) {
                    phones.put(u.userId, p);
                }
                return Reply.ok("登记成功", null);
            }
        });
        routes.addWithSession("selectRechargeMaintainList.aj", store, new Routes.SessionHandler() {
            @Override
            public Reply handle(Request r, User u) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (int p : PRICES) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("price", p);
                    list.add(m);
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
            public Reply handle(Request r) {
                return orderTransaction(r);
            }
        };
        routes.add("createOrderTransaction.aj", transaction);
        routes.add("maintainOrderTransaction.aj", transaction);
        routes.add("modifyOrderTransaction.aj", transaction);
    }

    // ---- customers and orders ----

    /** userId, cardNo, opType, imei, mobileNo: the customer number of this user's card (made at the first call). */
    private Reply registerCustomer(Request r, User u) {
        String cardNo = r.param("cardNo");
        if (!cardNo.matches("[0-9A-F]{16}|[0-9]{19}")) {
            return Reply.refused("卡号错误");
        }
        synchronized (store) {
            JsonObject c = null;
            for (JsonObject x : customers.values()) {
                if (x.get("userId").getAsString().equals(u.userId) && x.get("cardNo").getAsString().equals(cardNo)) {
                    c = x;
                }
            }
            if (c == null) {
                c = new JsonObject();
                c.addProperty("cstNo", String.format("C%06d", next++));
                c.addProperty("userId", u.userId);
                c.addProperty("cardNo", cardNo);
                customers.put(c.get("cstNo").getAsString(), c);
            }
            c.addProperty("imei", r.param("imei"));
            c.addProperty("mobileNo", r.param("mobileNo"));
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("cstNo", c.get("cstNo").getAsString());
            return Reply.ok("登记成功", value);
        }
    }

    /** userMobile, yktCardNumber, initialPrice (yuan, one of PRICES): a new unpaid recharge order. */
    private Reply createOrder(Request r, User u, int kind) {
        String cardNo = r.param("yktCardNumber");
        if (!cardNo.matches(kind == LOCAL ? "[0-9A-F]{16}" : "[0-9]{19}")) {
            return Reply.refused("卡号错误");
        }
        BigDecimal price;
        try {
            price = new BigDecimal(r.param("initialPrice"));
        } catch (NumberFormatException e) {
            return Reply.refused("请选择充值金额");
        }
        boolean offered = false;
        for (int p : PRICES) {
            offered |= price.compareTo(BigDecimal.valueOf(p)) == 0;
        }
        if (!offered) {
            return Reply.refused("充值金额错误");
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        synchronized (store) {
            String orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", next++);
            JsonObject o = new JsonObject();
            o.addProperty("orderId", orderId);
            o.addProperty("orderBusinessType", kind);
            o.addProperty("orderType", 20);
            o.addProperty("orderMainStatus", UNPAID);
            o.addProperty("orderBusinessStatus", UNPAID);
            o.addProperty("paidStatus", PAID);
            o.addProperty("payTypeDetail", 0);
            o.addProperty("merName", kind == LOCAL ? "一卡通充值" : "互联互通卡充值");
            o.addProperty("merIcon", "");
            o.addProperty("initialPrice", price.setScale(2).toPlainString());
            o.addProperty("actualPrice", price.setScale(2).toPlainString());
            o.addProperty("createTime", now);
            o.addProperty("payTime", "");
            o.addProperty("yktCardNumber", cardNo);
            o.addProperty("userMobile", r.param("userMobile"));
            o.addProperty("userId", u.userId);
            u.orders.add(o);
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("orderId", orderId);
            return Reply.ok("下单成功", value);
        }
    }

    /** The user's recharge order, or null. Hold the store's lock. */
    private static JsonObject order(User u, String orderId) {
        for (JsonObject o : u.orders) {
            int kind = o.get("orderBusinessType").getAsInt();
            if (o.get("orderId").getAsString().equals(orderId) && (kind == LOCAL || kind == INTERCONNECT)) {
                return o;
            }
        }
        return null;
    }

    private static int status(JsonObject o) {
        return o.get("orderBusinessStatus").getAsInt();
    }

    private static void setStatus(JsonObject o, int status) {
        o.addProperty("orderBusinessStatus", status);
        o.addProperty("orderMainStatus", status == LOADED ? 9000 : status == REFUNDED ? 9500 : 5000);
    }

    /** The user's paid, not written order of this kind for this card, or null. Hold the lock. */
    private static JsonObject writable(User u, String orderId, int kind, String cardNo) {
        JsonObject o = order(u, orderId);
        return o != null && o.get("orderBusinessType").getAsInt() == kind
                && (status(o) == PAID || status(o) == PAID_AGAIN)
                && o.get("yktCardNumber").getAsString().equals(cardNo) ? o : null;
    }

    /** userId, orderId: the order as OrderDetailYktActivity reads it. */
    private Reply orderDetail(Request r, User u) {
        synchronized (store) {
            JsonObject o = order(u, r.param("orderId"));
            if (o == null) {
                return Reply.refused("订单不存在");
            }
            JsonObject info = new JsonObject();
            for (String k : new String[] {"orderId", "yktCardNumber", "userMobile", "userId", "payTypeDetail",
                "payTime", "initialPrice", "actualPrice", "orderBusinessType", "orderBusinessStatus", "createTime"}) {
                info.add(k, o.get(k));
            }
            JsonObject value = new JsonObject();
            value.add("orderInfo", info);
            return Reply.ok("", value);
        }
    }

    /** userId, orderId: refunds a paid order not written, paid by this channel. */
    private Reply refund(Request r, User u, int payType) {
        synchronized (store) {
            JsonObject o = order(u, r.param("orderId"));
            if (o == null || (status(o) != PAID && status(o) != PAID_AGAIN)
                    || o.get("payTypeDetail").getAsInt() != payType) {
                return Reply.refused("该订单不能退款");
            }
            setStatus(o, REFUNDED);
            return Reply.ok("退款成功", null);
        }
    }

    // ---- local card: the staged load ----

    /** A command for the app: flag (01 = send me the answer, 00 = don't), type, length, APDU. */
    private static String command(boolean answer, String apdu) {
        return (answer ? "01" : "00") + "01" + hex(number(apdu.length() / 2, 1)) + apdu;
    }

    /** The card's answers in the app's form (length byte, answer), checked against the count and length sent. */
    private static List<String> answers(Request r) {
        String all = r.param("apduseq");
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i + 2 <= all.length()) {
            int n = Integer.parseInt(all.substring(i, i + 2), 16);
            out.add(all.substring(i + 2, Math.min(all.length(), i + 2 + 2 * n)).toUpperCase());
            i += 2 + 2 * n;
        }
        if (i != all.length() || !String.valueOf(out.size()).equals(r.param("apduordernum"))
                || !String.valueOf(all.length() / 2).equals(r.param("apdupaclen"))) {
            return null;
        }
        return out;
    }

    /** A staged-load reply: the session's numbers, the packet number and the next commands. */
    private static Reply packet(Load l, String commands) {
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("orderId", l.orderId);
        value.put("hostFlowNo", l.hostFlowNo);
        value.put("sysdatetime", l.sysdatetime);
        value.put("thirdplatSeqno", l.seqNo);
        value.put("apdupacno", String.format("%02d", l.packet));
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

    private Load newLoad(JsonObject o) {
        Load l = new Load();
        l.orderId = o.get("orderId").getAsString();
        l.cardNo = o.get("yktCardNumber").getAsString();
        l.fen = new BigDecimal(o.get("actualPrice").getAsString()).movePointRight(2).longValueExact();
        l.hostFlowNo = String.format("%012d", next++);
        l.sysdatetime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        l.seqNo = "T" + l.sysdatetime + String.format("%04d", next++);
        loads.put(l.orderId, l);
        return l;
    }

    /** cardNo, orderId (and the phone's data): opens a load; packet 1 reads the card's number, overdraft and balance. */
    private Reply startLoad(Request r, User u) {
        synchronized (store) {
            JsonObject o = writable(u, r.param("orderId"), LOCAL, r.param("cardNo"));
            if (o == null) {
                return failed("0190", "订单不能写卡");
            }
            Load l = newLoad(o);
            l.packet = 1;
            return packet(l, command(false, "00A40000023F00") + command(true, "00B0840008")
                    + command(true, "00B0850504") + command(false, "00A40000021001") + command(true, "805C000204"));
        }
    }

    /**
     * currpacno 1: the card read -> INITIALIZE FOR LOAD; 2: its answer (MAC1 checked) -> CREDIT FOR LOAD with
     * MAC2, the order becomes 8010; 3: the credit's TAC checked (9710) -> read the new balance.
     */
    private Reply loadPacket(Request r, User u) {
        synchronized (store) {
            Load l = loads.get(r.param("orderId"));
            JsonObject o = order(u, r.param("orderId"));
            List<String> a = answers(r);
            if (l == null || o == null || l.packet == 0 || !l.hostFlowNo.equals(r.param("hostFlowNo"))
                    || !l.seqNo.equals(r.param("transactionId"))
                    || !String.valueOf(l.packet).equals(r.param("currpacno"))) {
                return failed("0190", "写卡流程错误");
            }
            if (a == null) {
                return failed("0102", "卡片应答格式错误");
            }
            if (l.packet == 1) {
                if (a.size() != 5 || !a.get(1).equals(l.cardNo + "9000") || !a.get(2).matches("[0-9A-F]{8}9000")
                        || !a.get(4).matches("[0-9A-F]{8}9000")) {
                    return failed("0101", "卡片与订单不符");
                }
                String owed = a.get(2).substring(0, 8);
                l.owed = owed.equals("FFFFFFFF") ? 0 : Long.parseLong(owed, 16);
                l.oldBalance = Long.parseLong(a.get(4).substring(0, 8), 16);
                l.packet = 2;
                return packet(l, command(true, "805000020B01" + hex(number(l.fen, 4)) + TERMINAL + "10"));
            }
            if (l.packet == 2) {
                byte[] mac2 = a.size() == 1 ? mac2(l, a.get(0)) : null;
                if (mac2 == null) {
                    return failed("0103", "圈存初始化失败");
                }
                setStatus(o, UNCERTAIN);
                l.packet = 3;
                return packet(l, command(true, "805200000B" + hex(l.when) + hex(mac2) + "04"));
            }
            if (a.size() != 1 || !a.get(0).matches("[0-9A-F]{8}9000")) {
                // The card refused the credit: nothing was loaded.
                setStatus(o, PAID);
                l.packet = 0;
                return failed("0104", "卡片圈存失败");
            }
            if (!tacGood(l, a.get(0))) {
                setStatus(o, FAILED);
                l.packet = 0;
                return failed("0105", "圈存认证码错误");
            }
            setStatus(o, LOADED);
            l.packet = 4;
            return packet(l, command(true, "805C000204"));
        }
    }

    /** The last packet: the new balance read from the card must be the old one plus the load. */
    private Reply lastPacket(Request r, User u) {
        synchronized (store) {
            Load l = loads.get(r.param("orderId"));
            JsonObject o = order(u, r.param("orderId"));
            List<String> a = answers(r);
            if (l == null || o == null || l.packet != 4 || !l.hostFlowNo.equals(r.param("hostFlowNo"))) {
                return failed("0190", "写卡流程错误");
            }
            l.packet = 0;
            if (a == null || a.size() != 1 || !a.get(0).equals(hex(number(newBalance(l), 4)) + "9000")) {
                setStatus(o, FAILED);
                return failed("0106", "卡片余额不符");
            }
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("orderId", l.orderId);
            value.put("balance", BigDecimal.valueOf(newBalance(l), 2).toPlainString());
            return Reply.ok("写卡成功", value);
        }
    }

    /**
     * The answer to INITIALIZE FOR LOAD: old balance(4) counter(2) key version(1) algorithm(1) random(4)
     * MAC1(4) 9000. When MAC1 is the card's, keeps the counter and the time of the load and returns MAC2;
     * else null.
     */
    private static byte[] mac2(Load l, String init) {
        if (!init.matches("[0-9A-F]{32}9000")) {
            return null;
        }
        byte[] b = bytes(init);
        l.oldBalance = Long.parseLong(init.substring(0, 8), 16);
        l.counter = Arrays.copyOfRange(b, 4, 6);
        byte[] key = IssuerKeys.sessionKey(l.cardNo, Arrays.copyOfRange(b, 8, 12), l.counter);
        byte[] mac1 = IssuerKeys.mac(key, Arrays.copyOf(b, 4), number(l.fen, 4), new byte[] {2}, bytes(TERMINAL));
        if (!Arrays.equals(mac1, Arrays.copyOfRange(b, 12, 16))) {
            return null;
        }
        l.when = bytes(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        return IssuerKeys.mac(key, number(l.fen, 4), new byte[] {2}, bytes(TERMINAL), l.when);
    }

    /** The balance after the load: the amount pays back what the card owes first. */
    private static long newBalance(Load l) {
        return l.oldBalance + l.fen - Math.min(l.owed, l.fen);
    }

    /** The answer to CREDIT FOR LOAD: TAC(4) 9000, TAC over the new balance, the counter and the load. */
    private static boolean tacGood(Load l, String answer) {
        byte[] tac = IssuerKeys.mac(IssuerKeys.loadKey(l.cardNo), number(newBalance(l), 4), l.counter,
                number(l.fen, 4), new byte[] {2}, bytes(TERMINAL), l.when);
        return answer.equals(hex(tac) + "9000");
    }

    // ---- local card: audit of an interrupted load ----

    /** cardNo, orderId: for an 8010 order, commands that read the card's newest record and balance. */
    private Reply auditStart(Request r, User u) {
        synchronized (store) {
            JsonObject o = order(u, r.param("orderId"));
            Load l = loads.get(r.param("orderId"));
            if (o == null || status(o) != UNCERTAIN || l == null || l.when == null
                    || !l.cardNo.equals(r.param("cardNo"))) {
                return Reply.refused(o != null && status(o) == LOADED ? "该订单已充值" : "该订单无需补写");
            }
            l.hostFlowNo = String.format("%012d", next++);
            l.sysdatetime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            l.packet = 1;
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("orderId", l.orderId);
            value.put("thirdplatSeqno", l.seqNo);
            value.put("hostFlowNo", l.hostFlowNo);
            value.put("sysdatetime", l.sysdatetime);
            value.put("origtxnseqno", l.seqNo);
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
    private Reply auditAnswer(Request r, User u) {
        synchronized (store) {
            JsonObject o = order(u, r.param("orderId"));
            Load l = loads.get(r.param("orderId"));
            List<String> a = answers(r);
            if (o == null || status(o) != UNCERTAIN || l == null || l.packet != 1
                    || !l.hostFlowNo.equals(r.param("hostFlowNo")) || !l.seqNo.equals(r.param("origtxnseqno"))) {
                return failed("0190", "查询流程错误");
            }
            if (a == null || a.size() != 3 || !a.get(1).matches("[0-9A-F]{46}9000|6A83")
                    || !a.get(2).matches("[0-9A-F]{8}9000")) {
                return failed("0102", "卡片应答格式错误");
            }
            l.packet = 0;
            if (!isThisLoad(l, a.get(1))) {
                setStatus(o, PAID);
                return failed("0180", "充值未写入卡片，请重新写卡");
            }
            setStatus(o, LOADED);
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("hostFlowNo", l.hostFlowNo);
            value.put("sysdatetime", l.sysdatetime);
            value.put("apdupacno", "02");
            value.put("apduseq", command(true, "805C000204"));
            return Reply.ok("充值成功", value);
        }
    }

    /** Whether a card record (answer to READ RECORD) is this load: type 02, its amount, terminal and time. */
    private static boolean isThisLoad(Load l, String record) {
        return record.length() == 50 && record.substring(10, 18).equals(hex(number(l.fen, 4)))
                && record.substring(18, 32).equals("02" + TERMINAL) && record.substring(32, 46).equals(hex(l.when));
    }

    /** cardNo, begindate, enddate (yyyyMMdd): the loads of the card opened in those days. */
    private Reply auditQuery(Request r) {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (store) {
            for (Load l : loads.values()) {
                String day = l.sysdatetime.substring(0, 8);
                if (l.cardNo.equals(r.param("cardNo")) && day.compareTo(r.param("begindate")) >= 0
                        && day.compareTo(r.param("enddate")) <= 0) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("orderId", l.orderId);
                    m.put("txnamt", BigDecimal.valueOf(l.fen, 2).toPlainString());
                    m.put("sysdatetime", l.sysdatetime);
                    m.put("origtxnseqno", l.seqNo);
                    list.add(m);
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
            JsonObject c = new JsonObject();
            c.addProperty("apduNo", String.valueOf(i / 2 + 1));
            c.addProperty("apduData", typeAndApdu[i + 1]);
            c.addProperty("apduType", typeAndApdu[i]);
            apdu.add(c);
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
            for (JsonElement e : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("apdu")) {
                JsonObject a = e.getAsJsonObject();
                out.put(a.get("apduData").getAsString().toUpperCase().substring(0, 4),
                        a.get("retData").getAsString().toUpperCase());
            }
        } catch (RuntimeException e) {
            return null;
        }
        return out;
    }

    /** customerId, amt (yuan): commands that select the card's application, read its balance and open a load. */
    private Reply initInterconnect(Request r, User u) {
        long fen;
        try {
            fen = new BigDecimal(r.param("amt")).movePointRight(2).longValueExact();
        } catch (RuntimeException e) {
            return Reply.refused("金额错误");
        }
        synchronized (store) {
            JsonObject c = customers.get(r.param("customerId"));
            if (c == null || !c.get("userId").getAsString().equals(u.userId) || fen <= 0) {
                return Reply.refused("客户信息错误");
            }
            Load l = new Load();
            l.cardNo = c.get("cardNo").getAsString();
            l.fen = fen;
            initialised.put(r.param("customerId"), l);
            return Reply.ok("", commandList("01", "00A4040008A000000632010105", "01", "805C050210",
                    "01", "00B201C417", "02", "805000020B01" + hex(number(fen, 4)) + TERMINAL + "10"));
        }
    }

    /**
     * cardNo, orderId, customerId, cardRApdu (the answers to infoRegist's commands): checks MAC1 for the
     * order's amount and answers the CREDIT FOR LOAD command with MAC2 (value.info), the order becomes 8010.
     */
    private Reply rechargeFirst(Request r, User u) {
        synchronized (store) {
            JsonObject o = writable(u, r.param("orderId"), INTERCONNECT, r.param("cardNo"));
            Load init = initialised.get(r.param("customerId"));
            Map<String, String> a = answers(r.param("cardRApdu"));
            if (o == null || init == null || !init.cardNo.equals(r.param("cardNo"))) {
                return refusedFirst("订单不能写卡");
            }
            Load l = newLoad(o);
            String balance = a == null ? null : a.get("805C");
            byte[] mac2 = balance != null && balance.matches("[0-9A-F]{32}9000") && a.containsKey("8050")
                    && init.fen == l.fen ? mac2(l, a.get("8050")) : null;
            if (mac2 == null) {
                return refusedFirst("圈存初始化失败");
            }
            initialised.remove(r.param("customerId"));
            l.owed = Long.parseLong(balance.substring(16, 24), 16);
            setStatus(o, UNCERTAIN);
            JsonObject list = commandList("03", "805200000B" + hex(l.when) + hex(mac2) + "04");
            JsonObject data = list.getAsJsonObject("data");
            data.addProperty("flowNo", l.hostFlowNo);
            data.addProperty("sysDateTime", l.sysdatetime);
            data.addProperty("transDate", l.sysdatetime.substring(0, 8));
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("transationId", l.seqNo);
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
    private Reply rechargeConfirm(Request r, User u) {
        synchronized (store) {
            JsonObject o = order(u, r.param("orderId"));
            Load l = loads.get(r.param("orderId"));
            Map<String, String> a = answers(r.param("cardRApdu"));
            if (o == null || status(o) != UNCERTAIN || l == null || l.when == null
                    || !l.seqNo.equals(r.param("transactionId")) || !l.hostFlowNo.equals(r.param("flowNo"))) {
                return Reply.refused("充值流程错误");
            }
            String credit = a == null ? null : a.get("8052");
            if (credit == null || !credit.matches("[0-9A-F]{8}9000")) {
                setStatus(o, PAID);
                return Reply.refused("卡片圈存失败");
            }
            if (!tacGood(l, credit)) {
                setStatus(o, FAILED);
                return Reply.refused("圈存认证码错误");
            }
            setStatus(o, LOADED);
            return Reply.envelope(200, "充值成功", true, null);
        }
    }

    /**
     * orderId, initRapdu (the answers to infoRegist's commands, with the card's newest record): for an 8010
     * order, opType "0" when that record is this load (9710), "1" when the load is not on the card (8005: the
     * app loads it again).
     */
    private Reply exceptionConfirm(Request r, User u) {
        synchronized (store) {
            JsonObject o = order(u, r.param("orderId"));
            Load l = loads.get(r.param("orderId"));
            Map<String, String> a = answers(r.param("initRapdu"));
            String record = a == null ? null : a.get("00B2");
            if (o == null || status(o) != UNCERTAIN || l == null || l.when == null || record == null
                    || !l.cardNo.equals(r.param("cardNo"))) {
                return Reply.refused("充值流程错误");
            }
            boolean onCard = isThisLoad(l, record);
            setStatus(o, onCard ? LOADED : PAID);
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
    private Reply orderTransaction(Request r) {
        synchronized (store) {
            JsonObject t;
            if (r.path.endsWith("createOrderTransaction.aj")) {
                t = new JsonObject();
                t.addProperty("transactionId", String.format("OT%08d", next++));
                transactions.put(t.get("transactionId").getAsString(), t);
            } else {
                t = transactions.get(r.param("transactionId"));
                if (t == null) {
                    return Reply.refused("交易记录不存在");
                }
            }
            for (Map.Entry<String, String> p : r.params.entrySet()) {
                if (!p.getKey().equals("transactionId")) {
                    t.addProperty(p.getKey(), p.getValue());
                }
            }
            return Reply.ok("", t);
        }
    }
}
