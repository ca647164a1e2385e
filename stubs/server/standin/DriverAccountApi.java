package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

import static standin.Data.number;

/**
 * Stand-in server endpoints for the driver's account (part of {@link StandInServer}, which stands
 * in for the company's dashboard server): registering the phone by OTP, logging in for duty,
 * reporting status and position, logging out, and the device's push token.
 *
 * <p>Replies as the app's callers read them (OTPActivity, LoginActivity, LocationService,
 * network.APIRequests, utils.CleanupUtils): {@code {"success":{...}}} or
 * {@code {"error":{"message":...}}}, HTTP 200 either way.
 */
public final class DriverAccountApi {

    /** Where the app's driver endpoints live, from the server's root. */
    public static final String PREFIX = "api/v1/driverMobile/";

    /** generateOtp's answers that OTPActivity tells apart (its popups). */
    public static final String MOBILE_NOT_FOUND = "Mobile number not found";
    public static final String DEVICE_NOT_REGISTERED = "Device id not register";
    public static final String ALREADY_REGISTERED = "Already register device id";
    /** What LocationService.logoutDriver reads as "no such session". */
    public static final String NO_SESSION = "Not Data Found";

    private final Data data;

    public DriverAccountApi(Data data) {
        this.data = data;
    }

    public void register(StandInServer server) {
        server.handle(PREFIX + "generateOtp", this::generateOtp);
        server.handle(PREFIX + "verifyOtp", this::verifyOtp);
        server.handle(PREFIX + "saveDeviceInfo", this::saveDeviceInfo);
        server.handle(PREFIX + "updateGcmToken", this::updateGcmToken);
        server.handle(PREFIX + "driverLogin", this::driverLogin);
        server.handle(PREFIX + "updateDriverStatus", this::updateDriverStatus);
        server.handle(PREFIX + "setDriverRegularData", this::setDriverRegularData);
        server.handle(PREFIX + "getDriverFreeDistance", this::getDriverFreeDistance);
        server.handle(PREFIX + "driverLogout", this::driverLogout);
    }

    /**
     * device_id, mobile, hash_key. A known mobile on a device not bound to another driver gets a
     * fresh 6-digit OTP: sent by SMS (the server's outbox, in the SMS Retriever's form: "<#> ...
     * OTP:123456 ..." ending with the app's hash) and returned as {@code success.otp}. Otherwise
     * {@code success.message} says why: the mobile is unknown, no device id was sent, or the mobile
     * or the device is already registered elsewhere.
     */
    private Reply generateOtp(Request request) {
        String mobile = request.require("mobile");
        Driver driver = data.driverByMobile(mobile);
        if (driver == null) {
            return Reply.successMessage(MOBILE_NOT_FOUND);
        }
        String deviceId = request.param("device_id", "");
        if (deviceId.isEmpty()) {
            return Reply.successMessage(DEVICE_NOT_REGISTERED);
        }
        Driver onDevice = data.driverByDevice(deviceId);
        if ((driver.deviceId != null && !driver.deviceId.equals(deviceId))
                || (onDevice != null && onDevice != driver)) {
            return Reply.successMessage(ALREADY_REGISTERED);
        }
        Data.Otp otp = data.issueOtp(mobile, deviceId);
        String hash = request.param("hash_key", "");
        data.sendSms(mobile, "<#> Your driver app OTP:" + otp.code + " is valid for "
                + Data.OTP_VALIDITY_MS / 60000 + " minutes. Do not share it.\n" + hash);
        return Reply.success(Reply.obj("otp", otp.code, "message", "OTP sent"));
    }

    /**
     * device_id, mobile, otp. The OTP issued to the mobile (still valid, for this device) binds
     * the device to the driver and answers the driver: top-level {@code driver{id, city_id,
     * driver_name, driver_number, driver_image, vehicle_reg_no, driver_address, driver_category}}
     * and {@code vehicle{vehicle_name}}. The OTP stays good until it expires or a new one is
     * issued, so the same verification sent twice answers the same.
     */
    private Reply verifyOtp(Request request) {
        String mobile = request.require("mobile");
        String code = request.require("otp");
        Driver driver = data.driverByMobile(mobile);
        if (driver == null) {
            return Reply.error(MOBILE_NOT_FOUND);
        }
        Data.Otp otp = data.validOtp(mobile);
        if (otp == null) {
            return Reply.error("OTP expired, please ask for a new one");
        }
        if (!otp.code.equals(code)) {
            return Reply.error("Invalid OTP");
        }
        String deviceId = request.param("device_id", "");
        if (!deviceId.equals(otp.deviceId)) {
            return Reply.error("OTP was issued for another device");
        }
        Driver onDevice = data.driverByDevice(deviceId);
        if (onDevice != null && onDevice != driver) {
            return Reply.error(ALREADY_REGISTERED);
        }
        otp.verified++;
        driver.deviceId = deviceId;
        Data.DeviceInfo info = data.device(deviceId);
        info.mobile = Data.plainMobile(driver.driverNumber);
        info.driverId = driver.id;
        info.updatedAt = System.currentTimeMillis();
        if (info.pushToken != null && driver.pushToken == null) {
            driver.pushToken = info.pushToken;
        }
        return Reply.json(Reply.obj(
                "success", Reply.obj("message", "OTP verified"),
                "driver", driver.toAppJson(),
                "vehicle", Reply.obj("vehicle_name", driver.vehicleName, "vehicle_reg_no", driver.vehicleRegNo)));
    }

