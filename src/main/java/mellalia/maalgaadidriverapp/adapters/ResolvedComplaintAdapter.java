/*
 * Displays complaints in a RecyclerView: each row shows an id, a message, a type, an optional
 * sub-type and complaint text, a status badge, and a collapsible details area that holds the
 * solution. getItemViewType picks the row kind; a null list entry becomes a bare indeterminate
 * ProgressBar row. onCreateViewHolder builds the row and onBindViewHolder fills it. Tapping a row
 * first notifies the optional OnItemClickListener and then toggles the details area with slide
 * animations. mExpandedItemPosition and each item's expanded flag together make only the row at
 * that position bind as expanded. The list-mutation methods edit the same backing list and call
 * the matching notify method.
 */
package mellalia.maalgaadidriverapp.adapters;

import android.app.Activity;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.model.DriverComplaint;
import mellalia.maalgaadidriverapp.model.ResolvedComplaint;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Resolved complaint adapter.
 */
public class ResolvedComplaintAdapter extends RecyclerView.Adapter {

    /**
     * Row kinds returned by getItemViewType: VIEW_ITEM for a real complaint and VIEW_PROG for a
     * null placeholder entry.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * The collapse timer waits this long before hiding the container, so the slide-up animation
     * can play first.
     */
    private final int COUNTDOWN_RUNNING_TIME = 300;//ms
    // 367237 marks that no item has been expanded yet
    private int mExpandedItemPosition = 367237;
    Activity context;
    /**
     * When the last visible item is within this many items of the end, the scroll listener sets
     * loading.
     */
    private int visibleThreshold = 5;
    private ArrayList<ResolvedComplaint> resolvedComplaintList;
    private OnItemClickListener listener;
    /**
     * Set to true by the scroll listener once the user nears the end of the list.
     */
    private boolean loading;
    private int lastVisibleItem, totalItemCount;
    /**
     * Both animations are loaded once in the constructor and shared by every row: animationUp
     * plays on collapse and animationDown on expand.
     */
    private Animation animationUp;
    private Animation animationDown;

