/*
 * Stand-in for the support library's MenuItemCompat (not served by any registry here): the members
 * the app calls. expandActionView shows the item's action view (a spinner in this app's menu),
 * collapseActionView puts the icon back.
 */
package android.support.v4.view;

import android.view.MenuItem;

public class MenuItemCompat {
    public static boolean expandActionView(MenuItem item) {
        return item.expandActionView();
    }

    public static boolean collapseActionView(MenuItem item) {
        return item.collapseActionView();
    }
}
