// Stand-in for the speech SDK (com.iflytek.cloud), which is not available here.
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

public class SpeechUtility {
    public static SpeechUtility createUtility(Context context, String params) {
        Log.d("SpeechUtility", "createUtility " + params);
        return new SpeechUtility();
    }
}
