/*
 * Stand-in for the data-binding runtime's ViewDataBinding (not served by any registry here): the
 * base of a binding, which holds the root view of its layout.
 */
package android.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
