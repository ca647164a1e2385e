/*
 * Keeps the driver app's session, booking, location and timing state as key-value pairs in one
 * private SharedPreferences file. It does this through static setter and getter pairs that each
 * take a Context. Each setter opens an editor on that file, writes one to three keys and commits
 * before it returns. Each getter reads one key back and falls back to a fixed or computed default
 * when nothing is stored. No state is held in memory between calls, so the file is the only shared
 * state, and anything holding a Context sees what any other caller last committed. A setter and
 * its getter must agree on the stored type, because SharedPreferences throws a ClassCastException
 * when a key written as one type is read as another.
 */
package mellalia.maalgaadidriverapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import mellalia.maalgaadidriverapp.model.ActivityNames;

/**
 * Has only static members and no fields besides key constants, so there is nothing to construct or
 * initialise before calling the methods.
 */
public class AppPreference {

	/**
	 * The string values, not the constant names, are what end up in the file. Changing a value
	 * leaves data written under the old string unreachable, and two constants with the same value
	 * would overwrite each other.
	 */
	private static final String KEY_ACTIVITY_NUMBER = "activity_number";
	/**
	 * Every method opens this one file name in private mode. Renaming it makes every getter return
	 * its default until the values are written again.
	 */
	private static final String PREFERENCE_NAME = "MaalGaadiPreference";

	/**
	 * Latitude, longitude and accuracy are kept as strings rather than as float or long values,
	 * which is why their getters parse the text back into numbers.
	 */
	private static final String KEY_LAT = "latitude";
	private static final String KEY_LONG = "longitude";
	private static final String KEY_ACCURACY = "accuracy";

	private static final String KEY_GCM_OLD_TOKEN = "gcm_old_token";
	private static final String KEY_GCM_NEW_TOKEN = "gcm_new_token";
	private static final String KEY_TOKEN = "session_token";
	private static final String KEY_DRIVER_ID = "driver_id";
	private static final String KEY_BOOKING_ID = "booking_id";
	private static final String KEY_DRIVER_STATUS = "driver_current_status";
	private static final String KEY_MG_ID = "mg_id";

	private static final String KEY_LAST_SENT_LAT = "last_sent_lat";
	private static final String KEY_LAST_SENT_LONG = "last_sent_lng";

	private static final String KEY_LOADING_TIME = "loading_time";
	private static final String KEY_UNLOADING_TIME = "unloading_time";
	private static final String KEY_TOTAL_WAITING_TIME = "total_waiting_time";
	private static final String KEY_START_TRIP_TIME = "start_trip_time";
	private static final String KEY_END_TRIP_TIME = "end_trip_time";
	private static final String KEY_TIME_TO_BACKGROUND = "time_to_background";
	/**
	 * Both setGpsOffTime and getGpsOffTime use this constant, so the stored key is its string
	 * value whatever the constant is called.
	 */
	private static final String KEY_GPS_OFF_TIME = "gps_on_time";
	private static final String KEY_SERVICE_TIME = "service_start_time";
	private static final String KEY_BILLING_TIME = "billing_time";
	private static final String KEY_BOOKING_TIME_BACKGROUND = "booking_time_background";
	private static final String KEY_BOOKING_ALLOTTED_TIME = "booking_allotted_time";
	private static final String KEY_BOOKING_TIME = "booking_time";
	private static final String KEY_BOOKING_ACCEPTED_TIME = "booking_accepted_time";
	private static final String KEY_INTERNET_ON_TIME = "internet_on_time";
	private static final String KEY_SCHEDULED_BOOKING_TIME = "scheduled_booking_time";

	private static final String KEY_IS_BOOKING_ALLOTTED = "is_booking_allotted";
	private static final String KEY_IS_PREPAYMENT = "prepayment_status";
	private static final String KEY_IS_SYNCED = "sync_status";
	private static final String KEY_IS_BOOKING_CANCELLED = "is_booking_cancelled";
	private static final String KEY_GOTTA_LOGOUT = "logout_in_process";

