/*
 * Stand-in for the support library's RecyclerView (not served by any registry here): a scrolling
 * vertical list that creates and binds one view per adapter item, again whenever the adapter says
 * its data changed. Only the members the app calls.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {
    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;

    private final LinearLayout rows;
    private final List<ViewHolder> holders = new ArrayList<>();
    private Adapter adapter;
    private LayoutManager layoutManager;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Rows are always laid out one under the other here; the manager finds and scrolls to them. */
    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        layoutManager.recyclerView = this;
    }

    /** Whether the list's size is independent of its rows: a hint this list has no use for. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /** The position of the first row wholly in view, or NO_POSITION. */
    int firstCompletelyVisiblePosition() {
        for (int i = 0; i < holders.size(); i++) {
            // Only the row's top is checked; the library also needs its bottom in view.
            if (holders.get(i).itemView.getTop() >= getScrollY()) {
                return i;
            }
        }
        return NO_POSITION;
    }

    /** Scrolls the row at position to the top, once the rows are laid out. */
    void scrollToRow(final int position) {
        post(new Runnable() {
            @Override
            public void run() {
                if (position >= 0 && position < holders.size()) {
                    scrollTo(0, holders.get(position).itemView.getTop());
                }
            }
        });
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(Adapter adapter) {
        swapAdapter(adapter, true);
    }

    public void swapAdapter(Adapter adapter, boolean removeAndRecycleExistingViews) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        // Rows are bound even with no layout manager set; the library's RecyclerView lays out
        // nothing then.
        bindRows();
    }

    @SuppressWarnings("unchecked")
    void bindRows() {
        for (ViewHolder holder : holders) {
            holder.position = NO_POSITION;
        }
        holders.clear();
        rows.removeAllViews();
        if (adapter == null) {
            return;
        }
        // Every item gets a new holder on each rebind; the library reuses holders and binds only
        // the rows in view.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewHolder holder = adapter.onCreateViewHolder(rows, adapter.getItemViewType(i));
            holder.position = i;
            holder.itemId = adapter.hasStableIds() ? adapter.getItemId(i) : NO_ID;
            adapter.onBindViewHolder(holder, i);
            holders.add(holder);
            rows.addView(holder.itemView);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;
        private boolean stableIds;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public void setHasStableIds(boolean hasStableIds) {
            stableIds = hasStableIds;
        }

        public final boolean hasStableIds() {
            return stableIds;
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.bindRows();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        long itemId = NO_ID;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The item's position in the adapter, or NO_POSITION once the list no longer shows it. */
        public final int getAdapterPosition() {
            return position;
        }

        public final long getItemId() {
            return itemId;
        }
    }
}
