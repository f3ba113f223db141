/*
 * Finds resource ids by name at run time through getIdentifier, searching the context's own
 * package.
 */
package com.galsavan.android.fusion.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.galsavan.android.common.annotation.KeepIt;

/**
 * Looks up the host app's resources by name, so SDK code needs no R class.
 */
@KeepIt
public class Resource {

    /**
     * The id of the named string resource, or 0 when there is none.
     */
    @KeepIt
    public static int string(Context context, String name) {
        // getIdentifier answers 0 when nothing matches, so callers must check for 0 before passing
        // the id to getString.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * The named drawable, or null when there is none.
     */
    @KeepIt
    public static Drawable getDrawable(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id == 0) {
            return null;
        }
        // The drawable is resolved against the context's current theme.
        return context.getResources().getDrawable(id, context.getTheme());
    }
}
