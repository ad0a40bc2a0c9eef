package com.fenrelia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.CheckBox;

import com.facebook.FacebookSdk;
import com.fenrelia.KYPlatform;
import com.fenrelia.union.MainNativeActivity;
import com.fenrelia.union.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Android (here Robolectric) launches the app, the player goes through the launch
 * gate, and this class plays the game's part on MainNativeActivity, printing each callback.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHostExample {

    @Test
    public void run() {
        // Facebook's background tasks would reach for the network; this executor runs none.
        FacebookSdk.setExecutor(command -> { });
        PermissionActivity gate = Robolectric.buildActivity(PermissionActivity.class).setup().get();

        System.out.println("player: accepts the privacy dialog");
        Dialog dialog = ((DialogFragment) gate.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((CheckBox) dialog.findViewById(android.R.id.checkbox)).setChecked(true);
        dialog.findViewById(android.R.id.button1).performClick();

        System.out.println("player: grants the microphone");
        String[] asked = shadowOf(gate).getLastRequestedPermission().requestedPermissions;
        shadowOf(gate).grantPermissions(asked);
        gate.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(gate).getNextStartedActivity();
        System.out.println("android: starts " + next.getComponent().getShortClassName());
        Robolectric.buildActivity(MainNativeActivity.class, next).setup();

        System.out.println("game: registers for callbacks, calls initSDK and showLogin");
        KYPlatform.setListener((code, message) -> System.out.println("callback " + code + " " + message));
        KYPlatform.call("initSDK", "{}");
        KYPlatform.call("showLogin", "{}");
        shadowOf(Looper.getMainLooper()).idle();
    }
}
