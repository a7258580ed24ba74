// Stand-in for the transit cards (一卡通) that the app reads and loads over NFC: the cards can't be had here.
// Written from the APDUs this app sends and the ones its recharge server sends through it.
package card;

import static card.IssuerKeys.bytes;
import static card.IssuerKeys.hex;
import static card.IssuerKeys.number;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One contactless card with an electronic purse, answering ISO 7816 APDUs from its own stored state: number,
 * validity dates, state, blacklist flag, overdraft, balance, online counter and the last ten transactions.
 *
 * A local card (一卡通) has the card file SFI 04 (number, state at 9, dates at 0x18) and SFI 05 (blacklist flag
 * at 0, overdraft at 5) under MF 3F00, and its purse under DF 1001. An interconnect card (互联互通) answers the
 * SELECT of application A000000632010105, under which SFI 15 holds its public data (01011000FFFFFFFF, state at
 * 9, number at 10, dates at 0x14). Both keep their records in SFI 18 (23 bytes each, newest first) and load
 * money online: INITIALIZE FOR LOAD (80 50) then CREDIT FOR LOAD (80 52) with the host's MAC2 (see
 * IssuerKeys); a good MAC2 adds the amount (paying back an overdraft first), counts the online counter up and
 * writes a type 02 record.
 *
 * A card is reached through a Tag whose id is its uid (see PhoneNfc); it answers only while it lies on the
 * phone.
 */
public final class TransitCard {

    public enum Kind { LOCAL, INTERCONNECT }

    private static final Map<String, TransitCard> BY_UID = new HashMap<>();
    private static final String INTERCONNECT_AID = "A000000632010105";
    private static final int RECORDS = 10;
    private static final SecureRandom RANDOM = new SecureRandom();

    public final Kind kind;
    /** 16 digits (local) or 19 digits (interconnect). */
    public final String number;
    public final byte[] uid;
    /** Validity, yyyyMMdd. */
    public String startDate = "20150101";
    public String endDate = "20991231";
    /** An interconnect card's first 8 bytes of SFI 15: 01011000FFFFFFFF on a Beijing interconnect card. */
    public String publicData = "01011000FFFFFFFF";
    /** The state byte: 02 enabled (local), 01 enabled (interconnect). */
    public int state;
    public boolean blacklisted;
    /** Money owed in fen, or -1 for no overdraft (stored as FFFFFFFF). */
    public long overdraft = -1;
    /** Balance in fen. */
    public long balance;
    public int onlineCounter;
    /** Transaction records, newest first, at most ten. */
    public final List<byte[]> records = new ArrayList<>();

    /** The card is taken away after this many more answers (a hand moving it mid-write); -1: it stays. */
    public int answersLeft = -1;
    volatile boolean onPhone;
    private String selected = "";
    /** The load opened by INITIALIZE FOR LOAD: amount(4) terminal(6), and its session key. */
    private byte[] loadData;
    private byte[] sessionKey;

    private TransitCard(Kind kind, String number, int state, long balance) {
        this.kind = kind;
        this.number = number;
        this.state = state;
        this.balance = balance;
        this.uid = Arrays.copyOf(IssuerKeys.loadKey("uid " + number), 7);
        synchronized (BY_UID) {
            BY_UID.put(hex(uid), this);
        }
    }

    /** A local card, enabled, with ten past journeys. */
    public static TransitCard local(String number, long balanceFen) {
        return new TransitCard(Kind.LOCAL, number, 0x02, balanceFen).journeys();
    }

    /** An interconnect card, enabled, with ten past journeys. */
    public static TransitCard interconnect(String number, long balanceFen) {
        return new TransitCard(Kind.INTERCONNECT, number, 0x01, balanceFen).journeys();
    }

    /** Laid on the phone: powered up, the card starts afresh at its MF, with no load open. */
    synchronized void powerUp() {
        onPhone = true;
        selected = kind == Kind.LOCAL ? "3F00" : "";
        loadData = null;
    }

    /** The card with this uid, or null. */
    static TransitCard byUid(byte[] uid) {
        synchronized (BY_UID) {
            return BY_UID.get(hex(uid));
        }
    }

    private TransitCard journeys() {
        String[][] seed = {
            {"400", "09", "300010000102", "20260716", "183210"},
            {"200", "06", "100020000331", "20260716", "081545"},
            {"500", "09", "300100000207", "20260715", "190102"},
            {"2000", "02", "300010000001", "20260715", "120000"},
            {"300", "09", "300040000415", "20260714", "075830"},
            {"200", "06", "100020000331", "20260713", "173012"},
            {"600", "09", "300140000133", "20260712", "092244"},
            {"200", "06", "100050000012", "20260711", "081003"},
            {"400", "09", "300010000102", "20260710", "183907"},
            {"300", "09", "300020000044", "20260709", "074512"},
        };
        for (int i = 0; i < seed.length; i++) {
            records.add(record(seed.length - i, Long.parseLong(seed[i][0]), seed[i][1], seed[i][2],
                    seed[i][3] + seed[i][4]));
        }
        return this;
    }

    /** counter(2) overdraft limit(3) amount(4) type(1) terminal(6) date and time(7). */
    private static byte[] record(int counter, long amountFen, String type, String terminal, String dateTime) {
        return bytes(hex(number(counter, 2)) + "000000" + hex(number(amountFen, 4)) + type + terminal + dateTime);
    }

