/*
 * Displays sub-complaints in a RecyclerView as one text row each, and renders any null entry as an
 * indeterminate ProgressBar row. The constructor keeps the list and, for a linear layout, attaches
 * a scroll listener that sets loading near the end. getItemViewType, onCreateViewHolder and
 * onBindViewHolder pick, build and fill rows. Each row view holder installs its click handler once
 * and reports the sub-complaint at its current layout position. The mutation methods edit the
 * backing list and call the matching notify method.
 */
package mellalia.maalgaadidriverapp.adapters;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.model.DriverComplaint;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Sub complaints adapter.
 */
public class SubComplaintsAdapter extends RecyclerView.Adapter {

    /**
     * getItemViewType returns VIEW_ITEM for a real sub-complaint and VIEW_PROG for a null
     * placeholder entry.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    Activity context;
    /**
     * When the last visible item is within this many items of the end, the scroll listener sets
     * loading.
     */
    private int visibleThreshold = 5;
    private ArrayList<DriverComplaint.SubComplaint> subComplaintList;
    private OnItemClickListener listener;
    private boolean loading;
    private int lastVisibleItem, totalItemCount;

    /**
     * Instantiates a new Sub complaints adapter.
     *
     * @param subComplaintList the sub complaint list
     * @param recyclerView     the recycler view
     * @param context          the context
     */
    public SubComplaintsAdapter(ArrayList<DriverComplaint.SubComplaint> subComplaintList, RecyclerView recyclerView, Activity context) {
        // Stores the caller's list object, so clear, addAll, insert and remove change it too until
        // setFilter replaces it with a copy.
        this.subComplaintList = subComplaintList;
        this.context = context;
        // The scroll listener needs findLastVisibleItemPosition, so it is attached only for a
        // LinearLayoutManager or a subclass.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition();

                    // For example, with 12 items and the last visible index at 7, 12 <= 7 + 5
                    // holds and loading becomes true.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        loading = true;

                    }
                }
            });
        }
    }

    /**
     * Sets on item click listener.
     *
     * @param listener the listener
     */
    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // A placeholder row uses a new ProgressBar as its whole item view instead of an inflated
        // layout.
        if (viewType == VIEW_PROG) {
            ProgressBar progressBar = new ProgressBar(parent.getContext());
            ProgressViewHolder progressViewHolder = new ProgressViewHolder(progressBar);
            progressViewHolder.progressBar = progressBar;
            return progressViewHolder;
        }

        // attachToRoot is false because RecyclerView attaches item views itself; passing parent
        // lets the layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_complaints, parent, false);
        SubComplaintViewHolder viewHolder = new SubComplaintViewHolder(view);

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Unlike the resolved-complaint adapter, this one indexes the list with the position
        // argument.
        if (holder instanceof SubComplaintViewHolder) {
            ((SubComplaintViewHolder) holder).textViewComplaint.setText(subComplaintList.get(position).getSubComplaint());
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {

        // The count includes null placeholder entries.
        return subComplaintList.size();
    }

    /**
     * Its progressBar field is filled in by onCreateViewHolder, not by the constructor.
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        /**
         * Instantiates a new Progress view holder.
         *
         * @param v the v
         */
        public ProgressViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Set filter.
     *
     * @param list the list
     */
    public void setFilter(List<DriverComplaint.SubComplaint> list) {
        // Copies the items into a new list, so the caller's list is untouched afterwards; then
        // refreshes every row.
        subComplaintList = new ArrayList<>();
        subComplaintList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Clear.
     */
    public void clear() {

        // Until setFilter has run, this also clears the caller's original list.
        subComplaintList.clear();
        notifyDataSetChanged();
    }

    /**
     * Add all.
     *
     * @param list the list
     */
    public void addAll(ArrayList<DriverComplaint.SubComplaint> list) {
        subComplaintList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Insert.
     *
     * @param position      the position
     * @param item          the item
     */
    public void insert(int position, DriverComplaint.SubComplaint item) {
        // position must be between 0 and size, or ArrayList throws IndexOutOfBoundsException.
        subComplaintList.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Remove 1.
     *
     * @param driverComplaint the driver complaint
     */
    public void remove1(DriverComplaint driverComplaint) {
        // indexOf uses equals and returns -1 when nothing matches, which leaves the list
        // unchanged.
        int position = subComplaintList.indexOf(driverComplaint);
        if (position >= 0) {
            subComplaintList.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Remove.
     *
     * @param position the position
     */
    public void remove(int position) {
        // position must be between 0 and size - 1, or ArrayList throws IndexOutOfBoundsException.
        subComplaintList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a loading placeholder.
        return subComplaintList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    /**
     * The interface On item click listener.
     */
    public interface OnItemClickListener {

        /**
         * On item click.
         *
         * @param view         the view
         * @param subComplaint the sub complaint
         */
        void onItemClick(View view, DriverComplaint.SubComplaint subComplaint);
    }

    /**
     * The type Sub complaint view holder.
     */
    public class SubComplaintViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewComplaint;


        /**
         * Instantiates a new Sub complaint view holder.
         *
         * @param itemView the item view
         */
        public SubComplaintViewHolder(View itemView) {
            super(itemView);

            textViewComplaint = (TextView) itemView.findViewById(R.id.textView_complaint);

            // The click handler is set once per holder, not on each bind; it reads
            // getLayoutPosition at click time, so a recycled holder reports the item it currently
            // shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional, and clicks do nothing until setOnItemClickListener
                    // supplies one.
                    if (listener != null) {
                        listener.onItemClick(SubComplaintViewHolder.this.itemView, subComplaintList.get(getLayoutPosition()));
                    }
                }
            });
        }

    }
}
