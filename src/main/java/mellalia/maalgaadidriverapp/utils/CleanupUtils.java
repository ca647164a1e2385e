package mellalia.maalgaadidriverapp.utils;

import android.content.Context;
import android.util.Log;

import mellalia.maalgaadidriverapp.MaalGaadi;
import mellalia.maalgaadidriverapp.database.DataBaseHelper;
import mellalia.maalgaadidriverapp.model.ActivityNames;
import mellalia.maalgaadidriverapp.model.BookingEvent;
import mellalia.maalgaadidriverapp.model.DistanceTravelled;
import mellalia.maalgaadidriverapp.model.OfflineRequest;
import mellalia.maalgaadidriverapp.model.PendingRequestList;
import mellalia.maalgaadidriverapp.model.PendingRequests;
import mellalia.maalgaadidriverapp.model.ReceivedAmount;
import mellalia.maalgaadidriverapp.network.APIRequests;
import mellalia.maalgaadidriverapp.network.UploadingProcessListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sending what was kept offline, and clearing a booking's state when it ends.
 * <p>
 * new CleanupUtils(context) sends the offline stores one row at a time, in this order: booking
 * events, offline requests, pending requests, ratings, received amounts, POD photos. Each row is
 * deleted once the server has it; the first row that can't be sent stops the run and the rest
 * waits for the next one. After each step the listener hears how many rows are left (0 = all
 * sent), and the sync status says whether everything is sent. One run goes at a time.
 */
public class CleanupUtils {

    private static final String TAG = "CleanupUtils";

    private static UploadingProcessListener processListener;
    /**
     * The application whose run is sending now, or null. A new process (a new application) starts
     * with no run.
     */
    private static Context uploadingIn;

    private final Context context;
    private final DataBaseHelper dataBaseHelper;
    private final LinkedList<Upload> uploads = new LinkedList<>();