    /**
     * device_id, mobile, token (the push token). Remembers the device's push token; for a driver
     * not bound to another device it becomes the driver's push token.
     */
    private Reply saveDeviceInfo(Request request) {
        String deviceId = request.require("device_id");
        String token = request.require("token");
        Driver driver = data.driverByMobile(request.param("mobile"));
        if (driver == null) {
            return Reply.error(MOBILE_NOT_FOUND);
        }
        Data.DeviceInfo info = data.device(deviceId);
        info.mobile = Data.plainMobile(driver.driverNumber);
        info.pushToken = token;
        info.updatedAt = System.currentTimeMillis();
        if (driver.deviceId == null || driver.deviceId.equals(deviceId)) {
            driver.pushToken = token;
        }
        return Reply.successMessage("Device info saved");
    }

    /**
     * driver_id (or device_id), gcm_token (or token): the driver's new push token.
     */
    private Reply updateGcmToken(Request request) {
        Driver driver = request.param("driver_id", null) != null
                ? data.driverById(request.whole("driver_id", -1))
                : data.driverByDevice(request.param("device_id", ""));
        if (driver == null) {
            return Reply.error(NO_SESSION);
        }
        String token = request.param("gcm_token", request.param("token", null));
        if (token == null) {
            return Reply.error("The gcm_token field is required.");
        }
        driver.pushToken = token;
        if (driver.deviceId != null) {
            Data.DeviceInfo info = data.device(driver.deviceId);
            info.driverId = driver.id;
            info.pushToken = token;
            info.updatedAt = System.currentTimeMillis();
        }
        return Reply.successMessage("Token updated");
    }

    /**
     * device_id, lat, lng, l_ul_status, helper_status, covered_status, login_by_notification. The
     * driver registered on the device starts a duty session (a new token; status free, at the
     * position sent) and gets {@code success{token, mg_id, rating, is_prime, driver_type,
     * is_exclusive}}.
     */
    private Reply driverLogin(Request request) {
        String deviceId = request.require("device_id");
        Driver driver = data.driverByDevice(deviceId);
        if (driver == null) {
            return Reply.error(DEVICE_NOT_REGISTERED);
        }
        double lat = request.number("lat", 0);
        double lng = request.number("lng", 0);
        if (lat == 0 || lng == 0) {
            return Reply.error("Location not found");
        }
        String token = data.openSession(driver);
        long now = System.currentTimeMillis();
        driver.loggedIn = true;
        driver.status = "free";
        driver.loginTime = now;
        driver.lUlStatus = request.param("l_ul_status", "0");
        driver.helperStatus = request.param("helper_status", "0");
        driver.coveredStatus = request.param("covered_status", "0");
        at(driver, lat, lng, "free", now);
        return Reply.success(Reply.obj(
                "message", "Login successfully",
                "token", token,
                "mg_id", driver.mgId,
                "rating", driver.rating,
                "is_prime", driver.isPrime,
                "driver_type", driver.driverType,
                "is_exclusive", driver.isExclusive));
    }

    /**
     * lat, lng, accuracy, token, time, battery_status, driver_status, random, and trip_distance,
     * booking_id when on a booking. The driver of the session keeps the report; the latest one by
     * the device's time is the driver's position and status. Answers {@code success{message,
     * driver_status, random}} (the random code echoed), or the no-session error.
     */
    private Reply updateDriverStatus(Request request) {
        Driver driver = data.driverBySession(request.param("token"));
        if (driver == null) {
            return Reply.error(NO_SESSION);
        }
        Driver.Position p = record(driver, request.params);
        return Reply.success(Reply.obj(
                "message", "Status updated",
                "driver_status", driver.status,
                "random", p.random));
    }

