/*
 * Shows account summary entries in a RecyclerView, one row per entry with booking ID, date, type,
 * payment, trip charge, balance and an optional rating. A null entry in the list is drawn as an
 * indeterminate progress spinner instead of a row: getItemViewType picks the type, and
 * onCreateViewHolder and onBindViewHolder act on that type. The adapter keeps the list it is given
 * and changes it in place through clear, addAll, insert and remove, each followed by a change
 * notification so the view redraws. Row taps go to an optional listener set after construction.
 */
package mellalia.maalgaadidriverapp.adapters;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.model.AccountSummary;
import mellalia.maalgaadidriverapp.model.DriverComplaint;

import java.util.ArrayList;
import java.util.List;

public class AccountSummaryAdapter extends RecyclerView.Adapter {

    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private ArrayList<AccountSummary> mList;
    // The minimum amount of items to have below your current scroll position before loading more.
    private int visibleThreshold = 5;
    /**
     * Refreshed on each scroll event from the layout manager and read only by the scroll check in
     * the constructor.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Set true once the user scrolls near the end of the list; once it is true, later scroll
     * events skip the check.
     */
    private boolean loading;
    /**
     * Null until setOnItemClickListener is called; row clicks are ignored while it is null.
     */
    private OnItemClickListener listener;
    Activity context;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position, AccountSummary accountSummary);
    }

    /**
     * Stores the given list without copying it, so clear and addAll here also change the caller's
     * list. The scroll listener is added only if the RecyclerView already has a
     * LinearLayoutManager; with any other manager, or none, there is no scroll tracking.
     */
    public AccountSummaryAdapter(ArrayList<AccountSummary> mList, RecyclerView mRecyclerView, Activity context) {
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
                    // True when the last visible position is within visibleThreshold of the end:
                    // with 20 items and item 15 the last on screen, 20 <= 15 + 5, so loading
                    // becomes true; at item 14 it stays false.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null element marks a loading row; position must be a valid index of mList or get
        // throws.
        return mList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // A progress row uses a bare ProgressBar as its whole item view, with no layout inflated.
        if (viewType == VIEW_PROG) {
            ProgressBar progressBar = new ProgressBar(parent.getContext());
            ProgressViewHolder progressViewHolder = new ProgressViewHolder(progressBar);
            progressViewHolder.progressBar = progressBar;
            return progressViewHolder;
        }

        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.row_item_ac_summary, parent, false);
        viewHolder = new AccountSummaryViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof AccountSummaryViewHolder) {
            AccountSummaryViewHolder accountSummaryViewHolder = (AccountSummaryViewHolder) holder;
            // Every value is read again from mList on each bind, because holders are reused for
            // different entries while scrolling.
            accountSummaryViewHolder.textViewBookingID.setText(mList.get(position).getBookingID());
            // Amounts get the rupee symbol string resource and a space in front, so a payment of
            // 250 shows as that symbol followed by " 250".
            accountSummaryViewHolder.textViewPayment.setText(context.getResources()
                                                                    .getString(R.string.rupee_symbol) + " "
                                                                     + mList.get(position)
                                                                            .getPayment());
            accountSummaryViewHolder.textViewTripCharge.setText(context.getResources()
                                                                       .getString(R.string.rupee_symbol) + " "
                                                                        + mList.get(position)
                                                                               .getTripCharge());
            accountSummaryViewHolder.textViewBalance.setText(context.getResources()
                                                                    .getString(R.string.rupee_symbol) + " "
                                                                     + mList.get(position)
                                                                            .getBalance());

            accountSummaryViewHolder.textViewDate.setText(mList.get(position).getBookingDate());
            accountSummaryViewHolder.textViewType.setText(mList.get(position).getType());
            // The rating is a string and must parse as an integer, or parseInt throws. Values 1 to
            // 5 show the rating block; 0, negatives and anything above 5 hide it with GONE, so it
            // takes no space.
            String rating = mList.get(position).getRating();
            if (Integer.parseInt(rating) > 0 && Integer.parseInt(rating) <= 5) {
                accountSummaryViewHolder.linearLayoutRating.setVisibility(View.VISIBLE);

                accountSummaryViewHolder.textViewRating.setText(rating);
            } else {
                accountSummaryViewHolder.linearLayoutRating.setVisibility(View.GONE);

            }
            // Color codes 1 to 4 each choose one of four background drawables for the type label;
            // any other code leaves the label's background as the reused view already had it.
            if (mList.get(position)
                     .getColor() == 1) {
                accountSummaryViewHolder.textViewType
                        .setBackgroundResource(R.drawable.background_text_view_light_red);
            } else if (mList.get(position)
                            .getColor() == 2) {
                accountSummaryViewHolder.textViewType
                        .setBackgroundResource(R.drawable.background_text_view_light_green);
            } else if (mList.get(position)
                            .getColor() == 3) {
                accountSummaryViewHolder.textViewType
                        .setBackgroundResource(R.drawable.background_text_view_ocean_blue);

            } else if (mList.get(position)
                            .getColor() == 4) {
                accountSummaryViewHolder.textViewType
                        .setBackgroundResource(R.drawable.background_text_view_orange);
            }
        } else {
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            progressViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Replaces the list with a new copy of the given items. From then on the adapter no longer
     * shares a list with the constructor's caller, and later changes to the passed list do not
     * appear here.
     */
    public void setFilter(List<AccountSummary> complaintModels) {
        mList = new ArrayList<>();
        mList.addAll(complaintModels);
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<AccountSummary> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * position must be between 0 and the current size, inclusive, or ArrayList throws;
     * notifyItemInserted lets RecyclerView update only that row instead of redrawing all of them.
     */
    public void insert(int position, AccountSummary data) {
        mList.add(position, data);
        notifyItemInserted(position);
    }

    /**
     * indexOf returns -1 when the item is not in the list, and then nothing is removed.
     */
    public void remove1(DriverComplaint data) {
        int position = mList.indexOf(data);
        if (position < 0) {
            return;
        }
        mList.remove(position);
        notifyDataSetChanged();
    }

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
     * Looks up each child view once when the row is created, so binding only sets text,
     * backgrounds and visibility.
     */
    public class AccountSummaryViewHolder extends RecyclerView.ViewHolder {
        private TextView       textViewBookingID, textViewTripCharge, textViewBalance, textViewPayment, textViewType,
                textViewDate;
        private TextView       textViewRating;
        private LinearLayout   linearLayoutRating;

        public AccountSummaryViewHolder(View view) {
            super(view);
            textViewDate = (TextView) view.findViewById(R.id.textView_date);
            textViewBookingID = (TextView) view.findViewById(R.id.textView_booking_id);
            textViewType = (TextView) view.findViewById(R.id.textView_type);
            textViewTripCharge = (TextView) view.findViewById(R.id.textView_trip_charge);
            textViewPayment = (TextView) view.findViewById(R.id.textView_payment);
            textViewBalance = (TextView) view.findViewById(R.id.textView_balance);
            textViewRating = (TextView) view.findViewById(R.id.text_view_trip_rating);
            linearLayoutRating = (LinearLayout) view.findViewById(R.id.layout_rating);
            // The click handler is set once per holder and reads the layout position at click
            // time, so it reports the entry the holder shows now, even after it has been rebound
            // to another position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(itemView, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });

        }
    }
}
