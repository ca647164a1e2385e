package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a handler of the stand-in server answers. The app's replies are JSON envelopes:
 * {@code {"success":{...}}} or {@code {"error":{"message":"..."}}}, with HTTP 200 either way.
 */
public final class Reply {

    /** Gson as the server writes and reads JSON: snake_case names, no HTML escaping. */
    public static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(com.google.gson.FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .disableHtmlEscaping()
            .create();

    public final int status;
    public final String contentType;
    public final byte[] body;
    public final Map<String, String> headers;

    private Reply(int status, String contentType, byte[] body, Map<String, String> headers) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
        this.headers = Collections.unmodifiableMap(headers);
    }

    /** The body as text. */
    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    public Reply withStatus(int newStatus) {
        return new Reply(newStatus, contentType, body, headers);
    }

    public Reply withHeader(String name, String value) {
        Map<String, String> h = new LinkedHashMap<>(headers);
        h.put(name, value);
        return new Reply(status, contentType, body, h);
    }

    // ---- makers ----

    /** Any object as JSON (a JsonElement, a Map, a List or a plain object). */
    public static Reply json(Object value) {
        return of(200, "application/json; charset=utf-8", GSON.toJson(value));
    }

    /** {@code {"success": value}}. */
    public static Reply success(Object value) {
        JsonObject o = new JsonObject();
        o.add("success", GSON.toJsonTree(value));
        return json(o);
    }

    /** {@code {"success":{"message": message}}}. */
    public static Reply successMessage(String message) {
        return success(obj("message", message));
    }

    /** {@code {"error":{"message": message}}}. */
    public static Reply error(String message) {
        return json(obj("error", obj("message", message)));
    }

    public static Reply text(String text) {
        return of(200, "text/plain; charset=utf-8", text);
    }

    public static Reply html(String html) {
        return of(200, "text/html; charset=utf-8", html);
    }

    /** A 302 to {@code location}. */
    public static Reply redirect(String location) {
        return of(302, "text/plain; charset=utf-8", "").withHeader("Location", location);
    }

    public static Reply of(int status, String contentType, String body) {
        return new Reply(status, contentType, body.getBytes(StandardCharsets.UTF_8),
                new LinkedHashMap<String, String>());
    }

    /**
     * A JSON object from name/value pairs: {@code obj("otp", "123456", "message", "sent")}.
     * Values go through Gson, so numbers, booleans, lists, maps and JSON elements all work;
     * a null value leaves the member out.
     */
    public static JsonObject obj(Object... namesAndValues) {
        if (namesAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("obj needs name/value pairs");
        }
        JsonObject o = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            if (value == null) {
                continue;
            }
            o.add(String.valueOf(namesAndValues[i]),
                    value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
        return o;
    }
}
