/*
 * Shows driver complaints in a RecyclerView, one text row per complaint; a null entry shows an
 * indeterminate progress row. Tapping a row picks a listener overload. A complaint that has
 * sub-complaints sends its position, sub-complaint list and image-required flag. A complaint
 * without them sends the complaint itself. setFilter swaps in a copy of the list, clear and addAll
 * refresh every row, and insert and remove notify only the affected position. A scroll listener
 * sets a loading flag near the end of the list, as in the rejection adapter.
 */
package mellalia.maalgaadidriverapp.adapters;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.model.DriverComplaint;

import java.util.ArrayList;
import java.util.List;

public class ComplaintsAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference from the constructor until setFilter replaces it. Null entries become
     * progress rows.
     */
    private ArrayList<DriverComplaint> complaintList;
    Activity context;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private OnItemClickListener listener;
    private boolean loading;
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;


    public class ComplaintViewHolder extends RecyclerView.ViewHolder {
        private TextView textViewComplaint;

        public ComplaintViewHolder(View itemView) {
            super(itemView);
            textViewComplaint = (TextView) itemView.findViewById(R.id.textView_complaint);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Logs the sub-complaint count at error level on every tap.
                        // getSubComplaintsList must not return null here, because size is read
                        // before the branch.
                        Log.e("SubComplaintSize",complaintList.get(getLayoutPosition()).getSubComplaintsList().size()+"");
                        // A complaint with 3 sub-complaints goes to the four-argument overload so
                        // the caller can offer them. One with 0 goes to the overload that takes
                        // the complaint.
                        if(complaintList.get(getLayoutPosition()).getSubComplaintsList().size() > 0){
                            listener.onItemClick(itemView,getLayoutPosition(),complaintList.get(getLayoutPosition()).getSubComplaintsList(),complaintList.get(getLayoutPosition()).isImageRequired());
                        }else{
                            listener.onItemClick(itemView,getLayoutPosition(),complaintList.get(getLayoutPosition()));
                        }
                    }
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

    public ComplaintsAdapter(ArrayList<DriverComplaint> myDataSet, RecyclerView recyclerView, Activity context) {
        this.complaintList = myDataSet;
        this.context = context;
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // With 30 items and the last visible row at 25, 30 <= 30 sets loading. The
                    // flag is set only while it is false.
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

        // The progress bar is built in code with no layout and is used for null entries.
        if (viewType == VIEW_PROG) {
            ProgressBar progressBar = new ProgressBar(parent.getContext());
            ProgressViewHolder progressViewHolder = new ProgressViewHolder(progressBar);
            progressViewHolder.progressBar = progressBar;
            return progressViewHolder;
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_complaints, parent, false);
        vh = new ComplaintViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ComplaintViewHolder) {
            ComplaintViewHolder bookingViewHolder = (ComplaintViewHolder) holder;
            // Only the complaint text is bound; this adapter keeps no selection state.
            bookingViewHolder.textViewComplaint.setText(complaintList.get(position).getComplaint());

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return complaintList.size();
    }


    /**
     * The caller implements both overloads, since a tap may invoke either one depending on the
     * sub-complaint count.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, ArrayList<DriverComplaint.SubComplaint> subComplaintList, boolean isImageRequired);
        void onItemClick(View view, int position,DriverComplaint driverComplaint);
    }


    /**
     * Copies into a new list, so the list passed to the constructor no longer changes with this
     * adapter.
     */
    public void setFilter(List<DriverComplaint> itemBeen1) {
        complaintList = new ArrayList<DriverComplaint>();
        complaintList.addAll(itemBeen1);
        notifyDataSetChanged();
    }


    public void clear() {
        complaintList.clear();
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<DriverComplaint> list) {
        complaintList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * position must be between 0 and the list size inclusive. notifyItemInserted lets RecyclerView
     * shift only the rows that follow.
     */
    public void insert(int position, DriverComplaint Item) {
        complaintList.add(position, Item);
        notifyItemInserted(position);
    }

    /**
     * Finds the item by indexOf, which uses equals, so the item must be in the list. Removal then
     * refreshes every row instead of animating one.
     */
    public void remove1(DriverComplaint Item) {
        int position = complaintList.indexOf(Item);
        complaintList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * position must be a valid index. notifyItemRemoved animates only that row.
     */
    public void remove(int position) {
        complaintList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry reports VIEW_PROG and gets a progress row; any other entry reports VIEW_ITEM.
        return complaintList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }
}
