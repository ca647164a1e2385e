package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import static standin.Data.now;
import static standin.Data.num;
import static standin.Data.str;

/**
 * Stand-in server endpoints for the screens of the driver's home and its drawer (part of
 * {@link StandInServer}, which stands in for the company's dashboard server): the wallet ledger,
 * the complaint types and complaints, pending bookings and allotting one, favourite-driver
 * requests, billty drop boxes and pending billties with their proof-of-delivery OTP, the
 * onboarding approval; and, at {@link #DISTANCE_MATRIX}, a stand-in for Google's Distance Matrix
 * API (the app's setting {@code maalgaadi.distancematrix.url} points at it), which measures the
 * distances from the coordinates it is given.
 *
 * <p>Drivers, bookings, the wallet and the complaint types are the shared {@link Data}; what only
 * this area keeps (complaints, favourite requests, drop boxes, billties, onboarding approvals and
 * the rules for pending bookings) comes from {@code standin/seed-home.json}. Replies have the shape
 * the app's callers read (AccountSummaryFragment, APIRequests.getDriverComplaints,
 * RegisterComplaintFragment, ResolvedComplaintFragment, PendingBookingsFragment and its adapter,
 * FavoriteDriverFragment, BilltyBoxListFragment, PendingBilltyListFragment, HomeActivity).
 */
public final class HomeApi {

    /** This area's own seed on the class path. */
    public static final String SEED = "standin/seed-home.json";
    /** Where the Distance Matrix stand-in answers, from the server's root. */
    public static final String DISTANCE_MATRIX = "maps/api/distancematrix/json";

    /** A complaint a driver raised (addDriverComplaint), pending until the support team resolves it. */
    public static final class Complaint {
        public int complaintId;
        public int driverId;
        public String bookingId = "";
        public int complaintTypeId;
        public int subComplaintTypeId;
        public String reason = "";
        /** The photo's bytes as sent (base64 decoded), or null without one. */
        public byte[] image;
        /** "yyyy-MM-dd HH:mm:ss". */
        public String raisedDate = "";
        public boolean resolved;
        public String resolvedDate = "";
        public String solution = "";
    }

    /** A customer's request that a driver be one of their favourite drivers. */
    public static final class FavouriteRequest {
        public int driverId;
        public int customerId;
        public String name = "";
        /** pending, accepted or declined. */
        public String status = "pending";
        public int statusExclusive;
        /** Whether the driver has seen the request's notification (receivedDriverNotification). */
        public boolean notified;
    }

    /** A billty drop box. */
    public static final class DropBox {
        public String mainAddress = "";
        public String subAddress = "";
        public double lat;
        public double lng;
    }

    /** The billty (signed consignment note) of a completed booking, pending until delivered. */
    public static final class Billty {
        public String bookingId = "";
        public String completeTime = "";
        public boolean delivered;
        /** The 4-digit OTP last sent to the customer for the proof of delivery; null before. */
        public String podOtp;
    }

    /** A driver's onboarding approval. */
    public static final class Onboarding {
        public int driverId;
        public boolean approved;
        public String message = "";
    }

    private static final Map<Data, HomeApi> BY_DATA = Collections.synchronizedMap(new WeakHashMap<Data, HomeApi>());
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Data data;
    public final List<Complaint> complaints = new ArrayList<>();
    public final List<FavouriteRequest> favouriteRequests = new ArrayList<>();
    public final List<DropBox> dropBoxes = new ArrayList<>();
    public final List<Billty> billties = new ArrayList<>();
    public final List<Onboarding> onboarding = new ArrayList<>();
    /** Bookings farther than this from the driver are not offered as pending bookings. */
    public final double pendingBookingRadiusKm;
    /** The distance to the customer that is not paid, and the rate for each km beyond it. */
    public final double dtcFreeKm;
    public final double dtcRatePerKm;