	/**
	 * Holds the int that setAutoLogoutDate receives, not a boolean, and it is read back with
	 * getInt.
	 */
	private static final String KEY_AUTO_LOGOUT_STATUS = "auto_logout_status";

	private static final String KEY_PREPAYMENT_AMOUNT = "prepayment_amount";
	private static final String KEY_PRE_WALLET_BAL = "customer_pre_wallet_bal";
	private static final String KEY_DRIVER_RATING = "driver_rating";
	/**
	 * Like the keys above, these constants are used only by their own setter and getter pair.
	 */
	private static final String LAST_SMS_SENT_TIME = "sms_sent_time";
	private static final String LOCATION_POPUP_TIME = "location_popup_time";
	private static final String DRIVER_TYPE = "driver_type";
	private static final String COMPLAINTS_COUNT = "complaints_count";
	private static final String BOOKING_REJECT_TIMER = "booking_reject_timer";
	private static final String CUSTOMER_REACHED_TIME = "customer_reached_time";
	private static final String CUSTOMER_ID = "customer_id";
	private static final String IS_FIRST_LOGIN = "is_first_login";
	private static final String FAV_DRIVER_NOTIFICATION = "fav_driver_notification";
	private static final String IS_PRIME = "is_prime";
	private static final String IS_OFFERED_BILLING = "is_offered_billing";
	private static final String FIREBASE_TOKEN = "firebase_tokem";
	private static final String IS_EXCLUSIVE = "is_exclusive";
	private static final String APP_INSTALLATION_TIME = "app_installation_time";

	/**
	 * Read by getters whose defaults depend on the clock at the moment of the call, not on a fixed
	 * number.
	 */
	private static final String LAST_MOVEMENT_TIME = "movement_time";
	private static final String LAST_STILL_TIME = "still_time";
	private static final String LAST_STATUS_UPDATE_TIME = "last_status_update_time";
	private static final String IS_REACHED_PICKUP = "is_reached_pickup";
	private static final String SWITCH_TO_LIVE = "switch_to_live";


	// Getters and Setters
	// Activity numbers
	public static void setActivityName(Context context, ActivityNames activityName) {
						// Each setter starts a fresh editor. Its puts stay pending and are not
						// visible to readers until commit runs.
						SharedPreferences.Editor editor = context
								.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
				// Calling toString on a null name throws here, before anything is written, so a
				// null argument leaves the stored activity unchanged.
				Log.d("Set Activity", activityName.toString());
				System.out.println("Set Activity " + activityName.toString());
				// For a non-null argument, String.valueOf gives the same text as toString. That
				// text is exactly what getActivityName passes back to
				// ActivityNames.toActivityNames, so that conversion has to accept it.
				editor.putString(KEY_ACTIVITY_NUMBER, String.valueOf(activityName));
				// commit writes to disk synchronously and blocks the calling thread until done.
				// Its boolean result is not checked, so a failed write goes unnoticed here.
				editor.commit();
	}

	public static ActivityNames getActivityName(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);

