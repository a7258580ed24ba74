// Part of the stand-in backend (see Main): one registered user.
package backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** A user, registered at the first login of a phone number. Guarded by the Store's lock. */
final class User {

    final String userId;
    final String phone;
    String nickName = "";
    String imgUrl = "";
    String identity = "";
    /** The token of the current login; a new login replaces it, logging out clears it. */
    String token;
    /** Points records; each has "integral" (+ earned, - spent). The balance is their sum. */
    final List<JsonObject> points = new ArrayList<>();
    /** Card coupons held; each has "used" (boolean). */
    final List<JsonObject> coupons = new ArrayList<>();
    /** Cards bound to the user. */
    final List<JsonObject> cards = new ArrayList<>();
    /** 公交币 balance. */
    BigDecimal transitCurrency = BigDecimal.ZERO;

    User(String userId, String phone) {
        this.userId = userId;
        this.phone = phone;
    }
}
