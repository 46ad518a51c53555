package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.databinding.ViewDataBinding;

/** Fills the binding of a dashboard row. */
public interface ItemBindingUtils {
    void bindTitle(ViewDataBinding binding, String title);
}
