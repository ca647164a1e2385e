/*
 * Stores the driver app's local state in one SQLite database through SQLiteOpenHelper: the driver
 * profile, bookings, travelled-distance counters, queued HTTP requests, booking events, logs,
 * proof-of-delivery images, payments, ratings, location samples, offline requests, typed offline
 * JSON and resolved complaints. onCreate builds the current schema in one step, and onUpgrade
 * replays ALTER and CREATE statements that fall through from the installed version. Each public
 * method opens its own database handle, runs one statement or query, converts rows to or from the
 * model classes, and in most cases closes the handle before returning. Upsert methods such as
 * setDriverDetails, setDistance and setPendingRequest run a lookup first and then pick UPDATE or
 * INSERT from its result. Most readers return null, not an empty collection, when the table has no
 * matching rows, so callers must check for null.
 */
package mellalia.maalgaadidriverapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import mellalia.maalgaadidriverapp.model.BookingDetails;
import mellalia.maalgaadidriverapp.model.BookingEvent;
import mellalia.maalgaadidriverapp.model.DistanceTravelled;
import mellalia.maalgaadidriverapp.model.DriverDetails;
import mellalia.maalgaadidriverapp.model.LandmarkModel;
import mellalia.maalgaadidriverapp.model.OfflineDataType;
import mellalia.maalgaadidriverapp.model.OfflineRequest;
import mellalia.maalgaadidriverapp.model.PendingRequests;
import mellalia.maalgaadidriverapp.model.ReceivedAmount;
import mellalia.maalgaadidriverapp.model.ResolvedComplaint;
import mellalia.maalgaadidriverapp.utils.FusedLocationService;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * One instance serves all tables. Most methods open a fresh handle with getReadableDatabase or
 * getWritableDatabase, so calls can follow each other in any order without setup; some delete
 * methods, clearWholeDatabase and getNames return without closing their handle.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper opens the database file by this name, so a different name would point at a
     * separate, empty file, and onCreate would run against it.
     */
    private static final String DATABASE_NAME = "MaalGaadiDB";

    /**
     * SQLiteOpenHelper compares this number with the version stored in the file. When the stored
     * version is lower, it calls onUpgrade with the stored value as oldVersion, so every schema
     * change has to be matched by a case in that switch.
     */
    private static final int DATABASE_VERSION = 19;

    /**
     * These table-name constants appear in both the DDL strings and the queries, so renaming one
     * changes only the name the code uses, not the table already on disk.
     */
    private static final String TABLE_DRIVER_DETAILS = "driver_details";
    private static final String TABLE_BOOKING_DETAILS = "booking";
    private static final String TABLE_DISTANCE = "travelled_distance";
    private static final String TABLE_HTTP_REQUEST = "http_request";
    private static final String TABLE_BOOKING_EVENT = "booking_event";
    private static final String TABLE_LOGS = "logs";
    private static final String TABLE_POD = "pending_pods";
    private static final String TABLE_RECEIVED_AMOUNT = "received_amount";
    private static final String TABLE_RATING = "rating_table";
    private static final String TABLE_LOCATION = "driver_location";
    private static String TABLE_OFFLINE_REQUEST = "offline_request";
    private static final String TABLE_COMPLAINTS = "complaint_table";
    private static final String TABLE_OFFLINE_DATA = "offline_persistant_data";
    private static final String TABLE_RESOLVED_COMPLAINTS = "resolved_complaint_table";
    //Complaint and resolved complaint
    private static final String KEY_COMPLAINT_ID = "complaint_id";
    /**
     * The resolved date is stored exactly as the ResolvedComplaint model supplies it.
     * deleteResolvedComplaints compares it as text with a "<" test, so the cutoff string must use
     * the same format for the ordering to work.
     */
    private static final String KEY_RESOLVED_COMPLAINT_DATE = "resolved_complaint_date";
    private static final String KEY_RESOLVED_MESSAGE = "resolved_message";
    /**
     * setResolvedComplaints does not store this value as received: it parses it with the pattern
     * yyyy-MM-dd HH:mm:ss and writes it back as dd/MM/yyyy.
     */
    private static final String KEY_COMPLAINT_DATE = "complaint_date";
    //Driver details table columns names
    private static final String KEY_ID = "id";
    /**
     * driver_id is declared INTEGER in driver_details but TEXT in booking_event, and the matching
     * model getters follow those types.
     */
    private static final String KEY_DRIVER_ID = "driver_id";
    private static final String KEY_CITY_ID = "city_id";
    private static final String KEY_DRIVER_NAME = "driver_name";
    private static final String KEY_VEHICLE_NAME = "vehicle_category_name";
    private static final String KEY_MOBILE_NO = "mobile_number";
    private static final String KEY_DRIVER_IMAGE_URL = "driver_image";
    private static final String KEY_VEHICLE_REG_NO = "vehicle_reg_no";
    private static final String KEY_DRIVER_ADDRESS = "driver_address";
    private static final String KEY_DRIVER_CATEGORY = "driver_category";
    //Booking details table columns names
    private static final String KEY_BOOKING_ID = "booking_id";
    /**
     * drop_points holds an integer count. The drop locations themselves go in drop_points_address
     * as a Gson JSON array.
     */
    private static final String KEY_DROP_POINTS = "drop_points";
    private static final String KEY_PICKUP_ADDRESS = "pickup_address";
    private static final String KEY_DROP_ADDRESS = "drop_address";
    /**
     * This column holds a JSON array written by Gson. getBookingDetailsByBookingID reads it back
     * as List<LandmarkModel>, so whatever is written here must serialize to that shape.
     */
    private static final String KEY_DROP_POINTS_ADDRESS = "drop_points_address";
    private static final String KEY_GOODS_TYPE = "goods_type";
    private static final String KEY_BOOKING_TIME = "booking_time";
    private static final String KEY_FORMULA = "formula";
    private static final String KEY_CUSTOMER_MOBILE = "customer_mobile";
    private static final String KEY_CUSTOMERCARE_MOBILE = "customer_care_mobile";
    private static final String KEY_CUSTOMERCARE_MOBILE_SHOW = "customer_care_mobile_show";
    private static final String KEY_FAV_DRIVER = "fav_driver";
    private static final String KEY_EXCLU_DRIVER = "exclu_driver";
    private static final String KEY_PICK_LAT = "pickup_lat";
    private static final String KEY_PICK_LNG = "pickup_lng";
    private static final String KEY_DROP_LAT = "drop_lat";
    private static final String KEY_DROP_LNG = "drop_lng";
    private static final String KEY_OFFERED_AMOUNT = "offered_amount";
    /**
     * The column names here differ from the constant names, being "amount" and "distance". Raw SQL
     * must therefore use the constants, not names guessed from the model getters.
     */
    private static final String KEY_HIGHER_AMOUNT = "amount";
    private static final String KEY_HIGHER_DISTANCE = "distance";
    private static final String KEY_LOADING_CHARGE = "loading_charge";
    private static final String KEY_UNLOADING_CHARGE = "unloading_charge";
    private static final String KEY_LOADING_STATUS = "loading_status";
    private static final String KEY_UNLOADING_STATUS = "unloading_status";
    /**
     * The POD flag is written from a boolean, which SQLite stores as 1 or 0 through ContentValues.
     * The reader turns it back into a boolean with a greater-than-zero test.
     */
    private static final String KEY_POD = "pod";
    private static final String KEY_TRIP_CHARGE = "trip_charge";
    private static final String KEY_DRIVER_BALANCE = "driver_balance";
    private static final String KEY_CUSTOMER_BALANCE = "customer_balance";
    private static final String KEY_ALLOWED_DROP_POINT = "allowed_drop_point";
    private static final String KEY_RATE_PER_DROP_POINT = "rate_per_drop_point";
    private static final String KEY_TOTAL_PAYABLE_AMOUNT = "total_payable_amount";
    private static final String KEY_DISCOUNT = "discount_in_percent";
    private static final String KEY_ALLOWED_LOADING_UNLOADING_TIME = "allowed_loading_unloading_time";
    private static final String KEY_WAITING_CHARGE = "waiting_charge_per_hour";
    private static final String KEY_DISTANCE_TOTAL = "total_distance";
    private static final String KEY_DISTANCE_FREE = "free_distance";
    private static final String KEY_GEOFENCE_RADIUS = "geofence_radius";
    private static final String KEY_GEOFENCE_RADIUS_FOR_CALL_BTN = "geofence_radius_for_call_btn";
    private static final String KEY_DISTANCE_TO_CUSTOMER = "to_customer_distance";
    private static final String KEY_DISTANCE_TRIP = "trip_distance";
    private static final String KEY_RATE_PER_KM = "rate_per_km";
    private static final String KEY_MAX_DTC = "max_dtc";
    private static final String KEY_MAX_DTC_CHARGE = "max_dtc_charge";
    private static final String KEY_ETA = "key_eta";
    private static final String KEY_LOADING_TIME = "loading_time";
    private static final String KEY_UNLOADING_TIME = "unloading_time";
    private static final String KEY_EMPLOYEE_ID = "employee_id";
    private static final String KEY_IS_NAVIGATION = "is_navigation";
    private static final String KEY_IS_TRIP_CODE_REQUIRED = "is_trip_code_required";
    private static final String KEY_IS_REFERENCE_TEXT_REQUIRED = "is_ref_text_required";
    /**
     * The trailing underscore belongs to the actual column name in CREATE_BOOKING_QUERY and in the
     * ALTER statements. Any raw SQL that names this column must include it.
     */
    private static final String KEY_BOOKING_TYPE = "booking_type_";
    /**
     * The column is TEXT, and getBookingDetailsByBookingID passes the stored string to
     * Double.parseDouble. A null or non-numeric value therefore throws from that reader.
     */
    private static final String KEY_DISTANCE_TO_PICKUP = "distance_to_pickup_location_";
    private static final String KEY_PAYMENT_TYPE = "payment_type_";
    private static final String KEY_MG_BONUS = "key_mg_bonus";
    private static final String KEY_MG_BONUS_PERCENTAGE = "key_mg_bonus_percentage";
    private static final String KEY_ESTIMATED_TRIP_CHARGE = "estimated_trip_charge";
    private static final String KEY_LOWER_DISTANCE = "lower_trip_distance";
    private static final String KEY_LOWER_AMOUNT = "lower_estimated_amount";
    private static final String KEY_CUSTOMER_ID = "customer_id";
    //keys for distance travelled table columns
    private static final String KEY_DRIVER_STATUS = "driver_status";
    private static final String KEY_BATTERY_STATUS = "battery_status";
    //keys for request data table columns
    private static final String KEY_REQUEST_ID = "request_id";
    private static final String KEY_REQUESTED_URL = "requested_url";
    private static final String KEY_REQUESTED_PARAMS = "requested_params";
    private static final String KEY_BUTTON_NAME = "button_name";
    //keys for button event table columns
    private static final String KEY_LATITUDE = "lat";
    private static final String KEY_LONGITUDE = "lng";
    private static final String KEY_BOOKING_STATUS = "booking_status";
    /**
     * In driver_location, time is a TEXT column. getLocations compares and sorts it as text, which
     * matches numeric order only while all stored times have the same number of digits.
     */
    private static final String KEY_TIME = "time";
    private static final String KEY_URL = "url";
    private static final String KEY_DECLINE_REASON = "decline_reason";

    // keys for logs table columns
    private static final String KEY_LOG_TAG = "log_tag";
    private static final String KEY_LOG = "log";
    // key for pod table column
    private static final String KEY_POD_IMAGE = "pod_image";
    // key for received amount table column
    private static final String KEY_RECEIVED_AMOUNT = "received_amount";
    private static final String KEY_PAYMENT_STATUS = "payment_status";
    private static final String KEY_BILL_AMOUNT = "bill_amount";
    private static final String KEY_PAYMENT_TIME = "payment_time";
    private static final String KEY_PAYMENT_RESPONSE = "payment_response";
    // key for rating table column
    private static final String KEY_RATING = "rating";
    private static final String KEY_REASON = "rating_reason";
    //key for offline storage table column
    private static final String KEY_JSON_DATA = "offline_json_data";
    private static final String KEY_OFFLINE_DATA_TYPE = "offline_data_type";
    //keys for offline requests column
    private static String KEY_PARAMS = "requested_parameters";
    //keys for resolved complaints
    private static final String KEY_COMPLAINT_TYPE = "complaint_type";
    private static final String KEY_SUB_COMPLAINT_TYPE = "sub_complaint_type";
    private static final String KEY_SOLUTION = "solution";
    private static final String KEY_COMPLAINT = "complaint";
    // key for complaints
    private static final String KEY_COMPLAINT_JSON = "complaint_jsons";
    /**
     * screen_name is in CREATE_BUTTON_EVENT_QUERY for new databases. Upgraded ones get it from
     * ALTER_TABLE_BOOKING_EVENT in migration case 13.
     */
    private static final String KEY_SCREEN_NAME = "screen_name";
    // Creating Driver Details Table
    private final String CREATE_DRIVER_DETAILS_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_DRIVER_DETAILS + " ( "
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_DRIVER_ID + " INTEGER, "
            + KEY_CITY_ID + " INTEGER, "
            + KEY_DRIVER_NAME + " TEXT, "
            + KEY_VEHICLE_NAME + " TEXT, "
            + KEY_MOBILE_NO + " TEXT, "
            + KEY_DRIVER_IMAGE_URL + " TEXT, "
            + KEY_VEHICLE_REG_NO + " TEXT, "
            + KEY_DRIVER_ADDRESS + " TEXT, "
            + KEY_DRIVER_CATEGORY + " TEXT )";
    // Creating Booking details table columns
    private final String CREATE_BOOKING_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_BOOKING_DETAILS + " ( "
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_CUSTOMER_ID + " INTEGER, "
            + KEY_DROP_POINTS + " INTEGER, "
            + KEY_BOOKING_ID + " TEXT, "
            + KEY_PICKUP_ADDRESS + " TEXT, "
            + KEY_DROP_ADDRESS + " TEXT, "
            + KEY_DROP_POINTS_ADDRESS + " TEXT, "
            + KEY_GOODS_TYPE + " TEXT, "
            + KEY_BOOKING_TIME + " TEXT, "
            + KEY_VEHICLE_NAME + " TEXT, "
            + KEY_FORMULA + " TEXT, "
            + KEY_CUSTOMER_MOBILE + " TEXT, "
            + KEY_CUSTOMERCARE_MOBILE + " TEXT, "

            + KEY_CUSTOMERCARE_MOBILE_SHOW + " NUMERIC, "
            + KEY_FAV_DRIVER + " NUMERIC, "
            + KEY_EXCLU_DRIVER + " NUMERIC, "
            + KEY_PICK_LAT + " REAL, "
            + KEY_PICK_LNG + " REAL, "
            + KEY_DROP_LAT + " REAL, "
            + KEY_DROP_LNG + " REAL, "

            + KEY_OFFERED_AMOUNT + " REAL, "
            + KEY_HIGHER_AMOUNT + " REAL, "
            + KEY_ESTIMATED_TRIP_CHARGE + " REAL, "
            + KEY_HIGHER_DISTANCE + " REAL, "
            + KEY_LOWER_DISTANCE + " REAL, "
            + KEY_MAX_DTC_CHARGE + " REAL, "
            + KEY_LOWER_AMOUNT + " REAL, "

            + KEY_LOADING_CHARGE + " REAL, "
            + KEY_UNLOADING_CHARGE + " REAL, "
            + KEY_LOADING_STATUS + " INTEGER, "
            + KEY_UNLOADING_STATUS + " INTEGER, "
            + KEY_TRIP_CHARGE + " REAL, "
            + KEY_DRIVER_BALANCE + " REAL, "

            + KEY_CUSTOMER_BALANCE + " REAL, "
            + KEY_ALLOWED_DROP_POINT + " INTEGER, "
            + KEY_RATE_PER_DROP_POINT + " REAL, "
            + KEY_TOTAL_PAYABLE_AMOUNT + " REAL, "
            + KEY_DISCOUNT + " REAL, "
            + KEY_ALLOWED_LOADING_UNLOADING_TIME + " INTEGER, "
            + KEY_WAITING_CHARGE + " REAL, "

            + KEY_DISTANCE_TOTAL + " REAL, "
            + KEY_DISTANCE_FREE + " REAL, "
            + KEY_GEOFENCE_RADIUS + " REAL, "
            + KEY_GEOFENCE_RADIUS_FOR_CALL_BTN + " REAL, "
            + KEY_DISTANCE_TO_CUSTOMER + " REAL, "
            + KEY_MG_BONUS + " REAL, "
            + KEY_MG_BONUS_PERCENTAGE + " REAL, "
            + KEY_DISTANCE_TRIP + " REAL, "
            + KEY_RATE_PER_KM + " REAL, "
            + KEY_MAX_DTC + " REAL, "
            + KEY_ETA + " REAL, "

            + KEY_LOADING_TIME + " TEXT, "
            + KEY_UNLOADING_TIME + " TEXT, "
            + KEY_EMPLOYEE_ID + " INTEGER, "
            + KEY_PAYMENT_TYPE + " TEXT, "
            + KEY_BOOKING_TYPE + " TEXT, "
            + KEY_DISTANCE_TO_PICKUP + " TEXT, "
            + KEY_IS_NAVIGATION + " NUMERIC, "
            + KEY_IS_TRIP_CODE_REQUIRED + " NUMERIC, "
            + KEY_IS_REFERENCE_TEXT_REQUIRED + " NUMERIC, "
            + KEY_POD + " NUMERIC )";
    // creating travelled distance table
    private final String CREATE_DISTANCE_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_DISTANCE + " ( "
            + KEY_ID + " INTEGER PRIMARY KEY, "
            + KEY_DRIVER_STATUS + " TEXT, "
            + KEY_BOOKING_ID + " TEXT, "
            + KEY_DISTANCE_TOTAL + " REAL, "
            + KEY_DISTANCE_FREE + " REAL, "
            + KEY_DISTANCE_TO_CUSTOMER + " REAL, "
            + KEY_DISTANCE_TRIP + " REAL )";
    // creating request data table
    private final String CREATE_HTTP_REQUEST_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_HTTP_REQUEST + " ( "
            + KEY_REQUEST_ID + " INTEGER PRIMARY KEY, "
            + KEY_REQUESTED_URL + " TEXT, "
            + KEY_BUTTON_NAME + " TEXT, "
            + KEY_REQUESTED_PARAMS + " TEXT)";
    // creating button events table
    private final String CREATE_BUTTON_EVENT_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_BOOKING_EVENT + " ( "
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_LATITUDE + " REAL, "
            + KEY_LONGITUDE + " REAL, "
            + KEY_DRIVER_ID + " TEXT, "
            + KEY_BOOKING_ID + " TEXT, "
            + KEY_BOOKING_STATUS + " TEXT, "
            + KEY_DRIVER_STATUS + " TEXT, "
            + KEY_BATTERY_STATUS + " REAL, "
            + KEY_TIME + " TEXT, "
            + KEY_BUTTON_NAME + " TEXT, "
            + KEY_URL + " TEXT, "
            + KEY_DECLINE_REASON + " TEXT, "
            + KEY_LOADING_TIME + " TEXT, "
            + KEY_UNLOADING_TIME + " TEXT, "
            + KEY_DISTANCE_FREE + " REAL, "
            + KEY_DISTANCE_TO_CUSTOMER + " REAL, "
            + KEY_DISTANCE_TRIP + " REAL, "
            + KEY_SCREEN_NAME + " TEXT, "
            + KEY_REQUEST_ID + " INTEGER )";
    // creating logs table
    private final String CREATE_LOGS_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_LOGS + " ( "
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_LOG_TAG + " TEXT, "
            + KEY_LOG + " TEXT)";
    // creating pod table
    private final String CREATE_POD_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_POD + " ( "
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_BOOKING_ID + " TEXT, "
            + KEY_POD_IMAGE + " TEXT)";
    // creating received amount table
    private final String CREATE_RECEIVED_AMOUNT_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_RECEIVED_AMOUNT + " ( "
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_BOOKING_ID + " TEXT, "
            + KEY_RECEIVED_AMOUNT + " TEXT, "
            + KEY_PAYMENT_STATUS + " TEXT, "
            + KEY_PAYMENT_TIME + " TEXT, "
            + KEY_PAYMENT_RESPONSE + " TEXT, "
            + KEY_BILL_AMOUNT + " TEXT)";
    // creating rating table
    private final String CREATE_RATING_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_RATING + " ( "
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_BOOKING_ID + " TEXT, "
            + KEY_REASON + " TEXT, "
            + KEY_RATING + " TEXT)";
    // creating location table
    private final String CREATE_LOCATION_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_LOCATION + " ( "
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_BOOKING_ID + " TEXT, "
            + KEY_LATITUDE + " TEXT, "
            + KEY_LONGITUDE + " TEXT, "
            + KEY_DRIVER_STATUS + " TEXT, "
            + KEY_TIME + " TEXT)";
    // creating offline request table
    private final String CREATE_OFFLINE_REQUEST_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_OFFLINE_REQUEST + " ( "
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_REQUEST_ID + " INTEGER, "
            + KEY_URL + " TEXT, "
            + KEY_PARAMS + " TEXT)";
    /**
     * onCreate does not run this statement. Only migration case 6 creates complaint_table, and
     * case 9 drops it, so an upgrade passing through both versions ends without the table.
     */
    private final String CREATE_COMPLAINT_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_COMPLAINTS + " ( "
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_COMPLAINT_JSON + " TEXT)";
    // creating offline data storage table
    private final String CREATE_OFFLINE_DATA_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_OFFLINE_DATA + " ( "
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_OFFLINE_DATA_TYPE + " TEXT, "
            + KEY_JSON_DATA + " TEXT)";
    // creating resolved complaint table
    private final String CREATE_RESOLVED_COMPLAINT_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_RESOLVED_COMPLAINTS + " ( "
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_COMPLAINT_ID + " TEXT, "
            + KEY_RESOLVED_COMPLAINT_DATE + " TEXT, "
            + KEY_RESOLVED_MESSAGE + " TEXT, "
            + KEY_BOOKING_ID + " TEXT, "
            + KEY_COMPLAINT_TYPE + " TEXT, "
            + KEY_SUB_COMPLAINT_TYPE + " TEXT, "
            + KEY_SOLUTION + " TEXT, "
            + KEY_COMPLAINT + " TEXT, "
            + KEY_COMPLAINT_DATE + " TEXT )";
    // Alter rating table
    private final String ALTER_TABLE_RATING = "ALTER TABLE " + TABLE_RATING + " ADD COLUMN " + KEY_REASON + " TEXT ;";

    //alter booking table for employee-id
    private final String ALTER_TABLE_BOOKING_DETAILS = "ALTER TABLE " + TABLE_BOOKING_DETAILS + " ADD COLUMN " + KEY_EMPLOYEE_ID + " INTEGER ;";
    //alter booking table for payment type
    private final String ALTER_TABLE_BOOKING_DETAILS1 = "ALTER TABLE " + TABLE_BOOKING_DETAILS + " ADD COLUMN " + KEY_PAYMENT_TYPE + " TEXT ;";
    //alter booking table for navigation status
    private final String ALTER_TABLE_BOOKING_DETAILS2 = "ALTER TABLE " + TABLE_BOOKING_DETAILS + " ADD COLUMN " + KEY_IS_NAVIGATION + " NUMERIC ;";
    //alter received amount for time and response
    private final String ALTER_TABLE_RECEIVED_AMOUNT = "ALTER TABLE " + TABLE_RECEIVED_AMOUNT + " ADD COLUMN " + KEY_PAYMENT_TIME + " TEXT ;";
    /**
     * This statement and ALTER_TABLE_RECEIVED_AMOUNT both run in migration case 2. They add the
     * time and response columns that setReceivedAmount writes.
     */
    private final String ALTER_TABLE_RECEIVED_AMOUNT1 = "ALTER TABLE " + TABLE_RECEIVED_AMOUNT + " ADD COLUMN " + KEY_PAYMENT_RESPONSE + " TEXT ;";
    /**
     * This statement and the next two run in migration case 4. SQLite rejects ADD COLUMN for a
     * name the table already has, so each may run at most once on a given database.
     */
    private final String ALTER_TABLE_BOOKING_DETAILS3 = "ALTER TABLE " + TABLE_BOOKING_DETAILS + " ADD COLUMN " + KEY_LOWER_AMOUNT + " REAL ;";
    private final String ALTER_TABLE_BOOKING_DETAILS4 = "ALTER TABLE " + TABLE_BOOKING_DETAILS + " ADD COLUMN " + KEY_LOWER_DISTANCE + " REAL ;";
    private final String ALTER_TABLE_BOOKING_DETAILS5 = "ALTER TABLE " + TABLE_BOOKING_DETAILS + " ADD COLUMN " + KEY_BOOKING_TYPE + " REAL ;";

    /**
     * Runs in migration case 5, after location and offline request tables are created.
     */
    private final String ALTER_TABLE_BOOKING_DETAILS6 = "ALTER TABLE " + TABLE_BOOKING_DETAILS + " ADD COLUMN " + KEY_MAX_DTC_CHARGE + " REAL ;";

    /**
     * Runs in migration case 7 and adds customer_id, which both setBookingDetails and
     * updateBookingDetails write.
     */
    private final String ALTER_TABLE_BOOKING_DETAILS7 = "ALTER TABLE " + TABLE_BOOKING_DETAILS + " ADD COLUMN " + KEY_CUSTOMER_ID + " INTEGER ;";
    /**
     * Runs in migration case 8 and adds the TEXT distance-to-pickup column that the booking reader
     * later parses as a double.
     */
    private final String ALTER_TABLE_BOOKING_DETAILS8 = "ALTER TABLE " + TABLE_BOOKING_DETAILS + " ADD COLUMN " + KEY_DISTANCE_TO_PICKUP + " TEXT ;";

    /**
     * Runs in migration case 11 inside a try block, so an existing max_dtc column logs an
     * exception instead of stopping the upgrade.
     */
    private final String ALTER_TABLE_BOOKING_DETAILS9 = "ALTER TABLE " + TABLE_BOOKING_DETAILS + " ADD COLUMN " + KEY_MAX_DTC + " REAL ;";

    /**
     * This statement and the next one run in migration case 12 without a try block. If either
     * fails, the exception leaves onUpgrade.
     */
    private final String ALTER_TABLE_BOOKING_DETAILS10 = "ALTER TABLE " + TABLE_BOOKING_DETAILS + " ADD COLUMN " + KEY_IS_TRIP_CODE_REQUIRED + " NUMERIC ;";
    private final String ALTER_TABLE_BOOKING_DETAILS11 = "ALTER TABLE " + TABLE_BOOKING_DETAILS + " ADD COLUMN " + KEY_IS_REFERENCE_TEXT_REQUIRED + " NUMERIC ;";

    /**
     * This statement and the next one run in migration case 14, adding the two bonus columns that
     * the booking writers fill.
     */
    private final String ALTER_TABLE_BOOKING_DETAILS12 = "ALTER TABLE " + TABLE_BOOKING_DETAILS + " ADD COLUMN " + KEY_MG_BONUS + " REAL ;";
    private final String ALTER_TABLE_BOOKING_DETAILS13 = "ALTER TABLE " + TABLE_BOOKING_DETAILS + " ADD COLUMN " + KEY_MG_BONUS_PERCENTAGE + " REAL ;";
    /**
     * Runs in migration case 15.
     */
    private final String ALTER_TABLE_BOOKING_DETAILS14 = "ALTER TABLE " + TABLE_BOOKING_DETAILS + " ADD COLUMN " + KEY_ETA + " REAL ;";

    /**
     * Runs in migration case 16. The call-button radius below runs in case 17, the last migration
     * step.
     */
    private final String ALTER_TABLE_BOOKING_DETAILS15 = "ALTER TABLE " + TABLE_BOOKING_DETAILS + " ADD COLUMN " + KEY_GEOFENCE_RADIUS + " REAL ;";

    private final String ALTER_TABLE_BOOKING_DETAILS16 = "ALTER TABLE " + TABLE_BOOKING_DETAILS + " ADD COLUMN " + KEY_GEOFENCE_RADIUS_FOR_CALL_BTN + " REAL ;";

    /**
     * These five statements run in migration case 10, each wrapped in its own try block. A column
     * that already exists on one of them does not stop the other four.
     */
    private final String ALTER_TABLE_RESOLVED_COMPLAINT_1 = "ALTER TABLE " + TABLE_RESOLVED_COMPLAINTS + " ADD COLUMN " + KEY_BOOKING_ID + " TEXT ;";
    private final String ALTER_TABLE_RESOLVED_COMPLAINT_2 = "ALTER TABLE " + TABLE_RESOLVED_COMPLAINTS + " ADD COLUMN " + KEY_COMPLAINT_TYPE + " TEXT ;";
    private final String ALTER_TABLE_RESOLVED_COMPLAINT_3 = "ALTER TABLE " + TABLE_RESOLVED_COMPLAINTS + " ADD COLUMN " + KEY_SUB_COMPLAINT_TYPE + " TEXT ;";
    private final String ALTER_TABLE_RESOLVED_COMPLAINT_4 = "ALTER TABLE " + TABLE_RESOLVED_COMPLAINTS + " ADD COLUMN " + KEY_SOLUTION + " TEXT ;";
    private final String ALTER_TABLE_RESOLVED_COMPLAINT_5 = "ALTER TABLE " + TABLE_RESOLVED_COMPLAINTS + " ADD COLUMN " + KEY_COMPLAINT + " TEXT ;";
    /**
     * Runs in migration case 13 and adds screen_name, which setBookingEvent writes and
     * getBookingEvents reads.
     */
    private final String ALTER_TABLE_BOOKING_EVENT = "ALTER TABLE " + TABLE_BOOKING_EVENT + " ADD COLUMN " + KEY_SCREEN_NAME + " TEXT ;";


    SQLiteDatabase db;
    private final Context myContext;

    /**
     * The constructor passes a null cursor factory, so the default cursors are used. The file is
     * not opened here: the first getReadableDatabase or getWritableDatabase call opens it and
     * triggers onCreate or onUpgrade.
     */
    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.myContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // This runs only when the database file is new. The CREATE statements already contain
        // every column the ALTER statements add, so a fresh database reaches version 19 without
        // onUpgrade running. complaint_table is the one table defined above that is not created
        // here.
        sqLiteDatabase.execSQL(CREATE_DRIVER_DETAILS_QUERY);
        sqLiteDatabase.execSQL(CREATE_BOOKING_QUERY);
        sqLiteDatabase.execSQL(CREATE_DISTANCE_QUERY);
        sqLiteDatabase.execSQL(CREATE_HTTP_REQUEST_QUERY);
        sqLiteDatabase.execSQL(CREATE_BUTTON_EVENT_QUERY);
        sqLiteDatabase.execSQL(CREATE_LOGS_QUERY);
        sqLiteDatabase.execSQL(CREATE_POD_QUERY);
        sqLiteDatabase.execSQL(CREATE_RECEIVED_AMOUNT_QUERY);
        sqLiteDatabase.execSQL(CREATE_RATING_QUERY);
        sqLiteDatabase.execSQL(CREATE_LOCATION_QUERY);
        sqLiteDatabase.execSQL(CREATE_OFFLINE_REQUEST_QUERY);
        Log.e("Create Table", CREATE_LOCATION_QUERY);
        sqLiteDatabase.execSQL(CREATE_RESOLVED_COMPLAINT_QUERY);
        sqLiteDatabase.execSQL(CREATE_OFFLINE_DATA_QUERY);
    }

    /**
     * SQLiteOpenHelper runs this inside one transaction, so an uncaught exception rolls back every
     * statement from this call and leaves the stored version unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // each case falls through so that all later migrations are applied as well
        switch (oldVersion) {
            // Execution starts at the case equal to the installed version and falls through to the
            // end. For example, oldVersion 15 runs cases 15, 16 and 17, adding eta,
            // geofence_radius and geofence_radius_for_call_btn. An oldVersion that matches no
            // case, such as 18, runs no statement.
            case 1:
                sqLiteDatabase.execSQL(ALTER_TABLE_BOOKING_DETAILS);
                sqLiteDatabase.execSQL(ALTER_TABLE_BOOKING_DETAILS1);
                sqLiteDatabase.execSQL(ALTER_TABLE_RATING);
            case 2:
                sqLiteDatabase.execSQL(ALTER_TABLE_RECEIVED_AMOUNT);
                sqLiteDatabase.execSQL(ALTER_TABLE_RECEIVED_AMOUNT1);
            case 3:
                sqLiteDatabase.execSQL(ALTER_TABLE_BOOKING_DETAILS2);
            case 4:
                sqLiteDatabase.execSQL(ALTER_TABLE_BOOKING_DETAILS3);
                sqLiteDatabase.execSQL(ALTER_TABLE_BOOKING_DETAILS4);
                sqLiteDatabase.execSQL(ALTER_TABLE_BOOKING_DETAILS5);
            case 5:
                // Both CREATE statements use IF NOT EXISTS, so they do nothing if the tables
                // already exist. The ALTER in this case still fails if max_dtc_charge is already
                // present.
                sqLiteDatabase.execSQL(CREATE_LOCATION_QUERY);
                sqLiteDatabase.execSQL(CREATE_OFFLINE_REQUEST_QUERY);
                sqLiteDatabase.execSQL(ALTER_TABLE_BOOKING_DETAILS6);
                Log.e("Update Table", CREATE_LOCATION_QUERY);
            case 6:
                sqLiteDatabase.execSQL(CREATE_COMPLAINT_QUERY);
                sqLiteDatabase.execSQL(CREATE_RESOLVED_COMPLAINT_QUERY);
            case 7:
                sqLiteDatabase.execSQL(ALTER_TABLE_BOOKING_DETAILS7);
            case 8:
                sqLiteDatabase.execSQL(ALTER_TABLE_BOOKING_DETAILS8);
            case 9:
                // This drops complaint_table, which case 6 created for databases older than that
                // step, and creates the offline data table that setOfflineData needs.
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS '" + TABLE_COMPLAINTS + "'");
                sqLiteDatabase.execSQL(CREATE_OFFLINE_DATA_QUERY);
            case 10:
                // Each ALTER has its own try block, so a failure such as a duplicate column is
                // reported to Crashlytics and the following statements and cases still run.
                try {
                    sqLiteDatabase.execSQL(ALTER_TABLE_RESOLVED_COMPLAINT_1);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                try {
                    sqLiteDatabase.execSQL(ALTER_TABLE_RESOLVED_COMPLAINT_2);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                try {
                    sqLiteDatabase.execSQL(ALTER_TABLE_RESOLVED_COMPLAINT_3);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                try {
                    sqLiteDatabase.execSQL(ALTER_TABLE_RESOLVED_COMPLAINT_4);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                try {
                    sqLiteDatabase.execSQL(ALTER_TABLE_RESOLVED_COMPLAINT_5);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            case 11:
                try {
                    sqLiteDatabase.execSQL(ALTER_TABLE_BOOKING_DETAILS9);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            case 12:
                // Unlike cases 10 and 11, the statements from here to the end are not wrapped. Any
                // failure aborts the whole upgrade transaction.
                sqLiteDatabase.execSQL(ALTER_TABLE_BOOKING_DETAILS10);
                sqLiteDatabase.execSQL(ALTER_TABLE_BOOKING_DETAILS11);
            case 13:
                sqLiteDatabase.execSQL(ALTER_TABLE_BOOKING_EVENT);
            case 14:
                sqLiteDatabase.execSQL(ALTER_TABLE_BOOKING_DETAILS12);
                sqLiteDatabase.execSQL(ALTER_TABLE_BOOKING_DETAILS13);
            case 15:
                sqLiteDatabase.execSQL(ALTER_TABLE_BOOKING_DETAILS14);
            case 16:
                sqLiteDatabase.execSQL(ALTER_TABLE_BOOKING_DETAILS15);
            case 17:
                sqLiteDatabase.execSQL(ALTER_TABLE_BOOKING_DETAILS16);
        }
    }

    /**
     * set driver details in database
     * if database does not have this driver it create a new one else it just updates the db
     *
     * @param obj - driver details
     */
    public boolean setDriverDetails(DriverDetails obj) {
        // The lookup opens and closes its own handle before the writable one is taken. Its null or
        // non-null result decides between UPDATE and INSERT below.
        DriverDetails existDriver = this.getDriverDetailsByDriverID(obj.getDriverID());
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_DRIVER_ID, obj.getDriverID());
        values.put(KEY_CITY_ID, obj.getCityID());
        values.put(KEY_DRIVER_NAME, obj.getDriverName());
        values.put(KEY_VEHICLE_NAME, obj.getVehicleName());
        values.put(KEY_MOBILE_NO, obj.getMobileNumber());
        values.put(KEY_DRIVER_IMAGE_URL, obj.getDriverImageUrl());
        values.put(KEY_VEHICLE_REG_NO, obj.getVehicleRegNumber());
        values.put(KEY_DRIVER_ADDRESS, obj.getDriverAddress());
        values.put(KEY_DRIVER_CATEGORY, obj.getDriverCategory());
        // When the driver already exists, the method returns true whatever rowCount is, so true
        // here does not prove that a row changed.
        if (existDriver != null) {
            int rowCount = db.update(TABLE_DRIVER_DETAILS, values, KEY_DRIVER_ID + " = ?",
                    new String[]{String.valueOf(existDriver.getDriverID())});
            Log.d("Driver Database", "existDriver no. of rows affected : " + rowCount);
            db.close();
            return true;
        }
        // All existing driver rows are cleared before the insert, so the table holds only the
        // newest driver. For example, with driver 5 stored, a call for driver 7 finds nothing,
        // deletes driver 5's row and inserts driver 7.
        this.deleteDriverDetails();
        long rowId = db.insert(TABLE_DRIVER_DETAILS, null, values);
        // SQLiteDatabase.insert returns the new rowid, or -1 if the insert failed. That value is
        // the only thing mapped to the boolean result.
        if (rowId != -1) {
            db.close();
            Log.d("Driver Database", "Driver details has been saved successfully");
            return true;
        }
        db.close();
        return false;
    }

    /**
     * insert BookingDetails details in database as a new row
     *
     * @param obj - BookingDetails details
     */
    public boolean setBookingDetails(BookingDetails obj) {
        // This always inserts and never checks for an existing row. Calling it twice for the same
        // booking id leaves two rows, and updateBookingDetails will then change both.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(KEY_DROP_POINTS, obj.getDropPoints());
        values.put(KEY_BOOKING_ID, obj.getBookingID());
        values.put(KEY_PICKUP_ADDRESS, obj.getPickupAddress());
        values.put(KEY_DROP_ADDRESS, obj.getDropAddress());
        // The drop point list is stored as a single Gson JSON string. A null list becomes the JSON
        // text "null", which the reader turns back into null.
        values.put(KEY_DROP_POINTS_ADDRESS, new Gson().toJson(obj.getDrop_points()));
        values.put(KEY_GOODS_TYPE, obj.getGoodsType());
        values.put(KEY_BOOKING_TIME, obj.getBookingTime());
        values.put(KEY_FORMULA, obj.getFormula());
        values.put(KEY_CUSTOMER_MOBILE, obj.getCustomerMobile());
        values.put(KEY_CUSTOMERCARE_MOBILE, obj.getCustomerCareMobile());
        // These boolean getters are stored as 1 or 0. The reader restores them with
        // greater-than-zero tests on getInt.
        values.put(KEY_CUSTOMERCARE_MOBILE_SHOW, obj.isCustomerNumberShow());
        values.put(KEY_FAV_DRIVER, obj.isFavDriver());
        values.put(KEY_EXCLU_DRIVER, obj.isExclusiveDirver());
        values.put(KEY_PICK_LAT, obj.getPickupLat());
        values.put(KEY_PICK_LNG, obj.getPickupLng());
        values.put(KEY_DROP_LAT, obj.getDropLat());
        values.put(KEY_DROP_LNG, obj.getDropLng());
        values.put(KEY_LOADING_CHARGE, obj.getLoadingCharge());
        values.put(KEY_UNLOADING_CHARGE, obj.getUnloadingCharge());
        values.put(KEY_LOADING_STATUS, obj.getLoadingStatus());
        values.put(KEY_UNLOADING_STATUS, obj.getUnloadingStatus());
        values.put(KEY_POD, obj.getPodStatus());
        values.put(KEY_TRIP_CHARGE, obj.getTripCharge());
        values.put(KEY_DRIVER_BALANCE, obj.getDriverBalance());
        values.put(KEY_CUSTOMER_BALANCE, obj.getCustomerBalance());
        values.put(KEY_ALLOWED_DROP_POINT, obj.getAllowedDropPoints());
        values.put(KEY_RATE_PER_DROP_POINT, obj.getRatePerDropPoint());
        values.put(KEY_TOTAL_PAYABLE_AMOUNT, obj.getTotalPayableAmount());
        values.put(KEY_DISCOUNT, obj.getDiscount());
        values.put(KEY_ALLOWED_LOADING_UNLOADING_TIME, obj.getAllowedLULTime());
        values.put(KEY_WAITING_CHARGE, obj.getWaitingCharge());
        values.put(KEY_DISTANCE_TOTAL, obj.getDistanceTotal());
        values.put(KEY_DISTANCE_FREE, obj.getDistanceFree());
        values.put(KEY_DISTANCE_TO_CUSTOMER, obj.getDistanceToCustomer());
        values.put(KEY_DISTANCE_TRIP, obj.getDistanceTrip());
        values.put(KEY_RATE_PER_KM, obj.getRatePerKM());
        values.put(KEY_LOADING_TIME, obj.getLoadingTime());
        values.put(KEY_UNLOADING_TIME, obj.getUnloadingTime());
        values.put(KEY_VEHICLE_NAME, obj.getRequiredVehicleName());
        values.put(KEY_ESTIMATED_TRIP_CHARGE, obj.getEstimatedTripCharge());
        values.put(KEY_EMPLOYEE_ID, obj.getEmployeeId());
        values.put(KEY_PAYMENT_TYPE, obj.getPaymentType());
        values.put(KEY_IS_NAVIGATION, obj.isNavigationStatus());
        values.put(KEY_BOOKING_TYPE, obj.getBookingType());
        values.put(KEY_OFFERED_AMOUNT, obj.getOfferedAmount());
        values.put(KEY_HIGHER_AMOUNT, obj.getHigherEstAmount());
        values.put(KEY_HIGHER_DISTANCE, obj.getHigherEstDistance());
        values.put(KEY_LOWER_DISTANCE, obj.getLowerEstDistance());
        values.put(KEY_LOWER_AMOUNT, obj.getLowerEstAmount());
        values.put(KEY_MAX_DTC_CHARGE, obj.getMaxDtcCharge());
        values.put(KEY_CUSTOMER_ID, obj.getCustomerId());
        values.put(KEY_DISTANCE_TO_PICKUP, obj.getDistanceToPickupLocation());
        values.put(KEY_MAX_DTC, obj.getMaxDtc());
        values.put(KEY_IS_TRIP_CODE_REQUIRED, obj.isTripCodeRequired());
        values.put(KEY_IS_REFERENCE_TEXT_REQUIRED, obj.isReferenceTextRequired());
        values.put(KEY_MG_BONUS, obj.getMgBonus());
        values.put(KEY_MG_BONUS_PERCENTAGE, obj.getMgBonusPercentage());
        values.put(KEY_ETA, obj.getEta());
        values.put(KEY_GEOFENCE_RADIUS, obj.getGeofenceRadius());
        values.put(KEY_GEOFENCE_RADIUS_FOR_CALL_BTN, obj.getGeoFencingRadiusForCallBtn());

        // The booking row has no unique constraint beyond the autoincrement id, so this insert
        // fails only on a database error, for example a missing column.
        long rowId = db.insert(TABLE_BOOKING_DETAILS, null, values);
        if (rowId != -1) {
            db.close();
            Log.d("Booking Database", "Booking details has been saved successfully");
            return true;
        }
        db.close();
        return false;
    }

    /**
     * update the stored BookingDetails row having the same booking id
     *
     * @param obj - BookingDetails details
     */
    public boolean updateBookingDetails(BookingDetails obj) {
        // This builds the same column set as setBookingDetails, so a column added to one writer
        // must be added to the other as well. The read side in getBookingDetailsByBookingID must
        // also match.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(KEY_DROP_POINTS, obj.getDropPoints());
        values.put(KEY_BOOKING_ID, obj.getBookingID());
        values.put(KEY_PICKUP_ADDRESS, obj.getPickupAddress());
        values.put(KEY_DROP_ADDRESS, obj.getDropAddress());
        values.put(KEY_DROP_POINTS_ADDRESS, new Gson().toJson(obj.getDrop_points()));
        values.put(KEY_GOODS_TYPE, obj.getGoodsType());
        values.put(KEY_BOOKING_TIME, obj.getBookingTime());
        values.put(KEY_FORMULA, obj.getFormula());
        values.put(KEY_CUSTOMER_MOBILE, obj.getCustomerMobile());
        values.put(KEY_CUSTOMERCARE_MOBILE, obj.getCustomerCareMobile());
        values.put(KEY_CUSTOMERCARE_MOBILE_SHOW, obj.isCustomerNumberShow());
        values.put(KEY_FAV_DRIVER, obj.isFavDriver());
        values.put(KEY_EXCLU_DRIVER, obj.isExclusiveDirver());
        values.put(KEY_PICK_LAT, obj.getPickupLat());
        values.put(KEY_PICK_LNG, obj.getPickupLng());
        values.put(KEY_DROP_LAT, obj.getDropLat());
        values.put(KEY_DROP_LNG, obj.getDropLng());
        values.put(KEY_OFFERED_AMOUNT, obj.getOfferedAmount());
        values.put(KEY_HIGHER_AMOUNT, obj.getHigherEstAmount());
        values.put(KEY_LOADING_CHARGE, obj.getLoadingCharge());
        values.put(KEY_UNLOADING_CHARGE, obj.getUnloadingCharge());
        values.put(KEY_LOADING_STATUS, obj.getLoadingStatus());
        values.put(KEY_UNLOADING_STATUS, obj.getUnloadingStatus());
        values.put(KEY_POD, obj.getPodStatus());
        values.put(KEY_TRIP_CHARGE, obj.getTripCharge());
        values.put(KEY_DRIVER_BALANCE, obj.getDriverBalance());
        values.put(KEY_CUSTOMER_BALANCE, obj.getCustomerBalance());
        values.put(KEY_ALLOWED_DROP_POINT, obj.getAllowedDropPoints());
        values.put(KEY_RATE_PER_DROP_POINT, obj.getRatePerDropPoint());
        values.put(KEY_TOTAL_PAYABLE_AMOUNT, obj.getTotalPayableAmount());
        values.put(KEY_DISCOUNT, obj.getDiscount());
        values.put(KEY_ALLOWED_LOADING_UNLOADING_TIME, obj.getAllowedLULTime());
        values.put(KEY_WAITING_CHARGE, obj.getWaitingCharge());
        values.put(KEY_DISTANCE_TOTAL, obj.getDistanceTotal());
        values.put(KEY_DISTANCE_FREE, obj.getDistanceFree());
        values.put(KEY_DISTANCE_TO_CUSTOMER, obj.getDistanceToCustomer());
        values.put(KEY_DISTANCE_TRIP, obj.getDistanceTrip());
        values.put(KEY_RATE_PER_KM, obj.getRatePerKM());
        values.put(KEY_LOADING_TIME, obj.getLoadingTime());
        values.put(KEY_UNLOADING_TIME, obj.getUnloadingTime());
        values.put(KEY_VEHICLE_NAME, obj.getRequiredVehicleName());
        values.put(KEY_ESTIMATED_TRIP_CHARGE, obj.getEstimatedTripCharge());
        values.put(KEY_EMPLOYEE_ID, obj.getEmployeeId());
        values.put(KEY_PAYMENT_TYPE, obj.getPaymentType());
        values.put(KEY_IS_NAVIGATION, obj.isNavigationStatus());
        values.put(KEY_BOOKING_TYPE, obj.getBookingType());
        values.put(KEY_HIGHER_DISTANCE, obj.getHigherEstDistance());
        values.put(KEY_LOWER_DISTANCE, obj.getLowerEstDistance());
        values.put(KEY_LOWER_AMOUNT, obj.getLowerEstAmount());
        values.put(KEY_MAX_DTC_CHARGE, obj.getMaxDtcCharge());
        values.put(KEY_CUSTOMER_ID, obj.getCustomerId());
        values.put(KEY_DISTANCE_TO_PICKUP, obj.getDistanceToPickupLocation());
        values.put(KEY_MAX_DTC, obj.getMaxDtc());
        values.put(KEY_IS_TRIP_CODE_REQUIRED, obj.isTripCodeRequired());
        values.put(KEY_IS_REFERENCE_TEXT_REQUIRED, obj.isReferenceTextRequired());
        values.put(KEY_MG_BONUS, obj.getMgBonus());
        values.put(KEY_MG_BONUS_PERCENTAGE, obj.getMgBonusPercentage());
        values.put(KEY_ETA, obj.getEta());
        values.put(KEY_GEOFENCE_RADIUS, obj.getGeofenceRadius());
        values.put(KEY_GEOFENCE_RADIUS_FOR_CALL_BTN, obj.getGeoFencingRadiusForCallBtn());

        // Every row with this booking id is overwritten. The method returns false when no row
        // matches, because it never falls back to an insert.
        int rowCount = db.update(TABLE_BOOKING_DETAILS, values, KEY_BOOKING_ID + " = ?",
                new String[]{String.valueOf(obj.getBookingID())});
        Log.e("Booking Database", "existBooking no. of rows affected : " + rowCount);
        db.close();
        return rowCount > 0;
    }

    /**
     * get Driver details by driver id
     * returns whole Driver details of driver if exists else null
     *
     * @param driverId - unique id of driver -- not mobile number
     */
    public DriverDetails getDriverDetailsByDriverID(int driverId) {
        // The int id is concatenated into the SQL. An int's decimal form needs no quoting, so the
        // WHERE clause compares numerically against the INTEGER column.
        String selectQuery = "SELECT * FROM " + TABLE_DRIVER_DETAILS + " WHERE " + KEY_DRIVER_ID + " = " + driverId + ";";
        // The object is created before the query but returned only when a row was found. The two
        // early paths return null instead.
        DriverDetails obj = new DriverDetails();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c == null) {
            db.close();
            return null;
        }
        // An empty cursor gives null, and setDriverDetails relies on that null to choose the
        // insert path.
        if (c.getCount() == 0) {
            Log.e("DATABASE", "Driver cursor size : " + c.getCount());
            if (!c.isClosed()) {
                c.close();
            }
            db.close();
            return null;
        }
        // Only the first matching row is copied. setDriverDetails keeps one driver row, so
        // normally there is no second row to read.
        if (c.moveToFirst()) {

            obj.setId(c.getInt(c.getColumnIndex(KEY_ID)));
            obj.setDriverID(c.getInt(c.getColumnIndex(KEY_DRIVER_ID)));
            obj.setCityID(c.getInt(c.getColumnIndex(KEY_CITY_ID)));
            obj.setDriverName(c.getString(c.getColumnIndex(KEY_DRIVER_NAME)));
            obj.setVehicleName(c.getString(c.getColumnIndex(KEY_VEHICLE_NAME)));
            obj.setMobileNumber(c.getString(c.getColumnIndex(KEY_MOBILE_NO)));
            obj.setDriverImageUrl(c.getString(c.getColumnIndex(KEY_DRIVER_IMAGE_URL)));
            obj.setVehicleRegNumber(c.getString(c.getColumnIndex(KEY_VEHICLE_REG_NO)));
            obj.setDriverAddress(c.getString(c.getColumnIndex(KEY_DRIVER_ADDRESS)));
            obj.setDriverCategory(c.getString(c.getColumnIndex(KEY_DRIVER_CATEGORY)));

        }
        if (!c.isClosed()) {
            c.close();
        }
        db.close();
        return obj;
    }

    /**
     * get BookingDetails details by BookingDetails id
     * returns whole BookingDetails details of BookingDetails if exists else null
     *
     * @param bookingId - unique id of BookingDetails -- not mobile number
     */
    public BookingDetails getBookingDetailsByBookingID(String bookingId) {
        // The booking id is bound as a "?" argument, not concatenated, so any characters in it are
        // matched literally against the TEXT column.
        String selectQuery = "SELECT * FROM " + TABLE_BOOKING_DETAILS + " WHERE " + KEY_BOOKING_ID + " = ?;";
        BookingDetails obj = new BookingDetails();

        SQLiteDatabase db = this.getReadableDatabase();
        // String.valueOf on a null String returns the text "null", so a null booking id searches
        // for that literal string instead of failing.
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(bookingId)});
        if (c == null) {
            db.close();
            return null;
        }
        if (c.getCount() == 0) {
            Log.e("DATABASE", "Booking cursor size : " + c.getCount());
            if (!c.isClosed()) {
                c.close();
            }
            db.close();
            return null;
        }
        if (c.moveToFirst()) {

            obj.setId(c.getInt(c.getColumnIndex(KEY_ID)));
            obj.setBookingID(c.getString(c.getColumnIndex(KEY_BOOKING_ID)));
            obj.setDropPoints(c.getInt(c.getColumnIndex(KEY_DROP_POINTS)));
            obj.setPickupAddress(c.getString(c.getColumnIndex(KEY_PICKUP_ADDRESS)));
            obj.setDropAddress(c.getString(c.getColumnIndex(KEY_DROP_ADDRESS)));
            String jsonAddress = c.getString(c.getColumnIndex(KEY_DROP_POINTS_ADDRESS));
            // An anonymous TypeToken subclass carries the generic List<LandmarkModel> type to
            // Gson. Without it, Gson would build a list of generic maps instead of LandmarkModel
            // objects.
            obj.setDrop_points(new Gson().fromJson(jsonAddress, new TypeToken<List<LandmarkModel>>() {
            }.getType()));
            obj.setGoodsType(c.getString(c.getColumnIndex(KEY_GOODS_TYPE)));
            obj.setBookingTime(c.getString(c.getColumnIndex(KEY_BOOKING_TIME)));
            obj.setFormula(c.getString(c.getColumnIndex(KEY_FORMULA)));
            obj.setCustomerMobile(c.getString(c.getColumnIndex(KEY_CUSTOMER_MOBILE)));
            obj.setCustomerCareMobile(c.getString(c.getColumnIndex(KEY_CUSTOMERCARE_MOBILE)));
            obj.setPickupLat(c.getDouble(c.getColumnIndex(KEY_PICK_LAT)));
            obj.setPickupLng(c.getDouble(c.getColumnIndex(KEY_PICK_LNG)));
            obj.setDropLat(c.getDouble(c.getColumnIndex(KEY_DROP_LAT)));
            obj.setDropLng(c.getDouble(c.getColumnIndex(KEY_DROP_LNG)));
            obj.setHigherEstAmount(c.getDouble(c.getColumnIndex(KEY_HIGHER_AMOUNT)));
            obj.setOfferedAmount(c.getDouble(c.getColumnIndex(KEY_OFFERED_AMOUNT)));
            obj.setLoadingCharge(c.getDouble(c.getColumnIndex(KEY_LOADING_CHARGE)));
            obj.setUnloadingCharge(c.getDouble(c.getColumnIndex(KEY_UNLOADING_CHARGE)));
            obj.setLoadingStatus(c.getInt(c.getColumnIndex(KEY_LOADING_STATUS)));
            obj.setUnloadingStatus(c.getInt(c.getColumnIndex(KEY_UNLOADING_STATUS)));
            obj.setPodStatus(c.getInt(c.getColumnIndex(KEY_POD)) > 0);
            // The money and rate columns are stored as REAL but read with getFloat, so they come
            // back with float precision. Distance, latitude and longitude use getDouble.
            obj.setTripCharge(c.getFloat(c.getColumnIndex(KEY_TRIP_CHARGE)));
            obj.setDriverBalance(c.getFloat(c.getColumnIndex(KEY_DRIVER_BALANCE)));
            obj.setCustomerBalance(c.getFloat(c.getColumnIndex(KEY_CUSTOMER_BALANCE)));
            obj.setAllowedDropPoints(c.getInt(c.getColumnIndex(KEY_ALLOWED_DROP_POINT)));
            obj.setRatePerDropPoint(c.getFloat(c.getColumnIndex(KEY_RATE_PER_DROP_POINT)));
            obj.setTotalPayableAmount(c.getFloat(c.getColumnIndex(KEY_TOTAL_PAYABLE_AMOUNT)));
            obj.setDiscount(c.getFloat(c.getColumnIndex(KEY_DISCOUNT)));
            obj.setAllowedLULTime(c.getInt(c.getColumnIndex(KEY_ALLOWED_LOADING_UNLOADING_TIME)));
            obj.setWaitingCharge(c.getFloat(c.getColumnIndex(KEY_WAITING_CHARGE)));
            obj.setDistanceTotal(c.getDouble(c.getColumnIndex(KEY_DISTANCE_TOTAL)));
            obj.setDistanceFree(c.getDouble(c.getColumnIndex(KEY_DISTANCE_FREE)));
            obj.setDistanceToCustomer(c.getDouble(c.getColumnIndex(KEY_DISTANCE_TO_CUSTOMER)));
            obj.setDistanceTrip(c.getDouble(c.getColumnIndex(KEY_DISTANCE_TRIP)));
            obj.setRatePerKM(c.getFloat(c.getColumnIndex(KEY_RATE_PER_KM)));
            obj.setLoadingTime(c.getString(c.getColumnIndex(KEY_LOADING_TIME)));
            obj.setUnloadingTime(c.getString(c.getColumnIndex(KEY_UNLOADING_TIME)));
            obj.setRequiredVehicleName(c.getString(c.getColumnIndex(KEY_VEHICLE_NAME)));
            obj.setEstimatedTripCharge(c.getFloat(c.getColumnIndex(KEY_ESTIMATED_TRIP_CHARGE)));
            obj.setEmployeeId(c.getInt(c.getColumnIndex(KEY_EMPLOYEE_ID)));
            obj.setPaymentType(c.getString(c.getColumnIndex(KEY_PAYMENT_TYPE)));
            obj.setNavigationStatus(c.getInt(c.getColumnIndex(KEY_IS_NAVIGATION)) > 0);
            obj.setHigherEstDistance(c.getDouble(c.getColumnIndex(KEY_HIGHER_DISTANCE)));
            obj.setLowerEstDistance(c.getDouble(c.getColumnIndex(KEY_LOWER_DISTANCE)));
            obj.setLowerEstAmount(c.getDouble(c.getColumnIndex(KEY_LOWER_AMOUNT)));
            obj.setBookingType(c.getString(c.getColumnIndex(KEY_BOOKING_TYPE)));
            obj.setMaxDtcCharge(c.getFloat(c.getColumnIndex(KEY_MAX_DTC_CHARGE)));
            obj.setCustomerId(c.getInt(c.getColumnIndex(KEY_CUSTOMER_ID)));
            // parseDouble is applied to the raw column string. A row whose distance-to-pickup is
            // null or not numeric throws here, and this method has no catch.
            obj.setDistanceToPickupLocation(Double.parseDouble(c.getString(c.getColumnIndex(KEY_DISTANCE_TO_PICKUP))));
            obj.setMaxDtc(c.getFloat(c.getColumnIndex(KEY_MAX_DTC)));
            obj.setTripCodeRequired(c.getInt(c.getColumnIndex(KEY_IS_TRIP_CODE_REQUIRED)) > 0);
            obj.setReferenceTextRequired(c.getInt(c.getColumnIndex(KEY_IS_REFERENCE_TEXT_REQUIRED)) > 0);
            obj.setMgBonus(c.getDouble(c.getColumnIndex(KEY_MG_BONUS)));
            obj.setMgBonusPercentage(c.getFloat(c.getColumnIndex(KEY_MG_BONUS_PERCENTAGE)));
            obj.setEta(c.getFloat(c.getColumnIndex(KEY_ETA)));
            obj.setGeofenceRadius(c.getFloat(c.getColumnIndex(KEY_GEOFENCE_RADIUS)));
            obj.setGeoFencingRadiusForCallBtn(c.getFloat(c.getColumnIndex(KEY_GEOFENCE_RADIUS_FOR_CALL_BTN)));
            // The three flags are read last but come from the same 1/0 encoding used for the POD
            // and navigation flags above.
            obj.setCustomerNumberShow(c.getInt(c.getColumnIndex(KEY_CUSTOMERCARE_MOBILE_SHOW)) > 0);
            obj.setFavDriver(c.getInt(c.getColumnIndex(KEY_FAV_DRIVER)) > 0);
            obj.setExclusiveDirver(c.getInt(c.getColumnIndex(KEY_EXCLU_DRIVER)) > 0);
        }
        if (!c.isClosed()) {
            c.close();
        }
        db.close();
        return obj;
    }

    /**
     * delete all Driver details
     *
     * @return - number of rows deleted
     */
    public int deleteDriverDetails() {
        // With null whereClause and args, delete removes every row and returns the count.
        // setDriverDetails calls this right before its insert.
        SQLiteDatabase db = this.getWritableDatabase();
        int rowCount = db.delete(TABLE_DRIVER_DETAILS, null, null);
        Log.d("Driver", rowCount + " rows deleted");
        return rowCount;
    }

    /**
     * delete BookingDetails details
     *
     * @return - number of rows deleted
     */
    public int deleteBookingDetails() {
        // This empties the whole booking table, whatever the booking id.
        SQLiteDatabase db = this.getWritableDatabase();
        int rowCount = db.delete(TABLE_BOOKING_DETAILS, null, null);
        Log.d("Booking", rowCount + " rows deleted");
        return rowCount;
    }

    /**
     * delete BookingDetails details by id
     *
     * @return - number of rows deleted
     */
    public int deleteBookingDetailsByID(String bookingId) {
        // The id is bound as text, so the match is exact against the TEXT booking_id column. Every
        // duplicate row for that id is removed.
        SQLiteDatabase db = this.getWritableDatabase();
        int rowCount = db.delete(TABLE_BOOKING_DETAILS, KEY_BOOKING_ID + " = ?",
                new String[]{String.valueOf(bookingId)});
        Log.d("Booking Database -> ", rowCount + " rows deleted");
        return rowCount;
    }

    /*
     * Method to insert or update Distance Travelled
     * */
    public boolean setDistance(DistanceTravelled obj) {
        // The update-or-insert choice depends on getDistance, which looks only at the row with id
        // 1. An update happens only when that row exists.
        DistanceTravelled existDistance = this.getDistance();
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The id comes from the model instead of being generated, because travelled_distance
        // declares a plain INTEGER PRIMARY KEY with no AUTOINCREMENT.
        values.put(KEY_ID, obj.getId());
        values.put(KEY_DRIVER_STATUS, obj.getDriverStatus());
        values.put(KEY_BOOKING_ID, obj.getBookingID());
        values.put(KEY_DISTANCE_TOTAL, obj.getDistanceTotal());
        values.put(KEY_DISTANCE_FREE, obj.getDistanceFree());
        values.put(KEY_DISTANCE_TO_CUSTOMER, obj.getDistanceToCustomer());
        values.put(KEY_DISTANCE_TRIP, obj.getDistanceTrip());

        // The update targets the id of the row found by getDistance, so it rewrites row 1 even if
        // obj.getId() holds another value. The id column itself is set from obj.
        if (existDistance != null) {
            int rowCount = db.update(TABLE_DISTANCE, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(existDistance.getId())});
            Log.d("Distance Database", "existing distance no. of rows affected : " + rowCount);
            db.close();
            return true;
        }
        long rowId = db.insert(TABLE_DISTANCE, null, values);
        if (rowId != -1) {
            db.close();
            Log.d("Distance Database", "Distance has been saved successfully");
            return true;
        }
        db.close();
        return false;
    }

    /**
     * get Distance details
     * returns whole Distance details Distance if exists else null
     */
    public DistanceTravelled getDistance() {
        // The row id is fixed at 1, so the table is treated as a single-row store of the current
        // distance counters.
        String selectQuery = "SELECT * FROM " + TABLE_DISTANCE + " WHERE " + KEY_ID + " = 1;";
        DistanceTravelled obj = new DistanceTravelled();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c == null) {
            db.close();
            return null;
        }
        if (c.getCount() == 0) {
            Log.e("DATABASE", "Distance cursor size : " + c.getCount());
            if (!c.isClosed()) {
                c.close();
            }
            db.close();
            return null;
        }
        if (c.moveToFirst()) {

            obj.setId(c.getInt(c.getColumnIndex(KEY_ID)));
            obj.setBookingID(c.getString(c.getColumnIndex(KEY_BOOKING_ID)));
            obj.setDriverStatus(c.getString(c.getColumnIndex(KEY_DRIVER_STATUS)));
            obj.setDistanceTotal(c.getDouble(c.getColumnIndex(KEY_DISTANCE_TOTAL)));
            obj.setDistanceFree(c.getDouble(c.getColumnIndex(KEY_DISTANCE_FREE)));
            obj.setDistanceToCustomer(c.getDouble(c.getColumnIndex(KEY_DISTANCE_TO_CUSTOMER)));
            obj.setDistanceTrip(c.getDouble(c.getColumnIndex(KEY_DISTANCE_TRIP)));

        }
        if (!c.isClosed()) {
            c.close();
        }
        db.close();
        return obj;
    }

    /**
     * delete Distance
     *
     * @return - number of rows deleted
     */
    public int deleteDistance() {
        // The static counters in FusedLocationService are zeroed before the stored row is deleted,
        // so the in-memory totals and the persisted row are both reset. clearWholeDatabase deletes
        // the table but leaves these fields alone.
        FusedLocationService.totalDistance = 0.0;
        FusedLocationService.freeDistance = 0.0;
        FusedLocationService.toCustomerDistance = 0.0;
        FusedLocationService.tripDistance = 0.0;
        SQLiteDatabase db = this.getWritableDatabase();
        int rowCount = db.delete(TABLE_DISTANCE, null, null);
        Log.d("Distance Database", rowCount + " rows deleted");
        db.close();
        return rowCount;
    }

    /*****
     * Methods to insert pending http data
     * */
    public boolean setPendingRequest(PendingRequests obj) {
        // Pending requests are upserted by request id. A second call with the same id replaces the
        // URL, params and button name instead of queuing a duplicate, which the primary key would
        // reject anyway.
        PendingRequests existPendingRequest = this.getRequestByRequestID(obj.getRequestID());
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_REQUEST_ID, obj.getRequestID());
        values.put(KEY_REQUESTED_URL, obj.getStrURL());
        values.put(KEY_REQUESTED_PARAMS, obj.getJsonParm());
        values.put(KEY_BUTTON_NAME, obj.getButtonName());

        // As in setDriverDetails, the update branch returns true without checking rowCount.
        if (existPendingRequest != null) {
            int rowCount = db.update(TABLE_HTTP_REQUEST, values, KEY_REQUEST_ID + " = ?",
                    new String[]{String.valueOf(obj.getRequestID())});
            Log.d("PendingRequest Database", "existing pending request no. of rows affected : " + rowCount);
            db.close();
            return true;
        }
        long rowId = db.insert(TABLE_HTTP_REQUEST, null, values);
        if (rowId != -1) {
            db.close();
            Log.d("PendingRequest Database", "Pending request has been saved successfully");
            return true;
        }
        db.close();
        return false;
    }

    /**
     * get pending request by request id
     * returns whole PendingRequests details by request id if exists else null
     */
    private PendingRequests getRequestByRequestID(int requestId) {
        // This private lookup exists for setPendingRequest's existence check. It returns null when
        // no row has the id.
        String selectQuery = "SELECT * FROM " + TABLE_HTTP_REQUEST + " WHERE " + KEY_REQUEST_ID + " = " + requestId + ";";
        PendingRequests obj = new PendingRequests();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c == null) {
            db.close();
            return null;
        }
        if (c.getCount() == 0) {
            Log.e("DATABASE", "PendingRequests cursor size : " + c.getCount());
            if (!c.isClosed()) {
                c.close();
            }
            db.close();
            return null;
        }
        if (c.moveToFirst()) {
            obj.setRequestID(c.getInt(c.getColumnIndex(KEY_REQUEST_ID)));
            obj.setStrURL(c.getString(c.getColumnIndex(KEY_REQUESTED_URL)));
            obj.setJsonParm(c.getString(c.getColumnIndex(KEY_REQUESTED_PARAMS)));
            obj.setButtonName(c.getString(c.getColumnIndex(KEY_BUTTON_NAME)));
        }
        if (!c.isClosed()) {
            c.close();
        }
        db.close();
        return obj;
    }

