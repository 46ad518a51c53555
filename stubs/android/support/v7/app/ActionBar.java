/*
 * Stand-in for the support library's ActionBar (not served by any registry here): the members the
 * app calls, each forwarding to the framework action bar it wraps.
 */
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void show() {
        bar.show();
    }

    public boolean isShowing() {
        return bar.isShowing();
    }

    /** The Up arrow. */
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    /** The app icon. */
    public void setDisplayShowHomeEnabled(boolean showHome) {
        bar.setDisplayShowHomeEnabled(showHome);
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }
}
