/*
 * Stand-in for the support library's MenuItemCompat (not served by any registry here), under the
 * one-letter names the app calls: b shows the item's action view (a spinner in this app's menu),
 * a puts the icon back.
 */
package android.support.v4.view;

import android.view.MenuItem;

public class MenuItemCompat {
    public static boolean b(MenuItem item) {
        return item.expandActionView();
    }

    public static boolean a(MenuItem item) {
        return item.collapseActionView();
    }
}
