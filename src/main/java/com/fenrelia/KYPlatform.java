package com.fenrelia;

import android.util.Log;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's way in and out: call() runs a platform method by name, and every result goes back
 * to the listener the game registered, as a numeric code and a message.
 */
public class KYPlatform {
    public static final String TAG = "KYPlatform";

    /** Receives every callback; for callbackjson the code is the JSON's "code" entry. */
    public interface Listener {
        void onCallback(int code, String message);
    }

    private static Listener listener;
    /** The platform that MainNativeActivity created. */
    public static BasePlatform platform;

    public static void setListener(Listener l) {
        listener = l;
    }

    public static void print(String msg) {
        Log.d(TAG, msg);
    }

    public static void callback(int code, String msg) {
        print("#callback " + code + ":" + msg);
        if (listener != null) {
            listener.onCallback(code, msg);
        }
    }

    public static void callbackjson(String json) {
        print("#callbackjson " + json);
        if (listener != null) {
            int code = 0;
            try {
                code = new JSONObject(json).optInt("code");
            } catch (JSONException e) {
                print("#callbackjson no code");
            }
            listener.onCallback(code, json);
        }
    }

    /**
     * Runs the platform method of that name: with the JSON (null when json is null or empty) when
     * it takes one argument, else with none. Returns its answer as a String.
     */
    public static String call(String method, String json) {
        try {
            for (Method m : platform.getClass().getMethods()) {
                if (m.getName().equals(method)) {
                    Object ret = m.getParameterCount() == 0 ? m.invoke(platform)
                            : m.invoke(platform, json == null || json.isEmpty() ? null : new JSONObject(json));
                    return String.valueOf(ret);
                }
            }
            print("#call no method " + method);
        } catch (Exception e) {
            Log.e(TAG, "#call " + method, e);
        }
        return "";
    }
}
