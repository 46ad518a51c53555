package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;

import java.util.Arrays;

/**
 * Base of the app's screens: lays out the subclass's content, makes its toolbar the action bar
 * (with Up when the parent is reachable) and holds the options menu every screen shares.
 */
public abstract class AndromoActivity extends AppCompatActivity {
    protected Toolbar toolbar;
    /**
     * Whether the window has activity transitions; read once in onCreate.
     */
    protected boolean sharedElementsEnabled;

    /**
     * Tells whether Up may lead from an activity to the dashboard that lists it; Up belongs to one
     * theme family, which the activity's theme names in its theme_family attribute.
     */
    public static class NavigationHelper {
        /**
         * False for any activity outside this class's hierarchy. Otherwise true only when the
         * theme family matches and the activity's own class name is among its parent entries.
         */
        public boolean isActivityReachable(Activity activity, String themeFamily) {
            if (!(activity instanceof AndromoActivity)) {
                return false;
            }
            String[] parentEntries = ((AndromoActivity) activity).getParentClassNamesArray();
            TypedArray attrs = activity.obtainStyledAttributes(new int[] {R.attr.theme_family});
            String family = attrs.getString(0);
            // The styled attributes are recycled once the string has been read from them.
            attrs.recycle();
            return themeFamily.equals(family) && Arrays.asList(parentEntries).contains(activity.getClass().getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedElementsEnabled = getWindow().hasFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        // The layout must be set before the toolbar is looked up, or findViewById finds nothing.
        setContentView();
        toolbar = findViewById(R.id.toolbar);
        // With no toolbar in the layout, or with the toolbar turned off by the subclass, the
        // action bar is left as it is.
        if (toolbar != null && isToolbarEnabled()) {
            setSupportActionBar(toolbar);
            // Up shows only when isParentReachable is true. onOptionsItemSelected finishes the
            // screen on home under the same check.
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    /**
     * Once the subclass has made its views, tells it the toolbar's colour (-1 without a toolbar
     * colour, and -1 for the text colour, which the toolbar's theme then gives), and loads the ads
     * a little later.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Only a plain colour background yields a colour. A gradient, an image or a missing
        // toolbar gives -1.
        int toolbarColor = toolbar != null && toolbar.getBackground() instanceof ColorDrawable
                ? ((ColorDrawable) toolbar.getBackground()).getColor() : -1;
        onToolbarSwatchReady(toolbarColor, -1);
        // The Handler posts to this thread's looper, here the main one. The isDestroyed check
        // skips the ads when the screen is gone within the second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    onDelayedAdLoad();
                }
            }
        }, 1000);
    }

    /** The colours of the toolbar, which the subclass may give its own controls; -1 is none. */
    protected void onToolbarSwatchReady(int toolbarColor, int toolbarTextColor) {
    }

    /** Called a second after the screen is made, when its ads may load. */
    public void onDelayedAdLoad() {
    }

    /** Sets the subclass's layout; called from onCreate before the toolbar is looked up. */
    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    /**
     * Class names that NavigationHelper searches for this activity's own class name.
     */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    /**
     * Decides both whether Up shows and whether home finishes the screen.
     */
    protected abstract boolean isParentReachable();

    /**
     * Subclasses return true to handle the window colour themselves.
     */
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
        if (toolbar != null) {
            toolbar.setTitle(resId);
        }
    }

    /** Adds the menu every screen shares (About) and, when shareAction is true, sharing the app. */
    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean shareAction) {
        // The whole shared menu is inflated first, then share_app is taken out when it is not
        // wanted.
        inflater.inflate(R.menu.andromo_options_menu, menu);
        if (!shareAction) {
            menu.removeItem(R.id.share_app);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.about) {
            startActivity(new Intent(this, AndromoAboutActivity.class));
            return true;
        }
        if (id == R.id.share_app) {
            // Shares the app's name as plain text through the system chooser, which has no title.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
            startActivity(Intent.createChooser(share, null));
            return true;
        }
        // Home is handled here only when the parent is reachable, and it just finishes this
        // screen. Otherwise the superclass gets it.
        if (id == android.R.id.home && isParentReachable()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
