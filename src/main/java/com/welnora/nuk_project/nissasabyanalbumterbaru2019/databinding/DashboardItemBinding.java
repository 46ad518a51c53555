package com.welnora.nuk_project.nissasabyanalbumterbaru2019.databinding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnora.nuk_project.nissasabyanalbumterbaru2019.R;

/** Binding of the layout dashboard_item, written out as the data-binding compiler would make it. */
public class DashboardItemBinding extends ViewDataBinding {
    public final View itemRoot;
    public final TextView itemTitle;

    private DashboardItemBinding(View root) {
        super(root);
        // findViewById also matches the root itself, so item_root may be the inflated root view.
        itemRoot = root.findViewById(R.id.item_root);
        // The layout must give item_title to a TextView, or this cast fails.
        itemTitle = (TextView) root.findViewById(R.id.item_title);
    }

    /** Inflates a row for parent, without adding it there. */
    public static DashboardItemBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // false: the parent only supplies layout params, so the caller adds the row itself.
        return new DashboardItemBinding(inflater.inflate(R.layout.dashboard_item, parent, false));
    }
}
