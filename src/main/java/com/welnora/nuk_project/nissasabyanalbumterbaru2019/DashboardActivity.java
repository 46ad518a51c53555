/*
 * Sets up a dashboard screen from values its subclass supplies: onCreate puts the subclass's
 * adapter on the R.id.recycler list, sets the list's background drawable when enabled, and loads a
 * content ad when enabled. The options menu is built by the parent's three-argument
 * onCreateOptionsMenu, given the share flag.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

/**
 * A screen that lists entries to open: the subclass gives the adapter of its list (R.id.recycler)
 * and its settings.
 */
public abstract class DashboardActivity extends AndromoActivity {

    protected abstract RecyclerView.Adapter<?> createAdapter();

    protected abstract int getBackgroundImageDrawableId();

    protected abstract boolean getBackgroundImageEnabled();

    protected abstract float getDecorationSize();

    protected abstract int getDecorationType();

    protected abstract int getLayoutColumns();

    protected abstract boolean getLayoutMatchNaturalSpanSize();

    protected abstract float getLayoutMaxSpanSize();

    protected abstract int getLayoutMaxSpansLandscape();

    protected abstract int getLayoutMaxSpansPortrait();

    protected abstract float getLayoutMinSpanSize();

    protected abstract int getLayoutMinSpans();

    protected abstract int getLayoutStyle();

    protected abstract boolean getShowAdsOnDashboard();

    protected abstract boolean isHiddenActivity();

    protected abstract boolean isRootDashboard();

    protected abstract boolean isShareActionEnabled();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout holding R.id.recycler must already be set by the time super.onCreate returns;
        // otherwise findViewById gives null and setAdapter throws.
        RecyclerView list = findViewById(R.id.recycler);
        list.setAdapter(createAdapter());
        // The drawable goes on the list view itself.
        if (getBackgroundImageEnabled()) {
            list.setBackgroundResource(getBackgroundImageDrawableId());
        }
        if (getShowAdsOnDashboard()) {
            AdLoader.loadContentAd(this, findViewById(R.id.contentAdLayout));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the share flag comes from this class; the parent's overload builds the menu and
        // gives the return value.
        return onCreateOptionsMenu(getMenuInflater(), menu, isShareActionEnabled());
    }
}
