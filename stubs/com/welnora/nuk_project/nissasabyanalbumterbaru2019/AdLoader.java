/*
 * Stand-in for the ad service, which is not rebuilt here: there is no ad to show, so the space
 * kept for it is hidden.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public class AdLoader {
    public static void loadContentAd(Activity activity, LinearLayout adLayout) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }

    /** Asks for new ads; there are none to ask. */
    public static void refresh() {
    }
}
