/*
 * Stand-in for the support library's PreferenceFragmentCompat (not served by any registry here):
 * a framework Fragment that asks its subclass for its preferences, onCreatePreferences, when it is
 * created.
 */
package android.support.v7.preference;

import android.app.Fragment;
import android.os.Bundle;

public abstract class PreferenceFragmentCompat extends Fragment {

    /** The subclass adds its preferences; this stand-in has no preference root key to give. */
    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreatePreferences(savedInstanceState, null);
    }
}
