/*
 * Stand-in for the support library's LinearLayoutManager (not served by any registry here): finds
 * and scrolls to rows of the vertical RecyclerView stand-in it is set on.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    public int findFirstCompletelyVisibleItemPosition() {
        return recyclerView == null ? RecyclerView.NO_POSITION : recyclerView.firstCompletelyVisiblePosition();
    }

    public void scrollToPosition(int position) {
        if (recyclerView != null) {
            recyclerView.scrollToRow(position);
        }
    }
}
