// Stand-in for the publisher SDK (com.niceplay), which is not available here: it logs each event
// and its parameters under the tag NicePlayEvent.
package com.niceplay.niceplayevent;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class NicePlayEvent {
    public static final String TAG = "NicePlayEvent";

    public static void initAppsFlyerSDK(Application application) {
        Log.d(TAG, "initAppsFlyerSDK " + application.getPackageName());
    }

    public NicePlayEvent(Activity activity) {
    }

    public void logEvent(String name, Bundle parameters) {
        Log.d(TAG, name + " " + parameters);
    }

    public void logEvent(String name, int amount, Bundle parameters) {
        Log.d(TAG, name + " " + amount + " " + parameters);
    }
}
