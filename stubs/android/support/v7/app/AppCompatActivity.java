/*
 * Stand-in for the support library's AppCompatActivity (not served by any registry here): a plain
 * framework Activity whose support action bar is the framework action bar of the given Toolbar.
 * Only the members the app calls.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        // This stub makes a new wrapper on each call; the library returns the same one.
        return bar == null ? null : new ActionBar(bar);
    }

    /** Hands what the subclass keeps across a configuration change to the framework. */
    @Override
    public final Object onRetainNonConfigurationInstance() {
        return onRetainCustomNonConfigurationInstance();
    }

    public Object onRetainCustomNonConfigurationInstance() {
        return null;
    }
}
