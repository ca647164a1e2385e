package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import static standin.Data.num;
import static standin.Data.str;

/**
 * Stand-in server endpoints for a booking's life (part of {@link StandInServer}, which stands in
 * for the company's dashboard server): the offer pushed to a driver, the wallet check, accepting
 * or declining, the customer's OTP, the booking events that move the booking through its states,
 * the trip charge, route points, toll/challan/overload receipts, the proof of delivery, the
 * customer's rating, and a cancellation by the driver.
 *
 * <p>Bookings are the shared ones in {@link Data#bookings} (JSON as in seed.json); their vehicle
 * rates and the wallet limit come from {@code standin/seed-trip.json}. Replies have the shapes the
 * app's callers read (BookingDetailsActivity, PickupDetailsActivity, Pre/PostPaymentActivity,
 * network.APIRequests, utils.CleanupUtils).
 *
 * <p>A booking's {@code status}: pending, ringing (offered to {@code offered_to}), accepted, then
 * the booking_status of each event in turn: loading, pre_payment, start_trip, on-trip, unloading,
 * billing, uploading-pod (POD bookings) or rating, completed; or cancelled.
 */
public final class TripApi {

    public static final String PREFIX = DriverAccountApi.PREFIX;
    public static final String SEED = "standin/seed-trip.json";

    /**
     * The booking events (the app's ButtonNames request ids): the status the booking must be in
     * and the booking_status the event moves it to. Billing (7) goes to uploading-pod for a POD
     * booking, else to rating.
     */
    private static final Object[][] EVENTS = {
            {3, "accepted", "loading"},
            {9, "loading", "pre_payment"},
            {4, "loading", "on-trip"},
            {10, "pre_payment", "start_trip"},
            {11, "start_trip", "on-trip"},
            {5, "on-trip", "unloading"},
            {6, "unloading", "billing"},
            {7, "billing", null},
            {12, "uploading-pod", "rating"},
            {8, "rating", "completed"},
    };

    private final Data data;
    /** Vehicle rates by vehicle name: rate (per km), waiting_charge (per minute), ... */
    private final JsonObject vehicles;
    /** The wallet balance a driver needs to take a booking. */
    private final double walletLimit;

    public TripApi(Data data) {
        this.data = data;
        JsonObject seed = Data.readSeed(SEED);
        vehicles = seed.getAsJsonObject("vehicles");
        walletLimit = seed.get("wallet_limit").getAsDouble();
    }

    public void register(StandInServer server) {
        server.handle(PREFIX + "currentDriverWallet", this::currentDriverWallet);
        server.handle(PREFIX + "acceptBooking", this::acceptBooking);
        server.handle(PREFIX + "rejectBooking", this::rejectBooking);
        server.handle(PREFIX + "getTripOtpVerify", this::getTripOtpVerify);
        server.handle(PREFIX + "updateBookingStatus", this::updateBookingStatus);
        server.handle(PREFIX + "calculateTripCharge", this::calculateTripCharge);
        server.handle(PREFIX + "setTripRoutePoint", this::setTripRoutePoint);
        server.handle(PREFIX + "addOverloadingComplaint", this::addOverloadingComplaint);
        server.handle(PREFIX + "uploadPOD", this::uploadPOD);
        server.handle(PREFIX + "sendCustomerRating", this::sendCustomerRating);
        server.handle(PREFIX + "cancelBooking", this::cancelBooking);
        server.handle(PREFIX + "updateCancelationDistance", this::updateCancelationDistance);
        server.handle(PREFIX + "getBookingCancellationReason", this::getBookingCancellationReason);
        server.handle(PREFIX + "getRatingReason", this::getRatingReason);
    }

    /** The reasons a driver can give for declining a booking: {@code success.data[{id, reason_en, reason_hi}]}. */
    private Reply getBookingCancellationReason(Request request) {
        return Reply.success(Reply.obj("data", data.cancellationReasons));
    }

    /** The reasons for a low rating of the customer: {@code success.data[{id, reason}]}. */
    private Reply getRatingReason(Request request) {
        return Reply.success(Reply.obj("data", data.ratingReasons));
    }

    // ---- the offer (what the server's dispatch does, and the push it sends) ----

