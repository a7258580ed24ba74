// Part of the stand-in backend (see Main): the state every host shares.
package backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The backend's memory: users by phone and by id, the login tokens, and the SMS codes waiting to be
 * typed. All hosts share it. Every method holds the store's lock; handlers that change a User do so
 * inside synchronized (store).
 */
final class Store {

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private int nextUserId = 10001;
    /**
     * Merchants by merId (restaurants, their stalls, their groups), seeded by RestaurantApi; each has merId,
     * merName, icon, type, address, officeHours, notice, parentId, perentName and listed (boolean: a
     * restaurant users see in the nearby lists and can hold a meal card of). Guarded by the store's lock.
     */
    final Map<String, JsonObject> merchants = new LinkedHashMap<>();

    /** Makes a new 6-digit code for the phone; it replaces any earlier one. */
    synchronized String newSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    /** True when code is the last one sent to the phone; a matching code is used up. */
    synchronized boolean takeSmsCode(String phone, String code) {
        String sent = smsCodes.get(phone);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    /** The user of the phone, registered now if the phone is new. */
    synchronized User userForPhone(String phone) {
        User user = usersByPhone.get(phone);
        if (user == null) {
            user = new User(String.valueOf(nextUserId++), phone);
            usersByPhone.put(phone, user);
            usersById.put(user.userId, user);
            // 注册赠送积分
            AccountApi.addPoints(user, 2, 100);
        }
        return user;
    }

    /** Logs the user in: a new token, which makes the previous one stale. */
    synchronized String newToken(User user) {
        if (user.token != null) {
            usersByToken.remove(user.token);
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) {
            sb.append(String.format("%02x", x));
        }
        user.token = sb.toString();
        usersByToken.put(user.token, user);
        return user.token;
    }

    /** Logs the user out: the token becomes stale. */
    synchronized void logout(User user) {
        usersByToken.remove(user.token);
        user.token = null;
    }

    /** The user holding the order orderId (in User.orders), or null; payment notices name only the order. */
    synchronized User orderOwner(String orderId) {
        for (User user : usersById.values()) {
            for (JsonObject order : user.orders) {
                if (order.get("orderId").getAsString().equals(orderId)) {
                    return user;
                }
            }
        }
        return null;
    }

    /** The user whose current token this is, if the userId matches too; else null. */
    synchronized User sessionUser(String token, String userId) {
        if (token == null || userId == null) {
            return null;
        }
        User user = usersByToken.get(token);
        return user != null && user.userId.equals(userId) ? user : null;
    }
}
