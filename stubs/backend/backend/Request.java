// Part of the stand-in backend (see Main): what a call sends.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One request: the host it was sent to, its path, the headers, and its parameters, taken from the query
 * string and from a form body (application/x-www-form-urlencoded). A JSON body is kept as json.
 */
final class Request {

    final String method;
    final String host;
    final String path;
    final Map<String, String> params = new HashMap<>();
    /** The body when it is a JSON object, else null. */
    JsonObject json;
    private final HttpExchange exchange;

    private Request(HttpExchange exchange) {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        this.host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "");
        this.path = exchange.getRequestURI().getPath();
    }

    static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        request.addForm(exchange.getRequestURI().getRawQuery());
        String body = readBody(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (type.contains("json")) {
            JsonElement element = JsonParser.parseString(body);
            if (element.isJsonObject()) {
                request.json = element.getAsJsonObject();
            }
        } else if (type.contains("x-www-form-urlencoded")) {
            request.addForm(body);
        }
        return request;
    }

    /** The first value of a header, or null. */
    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** A query or form parameter, or "" when it was not sent. */
    String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    private void addForm(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(name), decode(value));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
