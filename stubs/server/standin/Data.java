package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in server's state, in memory, seeded from {@code standin/seed.json} on the class
 * path. Handlers run holding this object's lock; code outside the server (a test) that reads or
 * changes the state does the same: {@code synchronized (server.data()) { ... }} (the methods
 * here take the lock themselves).
 *
 * <p>An area with state of its own that nothing else needs keeps it in its own Api class; state
 * that several areas share lives here. The whole seed stays in {@link #seed}, so an area can read
 * a section of its own from the file without a field here.
 */
public final class Data {

    /** An OTP issued by generateOtp, kept per mobile number until it expires or a new one is issued. */
    public static final class Otp {
        public String mobile;
        public String deviceId;
        public String code;
        public long issuedAt;
        public long expiresAt;
        /** How many times verifyOtp accepted it. */
        public int verified;
    }

    /** A text message the server "sent": where the real server hands an SMS to its gateway. */
    public static final class Sms {
        public String mobile;
        public String text;
        public long sentAt;
    }

    /** What saveDeviceInfo / the token update told the server about a device. */
    public static final class DeviceInfo {
        public String deviceId;
        public String mobile;
        public int driverId;
        public String pushToken;
        public long updatedAt;
    }

    public static final long OTP_VALIDITY_MS = 10 * 60 * 1000L;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** The seed file as read. */
    public final JsonObject seed;
    public final List<Driver> drivers = new ArrayList<>();
    /** Bookings as JSON objects, keyed by their "booking_id" member (kept in seed order). */
    public final Map<String, JsonObject> bookings = new LinkedHashMap<>();
    /** Complaint types as the app reads them: {id, complaint_type_hindi, image_required, sub_issue[]}. */
    public final JsonArray complaintTypes;
    /** Booking cancellation (rejection) reasons: {id, reason_en, reason_hi}. */
    public final JsonArray cancellationReasons;
    /** Rating reasons: {id, reason}. */
    public final JsonArray ratingReasons;

    public final Map<String, Otp> otps = new LinkedHashMap<>();
    public final List<Sms> smsOutbox = new ArrayList<>();
    public final Map<String, DeviceInfo> devices = new LinkedHashMap<>();
    /** Every session token issued so far, current or ended, with its driver's id. */
    public final Map<String, Integer> issuedTokens = new LinkedHashMap<>();

    public Data(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : array(seed, "drivers")) {
            drivers.add(Reply.GSON.fromJson(e, Driver.class));
        }
        for (JsonElement e : array(seed, "bookings")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            bookings.put(b.get("booking_id").getAsString(), b);
        }
        complaintTypes = array(seed, "complaint_types").deepCopy();
        cancellationReasons = array(seed, "cancellation_reasons").deepCopy();
        ratingReasons = array(seed, "rating_reasons").deepCopy();
    }

    /** Reads the seed from the class path ({@code standin/seed.json} by default). */
    public static Data fromClassPath(String resource) {
        return new Data(readSeed(resource));
    }

    /** A seed file (this one or an area's own) read from the class path. */
    static JsonObject readSeed(String resource) {
        InputStream in = Data.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException("Seed " + resource + " is not on the class path");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonArray array(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
    }

    // ---- reading JSON and text, for the areas ----

    /** A member as text, "" when it (or the object) is missing or null. */
    static String str(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    /** A member as a number, 0 when it is missing, null or not a number. */
    static double num(JsonObject o, String name) {
        try {
            return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsDouble() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Text as a number, 0 when it is missing or not a number. */
    static double number(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The server's time now as it writes times: "yyyy-MM-dd HH:mm:ss". */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // ---- drivers ----

    public synchronized Driver driverById(long id) {
        for (Driver d : drivers) {
            if (d.id == id) {
                return d;
            }
        }
        return null;
    }

    /** By mobile number; a leading +91 or 0 and spaces are ignored. */
    public synchronized Driver driverByMobile(String mobile) {
        String wanted = plainMobile(mobile);
        if (wanted.isEmpty()) {
            return null;
        }
        for (Driver d : drivers) {
            if (plainMobile(d.driverNumber).equals(wanted)) {
                return d;
            }
        }
        return null;
    }

    public synchronized Driver driverByDevice(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            return null;
        }
        for (Driver d : drivers) {
            if (deviceId.equals(d.deviceId)) {
                return d;
            }
        }
        return null;
    }

    /** The driver whose current duty session has this token. */
    public synchronized Driver driverBySession(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (Driver d : drivers) {
            if (token.equals(d.sessionToken)) {
                return d;
            }
        }
        return null;
    }

    public static String plainMobile(String mobile) {
        if (mobile == null) {
            return "";
        }
        String m = mobile.replaceAll("[\\s-]", "");
        if (m.startsWith("+91")) {
            m = m.substring(3);
        } else if (m.length() == 11 && m.startsWith("0")) {
            m = m.substring(1);
        }
        return m;
    }

    // ---- bookings ----

    public synchronized JsonObject booking(String bookingId) {
        return bookingId == null ? null : bookings.get(bookingId);
    }

    // ---- OTP and SMS ----

    /** Issues a new 6-digit OTP for the mobile (replacing an earlier one) and remembers it. */
    public synchronized Otp issueOtp(String mobile, String deviceId) {
        Otp otp = new Otp();
        otp.mobile = plainMobile(mobile);
        otp.deviceId = deviceId;
        otp.code = String.format("%06d", RANDOM.nextInt(1000000));
        otp.issuedAt = System.currentTimeMillis();
        otp.expiresAt = otp.issuedAt + OTP_VALIDITY_MS;
        otps.put(otp.mobile, otp);
        return otp;
    }

    /** The OTP issued to the mobile if it is still valid, else null. */
    public synchronized Otp validOtp(String mobile) {
        Otp otp = otps.get(plainMobile(mobile));
        if (otp == null || System.currentTimeMillis() > otp.expiresAt) {
            return null;
        }
        return otp;
    }

    public synchronized Sms sendSms(String mobile, String text) {
        Sms sms = new Sms();
        sms.mobile = plainMobile(mobile);
        sms.text = text;
        sms.sentAt = System.currentTimeMillis();
        smsOutbox.add(sms);
        return sms;
    }

    /** The text of the last SMS sent to the mobile, or null. */
    public synchronized String lastSmsTo(String mobile) {
        String wanted = plainMobile(mobile);
        for (int i = smsOutbox.size() - 1; i >= 0; i--) {
            if (smsOutbox.get(i).mobile.equals(wanted)) {
                return smsOutbox.get(i).text;
            }
        }
        return null;
    }

    // ---- sessions and devices ----

    /** Opens a new duty session for the driver: a fresh token, remembered as issued. */
    public synchronized String openSession(Driver driver) {
        String token = newToken();
        driver.sessionToken = token;
        issuedTokens.put(token, driver.id);
        return token;
    }

    /** The driver a token was ever issued to (its session may have ended), or null. */
    public synchronized Driver driverByAnyToken(String token) {
        Integer id = token == null ? null : issuedTokens.get(token);
        return id == null ? null : driverById(id);
    }

    /** A new random token (32 hex digits). */
    public static String newToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public synchronized DeviceInfo device(String deviceId) {
        DeviceInfo info = devices.get(deviceId);
        if (info == null) {
            info = new DeviceInfo();
            info.deviceId = deviceId;
            devices.put(deviceId, info);
        }
        return info;
    }
}
