/*
 * Serves as the app's root dashboard screen, a grid of items whose taps open other activities.
 * Most members are overrides that hand fixed settings to the DashboardActivity base: the layout, a
 * column count of 4, span limits, decoration, ads, toolbar and analytics names. A tap on an item
 * reaches onItemClick with the item's position. That position indexes the class-name string array
 * from resources, and the named activity is started. Both the click handler and getClassNamesArray
 * read the same array, so its order decides which screen each item opens.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.content.Context;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.welnora.nuk_project.nissasabyanalbumterbaru2019.databinding.DashboardItemBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * The class is its own ItemClickListener, and createAdapter passes it to the adapter so item taps
 * come back to onItemClick.
 */
public class Dashboard_000 extends DashboardActivity implements ActivityBindings, ItemClickListener {

	private static final boolean rootDashboard = true;
	/**
	 * Static, so one DefaultItemBindingUtils is shared by every instance of this activity once
	 * getItemBindingUtils first creates it.
	 */
	private static DefaultItemBindingUtils itemBindingUtils;
	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
	private boolean adsEnabled = true;
    private boolean firstLaunch = true;

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, Dashboard_000.class);
		// With CLEAR_TOP, if this dashboard already sits in the task, the activities above it are
		// cleared rather than a second copy being stacked on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * Works depth first: clears each background drawable's callback, then recurses into children
	 * before removing them, so every descendant is visited before its parent is emptied.
	 */
	private void unbindDrawables(View view) {
		if (view == null) return;
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup)view).getChildAt(i));
			}
			((ViewGroup)view).removeAllViews();
		}
	}

	@Override
	protected DashboardAdapter createAdapter() {
		// The adapter gets this activity twice, once as context and once as click listener, along
		// with the "16:9" string.
		return new DashboardAdapter(this, this, "16:9");
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Dashboard_000_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Dashboard";
	}

	@Override
	protected int getBackgroundImageDrawableId() {
		return 0;
	}

	@Override
	protected boolean getBackgroundImageEnabled() {
		return false;
	}

	public DashboardItemBinding getBinding(ViewDataBinding binding) {
		return DashboardItemBinding.class.cast(binding);
	}

	@Override
	public String[] getClassNamesArray(Context ctx) {
		return ctx.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected float getDecorationSize() {
		return 4.0f;
	}

	@Override
	protected int getDecorationType() {
		return 1;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	public Class<DashboardItemBinding> getItemBindingClass() {
		return DashboardItemBinding.class;
	}

	@Override
	public ItemBindingUtils getItemBindingUtils() {
		// The lazy creation runs on first call only; later calls, from any instance, return the
		// same object.
		if (itemBindingUtils == null)
			itemBindingUtils = new DefaultItemBindingUtils();
		return itemBindingUtils;
	}

	@Override
	protected int getLayoutColumns() {
		return 4;
	}

	@Override
	protected boolean getLayoutMatchNaturalSpanSize() {
		return true;
	}

	@Override
	protected float getLayoutMaxSpanSize() {
		return 0.0f;
	}

	@Override
	protected int getLayoutMaxSpansLandscape() {
		return 5;
	}

	@Override
	protected int getLayoutMaxSpansPortrait() {
		return 4;
	}

	@Override
	protected float getLayoutMinSpanSize() {
		return 180.0f;
	}

	@Override
	protected int getLayoutMinSpans() {
		return 4;
	}

	@Override
	protected int getLayoutStyle() {
		return 0;
	}

	@Override
	public String[] getParentClassNamesArray() {
		// The parent class names are the same resource array this dashboard uses for its own
		// items.
		return getClassNamesArray(this);
	}

	@Override
	protected boolean getShowAdsOnDashboard() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isHiddenActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// rootDashboard is a constant true, so this always returns false and the navigation helper
		// is never consulted because of the short-circuit.
		return !isRootDashboard() && navigationHelper.isActivityReachable(this, "material");
	}

	@Override
	protected boolean isRootDashboard() {
		return rootDashboard;
	}

	@Override
	protected boolean isShareActionEnabled() {
		return true;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs after super.onCreate so the toolbar the base class sets up exists when its title is
		// set.
		setToolbarTitle(R.string.Dashboard_000_activity_title);

	}

	public void onItemClick(View view, int index, long id, ViewDataBinding binding) {
		getResources().getStringArray(R.array.activity_000_titles);
		// The order of entries in this array must match item positions: position 2 opens the class
		// named at index 2.
		String[] classNames = getResources().getStringArray(R.array.activity_000_classes);
		// Positions outside the class-name array, including the -1 a detached holder reports,
		// start nothing.
		if (index >= 0 && index < classNames.length) {
            final String className = classNames[index];
			if (sharedElementsEnabled) {
				// Looks up the app bar layout in the theme the target activity would use, so the
				// toolbar name chosen below matches that screen's app bar.
				int appBarLayoutId = ThemeUtils.resolveResourceId(ThemeUtils.getThemeForActivity(this, className), R.attr.app_bar_layout);
				boolean hasCollapsingAppBarLayout = (appBarLayoutId == R.layout.collapsing_app_bar_with_image ||
													 appBarLayoutId == R.layout.collapsing_app_bar_no_image);
				DashboardItemBinding itemBinding = (DashboardItemBinding) binding;
				// Setup root transition
				if (itemBinding.itemRoot != null) {
					// Transition names include the item id, so each item in the grid gets a
					// distinct name such as "item_root_7".
					ViewCompat.setTransitionName(itemBinding.itemRoot, "item_root_" + id);
				}
                final View statusBar = findViewById(android.R.id.statusBarBackground);
                final View navigationBar = findViewById(android.R.id.navigationBarBackground);
				final List<Pair> pairs = new ArrayList<>(8);
				// Setup item title transition
				if (itemBinding.itemTitle != null) {
					ViewCompat.setTransitionName(itemBinding.itemTitle, "item_title_" + id);
					pairs.add(Pair.create(itemBinding.itemTitle, hasCollapsingAppBarLayout ? "collapsing_toolbar" : "toolbar"));
				}
				pairs.add(Pair.create(statusBar, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME));
				pairs.add(Pair.create(navigationBar, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME));
				pairs.add(Pair.create(toolbar, "toolbar"));
				pairs.toArray(new Pair[pairs.size()]);
			}
			// The start goes through NavigationUtils by class name rather than an Intent built
			// here.
			NavigationUtils.safelyStartActivity(this, classNames[index]);
            XRef.updatePending = false;
            XRef.updateCounter = 0;
        }

	}

	@Override
	public void onItemClick(View view, ItemViewHolder vh) {
		onItemClick(view, vh.getAdapterPosition(), vh.getItemId(), vh.binding);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.material_dashboard_vertical_main);
	}

}
