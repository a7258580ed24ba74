// Part of the stand-in backend (see Main): the state every host shares.
package backend;

import java.security.SecureRandom;
import java.util.HashMap;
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
        User u = usersByPhone.get(phone);
        if (u == null) {
            u = new User(String.valueOf(nextUserId++), phone);
            usersByPhone.put(phone, u);
            usersById.put(u.userId, u);
        }
        return u;
    }

    /** Logs the user in: a new token, which makes the previous one stale. */
    synchronized String newToken(User user) {
        if (user.token != null) {
            usersByToken.remove(user.token);
        }
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        user.token = sb.toString();
        usersByToken.put(user.token, user);
        return user.token;
    }

    /** The user whose current token this is, if the userId matches too; else null. */
    synchronized User sessionUser(String token, String userId) {
        if (token == null || userId == null) {
            return null;
        }
        User u = usersByToken.get(token);
        return u != null && u.userId.equals(userId) ? u : null;
    }
}