    /** Answers one command APDU, as the card does. */
    public synchronized byte[] transceive(byte[] command) {
        if (answersLeft > 0 && --answersLeft == 0) {
            onPhone = false;
        }
        return bytes(answer(hex(command)));
    }

    private String answer(String apdu) {
        String ins = apdu.substring(0, 4);
        int p1 = Integer.parseInt(apdu.substring(4, 6), 16);
        int p2 = Integer.parseInt(apdu.substring(6, 8), 16);
        String data = apdu.length() > 10 ? apdu.substring(10, 10 + 2 * Integer.parseInt(apdu.substring(8, 10), 16)) : "";
        int le = Integer.parseInt(apdu.substring(apdu.length() - 2), 16);
        switch (ins) {
            case "00A4":
                return select(p1, data);
            case "00B0":
                return readBinary(p1, p2, le);
            case "00B2":
                return readRecord(p1, p2);
            case "805C":
                if (!inPurse()) {
                    return "6985";
                }
                return hex(number(balance, 4)) + (p1 == 5 ? "00000000" + hex(number(owed(), 4)) + "00000000" : "")
                        + "9000";
            case "8050":
                return initializeForLoad(data);
            case "8052":
                return creditForLoad(data);
            default:
                return "6D00";
        }
    }

    private String select(int p1, String data) {
        if (kind == Kind.LOCAL && p1 == 0 && (data.equals("3F00") || data.equals("1001"))) {
            selected = data;
            return "9000";
        }
        if (kind == Kind.INTERCONNECT && p1 == 4 && data.equals(INTERCONNECT_AID)) {
            selected = data;
            return "6F0A8408" + INTERCONNECT_AID + "9000";
        }
        return "6A82";
    }

    private boolean inPurse() {
        return selected.equals(kind == Kind.LOCAL ? "1001" : INTERCONNECT_AID);
    }

    private String readBinary(int p1, int offset, int le) {
        String file = null;
        int sfi = p1 & 0x1F;
        if (kind == Kind.LOCAL && selected.equals("3F00") && sfi == 0x04) {
            file = hex(bytes(number)) + "01" + hex(number(state, 1)) + repeat("00", 14) + startDate + endDate;
        } else if (kind == Kind.LOCAL && selected.equals("3F00") && sfi == 0x05) {
            file = (blacklisted ? "A5" : "00") + "00000000" + hex(number(overdraft, 4)) + repeat("00", 7);
        } else if (kind == Kind.INTERCONNECT && inPurse() && sfi == 0x15) {
            file = publicData + "00" + hex(number(state, 1)) + "0" + number + startDate + endDate + "0000";
        }
        if ((p1 & 0x80) == 0 || file == null) {
            return "6A82";
        }
        if (2 * (offset + le) > file.length()) {
            return "6B00";
        }
        return file.substring(2 * offset, 2 * (offset + le)) + "9000";
    }

    private String readRecord(int recordNumber, int p2) {
        if (!inPurse() || p2 >> 3 != 0x18 || (p2 & 7) != 4) {
            return "6A82";
        }
        return recordNumber >= 1 && recordNumber <= records.size() ? hex(records.get(recordNumber - 1)) + "9000" : "6A83";
    }

    /** key index(1) amount(4) terminal(6) -> old balance, counter, key version, algorithm, random, MAC1. */
    private String initializeForLoad(String data) {
        if (!inPurse() || data.length() != 22) {
            return "6985";
        }
        if (blacklisted || state != (kind == Kind.LOCAL ? 0x02 : 0x01)) {
            return "6A81";
        }
        byte[] random = new byte[4];
        RANDOM.nextBytes(random);
        byte[] counter = number(onlineCounter, 2);
        loadData = bytes(data.substring(2));
        sessionKey = IssuerKeys.sessionKey(number, random, counter);
        byte[] mac1 = IssuerKeys.mac(sessionKey, number(balance, 4), Arrays.copyOf(loadData, 4),
                new byte[] {2}, Arrays.copyOfRange(loadData, 4, 10));
        return hex(number(balance, 4)) + hex(counter) + "0100" + hex(random) + hex(mac1) + "9000";
    }

    /** date(4) time(3) MAC2(4) -> TAC; the purse takes the amount. */
    private String creditForLoad(String data) {
        if (!inPurse() || loadData == null || data.length() != 22) {
            return "6901";
        }
        byte[] amount = Arrays.copyOf(loadData, 4);
        byte[] terminal = Arrays.copyOfRange(loadData, 4, 10);
        byte[] when = bytes(data.substring(0, 14));
        byte[] mac2 = IssuerKeys.mac(sessionKey, amount, new byte[] {2}, terminal, when);
        loadData = null;
        if (!hex(mac2).equals(data.substring(14))) {
            return "9302";
        }
        long fen = Long.parseLong(hex(amount), 16);
        long repay = Math.min(owed(), fen);
        if (overdraft > 0) {
            overdraft -= repay;
        }
        balance += fen - repay;
        byte[] tac = IssuerKeys.mac(IssuerKeys.loadKey(number), number(balance, 4), number(onlineCounter, 2),
                amount, new byte[] {2}, terminal, when);
        onlineCounter++;
        records.add(0, record(onlineCounter, fen, "02", hex(terminal), hex(when)));
        while (records.size() > RECORDS) {
            records.remove(RECORDS);
        }
        return hex(tac) + "9000";
    }

    private long owed() {
        return Math.max(overdraft, 0);
    }

    private static String repeat(String text, int times) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < times; i++) {
            sb.append(text);
        }
        return sb.toString();
    }
}