    public HomeApi(Data data) {
        this.data = data;
        JsonObject seed = Data.readSeed(SEED);
        for (JsonElement e : seed.getAsJsonArray("complaints")) {
            complaints.add(Reply.GSON.fromJson(e, Complaint.class));
        }
        for (JsonElement e : seed.getAsJsonArray("favourite_requests")) {
            favouriteRequests.add(Reply.GSON.fromJson(e, FavouriteRequest.class));
        }
        for (JsonElement e : seed.getAsJsonArray("drop_boxes")) {
            dropBoxes.add(Reply.GSON.fromJson(e, DropBox.class));
        }
        for (JsonElement e : seed.getAsJsonArray("billties")) {
            billties.add(Reply.GSON.fromJson(e, Billty.class));
        }
        for (JsonElement e : seed.getAsJsonArray("onboarding")) {
            onboarding.add(Reply.GSON.fromJson(e, Onboarding.class));
        }
        pendingBookingRadiusKm = seed.get("pending_booking_radius_km").getAsDouble();
        dtcFreeKm = seed.get("dtc_free_km").getAsDouble();
        dtcRatePerKm = seed.get("dtc_rate_per_km").getAsDouble();
        BY_DATA.put(data, this);
    }

    /** This area's state on the server holding {@code data} (for a test that reads or sets it, holding data's lock). */
    public static HomeApi of(Data data) {
        return BY_DATA.get(data);
    }

    public void register(StandInServer server) {
        String p = DriverAccountApi.PREFIX;
        server.handle(p + "getDriverWalletAPI", this::getDriverWallet);
        server.handle(p + "getDriverComplaints", this::getDriverComplaints);
        server.handle(p + "addDriverComplaint", this::addDriverComplaint);
        server.handle(p + "getDriverComplaintDetails", this::getDriverComplaintDetails);
        server.handle(p + "getPendingBookingList", this::getPendingBookingList);
        server.handle(p + "allotBookingByDriver", this::allotBookingByDriver);
        server.handle(p + "getPendingFavouriteDriverList", this::getPendingFavouriteDriverList);
        server.handle(p + "updateFavouriteDriverStatus", this::updateFavouriteDriverStatus);
        server.handle(p + "receivedDriverNotification", this::receivedDriverNotification);
        server.handle(p + "getNearByDropBox", this::getNearByDropBox);
        server.handle(p + "getPendingBillties", this::getPendingBillties);
        server.handle(p + "getPODMessageSendCustomer", this::getPODMessageSendCustomer);
        server.handle(p + "getPODOtpDelivered", this::getPODOtpDelivered);
        server.handle(p + "checkDriverOnBoardingApproval", this::checkDriverOnBoardingApproval);
        server.handle(DISTANCE_MATRIX, this::distanceMatrix);
    }

    // ---- wallet ----

    /**
     * device_id. The wallet of the driver registered on the device: {@code success{current_balance,
     * security_balance, data[]{booking_id, debit, credit, balance, remark_hind, created_at, rating,
     * customer_offered_amount, color}}}, oldest entry first.
     */
    private Reply getDriverWallet(Request request) {
        Driver driver = data.driverByDevice(request.require("device_id"));
        if (driver == null) {
            return Reply.error(DriverAccountApi.DEVICE_NOT_REGISTERED);
        }
        JsonArray rows = new JsonArray();
        for (Driver.WalletEntry e : driver.wallet) {
            rows.add(Reply.obj(
                    "booking_id", e.bookingId,
                    "debit", amount(e.debit),
                    "credit", amount(e.credit),
                    "balance", amount(e.balance),
                    "remark_hind", e.remarkHind,
                    "created_at", e.createdAt,
                    "rating", e.rating,
                    "customer_offered_amount", e.customerOfferedAmount,
                    "color", e.color));
        }
        return Reply.success(Reply.obj(
                "current_balance", amount(driver.currentBalance),
                "security_balance", amount(driver.securityBalance),
                "data", rows));
    }

    // ---- complaints ----

    /** driver_id. The complaint types with their sub-issues: {@code success{data[]}}. */
    private Reply getDriverComplaints(Request request) {
        return Reply.success(Reply.obj("data", data.complaintTypes));
    }

