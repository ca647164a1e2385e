/*
 * Lists pending bookings in a RecyclerView, one row per booking: type and goods type, scheduled
 * time, an amount, distance, DTC and DTC charge, loading and unloading flags, and a bonus. Rows
 * for bookings marked for a favourite driver get a tint. Which amount is shown depends on a stored
 * preference read on every bind. A null list entry becomes a progress spinner row. A row's allot
 * button opens an alert that can't be dismissed, with a message held by
 * AddNewPendingBookingActivity; on Ok it sets a login-from-notification flag, opens LoginActivity
 * and finishes the host activity.
 */
package mellalia.maalgaadidriverapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import mellalia.maalgaadidriverapp.activities.AddNewPendingBookingActivity;
import mellalia.maalgaadidriverapp.activities.LoginActivity;
import mellalia.maalgaadidriverapp.model.BookingDetails;
import mellalia.maalgaadidriverapp.model.DriverComplaint;
import mellalia.maalgaadidriverapp.utils.AppConstants;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadidriverapp.utils.DialogManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddNewPendingBookingsAdapter extends RecyclerView.Adapter {

    private final int                                  VIEW_ITEM  =1;
    private final int                                  VIEW_PROG  =0;
    /**
     * Set by the constructor; setFilter later replaces it with a copy, while clear, addAll, insert
     * and remove change it in place.
     */
    private       ArrayList<BookingDetails>            mList      = null;
    private       int                                  visibleThreshold=5  ;// The minimum amount of items to have below your current scroll position
    // before loading more.
    private int lastVisibleItem, totalItemCount;
    /**
     * Set true by the scroll listener when the user nears the end of the list.
     */
    private boolean         loading;
    private OnItemClickListener listener;
    /**
     * An Activity rather than a plain Context, so the allot dialog can call finish on it.
     */
    Activity context;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position, BookingDetails accountSummary);
    }

    /**
     * Keeps the caller's list by reference. The scroll listener is added only if the
     * RecyclerView's layout manager is already a LinearLayoutManager when the adapter is built.
     */
    public AddNewPendingBookingsAdapter(ArrayList<BookingDetails> mList, RecyclerView mRecyclerView, Activity context) {
        this.mList = mList;
        this.context = context;
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // With 30 items and position 24 the last visible one, 30 <= 24 + 5 is false
                    // and nothing changes; at position 25 the test is 30 <= 30 and loading is set.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        loading = true;
                    }
                }

            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries map to VIEW_PROG, which onCreateViewHolder turns into a spinner holder.
        return mList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == VIEW_PROG) {
            ProgressBar progressBar = new ProgressBar(parent.getContext());
            ProgressViewHolder progressViewHolder = new ProgressViewHolder(progressBar);
            progressViewHolder.progressBar = progressBar;
            return progressViewHolder;
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_pending_booking, parent, false);
        viewHolder = new PendingBookingViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof PendingBookingViewHolder) {
            // Both branches set a color, so a reused row never keeps the tint from a
            // favourite-driver booking it showed before.
            if (mList.get(position)
                    .isFavDriver()) {
                ((PendingBookingViewHolder) holder).layoutPendingBooking.setBackgroundColor(context.getResources()
                        .getColor(R.color.colorAccent1));
            } else {
                ((PendingBookingViewHolder) holder).layoutPendingBooking.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            final PendingBookingViewHolder pendingBookingViewHolder = (PendingBookingViewHolder) holder;
            pendingBookingViewHolder.textViewBookingType.setText(mList.get(position)
                    .getBookingType() + " (" + mList.get(position)
                    .getGoodsType()+")");
            pendingBookingViewHolder.textViewScheduleTime.setText(mList.get(position)
                    .getBookingTime());
            // The preference is read on every bind. When it equals "1", ignoring case, the offered
            // amount is shown; otherwise the higher estimated amount is. Both are cast to int,
            // which drops the fraction, so 449.9 shows as 449.
            if (AppPreference.getIsOfferedBilling(context).equalsIgnoreCase("1")) {
                pendingBookingViewHolder.textViewAmount.setText((int) mList.get(position)
                        .getOfferedAmount() + "");
            } else {
                pendingBookingViewHolder.textViewAmount.setText((int) mList.get(position)
                        .getHigherEstAmount() + "");
            }

            // Distance and DTC are shown as their raw values joined to an empty string, with no
            // unit and no rounding.
            pendingBookingViewHolder.textViewDistance.setText(mList.get(position)
                    .getHigherEstDistance() + "");

            pendingBookingViewHolder.textViewDTC.setText(mList.get(position)
                    .getMaxDtc() + "");
            pendingBookingViewHolder.textViewDtcCharge.setText((int) mList.get(position)
                    .getMaxDtcCharge() + "");
            // A status of 0 shows the first string; any other value, negatives included, shows the
            // second.
            pendingBookingViewHolder.textViewLoading.setText(mList.get(position)
                    .getLoadingStatus() == 0 ? "नहीं" : "हाँ");
            pendingBookingViewHolder.textViewUnloading.setText(mList.get(position)
                    .getUnloadingStatus() == 0 ? "नहीं" : "हाँ");
            // Each bind sets a new click listener, replacing the one from the holder's previous
            // binding, so the button always acts on the booking shown now.
            pendingBookingViewHolder.buttonAllot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than taken from the bind
                    // parameter, because inserts and removals can shift rows without rebinding
                    // them. NO_POSITION means the holder is no longer tied to an item, for example
                    // after its row was removed, so the click is ignored.
                    int currentPosition = pendingBookingViewHolder.getAdapterPosition();
                    if (currentPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Log.e("AllotButton", "Click :" + mList.get    (currentPosition)
                        .getMaxDtcCharge());
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("मालगाड़ी अलर्ट");
                    // The message is a static field of AddNewPendingBookingActivity, read when the
                    // button is pressed, so the dialog shows whatever that field holds at that
                    // moment.
                    builder.setMessage(AddNewPendingBookingActivity.logoutDriverMessage)
                            .setCancelable(true)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // The static flag is set before LoginActivity starts; finish
                                    // then closes the activity hosting this list, so Back does not
                                    // return to it.
                                    AppConstants.ISLOGINFROMNOTIFICATION = true;
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    context.startActivity(intent);
                                    context.finish();
                                }
                            });

                    AlertDialog alert = builder.create();
                    // This call on the built dialog overrides the builder's setCancelable(true),
                    // so back presses and outside touches can't dismiss it, and Ok is the only way
                    // to close it.
                    alert.setCancelable(false);
                    alert.show();
                }
            });

            // A bonus of 0 hides the label with INVISIBLE, which keeps its space in the row. A
            // non-zero bonus such as 75.5 shows the bonus label, the rupee symbol and 75, since
            // the cast to int drops the fraction.
            if (mList.get(position)
                    .getMgBonus() != 0) {
                pendingBookingViewHolder.textViewBonus.setVisibility(View.VISIBLE);
                pendingBookingViewHolder.textViewBonus.setText("बोनस : " + context.getString(R.string.rupee_symbol) + ((int)mList.get(position)
                        .getMgBonus()  ));
            } else {
                pendingBookingViewHolder.textViewBonus.setVisibility(View.INVISIBLE);
            }
        } else {
            // Only spinner holders reach this branch, since they are the only other holder type
            // created.
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            progressViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Takes a copy of the given items, so the caller can keep changing its own list without
     * changing what is shown.
     */
    public void setFilter(List<BookingDetails> complaintModels) {
        mList = new ArrayList<>();
        mList.addAll(complaintModels);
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
     * position must lie between 0 and the size, inclusive, or ArrayList throws. notifyItemInserted
     * updates only the rows from that point on, which is why the allot click looks up the adapter
     * position when it is pressed.
     */
    public void insert(int position, BookingDetails data) {
        mList.add(position, data);
        notifyItemInserted(position);
    }

    public void remove1(DriverComplaint data) {
        int position = mList.indexOf(data);
        if (position < 0) {
            return;
        }
        mList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * The index must exist. ArrayList.remove shifts later items down by one, and notifyItemRemoved
     * updates only that row.
     */
    public void remove(int position) {
        mList.remove(position);
        notifyItemRemoved(position);
    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Finds each child view once per holder, so binding only sets text, colors and visibility; the
     * allot button's listener is attached during bind, not here.
     */
    public class PendingBookingViewHolder extends RecyclerView.ViewHolder {
        private TextView     textViewBookingType, textViewScheduleTime, textViewAmount, textViewDistance,
                textViewDTC, textViewDtcCharge, textViewLoading, textViewUnloading,textViewBonus;
        private Button       buttonAllot;
        private LinearLayout layoutPendingBooking;

        public PendingBookingViewHolder(View view) {
            super(view);
            textViewBookingType = (TextView) view.findViewById(R.id.text_booking_type);
            textViewScheduleTime = (TextView) view.findViewById(R.id.text_scheduled_time);
            textViewAmount = (TextView) view.findViewById(R.id.text_trip_charge);
            textViewDistance = (TextView) view.findViewById(R.id.text_max_distance);
            textViewDTC = (TextView) view.findViewById(R.id.text_dtc);
            textViewDtcCharge = (TextView) view.findViewById(R.id.text_dtc_charge);
            textViewLoading = (TextView) view.findViewById(R.id.text_loading);
            textViewUnloading = (TextView) view.findViewById(R.id.text_unloading);
            textViewBonus = (TextView) view.findViewById(R.id.text_bonus);
            buttonAllot=(Button)view.findViewById(R.id.button_allot);
            layoutPendingBooking = (LinearLayout) view.findViewById(R.id.layout_pending_booking);

        }
    }

    private void allotBooking(final Context context, final Map<String, String> params) {
        final DialogManager dialogManager = new DialogManager();
        dialogManager.showProcessDialog(context, "Processing...");
        final StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST,
                AppConstants.BASE_URL + "api/v1/driverMobile/allotBookingByDriver",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Volley", "AllotBooking Response : " + response);
                        dialogManager.stopProcessDialog();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            if (jsonObject.has("success")) {
                                JSONArray jsonArrayData = jsonObject.optJSONObject("success")
                                        .optJSONArray("data");
                                String message = jsonObject.optJSONObject("success")
                                        .optString("message");
                            } else if (jsonObject.has("error")) {
                                String messagefromError = jsonObject.optJSONObject("error")
                                        .optString("message");
                                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("बुकिंग अलर्ट");
                                builder.setMessage(messagefromError)
                                        .setCancelable(false)
                                        .setPositiveButton("ओके", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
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
                            Log.e("Ac Json Error", e.toString());
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", "AllotBooking Error " + error.toString());
                dialogManager.stopProcessDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Log.e("Volley", "AllotBooking Param " + params.toString());
                return params;
            }

            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };
        MaalGaadi.getInstance()
                .addToRequestQueue(jsonObjectRequest);
    }

}
