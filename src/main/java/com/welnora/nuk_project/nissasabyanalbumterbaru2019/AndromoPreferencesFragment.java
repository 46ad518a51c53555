package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * Overrides onCreatePreferences with an empty body, so this fragment adds no preferences of its own.
 */
public class AndromoPreferencesFragment extends PreferenceFragmentCompat {
   @Override
   public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
   }
}