    /**
     * driver_id, booking_id, reason, complaint_type_id, sub_complaint_type_id ("" for a type
     * without sub-issues), image (base64, optional). Keeps the complaint, pending; a type or
     * sub-issue that needs a photo is refused without one.
     */
    private Reply addDriverComplaint(Request request) {
        Driver driver = data.driverById(request.whole("driver_id", -1));
        if (driver == null) {
            return Reply.error("Driver not found");
        }
        String bookingId = request.param("booking_id", "");
        JsonObject booking = data.booking(bookingId);
        if (!bookingId.isEmpty() && (booking == null || booking.get("driver_id").getAsInt() != driver.id)) {
            return Reply.error("Booking " + bookingId + " is not yours");
        }
        JsonObject type = complaintType(request.whole("complaint_type_id", -1));
        if (type == null) {
            return Reply.error("Unknown complaint type");
        }
        boolean imageRequired = type.get("image_required").getAsBoolean();
        long subId = request.whole("sub_complaint_type_id", 0);
        if (subId != 0) {
            JsonObject sub = subIssue(type, subId);
            if (sub == null) {
                return Reply.error("Unknown sub complaint type");
            }
            imageRequired |= sub.get("image_required").getAsBoolean();
        } else if (type.getAsJsonArray("sub_issue").size() > 0) {
            return Reply.error("The sub_complaint_type_id field is required.");
        }
        byte[] image = null;
        String encoded = request.param("image", "");
        if (!encoded.isEmpty()) {
            try {
                image = java.util.Base64.getMimeDecoder().decode(encoded);
            } catch (IllegalArgumentException e) {
                return Reply.error("The image is not valid");
            }
        }
        if (imageRequired && (image == null || image.length == 0)) {
            return Reply.error("Image is required");
        }
        Complaint c = new Complaint();
        c.complaintId = nextComplaintId();
        c.driverId = driver.id;
        c.bookingId = bookingId;
        c.complaintTypeId = type.get("id").getAsInt();
        c.subComplaintTypeId = (int) subId;
        c.reason = request.param("reason", "");
        c.image = image;
        c.raisedDate = now();
        complaints.add(c);
        return Reply.success(Reply.obj("message", "Complaint registered", "complaint_id", c.complaintId));
    }

    /**
     * driver_id. The driver's complaints, newest first: {@code success{data[]{complaint_id,
     * booking_id, complaint_type, complaint_sub_type, solution, message, complaint, raised_date,
     * resolved_date, resolved}}}; message is the complaint's state, complaint the driver's words.
     */
    private Reply getDriverComplaintDetails(Request request) {
        int driverId = (int) request.whole("driver_id", -1);
        JsonArray rows = new JsonArray();
        for (int i = complaints.size() - 1; i >= 0; i--) {
            Complaint c = complaints.get(i);
            if (c.driverId != driverId) {
                continue;
            }
            JsonObject type = complaintType(c.complaintTypeId);
            JsonObject sub = type == null || c.subComplaintTypeId == 0 ? null : subIssue(type, c.subComplaintTypeId);
            rows.add(Reply.obj(
                    "complaint_id", c.complaintId,
                    "booking_id", c.bookingId,
                    "complaint_type", type == null ? "" : type.get("complaint_type_hindi").getAsString(),
                    "complaint_sub_type", sub == null ? "" : sub.get("sub_complaint_hindi").getAsString(),
                    "solution", c.solution,
                    "message", c.resolved ? "शिकायत का समाधान हो गया है" : "शिकायत पर काम चल रहा है",
                    "complaint", c.reason,
                    "raised_date", c.raisedDate,
                    "resolved_date", c.resolvedDate,
                    "resolved", c.resolved));
        }
        return Reply.success(Reply.obj("data", rows));
    }

