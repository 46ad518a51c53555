/*
 * Puts a title into a dashboard row, as the ItemBindingUtils that the adapter calls for each row.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.databinding.ViewDataBinding;

import com.welnora.nuk_project.nissasabyanalbumterbaru2019.databinding.DashboardItemBinding;

/** Fills a dashboard_item row: its title. */
public class DefaultItemBindingUtils implements ItemBindingUtils {
    /**
     * Any binding other than a DashboardItemBinding throws ClassCastException here.
     */
    @Override
    public void bindTitle(ViewDataBinding binding, String title) {
        ((DashboardItemBinding) binding).itemTitle.setText(title);
    }
}
