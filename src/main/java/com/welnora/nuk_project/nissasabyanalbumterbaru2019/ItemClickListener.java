package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.view.View;

/** Told when a row of a dashboard list is tapped. */
public interface ItemClickListener {
    void onItemClick(View view, ItemViewHolder holder);
}