    /**
     * Offers a pending booking to a driver the way the dispatch does: the booking rings for that
     * driver, and the answer is the push's data map ({@code booking} = the booking as JSON, with
     * the distance and time to the customer from the driver's last position and the driver's
     * balance), for MyFirebaseMessagingService.onMessageReceived.
     */
    public static Map<String, String> offer(Data data, String bookingId, int driverId) {
        synchronized (data) {
            JsonObject booking = data.booking(bookingId);
            Driver driver = data.driverById(driverId);
            if (booking == null || driver == null || !"pending".equals(str(booking, "status"))) {
                throw new IllegalStateException("Booking " + bookingId + " can't be offered to " + driverId);
            }
            booking.addProperty("status", "ringing");
            booking.addProperty("offered_to", driverId);
            booking.addProperty("offered_at", System.currentTimeMillis());
            Map<String, String> push = new LinkedHashMap<>();
            push.put("booking", pushBooking(data, booking, driver).toString());
            return push;
        }
    }

    /** The booking as the server pushes it to its driver (the offer's form; PushApi's pushes too). */
    static JsonObject pushBooking(Data data, JsonObject booking, Driver driver) {
        JsonObject b = booking.deepCopy();
        for (String kept : new String[]{"status", "offered_to", "offered_at", "driver_id", "trip_customer_otp",
                "events", "declines", "customer_name", "city_id"}) {
            b.remove(kept);
        }
        double pickupLat = num(booking, "pickup_lat");
        double pickupLng = num(booking, "pickup_lng");
        double metres = driver.position == null ? 0
                : HomeApi.km(driver.position.lat, driver.position.lng, pickupLat, pickupLng) * 1000;
        // at the city's 20 km/h, at least a minute
        long minutes = Math.max(1, (long) Math.ceil(metres / 1000 / 20 * 60));
        b.addProperty("distance_to_cutomer", Math.round(metres));
        b.addProperty("time_to_customer", String.valueOf(minutes));
        b.addProperty("eta", minutes);
        b.addProperty("driver_balance", driver.currentBalance);
        b.addProperty("booking_time", epochSeconds(str(booking, "booking_time")));
        b.add("vehicle", Data.readSeed(SEED).getAsJsonObject("vehicles").get(str(booking, "vehicle_name")));
        return b;
    }

    // ---- the driver's answer ----

    /**
     * device_id. {@code success{isAllow, message, current_balance, wallet_limit}}: a driver below
     * the wallet limit may not take bookings and is told by how much.
     */
    private Reply currentDriverWallet(Request request) {
        Driver driver = data.driverByDevice(request.require("device_id"));
        if (driver == null) {
            return Reply.error(DriverAccountApi.DEVICE_NOT_REGISTERED);
        }
        boolean allow = driver.currentBalance >= walletLimit;
        String message = allow ? "Wallet balance is enough"
                : String.format(Locale.US, "Your wallet balance is Rs %.2f. Keep at least Rs %.2f in your wallet to take bookings.",
                driver.currentBalance, walletLimit);
        return Reply.success(Reply.obj("isAllow", allow, "message", message,
                "current_balance", driver.currentBalance, "wallet_limit", walletLimit));
    }

    /**
     * device_id, token, booking_id, booking_status=accepted, driver_status, time, lat, lng, eta,
     * ... The booking ringing for this driver becomes theirs (status accepted), if the wallet
     * allows it.
     */
    private Reply acceptBooking(Request request) {
        Driver driver = data.driverBySession(request.param("token"));
        if (driver == null || !request.param("device_id", "").equals(driver.deviceId)) {
            return Reply.error(DriverAccountApi.NO_SESSION);
        }
        JsonObject booking = data.booking(request.require("booking_id"));
        if (booking == null) {
            return Reply.error("Booking not found");
        }
        if (!"ringing".equals(str(booking, "status")) || num(booking, "offered_to") != driver.id) {
            return Reply.error("This booking is no longer available");
        }
        if (driver.currentBalance < walletLimit) {
            return Reply.error("Wallet balance is below Rs " + walletLimit);
        }
        booking.addProperty("status", "accepted");
        booking.addProperty("driver_id", driver.id);
        booking.remove("offered_to");
        booking.addProperty("accepted_at", request.whole("time", System.currentTimeMillis()));
        booking.addProperty("eta", request.number("eta", 0));
        driver.status = request.param("driver_status", "to-customer");
        return Reply.success(Reply.obj("message", "Booking accepted", "booking_id", str(booking, "booking_id")));
    }

