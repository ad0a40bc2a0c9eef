package com.fenrelia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.fenrelia.union.MainNativeActivity;
import com.niceplay.authclient_three.NPPlayGameSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Plays the game: starts MainNativeActivity as the app does and records every callback. */
public class GameHost implements KYPlatform.Listener {
    public final List<String> calls = new CopyOnWriteArrayList<>();
    public ActivityController<MainNativeActivity> controller;
    public MainNativeActivity activity;

    /** A fresh game screen and platform, with the microphone granted or not. */
    public static GameHost start(boolean micGranted) {
        FacebookSdk.setExecutor(command -> { });
        KYPlatform.platform = null;
        NPPlayGameSDK.getInstance().npLogout();
        if (micGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        GameHost host = new GameHost();
        KYPlatform.setListener(host);
        host.controller = Robolectric.buildActivity(MainNativeActivity.class).setup();
        host.activity = host.controller.get();
        return host;
    }

    @Override
    public void onCallback(int code, String message) {
        calls.add(code + " " + message);
    }

    /** The game's call by name, then the main thread runs what it posted. */
    public String call(String method, String json) {
        String ret = KYPlatform.call(method, json);
        idle();
        return ret;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages logged under the tag, oldest first. */
    public static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    /** Waits up to 10 s for n callbacks from worker threads. */
    public void await(int n) throws InterruptedException {
        for (int i = 0; i < 1000 && calls.size() < n; i++) {
            Thread.sleep(10);
            idle();
        }
    }
}
