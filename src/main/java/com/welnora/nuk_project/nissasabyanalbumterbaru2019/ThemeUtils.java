package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;

/** Reads values out of themes. */
public class ThemeUtils {

    /** The colour that the context's theme gives the attribute, or 0 when it gives none. */
    public static int resolveColor(Context context, int attr) {
        // The TypedArray has to be recycled, so the value is copied out before recycle and never
        // read after it.
        TypedArray values = context.obtainStyledAttributes(new int[] {attr});
        int color = values.getColor(0, 0);
        values.recycle();
        return color;
    }

    /** The resource that the context's theme gives the attribute, or 0 when it gives none. */
    public static int resolveResourceId(Context context, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[] {attr});
        int resId = values.getResourceId(0, 0);
        values.recycle();
        return resId;
    }

    /** The context under the theme that the manifest gives the activity of that (full) class name. */
    public static Context getThemeForActivity(Context context, String className) {
        try {
            // Flags 0 is enough for getThemeResource, which gives the activity's own theme or else
            // the application's.
            int theme = context.getPackageManager().getActivityInfo(new ComponentName(context, className), 0).getThemeResource();
            return new ContextThemeWrapper(context, theme);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown class name leaves the caller's context, and so its theme, unchanged.
            return context;
        }
    }

    /** The context under the theme themeResId. */
    public static Context wrapTheme(Context context, int themeResId) {
        return new ContextThemeWrapper(context, themeResId);
    }

    /** The primary text colour of the context's theme. */
    public static int getTextColor(Context themed) {
        // 0 when the theme sets no primary text colour.
        return resolveColor(themed, android.R.attr.textColorPrimary);
    }

    /** The secondary (dimmed) text colour of the context's theme, or fallback when it has none. */
    public static int getDimmedColor(Context themed, int fallback) {
        // Unlike resolveColor, the caller picks the value used when the theme gives none.
        TypedArray values = themed.obtainStyledAttributes(new int[] {android.R.attr.textColorSecondary});
        int color = values.getColor(0, fallback);
        values.recycle();
        return color;
    }
}