    /**
     * Instantiates a new Resolved complaint adapter.
     *
     * @param resolvedComplaintList the resolved complaint list
     * @param recyclerView          the recycler view
     * @param context               the context
     */
    public ResolvedComplaintAdapter(ArrayList<ResolvedComplaint> resolvedComplaintList, RecyclerView recyclerView, Activity context) {
        // Keeps the caller's list object itself, so clear, addAll, insert and remove also change
        // the caller's list until setFilter swaps in a copy.
        this.resolvedComplaintList = resolvedComplaintList;
        this.context = context;
        animationUp = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        animationDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        // The listener is attached only for a LinearLayoutManager or a subclass, because it needs
        // findLastVisibleItemPosition.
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

                    // For example, with 20 items and the last visible index at 15, 20 <= 15 + 5
                    // holds and loading turns true; at index 14, 20 <= 19 fails.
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
        // May be left null; the row click handler checks for null before calling it.
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // A placeholder row uses a new ProgressBar as its whole item view, so no layout is
        // inflated for it.
        if (viewType == VIEW_PROG) {
            ProgressBar progressBar = new ProgressBar(parent.getContext());
            ProgressViewHolder progressViewHolder = new ProgressViewHolder(progressBar);
            progressViewHolder.progressBar = progressBar;
            return progressViewHolder;
        }

        // attachToRoot is false because RecyclerView adds the item view itself; passing parent
        // still lets the layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_resolved_complaint, parent, false);
        ResolvedComplaintViewHolder viewHolder = new ResolvedComplaintViewHolder(view);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        // Every lookup below uses getAdapterPosition rather than the position argument.
        if (viewHolder instanceof ResolvedComplaintViewHolder) {

            ResolvedComplaintViewHolder resolvedComplaintViewHolder = (ResolvedComplaintViewHolder) viewHolder;

            resolvedComplaintViewHolder.textViewComplaintId.setText("शिकायत क्रमांक : " + resolvedComplaintList.get(viewHolder.getAdapterPosition()).getId());
            resolvedComplaintViewHolder.textViewMsg.setText(resolvedComplaintList.get(viewHolder.getAdapterPosition()).getMessage());
            resolvedComplaintViewHolder.textViewComplaintType.setText(resolvedComplaintList.get(viewHolder.getAdapterPosition()).getComplaintType());


            // A resolved complaint gets the green badge and shows the solution and its label; a
            // pending one gets the red badge and hides both.
            if (resolvedComplaintList.get(viewHolder.getAdapterPosition()).isResolved()) {
                resolvedComplaintViewHolder.textViewStatus.setText("\u0930\u093f\u0938\u0949\u0932\u094d\u0935\u0921");
                resolvedComplaintViewHolder.textViewStatus.setBackgroundResource(R.drawable.background_text_view_green);
                resolvedComplaintViewHolder.textViewSolution.setVisibility(View.VISIBLE);
                resolvedComplaintViewHolder.textViewSolutionLable.setVisibility(View.VISIBLE);
            } else {
                resolvedComplaintViewHolder.textViewStatus.setText("पेंडिंग");
                resolvedComplaintViewHolder.textViewStatus.setBackgroundResource(R.drawable.background_text_view_red);
                resolvedComplaintViewHolder.textViewSolution.setVisibility(View.GONE);
                resolvedComplaintViewHolder.textViewSolutionLable.setVisibility(View.GONE);
            }

            // The sub-type line is hidden when the value is null or empty; equalsIgnoreCase("")
            // matches only the empty string.
            if (resolvedComplaintList.get(viewHolder.getAdapterPosition()).getSubComplaintType() != null && !resolvedComplaintList.get(viewHolder.getAdapterPosition()).getSubComplaintType().equalsIgnoreCase("")) {
                resolvedComplaintViewHolder.textViewSubComplaintType.setVisibility(View.VISIBLE);
                resolvedComplaintViewHolder.textViewSubComplaintType.setText(resolvedComplaintList.get(viewHolder.getAdapterPosition()).getSubComplaintType());
            } else {
                resolvedComplaintViewHolder.textViewSubComplaintType.setVisibility(View.GONE);
            }
            if (resolvedComplaintList.get(viewHolder.getAdapterPosition()).getComplaint() != null && !resolvedComplaintList.get(viewHolder.getAdapterPosition()).getComplaint().equalsIgnoreCase("")) {
                resolvedComplaintViewHolder.textViewComplaint.setVisibility(View.VISIBLE);
                resolvedComplaintViewHolder.textViewComplaint.setText(resolvedComplaintList.get(viewHolder.getAdapterPosition()).getComplaint());
            } else {
                resolvedComplaintViewHolder.textViewComplaint.setVisibility(View.GONE);
            }


            // The solution text is set even when it is hidden, so it is already in place if the
            // view is shown.
            resolvedComplaintViewHolder.textViewSolution.setText(resolvedComplaintList.get(viewHolder.getAdapterPosition()).getSolution());

            // Both checks are needed: opening another row never clears the old row's flag, and
            // collapsing never resets mExpandedItemPosition, so either check alone would re-expand
            // a stale row.
            if (resolvedComplaintList.get(viewHolder.getAdapterPosition()).isExpanded() && viewHolder.getAdapterPosition() == mExpandedItemPosition) {
                resolvedComplaintViewHolder.layoutContainer.setVisibility(View.VISIBLE);
            } else {
                resolvedComplaintViewHolder.layoutContainer.setVisibility(View.GONE);
            }

            // A new listener replaces the old one on every bind, so the captured holder always
            // matches the current binding.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(viewHolder.itemView, resolvedComplaintList.get(viewHolder.getAdapterPosition()));
                    }
                    // isShown is true only when the container and all its ancestors are visible;
                    // it serves as the row's current expanded state.
                    if (((ResolvedComplaintViewHolder) viewHolder).layoutContainer.isShown()) {
                        ((ResolvedComplaintViewHolder) viewHolder).layoutContainer.startAnimation(animationUp);
                        // This position is captured so that onFinish hides the container only if
                        // the holder still shows the same item after the delay, and not after it
                        // is recycled for another row.
                        final int collapsedPosition = viewHolder.getAdapterPosition();
                        resolvedComplaintList.get(collapsedPosition).setExpanded(false);
                        // The timer ticks every 16 ms, but only onFinish does any work, once
                        // COUNTDOWN_RUNNING_TIME has passed.
                        new CountDownTimer(COUNTDOWN_RUNNING_TIME, 16) {
                            @Override
                            public void onTick(long p0) {
                            }

                            @Override
                            public void onFinish() {
                                if (viewHolder.getAdapterPosition() == collapsedPosition) {
                                    ((ResolvedComplaintViewHolder) viewHolder).layoutContainer.setVisibility(View.GONE);
                                }
                            }
                        }.start();
                    } else {
                        // Rebinding the previously expanded row makes it fail the position check
                        // in onBindViewHolder, which collapses it. The sentinel test skips this on
                        // the first expansion.
                        if (mExpandedItemPosition != 367237 && mExpandedItemPosition != viewHolder.getAdapterPosition()) {
                            notifyItemChanged(mExpandedItemPosition);
                        }

                        // The tapped row becomes the expanded one; its container is made visible
                        // before the slide-down animation starts.
                        mExpandedItemPosition = viewHolder.getAdapterPosition();
                        resolvedComplaintList.get(mExpandedItemPosition).setExpanded(true);
                        ((ResolvedComplaintViewHolder) viewHolder).layoutContainer.setVisibility(View.VISIBLE);
                        ((ResolvedComplaintViewHolder) viewHolder).layoutContainer.startAnimation(animationDown);
                    }
                }
            });

        } else {
            ((ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * The count includes null placeholder entries, which are shown as progress rows.
     */
    @Override
    public int getItemCount() {

        return resolvedComplaintList.size();
    }

    /**
     * Holds the ProgressBar that serves as a placeholder row; onCreateViewHolder fills in the
     * field, not the constructor.
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Set filter.
     *
     * @param list the list
     */
    public void setFilter(List<ResolvedComplaint> list) {
        // Copies the given items into a new list, so later edits through this adapter leave both
        // the caller's list and the filter source alone; then refreshes every row.
        resolvedComplaintList = new ArrayList<>();
        resolvedComplaintList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Clear.
     */
    public void clear() {

        // Until setFilter has run, this also empties the list the caller passed to the
        // constructor.
        resolvedComplaintList.clear();
        notifyDataSetChanged();
    }

    /**
     * Add all.
     *
     * @param list the list
     */
    public void addAll(ArrayList<ResolvedComplaint> list) {
        resolvedComplaintList.addAll(list);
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
    public void insert(int position, ResolvedComplaint item) {
        // position must be between 0 and size, or ArrayList throws IndexOutOfBoundsException.
        // notifyItemInserted lets RecyclerView animate just this row.
        resolvedComplaintList.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Remove 1.
     *
     * @param driverComplaint the driver complaint
     */
    public void remove1(DriverComplaint driverComplaint) {
        // indexOf compares with equals and returns -1 when there is no match, in which case
        // nothing changes.
        int position = resolvedComplaintList.indexOf(driverComplaint);
        if (position < 0) {
            return;
        }
        resolvedComplaintList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Remove.
     *
     * @param position the position
     */
    public void remove(int position) {
        // position must be between 0 and size - 1, or ArrayList throws IndexOutOfBoundsException.
        resolvedComplaintList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a loading placeholder and gets the progress row kind.
        return resolvedComplaintList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    /**
     * The interface On item click listener.
     */
    public interface OnItemClickListener {

        /**
         * On item click.
         *
         * @param view              the view
         * @param resolvedComplaint the resolved complaint
         */
        void onItemClick(View view, ResolvedComplaint resolvedComplaint);
    }

    /**
     * The type Resolved complaint view holder.
     */
    public class ResolvedComplaintViewHolder extends RecyclerView.ViewHolder {

        /**
         * The collapsible details area holding the solution, shown or hidden on tap and on bind.
         */
        private RelativeLayout layoutContainer;
        private TextView textViewComplaint;
        private TextView textViewComplaintId;
        private TextView textViewMsg;
        private TextView textViewSolution;
        private TextView textViewComplaintType;
        private TextView textViewSubComplaintType;
        private TextView textViewStatus;
        private TextView textViewSolutionLable;


        /**
         * Instantiates a new Resolved complaint view holder.
         *
         * @param itemView the item view
         */
        public ResolvedComplaintViewHolder(View itemView) {
            // Each view is looked up once per holder, so binding never searches the view tree
            // again.
            super(itemView);

            textViewComplaintId = (TextView) itemView.findViewById(R.id.text_complaint_id);
            textViewMsg = (TextView) itemView.findViewById(R.id.text_message);
            textViewComplaintType = (TextView) itemView.findViewById(R.id.text_complaint_type);
            textViewSubComplaintType = (TextView) itemView.findViewById(R.id.text_sub_complaint_type);
            textViewComplaint = (TextView) itemView.findViewById(R.id.text_complaint);
            textViewSolution = (TextView) itemView.findViewById(R.id.text_solution);
            layoutContainer = (RelativeLayout) itemView.findViewById(R.id.layout_description_container);
            textViewStatus = (TextView) itemView.findViewById(R.id.text_complaint_status);
            textViewSolutionLable = (TextView) itemView.findViewById(R.id.solution);
        }

    }
}
