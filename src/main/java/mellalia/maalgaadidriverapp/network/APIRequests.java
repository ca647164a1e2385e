package mellalia.maalgaadidriverapp.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import mellalia.maalgaadidriverapp.MaalGaadi;
import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.activities.HomeActivity;
import mellalia.maalgaadidriverapp.database.DataBaseHelper;
import mellalia.maalgaadidriverapp.model.BookingDetails;
import mellalia.maalgaadidriverapp.model.BookingEvent;
import mellalia.maalgaadidriverapp.model.OfflineDataType;
import mellalia.maalgaadidriverapp.model.PendingRequestList;
import mellalia.maalgaadidriverapp.model.PendingRequests;
import mellalia.maalgaadidriverapp.services.LocationService;
import mellalia.maalgaadidriverapp.utils.AppConstants;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadidriverapp.utils.DialogManager;
import mellalia.maalgaadidriverapp.utils.UtilityMethods;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The driver API calls that several screens make. Each one posts form parameters to its
 * driverMobile endpoint through the app's request queue. What can't be sent is kept in the
 * offline stores of DataBaseHelper, and CleanupUtils sends it later.
 */
public class APIRequests {

    private static final String TAG = "APIRequests";

    public static final String DRIVER_API = AppConstants.BASE_URL + "api/v1/driverMobile/";
    public static final String UPDATE_DRIVER_STATUS = DRIVER_API + "updateDriverStatus";
    public static final String SET_DRIVER_REGULAR_DATA = DRIVER_API + "setDriverRegularData";
    public static final String UPDATE_TOKEN = DRIVER_API + "updateGcmToken";
    public static final String SAVE_DEVICE_INFO = DRIVER_API + "saveDeviceInfo";
    public static final String UPLOAD_POD = DRIVER_API + "uploadPOD";
    public static final String GET_RATING_REASON = DRIVER_API + "getRatingReason";
    public static final String GET_BOOKING_CANCELLATION_REASON = DRIVER_API + "getBookingCancellationReason";
    public static final String GET_DRIVER_COMPLAINTS = DRIVER_API + "getDriverComplaints";
    public static final String CANCEL_BOOKING = DRIVER_API + "cancelBooking";
    public static final String SEND_CUSTOMER_RATING = DRIVER_API + "sendCustomerRating";
    public static final String SAVE_RECEIVED_AMOUNT = DRIVER_API + "saveReceivedAmount";

    /**
     * Posts params as a form to url on the app's queue. The params are copied now, so later
     * changes to the caller's map are not sent, and a null value goes as "". No retries: what
     * fails is kept for CleanupUtils.
     */
    public static StringRequest post(String url, Map<String, String> params,
                                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        final Map<String, String> form = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return form;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        request.setShouldCache(false);
        MaalGaadi.getInstance().addToRequestQueue(request);
        return request;
    }

    /**
     * True when the server did answer, with a 4xx: the request reached it and sending it again
     * would get the same answer. No answer at all, a timeout or a 5xx means try again later.
     */
    public static boolean isDelivered(VolleyError error) {
        return error.networkResponse != null
                && error.networkResponse.statusCode >= 400 && error.networkResponse.statusCode < 500;
    }

