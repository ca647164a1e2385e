package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

import static standin.Data.now;
import static standin.Data.num;
import static standin.Data.str;

/**
 * Stand-in server (part of {@link StandInServer}, which stands in for the company's dashboard
 * server): the pushes it sends the driver app, and the endpoints of the screens those pushes
 * open. A push is what the server does when something happens on its side (a customer cancels or
 * changes a booking, an account is closed, a complaint is resolved, bookings wait while the driver
 * is off duty, ...): it changes the server's data and answers the message in both forms the app
 * takes, Firebase's data map ({@link Push#data()}, for MyFirebaseMessagingService) and the older
 * GCM message ({@link Push#message()}, the "message" extra for GCMPushReceiverService); the host (a
 * run) delivers it. Cancelled bookings are also told by SMS, as the app's SmsReceiver expects, and
 * the server's SMS gateway answers the trip-charge SMS the app sends when offline.
 */
public final class PushApi {

    /** One push in the two forms the app's push services read. */
    public static final class Push {
        private final JsonObject fcm;
        private final JsonObject gcm;

        Push(JsonObject fcm, JsonObject gcm) {
            this.fcm = fcm;
            this.gcm = gcm;
        }

        /** Firebase's data map: each top-level key with its value as JSON text. */
        public Map<String, String> data() {
            Map<String, String> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : fcm.entrySet()) {
                map.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
            return map;
        }

        /** The GCM message's "message" extra: the whole message as JSON text. */
        public String message() {
            return gcm.toString();
        }
    }

    /** The status a booking is in on the server, and the app's screen (ScreenName) for it. */
    private static final String[][] SCREENS = {
            {"accepted", "TO_CUSTOMER_SCREEN"}, {"loading", "LOADING_SCREEN"}, {"pre_payment", "PRE_PAYMENT_SCREEN"},
            {"start_trip", "START_TRIP_SCREEN"}, {"on-trip", "TRIP_SCREEN"}, {"unloading", "UNLOADING_SCREEN"},
            {"billing", "POST_PAYMENT_SCREEN"}, {"uploading-pod", "POD_SCREEN"}, {"rating", "RATING_SCREEN"},
    };

    private final Data data;

    public PushApi(Data data) {
        this.data = data;
    }

    public void register(StandInServer server) {
        server.handle(DriverAccountApi.PREFIX + "getPendingBookingListOnLogout", this::getPendingBookingListOnLogout);
    }

    /**
     * device_id, lat, lng: the bookings waiting for a driver, offered to the driver registered on
     * the device while off duty (the add_new_booking push opens them). The unassigned bookings for
     * the driver's vehicle within the pending-booking radius, nearest first, as
     * getPendingBookingList lists them (HomeApi.pendingBookings).
     */
    private Reply getPendingBookingListOnLogout(Request request) {
        Driver driver = data.driverByDevice(request.require("device_id"));
        if (driver == null) {
            return Reply.error(DriverAccountApi.DEVICE_NOT_REGISTERED);
        }
        return HomeApi.of(data).pendingBookings(driver, request);
    }

    // ---- the pushes ----

    /** The dispatch offers a pending booking to the driver (TripApi.offer): booking. */
    public static Push bookingOffered(Data data, String bookingId, int driverId) {
        JsonObject booking = JsonParser.parseString(TripApi.offer(data, bookingId, driverId).get("booking")).getAsJsonObject();
        return new Push(Reply.obj("booking", booking), Reply.obj("booking", booking, "message", "New booking " + bookingId));
    }

    /**
     * The customer cancels the driver's booking: it is cancelled on the server, the driver is
     * free, and told by SMS ({"cancelled":id}) and by the cancel_booking push.
     */
    public static Push customerCancels(Data data, String bookingId, String message) {
        synchronized (data) {
            JsonObject booking = assigned(data, bookingId);
            Driver driver = data.driverById((long) num(booking, "driver_id"));
            booking.addProperty("status", "cancelled");
            booking.addProperty("cancelled_by", "customer");
            booking.addProperty("cancelled_at", System.currentTimeMillis());
            if (driver.loggedIn) {
                driver.status = "free";
            }
            data.sendSms(driver.driverNumber, Reply.obj("cancelled", bookingId).toString());
            return new Push(Reply.obj("cancel_booking", Reply.obj("booking_id", bookingId, "message", message)),
                    Reply.obj("cancel_booking", Reply.obj("cancel", Reply.obj("booking_id", bookingId)), "message", message));
        }
    }