    /**
     * device_id, driver_id, token, booking_id, booking_status=declined, reason, time, dtc. The
     * booking goes back to pending and is not offered to this driver again; the reason is kept.
     */
    private Reply rejectBooking(Request request) {
        Driver driver = data.driverBySession(request.param("token"));
        if (driver == null) {
            return Reply.error(DriverAccountApi.NO_SESSION);
        }
        JsonObject booking = data.booking(request.require("booking_id"));
        if (booking == null || !"ringing".equals(str(booking, "status")) || num(booking, "offered_to") != driver.id) {
            return Reply.error("This booking is not offered to you");
        }
        String reason = request.require("reason");
        booking.addProperty("status", "pending");
        booking.remove("offered_to");
        array(booking, "declines").add(Reply.obj("driver_id", driver.id, "reason", reason,
                "time", request.whole("time", System.currentTimeMillis())));
        driver.status = "free";
        return Reply.successMessage("Booking declined");
    }

    /** booking_id, trip_customer_otp: the customer's 4-digit code for the booking. */
    private Reply getTripOtpVerify(Request request) {
        JsonObject booking = data.booking(request.require("booking_id"));
        if (booking == null) {
            return Reply.error("Booking not found");
        }
        if (!str(booking, "trip_customer_otp").equals(request.param("trip_customer_otp", ""))) {
            return Reply.error("Wrong OTP, please ask the customer again");
        }
        booking.addProperty("otp_verified", true);
        return Reply.successMessage("OTP verified");
    }

    // ---- the booking's events ----

    /**
     * A booking event (APIRequests.bookingEventParams): token, driver_id, booking_id, request_id,
     * booking_status, button_name, screen_name, time, lat, lng, loading_time, unloading_time (min),
     * distance_free, distance_to_customer, trip_distance. It must follow the booking's status
     * (see {@link #EVENTS}); the same event sent again (the offline queue) is taken once.
     */
    private Reply updateBookingStatus(Request request) {
        Driver driver = data.driverByAnyToken(request.param("token"));
        if (driver == null || driver.id != request.whole("driver_id", -1)) {
            return Reply.error(DriverAccountApi.NO_SESSION);
        }
        JsonObject booking = data.booking(request.require("booking_id"));
        if (booking == null || num(booking, "driver_id") != driver.id) {
            return Reply.error("Booking not found");
        }
        int requestId = (int) request.whole("request_id", 0);
        String to = request.require("booking_status");
        Object[] event = null;
        for (Object[] e : EVENTS) {
            if ((Integer) e[0] == requestId) {
                event = e;
            }
        }
        if (event == null) {
            return Reply.error("Unknown event " + requestId);
        }
        String expected = event[2] != null ? (String) event[2]
                : booking.has("pod") && booking.get("pod").getAsBoolean() ? "uploading-pod" : "rating";
        String status = str(booking, "status");
        for (JsonElement e : array(booking, "events")) {
            if (e.getAsJsonObject().get("request_id").getAsString().equals(String.valueOf(requestId))) {
                return Reply.successMessage("Already recorded");
            }
        }
        if (!to.equals(expected)) {
            return Reply.error("Event " + requestId + " moves a booking to " + expected + ", not " + to);
        }
        if (!status.equals(event[1])) {
            return Reply.error("Booking is " + status + ", not " + event[1]);
        }
        JsonObject recorded = new JsonObject();
        for (String name : new String[]{"request_id", "button_name", "screen_name", "booking_status", "time", "lat",
                "lng", "loading_time", "unloading_time", "distance_free", "distance_to_customer", "trip_distance"}) {
            recorded.addProperty(name, request.param(name, ""));
        }
        array(booking, "events").add(recorded);
        booking.addProperty("status", to);
        if (requestId == 4 || requestId == 11) {
            booking.addProperty("loading_time", request.whole("loading_time", 0));
        } else if (requestId == 6) {
            booking.addProperty("unloading_time", request.whole("unloading_time", 0));
            booking.addProperty("trip_distance", request.number("trip_distance", 0));
        } else if (requestId == 8) {
            booking.addProperty("completed_at", request.whole("time", System.currentTimeMillis()));
            if (driver.loggedIn) {
                driver.status = "free";
            }
        }
        return Reply.successMessage("Booking is " + to);
    }

    // ---- the charge ----

