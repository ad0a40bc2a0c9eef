/*
 * Drives PermissionActivity, the gate in front of MainNativeActivity, through Robolectric. Each
 * test seeds the "sp_key_is_first" preference and builds the activity. It then plays out the
 * privacy dialog, the microphone permission answer or the settings round trip, and checks whether
 * the gate started the game and finished. The first-run path goes through the dialog fragment
 * tagged "dialog". Later runs request RECORD_AUDIO at once and rely on easypermissions for the
 * rationale and settings dialogs.
 */
package com.fenrelia.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrelia.GameHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * One-element array so it can be passed both to the shadow's grantPermissions and as the
     * permissions argument of onRequestPermissionsResult.
     */
    private static final String[] MIC = {Manifest.permission.RECORD_AUDIO};

    private static PermissionActivity launch(boolean firstRun) {
        // commit writes synchronously, so the flag is stored before the activity reads it during
        // setup; true selects the privacy-dialog path, false the direct permission request.
        RuntimeEnvironment.getApplication().getSharedPreferences("FENRELIA", 0).edit().putBoolean("sp_key_is_first", firstRun).commit();
        // setup takes the activity through create, start and resume, so whatever the gate does on
        // launch has already happened when this returns.
        return Robolectric.buildActivity(PermissionActivity.class).setup().get();
    }

    private static Dialog privacyDialog(PermissionActivity gate) {
        return ((DialogFragment) gate.getFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Feeds a single result for MIC straight into the activity as if the system prompt had
     * answered, then calls GameHost.idle before the caller checks what followed.
     */
    private static void answer(PermissionActivity gate, int result) {
        gate.onRequestPermissionsResult(0, MIC, new int[]{result});
        GameHost.idle();
    }

    private static void assertGameStarted(PermissionActivity gate) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so it must be the first
        // start the gate made, and it can be consumed only once per test.
        assertEquals(MainNativeActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void firstRunShowsThePrivacyDialogAndTickedAcceptStartsTheGame() {
        // Granted before launch, so once the dialog is accepted the game can start with no
        // permission prompt in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MIC);
        PermissionActivity gate = launch(true);
        Dialog dialog = privacyDialog(gate);
        Spanned message = (Spanned) ((TextView) dialog.findViewById(android.R.id.message)).getText();
        assertTrue(message.toString().startsWith(gate.getString(R.string.np_privacy_dialog_content1)));
        // Spans come back in text order: the first link must point at a URL containing "Member",
        // the second at one containing "Privacy".
        URLSpan[] links = message.getSpans(0, message.length(), URLSpan.class);
        assertTrue(links[0].getURL().contains("Member") && links[1].getURL().contains("Privacy"));
        assertNotNull(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable());
        assertEquals(List.of(gate.getString(R.string.np_private_dialog_title), gate.getString(R.string.np_private_dialog_checkbox),
                        gate.getString(R.string.np_provicy_dialog_btn1), gate.getString(R.string.np_provicy_dialog_btn2)),
                List.of(text(dialog, android.R.id.title), text(dialog, android.R.id.checkbox), text(dialog, android.R.id.button1),
                        text(dialog, android.R.id.button2)));

        ((CheckBox) dialog.findViewById(android.R.id.checkbox)).setChecked(true);
        dialog.findViewById(android.R.id.button1).performClick();
        GameHost.idle();
        assertGameStarted(gate);
        // The default is true, so a missing key fails too: accepting must store false so that the
        // next launch skips the dialog.
        assertFalse(gate.getSharedPreferences("FENRELIA", 0).getBoolean("sp_key_is_first", true));
    }

    @Test
    public void untickedAcceptAndDeclineStayOnTheGate() {
        PermissionActivity gate = launch(true);
        Dialog dialog = privacyDialog(gate);
        // The box is left unticked. Accept shows toast2 and decline shows the other toast, and
        // neither one requests the permission, starts the game or finishes the gate.
        dialog.findViewById(android.R.id.button1).performClick();
        assertEquals(gate.getString(R.string.np_provicy_dialog_toast2), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(android.R.id.button2).performClick();
        assertEquals(gate.getString(R.string.np_provicy_dialog_toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gate).getLastRequestedPermission());
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertFalse(gate.isFinishing());
    }

    @Test
    public void laterRunsAskForTheMicrophoneAgainUntilGranted() {
        PermissionActivity gate = launch(false);
        assertNull(gate.getFragmentManager().findFragmentByTag("dialog"));
        // List.of over each array compares the elements, since the arrays themselves compare by
        // identity.
        assertEquals(List.of(MIC), List.of(shadowOf(gate).getLastRequestedPermission().requestedPermissions));

        // With a rationale due, easypermissions treats the denial as temporary and shows its
        // rationale fragment rather than the settings dialog.
        shadowOf(gate.getPackageManager()).setShouldShowRequestPermissionRationale(MIC[0], true);
        answer(gate, PackageManager.PERMISSION_DENIED);
        assertNotNull(gate.getFragmentManager().findFragmentByTag("RationaleDialogFragment"));
        assertFalse(gate.isFinishing());

        shadowOf(gate).grantPermissions(MIC);
        answer(gate, PackageManager.PERMISSION_GRANTED);
        assertGameStarted(gate);
    }

    @Test
    public void permanentlyDeniedOpensTheSettingsDialogAndIsCheckedAgainOnReturn() {
        PermissionActivity gate = launch(false);
        // No rationale flag is set, so the denial counts as permanent and easypermissions starts
        // its settings holder activity for a result.
        answer(gate, PackageManager.PERMISSION_DENIED);
        ShadowActivity.IntentForResult settings = shadowOf(gate).getNextStartedActivityForResult();
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE, settings.requestCode);
        // The settings dialog is shown by the holder activity, so that activity is built from the
        // captured intent to bring the dialog up.
        Robolectric.buildActivity(AppSettingsDialogHolderActivity.class, settings.intent).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Expected title, message, positive and negative button texts of the settings dialog, in
        // that order.
        assertEquals(List.of("提醒", "請按下[設置]前往設定。\n為了良好的遊戲語音聊天體驗，您需要完成設置才能繼續進行遊戲。", "設置", "取消"),
                List.of(text(dialog, androidx.appcompat.R.id.alertTitle), text(dialog, android.R.id.message),
                        text(dialog, android.R.id.button1), text(dialog, android.R.id.button2)));

        shadowOf(gate).grantPermissions(MIC);
        // The result is RESULT_CANCELED, yet the game must start: on return the gate goes by the
        // permission now being granted, not by the result code.
        shadowOf(gate).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertGameStarted(gate);
    }
}
