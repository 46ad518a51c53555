package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class AndromoAboutActivity extends AppCompatActivity {
   protected Toolbar toolbar;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // setStatusBarColor only exists from API 21, so older devices keep the theme's default
      // status bar.
      if (Build.VERSION.SDK_INT >= 21) {
         Window window = this.getWindow();
         // Lets the window draw the system bar backgrounds, so setStatusBarColor takes effect.
         window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         window.setStatusBarColor(ThemeUtils.resolveColor(this, R.attr.colorPrimaryDark));
      }

      // The layout must be set before any findViewById call below, or every lookup would return
      // null.
      this.setContentView(R.layout.about_layout);
      this.toolbar = this.findViewById(R.id.toolbar);
      if (this.toolbar != null) {
         // Makes the layout's toolbar the action bar, so getSupportActionBar below returns the bar
         // that wraps it; without a toolbar, only the error is logged and the screen still loads.
         this.setSupportActionBar(this.toolbar);
      } else {
         Log.e("AndromoAboutActivity", "Could not find toolbar in layout.");
      }

      ActionBar bar = this.getSupportActionBar();
      if (bar != null) {
         bar.show();
         bar.setDisplayShowHomeEnabled(false);
         bar.isShowing();
         // The Up arrow this shows reports android.R.id.home, which onOptionsItemSelected turns
         // into finish().
         bar.setDisplayHomeAsUpEnabled(true);
         bar.setDisplayShowTitleEnabled(true);
         // The title string takes the app name as its format argument.
         bar.setTitle(this.getString(R.string.about_dialog_title, this.getString(R.string.app_name)));
      }

      TextView versionView = this.findViewById(R.id.app_version);
      if (versionView != null) {
         String version = NavigationUtils.getVersionName(this);
         // Html.fromHtml turns markup in the formatted string into styled text instead of showing
         // the tags literally.
         versionView.setText(Html.fromHtml(this.getString(R.string.about_dialog_app_version, version)));
      }

      TextView developerView = this.findViewById(R.id.app_developer);
      if (developerView != null) {
         developerView.setText(Html.fromHtml(this.getString(R.string.about_dialog_developed_by, "<b>sample_dev</b>")));
         developerView.setVisibility(View.VISIBLE);
      }

      TextView buildView = this.findViewById(R.id.build_version);
      if (buildView != null) {
         buildView.setText(this.getString(R.string.about_dialog_build_version, "5.1.2/2.0"));
      }

      TextView copyrightView = this.findViewById(R.id.copyright);
      if (copyrightView != null) {
         copyrightView.setText(this.getString(R.string.about_dialog_copyright, "2019"));
      }

      View analyticsNotice = this.findViewById(R.id.analytics_notice);
      if (analyticsNotice != null) {
         // Follows the current analytics state, which AndromoApplication.setAnalyticsOptOut
         // switches on or off.
         analyticsNotice.setVisibility(Analytics.isEnabled() ? View.VISIBLE : View.GONE);
      }

      View landscapeSeparator = this.findViewById(R.id.about_separator);
      if (landscapeSeparator != null) {
         landscapeSeparator.setVisibility(View.VISIBLE);
      }

      View createdView = this.findViewById(R.id.about_andromo);
      if (createdView != null) {
         createdView.setVisibility(View.GONE);
      }

      View andromoLogo = this.findViewById(R.id.andromo_logo);
      if (andromoLogo != null) {
         andromoLogo.setVisibility(View.GONE);
      }

      View andromoBanner = this.findViewById(R.id.andromo_banner);
      if (andromoBanner != null) {
         andromoBanner.setVisibility(View.GONE);
      }

      TextView customText = this.findViewById(R.id.custom_text);
      if (customText != null) {
         customText.setVisibility(View.GONE);
      }

   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Pressing Up finishes this activity; the event is still passed to super afterwards.
      if (item.getItemId() == android.R.id.home) {
         this.finish();
      }

      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onResume() {
      super.onResume();
      new StringBuilder("About ").append(this.getString(R.string.app_name));
   }

   @Override
   public void onStart() {
      super.onStart();
   }

   @Override
   public void onStop() {
      super.onStop();
   }
}