    /**
     * booking_id, distance (metres), waiting_time (minutes beyond the vehicle's allowance),
     * payment_option (pre|post), trip_hours (ms). Before the trip (pre) the estimated trip charge
     * is billed, after it (post) the distance at the vehicle's rate per km; both add the loading,
     * unloading, extra drop point and waiting charges, less the booking's discount (%). The
     * customer's wallet balance pays first (a negative one adds), and what was paid before the
     * trip is deducted after it. Answers top-level {@code paid_to_driver} and
     * {@code offered_amount_display} (the same bill with the offered fare as the trip charge).
     */
    Reply calculateTripCharge(Request request) {
        JsonObject booking = data.booking(request.require("booking_id"));
        if (booking == null) {
            return Reply.error("Booking not found");
        }
        boolean pre = "pre".equals(request.param("payment_option", "post"));
        JsonObject vehicle = vehicles.getAsJsonObject(str(booking, "vehicle_name"));
        double km = request.number("distance", 0) / 1000;
        double tripCharge = pre ? num(booking, "estimated_trip_charge") : Math.round(km * num(vehicle, "rate"));
        double extraDrops = Math.max(0, num(booking, "drop_point") - num(vehicle, "allowed_drop_point"));
        double extras = num(booking, "loading_charge") + num(booking, "unloading_charge")
                + extraDrops * num(vehicle, "rate_per_drop_point")
                + Math.max(0, request.number("waiting_time", 0)) * num(vehicle, "waiting_charge");
        double paidBefore = pre ? 0 : num(booking, "prepaid_amount");
        double payable = payable(booking, tripCharge + extras, paidBefore);
        double offered = payable(booking, num(booking, "offered_amount") + extras, paidBefore);
        if (pre && "pre".equals(str(booking, "payment_type"))) {
            booking.addProperty("prepaid_amount", payable);
        }
        JsonObject bill = Reply.obj(
                "paid_to_driver", money(payable),
                "offered_amount_display", money(offered),
                "trip_charge", money(tripCharge),
                "extra_charges", money(extras),
                "customer_balance", money(num(booking, "customer_balance")),
                "payment_option", pre ? "pre" : "post",
                "distance", km);
        booking.add(pre ? "pre_bill" : "bill", bill);
        return Reply.json(bill);
    }

