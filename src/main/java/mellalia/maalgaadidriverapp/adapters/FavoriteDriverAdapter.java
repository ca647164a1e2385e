/*
 * Lists favorite-driver entries. Each row shows the customer name, accept and decline buttons
 * while the request is not yet accepted, and an exclusive badge when the entry is flagged. The
 * buttons call the one listener method with the entry and true for accept or false for decline.
 * Click handlers are attached on every bind and read the holder's adapter position at click time,
 * so they follow rows that move. removeItem removes a row with an animation, while clear and
 * addAll refresh every row.
 */
package mellalia.maalgaadidriverapp.adapters;

import android.app.Activity;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.model.FavoriteDriver;

import java.util.ArrayList;

public class FavoriteDriverAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list, kept by reference. clear, addAll and removeItem change it in place.
     */
    private ArrayList<FavoriteDriver> list;
    private Activity context;
    private OnItemClickListener listener;


    private class AcceptedViewHolder extends RecyclerView.ViewHolder {
        private TextView textViewName;
        private LinearLayout layoutButton;
        private FloatingActionButton buttonAccept;
        private FloatingActionButton buttonDecline;
        private ImageView excluDriver;

        private AcceptedViewHolder(View itemView) {
            super(itemView);
            excluDriver=(ImageView)itemView.findViewById(R.id.excluDriver);
            textViewName = (TextView) itemView.findViewById(R.id.text_customer_name);
            layoutButton = (LinearLayout) itemView.findViewById(R.id.layout_button);
            buttonAccept = (FloatingActionButton) itemView.findViewById(R.id.fab_accept);
            buttonDecline = (FloatingActionButton) itemView.findViewById(R.id.fab_decline);


        }
    }

    public FavoriteDriverAdapter(ArrayList<FavoriteDriver> list, Activity context) {
        this.list = list;
        this.context = context;
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_favorite_driver, parent, false);
        // There is a single row type, so every holder is an AcceptedViewHolder.
        vh = new AcceptedViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof AcceptedViewHolder) {

            // Both branches set visibility because holders are recycled. Without the VISIBLE
            // branch, a reused row could keep its buttons hidden.
            if (list.get(viewHolder.getAdapterPosition()).isRequestAccepted()) {
                ((AcceptedViewHolder) viewHolder).buttonAccept.setVisibility(View.GONE);
                ((AcceptedViewHolder) viewHolder).buttonDecline.setVisibility(View.GONE);
            } else {
                ((AcceptedViewHolder) viewHolder).buttonAccept.setVisibility(View.VISIBLE);
                ((AcceptedViewHolder) viewHolder).buttonDecline.setVisibility(View.VISIBLE);
            }

            ((AcceptedViewHolder) viewHolder).textViewName.setText(list.get(viewHolder.getAdapterPosition()).getCustomerName());
            ((AcceptedViewHolder) viewHolder).buttonAccept.setOnClickListener(new View.OnClickListener() {
                // A new listener replaces the previous one on each bind. The NO_POSITION check
                // ignores taps on a row whose position is no longer known, for example while it is
                // being removed.
                @Override
                public void onClick(View v) {
                    if (listener != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // true marks the accept button.
                        listener.onItemClick(v, list.get(viewHolder.getAdapterPosition()), true);
                    }
                }
            });
            ((AcceptedViewHolder) viewHolder).buttonDecline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // false marks the decline button; it uses the same listener method as
                        // accept.
                        listener.onItemClick(v, list.get(viewHolder.getAdapterPosition()), false);
                    }
                }
            });
            // Set in both branches for the same recycling reason as the buttons.
            if(list.get(viewHolder.getAdapterPosition()).isExclusiveDriver()){
                ((AcceptedViewHolder) viewHolder).excluDriver.setVisibility(View.VISIBLE);
            }else{
                ((AcceptedViewHolder) viewHolder).excluDriver.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * The parameter shadows the field, so this.list is the adapter's own list.
     */
    public void addAll(ArrayList<FavoriteDriver> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, FavoriteDriver obj, boolean facilityStatus);
    }


    /**
     * The driver is found by indexOf, which uses equals, so it must be in the list.
     * notifyItemRemoved animates just that row.
     */
    public void removeItem(FavoriteDriver driver){
        int position = list.indexOf(driver);
        list.remove(position);
        notifyItemRemoved(position);
    }
}