    /**
     * The status reports queued while offline: a JSON list of the maps updateDriverStatus takes,
     * as the body or as the value of a form field (or one report as plain fields). Each is kept for the driver its token was
     * issued to (also a session since ended); a report only becomes the latest position if it is
     * newer than the one known. Answers {@code success{message, saved, rejected}}.
     */
    private Reply setDriverRegularData(Request request) {
        JsonArray reports = reportsIn(request);
        if (reports == null) {
            return Reply.error("No data");
        }
        int saved = 0;
        int rejected = 0;
        for (JsonElement e : reports) {
            if (!e.isJsonObject()) {
                rejected++;
                continue;
            }
            Map<String, String> report = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                if (m.getValue().isJsonPrimitive()) {
                    report.put(m.getKey(), m.getValue().getAsString());
                }
            }
            Driver driver = data.driverByAnyToken(report.get("token"));
            if (driver == null) {
                rejected++;
                continue;
            }
            record(driver, report);
            saved++;
        }
        return Reply.success(Reply.obj("message", "Data saved", "saved", saved, "rejected", rejected));
    }

    private static JsonArray reportsIn(Request request) {
        if (request.json != null && request.json.isJsonArray()) {
            return request.json.getAsJsonArray();
        }
        for (String value : request.params.values()) {
            String t = value.trim();
            if (t.startsWith("[")) {
                try {
                    JsonElement parsed = JsonParser.parseString(t);
                    if (parsed.isJsonArray()) {
                        return parsed.getAsJsonArray();
                    }
                } catch (RuntimeException ignored) {
                    // not this field
                }
            }
        }
        if (request.params.containsKey("token")) {
            // one report sent as plain fields
            JsonArray single = new JsonArray();
            single.add(Reply.GSON.toJsonTree(request.params));
            return single;
        }
        return null;
    }

    /**
     * driver_id, distance_free (km), booking_id when sent. Keeps the free distance the driver
     * reports and answers {@code success{message, distance_free}} with the total since login.
     */
    private Reply getDriverFreeDistance(Request request) {
        Driver driver = data.driverById(request.whole("driver_id", -1));
        if (driver == null) {
            return Reply.error(NO_SESSION);
        }
        double distance = request.number("distance_free", Double.NaN);
        if (Double.isNaN(distance) || distance < 0) {
            return Reply.error("Invalid distance_free");
        }
        Driver.FreeDistance f = new Driver.FreeDistance();
        f.distance = distance;
        f.bookingId = request.param("booking_id", null);
        f.receivedAt = System.currentTimeMillis();
        driver.freeDistances.add(f);
        return Reply.success(Reply.obj("message", "Distance updated",
                "distance_free", driver.freeDistanceSinceLogin()));
    }

    /**
     * lat, lng, driver_id, token, status=logout. Ends the driver's session when the token is its
     * current one (the driver is logged out at the position sent); otherwise the no-session
     * error, which the app takes as "already logged out".
     */
    private Reply driverLogout(Request request) {
        Driver driver = data.driverById(request.whole("driver_id", -1));
        String token = request.param("token", "");
        if (driver == null || token.isEmpty() || !token.equals(driver.sessionToken)) {
            return Reply.error(NO_SESSION);
        }
        long now = System.currentTimeMillis();
        double lat = request.number("lat", 0);
        double lng = request.number("lng", 0);
        if (lat != 0 && lng != 0) {
            at(driver, lat, lng, "logout", now);
        }
        driver.sessionToken = null;
        driver.loggedIn = false;
        driver.status = "logout";
        driver.logoutTime = now;
        return Reply.successMessage("Logout successfully");
    }

    /** The server puts the driver at (lat, lng) in this status now: the latest position. */
    private static void at(Driver driver, double lat, double lng, String status, long now) {
        Driver.Position p = new Driver.Position();
        p.lat = lat;
        p.lng = lng;
        p.driverStatus = status;
        p.time = now;
        p.receivedAt = now;
        driver.track.add(p);
        driver.position = p;
    }

    /** Keeps one status report for the driver; the newest by device time becomes the latest. */
    private static Driver.Position record(Driver driver, Map<String, String> report) {
        Driver.Position p = new Driver.Position();
        p.lat = number(report.get("lat"));
        p.lng = number(report.get("lng"));
        p.accuracy = number(report.get("accuracy"));
        p.driverStatus = report.containsKey("driver_status") ? report.get("driver_status") : "";
        p.batteryStatus = report.containsKey("battery_status") ? report.get("battery_status") : "";
        p.receivedAt = System.currentTimeMillis();
        long time = (long) number(report.get("time"));
        p.time = time > 0 ? time : p.receivedAt;
        p.bookingId = report.get("booking_id");
        p.tripDistance = report.get("trip_distance");
        p.random = report.get("random");
        driver.track.add(p);
        if (driver.position == null || p.time >= driver.position.time) {
            driver.position = p;
            if (!p.driverStatus.isEmpty() && driver.loggedIn) {
                driver.status = p.driverStatus;
            }
        }
        return p;
    }
}