//  Get Lists of all PendingRequests
    public ArrayList<PendingRequests> getPendingRequest() {
        // An empty table gives null, not an empty list, so callers that loop over the result must
        // check for null first.
        ArrayList<PendingRequests> pendingRequests = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_HTTP_REQUEST + ";";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c == null) {
            db.close();
            return null;
        }
        if (c.getCount() == 0) {
            Log.e("DATABASE", "PendingRequests cursor size : " + c.getCount());
            if (!c.isClosed()) {
                c.close();
            }
            db.close();
            return null;
        }
        // A fresh cursor sits before the first row, so moveToNext visits every row, starting with
        // the first.
        while (c.moveToNext()) {
            PendingRequests obj = new PendingRequests();
            obj.setRequestID(c.getInt(c.getColumnIndex(KEY_REQUEST_ID)));
            obj.setStrURL(c.getString(c.getColumnIndex(KEY_REQUESTED_URL)));
            obj.setJsonParm(c.getString(c.getColumnIndex(KEY_REQUESTED_PARAMS)));
            obj.setButtonName(c.getString(c.getColumnIndex(KEY_BUTTON_NAME)));
            pendingRequests.add(obj);
        }
        if (!c.isClosed()) {
            c.close();
        }
        db.close();
        return pendingRequests;
    }

