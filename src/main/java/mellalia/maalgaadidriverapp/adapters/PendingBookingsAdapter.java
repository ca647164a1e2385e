/*
 * Lists pending bookings in a RecyclerView and lets the driver claim one with its allot button,
 * which posts the booking id and the stored driver id to the server. getItemViewType shows a null
 * list entry as an indeterminate progress row instead of a booking row. setFilter, clear, addAll,
 * insert, remove and remove1 change the list, each followed by a notify call. With a
 * LinearLayoutManager, the constructor adds a scroll listener that flags when the user nears the
 * end. allotBooking shows a progress dialog during the request and reports a server error in a
 * dialog that closes the activity.
 */
package mellalia.maalgaadidriverapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import mellalia.maalgaadidriverapp.MaalGaadi;
import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.model.BookingDetails;
import mellalia.maalgaadidriverapp.model.DriverComplaint;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadidriverapp.utils.DialogManager;
import mellalia.maalgaadidriverapp.utils.AppConstants;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PendingBookingsAdapter extends RecyclerView.Adapter {
    /**
     * View type codes returned by getItemViewType. VIEW_PROG marks a null placeholder entry.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Used for reading the stored driver id, for building dialogs and toasts, and for looking up
     * the rupee symbol string.
     */
    Activity context;
    private ArrayList<BookingDetails> mList;
    /**
     * Rows from the end that count as near the end. With 20 items and last visible position 15,
     * the check 20 <= 15 + 5 holds and sets loading.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Once true, it stops the near-end check from setting it again on later scrolls.
     */
    private boolean loading;

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, BookingDetails driverComplaint);
    }

    public PendingBookingsAdapter(ArrayList<BookingDetails> list, RecyclerView recyclerView, Activity context) {
        this.mList = list;
        this.context = context;
        // The near-end check needs findLastVisibleItemPosition, so the listener is only added for
        // a LinearLayoutManager or a subclass of it. Any other layout manager gets no scroll
        // tracking.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    if (!loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // Near the end of the list
                        loading = true;
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null entry gets a bare ProgressBar as the whole row. The bar is stored on the holder
        // so binding can make it indeterminate.
        if (viewType == VIEW_PROG) {
            ProgressBar progressBar = new ProgressBar(parent.getContext());
            ProgressViewHolder progressViewHolder = new ProgressViewHolder(progressBar);
            progressViewHolder.progressBar = progressBar;
            return progressViewHolder;
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_pending_booking, parent, false);
        return new PendingBookingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PendingBookingViewHolder) {

            // Bookings from a favourite driver get a green allot button and the rest a blue one.
            // Both branches set it because holders are recycled. Below, the amount and the DTC
            // charge are cast to int, which drops the fraction (249.9 shows as 249). Loading and
            // unloading status 0 shows one fixed label and any other value shows the other.
            if (mList.get(position).isFavDriver()) {
                ((PendingBookingViewHolder) holder).buttonAllot.setBackgroundResource(R.drawable.button_background_green);
            } else {
                ((PendingBookingViewHolder) holder).buttonAllot.setBackgroundResource(R.drawable.button_background_blue);
            }

            ((PendingBookingViewHolder) holder).textViewBookingType.setText(mList.get(position).getBookingType() + " (" + mList.get(position).getGoodsType() + ")");
            ((PendingBookingViewHolder) holder).textViewScheduleTime.setText(mList.get(position).getBookingTime());
            ((PendingBookingViewHolder) holder).textViewAmount.setText("" + (int) mList.get(position).getOfferedAmount());
            ((PendingBookingViewHolder) holder).textViewDistance.setText("" + mList.get(position).getHigherEstDistance());
            ((PendingBookingViewHolder) holder).textViewDTC.setText("" + mList.get(position).getMaxDtc());
            ((PendingBookingViewHolder) holder).textViewDtcCharge.setText("" + (int) mList.get(position).getMaxDtcCharge());
            ((PendingBookingViewHolder) holder).textViewLoading.setText(mList.get(position).getLoadingStatus() == 0 ? "नहीं" : "हाँ");
            ((PendingBookingViewHolder) holder).textViewUnloading.setText(mList.get(position).getUnloadingStatus() == 0 ? "नहीं" : "हाँ");
            ((PendingBookingViewHolder) holder).buttonAllot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, since rows may have moved after binding.
                    // NO_POSITION means the row is going away, so the tap is ignored.
                    int currentPosition = holder.getAdapterPosition();
                    if (currentPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Log.e("AllotButton", "Click :" + mList.get(currentPosition).getMaxDtcCharge());
                    // Form parameters are String to String, so both ids are turned into strings.
                    // The driver id comes from stored preferences, not from the booking.
                    Map<String, String> params = new HashMap<>();
                    params.put("booking_id", "" + mList.get(currentPosition).getBookingID());
                    params.put("driver_id", "" + AppPreference.getDriverID(context));
                    allotBooking(context, params);
                }
            });


            // A zero bonus hides the label with INVISIBLE, so the row keeps its height. A bonus of
            // 49.5 shows as 49 after the int cast.
            if (mList.get(position).getMgBonus() != 0.0) {
                ((PendingBookingViewHolder) holder).textViewBonus.setVisibility(View.VISIBLE);
                ((PendingBookingViewHolder) holder).textViewBonus.setText("बोनस : " + context.getString(R.string.rupee_symbol) + (int) mList.get(position).getMgBonus());
            } else {
                ((PendingBookingViewHolder) holder).textViewBonus.setVisibility(View.INVISIBLE);
            }
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // Null placeholder entries count as rows too.
        return mList.size();
    }

    public void setFilter(List<BookingDetails> countryModels) {
        // A new list is built, so later edits through this adapter do not touch the list passed in
        // here or the list given to the constructor.
        mList = new ArrayList<>();
        mList.addAll(countryModels);
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<BookingDetails> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The position must be between 0 and the current size. notifyItemInserted animates just the
     * one new row.
     */
    public void insert(int position, BookingDetails data) {
        mList.add(position, data);
        notifyItemInserted(position);
    }

    public void remove1(DriverComplaint city) {
        // indexOf compares with equals(). When no entry matches it returns -1, and the method
        // leaves the list unchanged.
        int position = mList.indexOf(city);
        if (position == -1) {
            return;
        }
        mList.remove(position);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry stands for a loading placeholder row.
        return mList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    public class PendingBookingViewHolder extends RecyclerView.ViewHolder {
        private TextView textViewBookingType, textViewScheduleTime, textViewAmount, textViewDistance,
                textViewDTC, textViewDtcCharge, textViewLoading, textViewUnloading, textViewBonus;
        private Button buttonAllot;
        private LinearLayout layoutPendingBooking;

        public PendingBookingViewHolder(View itemView) {
            super(itemView);
            textViewBookingType = (TextView) itemView.findViewById(R.id.text_booking_type);
            textViewScheduleTime = (TextView) itemView.findViewById(R.id.text_scheduled_time);
            textViewAmount = (TextView) itemView.findViewById(R.id.text_trip_charge);
            textViewDistance = (TextView) itemView.findViewById(R.id.text_max_distance);
            textViewDTC = (TextView) itemView.findViewById(R.id.text_dtc);
            textViewDtcCharge = (TextView) itemView.findViewById(R.id.text_dtc_charge);
            textViewLoading = (TextView) itemView.findViewById(R.id.text_loading);
            textViewUnloading = (TextView) itemView.findViewById(R.id.text_unloading);
            textViewBonus = (TextView) itemView.findViewById(R.id.text_bonus);
            buttonAllot = (Button) itemView.findViewById(R.id.button_allot);
            layoutPendingBooking = (LinearLayout) itemView.findViewById(R.id.layout_pending_booking);
        }
    }

    /**
     * Wraps the standalone ProgressBar row so onBindViewHolder can reach it after the instanceof
     * check.
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
        }
    }


    /**
     * Posts the allot request with the given form parameters. A success reply is read without any
     * visible change. An error reply shows a dialog whose OK button finishes the activity. Any
     * other reply shows a toast. A network failure only closes the progress dialog.
     */
    private void allotBooking(Context context, Map<String, String> map) {
        final Map<String, String> params = map;

        final DialogManager dialogManager = new DialogManager();

        // The progress dialog opens before the request is queued. Both the response listener and
        // the error listener close it.
        dialogManager.showProcessDialog(context, "Processing...");

        StringRequest request = new StringRequest(Request.Method.POST, AppConstants.BASE_URL + "api/v1/driverMobile/allotBookingByDriver",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Volley", "AllotBooking Response : " + response);
                        // The dialog is closed before parsing, so it also closes when the reply is
                        // not valid JSON and parsing throws.
                        dialogManager.stopProcessDialog();
                        try {
                            JSONObject result = new JSONObject(response);
                            // The reply is expected to be a JSON object with a success or error
                            // key. If neither key is present, the toast branch runs.
                            if (result.has("success")) {
                                result.optJSONObject("success").optJSONArray("data");
                                result.optJSONObject("success").optString("message");
                            } else if (result.has("error")) {
                                String message = result.optJSONObject("error").optString("message");

                                // The error dialog cannot be dismissed by back or an outside tap.
                                // Its OK button casts the context to Activity and finishes it,
                                // taking the driver off this screen.
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("बुकिंग अलर्ट");
                                builder.setMessage(message)
                                        .setCancelable(false)
                                        .setPositiveButton("ओके", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                ((Activity) context).finish();
                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.setCancelable(false);
                                alert.show();
                            } else {
                                Toast.makeText(context, "Internal Error", Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            // Parse errors are only logged; the progress dialog was already closed
                            // above.
                            Log.e("Ac Json Error", e.toString());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Volley", "AllotBooking Error " + error.toString());
                        dialogManager.stopProcessDialog();
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Log.e("Volley", "AllotBooking Param " + params.toString());
                return params;
            }

            @Override
            public Priority getPriority() {
                // HIGH priority lets the request queue dispatch this request ahead of
                // normal-priority requests.
                return Priority.HIGH;
            }
        };

        // The request runs on the app-wide queue without blocking the caller. Volley delivers its
        // callbacks on the main thread, which lets them show dialogs and toasts.
        MaalGaadi.getInstance().addToRequestQueue(request);
    }
}