    private JsonObject complaintType(long id) {
        for (JsonElement e : data.complaintTypes) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject subIssue(JsonObject type, long id) {
        for (JsonElement e : type.getAsJsonArray("sub_issue")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private int nextComplaintId() {
        int max = 0;
        for (Complaint c : complaints) {
            max = Math.max(max, c.complaintId);
        }
        return max + 1;
    }

    // ---- pending bookings ----

    /**
     * driver_id, lat, lng. The unassigned bookings for the driver's vehicle whose pickup is within
     * the radius of the position sent, nearest first: {@code success{data[]{booking_id,
     * booking_type, goods, booking_time, amount, offered_amount, distance, distance_to_customer,
     * dtc_charge, loading_status, unloading_status ("हाँ"/"नहीं"), is_fav_driver, is_exclu_driver,
     * mg_bonus}}}; none gives the error with its message.
     */
    private Reply getPendingBookingList(Request request) {
        Driver driver = data.driverById(request.whole("driver_id", -1));
        if (driver == null) {
            return Reply.error("Driver not found");
        }
        return pendingBookings(driver, request);
    }

    /** lat, lng: getPendingBookingList's answer for the driver (PushApi's list for a driver off duty too). */
    Reply pendingBookings(Driver driver, Request request) {
        double lat = request.number("lat", 0);
        double lng = request.number("lng", 0);
        if (lat == 0 || lng == 0) {
            return Reply.error("Location not found");
        }
        final Map<JsonObject, Double> dtc = near(driver, lat, lng);
        List<JsonObject> near = new ArrayList<>(dtc.keySet());
        if (near.isEmpty()) {
            return Reply.error("आपके आस-पास कोई पेंडिंग बुकिंग नहीं है");
        }
        near.sort((a, b) -> Double.compare(dtc.get(a), dtc.get(b)));
        JsonArray rows = new JsonArray();
        for (JsonObject b : near) {
            double toCustomer = dtc.get(b);
            FavouriteRequest fav = favourite(driver.id, b.get("customer_id").getAsInt(), "accepted");
            rows.add(Reply.obj(
                    "booking_id", b.get("booking_id").getAsString(),
                    "booking_type", str(b, "booking_type"),
                    "goods", str(b, "goods"),
                    "booking_time", str(b, "booking_time"),
                    "amount", amount(b.get("estimated_trip_charge").getAsDouble()),
                    "offered_amount", amount(b.get("offered_amount").getAsDouble()),
                    "distance", round1(km(b.get("pickup_lat").getAsDouble(), b.get("pickup_lng").getAsDouble(),
                            b.get("drop_lat").getAsDouble(), b.get("drop_lng").getAsDouble())),
                    "distance_to_customer", round1(toCustomer),
                    "dtc_charge", amount(Math.round(Math.max(0, toCustomer - dtcFreeKm) * dtcRatePerKm)),
                    "loading_status", b.get("loading_status").getAsInt() == 1 ? "हाँ" : "नहीं",
                    "unloading_status", b.get("unloading_status").getAsInt() == 1 ? "हाँ" : "नहीं",
                    "is_fav_driver", fav == null ? 0 : 1,
                    "is_exclu_driver", fav == null ? 0 : fav.statusExclusive,
                    "mg_bonus", b.has("mg_bonus") ? b.get("mg_bonus").getAsDouble() : 0));
        }
        return Reply.success(Reply.obj("data", rows));
    }

    /** The waiting bookings whose pickup is within the radius of (lat, lng), with that distance in km. */
    Map<JsonObject, Double> near(Driver driver, double lat, double lng) {
        Map<JsonObject, Double> near = new java.util.HashMap<>();
        for (JsonObject b : waiting(driver)) {
            double km = km(lat, lng, b.get("pickup_lat").getAsDouble(), b.get("pickup_lng").getAsDouble());
            if (km <= pendingBookingRadiusKm) {
                near.put(b, km);
            }
        }
        return near;
    }

    /** The unassigned bookings for the driver's vehicle. */
    List<JsonObject> waiting(Driver driver) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject b : data.bookings.values()) {
            if ("pending".equals(str(b, "status")) && num(b, "driver_id") == 0
                    && driver.vehicleName.equalsIgnoreCase(str(b, "vehicle_name"))) {
                found.add(b);
            }
        }
        return found;
    }

    /**
     * booking_id, driver_id. Gives a pending, unassigned booking to the driver (status
     * "allotted"); a booking another driver has, or one no longer pending, is refused.
     */
    private Reply allotBookingByDriver(Request request) {
        Driver driver = data.driverById(request.whole("driver_id", -1));
        if (driver == null) {
            return Reply.error("Driver not found");
        }
        JsonObject b = data.booking(request.require("booking_id"));
        if (b == null) {
            return Reply.error("Booking not found");
        }
        int holder = b.get("driver_id").getAsInt();
        if (holder == driver.id) {
            return Reply.successMessage("Booking already allotted to you");
        }
        if (holder != 0 || !"pending".equals(b.get("status").getAsString())) {
            return Reply.error("यह बुकिंग किसी और ड्राइवर को मिल चुकी है");
        }
        b.addProperty("driver_id", driver.id);
        b.addProperty("status", "allotted");
        b.addProperty("allotted_at", now());
        return Reply.successMessage("Booking allotted");
    }

    // ---- favourite-driver requests ----

    /**
     * driver_id. The customers who asked for the driver: {@code success{data{accepted[],
     * pending[]{customer_id, name, status_exclusive}}, message}}.
     */
    private Reply getPendingFavouriteDriverList(Request request) {
        int driverId = (int) request.whole("driver_id", -1);
        JsonArray accepted = new JsonArray();
        JsonArray pending = new JsonArray();
        for (FavouriteRequest f : favouriteRequests) {
            if (f.driverId != driverId) {
                continue;
            }
            JsonObject row = Reply.obj("customer_id", f.customerId, "name", f.name, "status_exclusive", f.statusExclusive);
            if ("accepted".equals(f.status)) {
                accepted.add(row);
            } else if ("pending".equals(f.status)) {
                pending.add(row);
            }
        }
        String message = accepted.size() + pending.size() == 0 ? "कोई फेवरेट ड्राइवर रिक्वेस्ट नहीं है" : "";
        return Reply.success(Reply.obj("data", Reply.obj("accepted", accepted, "pending", pending), "message", message));
    }

    /** driver_id, customer_id, is_accepted ("true"/"false"). Accepts or declines a pending request. */
    private Reply updateFavouriteDriverStatus(Request request) {
        int driverId = (int) request.whole("driver_id", -1);
        int customerId = (int) request.whole("customer_id", -1);
        FavouriteRequest f = favourite(driverId, customerId, "pending");
        if (f == null) {
            return Reply.error("No pending request from this customer");
        }
        boolean accept = Boolean.parseBoolean(request.require("is_accepted"));
        f.status = accept ? "accepted" : "declined";
        return Reply.successMessage(accept
                ? "अब आप " + f.name + " के फेवरेट ड्राइवर हैं"
                : f.name + " की रिक्वेस्ट अस्वीकार कर दी गई");
    }

    /**
     * customer_id (a JSON array of ids, e.g. "[302,303]"), driver_id. The driver has seen the
     * notification of these customers' requests.
     */
    private Reply receivedDriverNotification(Request request) {
        int driverId = (int) request.whole("driver_id", -1);
        JsonArray ids;
        try {
            ids = JsonParser.parseString(request.require("customer_id")).getAsJsonArray();
        } catch (RuntimeException e) {
            return Reply.error("The customer_id field must be a list.");
        }
        int seen = 0;
        for (JsonElement id : ids) {
            FavouriteRequest f = favourite(driverId, id.getAsInt(), "pending");
            if (f != null) {
                f.notified = true;
                seen++;
            }
        }
        return Reply.success(Reply.obj("message", "Notification received", "seen", seen));
    }

    private FavouriteRequest favourite(int driverId, int customerId, String status) {
        for (FavouriteRequest f : favouriteRequests) {
            if (f.driverId == driverId && f.customerId == customerId && status.equals(f.status)) {
                return f;
            }
        }
        return null;
    }

    // ---- billty ----

    /** The billty drop boxes: {@code success{data[]{main_address, sub_address, lat, lng}, message}}. */
    private Reply getNearByDropBox(Request request) {
        JsonArray rows = new JsonArray();
        for (DropBox d : dropBoxes) {
            rows.add(Reply.obj("main_address", d.mainAddress, "sub_address", d.subAddress, "lat", d.lat, "lng", d.lng));
        }
        return Reply.success(Reply.obj("data", rows, "message", rows.size() == 0 ? "कोई बिल्टी बॉक्स नहीं है" : ""));
    }

    /**
     * driver_id. The driver's completed bookings whose billty is not yet delivered:
     * {@code success{data[]{booking_id, customer_org, customer_number, customer_address,
     * booking_date, complete_time}, message}}.
     */
    private Reply getPendingBillties(Request request) {
        int driverId = (int) request.whole("driver_id", -1);
        JsonArray rows = new JsonArray();
        for (Billty billty : billties) {
            JsonObject b = data.booking(billty.bookingId);
            if (billty.delivered || b == null || b.get("driver_id").getAsInt() != driverId) {
                continue;
            }
            rows.add(Reply.obj(
                    "booking_id", billty.bookingId,
                    "customer_org", str(b, "customer_name"),
                    "customer_number", str(b, "customer_mobile"),
                    "customer_address", str(b, "drop_location"),
                    "booking_date", str(b, "booking_time"),
                    "complete_time", billty.completeTime));
        }
        return Reply.success(Reply.obj("data", rows, "message", rows.size() == 0 ? "कोई पेंडिंग बिल्टी नहीं है" : ""));
    }

    /** booking_id. Sends the booking's customer a new 4-digit OTP (SMS) for the billty's delivery. */
    private Reply getPODMessageSendCustomer(Request request) {
        Billty billty = pendingBillty(request.require("booking_id"));
        if (billty == null) {
            return Reply.error("No pending billty for this booking");
        }
        billty.podOtp = String.format("%04d", RANDOM.nextInt(10000));
        String mobile = str(data.booking(billty.bookingId), "customer_mobile");
        data.sendSms(mobile, "Booking " + billty.bookingId + ": share OTP " + billty.podOtp
                + " with the driver when you receive its billty.");
        return Reply.successMessage("OTP sent to the customer");
    }

    /** booking_id, trip_customer_otp. The OTP sent to the customer marks the billty delivered. */
    private Reply getPODOtpDelivered(Request request) {
        Billty billty = pendingBillty(request.require("booking_id"));
        if (billty == null) {
            return Reply.error("No pending billty for this booking");
        }
        if (billty.podOtp == null || !billty.podOtp.equals(request.require("trip_customer_otp"))) {
            return Reply.error("गलत OTP");
        }
        billty.delivered = true;
        billty.podOtp = null;
        return Reply.successMessage("Billty delivered");
    }

    private Billty pendingBillty(String bookingId) {
        for (Billty b : billties) {
            if (b.bookingId.equals(bookingId) && !b.delivered && data.booking(bookingId) != null) {
                return b;
            }
        }
        return null;
    }

    // ---- onboarding ----

    /** driver_id. An approved driver gets {@code success{message}}; anyone else the error. */
    private Reply checkDriverOnBoardingApproval(Request request) {
        int driverId = (int) request.whole("driver_id", -1);
        for (Onboarding o : onboarding) {
            if (o.driverId == driverId && o.approved) {
                return Reply.successMessage(o.message);
            }
        }
        return Reply.error("Onboarding not approved");
    }

    // ---- Distance Matrix stand-in ----

    /**
     * origins, destinations ("lat,lng" joined by "|"), key. Answers as Google's API does:
     * {@code {status, origin_addresses, destination_addresses, rows[]{elements[]{status,
     * distance{text, value}}}}}, one row per origin, the distance measured over the earth's
     * surface. Without a key the request is denied; a point that is not "lat,lng" is invalid.
     */
    private Reply distanceMatrix(Request request) {
        if (request.param("key", "").isEmpty()) {
            return Reply.json(Reply.obj("status", "REQUEST_DENIED",
                    "error_message", "You must use an API key to authenticate each request."));
        }
        List<double[]> origins = points(request.param("origins", ""));
        List<double[]> destinations = points(request.param("destinations", ""));
        if (origins == null || destinations == null || origins.isEmpty() || destinations.isEmpty()) {
            return Reply.json(Reply.obj("status", "INVALID_REQUEST"));
        }
        JsonArray rows = new JsonArray();
        for (double[] o : origins) {
            JsonArray elements = new JsonArray();
            for (double[] d : destinations) {
                long metres = Math.round(km(o[0], o[1], d[0], d[1]) * 1000);
                String text = metres < 1000 ? metres + " m" : String.format(Locale.US, "%.1f km", metres / 1000.0);
                elements.add(Reply.obj("status", "OK", "distance", Reply.obj("text", text, "value", metres)));
            }
            rows.add(Reply.obj("elements", elements));
        }
        return Reply.json(Reply.obj(
                "status", "OK",
                "origin_addresses", addresses(origins),
                "destination_addresses", addresses(destinations),
                "rows", rows));
    }

    private static List<double[]> points(String joined) {
        List<double[]> points = new ArrayList<>();
        if (joined.trim().isEmpty()) {
            return points;
        }
        for (String p : joined.split("\\|")) {
            String[] parts = p.split(",");
            if (parts.length != 2) {
                return null;
            }
            try {
                double lat = Double.parseDouble(parts[0].trim());
                double lng = Double.parseDouble(parts[1].trim());
                if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                    return null;
                }
                points.add(new double[]{lat, lng});
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return points;
    }

    private static JsonArray addresses(List<double[]> points) {
        JsonArray a = new JsonArray();
        for (double[] p : points) {
            a.add(p[0] + "," + p[1]);
        }
        return a;
    }

    // ---- helpers ----

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    /** A rupee amount as JSON: a whole number without ".0", else two decimals. */
    private static JsonPrimitive amount(double v) {
        double r = Math.round(v * 100) / 100.0;
        return r == Math.rint(r) ? new JsonPrimitive((long) r) : new JsonPrimitive(r);
    }
}
