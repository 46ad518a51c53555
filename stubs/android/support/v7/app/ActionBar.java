/*
 * Stand-in for the support library's ActionBar (not served by any registry here), under the
 * one-letter names the app calls; each forwards to the framework action bar it wraps.
 */
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** Shows the bar. */
    public void a() {
        bar.show();
    }

    /** Whether the bar shows. */
    public boolean b() {
        return bar.isShowing();
    }

    /** setDisplayHomeAsUpEnabled: the Up arrow. */
    public void a(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** setDisplayShowTitleEnabled. */
    public void b(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    /** setDisplayShowHomeEnabled: the app icon. */
    public void c(boolean showHome) {
        bar.setDisplayShowHomeEnabled(showHome);
    }

    /** setTitle. */
    public void a(CharSequence title) {
        bar.setTitle(title);
    }
}
