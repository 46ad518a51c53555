/*
 * Drives the about screen in Robolectric. The first test opens it the way a user does, from the
 * dashboard's options menu, then checks the texts it shows and that the toolbar's up item finishes
 * it. The second test checks that the analytics notice is shown when analytics are not opted out.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndromoAboutActivityTest {

    /**
     * Reads the text of a TextView found by id on the about screen; a missing id or a view of
     * another type fails with an exception rather than an assertion.
     */
    private static String text(AndromoAboutActivity about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }

    @Test
    public void opensFromTheOptionsMenuShowsItsLinesAndUpClosesIt() {
        Dashboard_000 dashboard = Robolectric.setupActivity(Dashboard_000.class);
        shadowOf(dashboard).clickMenuItem(R.id.about);
        // The menu click only records the start request, so the next started intent is taken and
        // its target class compared; the screen below is built from that same intent.
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(AndromoAboutActivity.class.getName(), intent.getComponent().getClassName());

        AndromoAboutActivity about = Robolectric.buildActivity(AndromoAboutActivity.class, intent).setup().get();
        assertEquals("About Audio Album", about.toolbar.getTitle().toString());
        assertEquals("Version 1.0", text(about, R.id.app_version));
        assertEquals("Developed by sample_dev", text(about, R.id.app_developer));
        assertEquals("Build 5.1.2/2.0", text(about, R.id.build_version));
        assertEquals("Copyright 2019", text(about, R.id.copyright));
        // Gone here, the state the second test restores by setting the opt-out back to true at its
        // end.
        assertEquals(View.GONE, about.findViewById(R.id.analytics_notice).getVisibility());

        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void analyticsNoticeFollowsTheOptOut() {
        // Set before the screen is set up, and set back to true on the last line so later tests
        // see the opt-out again.
        AndromoApplication.setAnalyticsOptOut(false);
        AndromoAboutActivity about = Robolectric.setupActivity(AndromoAboutActivity.class);
        assertEquals(View.VISIBLE, about.findViewById(R.id.analytics_notice).getVisibility());
        AndromoApplication.setAnalyticsOptOut(true);
    }
}
