package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A request to the stand-in server as its handlers see it. {@link #params} holds, in this order
 * (a later source wins on a repeated name): the query string, then the body's fields, whether the
 * body is a form (urlencoded, also when no Content-Type is sent), multipart (its text parts; file
 * parts go to {@link #files}) or a JSON object (its top-level members, nested ones as JSON text).
 * A JSON body of any kind is also in {@link #json}.
 */
public final class Request {

    /** A file part of a multipart body. */
    public static final class Part {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        Part(String name, String filename, String contentType, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** Thrown by {@link #require}; the server answers it with the error envelope. */
    public static final class MissingParam extends RuntimeException {
        MissingParam(String name) {
            super("The " + name + " field is required.");
        }
    }

    public final String method;
    /** The path with repeated and trailing slashes removed, e.g. /api/v1/driverMobile/verifyOtp. */
    public final String path;
    /** Header names in lower case, first value only. */
    public final Map<String, String> headers;
    public final Map<String, String> params;
    public final Map<String, Part> files;
    public final String body;
    /** The body parsed as JSON when it is JSON, else null. */
    public final JsonElement json;
    public final long receivedAt = System.currentTimeMillis();

    Request(String method, String path, Map<String, String> headers, Map<String, String> params,
            Map<String, Part> files, String body, JsonElement json) {
        this.method = method;
        this.path = path;
        this.headers = Collections.unmodifiableMap(headers);
        this.params = Collections.unmodifiableMap(params);
        this.files = Collections.unmodifiableMap(files);
        this.body = body;
        this.json = json;
    }

    /** The parameter, or null when it was not sent. */
    public String param(String name) {
        return params.get(name);
    }

    /** The parameter, or {@code fallback} when it was not sent or is blank. */
    public String param(String name, String fallback) {
        String value = params.get(name);
        return value == null || value.trim().isEmpty() ? fallback : value.trim();
    }

    /** The trimmed parameter; a missing or blank one ends the handler with an error reply. */
    public String require(String name) {
        String value = param(name, null);
        if (value == null) {
            throw new MissingParam(name);
        }
        return value;
    }

    /** The parameter as a number, or {@code fallback} when it is missing or not a number. */
    public double number(String name, double fallback) {
        try {
            return Double.parseDouble(param(name, ""));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The parameter as a whole number, or {@code fallback} when it is missing or not one. */
    public long whole(String name, long fallback) {
        try {
            return Long.parseLong(param(name, ""));
        } catch (NumberFormatException e) {
            double d = number(name, Double.NaN);
            return Double.isNaN(d) ? fallback : (long) d;
        }
    }

    @Override
    public String toString() {
        return method + " " + path + " " + params.keySet() + (files.isEmpty() ? "" : " files " + files.keySet());
    }

    // ---- parsing ----

    static String normalizePath(String path) {
        String p = path == null ? "/" : path.replaceAll("/{2,}", "/");
        if (!p.startsWith("/")) {
            p = "/" + p;
        }
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    static Request parse(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            if (h.getKey() != null && !h.getValue().isEmpty()) {
                headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
            }
        }
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, Part> files = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);

        byte[] raw = readAll(exchange.getRequestBody());
        String body = new String(raw, StandardCharsets.UTF_8);
        String type = headers.containsKey("content-type") ? headers.get("content-type").toLowerCase(Locale.ROOT) : "";
        JsonElement json = null;
        if (type.startsWith("multipart/")) {
            parseMultipart(raw, headers.get("content-type"), params, files);
        } else if (type.contains("json") || looksLikeJson(body)) {
            try {
                json = JsonParser.parseString(body);
            } catch (RuntimeException e) {
                json = null;
            }
            if (json == null && !type.contains("json")) {
                parseForm(body, params);
            } else if (json != null && json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> m : ((JsonObject) json).entrySet()) {
                    JsonElement v = m.getValue();
                    if (v == null || v.isJsonNull()) {
                        continue;
                    }
                    params.put(m.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        } else {
            parseForm(body, params);
        }
        return new Request(exchange.getRequestMethod().toUpperCase(Locale.ROOT),
                normalizePath(exchange.getRequestURI().getPath()), headers, params, files, body, json);
    }

    private static boolean looksLikeJson(String body) {
        String t = body.trim();
        return (t.startsWith("{") && t.endsWith("}")) || (t.startsWith("[") && t.endsWith("]"));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.put(name, value);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static void parseMultipart(byte[] raw, String contentType, Map<String, String> params,
                                       Map<String, Part> files) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            String p = piece.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = p.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipLineEnd(raw, start);
            int next = indexOf(raw, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && raw[end - 2] == '\r' && raw[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && raw[end - 1] == '\n') {
                end -= 1;
            }
            readPart(raw, start, end, params, files);
            pos = next;
        }
    }

    private static void readPart(byte[] raw, int start, int end, Map<String, String> params,
                                 Map<String, Part> files) {
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int headerEnd = indexOf(raw, blank, start);
        int bodyStart;
        if (headerEnd < 0 || headerEnd > end) {
            headerEnd = indexOf(raw, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > end) {
                return;
            }
            bodyStart = headerEnd + 2;
        } else {
            bodyStart = headerEnd + 4;
        }
        String head = new String(raw, start, headerEnd - start, StandardCharsets.UTF_8);
        String name = null;
        String filename = null;
        String type = null;
        for (String line : head.split("\r?\n")) {
            String lower = line.toLowerCase(Locale.ROOT);
            if (lower.startsWith("content-disposition:")) {
                name = attribute(line, "name");
                filename = attribute(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                type = line.substring("content-type:".length()).trim();
            }
        }
        if (name == null) {
            return;
        }
        byte[] bytes = new byte[Math.max(0, end - bodyStart)];
        System.arraycopy(raw, bodyStart, bytes, 0, bytes.length);
        if (filename != null) {
            files.put(name, new Part(name, filename, type, bytes));
        } else {
            params.put(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static String attribute(String header, String attribute) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.startsWith(attribute + "=")) {
                return p.substring(attribute.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int skipLineEnd(byte[] raw, int i) {
        if (i < raw.length && raw[i] == '\r') {
            i++;
        }
        if (i < raw.length && raw[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