//  Delete Pending request
    public int deletePendingRequest(int requestId) {
        // Exceptions from delete are logged and swallowed, and the method then returns 0, the same
        // value as when no row matched.
        SQLiteDatabase db = this.getWritableDatabase();
        int rowCount = 0;
        try {
            rowCount = db.delete(TABLE_HTTP_REQUEST, KEY_REQUEST_ID + " = ?",
                    new String[]{String.valueOf(requestId)});
        } catch (Exception e) {
            Log.e("Pending Request", "Error while deleting row -> " + e.toString());
        }
        Log.d("PendingRequest data", rowCount + " rows deleted");
        db.close();
        return rowCount;
    }

    /**
     * insert button event in database
     */
    public boolean setBookingEvent(BookingEvent obj) {
        // Each call adds a new event row with an autoincrement id. Nothing here merges events, so
        // the same event sent twice is stored twice.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_LATITUDE, obj.getLat());
        values.put(KEY_LONGITUDE, obj.getLng());
        values.put(KEY_DRIVER_ID, obj.getDriverID());
        values.put(KEY_BOOKING_ID, obj.getBookingID());
        values.put(KEY_BOOKING_STATUS, obj.getBookingStatus());
        values.put(KEY_DRIVER_STATUS, obj.getDriverStatus());
        values.put(KEY_BATTERY_STATUS, obj.getBatteryStatus());
        values.put(KEY_TIME, obj.getTime());
        values.put(KEY_BUTTON_NAME, obj.getButtonName());
        values.put(KEY_URL, obj.getUrl());
        values.put(KEY_DECLINE_REASON, obj.getDeclineReason());
        values.put(KEY_REQUEST_ID, obj.getRequestID());
        // The long loading and unloading times are written as decimal strings into TEXT columns.
        // getBookingEvents parses them back with Long.parseLong.
        values.put(KEY_LOADING_TIME, String.valueOf(obj.getLoadingTime()));
        values.put(KEY_UNLOADING_TIME, String.valueOf(obj.getUnloadingTime()));
        values.put(KEY_DISTANCE_FREE, obj.getDistanceFree());
        values.put(KEY_DISTANCE_TO_CUSTOMER, obj.getDistanceToCustomer());
        values.put(KEY_DISTANCE_TRIP, obj.getDistanceTrip());
        values.put(KEY_SCREEN_NAME, obj.getScreenName());

        long rowId = db.insert(TABLE_BOOKING_EVENT, null, values);
        if (rowId != -1) {
            db.close();
            Log.d("BookingEvent Database", "Booking Event has been saved successfully");
            return true;
        }
        db.close();
        return false;
    }

    /**
     * get All booking events which are pending to send to the server
     * returns whole BookingEvent details
     */
    public ArrayList<BookingEvent> getBookingEvents() {
        // All stored events are returned in cursor order. No ORDER BY is given, so the order is
        // whatever SQLite scans.
        ArrayList<BookingEvent> pendingBookingEvents = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_BOOKING_EVENT;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c == null) {
            db.close();
            return null;
        }
        if (c.getCount() == 0) {
            Log.e("DATABASE", "Booking Event cursor size : " + c.getCount());
            if (!c.isClosed()) {
                c.close();
            }
            db.close();
            return null;
        }
        Log.e("DATABASE", "Booking Event cursor size : " + c.getCount());
        while (c.moveToNext()) {
            BookingEvent obj = new BookingEvent();
            obj.setId(c.getInt(c.getColumnIndex(KEY_ID)));
            obj.setLat(c.getDouble(c.getColumnIndex(KEY_LATITUDE)));
            obj.setLng(c.getDouble(c.getColumnIndex(KEY_LONGITUDE)));
            obj.setDriverID(c.getString(c.getColumnIndex(KEY_DRIVER_ID)));
            obj.setBookingID(c.getString(c.getColumnIndex(KEY_BOOKING_ID)));
            obj.setBookingStatus(c.getString(c.getColumnIndex(KEY_BOOKING_STATUS)));
            obj.setDriverStatus(c.getString(c.getColumnIndex(KEY_DRIVER_STATUS)));
            obj.setBatteryStatus(c.getDouble(c.getColumnIndex(KEY_BATTERY_STATUS)));
            obj.setTime(c.getString(c.getColumnIndex(KEY_TIME)));
            obj.setButtonName(c.getString(c.getColumnIndex(KEY_BUTTON_NAME)));
            obj.setUrl(c.getString(c.getColumnIndex(KEY_URL)));
            obj.setDeclineReason(c.getString(c.getColumnIndex(KEY_DECLINE_REASON)));
            obj.setRequestID(c.getInt(c.getColumnIndex(KEY_REQUEST_ID)));
            // Long.parseLong throws NumberFormatException on a null or non-numeric string, and
            // nothing here catches it. Every stored row must therefore carry these two fields in
            // the format setBookingEvent writes.
            obj.setLoadingTime(Long.parseLong(c.getString(c.getColumnIndex(KEY_LOADING_TIME))));
            obj.setUnloadingTime(Long.parseLong(c.getString(c.getColumnIndex(KEY_UNLOADING_TIME))));
            // The three distances are stored as REAL but read with getFloat, so they come back at
            // float precision.
            obj.setDistanceFree(c.getFloat(c.getColumnIndex(KEY_DISTANCE_FREE)));
            obj.setDistanceToCustomer(c.getFloat(c.getColumnIndex(KEY_DISTANCE_TO_CUSTOMER)));
            obj.setDistanceTrip(c.getFloat(c.getColumnIndex(KEY_DISTANCE_TRIP)));
            obj.setScreenName(c.getString(c.getColumnIndex(KEY_SCREEN_NAME)));
            pendingBookingEvents.add(obj);
        }
        if (!c.isClosed()) {
            c.close();
        }
        db.close();
        return pendingBookingEvents;
    }

    /**
     * delete booking event by request id and booking id
     *
     * @return - number of rows deleted
     */
    public int deleteBookingEvent(BookingEvent event) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rowCount = 0;
        try {
            // A row is removed only when both request id and booking id match. The int request id
            // is made a string by concatenating it with an empty string.
            rowCount = db.delete(TABLE_BOOKING_EVENT, KEY_REQUEST_ID + "=? AND " + KEY_BOOKING_ID + "=?",
                    new String[]{event.getRequestID() + "", event.getBookingID()});
        } catch (Exception e) {
            Log.e("Booking Event Request", "Error while deleting row -> " + e.toString());
        }

        Log.d("Booking Event data", rowCount + " rows deleted");
        db.close();
        return rowCount;
    }

    /**
     * insert logs in database
     */
    public boolean insertLogs(String tag, String msg) {
        // Each call appends one tag and message row. Rows stay until deleteLogs or
        // clearWholeDatabase removes them.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_LOG_TAG, tag);
        values.put(KEY_LOG, msg);
        long rowId = db.insert(TABLE_LOGS, null, values);
        if (rowId != -1) {
            db.close();
            return true;
        }
        db.close();
        return false;
    }

    /**
     * get All logs
     * returns logs as string
     */
    public String getLogs() {
        // The log rows are turned into one HTML string instead of a list. It is null when the
        // table is empty.
        String selectQuery = "SELECT * FROM " + TABLE_LOGS + " ;";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor == null) {
            db.close();
            return null;
        }
        if (cursor.getCount() == 0) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
            db.close();
            return null;
        }
        Log.e("DATABASE", "Logs cursor size : " + cursor.getCount());
        StringBuilder output = new StringBuilder();
        // The output starts with a heading and a table. Each log becomes a table row with its id
        // and tag in bold, followed by the message text and two line breaks, and the table is
        // closed after the loop.
        output.append("<h4>MaalGaadi logs... <h4>").append("\n").append("\n");
        output.append("<table border=\"1\" bordercolor=\"yellow\" bgcolor=\"blue\">");
        while (cursor.moveToNext()) {
            output.append("<tr>");
            // getString on the INTEGER id column returns its decimal text, which is joined to the
            // tag with a tab.
            output.append("<td><strong>").append(cursor.getString(cursor.getColumnIndex(KEY_ID)) + "\t"
                    + cursor.getString(cursor.getColumnIndex(KEY_LOG_TAG))).append("</strong></td>");
            output.append("</tr>");
            output.append(cursor.getString(cursor.getColumnIndex(KEY_LOG))).append("<br/>");
            output.append("<br/>");
        }
        output.append("</table>");
        if (!cursor.isClosed()) {
            cursor.close();
        }
        db.close();
        return output.toString();
    }

    /**
     * delete Logs
     *
     * @return number of rows deleted
     */
    public int deleteLogs() {
        // Any exception from the delete is swallowed, and 0 is returned in that case.
        SQLiteDatabase db = this.getWritableDatabase();
        int rowCount = 0;
        try {
            rowCount = db.delete(TABLE_LOGS, null, null);
        } catch (Exception ignored) {
        }
        db.close();
        return rowCount;
    }

    //insert pod in database
    public boolean insertPOD(String j_id, String image) {
        // Each call stores one image string under a booking id. Several images can share a booking
        // id, and deletePODImages removes them together.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_BOOKING_ID, j_id);
        values.put(KEY_POD_IMAGE, image);

        long rowId = db.insert(TABLE_POD, null, values);
        if (rowId != -1) {
            db.close();
            return true;
        }
        db.close();
        return false;
    }

    /**
     * get All POD Images
     *
     * @return list of HashMap containing image, id and booking_id
     */
    public ArrayList<HashMap<String, String>> getPODImage() {
        // Rows come back as string maps with the keys "booking_id", "image" and "id". The id is
        // the row's autoincrement value read as text.
        String selectQuery = "SELECT * FROM " + TABLE_POD + " ;";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        if (c == null) {
            db.close();
            return null;
        }
        if (c.getCount() == 0) {
            Log.e("DATABASE", "POD Image cursor size : " + c.getCount());
            if (!c.isClosed()) {
                c.close();
            }
            db.close();
            return null;
        }
        Log.e("DATABASE", "POD Image cursor size : " + c.getCount());
        while (c.moveToNext()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("booking_id", c.getString(c.getColumnIndex(KEY_BOOKING_ID)));
            map.put("image", c.getString(c.getColumnIndex(KEY_POD_IMAGE)));
            map.put("id", c.getString(c.getColumnIndex(KEY_ID)));
            list.add(map);
        }
        if (!c.isClosed()) {
            c.close();
        }
        db.close();
        return list;
    }

    //delete pending POD rows by booking id
    public int deletePODImages(int booking_id) {
        // The int booking id is converted to its decimal string and matched against the TEXT
        // column. This deletes every POD row for that booking.
        SQLiteDatabase db = this.getWritableDatabase();
        int rowCount = 0;
        try {
            rowCount = db.delete(TABLE_POD, KEY_BOOKING_ID + "=?", new String[]{String.valueOf(booking_id)});
        } catch (Exception e) {
            Log.e("Delete POD Ex", e.toString());
        }
        db.close();
        return rowCount;
    }

    /**
     * insert ReceivedAmount in database
     */
    public boolean setReceivedAmount(ReceivedAmount obj) {
        // Each call inserts a new row, so several payment records can exist for one booking.
        // deleteAmountReceived removes them all at once.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_BOOKING_ID, obj.getBookingID());
        values.put(KEY_BILL_AMOUNT, obj.getBillAmount());
        values.put(KEY_RECEIVED_AMOUNT, obj.getReceivedAmount());
        values.put(KEY_PAYMENT_STATUS, obj.getPaymentStatus());
        values.put(KEY_PAYMENT_TIME, obj.getTime());
        values.put(KEY_PAYMENT_RESPONSE, obj.getResponse());

        long rowId = db.insert(TABLE_RECEIVED_AMOUNT, null, values);
        if (rowId != -1) {
            db.close();
            Log.d("ReceivedAmount Database", "Received Amount has been saved successfully");
            return true;
        }
        db.close();
        return false;
    }

    /**
     * get all received amount and their details
     */
    public ArrayList<ReceivedAmount> getReceivedAmount() {
        // Every column is read back as a string, matching how setReceivedAmount stored them. An
        // empty table gives null.
        ArrayList<ReceivedAmount> receivedAmounts = new ArrayList<ReceivedAmount>();
        String selectQuery = "SELECT * FROM " + TABLE_RECEIVED_AMOUNT;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c == null) {
            db.close();
            return null;
        }
        if (c.getCount() == 0) {
            Log.e("DATABASE", "Received Amount cursor size : " + c.getCount());
            if (!c.isClosed()) {
                c.close();
            }
            db.close();
            return null;
        }
        Log.e("DATABASE", "Received Amount cursor size : " + c.getCount());
        while (c.moveToNext()) {
            ReceivedAmount obj = new ReceivedAmount();
            obj.setBookingID(c.getString(c.getColumnIndex(KEY_BOOKING_ID)));
            obj.setBillAmount(c.getString(c.getColumnIndex(KEY_BILL_AMOUNT)));
            obj.setReceivedAmount(c.getString(c.getColumnIndex(KEY_RECEIVED_AMOUNT)));
            obj.setPaymentStatus(c.getString(c.getColumnIndex(KEY_PAYMENT_STATUS)));
            obj.setTime(c.getString(c.getColumnIndex(KEY_PAYMENT_TIME)));
            obj.setResponse(c.getString(c.getColumnIndex(KEY_PAYMENT_RESPONSE)));
            receivedAmounts.add(obj);
        }
        if (!c.isClosed()) {
            c.close();
        }
        db.close();
        return receivedAmounts;
    }

    /**
     * delete all received amount by booking id
     *
     * @return number of rows deleted
     */
    public int deleteAmountReceived(String booking_id) {
        // This deletes every received-amount row for the booking id and returns the count. Errors
        // are logged and then reported as 0.
        SQLiteDatabase db = this.getWritableDatabase();
        int rowCount = 0;
        try {
            rowCount = db.delete(TABLE_RECEIVED_AMOUNT, KEY_BOOKING_ID + "=?", new String[]{String.valueOf(booking_id)});
        } catch (Exception e) {
            Log.e("Booking Event Request", "Error while deleting row -> " + e.toString());
        }
        Log.d("Booking Event data", rowCount + " rows deleted");
        db.close();
        return rowCount;
    }

    /**
     * insert rating in database
     */
    public boolean setRating(String booking_id, String rating, String reason) {
        // Rating and reason are stored as plain text with no checks on their range or format.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_BOOKING_ID, booking_id);
        values.put(KEY_RATING, rating);
        values.put(KEY_REASON, reason);

        long rowId = db.insert(TABLE_RATING, null, values);
        if (rowId != -1) {
            db.close();
            Log.d("Rating Database", "Rating has been saved successfully");
            return true;
        }
        db.close();
        return false;
    }

    /**
     * get Rating in form of list of array of string
     * index 0 of each objects contains booking id
     * index 1 of each objects contains rating
     * index 2 of each objects contains rating reason
     */
    public ArrayList<String[]> getRating() {
        // Each entry is a three-element array in the order booking id, rating, reason, as the
        // method comment describes. Callers index into it by position.
        ArrayList<String[]> receivedAmounts = new ArrayList<String[]>();
        String selectQuery = "SELECT * FROM " + TABLE_RATING;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c == null) {
            db.close();
            return null;
        }
        if (c.getCount() == 0) {
            Log.e("DATABASE", "Rating cursor size : " + c.getCount());
            if (!c.isClosed()) {
                c.close();
            }
            db.close();
            return null;
        }
        Log.e("DATABASE", "Rating cursor size : " + c.getCount());
        while (c.moveToNext()) {
            String[] obj = {c.getString(c.getColumnIndex(KEY_BOOKING_ID)), c.getString(c.getColumnIndex(KEY_RATING)),
                    c.getString(c.getColumnIndex(KEY_REASON))};
            receivedAmounts.add(obj);
        }
        if (!c.isClosed()) {
            c.close();
        }
        db.close();
        return receivedAmounts;
    }

    /**
     * delete rating by booking id
     *
     * @return number of rows deleted
     */
    public int deleteRating(String booking_id) {
        // Every rating row for the booking id is removed. A failure is logged and returns 0.
        SQLiteDatabase db = this.getWritableDatabase();
        int rowCount = 0;
        try {
            rowCount = db.delete(TABLE_RATING, KEY_BOOKING_ID + "=?", new String[]{String.valueOf(booking_id)});
        } catch (Exception e) {
            Log.e("Rating Request", "Error while deleting row -> " + e.toString());
        }
        Log.d("Rating data", rowCount + " rows deleted");
        db.close();
        return rowCount;
    }

    /**
     * delete whole database records
     */
    public int clearWholeDatabase() {
        // This clears nine tables in turn: bookings, booking events, distance, driver details,
        // HTTP requests, logs, POD, ratings and received amounts. Each delete has its own try, so
        // one failure does not skip the rest. Locations, offline requests, offline data and
        // resolved complaints are not touched.
        SQLiteDatabase db = this.getWritableDatabase();
        int rowCount = 0;
        try {
            rowCount += db.delete(TABLE_BOOKING_DETAILS, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            rowCount += db.delete(TABLE_BOOKING_EVENT, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            rowCount += db.delete(TABLE_DISTANCE, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            rowCount += db.delete(TABLE_DRIVER_DETAILS, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            rowCount += db.delete(TABLE_HTTP_REQUEST, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            rowCount += db.delete(TABLE_LOGS, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            rowCount += db.delete(TABLE_POD, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            rowCount += db.delete(TABLE_RATING, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            rowCount += db.delete(TABLE_RECEIVED_AMOUNT, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The returned value is the sum of rows deleted across all nine tables.
        Log.d("Booking Database", rowCount + " rows deleted");
        return rowCount;
    }

    /**
     * The query selects all rows but only the cursor's column names are used. The result is the
     * booking table's actual columns, including any added by migrations.
     */
    public String[] getNames() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_BOOKING_DETAILS, null, null, null, null, null, null);
        String[] names = cursor.getColumnNames();
        cursor.close();
        return names;
    }

    //set locations
    public boolean setLocation(String booking_id, String lat, String lng, String driver_status, String time) {
        // Coordinates, status and time are all stored as strings. getLocations later compares the
        // time column textually and parses it with Long.parseLong.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_BOOKING_ID, booking_id);
        values.put(KEY_LATITUDE, lat);
        values.put(KEY_LONGITUDE, lng);
        values.put(KEY_DRIVER_STATUS, driver_status);
        values.put(KEY_TIME, time);

        long rowId = db.insert(TABLE_LOCATION, null, values);
        if (rowId != -1) {
            db.close();
            Log.d("Location Database", "location has been saved successfully");
            return true;
        }
        db.close();
        Log.d("Location Database", "location failed to save");
        return false;
    }

    //get the stored location closest in time before or after the given time
    public HashMap<String, String> getLocations(String time, String j_id, String status) {
        // These two queries find, for one booking and driver status, the nearest earlier and
        // nearest later sample. DESC with LIMIT 1 gives the latest time below the argument, and
        // ASC with LIMIT 1 gives the earliest time above it.
        String selectQueryBefore = "SELECT * FROM " + TABLE_LOCATION + " WHERE time < ? AND " + KEY_BOOKING_ID + " = ? AND " + KEY_DRIVER_STATUS + " = ? ORDER BY time DESC LIMIT 1";
        String selectQueryAfter = "SELECT * FROM " + TABLE_LOCATION + " WHERE time > ? AND " + KEY_BOOKING_ID + " = ? AND " + KEY_DRIVER_STATUS + " = ? ORDER BY time ASC LIMIT 1";
        // The same three bound values are used for both queries, in the order time, booking id,
        // status, which matches the placeholder order in each WHERE clause.
        String[] selectionArgs = new String[]{String.valueOf(time), String.valueOf(j_id), String.valueOf(status)};
        String comb = "( SELECT * FROM " + TABLE_LOCATION + " WHERE time < '" + time + "' ORDER BY time DESC LIMIT 1 ) UNION  (SELECT * FROM " + TABLE_LOCATION + " WHERE time > '" + time + "' ORDER BY time ASC LIMIT 1 )";
        String comb1 = "SELECT * FROM " + TABLE_LOCATION + " WHERE time < '" + time + "' LIMIT 1 UNION SELECT * FROM " + TABLE_LOCATION + " WHERE time > '" + time + "' LIMIT 1 ";
        Cursor allrows = null;
        Cursor cBefore = null;
        Cursor cAfter = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // This query over every location row serves only the emptiness check below. When the
            // table is empty, the method returns null before looking at cBefore or cAfter.
            allrows = db.rawQuery("SELECT * FROM " + TABLE_LOCATION + " ;", null);

            cBefore = db.rawQuery(selectQueryBefore, selectionArgs);
            cAfter = db.rawQuery(selectQueryAfter, selectionArgs);
            ArrayList<HashMap<String, String>> locationsList = new ArrayList<>();
            if (allrows == null) {
                db.close();
                return null;
            }
            if (allrows.getCount() == 0) {
                Log.e("DATABASE", "Distance cursor size : " + allrows.getCount());
                if (!allrows.isClosed()) {
                    allrows.close();
                }
                db.close();
                return null;
            }
            // The moveToNext inside this log call moves cAfter, which is why the later read uses
            // moveToFirst instead of relying on the cursor's position.
            Log.e("Count : ", cAfter.getCount() + " : " + cAfter.moveToNext());
            // A sample equal to the requested time matches neither strict comparison, so it is
            // never returned.
            if (cBefore.moveToFirst()) {
                HashMap<String, String> locationsMap = new HashMap<>();

                locationsMap.put(KEY_TIME, cBefore.getString(cBefore.getColumnIndex(KEY_TIME)));
                locationsMap.put(KEY_LATITUDE, cBefore.getString(cBefore.getColumnIndex(KEY_LATITUDE)));
                locationsMap.put(KEY_LONGITUDE, cBefore.getString(cBefore.getColumnIndex(KEY_LONGITUDE)));
                locationsMap.put(KEY_DRIVER_STATUS, cBefore.getString(cBefore.getColumnIndex(KEY_DRIVER_STATUS)));
                locationsMap.put(KEY_BOOKING_ID, cBefore.getString(cBefore.getColumnIndex(KEY_BOOKING_ID)));
                Log.e("Location 1: " + time, locationsMap.toString());
                locationsList.add(locationsMap);
            }
            if (!cBefore.isClosed()) {
                cBefore.close();
            }
            if (cAfter.moveToFirst()) {
                HashMap<String, String> locationsMap = new HashMap<>();

                locationsMap.put(KEY_TIME, cAfter.getString(cAfter.getColumnIndex(KEY_TIME)));
                locationsMap.put(KEY_LATITUDE, cAfter.getString(cAfter.getColumnIndex(KEY_LATITUDE)));
                locationsMap.put(KEY_LONGITUDE, cAfter.getString(cAfter.getColumnIndex(KEY_LONGITUDE)));
                locationsMap.put(KEY_DRIVER_STATUS, cAfter.getString(cAfter.getColumnIndex(KEY_DRIVER_STATUS)));
                locationsMap.put(KEY_BOOKING_ID, cAfter.getString(cAfter.getColumnIndex(KEY_BOOKING_ID)));
                Log.e("Location 2: " + time, locationsMap.toString());
                locationsList.add(locationsMap);
            }
            if (!cAfter.isClosed()) {
                cAfter.close();
            }
            if (!allrows.isClosed()) {
                allrows.close();
            }
            db.close();
            // When both neighbours exist, the one whose time is closer is returned. For example,
            // time 1000 with samples at 990 and 1015 gives distances 10 and 15, so the earlier
            // sample wins.
            if (locationsList.size() != 0 && locationsList.size() > 1 && locationsList.get(0) != null && locationsList.get(1) != null) {
                if(locationsList.get(0).containsKey(KEY_TIME) && locationsList.get(1).containsKey(KEY_TIME)){
                    // The comparison is strict, so on a tie the later sample is returned: samples
                    // at 990 and 1010 are both 10 away, and index 1 is chosen. Long.parseLong
                    // throws on a non-numeric time, and the catch below turns that into null.
                    return Math.abs(Long.parseLong(time) - Long.parseLong(locationsList.get(0).get(KEY_TIME))) < Math.abs(Long.parseLong(time) - Long.parseLong(locationsList.get(1).get(KEY_TIME))) ? locationsList.get(0) : locationsList.get(1);
                }
                else{
                    return null;
                }
            } else if (locationsList.size() != 0 && locationsList.size() > 0 && locationsList.get(0) != null) {
                return locationsList.get(0);
            } else if (locationsList.size() != 0 && locationsList.size() > 1 && locationsList.get(1) != null) {
                return locationsList.get(1);
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e("Exception", e.toString());
            return null;
        } finally {
            if (allrows != null && !allrows.isClosed()) {
                allrows.close();
            }
            if (cBefore != null && !cBefore.isClosed()) {
                cBefore.close();
            }
            if (cAfter != null && !cAfter.isClosed()) {
                cAfter.close();
            }
        }
    }

//delete all stored locations
    public int deleteLocations() {
        // Every stored location sample is removed, for all bookings and statuses.
        SQLiteDatabase db = this.getWritableDatabase();
        int rowCount = 0;
        try {
            rowCount = db.delete(TABLE_LOCATION, null, null);
        } catch (Exception e) {
            Log.e("Location DB", "Error while deleting row -> " + e.toString());
        }
        Log.d("Location DB", rowCount + " rows deleted");
        db.close();
        return rowCount;
    }

//  set offline storage request
    public boolean setOfflineRequest(OfflineRequest obj) {
        // Rows get an autoincrement id, and request_id is not unique here. The same request can
        // therefore be queued more than once, with each copy deleted separately by its row id.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(KEY_REQUEST_ID, obj.getRequestId());
        values.put(KEY_URL, obj.getUrl());
        values.put(KEY_PARAMS, obj.getParameters());

        long rowId = db.insert(TABLE_OFFLINE_REQUEST, null, values);
        if (rowId != -1) {
            db.close();
            Log.d("OfflineRequestsDatabase", "offlineRequests has been saved successfully");
            return true;
        }
        db.close();
        Log.d("offlineRequestsDatabase", "offlineRequests failed to save");
        return false;
    }

//    get all stored offline requests
    public ArrayList<OfflineRequest> getOfflineRequests() {
        // The whole read runs inside a try block, so a database or cursor error returns null, the
        // same value as an empty table.
        String selectQuery = "SELECT * FROM " + TABLE_OFFLINE_REQUEST + " ;";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor allrows = db.rawQuery(selectQuery, null);

            ArrayList<OfflineRequest> requests = new ArrayList<>();
            if (allrows == null) {
                db.close();
                return null;
            }
            if (allrows.getCount() == 0) {
                Log.e("DATABASE", "Distance cursor size : " + allrows.getCount());
                if (!allrows.isClosed()) {
                    allrows.close();
                }
                db.close();
                return null;
            }
            while (allrows.moveToNext()) {
                // The first constructor argument is the row's autoincrement id, not the request
                // id. deleteOfflineRequestById expects that row id.
                requests.add(new OfflineRequest(allrows.getInt(allrows.getColumnIndex(KEY_ID))
                        , allrows.getInt(allrows.getColumnIndex(KEY_REQUEST_ID))
                        , allrows.getString(allrows.getColumnIndex(KEY_URL))
                        , allrows.getString(allrows.getColumnIndex(KEY_PARAMS))));
            }
            if (!allrows.isClosed()) {
                allrows.close();
            }
            db.close();
            return requests;
        } catch (Exception e) {
            Log.e("Exception", e.toString());
            return null;
        }
    }

    /**
     * This deletes by the table's own id column, so it removes one queued row, not every row
     * sharing a request id.
     */
    public int deleteOfflineRequestById(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rowCount = 0;
        try {
            rowCount = db.delete(TABLE_OFFLINE_REQUEST, KEY_ID + " = ?",
                    new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Log.e("Complaints Request", "Error while deleting row -> " + e.toString());
        }
        Log.d("Complaint data", rowCount + " rows deleted");
        db.close();
        return rowCount;
    }

    /**
     * set offline storage data, replacing any stored data of the same type
     */
    public boolean setOfflineData(Enum<OfflineDataType> type, String data) {
        // Any earlier rows of this type are deleted first, so after a successful insert exactly
        // one row holds the type. For example, saving type A twice leaves only the second payload.
        // The delete and the insert run in separate calls, not in one transaction.
        deleteOfflineData(type);
        final SQLiteDatabase db = this.getWritableDatabase();
        final ContentValues values = new ContentValues();
        // The enum constant's name() is the stored key. Renaming a constant makes rows saved under
        // the old name unreachable through getOfflineData.
        values.put(KEY_OFFLINE_DATA_TYPE, type.name());
        values.put(KEY_JSON_DATA, data);
        final long rowId = db.insert(TABLE_OFFLINE_DATA, null, values);
        if(rowId != -1){
            db.close();
            Log.d("Database", "Offline data has been saved successfully");
            return true;
        }
        db.close();
        return false;
    }

    /**
     * returns offline data
     * @param type -- refer OfflineDataType enum object
     */
    public String getOfflineData(Enum<OfflineDataType> type) {
        // The enum name is concatenated inside single quotes instead of being bound. Java enum
        // constant names are identifiers and contain no quote characters, so the literal cannot be
        // cut short.
        final String selectQuery = "SELECT * FROM " + TABLE_OFFLINE_DATA + " WHERE " + KEY_OFFLINE_DATA_TYPE + " = '"+type.name()+"' ;";
        final SQLiteDatabase db = this.getReadableDatabase();
        final Cursor c = db.rawQuery(selectQuery, null);
        String jsonString = null;
        if (c == null) {
            db.close();
            return null;
        }
        if (c.getCount() == 0) {
            Log.e("DATABASE", "Offline data cursor size : " + c.getCount());
            if (!c.isClosed()) {
                c.close();
            }
            db.close();
            return null;
        }
        // Only the first matching row is read. setOfflineData keeps one row per type, so normally
        // there is only one.
        if (c.moveToFirst()) {
            jsonString = c.getString(c.getColumnIndex(KEY_JSON_DATA));
        }
        if (!c.isClosed()) {
            c.close();
        }
        db.close();
        return jsonString;
    }

    /**
     * delete offline data of the given type
     */
    public int deleteOfflineData(Enum<OfflineDataType> type) {
        // Every row whose type column equals the enum name is removed. A failure is logged and
        // reported as 0.
        final SQLiteDatabase db = this.getWritableDatabase();
        int rowCount = 0;
        try {
            rowCount = db.delete(TABLE_OFFLINE_DATA, KEY_OFFLINE_DATA_TYPE + " = ?", new String[]{type.name()});
        } catch (Exception e) {
            Log.e("Offline data", "Error while deleting row -> " + e.toString());
        }
        Log.d("Offline data", rowCount + " rows deleted");
        db.close();
        return rowCount;
    }

    /**
     * Resolved complaint function section
     */

    public boolean setResolvedComplaints(ResolvedComplaint obj) {
        // Each call inserts a new row, so the same complaint id stored twice appears twice in
        // getResolvedComplaints.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        // The complaint date is parsed with the full date-time pattern and then formatted again
        // with the day-month-year pattern. Only the calendar date is kept, and the time of day is
        // dropped.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String createdAt = "";
        try {
            Date date = dateFormat.parse(obj.getComplaintDate());
            Log.e("Date", date.toString());
            dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            createdAt = dateFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }


        // The resolved date is written unchanged, unlike the complaint date, so the two columns
        // hold different formats.
        values.put(KEY_COMPLAINT_ID, obj.getId());
        values.put(KEY_RESOLVED_COMPLAINT_DATE, obj.getResolvedDate());
        values.put(KEY_RESOLVED_MESSAGE, obj.getMessage());
        values.put(KEY_COMPLAINT_DATE, createdAt);
        values.put(KEY_BOOKING_ID, obj.getBookingId());
        values.put(KEY_COMPLAINT_TYPE, obj.getComplaintType());
        values.put(KEY_SUB_COMPLAINT_TYPE, obj.getSubComplaintType());
        values.put(KEY_SOLUTION, obj.getSolution());
        values.put(KEY_COMPLAINT, obj.getComplaint());

        long rowId = db.insert(TABLE_RESOLVED_COMPLAINTS, null, values);
        if (rowId != -1) {
            db.close();
            Log.d("Complaint Database", "complaints has been saved successfully");
            return true;
        }
        db.close();
        return false;
    }

//    get resolved complaints
    public ArrayList<ResolvedComplaint> getResolvedComplaints() {
        // An empty table gives null, not an empty list. The log tag reuses the word Distance even
        // though this method reads complaints.
        String selectQuery = "SELECT * FROM " + TABLE_RESOLVED_COMPLAINTS + " ;";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor allrows = db.rawQuery(selectQuery, null);
        if (allrows == null) {
            db.close();
            return null;
        }
        if (allrows.getCount() == 0) {
            Log.e("DATABASE", "Distance cursor size : " + allrows.getCount());
            if (!allrows.isClosed()) {
                allrows.close();
            }
            db.close();
            return null;
        }
        ArrayList<ResolvedComplaint> complaints = new ArrayList<>();
        while (allrows.moveToNext()) {
            ResolvedComplaint complaint = new ResolvedComplaint();
            complaint.setId(allrows.getString(allrows.getColumnIndex(KEY_COMPLAINT_ID)));
            complaint.setResolvedDate(allrows.getString(allrows.getColumnIndex(KEY_RESOLVED_COMPLAINT_DATE)));
            complaint.setMessage(allrows.getString(allrows.getColumnIndex(KEY_RESOLVED_MESSAGE)));
            complaint.setComplaintDate(allrows.getString(allrows.getColumnIndex(KEY_COMPLAINT_DATE)));
            complaint.setBookingId(allrows.getString(allrows.getColumnIndex(KEY_BOOKING_ID)));
            complaint.setComplaintType(allrows.getString(allrows.getColumnIndex(KEY_COMPLAINT_TYPE)));
            complaint.setSubComplaintType(allrows.getString(allrows.getColumnIndex(KEY_SUB_COMPLAINT_TYPE)));
            complaint.setSolution(allrows.getString(allrows.getColumnIndex(KEY_SOLUTION)));
            complaint.setComplaint(allrows.getString(allrows.getColumnIndex(KEY_COMPLAINT)));
            // Every complaint is returned with its expanded flag set to false, whatever state the
            // caller's list had before.
            complaint.setExpanded(false);
            complaints.add(complaint);
        }
        if (!allrows.isClosed()) {
            allrows.close();
        }
        db.close();
        return complaints;
    }

//    delete resolved complaints
    public int deleteResolvedComplaints(String dateString) {
        // The comparison is on text, so "earlier" means "sorts lower as a string". For example,
        // with resolved dates in year-first form, a cutoff string in the same form removes every
        // row resolved before that point.
        SQLiteDatabase db = this.getWritableDatabase();
        int rowCount = 0;
        try {
            rowCount = db.delete(TABLE_RESOLVED_COMPLAINTS, KEY_RESOLVED_COMPLAINT_DATE + " < ?", new String[]{dateString});
        } catch (Exception e) {
            Log.e("Complaints Request", "Error while deleting row -> " + e.toString());
        }
        Log.d("Complaint data", rowCount + " rows deleted");
        db.close();
        return rowCount;
    }
}