		// With no stored value, the string form of LoginActivity goes through the same conversion
		// a stored name would, so the result is whatever toActivityNames makes of that text.
		return ActivityNames.toActivityNames(preferences.getString(KEY_ACTIVITY_NUMBER, String.valueOf(ActivityNames.LoginActivity)));
	}

	// Location(Lattitude ,Longitude, Accuracy, etc) fetcher
	public static void setLatLong(Context context, double lat, double lng, float accuracy) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		// The concatenation uses Double.toString, for example 19.076 becomes "19.076".
		// Double.parseDouble in the getter turns that text back into the same double.
		editor.putString(KEY_LAT, lat + "");
		editor.putString(KEY_LONG, lng + "");
		// Float.toString is used for the accuracy, and getAccuracy reads it back with
		// Float.parseFloat.
		editor.putString(KEY_ACCURACY, accuracy + "");
		// All three puts belong to one editor and are applied together when it commits.
		editor.commit();
	}

	public static double getLatitude(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);

		// An unset latitude parses "0.0" to 0.0. A stored string that is not a number would make
		// parseDouble throw NumberFormatException.
		return Double.parseDouble(preferences.getString(KEY_LAT, "0.0"));
	}

	public static double getLongitude(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);

		// The longitude falls back the same way, so an unset location reads as the pair 0.0, 0.0.
		return Double.parseDouble(preferences.getString(KEY_LONG, "0.0"));
	}

	public static float getAccuracy(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);

		// With nothing stored, "1000" parses to 1000.0f, so an unset accuracy reads as a large
		// value rather than 0.
		return Float.parseFloat(preferences.getString(KEY_ACCURACY, "1000"));
	}

	// GCM setters and getters
	public static void setOldToken(Context context, String token) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_GCM_OLD_TOKEN, token);
		editor.commit();
	}

	public static String getOldToken(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);

		// The fallback is a fixed non-empty literal. An unset old token therefore never equals the
		// empty string that getNewToken returns when its key is unset.
		return preferences.getString(KEY_GCM_OLD_TOKEN, "kbsdkb");
	}

	public static void setNewToken(Context context, String token) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_GCM_NEW_TOKEN, token);
		editor.commit();
	}

	public static String getNewToken(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

		// An empty string means either that no new token was stored or that an empty one was. The
		// two cases cannot be told apart here.
		return preferences.getString(KEY_GCM_NEW_TOKEN, "");
	}

	// Session token setters and getters
	public static void setSessionToken(Context context, String sessionToken) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		// A null session token passed to putString is stored as a removal of the key, so the
		// getter then returns its empty default.
		editor.putString(KEY_TOKEN, sessionToken);
		editor.commit();
	}

	public static String getSessionToken(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		// Callers checking for a session should test for the empty string, not for null, because
		// an unset key returns "".
		return preferences.getString(KEY_TOKEN, "");
	}

	// DriverId setters and getters
	public static void setDriverID(Context context, int driverId) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt(KEY_DRIVER_ID, driverId);
		editor.commit();
	}

	public static int getDriverID(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// An unset driver ID reads as 0, so a stored ID of 0 looks the same as no ID.
		return preferences.getInt(KEY_DRIVER_ID, 0);
	}

	// Driver Type setters and getters
	public static void setDriverType(Context context, int driverType) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt(DRIVER_TYPE, driverType);
		editor.commit();
	}

	public static int getDriverType(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Unlike most int getters here, an unset driver type reads as 1, not 0.
		return preferences.getInt(DRIVER_TYPE, 1);
	}

	// Booking ID setters and getters
	public static void setBookingID(Context context, String bookingID) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_BOOKING_ID, bookingID);
		editor.commit();
	}

	public static String getBookingID(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Booking IDs are kept as strings, and an unset one reads as "".
		return preferences.getString(KEY_BOOKING_ID, "");
	}

	// Driver Status setters and getters
	public static void setDriverStatus(Context context, String driverStatus) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_DRIVER_STATUS, driverStatus);
		editor.commit();
	}

	public static String getDriverStatus(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// The driver status is free text, and an unset value reads as "".
		return preferences.getString(KEY_DRIVER_STATUS, "");
	}

	// Booking Detail setters and getters
	public static void setLoadingTime(Context context, long time) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		// Stored as a raw long. The unit is whatever the caller passes, and the getters in this
		// class that fall back to System.currentTimeMillis() only line up with values given in
		// milliseconds.
		editor.putLong(KEY_LOADING_TIME, time);
		editor.commit();
	}

	public static long getLoadingTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// An unset loading time reads as 0. Subtracting that from a real timestamp gives the whole
		// timestamp, not a short interval.
		return preferences.getLong(KEY_LOADING_TIME, 0);
	}

	public static void setUnloadingTime(Context context, long time) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong(KEY_UNLOADING_TIME, time);
		editor.commit();
	}

	public static long getUnloadingTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// The unloading time also reads as 0 when unset.
		return preferences.getLong(KEY_UNLOADING_TIME, 0);
	}

	/**
	 * The parameter is a boxed Long. Passing null fails with a NullPointerException when it is
	 * unboxed for putLong, and nothing is written.
	 */
	public static void setTimeToBackground(Context context, Long time) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong(KEY_TIME_TO_BACKGROUND , time);
		editor.commit();
	}
	public static long getTimeToBackground(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// An unset value reads as 0.
		return preferences.getLong(KEY_TIME_TO_BACKGROUND, 0);
	}

	public static void setTotalWaitingTime(Context context, long time) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		// The total is stored as given; this method adds nothing to any earlier total.
		editor.putLong(KEY_TOTAL_WAITING_TIME, time);
		editor.commit();
	}

	public static long getTotalWaitingTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// An unset waiting total reads as 0.
		return preferences.getLong(KEY_TOTAL_WAITING_TIME, 0);
	}

	public static void setStartTripTime(Context context, long time) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong(KEY_START_TRIP_TIME, time);
		editor.commit();
	}

	public static long getStartTripTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// An unset trip start reads as 0.
		return preferences.getLong(KEY_START_TRIP_TIME, 0);
	}

	public static void setEndTripTime(Context context, long time) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong(KEY_END_TRIP_TIME, time);
		editor.commit();
	}

	public static long getEndTripTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// An unset trip end reads as 0.
		return preferences.getLong(KEY_END_TRIP_TIME, 0);
	}

	public static void setBookingRejectTimer(Context context, long time) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong(BOOKING_REJECT_TIMER, time);
		editor.commit();
	}

	public static long getBookingRejectTimer(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// An unset reject timer reads as 0.
		return preferences.getLong(BOOKING_REJECT_TIMER, 0);
	}

	public static void setBillingTime(Context context, long time) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong(KEY_BILLING_TIME, time);
		editor.commit();
	}

	public static long getBillingTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// An unset billing time reads as 0.
		return preferences.getLong(KEY_BILLING_TIME, 0);
	}

	// Boolean Setters and getters
	public static void setIsBookingAllotted(Context context, boolean isBookingAllotted) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(KEY_IS_BOOKING_ALLOTTED, isBookingAllotted);
		editor.commit();
	}

	public static boolean getIsBookingAllotted(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// An unset flag reads as false, the same as an explicit false.
		return preferences.getBoolean(KEY_IS_BOOKING_ALLOTTED, false);
	}

	public static void setSyncStatus(Context context, boolean status) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(KEY_IS_SYNCED, status);
		editor.commit();
	}

	public static boolean getSyncStatus(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

		// An unset sync status reads as false.
		return preferences.getBoolean(KEY_IS_SYNCED, false);
	}

	// booking time setters and getter
	public static void setBookingTime(Context context, long time) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong(KEY_BOOKING_TIME, time);
		editor.commit();
	}

	public static long getBookingTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// An unset booking time reads as 0.
		return preferences.getLong(KEY_BOOKING_TIME, 0);
	}

	// booking accepted time setters and getter
	public static void setBookingAcceptedTime(Context context, long time) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong(KEY_BOOKING_ACCEPTED_TIME, time);
		editor.commit();
	}

	public static long getBookingAcceptedTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// The default is the clock at the moment of the call, so an unset accepted time reads as
		// "now" and the time elapsed since it comes out close to 0. Two calls with nothing stored
		// return different values.
		return preferences.getLong(KEY_BOOKING_ACCEPTED_TIME, System.currentTimeMillis());
	}

	public static void setTimeToBackgroundPickupDetails(Context context, long time) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong(KEY_BOOKING_TIME_BACKGROUND, time);
		editor.commit();
	}

	public static long getTimeToBackgroundPickupDetails(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// This key is separate from the one behind getTimeToBackground, so the two background
		// timestamps do not overwrite each other.
		return preferences.getLong(KEY_BOOKING_TIME_BACKGROUND, 0);
	}

	public static void setPrepaymentAmount(Context context, float rs) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		// Stored as a float, which holds about seven significant digits. For example, 123456.78f
		// reads back as 123456.78125.
		editor.putFloat(KEY_PREPAYMENT_AMOUNT, rs);
		editor.commit();
	}

	public static float getPrepaymentAmount(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

		// An unset prepayment amount reads as 0.0f.
		return preferences.getFloat(KEY_PREPAYMENT_AMOUNT, 0.0f);
	}

	public static void setPreWalletBal(Context context, String rs) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_PRE_WALLET_BAL, rs);
		editor.commit();
	}

	public static String getPreWalletBal(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

		// The fallback "..." is not a number, so a caller that parses this result as a number
		// throws when no balance was stored.
		return preferences.getString(KEY_PRE_WALLET_BAL, "...");
	}

	public static void setPrepaymentStatus(Context context, boolean status) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(KEY_IS_PREPAYMENT, status);
		editor.commit();
	}

	public static boolean getPrepaymentStatus(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// An unset prepayment flag reads as false.
		return preferences.getBoolean(KEY_IS_PREPAYMENT, false);
	}

	public static void setMGID(Context context, String MG_ID) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_MG_ID, MG_ID);
		editor.commit();
	}

	public static String getMGID(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// An unset MG ID reads as "".
		return preferences.getString(KEY_MG_ID, "");
	}

	public static void setLastSentLatLong(Context context, double lat, double lng) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		// The last-sent pair is written in one commit with the same string conversion as
		// setLatLong, but under separate keys, so it does not change the current location.
		editor.putString(KEY_LAST_SENT_LAT, lat+"");
		editor.putString(KEY_LAST_SENT_LONG, lng+"");

		editor.commit();
	}

	public static double getLastSentLatitude(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Read on its own, independent of the longitude. An unset value parses "0.0" to 0.0.
		return Double.parseDouble(preferences.getString(KEY_LAST_SENT_LAT, "0.0"));
	}

	public static double getLastSentLongitude(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// An unset last-sent longitude also reads as 0.0.
		return Double.parseDouble(preferences.getString(KEY_LAST_SENT_LONG, "0.0"));
	}

	public static void setServiceOnTime(Context context, long time) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong(KEY_SERVICE_TIME, time);
		editor.commit();
	}

	public static long getServiceOnTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// An unset value reads as the fixed literal 0x38, not 0. Callers therefore cannot test for
		// 0 to find out that no service time was stored.
		return preferences.getLong(KEY_SERVICE_TIME, 0x38);
	}
	public static void setGpsOffTime(Context context, long time) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong(KEY_GPS_OFF_TIME, time);
		editor.commit();
	}

	public static long getGpsOffTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// An unset value reads as Long.MAX_VALUE. Subtracting it from a current timestamp gives a
		// large negative number, and adding any positive amount to it overflows.
		return preferences.getLong(KEY_GPS_OFF_TIME, Long.MAX_VALUE);
	}

	public static void setIsBookingCancelled(Context context, boolean isCancelled) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(KEY_IS_BOOKING_CANCELLED, isCancelled);
		editor.commit();
	}

	public static boolean getIsBookingCancelled(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// An unset cancellation flag reads as false.
		return preferences.getBoolean(KEY_IS_BOOKING_CANCELLED, false);
	}

	public static void setAutoLogoutDate(Context context, int date) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		// Kept as an int under the auto-logout key. Its unit and format are whatever the caller
		// passes in.
		editor.putInt(KEY_AUTO_LOGOUT_STATUS, date);
		editor.commit();
	}

	public static int getAutoLogoutDate(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// An unset value reads as 0.
		return preferences.getInt(KEY_AUTO_LOGOUT_STATUS, 0);
	}

	public static void setGottaLogout(Context context, boolean gottaLogout) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(KEY_GOTTA_LOGOUT, gottaLogout);
		editor.commit();
	}

	public static boolean getGottaLogout(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// An unset logout flag reads as false.
		return preferences.getBoolean(KEY_GOTTA_LOGOUT, false);
	}

	public static void setBookingScheduledTime(Context context, long time) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong(KEY_SCHEDULED_BOOKING_TIME, time);
		editor.commit();
	}

	public static long getBookingScheduledTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// An unset scheduled time reads as 0.
		return preferences.getLong(KEY_SCHEDULED_BOOKING_TIME, 0);
	}

	// Last movement time setters and getters
	public static void setLastMovementTime(Context context, long time) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong(LAST_MOVEMENT_TIME, time);
		editor.commit();
	}

	public static long getLastMovementTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// 1000*60*30 is 1,800,000 ms, computed in int without overflow. So an unset movement time
		// reads as 30 minutes before the call, recomputed on each call.
		return preferences.getLong(LAST_MOVEMENT_TIME, System.currentTimeMillis() - (1000*60*30));
	}

	// last still time setters and getters
	public static void setLastStillTime(Context context, long time) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong(LAST_STILL_TIME, time);
		editor.commit();
	}

	public static long getLastStillTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// An unset still time reads as 60,000 ms after the call, a moment in the future. The time
		// elapsed since it comes out around -60,000 ms.
		return preferences.getLong(LAST_STILL_TIME, System.currentTimeMillis() + (1000*60));
	}

	// last status Update time setters and getters
	public static void setLastStatusUpdateTime(Context context, long time) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong(LAST_STATUS_UPDATE_TIME, time);
		editor.commit();
	}

	public static long getLastStatusUpdateTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// An unset value reads as 0. The time elapsed since it is then the whole current
		// timestamp, larger than any real gap.
		return preferences.getLong(LAST_STATUS_UPDATE_TIME, 0);
	}

	// last sent SMS time setters and getter
	public static void setSmsSentTime(Context context, long time) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong(LAST_SMS_SENT_TIME, time);
		editor.commit();
	}

	public static long getSmsSentTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// An unset SMS time reads as 0, so the time since the last SMS is as large as possible.
		return preferences.getLong(LAST_SMS_SENT_TIME, 0);
	}

	// last location popup open time time
	public static void setLocationPopupTime(Context context, long time) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong(LOCATION_POPUP_TIME, time);
		editor.commit();
	}

	public static long getLocationPopupTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// An unset popup time reads as 0, so the time since the last popup is as large as
		// possible.
		return preferences.getLong(LOCATION_POPUP_TIME, 0);
	}

	public static void setAppInstallationTime(Context context, String date) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		// The installation time is kept as a caller-formatted string, not as a long timestamp.
		editor.putString(APP_INSTALLATION_TIME, date);
		editor.commit();
	}

	public static String getAppInstallationTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

		// The default is null, not "". Callers must check for null before using the result.
		return preferences.getString(APP_INSTALLATION_TIME, null);
	}
	// customer reached time setter getter
	public static void setCustomerReachedTime(Context context, long time) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong(CUSTOMER_REACHED_TIME, time);
		editor.commit();
	}

	public static long getCustomerReachedTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

		// Like the accepted time, an unset value reads as the clock at the moment of the call, so
		// the time elapsed since it comes out close to 0.
		return preferences.getLong(CUSTOMER_REACHED_TIME, System.currentTimeMillis());
	}

	// Complaints Count setter getter
	public static void setComplaintNotificationCount(Context context, int count) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt(COMPLAINTS_COUNT, count);
		editor.commit();
	}

	public static int getComplaintNotificationCount(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

		// An unset complaint count reads as 0. The setter replaces the count and does not add to
		// it.
		return preferences.getInt(COMPLAINTS_COUNT, 0);
	}

	// setters and getter for customer ID
	public static void setCustomerId(Context context, int customer_id) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt(CUSTOMER_ID, customer_id);
		editor.commit();
	}

	public static int getCustomerId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

		// An unset customer ID reads as 0.
		return preferences.getInt(CUSTOMER_ID, 0);
	}

	// setters and getter for Booking allotted time
	public static void setBookingAllottedTime(Context context, long time) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong(KEY_BOOKING_ALLOTTED_TIME, time);
		editor.commit();
	}

	public static long getBookingAllottedTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

		// An unset allotted time reads as 0.
		return preferences.getLong(KEY_BOOKING_ALLOTTED_TIME, 0);
	}

	// setter and getter for is first time user
	public static void setFirstLogin(Context context, boolean isFirstlogin) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(IS_FIRST_LOGIN, isFirstlogin);
		editor.commit();
	}

	public static boolean isFirstLogin(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

		// The default is true, so the app counts as first-login until setFirstLogin(context,
		// false) has been committed.
		return preferences.getBoolean(IS_FIRST_LOGIN, true);
	}
	// setter getter for favoriteDriver Notification
	public static void setFavoriteDriverNotification(Context context, String notification) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(FAV_DRIVER_NOTIFICATION, notification);
		editor.commit();
	}

	public static String getFavoriteDriverNotification(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

		// The default is null, so callers must check for null before using the result.
		return preferences.getString(FAV_DRIVER_NOTIFICATION, null);
	}
	//setter getter for driver rating
	public static void setDriveRating(Context context, String notification) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		// The parameter is named notification, but the value is stored under the driver-rating key
		// as a string.
		editor.putString(KEY_DRIVER_RATING, notification);
		editor.commit();
	}

	public static String getDriveRating(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

		// An unset rating reads as "".
		return preferences.getString(KEY_DRIVER_RATING, "");
	}

	public static void setReachedPickup(Context context, boolean reachedPickup) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(IS_REACHED_PICKUP, reachedPickup);
		editor.commit();
	}

	public static boolean isReachedPickup(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

		// An unset value reads as false.
		return preferences.getBoolean(IS_REACHED_PICKUP, false);
	}

	public static void setSwitchToLive(Context context, boolean switchToLive) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(SWITCH_TO_LIVE, switchToLive);
		editor.commit();
	}

	public static boolean isSwitchToLive(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

		// The default is true, so this reads true until false is explicitly stored.
		return preferences.getBoolean(SWITCH_TO_LIVE, true);
	}

	public static void setIsPrimeStatus(Context context, String isPrimeStatus) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(IS_PRIME, isPrimeStatus);
		editor.commit();
	}

	public static String getIsPrimeStatus(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// The prime status is kept as a string, and an unset value reads as "", not "0".
		return preferences.getString(IS_PRIME, "");
	}

	public static void setIsOfferedBilling(Context context, String isOfferedBilling) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(IS_OFFERED_BILLING, isOfferedBilling);
		editor.commit();
	}

	public static String getIsOfferedBilling(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// An unset value reads as the string "1", so callers see the offered-billing flag as "1"
		// until something else is stored.
		return preferences.getString(IS_OFFERED_BILLING, "1");
	}
	public static void setFirebaseToken(Context context, String token) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(FIREBASE_TOKEN, token);
		editor.commit();
	}

	public static String getFirebaseToken(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// An unset token reads as "".
		return preferences.getString(FIREBASE_TOKEN, "");
	}
	public static void setIsExclusive(Context context, boolean exclusive) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(IS_EXCLUSIVE, exclusive);
		editor.commit();
	}

	public static boolean isExclusive(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

		// An unset exclusive flag reads as false.
		return preferences.getBoolean(IS_EXCLUSIVE, false);
	}


}
