/*
 * Tests the application object and the Dashboard_000 activity. They check that the application's
 * statics are set at start, that the RecyclerView shows one row per entry of the
 * activity_000_titles array, that a row click starts the class name at the same index of
 * activity_000_classes, and that the options menu holds about and share items. The rows helper
 * takes the recycler's first child as the container whose children are the rows.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private static ViewGroup rows(Dashboard_000 dashboard) {
        // Only works while the recycler's first child is a ViewGroup whose children are the rows;
        // the casts fail otherwise.
        return (ViewGroup) ((RecyclerView) dashboard.findViewById(R.id.recycler)).getChildAt(0);
    }

    @Test
    public void applicationStartsWithItsStaticsAndServices() {
        // The Robolectric application must be the same object that the static getContext() and
        // AppServices.application hold.
        AndromoApplication app = (AndromoApplication) RuntimeEnvironment.getApplication();
        assertSame(app, AndromoApplication.getContext());
        assertSame(app, AppServices.application);
    }

    @Test
    public void listsOneRowPerTitle() {
        Dashboard_000 dashboard = Robolectric.setupActivity(Dashboard_000.class);
        // Row count and each row's item_title must match the titles array entry for entry.
        String[] titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
        ViewGroup rows = rows(dashboard);
        assertEquals(titles.length, rows.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            TextView title = (TextView) rows.getChildAt(i).findViewById(R.id.item_title);
            assertEquals(titles[i], title.getText().toString());
        }
        assertEquals(dashboard.getString(R.string.Dashboard_000_activity_title), dashboard.toolbar.getTitle().toString());
    }

    @Test
    public void tappingARowStartsItsActivity() {
        Dashboard_000 dashboard = Robolectric.setupActivity(Dashboard_000.class);
        String[] classes = dashboard.getResources().getStringArray(R.array.activity_000_classes);
        // The third row, index 2, must start classes[2], with XRef.updateCounter still 0
        // afterwards.
        rows(dashboard).getChildAt(2).performClick();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(classes[2], started.getComponent().getClassName());
        assertEquals(0, XRef.updateCounter);
    }

    @Test
    public void aRowNoLongerListedStartsNothing() {
        Dashboard_000 dashboard = Robolectric.setupActivity(Dashboard_000.class);
        View row = rows(dashboard).getChildAt(0);
        // Dropping the adapter leaves the old row's holder at NO_POSITION (-1).
        ((RecyclerView) dashboard.findViewById(R.id.recycler)).swapAdapter(null, true);
        // The row no longer has a position, so the click must start no activity.
        row.performClick();
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void optionsMenuHoldsAboutAndTheShareAction() {
        Dashboard_000 dashboard = Robolectric.setupActivity(Dashboard_000.class);
        // A RoboMenu lets the test call onCreateOptionsMenu directly and look up the inflated
        // items.
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(dashboard);
        dashboard.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.about));
        assertNotNull(menu.findItem(R.id.share_app));

        shadowOf(dashboard).clickMenuItem(R.id.share_app);
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        // The share intent arrives wrapped in a chooser's EXTRA_INTENT; it must be ACTION_SEND
        // with the app name as its text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(dashboard.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
