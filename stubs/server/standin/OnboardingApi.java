package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import static standin.Data.str;

/**
 * Stand-in server endpoints for driver onboarding (part of {@link StandInServer}, which stands in
 * for the company's dashboard server): a vehicle owner logs in by OTP or password, sets a
 * password, fills in the first visit (city, vehicle category, whose onboarding charges become the
 * owner's fee) and then the vehicle's, owner's, driver's, bank's and other documents with their
 * photos; the owner's record comes back by fetchDocs. Also serves the store page stand-in that
 * onboarding's SplashActivity reads the latest version from.
 *
 * <p>Its data is its own, seeded from {@code standin/seed-onboarding.json}: one instance per
 * {@link Data} ({@link #of}), so another area (the onboarding fee's payment) reaches the same
 * owners. Replies as the app's callers read them: {@code {"success":{...}}} or
 * {@code {"error":{"message":...}}}, HTTP 200 either way; the cities a bare array, the categories
 * {@code {"result":[...]}}.
 */
public final class OnboardingApi {

    /** Where the app's onboarding endpoints live, from the server's root. */
    public static final String PREFIX = "api/v1/onBoarding/";
    /** The store page stand-in, from the server's root. */
    public static final String STORE_PAGE = "store/apps/details";
    public static final String SEED = "standin/seed-onboarding.json";

    /** fetchDocs' answer for an owner who has not done the first visit (the app tests it exactly). */
    public static final String NO_DATA = "No data available";
    /** What the first visit takes as the registration number of a vehicle not yet registered. */
    public static final String NEW_VEHICLE = "NEWVEHICLE";

    /** An owner of a vehicle being onboarded, keyed by mobile number. */
    public static final class Owner {
        public String mobile;
        /** null until set through changePassword. */
        public String password;
        /** "1": may not log in. */
        public String status = "0";
        /** The fields fetchDocs returns (as the app posts them); null before the first visit. */
        public JsonObject record;
        /** The uploaded photos by their name (registration_photo, owner_photo, ...): PNG bytes. */
        public final Map<String, byte[]> images = new LinkedHashMap<>();
        /** The fee of the chosen vehicle category, and whether (and how much) it was paid. */
        public String onboardingCharges = "";
        public boolean feePaid;
        public String amountPaid = "";
        /** When this owner's login OTP was last accepted (changePassword needs one). */
        public long otpVerifiedAt;
    }

    private static final class Otp {
        String code;
        long expiresAt;
        /** For a change of number: the number it replaces. */
        String oldNumber;
    }

    /** Upload names the app sends, and the record field each photo is kept under. */
    private static final Map<String, String> PHOTO_FIELDS = new LinkedHashMap<>();

    static {
        String[][] names = {
                {"registration_photo", "registration_photo"}, {"insurance_photo", "vehicle_insurance"},
                {"pollution_photo", "vehicle_pollution"}, {"road_tax_photo", "vehicle_road_tax"},
                {"fitness_photo", "vehicle_fitness"}, {"owner_id_proof", "owner_id_proof"},
                {"owner_address_proof", "owner_address_proof"}, {"owner_verification", "owner_verification"},
                {"owner_photo", "owner_photo"}, {"driver_id_proof", "driver_id_proof"},
                {"driver_address_proof", "driver_address_proof"}, {"driver_photo", "driver_photo"},
                {"bank_cancel_cheque", "bank_cancel_cheque"}};
        for (String[] n : names) {
            PHOTO_FIELDS.put(n[0], n[1]);
        }
        for (int i = 1; i <= 5; i++) {
            PHOTO_FIELDS.put("others_" + i + "_photo", "others_" + i + "_photo");
        }
    }