    /**
     * The customer changes the driver's booking: each member of {@code changes} (booking fields,
     * e.g. goods, drop_location) replaces the booking's, and the edit_booking push carries the
     * changed booking, its pickup as the title and the changes as the message ([{label, value}]).
     */
    public static Push customerEdits(Data data, String bookingId, JsonObject changes) {
        synchronized (data) {
            JsonObject booking = assigned(data, bookingId);
            JsonArray shown = new JsonArray();
            for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
                booking.add(change.getKey(), change.getValue());
                shown.add(Reply.obj("label", change.getKey().replace('_', ' '), "value",
                        change.getValue().isJsonPrimitive() ? change.getValue().getAsString() : change.getValue().toString()));
            }
            JsonObject edit = pushed(data, booking);
            String title = str(booking, "pickup_location");
            JsonObject fcm = edit.deepCopy();
            fcm.addProperty("title", title);
            fcm.addProperty("message", shown.toString());
            return new Push(Reply.obj("edit_booking", fcm),
                    Reply.obj("edit_booking", edit, "title", title, "message", shown.toString()));
        }
    }

    /**
     * The driver's booking in progress sent again (the app lost it, e.g. reinstalled): the screen
     * of its status and the times of its events (ms), so the app restores its timers.
     */
    public static Push bookingInProgress(Data data, String bookingId) {
        synchronized (data) {
            JsonObject booking = assigned(data, bookingId);
            String screen = null;
            for (String[] s : SCREENS) {
                if (s[0].equals(str(booking, "status"))) {
                    screen = s[1];
                }
            }
            if (screen == null) {
                throw new IllegalStateException("Booking " + bookingId + " is " + str(booking, "status"));
            }
            JsonObject times = Reply.obj("to_customer_time", (long) num(booking, "accepted_at"),
                    "loading_time", eventTime(booking, 3), "start_time", Math.max(eventTime(booking, 4), eventTime(booking, 11)),
                    "stop_time", eventTime(booking, 5), "billing_time", eventTime(booking, 6));
            String message = "Booking " + bookingId + " is in progress";
            JsonObject fcm = pushed(data, booking);
            fcm.addProperty("screen", screen);
            fcm.addProperty("message", message);
            fcm.add("status", times);
            return new Push(Reply.obj("incomplete_booking", fcm), Reply.obj("incomplete_booking", pushed(data, booking),
                    "screen", screen, "message", message, "status", times));
        }
    }

    /** The driver has reached the pickup (the customer confirmed it): reached_to_pickup. */
    public static Push reachedPickup(Data data, String bookingId) {
        synchronized (data) {
            assigned(data, bookingId).addProperty("reached_pickup", true);
            return new Push(Reply.obj("reached_to_pickup", Reply.obj("booking_id", bookingId)),
                    Reply.obj("reached_to_pickup", true, "booking_id", bookingId));
        }
    }

    /** The driver's account is closed: the session ends, the phone is unbound: truncated. */
    public static Push truncate(Data data, int driverId) {
        synchronized (data) {
            Driver driver = data.driverById(driverId);
            driver.sessionToken = null;
            driver.loggedIn = false;
            driver.status = "logout";
            driver.logoutTime = System.currentTimeMillis();
            driver.deviceId = null;
            return new Push(Reply.obj("truncated", Reply.obj("truncated", true)), Reply.obj("truncated", true));
        }
    }

    /** An offer to all drivers: offer{subject, text}. */
    public static Push offer(String subject, String text) {
        JsonObject offer = Reply.obj("subject", subject, "text", text);
        return new Push(Reply.obj("offer", offer), Reply.obj("offer", offer));
    }

    /** A picture (an image or GIF address) with its title and text: image_notification. */
    public static Push picture(String title, String message, String imageUrl, boolean buzzer) {
        JsonObject image = Reply.obj("title", title, "message", message, "image", imageUrl, "buzzer", buzzer);
        return new Push(Reply.obj("image_notification", image), Reply.obj("image_notification", image));
    }

    /** The office resolves one of the driver's complaints: driver_complaint{title, message}. */
    public static Push resolveComplaint(Data data, int complaintId, String solution) {
        synchronized (data) {
            for (HomeApi.Complaint c : HomeApi.of(data).complaints) {
                if (c.complaintId == complaintId) {
                    c.resolved = true;
                    c.solution = solution;
                    c.resolvedDate = now();
                    JsonObject told = Reply.obj("title", "शिकायत " + complaintId + " हल हो गई", "message", solution);
                    return new Push(Reply.obj("driver_complaint", told), Reply.obj("driver_complaint", told));
                }
            }
            throw new IllegalArgumentException("No complaint " + complaintId);
        }
    }

    /**
     * The customers waiting for the driver's answer to be their favourite, the requests the driver
     * has not seen yet (receivedDriverNotification): request_favourite_driver.
     */
    public static Push favouriteRequests(Data data, int driverId) {
        synchronized (data) {
            JsonArray customers = new JsonArray();
            for (HomeApi.FavouriteRequest f : HomeApi.of(data).favouriteRequests) {
                if (f.driverId == driverId && "pending".equals(f.status) && !f.notified) {
                    customers.add(f.customerId);
                }
            }
            String message = customers.size() + " ग्राहक आपको अपना फेवरेट ड्राइवर बनाना चाहते हैं";
            return new Push(Reply.obj("request_favourite_driver", Reply.obj("count", customers.size(), "message", message)),
                    Reply.obj("request_favourite_driver", Reply.obj("request",
                            Reply.obj("count", customers.size(), "message", message, "customer_id", customers))));
        }
    }

    /**
     * Bookings wait for the driver's vehicle while the driver is off duty: add_new_booking, whose
     * list getPendingBookingListOnLogout gives (counted around the driver's latest position);
     * logging in takes them.
     */
    public static Push bookingsWaiting(Data data, int driverId) {
        synchronized (data) {
            Driver driver = data.driverById(driverId);
            int waiting = driver.position == null ? 0
                    : HomeApi.of(data).near(driver, driver.position.lat, driver.position.lng).size();
            JsonObject told = Reply.obj("message", waiting + " new bookings",
                    "display_message", waiting + " बुकिंग आपका इंतज़ार कर रही हैं",
                    "logout_driver_message", "बुकिंग लेने के लिए पहले लॉगिन करें");
            JsonObject gcm = told.deepCopy();
            gcm.addProperty("add_new_booking", true);
            return new Push(Reply.obj("add_new_booking", told), gcm);
        }
    }

    // ---- the SMS gateway ----

    /**
     * An SMS from a driver's phone to the server's number. {@code maalgaadi {BID, DIS (m), WT (min),
     * CW, PO (pre|post), TH (ms), T}} is the app's request for the trip charge when it is offline:
     * the charge is worked out as calculateTripCharge does and sent back by SMS as
     * {@code {"paid_to_driver":..., "CW": the customer's wallet}}. Other texts are ignored.
     */
    public static void smsFromDriver(Data data, String mobile, String text) {
        synchronized (data) {
            if (!text.startsWith("maalgaadi ")) {
                return;
            }
            JsonObject asked = JsonParser.parseString(text.substring("maalgaadi ".length())).getAsJsonObject();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("booking_id", str(asked, "BID"));
            params.put("distance", str(asked, "DIS"));
            params.put("waiting_time", str(asked, "WT"));
            params.put("payment_option", str(asked, "PO"));
            params.put("trip_hours", str(asked, "TH"));
            Reply bill = new TripApi(data).calculateTripCharge(new Request("POST", "/" + DriverAccountApi.PREFIX
                    + "calculateTripCharge", new LinkedHashMap<String, String>(), params,
                    new LinkedHashMap<String, Request.Part>(), "", null));
            JsonObject answer = JsonParser.parseString(bill.text()).getAsJsonObject();
            if (answer.has("paid_to_driver")) {
                data.sendSms(mobile, Reply.obj("paid_to_driver", num(answer, "paid_to_driver"),
                        "CW", num(answer, "customer_balance")).toString());
            }
        }
    }

    // ---- helpers ----

    /** A booking a driver has taken and not finished. */
    private static JsonObject assigned(Data data, String bookingId) {
        JsonObject booking = data.booking(bookingId);
        String status = booking == null ? "" : str(booking, "status");
        if (booking == null || num(booking, "driver_id") == 0 || status.equals("completed") || status.equals("cancelled")) {
            throw new IllegalStateException("Booking " + bookingId + " is not in progress");
        }
        return booking;
    }

    /** The booking as the server pushes it to its driver (TripApi's offer form). */
    private static JsonObject pushed(Data data, JsonObject booking) {
        return TripApi.pushBooking(data, booking, data.driverById((long) num(booking, "driver_id")));
    }

    /** The device time (ms) of the booking's event with this request id, 0 if none yet. */
    private static long eventTime(JsonObject booking, int requestId) {
        if (booking.has("events")) {
            for (JsonElement e : booking.getAsJsonArray("events")) {
                JsonObject event = e.getAsJsonObject();
                if (String.valueOf(requestId).equals(str(event, "request_id"))) {
                    return (long) num(event, "time");
                }
            }
        }
        return 0;
    }
}
