// Stand-in for the publisher SDK (com.niceplay), which is not available here.
package com.niceplay.auth.util;

import android.content.Context;

public class NPUtil {
    /** The caller's string resource of that name. */
    public static String getStringFromXml(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
