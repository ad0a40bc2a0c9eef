// Stand-in for the publisher SDK (com.niceplay), which is not available here.
package com.niceplay.auth.util;

import android.util.Log;

public class NPGameLog {
    public static void setDebugMode(boolean debug) {
        Log.d("NPPlayGameSDK", "setDebugMode " + debug);
    }
}