    /**
     * The driver's position and status (map of lat, lng, token, time, battery_status,
     * driver_status, random, ...). When it can't be sent, it joins the statuses queued for
     * setDriverRegularData.
     */
    public static void updateDriverStatus(Map<String, String> params) {
        final Map<String, String> status = new HashMap<>(params);
        post(UPDATE_DRIVER_STATUS, status, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "updateDriverStatus : " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "updateDriverStatus : " + error);
                if (!isDelivered(error)) {
                    queueDriverStatus(MaalGaadi.getInstance(), status);
                }
            }
        });
    }

    /**
     * Adds a status to the list kept under pending request 1 (setDriverRegularData), as the
     * screens do when they are offline.
     */
    private static void queueDriverStatus(Context context, Map<String, String> status) {
        PendingRequestList.pendingList_1.add(status);
        new DataBaseHelper(context).setPendingRequest(new PendingRequests(1, SET_DRIVER_REGULAR_DATA,
                new Gson().toJson(PendingRequestList.pendingList_1), null));
        AppPreference.setSyncStatus(context, false);
    }

    /**
     * Sends a booking event the screen has already stored with setBookingEvent, to the event's
     * own URL. The stored row goes once the server has the event; otherwise it stays for
     * CleanupUtils.
     */
    public static void updateBookingStatus(Context context, BookingDetails bookingDetails, final BookingEvent event) {
        final Context appContext = context.getApplicationContext();
        if (event.getBookingID() == null && bookingDetails != null) {
            event.setBookingID(bookingDetails.getBookingID());
        }
        post(event.getUrl(), bookingEventParams(appContext, event), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "updateBookingStatus " + event.getButtonName() + " : " + response);
                new DataBaseHelper(appContext).deleteBookingEvent(event);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "updateBookingStatus " + event.getButtonName() + " : " + error);
                if (isDelivered(error)) {
                    new DataBaseHelper(appContext).deleteBookingEvent(event);
                } else {
                    AppPreference.setSyncStatus(appContext, false);
                }
            }
        });
    }

    /**
     * The form an event is sent as.
     */
    public static Map<String, String> bookingEventParams(Context context, BookingEvent event) {
        Map<String, String> params = new HashMap<>();
        params.put("lat", "" + event.getLat());
        params.put("lng", "" + event.getLng());
        params.put("token", AppPreference.getSessionToken(context));
        params.put("time", event.getTime());
        params.put("battery_status", "" + (int) event.getBatteryStatus());
        params.put("driver_id", event.getDriverID());
        params.put("booking_id", event.getBookingID());
        params.put("booking_status", event.getBookingStatus());
        params.put("driver_status", event.getDriverStatus());
        params.put("screen_name", event.getScreenName());
        params.put("button_name", event.getButtonName());
        params.put("request_id", "" + event.getRequestID());
        params.put("reason", event.getDeclineReason());
        params.put("loading_time", "" + event.getLoadingTime());
        params.put("unloading_time", "" + event.getUnloadingTime());
        params.put("distance_free", "" + event.getDistanceFree());
        params.put("distance_to_customer", "" + event.getDistanceToCustomer());
        params.put("trip_distance", "" + event.getDistanceTrip());
        return params;
    }

    /**
     * Reports the free distance ({driver_id, distance_free}) and then logs the driver out, the
     * way LocationService does at the day's end; context shows the logout message.
     */
    public static void sendDriversFreeDistance(Map<String, String> params, Context context) {
        LocationService.sendDriversFreeDistance(new HashMap<>(params), context);
    }

    /**
     * Sends the device's push token when it differs from the one the server last took (callers
     * reset the old token to send it again). The token is fetched off the main thread and kept
     * as the new token.
     */
    public static void UPDATE_GCM_TOKEN(Context context) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String token;
                try {
                    token = InstanceID.getInstance(appContext).getToken(appContext.getString(R.string.gcm_defaultSenderId),
                            GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                } catch (Exception e) {
                    Log.e(TAG, "No push token : " + e);
                    return;
                }
                if (token == null || token.isEmpty()) {
                    return;
                }
                AppPreference.setNewToken(appContext, token);
                AppPreference.setFirebaseToken(appContext, token);
                int driverId = AppPreference.getDriverID(appContext);
                if (driverId == 0 || token.equals(AppPreference.getOldToken(appContext))) {
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("driver_id", "" + driverId);
                params.put("device_id", UtilityMethods.getDeviceId(appContext));
                params.put("token", token);
                post(UPDATE_TOKEN, params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "updateGcmToken : " + response);
                        if (response.contains("success")) {
                            AppPreference.setOldToken(appContext, token);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "updateGcmToken : " + error);
                    }
                });
            }
        }).start();
    }

    /**
     * The device's details with its push token ({device_id, mobile, token}).
     */
    public static void saveDeviceInfo(Map<String, String> params) {
        post(SAVE_DEVICE_INFO, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "saveDeviceInfo : " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "saveDeviceInfo : " + error);
            }
        });
    }

    /**
     * Uploads a proof-of-delivery photo ({booking_id, image, id}) stored with insertPOD; the
     * stored rows of the booking go once the server has it.
     */
    public static void uploadPOD(final HashMap<String, String> pod, Context context) {
        final Context appContext = context.getApplicationContext();
        Map<String, String> params = new HashMap<>();
        params.put("booking_id", pod.get("booking_id"));
        params.put("driver_id", "" + AppPreference.getDriverID(appContext));
        params.put("token", AppPreference.getSessionToken(appContext));
        params.put("image", pod.get("image"));
        post(UPLOAD_POD, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "uploadPOD : " + response);
                deletePOD(appContext, pod.get("booking_id"));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "uploadPOD : " + error);
                if (isDelivered(error)) {
                    deletePOD(appContext, pod.get("booking_id"));
                } else {
                    AppPreference.setSyncStatus(appContext, false);
                }
            }
        });
    }

    public static void deletePOD(Context context, String bookingId) {
        try {
            new DataBaseHelper(context).deletePODImages(Integer.parseInt(bookingId));
        } catch (NumberFormatException e) {
            Log.e(TAG, "POD of booking " + bookingId + " not deleted : " + e);
        }
    }

    /**
     * The reasons a driver can give for a low rating, kept as OfflineDataType.RatingReason
     * ({"success":{"data":[{"reason":...}]}}).
     */
    public static void getRatingReason() {
        getOfflineData(GET_RATING_REASON, OfflineDataType.RatingReason);
    }

    /**
     * The reasons for declining a booking, kept as OfflineDataType.CancellationReason
     * ({"success":{"data":[{"id","reason_hi","reason_en"}]}}).
     */
    public static void getBookingCancellationReason() {
        getOfflineData(GET_BOOKING_CANCELLATION_REASON, OfflineDataType.CancellationReason);
    }

    /**
     * The complaint types with their sub-issues, kept as OfflineDataType.DriverComplaint
     * ({"success":{"data":[{id, complaint_type_hindi, image_required, sub_issue[...]}]}}).
     */
    public static void getDriverComplaints() {
        getOfflineData(GET_DRIVER_COMPLAINTS, OfflineDataType.DriverComplaint);
    }

    private static void getOfflineData(String url, final OfflineDataType type) {
        final Context context = MaalGaadi.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("driver_id", "" + AppPreference.getDriverID(context));
        post(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Only a reply with data replaces what is kept.
                    if (new JSONObject(response).has("success")) {
                        new DataBaseHelper(context).setOfflineData(type, response);
                    }
                } catch (Exception e) {
                    Log.e(TAG, type + " : " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, type + " : " + error);
            }
        });
    }

    /**
     * Cancels the booking: by the driver (cancelledByDriver true) or because the driver declined
     * the customer's changes. Once the server agrees, the booking is cleaned up and the driver is
     * back on HomeActivity; dialog, if any, closes.
     */
    public static void cancelBooking(final Context context, final Dialog dialog, final String bookingId, boolean cancelledByDriver) {
        Map<String, String> params = new HashMap<>();
        params.put("booking_id", bookingId);
        params.put("driver_id", "" + AppPreference.getDriverID(context));
        params.put("token", AppPreference.getSessionToken(context));
        params.put("lat", "" + AppPreference.getLatitude(context));
        params.put("lng", "" + AppPreference.getLongitude(context));
        params.put("time", "" + System.currentTimeMillis());
        params.put("cancelled_by_driver", cancelledByDriver ? "1" : "0");
        final DialogManager dialogManager = new DialogManager();
        dialogManager.showProcessDialog(context, context.getString(R.string.please_wait));
        post(CANCEL_BOOKING, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialogManager.stopProcessDialog();
                try {
                    JSONObject reply = new JSONObject(response);
                    if (reply.has("success")) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        String message = reply.optJSONObject("success") != null
                                ? reply.optJSONObject("success").optString("message") : "";
                        if (context instanceof Activity && !((Activity) context).isFinishing()) {
                            DialogManager.cancelBookingDialog((Activity) context, true, bookingId, message, false);
                        } else {
                            UtilityMethods.cleanupOnCancellation(context, bookingId);
                            Intent intent = new Intent(context, HomeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                        }
                    } else {
                        JSONObject errorObject = reply.optJSONObject("error");
                        Toast.makeText(context, errorObject != null ? errorObject.optString("message")
                                : context.getString(R.string.error_in_server), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "cancelBooking : " + e);
                    Toast.makeText(context, context.getString(R.string.error_in_server), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "cancelBooking : " + error);
                dialogManager.stopProcessDialog();
                Toast.makeText(context, context.getString(R.string.error_in_server), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The driver's rating of the customer ({booking_id, rating, reason}); kept with setRating when
     * it can't be sent.
     */
    public static void sendCustomerRating(final Map<String, String> params) {
        final Context context = MaalGaadi.getInstance();
        final Map<String, String> rating = new HashMap<>(params);
        post(SEND_CUSTOMER_RATING, rating, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "sendCustomerRating : " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "sendCustomerRating : " + error);
                if (!isDelivered(error)) {
                    new DataBaseHelper(context).setRating(rating.get("booking_id"), rating.get("rating"), rating.get("reason"));
                    AppPreference.setSyncStatus(context, false);
                }
            }
        });
    }
}
