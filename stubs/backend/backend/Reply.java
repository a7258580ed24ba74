// Part of the stand-in backend (see Main): what a call gets back.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * One response. API replies are JSON in the envelope the app reads (BaseEntity):
 * {"status":int,"message":string,"success":bool,"failure":bool,"error":bool,"value":...}.
 * status 0 = done, 1 = refused (the message says why), 999 = the session is invalid (the app then opens
 * its login screen).
 */
final class Reply {

    static final int OK = 0;
    static final int REFUSED = 1;
    static final int SESSION_INVALID = 999;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON = "application/json;charset=utf-8";

    final int httpStatus;
    final String contentType;
    final byte[] body;
    private final String summary;

    private Reply(int httpStatus, String contentType, byte[] body, String summary) {
        this.httpStatus = httpStatus;
        this.contentType = contentType;
        this.body = body;
        this.summary = summary;
    }

    /** success true; value (a map, list, bean or null) goes under "value". */
    static Reply ok(String message, Object value) {
        return envelope(OK, message, true, value);
    }

    /** success false with a message the app shows. */
    static Reply refused(String message) {
        return envelope(REFUSED, message, false, null);
    }

    static Reply sessionInvalid() {
        return envelope(SESSION_INVALID, "用户失效请重新登陆", false, null);
    }

    static Reply envelope(int status, String message, boolean success, Object value) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("message", message);
        json.addProperty("success", success);
        json.addProperty("failure", !success);
        json.addProperty("error", false);
        if (value != null) {
            json.add("value", GSON.toJsonTree(value));
        }
        String text = GSON.toJson(json);
        return new Reply(200, JSON, text.getBytes(StandardCharsets.UTF_8), "status " + status + " " + message);
    }

    static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body, contentType + " " + body.length + " bytes");
    }

    static Reply notFound() {
        return new Reply(404, "text/plain;charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8), "");
    }

    static Reply serverError() {
        return new Reply(500, "text/plain;charset=utf-8", "server error".getBytes(StandardCharsets.UTF_8), "");
    }

    /** A short line for the server log (no token values). */
    String summary() {
        return summary;
    }
}
