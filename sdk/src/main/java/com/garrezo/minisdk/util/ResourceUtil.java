/*
 * Looks up resource ids by name and type in the context's own package; Resources.getIdentifier
 * returns 0 when no resource matches.
 */
package com.garrezo.minisdk.util;

import android.content.Context;

/**
 * Finds resources by name in the context's package.
 */
public final class ResourceUtil {

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // The package name comes from the context, so names resolve against the host app's
        // resources.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
