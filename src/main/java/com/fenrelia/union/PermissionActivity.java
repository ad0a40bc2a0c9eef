/*
 * Puts a one-time privacy consent and a runtime permission check in front of the start of the
 * game. onCreate reads a "first" flag from private SharedPreferences. While the flag is still
 * true, its default, a custom dialog with links to the member and privacy terms is shown, and only
 * its confirming answer clears the flag and moves on. checkPermission then runs PermissionUtil's
 * check on Android 6.0 and later, or skips it on older releases that have no runtime permissions.
 * Both paths end in justGame, which starts MainNativeActivity and closes this screen.
 */
package com.fenrelia.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.fenrelia.PermissionUtil;
import com.niceplay.auth.util.NPCustomDialogFragment;
import com.niceplay.auth.util.NPUtil;
import com.niceplay.toollist_three.tool.NPToolUtils;

public class PermissionActivity extends Activity {
    private static final String SP_NAME = "FENRELIA";
    private SharedPreferences mSp;
    private static final String SP_KEY_IS_FIRST = "sp_key_is_first";
    private String language = "zh-TW";
    /**
     * The language is joined into both URLs once, when the activity is constructed, so changing
     * the language field later leaves the URLs as they were.
     */
    private String privacyURL = ("https://www.portal.example/Portal/ClauseNew?descriptiontype=Privacy&Language=" + language);
    private String memberURL = ("https://www.portal.example/Portal/ClauseNew?descriptiontype=Member&Language=" + language);

    /**
     * Kept so a repeat call can tell whether its own dialog is already on screen.
     */
    private NPCustomDialogFragment npCustomDialogFragment = null;
    private Activity mAct = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must be set before isFirstInstall reads it just below.
        mSp = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        mAct=this;

        //首次安装展示隐私协议弹框
        if (isFirstInstall()) {
            showPrivacyAlertDialog(privacyURL, memberURL);
        }
        else{
            checkPermission();
        }
    }

    private void showPrivacyAlertDialog(String privacyUrl, String memberUrl) {
        // Returns early rather than stacking a second consent dialog over one that is already
        // showing.
        if (npCustomDialogFragment!=null && npCustomDialogFragment.getDialog().isShowing()) {
            return ;
        }

        // Builds HTML from localized text pieces with the member-terms link first and the privacy
        // link second; Html.fromHtml below turns it into styled text that carries the links.
        String message = NPUtil.getStringFromXml(mAct, "np_privacy_dialog_content1") + "<a href=\"" + memberUrl + "\">" + NPUtil.getStringFromXml(mAct, "np_privacy_service") + "</a>" + NPUtil.getStringFromXml(mAct, "np_privacy_dialog_content2") + "<a href=\"" + privacyUrl + "\">" + NPUtil.getStringFromXml(mAct, "np_privacy_privacy") + "</a>" + NPUtil.getStringFromXml(mAct, "np_privacy_dialog_content3");

        npCustomDialogFragment = NPCustomDialogFragment.newInstance();
        npCustomDialogFragment.setIcon(new BitmapDrawable(mAct.getResources(), BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "np_privacy"))));
        npCustomDialogFragment.setCheckIcon(new BitmapDrawable(mAct.getResources(), BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "vipcheckbox"))), new BitmapDrawable(mAct.getResources(), BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "vipcheckbox_tick"))));
        npCustomDialogFragment.setMessage(Html.fromHtml(message));
        npCustomDialogFragment.setPrivateTitle(NPUtil.getStringFromXml(mAct, "np_private_dialog_title"));
        npCustomDialogFragment.setPrivateContent(NPUtil.getStringFromXml(mAct, "np_private_dialog_content"));
        npCustomDialogFragment.setPrivateCheckBox(NPUtil.getStringFromXml(mAct, "np_private_dialog_checkbox"));
        npCustomDialogFragment.setNegativeButtonTxt(NPUtil.getStringFromXml(mAct, "np_provicy_dialog_btn2"));
        npCustomDialogFragment.setPositiveButtonTxt(NPUtil.getStringFromXml(mAct, "np_provicy_dialog_btn1"));
        npCustomDialogFragment.setPositiveButtonListener(new NPCustomDialogFragment.onPositiveButtonListener() {
            @Override
            public void onClick(View v, int which) {
                // which == -1 only shows a reminder toast and leaves the flag and the flow as they
                // are; which == 1 is the only answer that records consent and goes on; other
                // values do nothing.
                if(which == -1){
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mAct, NPUtil.getStringFromXml(mAct, "np_provicy_dialog_toast2"), Toast.LENGTH_SHORT).show();
                        }
                    });
                }else if(which == 1){
                    // Consent is saved before the permission check starts, so a later launch skips
                    // this dialog even if the check never completes.
                    savePrivacyStatus();
                    checkPermission();
                }

            }
        });
        npCustomDialogFragment.setNegativeButtonListener(new NPCustomDialogFragment.onNegativeButtonListener() {
            @Override
            public void onClick(View v) {
                // Declining only shows a toast; the flag stays true, so the dialog comes back on
                // the next launch.
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mAct, NPUtil.getStringFromXml(mAct, "np_provicy_dialog_toast"), Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
        npCustomDialogFragment.show(mAct.getFragmentManager(), "dialog");

    }

    private void savePrivacyStatus() {
        // apply() writes to disk in the background, but the in-memory value read by isFirstInstall
        // changes at once.
        mSp.edit().putBoolean(SP_KEY_IS_FIRST, false).apply();
    }
    private Boolean isFirstInstall() {
        // Defaults to true when the key has never been written, which is what marks a first
        // launch.
        return mSp.getBoolean(SP_KEY_IS_FIRST, true);
    }

    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The index is a static field, so it is reset to 0 before each check instead of
            // keeping whatever an earlier check left in it.
            PermissionUtil.currentPermissionIndex = 0;
            PermissionUtil.checkPer(this, new PermissionUtil.RequestPermissionSuccess() {
                @Override
                public void onSuccess() {
                    justGame();
                }
            });
        }
        else{
            justGame();
        }
    }

    private void justGame() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent(PermissionActivity.this,MainNativeActivity.class);
                startActivity(mainIntent);
                // Finishing after starting the game takes this screen off the back stack, so Back
                // does not return to it.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is handed on; resultCode and data are dropped.
        PermissionUtil.onActivityResult(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
