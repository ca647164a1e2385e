/*
 * Shows pending billty records in a RecyclerView, one row per PendingBillty with organization,
 * address, mobile, booking id, booking date and delivery date. The adapter keeps the caller's list
 * object and changes it in place through clear, removeItem and addAll, each followed by a notify
 * call so the view redraws. Taps go to the one OnItemClickListener set through
 * setOnItemClickListener. A tap on the whole row reports its view and position. A tap on the
 * POD/OTP text reports that row's booking id.
 */
package mellalia.maalgaadidriverapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.model.PendingBillty;

import java.util.ArrayList;
import java.util.List;

public class PendingBilltyAdapter extends RecyclerView.Adapter<PendingBilltyAdapter.ViewHolder> {
    private String TAG = PendingBilltyAdapter.class.getSimpleName();
    /**
     * The same list object passed to the constructor is kept, so edits made here and by the caller
     * affect each other.
     */
    private List<PendingBillty> mNearbyBilltyBoxList;
    private final Context mContext;
    /**
     * Stays null until setOnItemClickListener is called.
     */
    private OnItemClickListener onItemClickListener;

    /**
     * onItemClick receives the tapped row view and its adapter position; onPodSubmit receives the
     * booking id of the row whose POD/OTP text was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int pos);

        void onPodSubmit(String bookingId);
    }

    public PendingBilltyAdapter(Context context, List<PendingBillty> mNearbyBilltyBoxes) {
        mNearbyBilltyBoxList = mNearbyBilltyBoxes;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_pending_billty_box, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.textViewOrganization.setText(mNearbyBilltyBoxList.get(position).getCustomerOrganization());
        holder.textViewAddress.setText(mNearbyBilltyBoxList.get(position).getCustomerAddress());
        holder.textViewMobile.setText(mNearbyBilltyBoxList.get(position).getCustomerNumber());
        holder.textViewBookingId.setText(mNearbyBilltyBoxList.get(position).getBookingId());
        holder.textViewBookingDate.setText(mNearbyBilltyBoxList.get(position).getBookingDate());
        holder.textViewDeliveryDate.setText(mNearbyBilltyBoxList.get(position).getDeliveryDate());

        holder.textViewPodOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than taken from the bound position,
                // because rows may have shifted since binding. NO_POSITION means the holder is
                // being removed or is not yet laid out, so the click is dropped.
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                onItemClickListener.onPodSubmit(mNearbyBilltyBoxList.get(currentPosition).getBookingId());
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mNearbyBilltyBoxList == null ? 0 : mNearbyBilltyBoxList.size();
    }

    public void clear() {
        mNearbyBilltyBoxList.clear();
        notifyDataSetChanged();
    }

    public void removeItem(PendingBillty billty) {
        // indexOf finds the row with equals(). Removing by index lets notifyItemRemoved animate
        // just that one row instead of redrawing the whole list.
        int position = mNearbyBilltyBoxList.indexOf(billty);
        mNearbyBilltyBoxList.remove(position);
        notifyItemRemoved(position);
    }

    public void addAll(ArrayList<PendingBillty> list) {
        mNearbyBilltyBoxList.addAll(list);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textViewOrganization, textViewMobile, textViewAddress, textViewBookingId,
                textViewBookingDate, textViewDeliveryDate, textViewPodOtp;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewOrganization = (TextView) itemView.findViewById(R.id.textView_org);
            textViewMobile = (TextView) itemView.findViewById(R.id.textView_mobile);
            textViewAddress = (TextView) itemView.findViewById(R.id.textView_address);
            textViewBookingId = (TextView) itemView.findViewById(R.id.textView_booking_id);
            textViewBookingDate = (TextView) itemView.findViewById(R.id.textView_date);
            textViewDeliveryDate = (TextView) itemView.findViewById(R.id.textView_delivery_date);
            textViewPodOtp = (TextView) itemView.findViewById(R.id.textView_pod_otp);

            // The holder itself handles taps on the whole row; the POD/OTP text gets its own
            // listener in onBindViewHolder.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Exceptions thrown by the listener are printed and swallowed, so a failing callback
            // does not end the click handling with a crash.
            try {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, getAdapterPosition());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
