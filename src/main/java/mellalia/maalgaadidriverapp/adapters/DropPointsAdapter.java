/*
 * Lists drop points, each row showing a landmark and a mobile number. The adapter keeps the
 * caller's list by reference. getItemCount treats a null list as empty, and addAll appends to the
 * list and refreshes every row.
 */
package mellalia.maalgaadidriverapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.model.LandmarkModel;

import java.util.ArrayList;
import java.util.List;

public class DropPointsAdapter extends RecyclerView.Adapter<DropPointsAdapter.ViewHolder> {
    /**
     * May be null, in which case getItemCount reports 0 and no rows are bound.
     */
    private List<LandmarkModel> dropPointList;
    private String TAG = DropPointsAdapter.class.getSimpleName();
    private final Context mContext;

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textView_drop_address_bookingDetails_activity;
        private TextView mobile_number;

        public ViewHolder(View v) {
            super(v);
            textView_drop_address_bookingDetails_activity = (TextView)v.findViewById(R.id.textView_drop_address_bookingDetails_activity);
            mobile_number = (TextView)v.findViewById(R.id.mobile_number);
        }

    }

    public DropPointsAdapter(Context context, List<LandmarkModel> answer) {
        dropPointList = answer;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_drop_point, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Both texts come from the same entry at the bound position.
        holder.textView_drop_address_bookingDetails_activity.setText(dropPointList.get(position).getLandmark());
        holder.mobile_number.setText(dropPointList.get(position).getMobileNumber());
    }

    @Override
    public int getItemCount() {
        return dropPointList == null ? 0 : dropPointList.size();
    }

    /**
     * Needs a non-null list, even though getItemCount allows null.
     */
    public void addAll(ArrayList<LandmarkModel> list) {
        dropPointList.addAll(list);
        notifyDataSetChanged();
    }
}
