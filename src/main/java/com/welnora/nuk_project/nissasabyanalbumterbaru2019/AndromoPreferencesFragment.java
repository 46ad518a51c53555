package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * Overrides a() with an empty body, so this fragment adds no preferences of its own.
 */
public class AndromoPreferencesFragment extends PreferenceFragmentCompat {
   @Override
   public final void a() {
   }
}
