/*
 * Lists nearby billty box entries, each row showing a title, an address and a distance followed by
 * a Hindi suffix. Each holder is its own click listener and passes the entry at its current
 * adapter position to the registered listener. A null list counts as empty. clear and addAll
 * refresh every row, while removeItem animates a single removal.
 */
package mellalia.maalgaadidriverapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.model.NearbyBilltyBox;

import java.util.ArrayList;
import java.util.List;

public class NearbyBilltyBoxAdapter extends RecyclerView.Adapter<NearbyBilltyBoxAdapter.ViewHolder> {
    private List<NearbyBilltyBox> mNearbyBilltyBoxList;
    private OnItemClickListener onItemClickListener;
    private String TAG = NearbyBilltyBoxAdapter.class.getSimpleName();
    private final Context mContext;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView textViewTitle;
        private TextView textViewAddress;
        private TextView textViewDistance;

        public ViewHolder(View v) {
            super(v);
            textViewTitle = (TextView) v.findViewById(R.id.textView_title);
            textViewAddress = (TextView) v.findViewById(R.id.textView_address);
            textViewDistance = (TextView) v.findViewById(R.id.textView_distance);
            // Set once when the holder is created; the holder's onClick below handles taps.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return NO_POSITION (-1) while a row is being removed. The get
            // then throws, and the exception is caught and printed instead of being passed up.
            try {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(view, mNearbyBilltyBoxList.get(getAdapterPosition()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public NearbyBilltyBoxAdapter(Context context, List<NearbyBilltyBox> answer) {
        mNearbyBilltyBoxList = answer;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_nearby_billty_box, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textViewTitle.setText(mNearbyBilltyBoxList.get(position).getTitle());
        holder.textViewAddress.setText(mNearbyBilltyBoxList.get(position).getAddress());
        // The distance value is joined by string concatenation with a space and the suffix, with
        // no formatting of its own.
        holder.textViewDistance.setText(mNearbyBilltyBoxList.get(position).getDistance() + " दूर");
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    public interface OnItemClickListener {
        void onItemClick(View view, NearbyBilltyBox obj);
    }

    @Override
    public int getItemCount() {
        // A null list reports 0 rows, but clear, removeItem and addAll all need a non-null list.
        return mNearbyBilltyBoxList == null ? 0 : mNearbyBilltyBoxList.size();
    }


    public void clear() {
        mNearbyBilltyBoxList.clear();
        notifyDataSetChanged();
    }

    /**
     * The box must be in the list, found by equals through indexOf. notifyItemRemoved animates
     * only that row.
     */
    public void removeItem(NearbyBilltyBox box) {
        int position = mNearbyBilltyBoxList.indexOf(box);
        mNearbyBilltyBoxList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Appends to the list the adapter was built with, which is the caller's own list object.
     */
    public void addAll(ArrayList<NearbyBilltyBox> list) {
        mNearbyBilltyBoxList.addAll(list);
        notifyDataSetChanged();
    }
}
