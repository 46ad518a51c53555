/*
 * Keeps a row's data binding with its root view, so the adapter can fill the row later through the
 * binding.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;

/** A dashboard row and its binding. */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    public final ViewDataBinding binding;

    public ItemViewHolder(ViewDataBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
