/*
 * Clears its adapter whenever the list leaves the window, through swapAdapter(null, true), so its
 * item views are removed and recycled and the adapter is no longer held by it.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs after the superclass detach; passing true removes and recycles the current views
        // along with dropping the adapter.
        swapAdapter(null, true);
    }
}