    public CleanupUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.dataBaseHelper = new DataBaseHelper(this.context);
        if (uploadingIn == this.context) {
            return;
        }
        collectUploads();
        if (uploads.isEmpty()) {
            AppPreference.setSyncStatus(this.context, true);
            report(0);
            return;
        }
        AppPreference.setSyncStatus(this.context, false);
        report(uploads.size());
        if (ConnectionDetector.isConnectingToInternet(this.context)) {
            uploadingIn = this.context;
            sendNext();
        }
    }

    /**
     * Registers the screen that waits for the upload and tells it at once how many rows are kept.
     */
    public static void setProcessListener(UploadingProcessListener listener) {
        processListener = listener;
        if (listener != null && MaalGaadi.getInstance() != null && uploadingIn != MaalGaadi.getInstance()) {
            listener.onUploadingProcessChange(countKept(new DataBaseHelper(MaalGaadi.getInstance())));
        }
    }

    /**
     * A booking that can't go on (missing or broken data): its state is dropped and the driver is
     * free again. The free distance is kept.
     */
    public static void cleanupOnError(Context context) {
        clearBooking(context);
        keepFreeDistanceOnly(context);
    }

    /**
     * A cancelled booking. The caller has already kept the distances for the server
     * (updateCancelationDistance, getDriverFreeDistance), so they all start again from zero; what
     * was kept waits for the next run (the sync status says so).
     */
    public static void cleanupOnBookingCancel(Context context) {
        clearBooking(context);
        new DataBaseHelper(context).deleteDistance();
        AppPreference.setSyncStatus(context, false);
    }

    /**
     * A completed booking when the driver goes on working: the booking's state and distances are
     * dropped, the free distance is kept for the day's report.
     */
    public static void cleanupWithOutLogout(Context context) {
        clearBooking(context);
        keepFreeDistanceOnly(context);
    }

    /**
     * After the server logged the driver out: no booking, no distances, and no logout pending any
     * more, so pushes reach the driver again after the next login.
     */
    public static void cleanupOnLogout(Context context) {
        clearBooking(context);
        new DataBaseHelper(context).deleteDistance();
        AppPreference.setGottaLogout(context, false);
    }

    private static void clearBooking(Context context) {
        DataBaseHelper db = new DataBaseHelper(context);
        db.deleteBookingDetails();
        db.deleteLocations();
        AppPreference.setBookingID(context, "0");
        AppPreference.setIsBookingAllotted(context, false);
        AppPreference.setActivityName(context, ActivityNames.NoBookingActivity);
        AppPreference.setDriverStatus(context, "free");
        AppPreference.setBookingTime(context, 0);
        AppPreference.setBookingAcceptedTime(context, 0);
        AppPreference.setTimeToBackground(context, 0L);
        AppPreference.setTimeToBackgroundPickupDetails(context, 0);
        AppPreference.setCustomerReachedTime(context, 0);
        AppPreference.setLoadingTime(context, 0);
        AppPreference.setUnloadingTime(context, 0);
        AppPreference.setTotalWaitingTime(context, 0);
        AppPreference.setStartTripTime(context, 0);
        AppPreference.setEndTripTime(context, 0);
        AppPreference.setBillingTime(context, 0);
        AppPreference.setPrepaymentStatus(context, false);
        AppPreference.setPrepaymentAmount(context, 0);
        AppPreference.setReachedPickup(context, false);
    }

    private static void keepFreeDistanceOnly(Context context) {
        DataBaseHelper db = new DataBaseHelper(context);
        DistanceTravelled stored = db.getDistance();
        double free = stored != null ? stored.getDistanceFree() : FusedLocationService.freeDistance;
        FusedLocationService.freeDistance = free;
        FusedLocationService.toCustomerDistance = 0.0;
        FusedLocationService.tripDistance = 0.0;
        FusedLocationService.totalDistance = free;
        db.setDistance(new DistanceTravelled(1, "free", free, free, 0, 0, null));
    }

    private static int countKept(DataBaseHelper db) {
        return size(db.getBookingEvents()) + size(db.getOfflineRequests()) + size(db.getPendingRequest())
                + size(db.getRating()) + size(db.getReceivedAmount()) + size(db.getPODImage());
    }

    private static int size(List<?> rows) {
        return rows == null ? 0 : rows.size();
    }

    private void report(int left) {
        Log.d(TAG, left + " rows left to send");
        if (processListener != null) {
            processListener.onUploadingProcessChange(left);
        }
    }

    private void sendNext() {
        if (uploads.isEmpty()) {
            uploadingIn = null;
            AppPreference.setSyncStatus(context, true);
            report(0);
            return;
        }
        final Upload upload = uploads.getFirst();
        APIRequests.post(upload.url, upload.params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, upload.url + " : " + response);
                sent(upload);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, upload.url + " : " + error);
                if (APIRequests.isDelivered(error)) {
                    sent(upload);
                } else {
                    uploadingIn = null;
                    AppPreference.setSyncStatus(context, false);
                    report(uploads.size());
                }
            }
        });
    }

    private void sent(Upload upload) {
        upload.delete();
        uploads.removeFirst();
        if (!uploads.isEmpty()) {
            report(uploads.size());
        }
        sendNext();
    }

    private void collectUploads() {
        ArrayList<BookingEvent> events = dataBaseHelper.getBookingEvents();
        if (events != null) {
            for (final BookingEvent event : events) {
                uploads.add(new Upload(event.getUrl(), APIRequests.bookingEventParams(context, event)) {
                    @Override
                    void delete() {
                        dataBaseHelper.deleteBookingEvent(event);
                    }
                });
            }
        }

        ArrayList<OfflineRequest> offlineRequests = dataBaseHelper.getOfflineRequests();
        if (offlineRequests != null) {
            for (final OfflineRequest request : offlineRequests) {
                Map<String, String> params;
                try {
                    params = UtilityMethods.jsonToMap(new JSONObject(request.getParameters()));
                } catch (Exception e) {
                    Log.e(TAG, "Offline request " + request.getId() + " unreadable, dropped : " + e);
                    dataBaseHelper.deleteOfflineRequestById(request.getId());
                    continue;
                }
                uploads.add(new Upload(request.getUrl(), params) {
                    @Override
                    void delete() {
                        dataBaseHelper.deleteOfflineRequestById(request.getId());
                    }
                });
            }
        }

        ArrayList<PendingRequests> pendingRequests = dataBaseHelper.getPendingRequest();
        if (pendingRequests != null) {
            for (final PendingRequests request : pendingRequests) {
                Map<String, String> params = new HashMap<>();
                params.put("driver_id", "" + AppPreference.getDriverID(context));
                params.put("data", request.getJsonParm());
                uploads.add(new Upload(request.getStrURL(), params) {
                    @Override
                    void delete() {
                        dataBaseHelper.deletePendingRequest(request.getRequestID());
                        PendingRequestList.clearList(request.getRequestID());
                    }
                });
            }
        }

        ArrayList<String[]> ratings = dataBaseHelper.getRating();
        if (ratings != null) {
            for (final String[] rating : ratings) {
                Map<String, String> params = new HashMap<>();
                params.put("booking_id", rating[0]);
                params.put("rating", rating[1]);
                params.put("reason", rating[2]);
                uploads.add(new Upload(APIRequests.SEND_CUSTOMER_RATING, params) {
                    @Override
                    void delete() {
                        dataBaseHelper.deleteRating(rating[0]);
                    }
                });
            }
        }

        ArrayList<ReceivedAmount> amounts = dataBaseHelper.getReceivedAmount();
        if (amounts != null) {
            for (final ReceivedAmount amount : amounts) {
                Map<String, String> params = new HashMap<>();
                params.put("booking_id", amount.getBookingID());
                params.put("bill_amount", amount.getBillAmount());
                params.put("amount_received", amount.getReceivedAmount());
                params.put("payment_status", amount.getPaymentStatus());
                params.put("time", amount.getTime());
                params.put("response", amount.getResponse());
                uploads.add(new Upload(APIRequests.SAVE_RECEIVED_AMOUNT, params) {
                    @Override
                    void delete() {
                        dataBaseHelper.deleteAmountReceived(amount.getBookingID());
                    }
                });
            }
        }

        ArrayList<HashMap<String, String>> pods = dataBaseHelper.getPODImage();
        if (pods != null) {
            for (final HashMap<String, String> pod : pods) {
                Map<String, String> params = new HashMap<>();
                params.put("booking_id", pod.get("booking_id"));
                params.put("driver_id", "" + AppPreference.getDriverID(context));
                params.put("token", AppPreference.getSessionToken(context));
                params.put("image", pod.get("image"));
                uploads.add(new Upload(APIRequests.UPLOAD_POD, params) {
                    @Override
                    void delete() {
                        APIRequests.deletePOD(context, pod.get("booking_id"));
                    }
                });
            }
        }
    }

    /**
     * One kept row: where it goes, what is sent, and how it is deleted once sent.
     */
    private abstract static class Upload {
        final String url;
        final Map<String, String> params;

        Upload(String url, Map<String, String> params) {
            this.url = url;
            this.params = params;
        }

        abstract void delete();
    }
}
