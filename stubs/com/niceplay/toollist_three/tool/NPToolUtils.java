// Stand-in for the publisher SDK (com.niceplay), which is not available here.
package com.niceplay.toollist_three.tool;

import android.content.Context;

public class NPToolUtils {
    /** The id of the caller's drawable of that name. */
    public static int getIDFromDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
