/*
 * Stand-in for the support library's PreferenceFragmentCompat (not served by any registry here):
 * a framework Fragment that asks its subclass for its preferences, a(), when it is created.
 */
package android.support.v7.preference;

import android.app.Fragment;
import android.os.Bundle;

public abstract class PreferenceFragmentCompat extends Fragment {

    /** onCreatePreferences: the subclass adds its preferences. */
    public abstract void a();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a();
    }
}
