package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A driver as the stand-in server keeps one. The first group of fields comes from seed.json
 * (snake_case there: driver_number, vehicle_reg_no, ...); the rest is what the server learns
 * while the app runs.
 */
public final class Driver {

    /** One row of the wallet ledger, with the fields the app's account summary reads. */
    public static final class WalletEntry {
        public String bookingId = "";
        public double debit;
        public double credit;
        public double balance;
        public String remarkHind = "";
        /** "yyyy-MM-dd HH:mm:ss". */
        public String createdAt = "";
        /** "1".."5" for a rated trip, "0" otherwise. */
        public String rating = "0";
        public String customerOfferedAmount = "0";
        /** 1 red, 2 green (a trip: opens its invoice), 3 blue, 4 orange. */
        public int color;
    }

    /** One status report (updateDriverStatus, or a queued one from setDriverRegularData). */
    public static final class Position {
        public double lat;
        public double lng;
        public double accuracy;
        public String driverStatus = "";
        public String batteryStatus = "";
        /** The device's time of the report, ms since the epoch. */
        public long time;
        public String bookingId;
        public String tripDistance;
        public String random;
        /** The server's time of arrival. */
        public long receivedAt;
    }

    /** One free-distance report (getDriverFreeDistance). */
    public static final class FreeDistance {
        public double distance;
        public String bookingId;
        public long receivedAt;
    }

    // ---- seeded ----
    public int id;
    public String mgId = "";
    public int cityId;
    public String driverName = "";
    /** The mobile number, 10 digits. */
    public String driverNumber = "";
    /** Onboarding's password (the driver app itself logs in by OTP and device). */
    public String password = "";
    public String driverImage = "";
    public String vehicleRegNo = "";
    public String driverAddress = "";
    public String driverCategory = "";
    public String vehicleName = "";
    /** As AppConstants.DriverType numbers it. */
    public int driverType;
    public String rating = "";
    /** "1" a prime member, "0" not. */
    public String isPrime = "0";
    public boolean isExclusive;
    /** The device the driver registered from (verifyOtp binds it); null when none yet. */
    public String deviceId;
    public double currentBalance;
    public double securityBalance;
    public List<WalletEntry> wallet = new ArrayList<>();

    // ---- learnt while running ----
    /** The push (Firebase/GCM) token last sent by the app. */
    public String pushToken;
    /** The token of the current duty session; null when logged out. */
    public String sessionToken;
    public boolean loggedIn;
    /** free, ringing, to-customer, on-trip, ..., logout. */
    public String status = "logout";
    public long loginTime;
    public long logoutTime;
    /** The options ticked at login, "0"/"1". */
    public String lUlStatus = "0";
    public String helperStatus = "0";
    public String coveredStatus = "0";
    /** The latest report by the device's time, and every report in order of arrival. */
    public Position position;
    public List<Position> track = new ArrayList<>();
    public List<FreeDistance> freeDistances = new ArrayList<>();

    public Driver() {
    }

    /** The {@code driver} object of verifyOtp's reply, with the keys OTPActivity reads. */
    public JsonObject toAppJson() {
        return Reply.obj(
                "id", id,
                "mg_id", mgId,
                "city_id", cityId,
                "driver_name", driverName,
                "driver_number", driverNumber,
                "driver_image", driverImage,
                "vehicle_reg_no", vehicleRegNo,
                "driver_address", driverAddress,
                "driver_category", driverCategory);
    }

    /** Adds a ledger row and moves the current balance by credit minus debit. */
    public WalletEntry addWalletEntry(String bookingId, double credit, double debit, String remarkHind, int color) {
        WalletEntry e = new WalletEntry();
        e.bookingId = bookingId == null ? "" : bookingId;
        e.credit = credit;
        e.debit = debit;
        currentBalance = Math.round((currentBalance + credit - debit) * 100) / 100.0;
        e.balance = currentBalance;
        e.remarkHind = remarkHind == null ? "" : remarkHind;
        e.createdAt = Data.now();
        e.color = color;
        wallet.add(e);
        return e;
    }

    /** The sum of the free distances reported since the last login. */
    public double freeDistanceSinceLogin() {
        double sum = 0;
        for (FreeDistance f : freeDistances) {
            if (f.receivedAt >= loginTime) {
                sum += f.distance;
            }
        }
        return sum;
    }

    @Override
    public String toString() {
        return "Driver " + id + " " + driverName + " (" + driverNumber + ", " + status + ")";
    }
}
