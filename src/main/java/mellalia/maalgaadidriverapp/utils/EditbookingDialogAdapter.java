package mellalia.maalgaadidriverapp.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.model.EditBookingResponseModel;

import java.util.List;

/**
 * Shows label/value rows. The list is the caller's own and is not copied, so changes made through
 * add/remove are seen by the caller, and changes made by the caller are seen here.
 */
class EditbookingDialogAdapter extends RecyclerView.Adapter<EditbookingDialogAdapter.ViewHolder> {
    private List<EditBookingResponseModel> values;
    private final Context context;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View layout;
        public TextView txtLabel;
        public TextView txtValue;

        public ViewHolder(View v) {
            super(v);
            layout = v;
            txtLabel = (TextView) v.findViewById(R.id.label);
            // The value text goes into the view with id address.
            txtValue = (TextView) v.findViewById(R.id.address);

        }
    }

    /**
     * position must be in 0..size(). The list is changed before notifying, so RecyclerView sees
     * the new size.
     */
    public void add(int position, EditBookingResponseModel item) {
        values.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * position must be below size(), and the list shrinks before the removal is announced.
     */
    public void remove(int position) {
        values.remove(position);
        notifyItemRemoved(position);
    }

    public EditbookingDialogAdapter(Context context, List<EditBookingResponseModel> myDataset) {
        values = myDataset;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public EditbookingDialogAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_layout, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        String lable = values.get(position).getLable();
        String value = values.get(position).getValue();
        holder.txtLabel.setText(lable);
        holder.txtValue.setText(value);

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return values.size();
    }
}