    private static double payable(JsonObject booking, double total, double paidBefore) {
        double discounted = total - Math.round(total * num(booking, "discount") / 100);
        return Math.max(0, discounted - num(booking, "customer_balance") - paidBefore);
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    // ---- what the offline queue sends ----

    /**
     * booking_id with dtc_route (to the customer) or trip_route (the trip): JSON lists of the
     * positions the app sampled ({lat, lng, time}). Kept on the booking.
     */
    private Reply setTripRoutePoint(Request request) {
        JsonObject booking = data.booking(request.require("booking_id"));
        if (booking == null) {
            return Reply.error("Booking not found");
        }
        int kept = 0;
        for (String route : new String[]{"dtc_route", "trip_route"}) {
            String value = request.param(route);
            if (value != null) {
                JsonArray points = JsonParser.parseString(value).getAsJsonArray();
                booking.add(route, points);
                kept += points.size();
            }
        }
        if (kept == 0 && !request.params.containsKey("dtc_route") && !request.params.containsKey("trip_route")) {
            return Reply.error("No route");
        }
        return Reply.success(Reply.obj("message", "Route saved", "points", kept));
    }

    /**
     * driver_id, booking_id, type (toll|chaalan|overload), image (base64), price / overload_weight,
     * code. The receipt is kept on the booking for the office to settle.
     */
    private Reply addOverloadingComplaint(Request request) {
        JsonObject booking = data.booking(request.require("booking_id"));
        if (booking == null || num(booking, "driver_id") != request.whole("driver_id", -1)) {
            return Reply.error("Booking not found");
        }
        String type = request.require("type");
        if (!type.equals("toll") && !type.equals("chaalan") && !type.equals("overload")) {
            return Reply.error("Unknown type " + type);
        }
        byte[] image = image(request);
        if (image == null) {
            return Reply.error("The image field is required.");
        }
        JsonArray complaints = array(booking, "complaints");
        complaints.add(Reply.obj("type", type, "price", request.param("price", ""),
                "overload_weight", request.param("overload_weight", ""), "code", request.param("code", ""),
                "image", Base64.getEncoder().encodeToString(image)));
        return Reply.success(Reply.obj("message", "Complaint registered", "complaint_id", complaints.size()));
    }

    /**
     * booking_id, driver_id, token, image (base64): the proof of delivery photo of the driver's
     * booking, kept on the booking ({@code pod_image}, {@code pod_uploaded_at}).
     */
    private Reply uploadPOD(Request request) {
        Driver driver = data.driverByAnyToken(request.param("token"));
        JsonObject booking = data.booking(request.require("booking_id"));
        if (driver == null || booking == null || num(booking, "driver_id") != driver.id) {
            return Reply.error("Booking not found");
        }
        if ("cancelled".equals(str(booking, "status"))) {
            return Reply.error("Booking is cancelled");
        }
        byte[] image = image(request);
        if (image == null) {
            return Reply.error("The image field is required.");
        }
        booking.addProperty("pod_image", Base64.getEncoder().encodeToString(image));
        booking.addProperty("pod_uploaded_at", System.currentTimeMillis());
        return Reply.successMessage("POD uploaded");
    }

    /**
     * booking_id, rating (1 to 5), reason (needed for 3 or less). The driver's rating of the
     * customer, kept on the booking.
     */
    private Reply sendCustomerRating(Request request) {
        JsonObject booking = data.booking(request.require("booking_id"));
        if (booking == null || !booking.has("driver_id")) {
            return Reply.error("Booking not found");
        }
        double rating = request.number("rating", 0);
        String reason = request.param("reason", "");
        if (rating < 1 || rating > 5) {
            return Reply.error("Rating must be from 1 to 5");
        }
        if (rating <= 3 && reason.isEmpty()) {
            return Reply.error("A reason is needed for a rating of 3 or less");
        }
        booking.addProperty("customer_rating", rating);
        booking.addProperty("customer_rating_reason", reason);
        return Reply.successMessage("Rating saved");
    }

    /**
     * booking_id, driver_id, token, cancelled_by_driver (1 the driver cancels, 0 the driver
     * refused the customer's changes), lat, lng, time. A booking not yet on its trip is cancelled
     * and the driver is free.
     */
    private Reply cancelBooking(Request request) {
        Driver driver = data.driverBySession(request.param("token"));
        if (driver == null || driver.id != request.whole("driver_id", -1)) {
            return Reply.error(DriverAccountApi.NO_SESSION);
        }
        JsonObject booking = data.booking(request.require("booking_id"));
        if (booking == null || num(booking, "driver_id") != driver.id) {
            return Reply.error("Booking not found");
        }
        String status = str(booking, "status");
        if (!status.equals("accepted") && !status.equals("loading") && !status.equals("pre_payment")
                && !status.equals("start_trip")) {
            return Reply.error("A booking that is " + status + " can't be cancelled");
        }
        booking.addProperty("status", "cancelled");
        booking.addProperty("cancelled_by", "1".equals(request.param("cancelled_by_driver")) ? "driver" : "edit_declined");
        booking.addProperty("cancelled_at", request.whole("time", System.currentTimeMillis()));
        driver.status = "free";
        return Reply.successMessage("Booking " + str(booking, "booking_id") + " is cancelled");
    }

    /**
     * booking_id, driver_id, distance_to_customer, trip_distance, distance_free: what the driver
     * drove for a booking that was cancelled.
     */
    private Reply updateCancelationDistance(Request request) {
        JsonObject booking = data.booking(request.require("booking_id"));
        if (booking == null || !"cancelled".equals(str(booking, "status"))
                || num(booking, "driver_id") != request.whole("driver_id", -1)) {
            return Reply.error("No cancelled booking of this driver");
        }
        booking.add("cancel_distance", Reply.obj(
                "distance_to_customer", request.number("distance_to_customer", 0),
                "trip_distance", request.number("trip_distance", 0),
                "distance_free", request.number("distance_free", 0)));
        return Reply.successMessage("Distance saved");
    }

    // ---- helpers ----

    /** The base64 image field (Android's Base64.DEFAULT breaks lines), or null if none. */
    private static byte[] image(Request request) {
        String value = request.param("image", "");
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(value);
            return bytes.length == 0 ? null : bytes;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static JsonArray array(JsonObject o, String name) {
        if (!o.has(name) || !o.get(name).isJsonArray()) {
            o.add(name, new JsonArray());
        }
        return o.getAsJsonArray(name);
    }

    private static long epochSeconds(String dateTime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime).getTime() / 1000;
        } catch (ParseException e) {
            return System.currentTimeMillis() / 1000;
        }
    }
}
