/*
 * Stand-in for the support library's ViewCompat (not served by any registry here): forwards to the
 * framework View.
 */
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static void setTransitionName(View view, String transitionName) {
        view.setTransitionName(transitionName);
    }
}
