// Stand-in for the publisher SDK (com.niceplay), which is not available here. It keeps one guest
// account (uid, token, bound to Google or not), answers from it and logs every other call.
package com.niceplay.authclient_three;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.niceplay.toollist_three.tool.OnToollistVIPListener;
import com.niceplay.vip_three.NPVIPDialog;

import java.util.Random;
import java.util.UUID;

/**
 * The one shared instance holds the account. refreshToken and showSwitchAndBindDialog make a uid
 * and token only when none exists, showTransferCustomDialog always replaces them, and npLogout
 * clears them. report hands each account event straight to the listener from
 * setPlayGameServiceListener, so that listener must be set before these calls. getWebAccountLogin
 * answers from the binding flag and from the password that binding sets.
 */
public class NPPlayGameSDK {
    private static final String TAG = "NPPlayGameSDK";
    private static final NPPlayGameSDK instance = new NPPlayGameSDK();
    private final Random random = new Random();
    private onNPServiceListener serviceListener;
    private String uid;
    private String token;
    private String password;
    private boolean bound;

    public interface onNPServiceListener {
        void event(String tag, int callbackTagCode, String message, Bundle bundle);
    }

    public interface onWebAccountLoginListener {
        void event(int status, String message, Bundle bundle);
    }

    public static NPPlayGameSDK getInstance() {
        return instance;
    }

    public static void setSSL(boolean ssl) {
        Log.d(TAG, "setSSL " + ssl);
    }

    public void settingLanguage(Activity activity, int language) {
        Log.d(TAG, "settingLanguage " + language);
    }

    public void npOnCreate(Activity activity, String appid, String apikey, Bundle savedInstanceState) {
        Log.d(TAG, "npOnCreate " + appid);
    }

    public void npOnStart(Activity activity, String appid, String apikey, Bundle extras) {
        Log.d(TAG, "npOnStart " + appid);
    }

    public void npOnResumed(Activity activity) {
        Log.d(TAG, "npOnResumed");
    }

    public void npOnPaused(Activity activity) {
        Log.d(TAG, "npOnPaused");
    }

    public void npOnStopped(Activity activity) {
        Log.d(TAG, "npOnStopped");
    }

    public void npOnDestroyed(Activity activity) {
        Log.d(TAG, "npOnDestroyed");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void setToollistVIPListener(OnToollistVIPListener listener) {
        Log.d(TAG, "setToollistVIPListener");
    }

    public void setToolListInfo(String roleId, String serverId) {
        Log.d(TAG, "setToolListInfo " + roleId + " " + serverId);
    }

    public void showCustomerService(String appid, String serverId, String roleId, int type) {
        Log.d(TAG, "showCustomerService " + appid + " " + serverId + " " + roleId + " " + type);
    }

    public void setPlayGameServiceListener(onNPServiceListener listener) {
        serviceListener = listener;
    }

    /** Hands an event to the kept listener, with the account in the bundle. */
    public void report(NPCallBackKeys key, Bundle bundle) {
        serviceListener.event(TAG, key.ordinal(), key.toString(), bundle);
    }

    private void reportAccount(NPCallBackKeys key) {
        Bundle bundle = new Bundle();
        bundle.putString(NPPlayGameKeys.NPGameUid.toString(), uid);
        bundle.putString(NPPlayGameKeys.TOKEN.toString(), token);
        bundle.putBoolean(NPPlayGameKeys.IsGooglePlayBinding.toString(), bound);
        report(key, bundle);
    }

    private void newAccount() {
        // nextInt(900000) gives 0 to 899999, so every uid has six digits, from 100000 to 999999.
        uid = String.valueOf(100000 + random.nextInt(900000));
        token = UUID.randomUUID().toString();
    }

    /** Signs a new guest in when none is, then reports the sign-in. */
    public void refreshToken() {
        if (uid == null) {
            newAccount();
            bound = false;
        }
        reportAccount(NPCallBackKeys.NPSignInSuccess);
    }

    public void npLogout() {
        uid = null;
        token = null;
        bound = false;
    }

    public void showSwitchAndBindDialog() {
        if (uid == null) {
            newAccount();
        }
        bound = true;
        password = UUID.randomUUID().toString().substring(0, 8);
        reportAccount(NPCallBackKeys.BindindSuccess);
    }

    public void showTransferCustomDialog(String roleName, String level) {
        Log.d(TAG, "showTransferCustomDialog " + roleName + " " + level);
        newAccount();
        reportAccount(NPCallBackKeys.AccountTransferSuccess);
    }

    /** -11 while the account is not bound to Google, else 1 with "Account" and "PassWord". */
    public void getWebAccountLogin(Activity activity, onWebAccountLoginListener listener) {
        Bundle bundle = new Bundle();
        if (!bound) {
            listener.event(-11, "not bound", bundle);
            return;
        }
        bundle.putString("Account", uid);
        bundle.putString("PassWord", password);
        listener.event(1, "ok", bundle);
    }

    public void showVIPDialog(Activity activity, int orientation, NPVIPDialog.OnVIPBindingListener listener) {
        listener.onEvent(-1, "no VIP service here");
    }
}
