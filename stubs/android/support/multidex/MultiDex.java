/*
 * Stand-in for the support library's MultiDex (not served by any registry here). From API 21 on the
 * runtime loads every dex file itself, which is what the library then does too: nothing.
 */
package android.support.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
    }
}