    private static final Map<Data, OnboardingApi> INSTANCES = new WeakHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};

    private final Data data;
    private final JsonArray cities;
    private final Map<String, Owner> owners = new LinkedHashMap<>();
    private final Map<String, Otp> loginOtps = new LinkedHashMap<>();
    private final Map<String, Otp> numberChangeOtps = new LinkedHashMap<>();
    private String storeVersion;

    private OnboardingApi(Data data, JsonObject seed) {
        this.data = data;
        cities = seed.has("cities") ? seed.getAsJsonArray("cities").deepCopy() : new JsonArray();
        storeVersion = seed.has("store_version") ? seed.get("store_version").getAsString() : "1.0";
        if (seed.has("owners")) {
            for (JsonElement e : seed.getAsJsonArray("owners")) {
                JsonObject o = e.getAsJsonObject();
                Owner owner = new Owner();
                owner.mobile = Data.plainMobile(o.get("mobile").getAsString());
                owner.password = o.has("password") ? o.get("password").getAsString() : null;
                owner.status = o.has("status") ? o.get("status").getAsString() : "0";
                if (o.has("record")) {
                    owner.record = o.getAsJsonObject("record").deepCopy();
                    JsonObject category = category(str(owner.record, "city_id"), str(owner.record, "vehicle_category"));
                    owner.onboardingCharges = category == null ? "" : str(category, "onboarding_charges");
                }
                owners.put(owner.mobile, owner);
            }
        }
    }

    /** The onboarding area of this server's data (made, from its seed, on first use). */
    public static OnboardingApi of(Data data) {
        synchronized (INSTANCES) {
            OnboardingApi api = INSTANCES.get(data);
            if (api == null) {
                api = new OnboardingApi(data, Data.readSeed(SEED));
                INSTANCES.put(data, api);
            }
            return api;
        }
    }

    public void register(StandInServer server) {
        server.handle(PREFIX + "login", this::login);
        server.handle(PREFIX + "verifyOtp", this::verifyOtp);
        server.handle(PREFIX + "changePassword", this::changePassword);
        server.handle(PREFIX + "fetchDocs", this::fetchDocs);
        server.handle(PREFIX + "getAllCity", this::getAllCity);
        server.handle(PREFIX + "getVehicleCategory", this::getVehicleCategory);
        server.handle(PREFIX + "firstVisit", this::firstVisit);
        server.handle(PREFIX + "uploadImage", this::uploadImage);
        server.handle(PREFIX + "vehicleDetails", this::vehicleDetails);
        server.handle(PREFIX + "ownerDetails", this::ownerDetails);
        server.handle(PREFIX + "driverDetails", this::driverDetails);
        server.handle(PREFIX + "bankDetails", this::bankDetails);
        server.handle(PREFIX + "otherDetails", this::otherDetails);
        server.handle(PREFIX + "updateMobileGetOtp", this::updateMobileGetOtp);
        server.handle(PREFIX + "updateMobileVerifyOtp", this::updateMobileVerifyOtp);
        server.handle(STORE_PAGE, this::storePage);
    }

    // ---- for other areas and tests ----

    /** The owner with this mobile number, or null. */
    public Owner owner(String mobile) {
        synchronized (data) {
            return owners.get(Data.plainMobile(mobile));
        }
    }

    /**
     * Marks the owner's onboarding fee paid ({@code amount} as paid) or unpaid again; fetchDocs
     * then answers {@code on_boarding_charges_status} and {@code on_boarding_amount} accordingly.
     * False when no owner has this number.
     */
    public boolean setFeePaid(String ownerNumber, boolean paid, String amount) {
        synchronized (data) {
            Owner owner = owners.get(Data.plainMobile(ownerNumber));
            if (owner == null) {
                return false;
            }
            owner.feePaid = paid;
            owner.amountPaid = paid && amount != null ? amount : "";
            return true;
        }
    }

    /** The version the store page shows as the latest. */
    public void setStoreVersion(String version) {
        synchronized (data) {
            storeVersion = version;
        }
    }

    // ---- the store page ----

    /** The app's store page, as much of it as a reader of the latest version looks at. */
    private Reply storePage(Request request) {
        return Reply.html("<!DOCTYPE html><html><head><title>Driver onboarding</title></head><body>"
                + "<h1>Driver onboarding</h1><div>Current Version</div>"
                + "<div><span itemprop=\"softwareVersion\"> " + storeVersion + " </span></div>"
                + "</body></html>");
    }

    // ---- login ----

    /** number. Sends a login OTP (SMS) to a valid mobile number, a new owner's as well. */
    private Reply login(Request request) {
        String number = Data.plainMobile(request.require("number"));
        if (!number.matches("[6-9][0-9]{9}")) {
            return Reply.error("Invalid mobile number");
        }
        Otp otp = newOtp(null);
        loginOtps.put(number, otp);
        data.sendSms(number, "Your onboarding login OTP is " + otp.code + ". It is valid for "
                + Data.OTP_VALIDITY_MS / 60000 + " minutes.");
        return Reply.successMessage("OTP sent to " + number);
    }

    /**
     * number, password, otp (the one not used is "0"). An OTP sent by login logs the owner in (a
     * new number becomes an owner) and once used is gone; otherwise the owner's password.
     */
    private Reply verifyOtp(Request request) {
        String number = Data.plainMobile(request.require("number"));
        String code = request.param("otp", "0");
        Owner owner = owners.get(number);
        if (!"0".equals(code)) {
            Otp otp = loginOtps.get(number);
            if (otp == null || System.currentTimeMillis() > otp.expiresAt) {
                return Reply.error("OTP expired, please ask for a new one");
            }
            if (!otp.code.equals(code)) {
                return Reply.error("Invalid OTP");
            }
            loginOtps.remove(number);
            if (owner == null) {
                owner = new Owner();
                owner.mobile = number;
                owners.put(number, owner);
            }
            owner.otpVerifiedAt = System.currentTimeMillis();
            return Reply.successMessage("OTP verified");
        }
        String password = request.param("password", "0");
        if (owner == null || owner.password == null || "0".equals(password) || !owner.password.equals(password)) {
            return Reply.error("Invalid mobile number or password");
        }
        return Reply.successMessage("Login successfully");
    }

    /** number, password: sets the password of an owner whose OTP was accepted just before. */
    private Reply changePassword(Request request) {
        Owner owner = owners.get(Data.plainMobile(request.require("number")));
        String password = request.require("password");
        if (owner == null || System.currentTimeMillis() - owner.otpVerifiedAt > Data.OTP_VALIDITY_MS) {
            return Reply.error("Please verify your mobile number by OTP first");
        }
        owner.password = password;
        owner.otpVerifiedAt = 0;
        return Reply.successMessage("Password saved");
    }

    /** owner_number: the owner's record with status, mobile and fee, or "No data available". */
    private Reply fetchDocs(Request request) {
        Owner owner = owners.get(Data.plainMobile(request.require("owner_number")));
        if (owner == null) {
            return Reply.error("No owner with this mobile number");
        }
        if (owner.record == null) {
            return Reply.successMessage(NO_DATA);
        }
        JsonObject answer = owner.record.deepCopy();
        answer.addProperty("owner_mobile", owner.mobile);
        answer.addProperty("status", owner.status);
        answer.addProperty("on_boarding_amount", owner.amountPaid);
        answer.addProperty("on_boarding_charges_status", owner.feePaid);
        return Reply.success(answer);
    }

    // ---- first visit ----

    private Reply getAllCity(Request request) {
        JsonArray list = new JsonArray();
        for (JsonElement e : cities) {
            JsonObject c = e.getAsJsonObject();
            list.add(Reply.obj("id", str(c, "id"), "city", str(c, "city")));
        }
        return Reply.json(list);
    }

    /** city_id: the city's vehicle categories with their onboarding charges. */
    private Reply getVehicleCategory(Request request) {
        JsonObject city = city(request.require("city_id"));
        if (city == null) {
            return Reply.error("No such city");
        }
        return Reply.json(Reply.obj("result", city.getAsJsonArray("vehicle_categories")));
    }

    /**
     * registration_no, reference, vehicle_name, vehicle_category, area_of_first_login, owner_name,
     * owner_number, owner_address, reason_for_not_joining, remark, owner_remark, city_id. Starts
     * (or redoes) the owner's record; the category, one of the city's, sets the owner's fee. The
     * registration number is one not taken by another owner, or NEWVEHICLE.
     */
    private Reply firstVisit(Request request) {
        Owner owner = owners.get(Data.plainMobile(request.require("owner_number")));
        if (owner == null) {
            return Reply.error("No owner with this mobile number");
        }
        String registration = request.require("registration_no").toUpperCase();
        boolean newVehicle = NEW_VEHICLE.equals(registration);
        if (!newVehicle && !registration.matches("[A-Z]{2}[0-9]{1,2}[A-Z]{0,3}[0-9]{4}")) {
            return Reply.error("Invalid registration number");
        }
        for (Owner other : owners.values()) {
            if (!newVehicle && other != owner && other.record != null
                    && registration.equalsIgnoreCase(str(other.record, "registration_no"))) {
                return Reply.error("This vehicle is already registered");
            }
        }
        JsonObject category = category(request.require("city_id"), request.require("vehicle_category"));
        if (category == null) {
            return Reply.error("Please select a vehicle category of the city");
        }
        String[] fields = {"vehicle_name", "area_of_first_login", "owner_name", "owner_address"};
        for (String f : fields) {
            request.require(f);
        }
        JsonObject record = owner.record == null ? new JsonObject() : owner.record;
        record.addProperty("registration_no", registration);
        keep(record, request, "reference", "vehicle_name", "vehicle_category", "city_id", "area_of_first_login",
                "owner_name", "owner_address", "reason_for_not_joining", "remark", "owner_remark");
        owner.record = record;
        owner.onboardingCharges = str(category, "onboarding_charges");
        return Reply.successMessage("First visit saved");
    }

    // ---- the sections ----

    /**
     * owner_number, name (which photo), image_name, image (Base64 of a PNG). Keeps the photo and
     * notes its image name in the owner's record.
     */
    private Reply uploadImage(Request request) {
        Owner owner = ownerWithRecord(request);
        String name = request.require("name");
        String field = PHOTO_FIELDS.get(name);
        if (owner == null) {
            return Reply.error("Please complete the first visit first");
        }
        if (field == null) {
            return Reply.error("Unknown document " + name);
        }
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(request.require("image"));
        } catch (IllegalArgumentException e) {
            return Reply.error("The image is not Base64");
        }
        if (image.length < PNG.length || !Arrays.equals(Arrays.copyOf(image, PNG.length), PNG)) {
            return Reply.error("The image is not a PNG");
        }
        String imageName = request.param("image_name", name + System.currentTimeMillis());
        owner.images.put(name, image);
        owner.record.addProperty(field, imageName);
        return Reply.success(Reply.obj("message", "Image uploaded", "image_name", imageName));
    }

    /**
     * vehicle_name, vehicle_make_year, area_of_first_login, the four vehicle_*_validity dates
     * (d/M/yyyy, each optional), owner_number.
     */
    private Reply vehicleDetails(Request request) {
        Owner owner = ownerWithRecord(request);
        if (owner == null) {
            return Reply.error("Please complete the first visit first");
        }
        String year = request.require("vehicle_make_year");
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        if (!year.matches("[0-9]{4}") || Integer.parseInt(year) < 1950 || Integer.parseInt(year) > thisYear) {
            return Reply.error("Invalid vehicle make year");
        }
        String[] dates = {"vehicle_insurance_validity", "vehicle_pollution_validity",
                "vehicle_road_tax_validity", "vehicle_fitness_validity"};
        for (String d : dates) {
            String value = request.param(d, "");
            if (!value.isEmpty() && date(value) == null) {
                return Reply.error("Invalid date " + value + " for " + d);
            }
        }
        keep(owner.record, request, "vehicle_name", "vehicle_make_year", "area_of_first_login");
        keep(owner.record, request, dates);
        return Reply.successMessage("Vehicle details saved");
    }

    /**
     * od_same, owner_name, owner_emergency_contact, owner_email, owner_current_address,
     * owner_permanent_address, owner_dob (d/M/yyyy, 18 or older), owner_number.
     */
    private Reply ownerDetails(Request request) {
        Owner owner = ownerWithRecord(request);
        if (owner == null) {
            return Reply.error("Please complete the first visit first");
        }
        if (!Data.plainMobile(request.require("owner_emergency_contact")).matches("[6-9][0-9]{9}")) {
            return Reply.error("Invalid emergency contact");
        }
        if (!request.require("owner_email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Reply.error("Invalid email");
        }
        request.require("owner_current_address");
        String dob = request.param("owner_dob", "");
        if (!dob.isEmpty() && !adult(dob)) {
            return Reply.error("The owner must be 18 or older");
        }
        keep(owner.record, request, "owner_name", "owner_emergency_contact", "owner_email",
                "owner_current_address", "owner_permanent_address", "owner_dob");
        owner.record.addProperty("driver_owner_same", "1".equals(request.param("od_same")) ? "1" : "0");
        return Reply.successMessage("Owner details saved");
    }

    /**
     * driver_name, driver_mbl, driver_1_emergency_contact, driver_address,
     * driver_permanent_address, driver_dob (d/M/yyyy, 18 or older), owner_number.
     */
    private Reply driverDetails(Request request) {
        Owner owner = ownerWithRecord(request);
        if (owner == null) {
            return Reply.error("Please complete the first visit first");
        }
        request.require("driver_name");
        if (!Data.plainMobile(request.require("driver_mbl")).matches("[6-9][0-9]{9}")) {
            return Reply.error("Invalid driver mobile number");
        }
        String dob = request.param("driver_dob", "");
        if (!dob.isEmpty() && !adult(dob)) {
            return Reply.error("The driver must be 18 or older");
        }
        keep(owner.record, request, "driver_name", "driver_mbl", "driver_1_emergency_contact",
                "driver_address", "driver_permanent_address", "driver_dob");
        return Reply.successMessage("Driver details saved");
    }

    /**
     * owner_bank_account_no, owner_bank_name, owner_bank_ifsc_code (required), loan_bank_name,
     * loan_rate_of_interest, loan_tenure, loan_emi, owner_number.
     */
    private Reply bankDetails(Request request) {
        Owner owner = ownerWithRecord(request);
        if (owner == null) {
            return Reply.error("Please complete the first visit first");
        }
        request.require("owner_bank_account_no");
        request.require("owner_bank_name");
        request.require("owner_bank_ifsc_code");
        keep(owner.record, request, "owner_bank_account_no", "owner_bank_name", "owner_bank_ifsc_code",
                "loan_bank_name", "loan_rate_of_interest", "loan_tenure", "loan_emi");
        return Reply.successMessage("Bank details saved");
    }

    /** others_1 .. others_5 (document names), owner_number. */
    private Reply otherDetails(Request request) {
        Owner owner = ownerWithRecord(request);
        if (owner == null) {
            return Reply.error("Please complete the first visit first");
        }
        keep(owner.record, request, "others_1", "others_2", "others_3", "others_4", "others_5");
        return Reply.successMessage("Other documents saved");
    }

    // ---- change of mobile number ----

    /** oldNumber, newNumber: sends an OTP to the new number, which must be free. */
    private Reply updateMobileGetOtp(Request request) {
        String oldNumber = Data.plainMobile(request.require("oldNumber"));
        String newNumber = Data.plainMobile(request.require("newNumber"));
        if (!owners.containsKey(oldNumber)) {
            return Reply.error("No owner with this mobile number");
        }
        if (!newNumber.matches("[6-9][0-9]{9}")) {
            return Reply.error("Invalid mobile number");
        }
        if (owners.containsKey(newNumber)) {
            return Reply.error(newNumber.equals(oldNumber) ? "Please enter a new mobile number"
                    : "This mobile number is already registered");
        }
        Otp otp = newOtp(oldNumber);
        numberChangeOtps.put(newNumber, otp);
        data.sendSms(newNumber, "Your OTP to change the onboarding mobile number is " + otp.code + ".");
        return Reply.successMessage("OTP sent to " + newNumber);
    }

    /** oldNumber, newNumber, otpCode: the owner's number becomes the new one. */
    private Reply updateMobileVerifyOtp(Request request) {
        String oldNumber = Data.plainMobile(request.require("oldNumber"));
        String newNumber = Data.plainMobile(request.require("newNumber"));
        String code = request.require("otpCode");
        Otp otp = numberChangeOtps.get(newNumber);
        if (otp == null || !oldNumber.equals(otp.oldNumber) || System.currentTimeMillis() > otp.expiresAt) {
            return Reply.error("OTP expired, please ask for a new one");
        }
        if (!otp.code.equals(code)) {
            return Reply.error("Invalid OTP");
        }
        Owner owner = owners.remove(oldNumber);
        if (owner == null || owners.containsKey(newNumber)) {
            if (owner != null) {
                owners.put(oldNumber, owner);
            }
            return Reply.error("This mobile number is already registered");
        }
        numberChangeOtps.remove(newNumber);
        owner.mobile = newNumber;
        owners.put(newNumber, owner);
        return Reply.successMessage("Mobile number updated, please log in again");
    }

    // ---- helpers ----

    private Owner ownerWithRecord(Request request) {
        Owner owner = owners.get(Data.plainMobile(request.require("owner_number")));
        return owner == null || owner.record == null ? null : owner;
    }

    private JsonObject city(String id) {
        for (JsonElement e : cities) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject category(String cityId, String categoryId) {
        JsonObject city = city(cityId);
        if (city == null) {
            return null;
        }
        for (JsonElement e : city.getAsJsonArray("vehicle_categories")) {
            if (str(e.getAsJsonObject(), "id").equals(categoryId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Copies the named parameters (an empty one too) into the record. */
    private static void keep(JsonObject record, Request request, String... names) {
        for (String name : names) {
            String value = request.param(name);
            if (value != null) {
                record.addProperty(name, value.trim());
            }
        }
    }

    private static Otp newOtp(String oldNumber) {
        Otp otp = new Otp();
        otp.code = String.format("%06d", RANDOM.nextInt(1000000));
        otp.expiresAt = System.currentTimeMillis() + Data.OTP_VALIDITY_MS;
        otp.oldNumber = oldNumber;
        return otp;
    }

    /** A d/M/yyyy date as the app writes it, or null. */
    private static Date date(String text) {
        SimpleDateFormat format = new SimpleDateFormat("d/M/yyyy");
        format.setLenient(false);
        try {
            return text.matches("[0-9]{1,2}/[0-9]{1,2}/[0-9]{4}") ? format.parse(text) : null;
        } catch (ParseException e) {
            return null;
        }
    }

    private static boolean adult(String dob) {
        Date born = date(dob);
        Calendar eighteen = Calendar.getInstance();
        eighteen.add(Calendar.YEAR, -18);
        return born != null && !born.after(eighteen.getTime());
    }
}
