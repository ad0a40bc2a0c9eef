// Stand-in for the publisher SDK (com.niceplay), which is not available here: a plain dialog
// offering 1 to 5 stars.
package com.niceplay.niceplayfivestarrate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Builds a list dialog in which the item index plus one is the star count, so the fourth item
 * reports 4 to the listener that must be set first.
 */
public class NPRateBuilder {
    private final Activity activity;
    private OnFiveStarDialogListener listener;

    public interface OnFiveStarDialogListener {
        void onEvent(int status, int rinkStatus, String message);
    }

    public NPRateBuilder(Activity activity, int orientation, String appid, String serverId, String roleId) {
        this.activity = activity;
    }

    public void setFiveStarDialogListener(OnFiveStarDialogListener listener) {
        this.listener = listener;
    }

    /** A choice reports (1, stars, ""); cancel reports (0, 0, ""). */
    public Dialog create() {
        return new AlertDialog.Builder(activity)
                .setTitle("★")
                .setItems(new String[]{"★", "★★", "★★★", "★★★★", "★★★★★"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onEvent(1, which + 1, "");
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onEvent(0, 0, "");
                    }
                })
                .create();
    }
}
