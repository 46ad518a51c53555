package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.content.Context;

/** What a dashboard gives its adapter: the activities of its entries and how to fill their rows. */
public interface ActivityBindings {
    /**
     * The class names of the activities that the dashboard's entries start.
     */
    String[] getClassNamesArray(Context ctx);

    ItemBindingUtils getItemBindingUtils();
}
