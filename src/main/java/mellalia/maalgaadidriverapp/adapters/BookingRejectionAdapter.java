/*
 * Shows booking rejection reasons in a RecyclerView. Each row shows the Hindi reason text and is
 * tinted while its entry is marked selected; a null entry shows an indeterminate progress row
 * instead. Tapping a row passes the entry to the registered listener, then calls setSelected,
 * which clears the previously selected entry's flag, marks the tapped one and rebinds every row.
 * The constructor keeps a reference to the caller's list. setFilter swaps in a copy, while clear
 * and addAll change whichever list is current in place. A scroll listener sets a loading flag once
 * the last visible row is within visibleThreshold rows of the end.
 */
package mellalia.maalgaadidriverapp.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.model.BookingRejectionReason;

import java.util.ArrayList;
import java.util.List;

public class BookingRejectionAdapter extends RecyclerView.Adapter {
    /**
     * Selection state lives on the entries themselves through isSelected and setSelected, not in
     * the adapter.
     */
    private ArrayList<BookingRejectionReason> rejectionList;
    Activity context;
    /**
     * getItemViewType returns one of these two codes. onCreateViewHolder tests only for VIEW_PROG,
     * so any other code inflates a reason row.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private OnItemClickListener listener;
    private boolean loading;
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Index of the entry that setSelected last marked. It starts at 0 and changes only while the
     * list holds more than one entry.
     */
    public int selectedPosition=0;

    public class RejectionReasonViewHolder extends RecyclerView.ViewHolder {
        private TextView textViewReason;

        public RejectionReasonViewHolder(View itemView) {
            super(itemView);
            textViewReason= (TextView) itemView.findViewById(R.id.textView_complaint);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener runs before selection moves, so the entry it receives still
                        // carries its previous selected flag.
                        listener.onItemClick(itemView,rejectionList.get(getLayoutPosition()));
                    }
                    // Selection moves even when no listener is registered.
                    setSelected(getLayoutPosition());
                }
            });
        }
    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
        }
    }

    public BookingRejectionAdapter(ArrayList<BookingRejectionReason> myDataSet, RecyclerView recyclerView, Activity context) {
        this.rejectionList = myDataSet;
        this.context = context;
        // The scroll listener is added only for a LinearLayoutManager or a subclass of it. With
        // any other layout manager the loading flag is never set.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // With 20 items and the last visible row at 15, 20 <= 15 + 5 holds and loading
                    // becomes true. At row 14 it does not (20 > 19).
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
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
        RecyclerView.ViewHolder vh;

        if (viewType == VIEW_PROG) {
            ProgressBar progressBar = new ProgressBar(parent.getContext());
            ProgressViewHolder progressViewHolder = new ProgressViewHolder(progressBar);
            // The holder's constructor does not set this field, so it is assigned here for
            // onBindViewHolder to use.
            progressViewHolder.progressBar = progressBar;
            return progressViewHolder;
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_rejection_reason, parent, false);
        vh = new RejectionReasonViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RejectionReasonViewHolder) {
            RejectionReasonViewHolder rejectionReasonViewHolder = (RejectionReasonViewHolder) holder;
            rejectionReasonViewHolder.textViewReason.setText(rejectionList.get(position).getRejectionReasonHindi());
            // Both branches set a background because holders are recycled. Without the transparent
            // branch, a reused row would keep the previous row's tint.
            if(rejectionList.get(position).isSelected())
                rejectionReasonViewHolder.textViewReason.setBackgroundColor(Color.parseColor("#110c2963"));
            else
                rejectionReasonViewHolder.textViewReason.setBackgroundColor(Color.TRANSPARENT);

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // The count includes null entries, which show as progress rows.
        return rejectionList.size();
    }


    public interface OnItemClickListener {
        void onItemClick(View view, BookingRejectionReason obj);
    }


    /**
     * Copies the given list into a new one, so the caller's list is not changed here. Later clear
     * and addAll calls act on this copy.
     */
    public void setFilter(List<BookingRejectionReason> itemBeen1) {
        rejectionList = new ArrayList<BookingRejectionReason>();
        rejectionList.addAll(itemBeen1);
        notifyDataSetChanged();
    }


    /**
     * Until setFilter runs, this empties the list object that was passed to the constructor.
     */
    public void clear() {
        rejectionList.clear();
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<BookingRejectionReason> list) {
        rejectionList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry reports VIEW_PROG and gets a progress row; any other entry reports VIEW_ITEM.
        return rejectionList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }


    /**
     * With 4 entries, selectedPosition 1 and pos 3: entry 1 is unflagged, selectedPosition becomes
     * 3, entry 3 is flagged and all rows rebind. With one entry, only that entry is flagged and
     * selectedPosition stays. An exception, such as one from an out-of-range pos, is caught and
     * printed, and the rebind is skipped.
     */
    public void setSelected(int pos){

        try {
            if(rejectionList.size() >1) {
                if(selectedPosition < rejectionList.size())
                    rejectionList.get(selectedPosition).setSelected(false);
                selectedPosition=pos;
            }
            rejectionList.get(pos).setSelected(true);
            notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unflags the selected entry and resets selectedPosition to 0, but only when there is more
     * than one entry; a single entry keeps its flag. There is no bounds check, so an out-of-range
     * selectedPosition throws, and the exception is caught.
     */
    public void deselected(){
        try {
            if(rejectionList.size() >1) {
                rejectionList.get(selectedPosition).setSelected(false);
                selectedPosition=0;
            }
            notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
